/*
 * Checks how DiscountCodeFetcher finds a discount code among the shop's price rules. Before each
 * test, AppDetailsProvider gets the platform, the domain of StandIn's server and a storefront
 * token. A fetch for a code the shop has then yields that code as applicable, and a fetch for a
 * code it lacks fails.
 */
package ecommerce.plobalapps.shopify.discount

import ecommerce.plobalapps.preview.StandIn
import ecommerce.plobalapps.preview.cache.AppDetailsProvider
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class DiscountCodeFetcherTest {
    private val context = RuntimeEnvironment.getApplication()

    /** The shop settings of the stand-in's init reply, taken as the launcher takes them. */
    @Before
    fun takeTheStoresSettings() {
        val ecomm = JSONObject().put("platform", "shopify").put("myshopify_domain", StandIn.server.shopDomain())
            .put("access_token", "demo-storefront-token")
        AppDetailsProvider.getInstance().updateFromJson(context, ecomm)
    }

    @Test
    fun aCodeOfThePriceRulesIsFound() {
        val discount = DiscountCodeFetcher(context, "WINTER20").fetchDiscountCode().blockingGet()

        assertEquals("WINTER20", discount.code)
        assertTrue(discount.applicable)
    }

    @Test
    fun aCodeTheyLackIsNotFound() {
        // materialize turns the failure into a notification, so the error can be read without
        // blockingGet throwing.
        val error = DiscountCodeFetcher(context, "WINTER").fetchDiscountCode().materialize().blockingGet().error

        // no match: the fetcher's own empty error
        assertEquals(Throwable::class.java to "", error?.javaClass to error?.message)
        // The reply holds only WINTER20, and parseDiscountCode returns null for winter20, so the
        // match is case-sensitive.
        assertNull(DiscountCodeFetcher(context, "winter20").parseDiscountCode(
            """{"data":{"shop":{"priceRules":{"edges":[{"node":{"discountCodes":{"edges":[{"node":{"code":"WINTER20"}}]}}}]}}}}"""))
    }
}
