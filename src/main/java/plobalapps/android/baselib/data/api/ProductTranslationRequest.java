/*
 * Fetches a product's translated title and description as a deferred Rx call. getObservable builds
 * a GraphQL query for two metafields in the selected language's namespace, sends it through the
 * shared SDK graph client, and maps each non-empty metafield value into a Bundle under "Title" or
 * "Description". Nothing runs until the Observable is subscribed. A missing product ends the
 * stream with an IOException, while a product with neither metafield set yields an empty Bundle.
 */
package plobalapps.android.baselib.data.api;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.IOException;
import java.util.Map;

import ecommerce.plobalapps.shopify.common.SDKUtility;
import io.reactivex.Observable;
import plobalapps.android.baselib.utils.AppConfig;

/**
 * A product's title and description in the selected language: the product's ("ID") metafields
 * "title" and "description" in the language's namespace. Emits a Bundle with "Title" and
 * "Description" for those the product has.
 */
public class ProductTranslationRequest {
    /**
     * The identifiers variable lets one request ask for both keys at once; the loop below must
     * tolerate entries that come back null.
     */
    private static final String QUERY = "query($id: ID!, $identifiers: [HasMetafieldsIdentifier!]!) {"
            + " product(id: $id) { metafields(identifiers: $identifiers) { key value } } }";

    private final Context context;
    private final Bundle data;

    public ProductTranslationRequest(Context context, Bundle data) {
        this.context = context;
        this.data = data;
    }

    public Observable<Bundle> getObservable() {
        return Observable.fromCallable(() -> {
            // This is read when the call runs, not when the request is built, so a selected
            // language must be set in AppConfig before subscribing.
            String namespace = AppConfig.appDetails.getSelectedLanguage().getLanguage_namespace();
            JSONArray identifiers = new JSONArray()
                    .put(new JSONObject(Map.of("namespace", namespace, "key", "title")))
                    .put(new JSONObject(Map.of("namespace", namespace, "key", "description")));
            // Called with its result unused, ahead of graphClient(); keep this order so the SDK is
            // set up from the context first.
            SDKUtility.getInstance(context);
            JSONObject product = SDKUtility.graphClient().send(QUERY,
                    new JSONObject().put("id", data.getString("ID")).put("identifiers", identifiers)).optJSONObject("product");
            if (product == null) {
                throw new IOException("No product with the id " + data.getString("ID"));
            }
            Bundle translated = new Bundle();
            JSONArray metafields = product.getJSONArray("metafields");
            for (int i = 0; i < metafields.length(); i++) {
                JSONObject metafield = metafields.optJSONObject(i);
                // Null entries and empty values are skipped, so the Bundle holds only keys with
                // text; any key other than "title" is stored under "Description".
                if (metafield != null && !TextUtils.isEmpty(metafield.optString("value"))) {
                    translated.putString(metafield.getString("key").equals("title") ? "Title" : "Description",
                            metafield.getString("value"));
                }
            }
            return translated;
        });
    }
}
