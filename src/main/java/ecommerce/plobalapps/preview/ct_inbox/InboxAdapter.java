/*
 * Shows a list of CTInboxMsg items in a RecyclerView, picking one of four row layouts from each
 * message's type string. getItemViewType maps the type to a number, onCreateViewHolder passes that
 * number to createInboxViewHolder to inflate the matching layout and holder, and onBindViewHolder
 * hands the message, the stored fragment and the position to that holder's bind method.
 */
package ecommerce.plobalapps.preview.ct_inbox;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import ecommerce.plobalapps.preview.R;
import ecommerce.plobalapps.preview.fragments.EditProfileFragment;

import java.util.ArrayList;

public class InboxAdapter extends RecyclerView.Adapter {


    /**
     * Kept by reference, not copied, so getItemCount and binding always read the caller's current
     * list contents.
     */
    private ArrayList<CTInboxMsg> messages;
    private EditProfileFragment listener;


    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createInboxViewHolder(parent, viewType);
    }

    public InboxAdapter(final ArrayList<CTInboxMsg> arrayList, final EditProfileFragment inboxViewController) {
        messages = arrayList;
        listener = inboxViewController;
    }


    @Override
    public int getItemCount() {
        return messages.size();
    }

    @Override
    public int getItemViewType(int position) {

        String type = messages.get(position).getType();
        // Type strings map to 0 to 3, the same numbers createInboxViewHolder switches on; any
        // other string gives -1, so a type such as "banner" falls through to the simple layout.
        switch (type){
            case "simple" : return 0;
            case "message-icon" : return 1;
            case "carousel" : return 2;
            case "carousel-image" : return 3;
            default: return -1;
        }

    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The cast below holds because createInboxViewHolder only returns InboxViewHolder
        // subclasses.
        CTInboxMsg msg = messages.get(position);
        ((InboxViewHolder) holder).bind(msg, listener,position);
    }

    // Builds the holder for a view type from getItemViewType; unknown types use the simple message layout.
    public InboxViewHolder createInboxViewHolder(ViewGroup parent, int viewType) {

        View view;
        switch (viewType){
            case 0:
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.inbox_simple_msg_layout, parent, false);
                return new SimpleMessageViewHolder(view);
            case 1:
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.inbox_icon_msg_layout, parent, false);
                return new IconMessageViewHolder(view);
            case 2:
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.inbox_carousel_txt_layout, parent, false);
                return new CarouselTextViewHolder(view);
            case 3:
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.inbox_carousel_img_layout, parent, false);
                return new CarouselImageViewHolder(view);
            default:
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.inbox_simple_msg_layout, parent, false);
                return new SimpleMessageViewHolder(view);
        }

    }
}
