/*
 * Parses one product with ProductListParser from inline JSON: Red S with 2 in stock, Red M with 0,
 * and Blue L with 1. getFilteredOptions is then asked which values remain for each option, given
 * the chosen values. Colour values stay whole, while sizes narrow to those of the chosen colour.
 * Sold-out sizes drop out unless the last argument is true. With nothing chosen, every size
 * remains.
 */
package ecommerce.plobalapps.preview.cache

import ecommerce.plobalapps.shopify.parser.ProductListParser
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

/** The variant chooser's dependent options: the values left by the earlier choices, and by stock. */
@RunWith(RobolectricTestRunner::class)
class VariantOptionsTest {
    private fun variant(id: String, color: String, size: String, stock: Int) =
        """{"node":{"id":"$id","title":"$color / $size","price":{"amount":"10.00"},"quantityAvailable":$stock,
            "selectedOptions":[{"name":"Color","value":"$color"},{"name":"Size","value":"$size"}]}}"""

    private val product = ProductListParser(RuntimeEnvironment.getApplication()).parseProduct(JSONObject("""{"id":"p",
        "options":[{"name":"Color","values":["Red","Blue"]},{"name":"Size","values":["S","M","L"]}],
        "variants":{"edges":[${variant("1", "Red", "S", 2)},${variant("2", "Red", "M", 0)},${variant("3", "Blue", "L", 1)}]}}"""), "", false)

    @Test
    fun theSizesLeftAreThoseOfTheChosenColourAndInStockUnlessSoldOutOnesShow() {
        val helper = AppDetailsProvider.getInstance()
        // Red chosen, sizes open, sold-out shown: Red's S and M remain, because L exists only in
        // Blue.
        val red = helper.getFilteredOptions(product, product.optionList, arrayOf("Red", null), true)
        assertEquals(listOf("Red", "Blue"), red[0].values)
        assertEquals(listOf("S", "M"), red[1].values)

        assertEquals(listOf("S"), helper.getFilteredOptions(product, product.optionList, arrayOf("Red", null), false)[1].values)
        assertEquals(listOf("S", "M", "L"), helper.getFilteredOptions(product, product.optionList, arrayOf(null, null), true)[1].values)
    }
}
