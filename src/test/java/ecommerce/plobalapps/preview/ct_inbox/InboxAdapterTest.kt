/*
 * Builds CleverTap inbox messages from JSON, wraps each in CTInboxMsg and checks two things: that
 * InboxAdapter picks a view type from the message type, and that it binds the title and message
 * texts into the holder it creates.
 */
package ecommerce.plobalapps.preview.ct_inbox

import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.TextView
import org.robolectric.RuntimeEnvironment
import com.clevertap.android.sdk.inbox.CTInboxMessage
import ecommerce.plobalapps.preview.R
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class InboxAdapterTest {
    /**
     * The type goes into both _id and msg.type; each title becomes a content item whose title text
     * is the title and whose message text is "about " and the title.
     */
    private fun message(type: String, vararg titles: String) = CTInboxMsg(CTInboxMessage(JSONObject(
        """{"_id":"m-$type","date":1,"wzrk_ttl":9999999999,"msg":{"type":"$type","orientation":"p",
        "content":[${titles.joinToString(",") { """{"title":{"text":"$it"},"message":{"text":"about $it"}}""" }}]}}"""
    )))

    @Test
    fun eachMessageTypeGetsItsOwnLayout() {
        val messages = arrayListOf(message("simple", "Sale"), message("carousel", "One", "Two"), message("unknown", "X"))
        val adapter = InboxAdapter(messages, ecommerce.plobalapps.preview.fragments.EditProfileFragment())
        // simple maps to 0, carousel to 2 and an unknown type to -1.
        assertEquals(listOf(0, 2, -1), (0..2).map { adapter.getItemViewType(it) })

        val parent = FrameLayout(RuntimeEnvironment.getApplication())
        // The holder is created with a bare FrameLayout as parent and bound by hand, with no
        // RecyclerView involved.
        val simple = adapter.onCreateViewHolder(parent, 0)
        adapter.onBindViewHolder(simple, 0)
        assertEquals("Sale", simple.itemView.findViewById<TextView>(R.id.inbox_title).text.toString())
        assertEquals("about Sale", simple.itemView.findViewById<TextView>(R.id.inbox_message).text.toString())

        val carousel = adapter.onCreateViewHolder(parent, 2)
        adapter.onBindViewHolder(carousel, 1)
        // The carousel container gets one child per content item, so two titles give two.
        assertEquals(2, carousel.itemView.findViewById<LinearLayout>(R.id.inbox_carousel).childCount)
        assertTrue(simple is SimpleMessageViewHolder && carousel is CarouselTextViewHolder)
    }

    @Test
    fun aMessageOfAnotherTypeShowsAsASimpleMessage() {
        val adapter = InboxAdapter(arrayListOf(message("poll", "Vote")), ecommerce.plobalapps.preview.fragments.EditProfileFragment())
        // Whatever type poll maps to, the holder created for it binds the title as a simple
        // message does.
        val holder = adapter.onCreateViewHolder(FrameLayout(RuntimeEnvironment.getApplication()), adapter.getItemViewType(0))
        adapter.onBindViewHolder(holder, 0)
        assertEquals("Vote", holder.itemView.findViewById<TextView>(R.id.inbox_title).text.toString())
    }
}
