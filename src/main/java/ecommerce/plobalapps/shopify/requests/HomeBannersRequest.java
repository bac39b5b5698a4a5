package ecommerce.plobalapps.shopify.requests;

import android.content.Context;
import android.os.Bundle;
import android.os.Messenger;

import org.json.JSONArray;
import org.json.JSONObject;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;

import ecommerce.plobalapps.preview.cache.AppDetailsProvider;
import ecommerce.plobalapps.shopify.parser.ProductListParser;
import io.reactivex.Observable;
import io.reactivex.schedulers.Schedulers;
import plobalapps.android.baselib.model.BannerModel;
import plobalapps.android.baselib.network.BackendClient;
import plobalapps.android.baselib.network.ServiceReply;
import plobalapps.android.baselib.utils.AppConfig;
import plobalapps.android.baselib.utils.AppConfigManager;

/**
 * Request 2: the older home screen's banners, the store app's "home_banners" config from the
 * backend: its smart collections' banners ("smart") and its custom collections' ("custom"), each
 * with its image. Both lists are kept in AppConfigManager, then reply 2 tells of the smart banners
 * and reply 3 of the custom ones (REQUEST_STATUS); a failed request gives both replies with
 * REQUEST_STATUS false.
 */
public class HomeBannersRequest {
    private final Context context;
    private final Messenger replyTo;

    public HomeBannersRequest(Context context, Messenger replyTo) {
        this.context = context.getApplicationContext();
        this.replyTo = replyTo;
    }

    /** Fetches the banners in the background, keeps them and replies. */
    public void send() {
        Observable.fromCallable(() -> {
            JSONObject credentials = AppDetailsProvider.getInstance().getAppDetails(context);
            return new BackendClient(context, credentials.getString("app_id"), credentials.getString("api_key"))
                    .call("GET", "config/home_banners", "app_id="
                            + URLEncoder.encode(AppConfig.appDetails.getApp_id(), StandardCharsets.UTF_8), null)
                    .getJSONObject("config");
        }).subscribeOn(Schedulers.io()).subscribe(config -> {
            AppConfigManager cache = AppConfigManager.getInstance(context);
            cache.saveSmartBanners(banners(config.optJSONArray("smart")));
            cache.saveCustomBanners(banners(config.optJSONArray("custom")));
            reply(true);
        }, error -> reply(false));
    }

    private ArrayList<BannerModel> banners(JSONArray list) {
        return list == null ? new ArrayList<>() : new ProductListParser(context).parseBanners(list.toString());
    }

    private void reply(boolean success) {
        for (int code = 2; code <= 3; code++) {
            Bundle reply = new Bundle();
            reply.putBoolean("REQUEST_STATUS", success);
            ServiceReply.send(replyTo, code, reply);
        }
    }
}
