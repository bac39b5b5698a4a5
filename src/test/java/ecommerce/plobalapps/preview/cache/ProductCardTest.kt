/*
 * Exercises AppDetailsProvider's product-card helpers: review ratings, promotion cells and
 * banners, sharing, option button styles, label conditions and detail loading. fetch calls
 * fetchProductDetails for each id, using the metafield identifiers that
 * AnalyticsTracker.getMetafieldIdentifiers builds from the configs. It waits for every callback
 * and returns the products in the ids' order. Configs that the provider reads from the app's
 * shared preferences, under plppromo and plplabels, are written there before the call. Views reach
 * the helpers in ConfigModel slots.
 */
package ecommerce.plobalapps.preview.cache

import android.app.Activity
import android.content.Context
import android.view.View
import android.widget.RatingBar
import android.widget.TextView
import ecommerce.plobalapps.preview.StandIn
import ecommerce.plobalapps.shopify.common.GetConfigHandler
import org.json.JSONArray
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import plobalapps.android.baselib.callbacks.TaskCallback
import plobalapps.android.baselib.model.ConfigModel
import plobalapps.android.baselib.model.MetaFieldModel
import plobalapps.android.baselib.model.ProductModel
import plobalapps.android.baselib.model.Variant

@RunWith(RobolectricTestRunner::class)
class ProductCardTest {
    /**
     * A plain activity, built and set up for each test instance, serves as context and as view
     * parent.
     */
    private val activity: Activity = Robolectric.buildActivity(Activity::class.java).setup().get()
    private val provider = AppDetailsProvider.getInstance()

    /** The stand-in's products with the metafields that these configs name, in the ids' order. */
    private fun fetch(configs: List<JSONObject>, vararg ids: String): List<ProductModel> {
        // Keyed by id because callbacks can arrive in any order; getValue then restores the
        // requested order.
        val fetched = mutableMapOf<String, ProductModel>()
        val identifiers = ConfigModel().apply { object1 = AnalyticsTracker.getMetafieldIdentifiers(configs) }
        for (id in ids) {
            provider.fetchProductDetails(activity, ProductModel().apply { product_id = id }, identifiers, "plp", object : TaskCallback {
                override fun onTaskCompleted(response: Any?) { fetched[id] = response as ProductModel }
                // A failed fetch adds nothing, so fetched.size never reaches ids.size when one
                // fails.
                override fun onTaskFailed(response: Any?) {}
            })
        }
        StandIn.idleUntil { fetched.size == ids.size }
        return ids.map { fetched.getValue(it) }
    }

    @Test
    fun aCardsRatingComesFromTheReviewMetafieldsThatTheListConfigNames() {
        StandIn.useStore(activity)
        // The product list config comes from GetConfigHandler's first emission; its reviews object
        // names the review metafields.
        val listConfig = GetConfigHandler(activity, "product", JSONObject()).sendRequest().blockingFirst().object1 as JSONObject
        val reviews = listConfig.getJSONObject("reviews")
        val (reviewed, unreviewed) = fetch(listOf(reviews), "gid://shopify/Product/1", "gid://shopify/Product/4")

        // A factory, so each product gets fresh views rather than inheriting the first one's text
        // and visibility.
        val views = { ConfigModel().apply { object3 = TextView(activity); object4 = RatingBar(activity) } }
        val card = views()
        provider.loadReviews(activity, reviewed, reviews, card)
        // Product 1's review metafields give a 4.0 rating and a count of 2, shown in parentheses.
        assertEquals(4.0f, (card.object4 as RatingBar).rating)
        assertEquals("(2)", (card.object3 as TextView).text.toString())

        val bare = views()
        provider.loadReviews(activity, unreviewed, reviews, bare)
        // Without review metafields, both views are hidden.
        assertEquals(View.GONE, (bare.object4 as RatingBar).visibility)
        assertEquals(View.GONE, (bare.object3 as TextView).visibility)
    }

