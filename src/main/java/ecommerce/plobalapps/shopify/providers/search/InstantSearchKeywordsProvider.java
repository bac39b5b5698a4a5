/*
 * Reuses the shared request and parse, then clears everything except the suggestions and the
 * paging extras (object2).
 */
package ecommerce.plobalapps.shopify.providers.search;

import android.content.Context;

import org.json.JSONException;
import org.json.JSONObject;

import plobalapps.android.baselib.model.ConfigModel;

/** InstantSearch+'s keyword section at its URL: the suggestions alone (object4). */
public class InstantSearchKeywordsProvider extends SearchServiceRequest {
    public InstantSearchKeywordsProvider(Context context, String url, String keywords, String tag, boolean showOutOfStock) {
        super(url, keywords, tag, showOutOfStock);
    }

    @Override
    protected ConfigModel parse(JSONObject reply) throws JSONException {
        ConfigModel result = super.parse(reply);
        // super.parse has already converted the products, so a reply with no products array still
        // fails with JSONException.
        result.object1 = null;
        result.object3 = null;
        result.object5 = null;
        return result;
    }
}
