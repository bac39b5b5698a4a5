package ecommerce.plobalapps.preview.adapters

import android.widget.FrameLayout
import android.widget.TextView
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import plobalapps.android.baselib.model.CategoryModel
import plobalapps.android.baselib.model.LayoutModel

@RunWith(RobolectricTestRunner::class)
class ExpandableCategoryAdapterTest {
    private val context = RuntimeEnvironment.getApplication()

    @Test
    fun categoriesAreGroupsAndTheirSubCategoriesChildren() {
        val shirts = CategoryModel().apply {
            category_name = "Shirts"
            setSubCategorieLayoutModels(arrayListOf(LayoutModel().apply { name = "Oxford" }, LayoutModel().apply { name = "Linen" }))
        }
        val shoes = CategoryModel().apply { category_name = "Shoes" }
        val adapter = ExpandableCategoryAdapter(context, arrayListOf(shirts, shoes))
        val parent = FrameLayout(context)

        assertEquals(2, adapter.groupCount)
        assertEquals(listOf(2, 0), (0..1).map { adapter.getChildrenCount(it) })
        assertEquals("Shoes", (adapter.getGroupView(1, false, null, parent).findViewById<TextView>(android.R.id.text1)).text)
        assertEquals("Linen", (adapter.getChildView(0, 1, true, null, parent).findViewById<TextView>(android.R.id.text1)).text)
    }
}
