/*
 * Lists the user's CleverTap inbox messages and opens a message's link on tap. onCreateView
 * registers this fragment as the inbox listener, starts inbox setup and shows whatever messages
 * are already available. inboxDidInitialize and inboxMessagesDidUpdate rebuild the list on the UI
 * thread once the SDK reports. InboxAdapter is handed this fragment; onMessageClicked marks a
 * message read before opening the action URL of its first content.
 */
package ecommerce.plobalapps.preview.fragments;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.clevertap.android.sdk.CTInboxListener;
import com.clevertap.android.sdk.CleverTapAPI;
import com.clevertap.android.sdk.inbox.CTInboxMessage;

import java.util.ArrayList;

import ecommerce.plobalapps.preview.R;
import ecommerce.plobalapps.preview.ct_inbox.CTInboxMsg;
import ecommerce.plobalapps.preview.ct_inbox.InboxAdapter;

/** The app inbox: the CleverTap inbox messages of this user, newest first. */
public class EditProfileFragment extends BaseFragment implements CTInboxListener {
    private CleverTapAPI cleverTap;
    private RecyclerView list;
    private View emptyView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_inbox, container, false);
        list = root.findViewById(R.id.inbox_list);
        emptyView = root.findViewById(R.id.inbox_empty);
        list.setLayoutManager(new LinearLayoutManager(getContext()));
        // The instance may be null, so every use below checks cleverTap first.
        cleverTap = CleverTapAPI.getDefaultInstance(requireContext().getApplicationContext());
        if (cleverTap != null) {
            cleverTap.setCTNotificationInboxListener(this);
            cleverTap.initializeInbox();
        }
        // Shows already cached messages, or the empty view, before any inbox callback arrives.
        showMessages();
        return root;
    }

    private void showMessages() {
        ArrayList<CTInboxMsg> messages = new ArrayList<>();
        if (cleverTap != null && cleverTap.getAllInboxMessages() != null) {
            for (CTInboxMessage message : cleverTap.getAllInboxMessages()) {
                messages.add(new CTInboxMsg(message));
            }
        }
        // A new adapter on each call, since the message list is rebuilt from the SDK every time.
        list.setAdapter(new InboxAdapter(messages, this));
        emptyView.setVisibility(messages.isEmpty() ? View.VISIBLE : View.GONE);
    }

    @Override
    public void inboxDidInitialize() {
        // A callback can arrive after the fragment has left its activity, where requireActivity
        // would throw; runOnUiThread moves the rebuild onto the UI thread whatever thread the SDK
        // calls from.
        if (isAdded()) {
            requireActivity().runOnUiThread(this::showMessages);
        }
    }

    @Override
    public void inboxMessagesDidUpdate() {
        // An update is handled like initialization: the whole list is rebuilt.
        inboxDidInitialize();
    }

    /** Marks the message read and opens its link, if it has one. */
    public void onMessageClicked(CTInboxMsg msg, int position) {
        if (cleverTap != null) {
            cleverTap.markReadInboxMessage(msg.getId());
        }
        // Only the first content's action URL is used; a message without contents opens nothing.
        String url = msg.getContents().isEmpty() ? null : msg.getContents().get(0).getActionUrl();
        if (!TextUtils.isEmpty(url)) {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
        }
    }
}
