package ecommerce.plobalapps.preview.activities;

import android.app.AlertDialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import androidx.recyclerview.widget.RecyclerView;

import com.g.b.t;
import com.shopify.buy3.Storefront;

import ecommerce.plobalapps.preview.R;
import ecommerce.plobalapps.preview.cache.AnalyticsLogger;
import ecommerce.plobalapps.preview.cache.AnalyticsTracker;
import ecommerce.plobalapps.preview.cache.AppDetailsProvider;
import ecommerce.plobalapps.preview.filter.FilterBottomSheet;
import ecommerce.plobalapps.shopify.buy3.requests.CheckoutRequest;
import ecommerce.plobalapps.shopify.common.GetConfigHandler;
import ecommerce.plobalapps.shopify.common.GetConfigHandlerNew;
import ecommerce.plobalapps.shopify.common.ImageQueryGenerator;
import ecommerce.plobalapps.shopify.common.Utility;

import java.util.ArrayList;
import java.util.HashMap;
import org.json.JSONArray;
import org.json.JSONObject;

import plobalapps.android.baselib.ResizeTransformation;
import plobalapps.android.baselib.errors.ErrorConstants;
import plobalapps.android.baselib.errors.ErrorReportTask;
import plobalapps.android.baselib.callbacks.ApiResponseListener;
import plobalapps.android.baselib.customView.DotProgressBar;
import plobalapps.android.baselib.model.CategoryModel;
import plobalapps.android.baselib.model.ConfigModel;
import plobalapps.android.baselib.model.FilterModel;
import plobalapps.android.baselib.model.ImageInfo;
import plobalapps.android.baselib.model.IntegrationsModel;
import plobalapps.android.baselib.model.ProductModel;
import plobalapps.android.baselib.model.SortItems;

public class ProductActivity extends BaseActivity  implements FilterBottomSheet.ResultListener, ApiResponseListener {
    private LinearLayout sortLayout = null, filterLayout = null;
    TextView titleView = null,  subtitleView = null;
    FilterClickListener clickListener = null;
    private DotProgressBar progressBar;
    public AppDetailsProvider productHelper;
    private String title;
    private RecyclerView productList;
    private DotProgressBar footerProgress;
    private TextView endMessage;

    private boolean isRefreshing;
    private boolean hasHeader;
    private HashMap<Integer, JSONObject> collectionConfigs;
    private JSONObject extraData;
    private ArrayList<Storefront.HasMetafieldsIdentifier> metafieldIdentifiers;
    private IntegrationsModel integrations;
    private IntegrationsModel fallbackIntegration;
    private LinearLayout bottomBar;
    private LinearLayout bottomContent;
    private RelativeLayout buttonsLayout;
    private TextView headerText;
    private View footerView;
    private CategoryModel category;
    private ArrayList<FilterModel> filters;
    private RelativeLayout emptyContainer;
    private TextView emptyTitle;
    private TextView emptyMessage;
    private Button cartButton;
    private boolean filterEnabled;
    private boolean hasSortOption;
    private int columnCount;
    private int bannerWidth;
    private View buttonsDivider;

    AlertDialog dialog = null;
    /**
     * -1 means no sort item is selected.
     */
    private int selectedSortIndex = -1;
    private ArrayList<ProductModel> products = null;
    private ArrayList<SortItems> sortItems = null;
    private ProductAdapter productAdapter = null;

    private String emptyText = "";

    private boolean isLoading = false;
    private boolean allProductsLoaded = false;

    private String sortOrder = "";
    private boolean showOutOfStock = true;
    private boolean transparentBackground = false;
    private boolean showItemCount = false;
    /**
     * -1 until a product is clicked. It is an index into products, not an adapter position.
     */
    private int clickedPosition = -1;
    private boolean isFiltered = false;
    private String appSource = "";
    /**
     * -1 unless the stored PLP settings supply grid.after.
     */
    private int gridAfter = -1;
    Utility utility;

    private class MessageHandler extends Handler {

