/*
 * Checks that the gallery feature with app feature id "7" shows its three titled images. Built
 * through AppDetailsProvider it appears as a two-column ImagesGridFragment; as an
 * ImagesListFragment it appears in one column. Before each test the init reply is cached and
 * CartUtils refreshes its config, and the feature lookup depends on that config. show attaches a
 * fragment to a BaseActivity, idles the looper and lays out its RecyclerView by hand. shown reads
 * the title of each child that layout produced.
 */
package ecommerce.plobalapps.preview.fragments

import android.content.Context
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import ecommerce.plobalapps.preview.R
import ecommerce.plobalapps.preview.StandIn
import ecommerce.plobalapps.preview.activities.BaseActivity
import ecommerce.plobalapps.preview.cache.AppDetailsProvider
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowLooper
import plobalapps.android.baselib.utils.CartUtils

@RunWith(RobolectricTestRunner::class)
class ImagesGalleryFragmentsTest {
    private val context: Context = RuntimeEnvironment.getApplication()
    private val titles = listOf("Our storefront", "The workshop", "The team")

    /** The demo app's config, as the launcher caches the stand-in's init reply. */
    @Before
    fun cacheTheInitReply() {
        StandIn.cacheInitReply(context)
        // The refresh must follow the caching, so the config CartUtils reads already holds the
        // cached reply.
        CartUtils.getInstance(context).refreshConfig()
    }

    private fun show(fragment: Fragment): RecyclerView {
        val activity = Robolectric.buildActivity(BaseActivity::class.java).setup().get()
        activity.supportFragmentManager.beginTransaction().add(android.R.id.content, fragment).commitNow()
        ShadowLooper.idleMainLooper()
        val recycler = fragment.requireView().findViewById<RecyclerView>(R.id.images_list_recycler)
        // Measuring and laying out by hand at 480 by 4000 gives the recycler room to bind every
        // row. That way childCount covers all three images, not only those that would fit a
        // smaller area.
        recycler.measure(0, 0)
        recycler.layout(0, 0, 480, 4000)
        return recycler
    }

    /**
     * Only attached children are read, so the titles match the full list only if every item fit
     * into the laid-out area.
     */
    private fun shown(recycler: RecyclerView): List<String> = (0 until recycler.childCount).map {
        recycler.getChildAt(it).findViewById<TextView>(R.id.images_list_item_title).text.toString()
    }

    @Test
    fun theGalleryFeatureOpensAsAGridOfItsThreeImages() {
        val feature = CartUtils.getInstance(context).getFeatureByAppFeatureId("7")
        val fragment = AppDetailsProvider.getInstance().createFragment(context, feature)
        assertTrue(fragment is ImagesGridFragment)
        val recycler = show(fragment!!)

        assertEquals(2, (recycler.layoutManager as GridLayoutManager).spanCount)
        assertEquals(titles, shown(recycler))
        val images = (fragment as ImagesGridFragment).images
        // Every image URL must sit under /images/ on the shop domain that StandIn.server reports.
        assertTrue(images.all { it.url.startsWith("https://" + StandIn.server.shopDomain() + "/images/") })
        // Refreshing a grid that is already shown must leave exactly three items, with no
        // duplicates and none dropped.
        fragment.refreshGrid()
        assertEquals(3, recycler.adapter!!.itemCount)
    }

    @Test
    fun theListShowsTheSameImagesInOneColumn() {
        val fragment = ImagesListFragment()
        // The list fragment gets the feature through its "app_feature_id" argument instead of
        // through AppDetailsProvider.
        fragment.arguments = android.os.Bundle().apply { putString("app_feature_id", "7") }
        val recycler = show(fragment)

        assertTrue(recycler.layoutManager !is GridLayoutManager)
        assertEquals(titles, shown(recycler))
        assertEquals(3, fragment.images.size)
    }
}
