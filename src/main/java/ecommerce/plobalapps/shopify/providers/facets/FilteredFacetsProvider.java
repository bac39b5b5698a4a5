package ecommerce.plobalapps.shopify.providers.facets;

import android.content.Context;


import io.reactivex.Observable;
import okhttp3.Request;
import plobalapps.android.baselib.network.RequestClient;

/** The text of the search config's filtered-facets URL (the facets a search offers as filters). */
public class FilteredFacetsProvider {
    private final String url;

    public FilteredFacetsProvider(String url, Context context) {
        this.url = url;
    }

    public Observable<String> execute() {
        return Observable.fromCallable(() -> {
            return RequestClient.fetch(new Request.Builder().url(url).build());
        });
    }
}