        // Dispatches the responses of the product, sort and filter requests by message code
        @Override
        public void handleMessage(Message inputMessage) {
            switch (inputMessage.what) {
                case 12: {
                    applySortResponse(inputMessage);
                    break;
                }
                case 59: {
                    handleProductsResponse(inputMessage);
                    break;
                }
                case 33: {
                    handleFilterResponse(inputMessage);
                    break;
                }
                case 34: {
                    handleFilterStatus(inputMessage);
                    break;
                }
                case 10: {
                    refreshProductItem(inputMessage);
                    break;
                }
                default: {
                    super.handleMessage(inputMessage);
                }
            }

        }
    }

    private void refreshProductItem(Message inputMessage) {

        try {
            boolean requestStatus = inputMessage.getData().getBoolean("REQUEST_STATUS");
            if (requestStatus) {
                // clickedPosition indexes the products list, but adapter rows also include an
                // optional header row and an optional promo row, each shifting the product by one.
                // For example, clickedPosition 3 with both a header and a promo config becomes
                // adapter position 5.
                int position = clickedPosition;

                if (hasHeader) {
                    position += 1;
                }

                if (collectionConfigs != null && collectionConfigs.size() > 0) {
                    position += 1;
                }

                productAdapter.notifyItemChanged(position);
            }
        } catch (Exception e) {
            new ErrorReportTask(ProductActivity.this, e, ErrorConstants.TYPE, ErrorConstants.SUB_TYPE, getClass().getSimpleName()).execute();
        }
    }

    private void applySortResponse(Message inputMessage) {

        try {
            Bundle bundle = inputMessage.getData();
            boolean requestStatus = bundle.getBoolean("REQUEST_STATUS");

            if (requestStatus) {

                sortItems = (ArrayList<SortItems>) bundle.getSerializable(getResources().getString(R.string.avail_soting_type_list));
                // The category's sort key is converted to a display label before matching, so the
                // match is against sort_by values, not raw keys. The first matching item wins;
                // with no match, selectedSortIndex keeps its previous value.
                sortOrder = getSortLabel(category.getSortOrder());
                if (!TextUtils.isEmpty(sortOrder)) {
                    for (int index = 0; index < sortItems.size(); index++) {
                        SortItems item = sortItems.get(index);

                        if (!TextUtils.isEmpty(item.getSort_by()) && sortOrder.equals(item.getSort_by())) {
                            selectedSortIndex = index;
                            break;
                        }
                    }
                }

                // isLoading is set only after loadProducts is issued, which stops a second request
                // until handleProductsResponse clears it.
                if (!isLoading && CheckoutRequest.isConnected()) {
                    loadProducts();
                    isLoading = true;
                } else {
                    progressBar.setVisibility(View.GONE);
                    showErrorMessage(getString(R.string.check_internet));
                }
                updateSortStyle();

            } else {
                // A failed sort request hides the sort option entirely.
                sortLayout.setVisibility(View.GONE);
            }

        } catch (Exception e) {

            new ErrorReportTask(ProductActivity.this, e, ErrorConstants.TYPE, ErrorConstants.SUB_TYPE, ProductActivity.this.getClass().getSimpleName()).execute();
        }
    }

    private String getSortLabel(String sortOrder) {
        AnalyticsLogger.log("PLPg-getSortOrder-sortOrder-" + sortOrder);
        if (!TextUtils.isEmpty(sortOrder)) {
            if (sortOrder.contains("price-desc"))
                return getString(R.string.price_desc);
            else if (sortOrder.contains("price-asc"))
                return getString(R.string.price_asc);
            else if (sortOrder.contains("alpha-desc") || sortOrder.contains("title-descending"))
                return getString(R.string.title_desc);
            else if (sortOrder.contains("alpha-asc") || sortOrder.contains("title-ascending"))
                return getString(R.string.title_asc);
            else if (sortOrder.contains("created-desc"))
                return getString(R.string.created_desc);
            else if (sortOrder.contains("created"))
                return getString(R.string.created_asc);
            else if (sortOrder.contains("manual"))
                return getString(R.string.manual_asc);
            else if (sortOrder.contains("best-selling"))
                return getString(R.string.best_selling_desc);
        }
        // When the key is empty or matches none of the known fragments, the category's raw sort
        // order is returned unchanged. It is then compared as-is against each SortItems sort_by.
        return category.getSortOrder();
    }

