package ecommerce.plobalapps.preview.ct_inbox;

import com.clevertap.android.sdk.inbox.CTInboxMessage;
import com.clevertap.android.sdk.inbox.CTInboxMessageContent;

import org.json.JSONObject;

import java.util.ArrayList;

/** One message of the app inbox: its type ("simple", "message-icon", "carousel", "carousel-image") and slides. */
public class CTInboxMsg {
    private final String id;
    private final String type;
    private final ArrayList<CTInboxMessageContent> contents;

    public CTInboxMsg(CTInboxMessage message) {
        id = message.getMessageId();
        JSONObject msg = message.getData() != null ? message.getData().optJSONObject("msg") : null;
        type = msg != null ? msg.optString("type") : "";
        contents = message.getInboxMessageContents();
    }

    public String getId() {
        return id;
    }

    public String getType() {
        return type;
    }

    /** The slides: one for simple and icon messages, several for carousels. */
    public ArrayList<CTInboxMessageContent> getContents() {
        return contents;
    }
}
