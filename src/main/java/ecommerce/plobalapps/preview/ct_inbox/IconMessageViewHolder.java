/*
 * Shows the first slide's icon in inbox_icon. With no slides the icon is null, so loadImage clears
 * the view.
 */
package ecommerce.plobalapps.preview.ct_inbox;

import android.view.View;

import ecommerce.plobalapps.preview.R;

/** A message with an icon beside its text. */
public class IconMessageViewHolder extends InboxViewHolder {
    IconMessageViewHolder(View itemView) {
        super(itemView);
    }

    @Override
    protected void bindMedia(CTInboxMsg msg) {
        String icon = msg.getContents().isEmpty() ? null : msg.getContents().get(0).getIcon();
        loadImage(itemView.findViewById(R.id.inbox_icon), icon);
    }
}