    private void refreshLayoutVisibility() {

        int visibility = View.GONE;

        // These full-width params with a zero bottom margin are applied to bottomContent whenever
        // the controls row is not laid out.
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        params.bottomMargin = 0;

        if (products != null && products.size() > 0) {

            // The sort and filter controls are offered only when more pages remain, at least 6
            // products are loaded, or a filter is active. A complete list shorter than 6 with no
            // filter gets neither.
            if (!allProductsLoaded || products.size() >= 6 || isFiltered) {

                if (sortItems.size() > 0 && CheckoutRequest.isConnected()) {
                    sortLayout.setVisibility(View.VISIBLE);
                    visibility = View.VISIBLE;
                } else {
                    sortLayout.setVisibility(View.GONE);
                }

                // For the excluded appSource value, or when filtering is disabled, the filter
                // button and its divider are hidden. The filter counts toward showing the bar only
                // while connected.
                if (!appSource.equals("LIMESPOT") && filterEnabled) {
                    buttonsDivider.setVisibility(View.VISIBLE);
                    filterLayout.setVisibility(View.VISIBLE);
                    if (CheckoutRequest.isConnected()) {
                        visibility = View.VISIBLE;
                    }
                } else {
                    buttonsDivider.setVisibility(View.GONE);
                    filterLayout.setVisibility(View.GONE);
                    bottomContent.setLayoutParams(params);
                }
            }

            if (visibility == View.VISIBLE) {
                buttonsLayout.setVisibility(View.VISIBLE);
                bottomBar.setVisibility(View.VISIBLE);
                updateBottomBarVisibility();
                applyHeaderLayout();
            } else {
                buttonsLayout.setVisibility(View.GONE);
                bottomBar.setVisibility(View.GONE);
                bottomContent.setLayoutParams(params);
            }

        } else {

            buttonsLayout.setVisibility(View.GONE);
            bottomBar.setVisibility(View.VISIBLE);
            bottomContent.setLayoutParams(params);

        }

        // An active filter forces the buttons and bottom bar visible, overriding every branch
        // above.
        if (isFiltered) {
            buttonsLayout.setVisibility(View.VISIBLE);
            bottomBar.setVisibility(View.VISIBLE);
            updateBottomBarVisibility();
        }

    }

    private void handleFilterResponse(Message inputMessage) {
        try {
            AnalyticsLogger.log("PLPg-_handleFilterResponse");

            Bundle bundle = inputMessage.getData();

            String tag = bundle.getString("TAG");
            if (tag.equalsIgnoreCase(getString(R.string.list))) {
                // While a filter is applied, an incoming filter list is ignored, so the current
                // selections are not replaced. An empty list hides the filter button; a null list
                // changes nothing.
                if (!isFiltered) {
                    ArrayList<FilterModel> filters = bundle.getParcelableArrayList(getString(R.string.list));
                    this.filters = filters;
                    if (filters != null && filters.size() == 0) {
                        filterLayout.setVisibility(View.GONE);
                    }
                }
            }

        } catch (Exception e) {
            new ErrorReportTask(this, e, ErrorConstants.TYPE, ErrorConstants.SUB_TYPE, getClass().getSimpleName()).execute();
        }
    }

    private void handleFilterStatus(Message inputMessage) {

        try {
            Bundle bundle = inputMessage.getData();
            boolean requestStatus = bundle.getBoolean("REQUEST_STATUS");
            // Both flags are kept only on a successful response; otherwise earlier values remain.
            if (requestStatus) {
                filterEnabled = bundle.getBoolean(getString(R.string.filter));
                hasSortOption = bundle.getBoolean("show_default_variant_only");

            }
        } catch (Exception e) {
            new ErrorReportTask(this, e, ErrorConstants.TYPE, ErrorConstants.SUB_TYPE, getClass().getSimpleName()).execute();
        }

    }

