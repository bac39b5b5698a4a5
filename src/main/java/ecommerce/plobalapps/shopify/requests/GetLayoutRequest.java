package ecommerce.plobalapps.shopify.requests;

import android.content.Context;

import org.json.JSONObject;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

import ecommerce.plobalapps.preview.MyApplication;
import ecommerce.plobalapps.preview.cache.AppDetailsProvider;
import io.reactivex.Observable;
import plobalapps.android.baselib.network.BackendClient;
import plobalapps.android.baselib.utils.AppConfig;

/**
 * A home row that a data-source row stands for: the current store app's layout of that id from
 * the backend (layouts/<id>), as JSON text. A layout the backend doesn't have is an error.
 */
public class GetLayoutRequest {
    public Observable<String> fetch(String layoutId) {
        return Observable.fromCallable(() -> {
            Context context = MyApplication.getInstance();
            JSONObject credentials = AppDetailsProvider.getInstance().getAppDetails(context);
            return new BackendClient(context, credentials.getString("app_id"), credentials.getString("api_key"))
                    .call("GET", "layouts/" + encode(layoutId), "app_id=" + encode(AppConfig.appDetails.getApp_id()), null)
                    .getJSONObject("layout").toString();
        });
    }

    private static String encode(String text) {
        return URLEncoder.encode(text == null ? "" : text, StandardCharsets.UTF_8);
    }
}
