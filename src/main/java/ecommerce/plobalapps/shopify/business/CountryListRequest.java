package ecommerce.plobalapps.shopify.business;

import android.content.Context;
import android.os.Bundle;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;

import ecommerce.plobalapps.shopify.common.LibConstants;
import ecommerce.plobalapps.shopify.common.Utility;
import io.reactivex.Observable;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import plobalapps.android.baselib.model.CountryModel;
import plobalapps.android.baselib.utils.AppConfig;

/** The countries the shop sells to, from its GraphQL endpoint. */
public class CountryListRequest {
    private static final String QUERY = "{ localization { availableCountries { isoCode name } } }";
    private final Context context;

    public CountryListRequest(Context context, Bundle bundle) {
        this.context = context;
    }

    /** Emits one ArrayList of CountryModel, or an error. */
    public Observable<Object> getObservable() {
        return Observable.fromCallable(() -> {
            String url = "https://" + AppConfig.appDetails.getMyshopify_domain() + LibConstants.URL.GRAPH_QL;
            Request request = new Request.Builder().url(url)
                    .addHeader("X-Shopify-Storefront-Access-Token", Utility.getInstance(context).getApp_token())
                    .post(RequestBody.create(new JSONObject().put("query", QUERY).toString(),
                            MediaType.parse("application/json; charset=utf-8")))
                    .build();
            try (Response response = new OkHttpClient().newCall(request).execute()) {
                JSONArray countries = new JSONObject(response.body().string()).getJSONObject("data")
                        .getJSONObject("localization").getJSONArray("availableCountries");
                ArrayList<CountryModel> list = new ArrayList<>();
                for (int i = 0; i < countries.length(); i++) {
                    JSONObject country = countries.getJSONObject(i);
                    list.add(new CountryModel(country.getString("name"), country.getString("isoCode")));
                }
                return list;
            }
        });
    }
}