    private void handleProductsResponse(Message inputMessage) {
        progressBar.setVisibility(View.GONE);
        productList.setVisibility(View.VISIBLE);
        try {

            Bundle bundle = inputMessage.getData();
            boolean requestStatus = bundle.getBoolean("REQUEST_STATUS");
            showOutOfStock = bundle.getBoolean(getString(R.string.json_key_show_out_of_stock_products), true);
            // isLoading is cleared before any branch below, so that loadProducts calls made from
            // this handler are not blocked.
            isLoading = false;
            footerProgress.setVisibility(View.GONE);

            if (requestStatus) {
                ArrayList<ProductModel> rxProductList = bundle.getParcelableArrayList(getResources().getString(R.string.product_list));
                allProductsLoaded = bundle.getBoolean("products_end");
                emptyText = bundle.getString("TAG");

                if (bundle.containsKey(getString(R.string.title)) && !TextUtils.isEmpty(title = bundle.getString(getString(R.string.title)))) {
                    setToolbarTitle(Html.fromHtml(title));
                }

                if (rxProductList != null && rxProductList.size() > 0) {
                    ProductActivity.this.emptyContainer.setVisibility(View.GONE);
                    // Each non-empty page is appended to the existing list, and
                    // invalidateProductList(false) keeps the current adapter.
                    products.addAll(rxProductList);
                    invalidateProductList(false);
                    if (allProductsLoaded) {
                        endMessage.setVisibility(View.GONE);
                    }
                } else {

                    if (products == null || products.size() < 1) {

                        if (allProductsLoaded) {
                            String empty_text_msg = isFiltered ? getString(R.string.no_prod_for_filter) : getString(R.string.no_prod_for_category);
                            showEmptyMessage(empty_text_msg);
                            cartButton.setVisibility(View.GONE);

                            buttonsLayout.setVisibility(View.GONE);
                            bottomBar.setVisibility(View.GONE);

                        } else {
                            // An empty page with nothing loaded yet and more pages remaining
                            // triggers the next request straight away instead of showing the empty
                            // state.
                            loadProducts();
                            footerProgress.setVisibility(View.GONE);
                        }
                    } else {

                        if (allProductsLoaded) {
                            endMessage.setVisibility(View.GONE);
                        } else {
                            loadProducts();
                            footerProgress.setVisibility(View.VISIBLE);
                        }
                    }
                }
            } else {
                if (bundle.containsKey(getString(R.string.message))) {
                    String message = bundle.getString(getString(R.string.message));

                    if (products == null || products.size() < 1) {

                        if (isFiltered) {
                            showEmptyMessage(message);
                        } else {
                            showErrorMessage(message);
                        }
                        cartButton.setVisibility(View.GONE);
                    } else {
                        footerProgress.setVisibility(View.GONE);
                        endMessage.setVisibility(View.VISIBLE);
                        endMessage.setText(R.string.popular_product_end_error);
                    }
                }
            }

            // isFiltered is updated only after the messages above are chosen, so those messages
            // use the filter state from before this response.
            if (bundle.containsKey(getString(R.string.filter))) {
                isFiltered = bundle.getBoolean(getString(R.string.filter));

                updateFilterStyle();
            }

        } catch (Exception e) {
            new ErrorReportTask(this, e, ErrorConstants.TYPE, ErrorConstants.SUB_TYPE, getClass().getSimpleName()).execute();
        }
        // This runs even when the try block threw, so the bars always reflect the latest products
        // and flags.
        refreshLayoutVisibility();
    }

    private void invalidateProductList(boolean refresh) {
        AnalyticsLogger.log("PLPg-invalidateProductList");
        if (products != null && products.size() > 0) {

            // A new adapter is created on the first load or when a refresh is requested; otherwise
            // the existing adapter is only notified.
            if (productAdapter == null || refresh) {
                productAdapter = new ProductAdapter(footerView, this);
                productList.setAdapter(productAdapter);
            } else {
                productAdapter.notifyDataSetChanged();
            }
            productList.setVisibility(View.VISIBLE);

            if (showItemCount) {
                // The subtitle counts the loaded products, not the collection total. For example,
                // 40 loaded out of 100 shows "40 items".
                toolbar.setSubtitle(products.size() + " items");
            }

        } else {
            productList.setVisibility(View.GONE);
        }
    }

