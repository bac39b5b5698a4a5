/*
 * Sends numbered requests to AppDetailsProvider.handleRequest as Android Messages and reads the
 * Bundle returned through a StandIn.Replies messenger. The request helper asserts two things:
 * handleRequest accepted the message, and the reply carries the same what code. The tests read the
 * list's sort options and filter status from its config, and the filter values with product counts
 * for one collection. An unknown collection is answered with a false REQUEST_STATUS.
 * SDKUtility.getInstance runs before every test.
 */
package ecommerce.plobalapps.shopify.data.filters

import android.os.Bundle
import android.os.Message
import ecommerce.plobalapps.preview.R
import ecommerce.plobalapps.preview.StandIn
import ecommerce.plobalapps.preview.cache.AppDetailsProvider
import ecommerce.plobalapps.shopify.common.SDKUtility
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import plobalapps.android.baselib.model.CategoryModel
import plobalapps.android.baselib.model.FilterModel
import plobalapps.android.baselib.model.SortItems

/** The service requests the product list starts with: its sort options (12), filter list (33) and filter status (34). */
@RunWith(RobolectricTestRunner::class)
class ProductListRequestsTest {
    private val context = RuntimeEnvironment.getApplication()

    @Before
    fun useStore() {
        StandIn.useStore(context)
        SDKUtility.getInstance(context)
    }

    private fun request(what: Int, data: Bundle = Bundle()): Bundle {
        val replies = StandIn.Replies()
        // replyTo points the answer at the Replies' messenger, which await then reads.
        val message = Message.obtain(null, what).apply { this.data = data; replyTo = replies.messenger }
        assertTrue(AppDetailsProvider.getInstance().handleRequest(context, message))
        // Checking what ties the reply to the request code that was sent.
        return replies.await().also { assertEquals(what, it.what) }.data
    }

    @Test
    fun theSortOptionsAndTheFilterStatusComeFromTheListsConfig() {
        @Suppress("UNCHECKED_CAST")
        val sorts = request(12).getSerializable(context.getString(R.string.avail_soting_type_list)) as ArrayList<SortItems>
        // Sort options come in config order, each identified by its sort_by value.
        assertEquals(listOf("price-ascending", "price-descending", "created-descending"), sorts.map { it.sort_by })

        val status = request(34)
        assertTrue(status.getBoolean("REQUEST_STATUS"))
        assertTrue(status.getBoolean(context.getString(R.string.filter)))
        // show_default_variant_only is false in this store's list config.
        assertFalse(status.getBoolean("show_default_variant_only"))
    }

    @Test
    fun aCollectionsFiltersCountItsProducts() {
        val shoes = Bundle().apply {
            // The collection is passed under the key given by the categorymodel string resource.
            putParcelable(context.getString(R.string.categorymodel), CategoryModel().apply { category_id = "gid://shopify/Collection/2" })
        }
        val reply = request(33, shoes)
        // TAG names the key under which the filter list is stored.
        assertEquals(context.getString(R.string.list), reply.getString("TAG"))
        val filters = reply.getParcelableArrayList<FilterModel>(context.getString(R.string.list))!!
        val availability = filters.single { it.label == "Availability" }
        // Counts over the shoes collection: one product in stock and one out, size 42 on two
        // products and 43 on one.
        assertEquals(listOf("In stock" to 1, "Out of stock" to 1), availability.values.map { it.label to it.count })
        val size = filters.single { it.label == "Size" }
        assertEquals(listOf("42" to 2, "43" to 1), size.values.map { it.label to it.count })
        // Each value carries the filter input it applies as JSON, here the variant option Size
        // with value 43.
        assertEquals("{\"variantOption\":{\"name\":\"Size\",\"value\":\"43\"}}", size.values[1].input)

        val unknown = Bundle().apply {
            putParcelable(context.getString(R.string.categorymodel), CategoryModel().apply { category_id = "gid://shopify/Collection/9" })
        }
        // For a collection ID the store does not know, the request reports failure instead of an
        // empty filter list.
        assertFalse(request(33, unknown).getBoolean("REQUEST_STATUS"))
    }
}
