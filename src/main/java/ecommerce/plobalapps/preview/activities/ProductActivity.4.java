package ecommerce.plobalapps.preview.activities;
import android.app.AlertDialog;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.LinearLayout;
import android.widget.TextView;
import com.shopify.buy3.Storefront;

import ecommerce.plobalapps.preview.R;
import ecommerce.plobalapps.preview.cache.AnalyticsTracker;
import ecommerce.plobalapps.preview.cache.AppDetailsProvider;
import ecommerce.plobalapps.preview.filter.FilterBottomSheet;
import ecommerce.plobalapps.shopify.buy3.callbacks.ResponseCallbacks;
import ecommerce.plobalapps.shopify.buy3.client.ShopifyClient;
import ecommerce.plobalapps.shopify.buy3.requests.CheckoutRequest;
import ecommerce.plobalapps.shopify.buy3.requests.CollectionRequest;
import ecommerce.plobalapps.shopify.buy3.requests.FilteredProductsFetcher;
import ecommerce.plobalapps.shopify.common.SDKUtility;
import ecommerce.plobalapps.shopify.data.ProductsRequest;
import ecommerce.plobalapps.shopify.data.filters.ShopifyFilterMapper;
import ecommerce.plobalapps.shopify.data.search.BoostCommerceHelper;
import ecommerce.plobalapps.shopify.data.search.SearchSpringHelper;
import ecommerce.plobalapps.shopify.data.search.searchanise.SearchaniseHelper;

import io.a.h_2;

import java.util.ArrayList;
import org.json.JSONException;
import org.json.JSONObject;

import plobalapps.android.baselib.callbacks.ApiResponseListener;
import plobalapps.android.baselib.model.CategoryModel;
import plobalapps.android.baselib.model.ConfigModel;
import plobalapps.android.baselib.model.FilterModel;
import plobalapps.android.baselib.model.IntegrationsModel;
import plobalapps.android.baselib.model.MetaFieldModel;
import plobalapps.android.baselib.model.ProductModel;

/**
 * Screen that lists the products of one category. Products load through one of several search
 * integrations, or straight from the Shopify storefront, depending on the configured integration
 * type and whether filters are active.
 */
public class ProductActivity extends BaseActivity implements FilterBottomSheet.ResultListener , ApiResponseListener {

    private TextView headerTitle;

    public AppDetailsProvider productHelper;

    private CategoryModel category;

    private IntegrationsModel integrations;

    private IntegrationsModel fallbackIntegration;

    private ArrayList<FilterModel> filters;

    private boolean hasSortOption;

    private LinearLayout contentLayout = null;

    TextView primaryLabel = null;

    TextView secondaryLabel = null;

    ProductActivity.OptionClickListener optionClickListener = null;

    AlertDialog alertDialog = null;

    /**
     * Starts at -1. No code shown here changes it.
     */
    private int selectedIndex = -1;

    private String emptyText = "";

    private boolean allProductsLoaded = false;

    /**
     * Stays empty until set elsewhere or filled from a by-handle response. The by-id requests and
     * the stale-response check both compare against this value.
     */
    private String collectionId = "";

    private String sortOrder = "";

    /**
     * Passed only to the Boost Commerce and SearchSpring product fetches.
     */
    private boolean showOutOfStock = true;

    /**
     * Filter queries are built only when this is true and filters is non-null. Otherwise the
     * unfiltered category load runs.
     */
    private boolean isFiltered = false;

    private ArrayList<Storefront.ProductFilter> productFilters = null;

    /**
     * Replaced on every response that carries config data, and set to null when the response has
     * none. Values from an earlier page never survive a later response.
     */
    private ArrayList<MetaFieldModel> metaFields;