    /**
     * The empty message leaves the bottom bar alone, unlike showErrorMessage, which also hides it.
     * An empty or null text keeps whatever message was shown before.
     */
    private void showEmptyMessage(String errorMsg) {
        emptyContainer.setVisibility(View.VISIBLE);
        emptyTitle.setVisibility(View.GONE);
        emptyMessage.setVisibility(View.VISIBLE);

        if (!TextUtils.isEmpty(errorMsg)) {
            emptyMessage.setText(errorMsg);
        }

    }

    /**
     * Errors also hide the buttons and the bottom bar. An empty or null text keeps the previous
     * message.
     */
    private void showErrorMessage(String errorMsg) {
        emptyContainer.setVisibility(View.VISIBLE);
        emptyTitle.setVisibility(View.GONE);
        emptyMessage.setVisibility(View.VISIBLE);

        buttonsLayout.setVisibility(View.GONE);
        bottomBar.setVisibility(View.GONE);

        if (!TextUtils.isEmpty(errorMsg)) {
            emptyMessage.setText(errorMsg);
        }
    }

    private void loadImage(final t picasso, final ImageView imageView, final DotProgressBar progress, final ImageInfo image, final boolean skipBackground) {

        if (image != null) {
            // The same columnCount value is passed for both dimensions, so the target is square.
            final int columnCount = this.columnCount;

            // URLs containing ".gif" are handed to loadGif instead of going through the picasso
            // chain.
            if (!TextUtils.isEmpty(image.getSrc()) && image.getSrc().contains(".gif")) {
                AnalyticsTracker.INSTANCE.loadGif(this, imageView, image.getSrc(), progress, columnCount, columnCount);
                progress.setVisibility(View.GONE);
                return;
            }

            picasso.a(image.getSrc()).a(columnCount, columnCount).a(new ResizeTransformation(this, columnCount, columnCount)).c().a(imageView, new com.g.b.e_2() {
                @Override
                public void onSuccess() {
                    if (progress != null) {
                        progress.setVisibility(View.GONE);
                    }
                }

                @Override
                public void onError() {
                    // Retry without resizing before falling back to the placeholder
                    picasso.a(image.getSrc()).a(new ResizeTransformation(ProductActivity.this, columnCount, columnCount)).a(imageView, new com.g.b.e_2() {
                        @Override
                        public void onSuccess() {
                            progress.setVisibility(View.GONE);
                        }

                        @Override
                        public void onError() {
                            // After both attempts fail, the placeholder is shown. The background
                            // is painted only when skipBackground is false, using the transparent
                            // colour if transparentBackground is set.
                            if (!skipBackground) {
                                if (transparentBackground) {
                                    imageView.setBackgroundColor(getResources().getColor(R.color.grid_item_background_color_transparent));
                                } else {
                                    imageView.setBackgroundColor(getResources().getColor(R.color.image_background_gray));
                                }
                            }
                            if (progress != null) {
                                progress.setVisibility(View.GONE);
                            }
                            imageView.setImageResource(R.drawable.icon_product_no_image);
                        }
                    });
                }
            });
        } else {
            if (!skipBackground) {
                if (transparentBackground) {
                    imageView.setBackgroundColor(getResources().getColor(R.color.grid_item_background_color_transparent));
                } else {
                    imageView.setBackgroundColor(getResources().getColor(R.color.image_background_gray));
                }
            }
            imageView.setImageResource(R.drawable.icon_product_no_image);

            if (progress != null) {
                progress.setVisibility(View.GONE);
            }
        }
    }

