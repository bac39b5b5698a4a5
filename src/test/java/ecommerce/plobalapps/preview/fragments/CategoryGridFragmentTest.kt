package ecommerce.plobalapps.preview.fragments

import android.os.Bundle
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import ecommerce.plobalapps.preview.R
import ecommerce.plobalapps.preview.StandIn
import ecommerce.plobalapps.preview.activities.BaseActivity
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper
import plobalapps.android.baselib.model.CategoryModel
import plobalapps.android.baselib.utils.CartUtils

@RunWith(RobolectricTestRunner::class)
class CategoryGridFragmentTest {
    @Test
    fun theShopFeaturesCategoriesAreAGridAndShirtsOpensItsProducts() {
        cacheDemoStore()
        val activity = Robolectric.buildActivity(BaseActivity::class.java).setup().get()
        val fragment = CategoryGridFragment()
        fragment.arguments = categoryArguments()
        activity.supportFragmentManager.beginTransaction().add(android.R.id.content, fragment).commitNow()
        val list = fragment.requireView().findViewById<RecyclerView>(R.id.category_grid_fragment_list)
        layOut(list)

        assertEquals(listOf("Shirts", "Shoes"), names(list, R.id.category_grid_fragment_name))
        list.getChildAt(0).performClick()
        val started = shadowOf(activity).nextStartedActivity
        assertEquals("ecommerce.plobalapps.preview.activities.ProductActivity", started.component!!.className)
        val category = started.getParcelableExtra<CategoryModel>(activity.getString(R.string.categorymodel))!!
        assertEquals("gid://shopify/Collection/1", category.category_id)
        assertEquals("shirts", category.handle)
    }

    companion object {
        /** Caches the stand-in's init reply for demo-store as the launcher does. */
        fun cacheDemoStore() {
            val context = RuntimeEnvironment.getApplication()
            StandIn.cacheInitReply(context)
            CartUtils.getInstance(context).refreshConfig()
        }

        /** The arguments the container gives the Shop feature's screen. */
        fun categoryArguments(layoutId: String = "category_4") = Bundle().apply {
            putString("feature_details", JSONObject().put("app_feature_id", "2").put("container_id", "CONTAINER_CATEGORY").toString())
            putString("app_feature_id", "2")
            putString("layout_id", layoutId)
        }

        fun layOut(list: RecyclerView) {
            ShadowLooper.idleMainLooper()
            list.measure(1080, 1920)
            list.layout(0, 0, 1080, 1920)
        }

        fun names(list: RecyclerView, id: Int) =
            (0 until list.childCount).map { list.getChildAt(it).findViewById<TextView>(id).text.toString() }
    }
}
