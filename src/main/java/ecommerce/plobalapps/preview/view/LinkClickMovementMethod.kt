/*
 * Lets a listener take over taps on links in a TextView. On finger up, the touch point is turned
 * into layout coordinates by removing padding and adding scroll, mapped to a line and then to a
 * character offset, and the first URLSpan at that offset is given to the listener. A true return
 * consumes the tap. A false return, a tap on no link, or any other action falls back to
 * LinkMovementMethod's handling.
 */
package ecommerce.plobalapps.preview.view

import android.text.Spannable
import android.text.method.LinkMovementMethod
import android.text.style.URLSpan
import android.view.MotionEvent
import android.widget.TextView

class LinkClickMovementMethod(private val listener: OnLinkClickedListener) : LinkMovementMethod() {
    override fun onTouchEvent(widget: TextView, buffer: Spannable, event: MotionEvent): Boolean {
        val action = event.action
        if (action == MotionEvent.ACTION_UP) {
            var x = event.x.toInt()
            var y = event.y.toInt()
            // Example: a tap at x=50 with 10 of left padding and 0 scroll gives layout x 40.
            x -= widget.totalPaddingLeft
            y -= widget.totalPaddingTop
            x += widget.scrollX
            y += widget.scrollY
            val layout = widget.layout
            val line = layout.getLineForVertical(y)
            val off = layout.getOffsetForHorizontal(line, x.toFloat())
            val links = buffer.getSpans(off, off, URLSpan::class.java)
            if (links.isNotEmpty()) {
                val url = links[0].url
                return if (!listener.onLinkClicked(url)) {
                    super.onTouchEvent(widget, buffer, event)
                } else {
                    true
                }
            }
        }
        return super.onTouchEvent(widget, buffer, event)
    }

    /**
     * Listener to be trigerred on click of any link in a TextView
     */
    interface OnLinkClickedListener {
        fun onLinkClicked(url: String): Boolean
    }
}
