/*
 * Requests a Limespot token with LimespotApiTask and checks three things: the server issued it, it
 * is saved in shared preferences under LIMESPOT_TOKEN with its expiry under LIMESPOTEXPIRE_DATE,
 * and the emitted Bundle carries the same expiry. The request depends on
 * AppConfig.appDetails.app_id, so an unknown ID is emitted as an error. That ID is shared state
 * and is set back after each test.
 */
package ecommerce.plobalapps.shopify.data.limespot

import android.content.Context
import ecommerce.plobalapps.preview.StandIn
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import plobalapps.android.baselib.utils.AppConfig

@RunWith(RobolectricTestRunner::class)
class LimespotApiTaskTest {
    private val context = RuntimeEnvironment.getApplication()

    @Before
    fun useStore() = StandIn.useStore(context)

    @After
    fun restore() {
        // The error test changes app_id on the shared AppConfig, so it is restored for the tests
        // that follow.
        AppConfig.appDetails.app_id = "demo-store-app"
    }

    @Test
    fun aTokenIsIssuedAndKeptWithItsExpiry() {
        // The time is taken before the request, so the expiry can be checked to be at least an
        // hour (3,600,000 ms) later.
        val before = System.currentTimeMillis()

        val bundle = LimespotApiTask(context).observable.blockingFirst()

        val token = bundle.getString("token")!!
        assertTrue(StandIn.server.data.limespotTokens().contains(token))
        val prefs = context.getSharedPreferences(context.packageName, Context.MODE_PRIVATE)
        assertEquals(token, prefs.getString("LIMESPOT_TOKEN", null))
        val expiry = prefs.getLong("LIMESPOTEXPIRE_DATE", 0)
        // The stored expiry must equal the one in the Bundle, not merely fall in range.
        assertTrue(expiry >= before + 3_600_000 && expiry == bundle.getLong("expire_date"))
    }

    @Test
    fun anUnknownStoreAppIsAnError() {
        AppConfig.appDetails.app_id = "no-such-app"

        val error = LimespotApiTask(context).observable.materialize().blockingFirst().error

        assertEquals("No app has this id", error!!.message)
    }
}
