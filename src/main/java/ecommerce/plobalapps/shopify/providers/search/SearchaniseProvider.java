package ecommerce.plobalapps.shopify.providers.search;

import android.content.Context;

import plobalapps.android.baselib.model.IntegrationsModel;

/** Searchanise's search at the integration's URL: products in the chosen sort, matching collections and suggestions. */
public class SearchaniseProvider extends SearchServiceRequest {
    public SearchaniseProvider(Context context, IntegrationsModel integration, String keywords, String tag,
                               String sortOrder, String sourceScreen) {
        super(integration.getUrl(), keywords, tag, false);
        this.sortBy = sortOrder;
    }
}
