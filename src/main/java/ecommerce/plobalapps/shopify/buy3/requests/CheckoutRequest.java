package ecommerce.plobalapps.shopify.buy3.requests;

import android.content.Context;

import java.util.ArrayList;

import ecommerce.plobalapps.shopify.buy3.callbacks.ResponseCallbacks;
import ecommerce.plobalapps.shopify.buy3.client.ShopifyClient;
import ecommerce.plobalapps.shopify.common.GraphClient;
import plobalapps.android.baselib.model.ConfigModel;

/** The products of a collection known by its handle, a page at a time (see FilteredProductsFetcher). */
public class CheckoutRequest {
    private final FilteredProductsFetcher fetcher;

    public CheckoutRequest(ShopifyClient client, GraphClient graphClient, Context context, String sourcePage,
                           boolean showDefaultVariantOnly) {
        fetcher = new FilteredProductsFetcher(client, graphClient, context, sourcePage, showDefaultVariantOnly);
    }

    /** The page after cursor; the answer's details carry the collection's id for the later pages. */
    public void fetchProductsByHandle(String handle, ConfigModel configModel, String cursor,
                                      ResponseCallbacks.ProductsCallback callback) {
        fetcher.fetch(null, handle, new ArrayList<>(), configModel, cursor, "", "", callback);
    }
}