    private void loadOriginalImage(final t picasso, final ImageView imageView, final DotProgressBar progress, final ImageInfo image, final boolean skipBackground) {

        // A missing image or an empty original source goes straight to the placeholder, without
        // trying getSrc.
        if (image == null || TextUtils.isEmpty(image.getOriginalSrc())) {
            if (!skipBackground) {
                if (transparentBackground) {
                    imageView.setBackgroundColor(getResources().getColor(R.color.grid_item_background_color_transparent));
                } else {
                    imageView.setBackgroundColor(getResources().getColor(R.color.image_background_gray));
                }
            }
            imageView.setImageResource(R.drawable.icon_product_no_image);
            progress.setVisibility(View.GONE);
            return;
        }

        // The banner width sizes both the generated URL and the square resize.
        final int requiredSize = bannerWidth;
        String finalUrl = ImageQueryGenerator.INSTANCE.getCustomImageURL(getApplicationContext(), image.getOriginalSrc(), requiredSize);

        if (!TextUtils.isEmpty(finalUrl) && finalUrl.contains(".gif")) {
            AnalyticsTracker.INSTANCE.loadGif(this, imageView, finalUrl, progress, requiredSize, requiredSize);
            progress.setVisibility(View.GONE);
            return;
        }

        picasso.a(finalUrl).a(requiredSize, requiredSize).a(new ResizeTransformation(this, requiredSize, requiredSize)).c().a(imageView, new com.g.b.e_2() {
            @Override
            public void onSuccess() {
                progress.setVisibility(View.GONE);
            }

            @Override
            public void onError() {
                // Fall back to the plain source image before showing the placeholder
                picasso.a(image.getSrc()).a(new ResizeTransformation(ProductActivity.this, requiredSize, requiredSize)).a(imageView, new com.g.b.e_2() {
                    @Override
                    public void onSuccess() {
                        progress.setVisibility(View.GONE);
                    }

                    @Override
                    public void onError() {
                        if (!skipBackground) {
                            if (transparentBackground) {
                                imageView.setBackgroundColor(getResources().getColor(R.color.grid_item_background_color_transparent));
                            } else {
                                imageView.setBackgroundColor(getResources().getColor(R.color.image_background_gray));
                            }
                        }
                        progress.setVisibility(View.GONE);
                        imageView.setImageResource(R.drawable.icon_product_no_image);
                    }
                });
            }
        });
    }

    /**
     * Returns false when the stored config is missing, empty, unparsable or has no "show" key.
     */
    private boolean isSubscriptionShown() {
        boolean show = false;
        String config = preferences.getString(getString(R.string.tag_analytics_pdp) + "subscription", "");
        if(!TextUtils.isEmpty(config)) {
            try {
                JSONObject jsonObject = new JSONObject(config);
                if(jsonObject.has("show")) {
                    return jsonObject.getBoolean("show");
                }
            } catch (Exception e) {

            }
        }
        return show;
    }

