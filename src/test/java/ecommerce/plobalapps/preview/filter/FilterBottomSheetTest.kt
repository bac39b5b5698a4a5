/*
 * Shows FilterBottomSheet on FilterHost, a BaseActivity whose sendRequest records each request
 * code and answers at once on the given Messenger with the Bundle the test prepared. show() sets
 * that reply before showing the sheet and runs the main looper so the request and its answer are
 * handled. It then checks that exactly one request went out and lays out the list so its view
 * holders exist, while the sheet's results are collected through its ResultListener. The tests
 * check what a success reply with one colour filter, and a failed reply, do to the sheet.
 */
package ecommerce.plobalapps.preview.filter

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.os.Message
import android.os.Messenger
import android.view.View
import android.widget.CheckBox
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import ecommerce.plobalapps.preview.R
import ecommerce.plobalapps.preview.activities.BaseActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowLooper
import plobalapps.android.baselib.model.FilterModel
import plobalapps.android.baselib.model.FilterValueModel

@RunWith(RobolectricTestRunner::class)
class FilterBottomSheetTest {

    /** Answers the filter request (33) as the service would, with the reply it is given. */
    class FilterHost : BaseActivity() {
        /**
         * Must be set before the sheet is shown, since the answer is sent from within sendRequest.
         */
        var reply: Bundle = Bundle()
        val requests = mutableListOf<Int>()
        override fun sendRequest(what: Int, bundle: Bundle?, replyTo: Messenger?) {
            requests.add(what)
            // The answer keeps the request's what and carries reply as its data; replyTo!! throws
            // if no Messenger is passed.
            replyTo!!.send(Message.obtain(null, what).apply { data = reply })
        }
    }

    /**
     * One filter, Colour, with the values Red and Blue.
     */
    private fun colours() = arrayListOf(FilterModel().apply {
        id = "colour"
        label = "Colour"
        values = arrayListOf(FilterValueModel("Red", "red", 3), FilterValueModel("Blue", "blue", 2))
    })

    private fun show(reply: Bundle): Pair<View, MutableList<Pair<Int, Intent?>>> {
        val host = Robolectric.buildActivity(FilterHost::class.java).setup().get()
        host.reply = reply
        val results = mutableListOf<Pair<Int, Intent?>>()
        val sheet = FilterBottomSheet()
        sheet.arguments = Bundle()
        sheet.setResultListener(object : FilterBottomSheet.ResultListener {
            override fun onResult(resultCode: Int, data: Intent?) {
                results.add(resultCode to data)
            }
        })
        sheet.show(host.supportFragmentManager, "filters")
        // Idling the main looper lets the sheet's pending work run before anything is checked.
        ShadowLooper.idleMainLooper()
        assertEquals(listOf(33), host.requests)
        val root = sheet.requireView()
        // measure(0, 0) passes UNSPECIFIED for both sides; the layout at 1000 by 2000 then makes
        // the RecyclerView bind its rows, which findViewHolderForAdapterPosition needs.
        root.findViewById<RecyclerView>(R.id.elCategory).apply { measure(0, 0); layout(0, 0, 1000, 2000) }
        return root to results
    }

    @Test
    fun aCheckedValueIsAppliedAsTheResult() {
        val (root, results) = show(Bundle().apply {
            putBoolean("REQUEST_STATUS", true)
            putString("TAG", "list")
            putParcelableArrayList("list", colours())
        })
        val list = root.findViewById<RecyclerView>(R.id.elCategory)
        // One filter of two values gives three items: position 0 is not a value, and Red sits at
        // 1.
        assertEquals(3, list.adapter!!.itemCount)
        val red = list.findViewHolderForAdapterPosition(1)!!.itemView as CheckBox
        assertEquals("Red", red.text.toString())

        red.performClick()
        ShadowLooper.idleMainLooper()
        assertTrue(root.findViewById<TextView>(R.id.tvApply).isEnabled)
        root.findViewById<TextView>(R.id.tvApply).performClick()

        // Exactly one result, RESULT_OK, whose list extra holds the colour filter with only Red
        // selected.
        assertEquals(Activity.RESULT_OK, results.single().first)
        val chosen = results.single().second!!.getParcelableArrayListExtra<FilterModel>("list")!!.single()
        assertEquals(1, chosen.values_selected_count)
        assertEquals(listOf("Red"), chosen.selectedValues.map { it.label })
    }

    @Test
    fun aFailedRequestShowsNoFiltersAndHidesTheButtons() {
        // With REQUEST_STATUS false and no list sent, the sheet shows its no-filter text, hides
        // the buttons and reports no result.
        val (root, results) = show(Bundle().apply { putBoolean("REQUEST_STATUS", false) })

        assertEquals(View.VISIBLE, root.findViewById<View>(R.id.tvNoFilter).visibility)
        assertEquals(View.GONE, root.findViewById<View>(R.id.linButtons).visibility)
        assertEquals(0, results.size)
    }
}
