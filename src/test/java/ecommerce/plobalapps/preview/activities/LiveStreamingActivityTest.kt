/*
 * Checks the live-stream screens reached from the main menu. A new intent carrying
 * live_streaming_redirect makes the menu start LiveStreamingListActivity, whose sections and
 * streams come from the StoreServer. Tapping a stream starts LiveStreamingActivity, whose chat
 * shows a served message and takes a sent one. With a stream_id, the list starts that stream
 * itself, and recreating the list must not start it again. ChatAdapter is also bound alone for a
 * message that has only a userId and a text. Robolectric does not start screens, so each test
 * builds the started intent with Robolectric.buildActivity.
 */
package ecommerce.plobalapps.preview.activities

import android.content.Intent
import android.view.View
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.TextView
import androidx.test.platform.app.InstrumentationRegistry
import com.google.gson.Gson
import ecommerce.plobalapps.preview.R
import ecommerce.plobalapps.preview.StandIn
import ecommerce.plobalapps.preview.adapters.ChatAdapter
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper
import plobalapps.android.baselib.model.livestream.ChatInfo

@RunWith(RobolectricTestRunner::class)
class LiveStreamingActivityTest {
    private val app = RuntimeEnvironment.getApplication()

    @Test
    fun aLiveStreamPushOpensTheStreamsAndAStreamsChatTakesAMessage() {
        val menu = StandIn.startMenu(app)
        // the system delivers a tapped live-stream notification to the running menu
        InstrumentationRegistry.getInstrumentation().callActivityOnNewIntent(menu,
            Intent().putExtra("live_streaming_redirect", true))
        // The intent is read without idling, so the menu must start the list within onNewIntent
        // itself.
        val list = Robolectric.buildActivity(LiveStreamingListActivity::class.java, shadowOf(menu).nextStartedActivity).setup().get()
        // "Ended Streams" is the last section header, so its showing means the list has loaded.
        StandIn.idleUntil { "Ended Streams" in StandIn.texts(list.window.decorView) }
        val streams = list.findViewById<androidx.recyclerview.widget.RecyclerView>(R.id.live_stream_list)
        // findViewHolderForAdapterPosition gives null for a row that is not laid out, so each
        // position is scrolled to and the looper idled first; the first shown text of a row is its
        // header or stream title.
        val titles = (0 until streams.adapter!!.itemCount).map {
            streams.scrollToPosition(it)
            ShadowLooper.idleMainLooper()
            StandIn.texts(streams.findViewHolderForAdapterPosition(it)!!.itemView).first()
        }
        // Each of the three section headers is followed by its one stream.
        assertEquals(listOf("Live Streams", "Autumn shirts live", "Upcoming Streams", "Winter boots preview", "Ended Streams", "Summer linen show"), titles)
        // The list goes back to the top, because StandIn.tap needs the stream's row shown.
        streams.scrollToPosition(0)
        ShadowLooper.idleMainLooper()

        // StandIn.tap empties the app's queue of started screens before clicking, so the next
        // started activity read after it comes from this tap.
        StandIn.tap(list, "Autumn shirts live")
        val stream = Robolectric.buildActivity(LiveStreamingActivity::class.java, shadowOf(list).nextStartedActivity).setup().get()
        StandIn.idleUntil { "Is the Oxford shirt in blue?" in StandIn.texts(stream.window.decorView) }
        stream.findViewById<EditText>(R.id.live_stream_message).setText("Love the colours")
        stream.findViewById<View>(R.id.live_stream_send).performClick()
        StandIn.idleUntil { "Love the colours" in StandIn.texts(stream.window.decorView) }
        assertTrue("Love the colours" in StandIn.texts(stream.window.decorView))
        // After sending, the field is emptied.
        assertEquals("", stream.findViewById<EditText>(R.id.live_stream_message).text.toString())
    }

    @Test
    fun aStreamsPushOpensItOnceThoughTheListIsRecreated() {
        val menu = StandIn.startMenu(app)
        InstrumentationRegistry.getInstrumentation().callActivityOnNewIntent(menu,
            Intent().putExtra("live_streaming_redirect", true).putExtra("stream_id", "ev-1"))
        // The controller is kept rather than its activity, so that the list can be recreated
        // below.
        val list = Robolectric.buildActivity(LiveStreamingListActivity::class.java, shadowOf(menu).nextStartedActivity).setup()
        var stream: Intent? = null
        StandIn.idleUntil { stream = shadowOf(list.get()).nextStartedActivity; stream != null }
        assertEquals(LiveStreamingActivity::class.java.name, stream!!.component!!.className)
        // turned: the list is made again from its saved state
        list.recreate()
        StandIn.idleUntil { "Ended Streams" in StandIn.texts(list.get().window.decorView) }
        // A null here means recreation did not start the stream a second time.
        assertEquals(null, shadowOf(list.get()).nextStartedActivity)
    }

    @Test
    fun aMessageFromAUserWithoutANameIsShown() {
        // Gson fills only userId and text, leaving every other ChatInfo field at its default.
        val message = Gson().fromJson("""{"userId":"u7-","text":"Hello"}""", ChatInfo::class.java)
        val adapter = ChatAdapter(app, mutableListOf(message), "u1-Ann")
        // A plain FrameLayout serves as the parent for inflating the holder, with no RecyclerView
        // involved.
        val holder = adapter.onCreateViewHolder(FrameLayout(app), adapter.getItemViewType(0))
        adapter.onBindViewHolder(holder, 0)
        assertEquals("Hello", holder.itemView.findViewById<TextView>(R.id.tvMsg).text.toString())
    }
}