    @Test
    fun aProductsPromotionMetafieldTurnsItsCellIntoThePromotion() {
        StandIn.useStore(activity)
        // The promo names namespace promotion with keys banner and shop_the_look; it is stored as
        // plppromo's data array.
        val promo = JSONObject().put("show", true).put("api", JSONObject().put("namespace", "promotion")
            .put("keys", JSONArray().put(JSONObject().put("key", "banner")).put(JSONObject().put("key", "shop_the_look"))))
        activity.getSharedPreferences(activity.packageName, Context.MODE_PRIVATE).edit()
            .putString("plppromo", JSONObject().put("data", JSONArray().put(promo)).toString()).commit()
        val (look, plain) = fetch(listOf(promo.getJSONObject("api")), "gid://shopify/Product/4", "gid://shopify/Product/1")

        // Product 4 carries the look metafield: object1 is its image URL, object4 the key that
        // matched, and object2 stays null.
        val cell = provider.getPromotionConfig(activity, look)
        assertTrue(cell.object1.toString().endsWith("/images/run-look.png"))
        assertEquals("shop_the_look", cell.object4)
        assertNull(cell.object2)
        assertNull(provider.getPromotionConfig(activity, plain).object1)

        // the product page's look lists its products' handles by position
        val field = { value: String -> arrayListOf(MetaFieldModel().apply { namespace = "promotion"; key = "shop_the_look"; this.value = value }) }
        val listed = ProductModel().apply { metaFieldModelArrayList = field("""["tee", "cap"]""") }
        // An array maps each handle to its index: ["tee", "cap"] gives 0 to tee and 1 to cap.
        assertEquals(mapOf(0 to "tee", 1 to "cap"), provider.getPromotionConfig(activity, listed).object2)
        val placed = ProductModel().apply { metaFieldModelArrayList = field("""{"2": "tee", "1": "cap"}""") }
        // An object's keys are the positions: {"2": "tee", "1": "cap"} gives 1 to cap and 2 to
        // tee.
        assertEquals(mapOf(1 to "cap", 2 to "tee"), provider.getPromotionConfig(activity, placed).object2)

        // the product page's promo is a banner only for a product with the promo's metafield
        assertTrue(provider.createPromoView(activity, promo, look.metaFieldModelArrayList) is android.widget.ImageView)
        assertNull(provider.createPromoView(activity, promo, plain.metaFieldModelArrayList))
    }

    @Test
    fun aSharedProductCarriesItsStorePage() {
        plobalapps.android.baselib.utils.AppConfig.appDetails.setMyshopify_domain("demo.myshopify.com")
        AnalyticsTracker.shareProduct(activity, ProductModel().apply { title = "Tee"; productHandle = "tee"; product_id = "1" }, "pdp")
        // The started activity is the chooser; the share intent travels in its EXTRA_INTENT.
        val chooser = org.robolectric.Shadows.shadowOf(activity).nextStartedActivity
        val text = chooser.getParcelableExtra<android.content.Intent>(android.content.Intent.EXTRA_INTENT)!!.getStringExtra(android.content.Intent.EXTRA_TEXT)!!
        assertTrue(text, text.contains("Tee") && text.endsWith("https://demo.myshopify.com/products/tee"))
    }

    @Test
    fun anOptionButtonTakesTheColoursOfItsState() {
        // Colours are hex without a hash: FFFFFF gives white for selected and 000000 gives black
        // for unselected; uppercase leaves M as M.
        val style = JSONObject().put("font_color_selected", "FFFFFF").put("font_color_unselected", "000000").put("text", "uppercase")
        // Inflates a fresh option button on every call and styles it for the given state.
        fun button(state: String) = android.view.LayoutInflater.from(activity).inflate(ecommerce.plobalapps.preview.R.layout.product_options_layout, null)
            .also { provider.applyOptionStyle(style, state, it, "M", activity, plobalapps.android.baselib.utils.CartUtils.getInstance(activity)) }
            .findViewById<TextView>(ecommerce.plobalapps.preview.R.id.product_options_textView)
        assertEquals("M", button("select").text.toString())
        assertEquals(android.graphics.Color.WHITE, button("select").currentTextColor)
        assertEquals(android.graphics.Color.BLACK, button("unselect").currentTextColor)
    }

