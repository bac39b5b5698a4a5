package plobalapps.android.baselib.network;

import android.os.Bundle;
import android.os.Message;
import android.os.Messenger;

/** The answer of a service request: a Message of the request's code with its data, to the asking screen. */
public final class ServiceReply {
    private ServiceReply() {
    }

    /** Sends data as the answer to request what; nothing when no screen asked or the screen is gone. */
    public static void send(Messenger replyTo, int what, Bundle data) {
        if (replyTo == null) {
            return;
        }
        Message reply = Message.obtain(null, what);
        reply.setData(data);
        try {
            replyTo.send(reply);
        } catch (Exception e) {
            // the screen that asked is gone
        }
    }
}
