package ecommerce.plobalapps.preview.fragments

import androidx.recyclerview.widget.RecyclerView
import ecommerce.plobalapps.preview.R
import ecommerce.plobalapps.preview.activities.BaseActivity
import ecommerce.plobalapps.preview.fragments.CategoryGridFragmentTest.Companion.cacheDemoStore
import ecommerce.plobalapps.preview.fragments.CategoryGridFragmentTest.Companion.categoryArguments
import ecommerce.plobalapps.preview.fragments.CategoryGridFragmentTest.Companion.layOut
import ecommerce.plobalapps.preview.fragments.CategoryGridFragmentTest.Companion.names
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import plobalapps.android.baselib.model.CategoryModel

@RunWith(RobolectricTestRunner::class)
class CartAdapterTest {
    @Test
    fun theShopFeaturesCategoriesAreAListWithSubCategoriesAndShirtsOpensItsProducts() {
        cacheDemoStore()
        val activity = Robolectric.buildActivity(BaseActivity::class.java).setup().get()
        val fragment = CartAdapter()
        fragment.arguments = categoryArguments("category_2")
        activity.supportFragmentManager.beginTransaction().add(android.R.id.content, fragment).commitNow()
        val list = fragment.requireView().findViewById<RecyclerView>(R.id.cart_adapter_list)
        layOut(list)

        assertEquals(listOf("Shirts", "Oxford Shirt", "Shoes"), names(list, R.id.cart_adapter_name))
        list.getChildAt(0).performClick()
        val started = shadowOf(activity).nextStartedActivity
        assertEquals("ecommerce.plobalapps.preview.activities.ProductActivity", started.component!!.className)
        val category = started.getParcelableExtra<CategoryModel>(activity.getString(R.string.categorymodel))!!
        assertEquals("gid://shopify/Collection/1", category.category_id)
        assertEquals("Shirts", started.getStringExtra(activity.getString(R.string.title)))
    }
}
