/*
 * Fills the inbox_carousel row through fillCarousel with one 240-pixel image per slide, loaded
 * from each slide's media URL.
 */
package ecommerce.plobalapps.preview.ct_inbox;

import android.view.View;

import ecommerce.plobalapps.preview.R;

/** A message of several image slides. */
public class CarouselImageViewHolder extends InboxViewHolder {
    CarouselImageViewHolder(View itemView) {
        super(itemView);
    }

    @Override
    protected void bindMedia(CTInboxMsg msg) {
        fillCarousel(itemView.findViewById(R.id.inbox_carousel), msg, true);
    }
}
