package ecommerce.plobalapps.shopify.providers.klevu;

import android.content.Context;

import ecommerce.plobalapps.shopify.providers.search.SearchServiceRequest;
import plobalapps.android.baselib.model.IntegrationsModel;

/** Klevu's search at the integration's URL: products, matching collections and suggestions. */
public class KlevuProvider extends SearchServiceRequest {
    public KlevuProvider(Context context, IntegrationsModel integration, String keywords, String tag, String sourceScreen) {
        super(integration.getUrl(), keywords, tag, false);
    }
}
