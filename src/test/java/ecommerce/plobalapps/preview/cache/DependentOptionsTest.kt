package ecommerce.plobalapps.preview.cache

import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import plobalapps.android.baselib.model.ProductModel
import plobalapps.android.baselib.model.ProductOptions
import plobalapps.android.baselib.model.Variant

@RunWith(RobolectricTestRunner::class)
class DependentOptionsTest {
    private fun option(name: String, vararg values: String) =
        ProductOptions().apply { this.name = name; this.values = arrayListOf(*values) }

    private fun variant(size: String, colour: String, quantity: Int) = Variant().apply {
        optionList = arrayListOf(option("Size", size), option("Colour", colour))
        isQuantityCheck = true
        this.quantity = quantity
    }

    private val options = arrayListOf(option("Size", "S", "M"), option("Colour", "Red", "Blue"))
    private val product = ProductModel().apply {
        variantList = arrayListOf(variant("S", "Red", 2), variant("S", "Blue", 0), variant("M", "Blue", 1))
    }

    private fun values(selected: Array<String?>, showOutOfStock: Boolean) =
        AppDetailsProvider.getInstance().getDependentOptions(product, options, selected, showOutOfStock).map { it.values }

    @Test
    fun anOptionKeepsTheValuesOfVariantsMatchingTheEarlierChoices() {
        assertEquals(listOf(listOf("S", "M"), listOf("Red")), values(arrayOf("S", null), false))
        assertEquals(listOf(listOf("S", "M"), listOf("Blue")), values(arrayOf("M", null), false))
    }

    @Test
    fun soldOutVariantsCountOnlyWhenSoldOutProductsAreShown() {
        assertEquals(listOf(listOf("S", "M"), listOf("Red", "Blue")), values(arrayOf("S", null), true))
        assertEquals(listOf(listOf("S", "M"), listOf("Red", "Blue")), values(arrayOf(null, null), false))
    }
}
