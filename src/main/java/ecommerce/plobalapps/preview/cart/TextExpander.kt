/*
 * Truncates a TextView to a line count and appends a clickable label, switching between collapsed
 * and full text on each tap. setExpandableText waits for the next layout, because line ends come
 * from tv.layout, then picks a case. The result is parsed as HTML, and createLinkedText puts a
 * ClickableSpan on the label. A tap calls setExpandableText again, with -1 and the view-less label
 * or with collapsedLines and the view-more label.
 */
package ecommerce.plobalapps.preview.cart

import android.content.Context
import android.text.Html
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.view.View
import android.view.ViewTreeObserver
import android.widget.TextView
import ecommerce.plobalapps.preview.R

class TextExpander(val context: Context) {

/**
 * A lines value of 0 fits the text to the first line, a positive value caps the line count, and a
 * negative value shows the full text. collapsedLines is carried along so a later tap can return to
 * it.
 */
fun setExpandableText(
    tv: TextView,
    lines: Int,
    expandText: String,
    originalText: String,
    collapsedLines: Int
) {
    if (tv.tag == null) {
        // Keeps the first text the view held; later calls leave it as is.
        tv.tag = tv.text
    }

    tv.viewTreeObserver.addOnGlobalLayoutListener(object : ViewTreeObserver.OnGlobalLayoutListener {
        @Suppress("DEPRECATION")
        override fun onGlobalLayout() {
            // Removed first, so the listener runs once per call even though the new text causes
            // further layouts.
            tv.viewTreeObserver.removeGlobalOnLayoutListener(this)

            when {
                lines == 0 -> {
                    val lineEndIndex = tv.layout.getLineEnd(0)
                    // Keeps lineEnd - expandText.length + 1 characters, then a space and the link.
                    // For example, line end 40 and a 9-character link keep 32 characters, 42 in
                    // total. A first line shorter than expandText.length - 1 keeps no characters.
                    val text = "${tv.text.subSequence(0, (lineEndIndex - expandText.length + 1).coerceAtLeast(0))} $expandText"

                    tv.text = text
                    tv.movementMethod = LinkMovementMethod.getInstance()

                    // The plain string is parsed as HTML, so any markup in it becomes styling
                    // before the span is placed.
                    val htmlText = Html.fromHtml(tv.text.toString())
                    tv.setText(
                        createLinkedText(htmlText, tv, lines, expandText, originalText, collapsedLines),
                        TextView.BufferType.SPANNABLE
                    )
                }

                lines > 0 && tv.lineCount > lines -> {
                    // Same trimming, measured at the end of the last allowed line: 3 lines ending
                    // at offset 120 with a 9-character label keep 112 characters.
                    val lineEndIndex = tv.layout.getLineEnd(lines - 1)
                    val text = "${tv.text.subSequence(0, (lineEndIndex - expandText.length + 1).coerceAtLeast(0))} $expandText"

                    tv.text = text
                    tv.movementMethod = LinkMovementMethod.getInstance()

                    val htmlText = Html.fromHtml(tv.text.toString())
                    tv.setText(
                        createLinkedText(htmlText, tv, lines, expandText, originalText, collapsedLines),
                        TextView.BufferType.SPANNABLE
                    )
                }

                lines > 0 && tv.lineCount <= lines -> {
                    // Text that already fits gets no label, so no toggle is offered.
                    tv.text = originalText
                }

                else -> {
                    // Reached for negative lines, such as the -1 passed from the click handler.
                    tv.text = "$originalText $expandText"
                    tv.movementMethod = LinkMovementMethod.getInstance()

                    val htmlText = Html.fromHtml(tv.text.toString())
                    tv.setText(
                        createLinkedText(htmlText, tv, lines, expandText, originalText, collapsedLines),
                        TextView.BufferType.SPANNABLE
                    )
                }
            }
        }
    })
}

private fun createLinkedText(
    spanned: Spanned,
    view: TextView,
    lines: Int,
    expandText: String,
    originalText: String,
    collapsedLines: Int
): SpannableStringBuilder {
    val fullText = spanned.toString()
    val spannableStringBuilder = SpannableStringBuilder(spanned)

    // indexOf finds the first occurrence of the label; when the parsed text lacks it, no link is
    // added.
    if (fullText.contains(expandText)) {
        spannableStringBuilder.setSpan(object : ClickableSpan() {
            override fun onClick(widget: View) {
                // Reassigning the same layout params requests a new layout.
                view.layoutParams = view.layoutParams
                view.invalidate()

                // Toggle expand/collapse state
                if (lines != -1) {
                    setExpandableText(view, -1, context.getString(R.string.view_less), originalText, collapsedLines)
                } else {
                    setExpandableText(view, collapsedLines, context.getString(R.string.view_more), originalText, collapsedLines)
                }
            }
        },
            fullText.indexOf(expandText),
            fullText.indexOf(expandText) + expandText.length,
            0)
    }
    return spannableStringBuilder
}
}
