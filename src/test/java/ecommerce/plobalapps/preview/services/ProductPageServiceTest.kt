/*
 * Binds ShopifyService under Robolectric, wraps the binder from onBind in a Messenger and sends
 * message 50 carrying a parcelled ProductModel. The reply is awaited through StandIn.Replies. It
 * must keep the what of 50, report REQUEST_STATUS true, and return the product's description under
 * the key named by R.string.bundle_pdp_desc.
 */
package ecommerce.plobalapps.preview.services

import android.content.Intent
import android.os.Bundle
import android.os.Message
import android.os.Messenger
import ecommerce.plobalapps.preview.R
import ecommerce.plobalapps.preview.StandIn
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import plobalapps.android.baselib.model.ProductModel

@RunWith(RobolectricTestRunner::class)
class ProductPageServiceTest {
    private val context = RuntimeEnvironment.getApplication()

    @Test
    fun theDescriptionRequestAnswersWithTheProductsHtml() {
        // setupService creates the service before onBind is called on it.
        val service = Robolectric.setupService(ShopifyService::class.java)
        val replies = StandIn.Replies()
        val product = ProductModel().apply { description = "<p>A cotton oxford shirt.</p>" }
        Messenger(service.onBind(Intent(context, ShopifyService::class.java))).send(Message.obtain(null, 50).apply {
            // Only the description is set, so the reply can come only from the product sent in the
            // message.
            data = Bundle().apply { putParcelable("product", product) }
            replyTo = replies.messenger
        })

        val reply = replies.await()
        assertEquals(50, reply.what)
        assertTrue(reply.data.getBoolean("REQUEST_STATUS"))
        // The HTML comes back exactly as sent, tags included.
        assertEquals("<p>A cotton oxford shirt.</p>", reply.data.getString(context.getString(R.string.bundle_pdp_desc)))
    }
}
