/*
 * Binds one inbox message into a RecyclerView row. bind fills the title and text from the
 * message's first slide, lets the subclass fill its media through bindMedia, and sends taps to the
 * listener with the row's position. The static helpers either load an image with Picasso or clear
 * it, and they rebuild a carousel row with one view per slide.
 */
package ecommerce.plobalapps.preview.ct_inbox;

import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.clevertap.android.sdk.inbox.CTInboxMessageContent;
import com.squareup.picasso.Picasso;

import ecommerce.plobalapps.preview.R;
import ecommerce.plobalapps.preview.fragments.EditProfileFragment;

/** Shows one inbox message; a tap opens it through the inbox screen. */
public abstract class InboxViewHolder extends RecyclerView.ViewHolder {

    InboxViewHolder(View itemView) {
        super(itemView);
    }

    public void bind(CTInboxMsg msg, EditProfileFragment listener, int position) {
        // A message with no slides gets an empty title and message instead of failing.
        CTInboxMessageContent first = msg.getContents().isEmpty() ? null : msg.getContents().get(0);
        TextView title = itemView.findViewById(R.id.inbox_title);
        TextView message = itemView.findViewById(R.id.inbox_message);
        title.setText(first != null ? first.getTitle() : "");
        message.setText(first != null ? first.getMessage() : "");
        bindMedia(msg);
        // The position is captured when the row is bound, so the tap reports the index the row had
        // at that moment.
        itemView.setOnClickListener(v -> listener.onMessageClicked(msg, position));
    }

    /** What the message type shows beside its text. */
    protected abstract void bindMedia(CTInboxMsg msg);

    static void loadImage(ImageView view, String url) {
        if (!TextUtils.isEmpty(url)) {
            Picasso.get().load(url).into(view);
        } else {
            // Cancelling the pending load keeps a late image for the row's previous message from
            // landing in it after the row is reused.
            Picasso.get().cancelRequest(view);
            view.setImageDrawable(null);
        }
    }

    /** Puts one view per slide into the carousel row. */
    static void fillCarousel(LinearLayout carousel, CTInboxMsg msg, boolean images) {
        // Rows are recycled, so the slides of the message bound before must be removed before this
        // message's slides are added.
        carousel.removeAllViews();
        for (CTInboxMessageContent content : msg.getContents()) {
            if (images) {
                ImageView image = new ImageView(carousel.getContext());
                // LayoutParams take pixels, so each image is 240 by 240 pixels whatever the screen
                // density.
                image.setLayoutParams(new LinearLayout.LayoutParams(240, 240));
                loadImage(image, content.getMedia());
                carousel.addView(image);
            } else {
                TextView text = new TextView(carousel.getContext());
                text.setText(content.getTitle() + "\n" + content.getMessage());
                text.setPadding(0, 0, 24, 0);
                carousel.addView(text);
            }
        }
    }
}
