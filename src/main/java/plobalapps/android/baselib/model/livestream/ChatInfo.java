package plobalapps.android.baselib.model.livestream;

/** A chat message of a live stream: who wrote it, its text, and the message it replies to. */
public class ChatInfo {
    private String userId;
    private String text;
    private ChatInfo replyInfo;

    public ChatInfo() {
    }

    public String getUserId() {
        return userId;
    }

    public String getText() {
        return text;
    }

    public ChatInfo getReplyInfo() {
        return replyInfo;
    }

}