    /**
     * Chooses one of three routes. A non-empty filter query goes to an integration service or to
     * ProductsRequest. Shopify-native filters go to FilteredProductsFetcher. Everything else loads
     * the bare collection, by handle or by id. Results arrive asynchronously through
     * showProductResult.
     */
    private void loadProducts() {
        String sort = sortOrder;
        // A null sort is sent as an empty string, so the request classes never receive null.
        if (sort == null) sort = "";

        // Kept in locals because the anonymous callbacks below can only capture effectively final
        // values.
        String emptyTextValue = emptyText;
        CategoryModel categoryModel = category;

        // Reset on every call so mapped filters from an earlier load cannot leak into this one.
        // The list is only filled again in the shopify_filters case.
        productFilters = new ArrayList<>();
        String query = "";

        // each search integration builds its own filter query
        if (isFiltered && filters != null) {

            // With no integration, and for instantsearchplus and searchtap, the query is built the
            // same way as for algolia.
            if(integrations==null || integrations.getType().equalsIgnoreCase("instantsearchplus") || integrations.getType().equalsIgnoreCase("searchtap")){
                query = AnalyticsTracker.Companion.buildFilterQuery(filters);
            }else {
                switch (integrations.getType()) {
                    case "searchspring":
                        query = SearchSpringHelper.getInstance().buildFilterQuery(filters);
                        break;
                    case "boost_commerce":
                        query = BoostCommerceHelper.getInstance().buildFilterQuery(filters);
                        break;
                    case "searchanise":
                        query = SearchaniseHelper.Companion.buildFilterQuery(filters);
                        break;
                    case "algolia":
                        query = AnalyticsTracker.Companion.buildFilterQuery(filters);
                        break;
                    // The query is left empty on purpose, so control reaches the empty-query
                    // branch below. That branch sends the mapped productFilters instead of a text
                    // query.
                    case "shopify_filters":
                        query = "";
                        productFilters = new ShopifyFilterMapper().toProductFilters(filters);
                        break;

                    default:
                        break;
                }
            }
        }
        String tagValue = "";

        // Reached for unfiltered loads and for shopify_filters. When productFilters is non-empty
        // but the integration is not shopify_filters, no request is made.
        if (TextUtils.isEmpty(query)) {
            if (productFilters != null && productFilters.size() > 0) {
                if (integrations!=null && integrations.getType().equalsIgnoreCase("shopify_filters")) {

                    ConfigModel configModel = new ConfigModel();
                    // On requests, object1 carries the metafield identifiers. In the responses
                    // handled below, object1 comes back as the collection id instead.
                    configModel.object1 = metafieldIdentifiers;

                    new FilteredProductsFetcher(ShopifyClient.getInstance(), SDKUtility.graphClient(), getApplicationContext(), getString(R.string.source_screen_plp),hasSortOption)
                            .fetchFilteredProducts(productFilters, collectionId, configModel, emptyTextValue, sort, categoryModel.getTagsForCategory(),  new ResponseCallbacks.ProductsCallback() {
                                    @Override
                                    public void onResponse(Object response1, Object response2, Object response3, Object response4) {
                                        // Response slots in order: product list, paging tag,
                                        // end-of-products flag, config data.
                                        handleResponse((ArrayList<ProductModel>) response1, (String) response2, (Boolean) response3, (ConfigModel) response4);
                                    }

                                    @Override
                                    public void onError(Throwable error) {
                                        try {
                                            showProductResult(false, getString(R.string.no_prod_for_category), null, false, "");
                                        } catch (Exception e1) {
                                            e1.printStackTrace();
                                        }
                                    }

                                    // Slots of configModel read here: object1 is the collection
                                    // id, object2 the title, object3 the metafields and object4
                                    // the handle.
                                    public void handleResponse(ArrayList<ProductModel> products, String tag, Boolean isProductEnd, ConfigModel configModel) {
                                        try {

                                            boolean show_more = !isProductEnd;
                                            String title = "";
                                            // The screen title is taken from the response only
                                            // while the stored title is non-null and blank.
                                            // Otherwise an empty title is passed on, and the title
                                            // already shown is kept.
                                            if (ProductActivity.this.title != null && TextUtils.isEmpty(ProductActivity.this.title.trim())) {
                                                if (configModel.object2 != null) {
                                                    ProductActivity.this.title = String.valueOf(configModel.object2);
                                                    title = ProductActivity.this.title;
                                                }
                                            }
                                            // a response for another collection is ignored
                                            boolean isSameRequest = true;
                                            // A response with no collection id counts as matching.
                                            // Only a differing id suppresses the result.
                                            if (configModel.object1 != null) {
                                                String id = String.valueOf(configModel.object1);
                                                if (!id.equals(collectionId)) isSameRequest = false;
                                            }
                                            if(configModel!=null) {
                                                // The handle from the response is stored only when
                                                // the category has none yet. A handle that is
                                                // already set is never overwritten.
                                                if (configModel.object4 != null && TextUtils.isEmpty(ProductActivity.this.category.getHandle())) {
                                                    String handle = String.valueOf(configModel.object4);
                                                    ProductActivity.this.category.setHandle(handle);
                                                }
                                            }
                                            if(configModel.object3 != null)
                                                metaFields = (ArrayList<MetaFieldModel>) configModel.object3;
                                            else metaFields = null;
                                            if (isSameRequest)
                                                showProductResult(true, title, products, show_more, tag);
                                        } catch (Exception e) {
                                            try {
                                                e.printStackTrace();
                                            } catch (Exception e1) {
                                                e1.printStackTrace();
                                            }
                                        }
                                    }
                                }
                            );
                }
            } else {

                // Unfiltered loads are routed by the fallback integration. When there is none, the
                // type is empty and the default case runs.
                String integrationsType = "";
                if (fallbackIntegration != null) {
                    integrationsType = fallbackIntegration.getType();
                }

                ConfigModel configModel = new ConfigModel();
                configModel.object1 = metafieldIdentifiers;

                // Category known only by its handle: the collection has to be resolved by handle,
                // because there is no id to query with.
                if(categoryModel!=null && TextUtils.isEmpty(categoryModel.getCategory_id()) && !TextUtils.isEmpty(categoryModel.getHandle())){

                    switch (integrationsType) {

                        // For algolia, the collection is first looked up by handle to get its
                        // handle and metafields. Products are then loaded through
                        // loadCategoryProducts with the updated category.
                        case "algolia":
                            if (TextUtils.isEmpty(categoryModel.getCategory_id()))
                            new CollectionRequest(ShopifyClient.getInstance(), SDKUtility.graphClient(), getApplicationContext())
                                    .fetchCollectionByHandle(categoryModel.getHandle(), configModel, new ResponseCallbacks.OrderCallback() {
                                        @Override
                                        public void onResponse(Object response1) {
                                            handleOrder((ConfigModel)response1);
                                        }

                                        @Override
                                        public void onError(Throwable error) {

                                        }

                                        public void handleOrder(ConfigModel configModel) {
                                            try{
                                                if(configModel.object4!=null){
                                                    String handle = String.valueOf(configModel.object4);
                                                    categoryModel.setHandle(handle);
                                                }

                                                if(configModel.object3!= null)
                                                    metaFields = (ArrayList<MetaFieldModel>) configModel.object3;
                                                else metaFields = null;

                                                // Runs only after the handle and metafields above
                                                // are stored, so the product load sees them.
                                                loadCategoryProducts(categoryModel, emptyTextValue);

                                            }catch (Exception ex){

                                            }

                                        }

                                    });
                            else loadCategoryProducts(categoryModel, emptyTextValue);

                            break;
                        default: {
                            // Loads products directly by handle. The collection id in the response
                            // is written back to collectionId and to the category, so later loads
                            // can go by id.
                            new CheckoutRequest(ShopifyClient.getInstance(), SDKUtility.graphClient(), getApplicationContext(), getString(R.string.source_screen_plp),hasSortOption)
                                    .fetchProductsByHandle(categoryModel.getHandle(), configModel, emptyTextValue, new ResponseCallbacks.ProductsCallback() {
                                                @Override
                                                public void onResponse(Object response1, Object response2, Object response3, Object response4) {
                                                    handleResponse((ArrayList<ProductModel>) response1, (String) response2, (Boolean) response3, (ConfigModel) response4);
                                                }

                                                @Override
                                                public void onError(Throwable error) {
                                                    try {
                                                        showProductResult(false, getString(R.string.no_prod_for_category), null, false, "");
                                                    } catch (Exception e1) {
                                                        e1.printStackTrace();
                                                    }
                                                }

                                                public void handleResponse(ArrayList<ProductModel> products, String end, Boolean isProductEnd, ConfigModel configModel) {
                                                    try {

                                                        boolean show_more = !isProductEnd;
                                                        if (configModel.object1 != null) {
                                                            collectionId = String.valueOf(configModel.object1);
                                                            categoryModel.setCategory_id(collectionId);
                                                        }

                                                        if (configModel.object3 != null)
                                                            metaFields = (ArrayList<MetaFieldModel>) configModel.object3;
                                                        else
                                                            metaFields = null;

                                                        // Here the title always comes from the response,
                                                        // unlike the by-id path, which only fills a blank
                                                        // title.
                                                        showProductResult(true, String.valueOf(configModel.object2), products, show_more, end);
                                                    } catch (Exception e) {
                                                        e.printStackTrace();
                                                    }
                                                }
                                            }
                                    );
                            break;
                        }
                    }

                }else{
                    // Reached when the category has an id, or has neither an id nor a handle.
                    // Products are loaded by collectionId.
                    switch (integrationsType) {

                        // For algolia without a handle, the collection is first fetched by id to
                        // learn its handle. With a handle already present, products load at once.
                        case "algolia":
                            if(TextUtils.isEmpty(categoryModel.getHandle()))
                            new CollectionRequest(ShopifyClient.getInstance(), SDKUtility.graphClient(), getApplicationContext())
                                    .fetchCollectionById(collectionId,configModel, new ResponseCallbacks.OrderCallback() {
                                        @Override
                                        public void onResponse(Object response1) {
                                            handleOrder((ConfigModel)response1);
                                        }

                                        @Override
                                        public void onError(Throwable error) {

                                        }

                                        public void handleOrder(ConfigModel configModel) {
                                            try{
                                                if(configModel.object4!=null){
                                                    String handle = String.valueOf(configModel.object4);
                                                    categoryModel.setHandle(handle);
                                                }

                                                if(configModel.object3!= null)
                                                    metaFields = (ArrayList<MetaFieldModel>) configModel.object3;
                                                else metaFields = null;

                                                loadCategoryProducts(categoryModel, emptyTextValue);

                                            }catch (Exception ex){

                                            }

                                        }

                                    });
                            else loadCategoryProducts(categoryModel, emptyTextValue);


                            break;

                        default:
                            // Plain collection load by id, with sort and category tags. The
                            // response is handled like the Shopify-filter response above,
                            // including the stale-id check.
                            new FilteredProductsFetcher(ShopifyClient.getInstance(), SDKUtility.graphClient(), getApplicationContext(), getString(R.string.source_screen_plp),hasSortOption)
                                    .fetchCollectionProducts(collectionId, configModel, emptyTextValue, sort, categoryModel.getTagsForCategory(), new ResponseCallbacks.ProductsCallback() {
                                                @Override
                                                public void onResponse(Object response1, Object response2, Object response3, Object response4) {
                                                    handleResponse((ArrayList<ProductModel>) response1, (String) response2, (Boolean) response3, (ConfigModel) response4);
                                                }

                                                @Override
                                                public void onError(Throwable error) {
                                                    try {
                                                        showProductResult(false, getString(R.string.no_prod_for_category), null, false, "");
                                                    } catch (Exception e1) {
                                                        e1.printStackTrace();
                                                    }
                                                }

                                                public void handleResponse(ArrayList<ProductModel> products, String tag, Boolean isProductEnd, ConfigModel configModel) {
                                                    try {

                                                        boolean show_more = !isProductEnd;
                                                        String title = "";
                                                        if (ProductActivity.this.title != null && TextUtils.isEmpty(ProductActivity.this.title.trim())) {
                                                            if (configModel.object2 != null) {
                                                                ProductActivity.this.title = String.valueOf(configModel.object2);
                                                                title = ProductActivity.this.title;
                                                            }

                                                        }

                                                        // a response for another collection is ignored
                                                        boolean isSameRequest = true;
                                                        if (configModel.object1 != null) {
                                                            String id = String.valueOf(configModel.object1);
                                                            if (!id.equals(collectionId)) isSameRequest = false;
                                                        }
                                                        if(configModel!=null) {
                                                            if (configModel.object4 != null && TextUtils.isEmpty(category.getHandle())) {
                                                                String handle = String.valueOf(configModel.object4);
                                                                category.setHandle(handle);
                                                            }
                                                        }
                                                        if(configModel.object3!= null)
                                                            metaFields = (ArrayList<MetaFieldModel>) configModel.object3;
                                                        else metaFields = null;

                                                        if (isSameRequest)
                                                            showProductResult(true, title, products, show_more, tag);
                                                    } catch (Exception e) {
                                                        try {
                                                            e.printStackTrace();
                                                        } catch (Exception e1) {
                                                            e1.printStackTrace();
                                                        }
                                                    }
                                                }
                                            }

                                    );
                            break;
                    }

                }
            }
        }else {

            try {

                // A non-empty query reaches here. Boost Commerce and SearchSpring fetch from their
                // own services. Algolia, instantsearchplus, searchtap and a null integration go
                // through ProductsRequest. Types without a case in this switch start no request
                // from this method.
                if (integrations != null && (!integrations.getType().equals("algolia") && !integrations.getType().equals("instantsearchplus")&& !integrations.getType().equals("searchtap"))) {

                    switch (integrations.getType()) {
                        case "boost_commerce":
                            BoostCommerceHelper.getInstance().fetchProducts(getApplicationContext(), integrations, category,
                                    emptyTextValue, query, sort, showOutOfStock, getApplicationContext().getString(R.string.source_screen_plp))
                                    .a(io.a.a.b.a_2.a())
                                    .b(io.a.i.a_2.b())
                                    .a(new h_2() {
                                        @Override
                                        public void onSubscribe(io.a.b.b_2 disposable) {
                                            compositeDisposable.a(disposable);
                                        }

                                        @Override
                                        public void onNext(Object o) {
                                            handleConfig((ConfigModel)o);
                                        }

                                        @Override
                                        public void onError(Throwable e) {

                                            try {
                                                showProductResult(false, getString(R.string.no_prod_for_category), null, false, "");
                                            } catch (Exception e1) {
                                                e1.printStackTrace();
                                            }
                                        }

                                        @Override
                                        public void onComplete() {

                                        }


                                        // object1 holds the product list and object2 a JSON status
                                        // object. A missing product list is reported as no
                                        // products for the category.
                                        public void handleConfig(ConfigModel configModel) {
                                            if(configModel.object1!=null){

                                                try {
                                                    ArrayList<ProductModel> products = (ArrayList<ProductModel>)configModel.object1;
                                                    // Default paging tag when the response carries no
                                                    // TAG key.
                                                    String tag = "1";
                                                    JSONObject jsonObject = new JSONObject();
                                                    if(configModel.object2!=null){
                                                        jsonObject = (JSONObject)configModel.object2;
                                                        // getBoolean throws JSONException when
                                                        // REQUEST_STATUS is missing. That lands in the catch
                                                        // below and shows the no-products result. A false
                                                        // status skips the extra loads and keeps the
                                                        // previous allProductsLoaded value.
                                                        if(jsonObject!=null && jsonObject.length()>0 && jsonObject.getBoolean("REQUEST_STATUS")){
                                                            // Metafields take precedence. Extra product data is
                                                            // loaded only when no metafield identifiers are
                                                            // configured, never both.
                                                            if (metafieldIdentifiers != null && metafieldIdentifiers.size() > 0) {
                                                                loadProductMetafields(products);
                                                            }else if(appSettings.shouldLoadExtraProductData()) {
                                                                loadMoreProducts(products);
                                                            }
                                                            if(shopifyCurrency){
                                                                appendProducts(products);
                                                            }
                                                            if(jsonObject.has("products_end")) {
                                                                // Updated only when the key is present. Otherwise
                                                                // the value from the previous page is kept.
                                                                allProductsLoaded = jsonObject.getBoolean("products_end");
                                                            }

                                                            if(jsonObject.has("TAG")) {
                                                                tag = jsonObject.getString("TAG");
                                                            }
                                                        }
                                                    }
                                                    // A null or empty list shows nothing at all and
                                                    // leaves the screen as it was. Only a missing
                                                    // object1 reports no products.
                                                    if(products!=null && products.size()>0) {
                                                        showProductResult(true, "", products, allProductsLoaded, tag);
                                                    }

                                                } catch (JSONException e) {
                                                    e.printStackTrace();

                                                    try {
                                                        showProductResult(false, getString(R.string.no_prod_for_category), null, false, "");
                                                    } catch (Exception e1) {
                                                        e1.printStackTrace();
                                                    }
                                                }


                                            }else{
                                                try {
                                                    showProductResult(false, getString(R.string.no_prod_for_category), null, false, "");
                                                } catch (Exception e1) {
                                                    e1.printStackTrace();
                                                }

                                            }

                                        }
                                    });

                            break;
                        case "searchspring":
                            SearchSpringHelper.getInstance().fetchProducts(getApplicationContext(), integrations, category,
                                    emptyTextValue, query, sort, showOutOfStock,getApplicationContext().getString(R.string.source_screen_plp))
                                    .a(io.a.a.b.a_2.a())
                                    .b(io.a.i.a_2.b())
                                    .a(new h_2() {
                                        @Override
                                        public void onSubscribe(io.a.b.b_2 disposable) {

                                        }

                                        @Override
                                        public void onNext(Object o) {
                                            handleConfig((ConfigModel)o);
                                        }

                                        @Override
                                        public void onError(Throwable e) {

                                            try {
                                                showProductResult(false, getString(R.string.no_prod_for_category), null, false, "");
                                            } catch (Exception e1) {
                                                e1.printStackTrace();
                                            }
                                        }

                                        @Override
                                        public void onComplete() {

                                        }

                                        // Same handling as the Boost Commerce response above.
                                        public void handleConfig(ConfigModel configModel) {
                                            if(configModel.object1!=null){

                                                try {
                                                    ArrayList<ProductModel> products = (ArrayList<ProductModel>)configModel.object1;
                                                    String tag = "1";
                                                    JSONObject jsonObject = new JSONObject();
                                                    if(configModel.object2!=null){
                                                        jsonObject = (JSONObject)configModel.object2;
                                                        if(jsonObject!=null && jsonObject.length()>0 && jsonObject.getBoolean("REQUEST_STATUS")){
                                                            if (metafieldIdentifiers != null && metafieldIdentifiers.size() > 0) {
                                                                loadProductMetafields(products);
                                                            }else if(appSettings.shouldLoadExtraProductData()) {
                                                                loadMoreProducts(products);
                                                            }
                                                            if(shopifyCurrency){
                                                                appendProducts(products);
                                                            }
                                                            if(jsonObject.has("products_end")) {
                                                                allProductsLoaded = jsonObject.getBoolean("products_end");
                                                            }

                                                            if(jsonObject.has("TAG")) {
                                                                tag = jsonObject.getString("TAG");
                                                            }
                                                        }
                                                    }
                                                    if(products!=null && products.size()>0) {
                                                        showProductResult(true, "", products, allProductsLoaded, tag);
                                                    }

                                                } catch (JSONException e) {
                                                    e.printStackTrace();

                                                    try {
                                                        showProductResult(false, getString(R.string.no_prod_for_category), null, false, "");
                                                    } catch (Exception e1) {
                                                        e1.printStackTrace();
                                                    }
                                                }


                                            }else{
                                                try {
                                                    showProductResult(false, getString(R.string.no_prod_for_category), null, false, "");
                                                } catch (Exception e1) {
                                                    e1.printStackTrace();
                                                }

                                            }

                                        }
                                    });
                            break;
                        default:
                            break;
                    }

                }else{
                    // Restricts the filter query to the current collection, using a field name
                    // read from shared preferences. Example: query q, stored key k and category id
                    // 42 become "q AND (k ==42)".
                    if (integrations == null) {
                        tagValue = getString(R.string.filters_collection_key);
                        tagValue = sharedPreferences.getString(tagValue, "");
                        query = query + " AND (" + tagValue + " ==" + categoryModel.getCategory_id() + ")";
                    } else if(integrations.getType().equals("searchtap")){
                        // searchtap queries are sent without the collection clause
                    }else{
                        tagValue = getString(R.string.filters_collection_key);
                        tagValue = sharedPreferences.getString(tagValue, "");
                        query = query + " AND (" + tagValue + " ==" + categoryModel.getCategory_id() + ")";
                    }
                    String pageName = getString(R.string.source_screen_plp);
                    // A JSON parse failure here is caught by the outer catch and only logged. No
                    // result or error is shown for this load.
                    String body = this.productHelper.getAppDetails(this).toString();
                    JSONObject jsonObject = new JSONObject(body);
                    ProductsRequest productsRequest;
                    productsRequest = new ProductsRequest(getApplicationContext(), jsonObject, pageName, emptyTextValue, sort, query, category, integrations);
                    productsRequest.fetch()
                            .a(io.a.a.b.a_2.a())
                            .b(io.a.i.a_2.b())
                            .a(new h_2() {
                                @Override
                                public void onSubscribe(io.a.b.b_2 disposable) {
                                    compositeDisposable.a(disposable);
                                }

                                @Override
                                public void onNext(Object o) {
                                    handleBundle((Bundle)o);
                                }

                                @Override
                                public void onError(Throwable e) {
                                    try {
                                        showProductResult(false, getString(R.string.no_prod_for_category), null, false, "");
                                    } catch (Exception e1) {
                                        e1.printStackTrace();
                                    }
                                }

                                @Override
                                public void onComplete() {

                                }

                                // The bundle carries REQUEST_STATUS, the product list under the
                                // product_list string resource key, products_end and TAG.
                                public void handleBundle(Bundle bundle) {
                                    try {
                                        // getBoolean returns false for a missing key, so a bundle
                                        // without status is shown as no products.
                                        if (bundle.getBoolean("REQUEST_STATUS")) {
                                            ArrayList<ProductModel> tempProductList = bundle.getParcelableArrayList(getResources().getString(R.string.product_list));

                                            // Only metafields are loaded on this path. The
                                            // extra-data and currency steps of the helper paths
                                            // are not applied here.
                                            if (metafieldIdentifiers != null && metafieldIdentifiers.size() > 0) {

                                                loadProductMetafields(tempProductList);

                                            }
                                            showProductResult(true, "", tempProductList, bundle.getBoolean("products_end"), bundle.getString("TAG"));

                                        } else {
                                            showProductResult(false, getString(R.string.no_prod_for_category), null, false, "");
                                        }
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                            });
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

    }


    /**
     * When true, the Boost Commerce and SearchSpring results are passed through appendProducts
     * before display.
     */
    private boolean shopifyCurrency;
    /**
     * Screen title. It is filled from the first by-id or filtered response while it is still
     * blank.
     */
    private String title;
    /**
     * Sent to every storefront request as object1. When non-empty, it also triggers
     * loadProductMetafields on integration results.
     */
    private ArrayList<Storefront.HasMetafieldsIdentifier> metafieldIdentifiers;

}