    @Test
    fun conditionsMustAllHoldAndTheFirstVariantStandsInForAMissingOne() {
        // Tagged cotton and new, with one variant at 40 reduced from 50.
        val product = ProductModel().apply {
            tags = "cotton,new"
            variantList = arrayListOf(Variant().apply { price = 40f; original_price = 50f })
        }
        fun matches(vararg rules: String) = provider.matchesConditions(JSONArray(rules.map { JSONObject(it) }),
            ConfigModel().apply { object2 = product })
        // All three rules hold. Tag New matches new despite the case, 40 below 50 counts as a
        // reduced price, and 40 is less than 45.
        assertTrue(matches("""{"column":"tag","relation":"equals","condition":"New"}""",
            """{"column":"is_price_reduced","relation":"equals","condition":"true"}""",
            """{"column":"variant_price","relation":"less_than","condition":"45"}"""))
        // cotton contains cot, so not_contains fails, and the pair fails even though its first
        // rule holds.
        assertFalse(matches("""{"column":"tag","relation":"equals","condition":"new"}""",
            """{"column":"tag","relation":"not_contains","condition":"cot"}"""))
        // greater_than is strict: 40 is not greater than 40.
        assertFalse(matches("""{"column":"variant_price","relation":"greater_than","condition":"40"}"""))
    }

    @Test
    fun aListsProductsGetTheirMetafieldsAndWithAllDetailsTheirVariants() {
        StandIn.useStore(activity)
        val products = arrayListOf(ProductModel().apply { product_id = "gid://shopify/Product/1" },
            ProductModel().apply { product_id = "gid://shopify/Product/4" })
        // Names one metafield, custom.material, in JSON written with unquoted names.
        val identifiers = AnalyticsTracker.getMetafieldIdentifiers(listOf(JSONObject("{namespace: custom, keys: [{key: material}]}")))
        var done = 0
        val callback = object : TaskCallback {
            override fun onTaskCompleted(response: Any?) { done++ }
            override fun onTaskFailed(response: Any?) {}
        }
        // This load fills metafields only: product 1 gets Cotton, product 4 gets none, and the
        // variants stay null.
        provider.loadProductDetails(activity, products, null, true, false, identifiers, callback)
        StandIn.idleUntil { done == 1 }
        assertEquals("Cotton", products[0].metaFieldModelArrayList.single().value)
        assertTrue(products[1].metaFieldModelArrayList.isEmpty())
        assertNull(products[0].variantList)

        // Called again with true in the fifth argument and no identifiers, it loads product 4's
        // variants, 42 and 43, and marks the product as having all details.
        provider.loadProductDetails(activity, products, null, true, true, null, callback)
        StandIn.idleUntil { done == 2 }
        assertEquals(listOf("42", "43"), products[1].variantList.map { it.title })
        assertTrue(products[1].isAllDetailsAvailable)
    }

    @Test
    fun aCardShowsTheLabelsWhoseConditionsItsProductMeets() {
        // Three labels: NEW for the new tag, HIDDEN with show false, and SALE for a reduced price.
        activity.getSharedPreferences(activity.packageName, Context.MODE_PRIVATE).edit().putString("plplabels", JSONArray()
            .put(JSONObject("""{"show":true,"text":"NEW","conditions":[{"column":"tag","relation":"equals","condition":"new"}]}"""))
            .put(JSONObject("""{"show":false,"text":"HIDDEN","conditions":[]}"""))
            .put(JSONObject("""{"show":true,"text":"SALE","conditions":[{"column":"is_price_reduced","relation":"equals","condition":"true"}]}"""))
            .toString()).commit()
        // One layout serves both calls, so the empty result shows that a call clears the earlier
        // labels.
        val layout = android.widget.LinearLayout(activity)
        fun labels(tags: String, price: Float): List<String> {
            val product = ProductModel().apply { this.tags = tags; variantList = arrayListOf(Variant().apply { this.price = price; original_price = 50f }) }
            provider.showAdditionalLabels(activity, "plp", layout, null, product, "grid", "center")
            return (0 until layout.childCount).map { (layout.getChildAt(it) as TextView).text.toString() }
        }
        // Tagged new at 40 against 50, the card shows NEW and SALE, and HIDDEN never shows.
        assertEquals(listOf("NEW", "SALE"), labels("cotton,new", 40f))
        assertEquals(View.VISIBLE, layout.visibility)
        // Linen at its full price matches neither label, and the layout is hidden.
        assertEquals(listOf<String>(), labels("linen", 50f))
        assertEquals(View.GONE, layout.visibility)
    }
}
