package ecommerce.plobalapps.shopify.providers.facets;

import android.content.Context;

import java.io.IOException;

import io.reactivex.Observable;
import okhttp3.Request;
import okhttp3.Response;
import plobalapps.android.baselib.network.RequestClient;

/** The text of the search config's filtered-facets URL (the facets a search offers as filters). */
public class FilteredFacetsProvider {
    private final String url;

    public FilteredFacetsProvider(String url, Context context) {
        this.url = url;
    }

    public Observable<String> execute() {
        return Observable.fromCallable(() -> {
            try (Response response = RequestClient.CLIENT.newCall(new Request.Builder().url(url).build()).execute()) {
                String text = response.body() != null ? response.body().string() : "";
                if (!response.isSuccessful()) {
                    throw new IOException("HTTP " + response.code() + ": " + text);
                }
                return text;
            }
        });
    }
}
