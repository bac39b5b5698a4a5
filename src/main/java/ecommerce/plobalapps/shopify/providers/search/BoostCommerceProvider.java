package ecommerce.plobalapps.shopify.providers.search;

import android.content.Context;

import java.util.ArrayList;

import io.reactivex.Observable;
import plobalapps.android.baselib.model.ConfigModel;
import plobalapps.android.baselib.model.FilterModel;
import plobalapps.android.baselib.model.IntegrationsModel;

/** Boost Commerce's search at the integration's URL, with its facets as filters. */
public class BoostCommerceProvider {
    private static BoostCommerceProvider instance;

    public static synchronized BoostCommerceProvider getInstance() {
        if (instance == null) {
            instance = new BoostCommerceProvider();
        }
        return instance;
    }

    /** The filter that the checked values ask for (empty for none). */
    public String buildFilters(ArrayList<FilterModel> filters) {
        return SearchServiceRequest.filterOf(filters);
    }

    public Observable<ConfigModel> search(Context context, IntegrationsModel integration, String keywords, String tag,
                                          String filters, boolean showOutOfStock, String sourceScreen) {
        return new SearchServiceRequest(integration.getUrl(), keywords, tag, showOutOfStock).execute(filters);
    }
}
