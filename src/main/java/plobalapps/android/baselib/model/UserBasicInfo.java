package plobalapps.android.baselib.model;

/** The signed-in user's basic ids, one set per process. */
public class UserBasicInfo {
    private static String fbUserName;
    private static String plobalUserId;

    private UserBasicInfo() {
    }

    public static String getFbUserName() {
        return fbUserName;
    }

    public static String getPlobalUserId() {
        return plobalUserId;
    }
}
