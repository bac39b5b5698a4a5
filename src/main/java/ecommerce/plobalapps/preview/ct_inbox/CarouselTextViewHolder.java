/*
 * Fills the inbox_carousel row through fillCarousel with one text view per slide, showing its
 * title and message on two lines.
 */
package ecommerce.plobalapps.preview.ct_inbox;

import android.view.View;

import ecommerce.plobalapps.preview.R;

/** A message of several text slides. */
public class CarouselTextViewHolder extends InboxViewHolder {
    CarouselTextViewHolder(View itemView) {
        super(itemView);
    }

    @Override
    protected void bindMedia(CTInboxMsg msg) {
        fillCarousel(itemView.findViewById(R.id.inbox_carousel), msg, false);
    }
}
