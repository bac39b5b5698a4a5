package plobalapps.android.baselib.model;

import java.util.List;

/**
 * An error the store's cart API gives for a request: its code, the path of the input field it is
 * about, and its message.
 */
public class UserErrors {
    private String code;
    private List<String> field;
    private String message;

    public UserErrors() {
    }

    public String getCode() {
        return code;
    }

    public List<String> getField() {
        return field;
    }

    public String getMessage() {
        return message;
    }

}
