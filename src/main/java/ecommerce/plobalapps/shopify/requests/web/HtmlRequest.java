package ecommerce.plobalapps.shopify.requests.web;

import android.webkit.WebView;

import org.json.JSONArray;

import io.reactivex.Observable;

/** The HTML of the page a WebView shows (its document's outerHTML), read on the WebView's thread. */
public class HtmlRequest {
    private final WebView webView;

    public HtmlRequest(WebView webView) {
        this.webView = webView;
    }

    public Observable<String> getObservable() {
        return Observable.create(emitter -> webView.post(() -> webView.evaluateJavascript(
                "document.documentElement.outerHTML", value -> {
                    try {
                        // The script's result comes as a JSON value: a quoted string, or null.
                        emitter.onNext(value == null || "null".equals(value) ? "" : new JSONArray("[" + value + "]").getString(0));
                        emitter.onComplete();
                    } catch (Exception e) {
                        emitter.onError(e);
                    }
                })));
    }
}
