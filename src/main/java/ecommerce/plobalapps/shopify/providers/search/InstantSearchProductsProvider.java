/*
 * Reuses the shared request and parse and keeps the products and paging extras. It keeps the
 * collections only when showCategories was set at construction, and always clears suggestions and
 * facets.
 */
package ecommerce.plobalapps.shopify.providers.search;

import android.content.Context;

import org.json.JSONException;
import org.json.JSONObject;

import plobalapps.android.baselib.model.ConfigModel;

/** InstantSearch+'s products section at its URL: products, and the matching collections when asked. */
public class InstantSearchProductsProvider extends SearchServiceRequest {
    private final boolean showCategories;

    public InstantSearchProductsProvider(Context context, String url, String keywords, String tag, boolean showOutOfStock,
                                         boolean showCategories) {
        super(url, keywords, tag, showOutOfStock);
        this.showCategories = showCategories;
    }

    @Override
    protected ConfigModel parse(JSONObject reply) throws JSONException {
        ConfigModel result = super.parse(reply);
        // With showCategories false, the reply's categories are parsed and then dropped, so
        // object3 is null rather than an empty list.
        if (!showCategories) {
            result.object3 = null;
        }
        result.object4 = null;
        result.object5 = null;
        return result;
    }
}
