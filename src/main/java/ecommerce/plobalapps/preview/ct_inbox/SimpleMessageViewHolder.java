package ecommerce.plobalapps.preview.ct_inbox;

import android.view.View;

/** A message of title and text. */
public class SimpleMessageViewHolder extends InboxViewHolder {
    SimpleMessageViewHolder(View itemView) {
        super(itemView);
    }

    @Override
    protected void bindMedia(CTInboxMsg msg) {
    }
}
