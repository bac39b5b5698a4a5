package ecommerce.plobalapps.preview.cache

import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

/** A list's paging: the next page is asked for near the end, not while one loads or after the last. */
@RunWith(RobolectricTestRunner::class)
class EndlessScrollListenerTest {
    private val context = RuntimeEnvironment.getApplication()

    @Test
    fun nearTheEndTheNextPageIsAskedForOnceWhileItLoads() {
        val list = RecyclerView(context)
        val layoutManager = LinearLayoutManager(context)
        list.layoutManager = layoutManager
        list.adapter = object : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
            override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
                object : RecyclerView.ViewHolder(TextView(context).apply { height = 100 }) {}
            override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {}
            override fun getItemCount() = 20
        }
        val layOut = {
            list.measure(View.MeasureSpec.makeMeasureSpec(500, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(500, View.MeasureSpec.EXACTLY))
            list.layout(0, 0, 500, 500)
        }
        layOut()
        var loading = false
        var pages = 0
        val listener = object : EndlessScrollListener(layoutManager) {
            override fun isLoading() = loading
            override fun isLastPage() = pages == 2
            override fun loadMore() { pages++; loading = true }
        }

        listener.onScrolled(list, 0, 10)
        assertEquals(0, pages)
        list.scrollToPosition(19)
        layOut()
        listener.onScrolled(list, 0, 10)
        listener.onScrolled(list, 0, 10)
        assertEquals(1, pages)
        loading = false
        listener.onScrolled(list, 0, 10)
        loading = false
        listener.onScrolled(list, 0, 10)
        assertEquals(2, pages)
    }
}