    private void loadConfig() {
        // isRefreshing mirrors the stored show_video preference and defaults to false.
        isRefreshing = preferences.getBoolean(getString(R.string.show_video), false);

        String settings = preferences.getString(getString(R.string.tag_analytics_plp) + "settings", "");
        if(!TextUtils.isEmpty(settings)) {
            try {
                JSONObject jsonObject = new JSONObject(settings);
                if(jsonObject.has("grid")) {
                    JSONObject grid = jsonObject.getJSONObject("grid");
                    if(grid.has("after")) {
                        // gridAfter stays -1 unless the stored settings contain grid.after. Parse
                        // errors are swallowed and leave it unchanged.
                        gridAfter = grid.getInt("after");
                    }
                }
            } catch (Exception e) {

            }
        }

        GetConfigHandler getConfigHandler = new GetConfigHandler(getApplicationContext(), getString(R.string.product), new JSONObject());
        // The config request completes asynchronously, so the reviews identifiers may be appended
        // after the promo identifiers added below.
        io.a.b.b_2 disposable = getConfigHandler.sendRequest().a(io.a.a.b.a_2.a()).b(io.a.i.a_2.b()).c(new io.a.f.a_2() {
            @Override
            public void onNext(Object object) {
                applyConfig((ConfigModel)object);
            }

            @Override
            public void onError(Throwable e) {

            }

            @Override
            public void onComplete() {

            }

            public void applyConfig(ConfigModel configModel) {

                showOutOfStock = utility.showOutOfStockProducts(getString(R.string.show_out_of_stock_products_plp));
                if(configModel.object1 != null) {
                    try{
                        JSONObject configJson = (JSONObject) configModel.object1;

                        // getBoolean throws when a key is missing. The exception is swallowed, so
                        // any fields after the missing key keep their earlier values.
                        filterEnabled = configJson.getBoolean("filter");
                        hasSortOption = configJson.getBoolean("show_default_variant_only");

                        if(!configJson.isNull("reviews")) {
                            extraData = configJson.getJSONObject("reviews");
                        }

                        if(extraData != null) {
                            ArrayList list = new ArrayList();
                            list.add(extraData);

                            if(metafieldIdentifiers == null) {
                                metafieldIdentifiers = new ArrayList<>();
                            }

                            // Identifiers from the reviews config are merged into the shared list,
                            // then deduplicated, because the promo config below can add the same
                            // ones.
                            metafieldIdentifiers.addAll(AnalyticsTracker.INSTANCE.toIdentifiers(list));
                            metafieldIdentifiers = AnalyticsTracker.INSTANCE.distinctIdentifiers(metafieldIdentifiers);
                        }

                    } catch (Exception e) {

                    }

                }
            }
        });

        // The subscription is kept in disposables so it can be released together with the others.
        disposables.a(disposable);

        String promo = preferences.getString(getString(R.string.tag_analytics_plp) + "promo", "");
        if(!TextUtils.isEmpty(promo)) {
            try {
                JSONObject jsonObject = new JSONObject(promo);
                if(jsonObject.has("data")) {
                    JSONArray array = jsonObject.getJSONArray("data");
                    // Only the first entry of the promo data array is read.
                    JSONObject promoJson = array.getJSONObject(0);
                    boolean show = promoJson.getBoolean("show");
                    if(show) {
                        collectionConfigs = new HashMap<>();
                        // The promo is keyed by its adapter row: 1 when a header occupies row 0,
                        // otherwise 0. This matches the offset applied in refreshProductItem, so
                        // hasHeader must already be set when loadConfig runs.
                        collectionConfigs.put(hasHeader ? 1 : 0, promoJson);

                        if(metafieldIdentifiers == null) {
                            metafieldIdentifiers = new ArrayList<>();
                        }

                        ArrayList<JSONObject> list = new ArrayList<>();
                        // A missing "api" object throws after collectionConfigs already holds the
                        // promo, so the promo row stays but adds no identifiers.
                        list.add(promoJson.getJSONObject("api"));
                        metafieldIdentifiers.addAll(AnalyticsTracker.INSTANCE.toIdentifiers(list));
                        metafieldIdentifiers = AnalyticsTracker.INSTANCE.distinctIdentifiers(metafieldIdentifiers);
                    }
                }
            } catch (Exception e){

            }
        }

        GetConfigHandlerNew.INSTANCE.getPLPConfig(getApplicationContext()).a(io.a.a.b.a_2.a()).b(io.a.i.a_2.b()).a(new io.a.f.a_2() {
            @Override
            public void onNext(Object object) {
                applyIntegrations((ConfigModel) object);
            }

            @Override
            public void onComplete() {

            }

            @Override
            public void onError(Throwable e) {

            }

            public void applyIntegrations(ConfigModel configs) {
                try {
                    // Only IntegrationsModel values are accepted. Anything else leaves the current
                    // integration or fallback as it was.
                    if (configs.object1 != null && configs.object1 instanceof IntegrationsModel) {
                        integrations = (IntegrationsModel) configs.object1;
                    }

                    if (configs.object2 != null && configs.object2 instanceof IntegrationsModel) {
                        fallbackIntegration = (IntegrationsModel) configs.object2;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        });
    }

}
