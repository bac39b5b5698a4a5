package ecommerce.plobalapps.shopify.api.products;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import org.json.JSONObject;

import java.util.ArrayList;

import ecommerce.plobalapps.preview.R;
import ecommerce.plobalapps.preview.cache.AppDetailsProvider;
import ecommerce.plobalapps.shopify.data.ProductsRequest;
import io.reactivex.Observable;
import plobalapps.android.baselib.model.CategoryModel;
import plobalapps.android.baselib.model.ConfigModel;
import plobalapps.android.baselib.model.IntegrationsModel;
import plobalapps.android.baselib.model.ProductModel;

/**
 * A collection's products through the search integration (the backend's product search), without
 * filters: the collection as the query's one clause, by the field the app's settings name
 * (filters_collection_key), by its id or, without one, its handle.
 */
public class ProductApiProvider {
    private static final ProductApiProvider INSTANCE = new ProductApiProvider();

    public static ProductApiProvider getInstance() {
        return INSTANCE;
    }

    /**
     * The page of pageTag ("" for the first), limit products a page; emits object1 the products
     * and object2 {REQUEST_STATUS, products_end, TAG (the next page)}.
     */
    public Observable<ConfigModel> fetchCategoryProducts(Context context, String collectionId, String handle, String sort,
                                                         IntegrationsModel integration, String pageTag, String sourceScreen,
                                                         int limit) {
        String key = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE)
                .getString(context.getString(R.string.filters_collection_key), "collection");
        String query = "(" + key + " ==" + (TextUtils.isEmpty(collectionId) ? handle : collectionId) + ")";
        CategoryModel category = new CategoryModel();
        category.setCategory_id(collectionId);
        category.setHandle(handle);
        JSONObject appDetails = AppDetailsProvider.getInstance().getAppDetails(context);
        return new ProductsRequest(context, appDetails, sourceScreen, pageTag, sort, query, category, integration)
                .limit(limit).fetch().map(bundle -> page(context, bundle));
    }

    private static ConfigModel page(Context context, Bundle bundle) throws Exception {
        ArrayList<ProductModel> products = bundle.getParcelableArrayList(context.getString(R.string.product_list));
        ConfigModel model = new ConfigModel();
        model.object1 = products;
        model.object2 = new JSONObject().put("REQUEST_STATUS", bundle.getBoolean("REQUEST_STATUS"))
                .put("products_end", bundle.getBoolean("products_end")).put("TAG", bundle.getString("TAG"));
        return model;
    }
}
