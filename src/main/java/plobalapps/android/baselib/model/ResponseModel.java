/*
 * Carries an HTTP status code and body text as a plain holder; response_code is 0 and response is
 * null until set.
 */
package plobalapps.android.baselib.model;

/** An HTTP reply: status code and body text. */
public class ResponseModel {
    private int response_code;
    private String response;

    public int getResponse_code() {
        return response_code;
    }

    public void setResponse_code(int response_code) {
        this.response_code = response_code;
    }

    public String getResponse() {
        return response;
    }

    public void setResponse(String response) {
        this.response = response;
    }
}
