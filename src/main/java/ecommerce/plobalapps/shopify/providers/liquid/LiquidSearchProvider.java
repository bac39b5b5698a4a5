/*
 * Runs the shared search request and keeps only its products and paging extras. The collections,
 * suggestions and facets that the base parse built are set to null.
 */
package ecommerce.plobalapps.shopify.providers.liquid;

import android.content.Context;

import org.json.JSONException;
import org.json.JSONObject;

import ecommerce.plobalapps.shopify.providers.search.SearchServiceRequest;
import plobalapps.android.baselib.model.ConfigModel;
import plobalapps.android.baselib.model.IntegrationsModel;

/** The shop's own (Liquid) product search at the integration's URL: products alone, a page at a time. */
public class LiquidSearchProvider extends SearchServiceRequest {
    public LiquidSearchProvider(Context context, IntegrationsModel integration, String keywords, String tag,
                                String logTag, boolean showOutOfStock) {
        super(integration.getUrl(), keywords, tag, showOutOfStock);
    }

    @Override
    protected ConfigModel parse(JSONObject reply) throws JSONException {
        ConfigModel result = super.parse(reply);
        // These are cleared after super.parse, so the reply's categories, suggestions and facets
        // are still read and then dropped; object2 keeps the next-page TAG.
        result.object3 = null;
        result.object4 = null;
        result.object5 = null;
        return result;
    }
}
