package ecommerce.plobalapps.preview.activities;
import android.app.AlertDialog;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.shopify.buy3.Storefront;

import ecommerce.plobalapps.preview.R;
import ecommerce.plobalapps.preview.filter.FilterBottomSheet;
import ecommerce.plobalapps.preview.cache.AnalyticsTracker;
import ecommerce.plobalapps.preview.cache.AppDetailsProvider;
import ecommerce.plobalapps.shopify.api.products.ProductApiProvider;
import ecommerce.plobalapps.shopify.common.CartService;

import io.a.h_2;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

import plobalapps.android.baselib.ImageLoaderFactory;
import plobalapps.android.baselib.customView.DotProgressBar;
import plobalapps.android.baselib.callbacks.ApiResponseListener;
import plobalapps.android.baselib.callbacks.TaskCallback;
import plobalapps.android.baselib.model.CategoryModel;
import plobalapps.android.baselib.model.ConfigModel;
import plobalapps.android.baselib.model.IntegrationsModel;
import plobalapps.android.baselib.model.LocalCart;
import plobalapps.android.baselib.model.MetaFieldModel;
import plobalapps.android.baselib.model.ProductModel;
import plobalapps.android.baselib.model.ShoppingCartItem;
import plobalapps.android.baselib.model.SortItems;
import plobalapps.android.baselib.model.Variant;
import plobalapps.android.baselib.utils.CartCounter;
import plobalapps.android.baselib.utils.ErrorConstants;
import plobalapps.android.baselib.utils.ErrorReportTask;

public class ProductActivity extends BaseActivity implements
        FilterBottomSheet.ResultListener, ApiResponseListener {

    public static ProductActivity instance = null;
    public static boolean enabled = false;
    private RecyclerView productList;
    private DotProgressBar footerProgress;
    private TextView endMessage;
    private BottomSheetDialog bottomSheetDialog;
    private String title;
    private LinearLayout bottomPositionBar;
    private LinearLayout topLayout;
    private LinearLayout bottomBar;
    private LinearLayout bottomContent;
    private RelativeLayout emptyContainer;
    private TextView messageText;

    public AppDetailsProvider productHelper;

    private ArrayList<MetaFieldModel> metaFields;
    private ArrayList<Storefront.HasMetafieldsIdentifier> metaFields1;

    private LinearLayout sortLayout = null;
    private LinearLayout filterLayout = null;
    private ImageView rightIcon;
    private ImageView filterIcon;
    TextView titleView = null;
    TextView subtitleView = null;
    private DotProgressBar progressBar;
    FilterClickListener2 clickListener = null;
    private RelativeLayout buttonsLayout;
    AlertDialog dialog = null;
    private Button cartButton;
    private View buttonsDivider;
    /**
     * -1 means no sort option is selected, and sortOrder is empty in that state.
     */
    private int selectedSortIndex = -1;
    private boolean hasSortOption;
    private ArrayList<ProductModel> products = null;
    private ArrayList<SortItems> sortItems = null;
    private ProductAdapter productAdapter = null;
    private HashMap<Integer, JSONObject> collectionConfigs;
    private String emptyText = "";
    private boolean isLoading = false;
    private boolean allProductsLoaded = false;
    private String sortOrder = "";
    private IntegrationsModel fallbackIntegration;
    private boolean hasHeader;
    private boolean isFiltered = false;
    private String appSource = "";
    private String layoutId = "version_1";
    private CartService cartService;
    private final LocalCart localCart = LocalCart.getInstance();

    private void loadCategoryProducts(CategoryModel category, String filterVal) {

        ProductApiProvider.getInstance().fetchCategoryProducts(getApplicationContext(),
                category.getCategory_id(),
                category.getHandle(),
                sortOrder,
                fallbackIntegration, filterVal,
                getString(R.string.source_screen_search), 6).a
                (io.a.a.b.a_2.a())
                .b(io.a.i.a_2.b()).c(new h_2<ConfigModel>() {

                    @Override
                    public void onSubscribe(io.a.b.b_2 d) {
                        disposables.a(d);
                    }

                    @Override
                    public void onNext(ConfigModel model) {
                        handleResponse(model);
                    }

                    @Override
                    public void onError(Throwable e) {
                    }

                    @Override
                    public void onComplete() {

                    }

                    public void handleResponse(ConfigModel model) {
                        try {
                            JSONObject response = null;
                            if (model.object2 != null)
                                response = (JSONObject) model.object2;
                            // On a null or empty response, or when REQUEST_STATUS is false,
                            // showProductResult is never called, so the progress views keep their
                            // current state.
                            if (response != null && response.length() > 0) {
                                // A missing REQUEST_STATUS key throws, and the empty catch below
                                // drops the response silently.
                                boolean requestStatus = response
                                        .getBoolean("REQUEST_STATUS");
                                if (response
                                        .has(getString(R.string.keywords)))
                                    response.getString(getString(R.string.keywords));
                                if (requestStatus) {

                                    if (response
                                            .has("products_end")) {
                                        // allProductsLoaded is updated only when the key is
                                        // present. Otherwise the value from the previous page
                                        // carries over.
                                        allProductsLoaded = response
                                                .getBoolean("products_end");
                                    }
                                    // fetch products list
                                    ArrayList<ProductModel> productList = null;
                                    if (model.object1 != null) {
                                        productList = (ArrayList<ProductModel>) model.object1;
                                    }

                                    // This local value, not the field, is passed on.
                                    // showProductResult copies it into the field only on success.
                                    String emptyText = "";
                                    if (response.has("TAG")) {
                                        emptyText = response.getString("TAG");
                                    }

                                    // Metafields are fetched only when identifiers are configured.
                                    // The request runs alongside the display below, and the
                                    // adapter is refreshed again when it finishes.
                                    if (metaFields1 != null && metaFields1.size() > 0) {
                                        productHelper.loadMetafields(getApplicationContext(), productList, disposables,
                                                hasSortOption, false,metaFields1, new TaskCallback() {
                                                    @Override
                                                    public void onTaskCompleted(Object obj) {
                                                        if (productAdapter != null)
                                                            productAdapter.notifyDataSetChanged();
                                                    }

                                                    @Override
                                                    public void onTaskFailed(Object obj) {

                                                    }
                                                });
                                    }

                                    showProductResult(true, title, productList, allProductsLoaded, emptyText);

                                }
                            }
                        } catch (Exception e) {
                        }
                    }
                });
    }


    private void showProductResult(boolean productsStatus, String errorMessage, ArrayList<ProductModel> productsList,
                                  boolean reachedEnd, String emptyTextValue) {

        // These two calls sit outside the try, so the spinner is always hidden and the list always
        // shown, even if later steps throw.
        progressBar.setVisibility(View.GONE);
        productList.setVisibility(View.VISIBLE);
        try {

            isLoading = false;
            footerProgress.setVisibility(View.GONE);
            if (productsStatus) { // got success response
                allProductsLoaded = reachedEnd;
                emptyText = emptyTextValue;
                // On success this argument carries the screen title, not an error, because
                // loadCategoryProducts passes title here.
                if (!TextUtils.isEmpty(errorMessage))
                    setScreenTitle(Html.fromHtml(errorMessage));

                if ((productsList != null) && (productsList.size() > 0)) { // got products

                    emptyContainer.setVisibility(View.GONE);
                    // products must be non-null here. If it is null, the exception is caught and
                    // reported, and the list is not updated.
                    products.addAll(productsList); // add the loaded products into list
                    invalidateProductList(false);
                    if (allProductsLoaded) { // whether loaded all products
                        // hide the load more message
                        endMessage.setVisibility(View.GONE);

                    }
                } else { // no products in response


                    // An empty page with more pages left requests the next page at once. This
                    // repeats until a page has products or products_end is true.
                    if ((products == null) || (products.size() < 1)) { // products list is empty

                        if (allProductsLoaded) {

                            String emptyMessage = isFiltered ?
                                    getString(R.string.no_prod_for_filter) :
                                    getString(R.string.no_prod_for_category);
                            showEmptyMessage(emptyMessage);

                            cartButton.setVisibility(View.GONE);
                            buttonsLayout.setVisibility(View.GONE);
                            bottomBar.setVisibility(View.GONE);

                        }
                        else {// all products are not loaded
                            loadProducts2();
                            footerProgress.setVisibility(View.GONE);
                        }
                    }
                    else { // products list is not empty
                        if (allProductsLoaded) {
                            // hide the load more message
                            endMessage.setVisibility(View.GONE);
                        }
                        else {
                            loadProducts2();
                            // The footer spinner stays visible while the next page is fetched,
                            // because the list already shows earlier products.
                            footerProgress.setVisibility(View.VISIBLE);
                        }
                    }
                }
            }
            else { // no success
                // A failed request keeps the products already shown and shows the end-of-list text
                // instead of replacing them with an error.
                if ((products != null) && (products.size() >= 1)) { // show load more - End of the products

                    footerProgress.setVisibility(View.GONE);
                    endMessage.setVisibility(View.VISIBLE);
                    endMessage.setText(R.string.popular_product_end_error);
                }
                else {
                    if (isFiltered) {
                        showEmptyMessage(errorMessage);
                    } else {
                        showErrorMessage(errorMessage);
                    }
                    cartButton.setVisibility(View.GONE);
                }
            }
            updateFilterStyle();
        } catch (Exception e) {
            new ErrorReportTask(this, e,
                    ErrorConstants.TYPE,
                    ErrorConstants.SUBTYPE,
                    getClass().getSimpleName()).execute();
        }



        // This runs even after an exception has been reported above.
        refreshLayoutVisibility();


    }


    public void applyProductStickers(LinearLayout stickerLayout, ImageView stickerImage, TextView stickerText,
                                     Variant variant, ProductModel product, ImageView image, DotProgressBar stickerProgress) {
        try {
            // The value is a JSON array of sticker objects. An empty value does nothing, and a
            // parse error is swallowed by the outer catch.
            String stickerData = preferences.getString("product_image_sticker", "");
            if (!TextUtils.isEmpty(stickerData)) {
                JSONArray stickerArray = new JSONArray(stickerData);
                Variant selectedVariant = variant;
                for (int i = 0; i < stickerArray.length(); i++) {
                    JSONObject stickerObj = stickerArray.getJSONObject(i);
                    // Stickers with show false or null conditions are skipped without touching the
                    // layout, so an earlier match stays visible.
                    if (stickerObj.has("show") && stickerObj.getBoolean("show")
                            && !stickerObj.isNull("conditions")) {
                        JSONArray conditionsArray = stickerObj.getJSONArray("conditions");
                        if (conditionsArray.length() > 0) {
                            // The first variant is used only when no variant was passed, and only
                            // once, on the first sticker that has conditions. An empty variant
                            // list throws here, and the outer catch leaves every sticker view as
                            // it was.
                            if (selectedVariant == null) {
                                selectedVariant = product.getVariantList().get(0);
                            }
                            ConfigModel configModel = new ConfigModel();
                            configModel.object1 = selectedVariant;
                            configModel.object2 = product;
                            if (productHelper.matchesConditions(conditionsArray, configModel)) {
                                stickerLayout.setVisibility(View.VISIBLE);
                                stickerText.setVisibility(View.GONE);
                                stickerLayout.bringToFront();
                                if (stickerObj.has("type")) {
                                    String type = stickerObj.getString("type");
                                    if (!TextUtils.isEmpty(type) && type.equalsIgnoreCase("image")) {
                                        String imageLink = stickerObj.getString("url");
                                        if (!TextUtils.isEmpty(imageLink)) {
                                            stickerProgress.setVisibility(View.VISIBLE);
                                            ImageLoaderFactory.with(getApplicationContext())
                                                    .a(imageLink)
                                                    .a(stickerImage, new com.g.b.e_2() {
                                                        @Override
                                                        public void onSuccess() {
                                                            stickerImage.setVisibility(View.VISIBLE);
                                                            stickerProgress.setVisibility(View.GONE);
                                                        }

                                                        @Override
                                                        public void onError() {
                                                            stickerProgress.setVisibility(View.GONE);

                                                        }
                                                    });
                                        }
                                    }
                                }
                                if (stickerObj.has("position")) {
                                    String position = stickerObj.getString("position");
                                    AnalyticsTracker.INSTANCE.positionSticker(stickerLayout, position, image);
                                }
                                // Sizing errors are caught here so the sticker that already
                                // matched stays visible.
                                try {
                                    if (stickerObj.has("image_layout")) {
                                        JSONObject imageLayout = stickerObj.getJSONObject("image_layout");
                                        // This is the layout-params width, not the measured width,
                                        // so it is a pixel size only when the image's width is set
                                        // explicitly.
                                        double containerWidth = image.getLayoutParams().width;
                                        if (imageLayout.has("width_multiplier")) {
                                            double widthMultiplier = imageLayout.getDouble("width_multiplier");
                                            int calculatedWidth = (int) (containerWidth * widthMultiplier);
                                            stickerImage.getLayoutParams().width = calculatedWidth;
                                        }
                                        if (imageLayout.has("height_multiplier")) {
                                            double heightMultiplier = imageLayout.getDouble("height_multiplier");
                                            // The height is scaled from the container width too,
                                            // not from a height, so both sides share one base.
                                            // With a width of 300, a width_multiplier of 0.4 gives
                                            // 120 and a height_multiplier of 0.3 gives 90. Each
                                            // result is cast to int, which drops the fraction.
                                            int calculatedHeight = (int) (containerWidth * heightMultiplier);
                                            stickerImage.getLayoutParams().height = calculatedHeight;
                                        }
                                        // a sticker with a sized image ends the search
                                        return;
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            } else {
                                stickerLayout.setVisibility(View.GONE);
                            }
                        }
                    }
                }
            }
        } catch (Exception e) {
        }
    }

    public void applyHeaderLayout() {
        // topMargin doubles as the bar height and as the content margin. It is top_margin_60 by
        // default and top_margin_45 for version_1.
        int topMargin = (int) getResources().getDimension(R.dimen.top_margin_60);
        RelativeLayout.LayoutParams lParams;
        // top_margin_1 is used as a width here, for the divider between the sort and filter
        // buttons.
        int width_1 = (int) getResources().getDimension(
                R.dimen.top_margin_1);
        if (!TextUtils.isEmpty(layoutId)) {
            if (layoutId.equalsIgnoreCase("version_1")) {
                topMargin = (int) getResources().getDimension(R.dimen.top_margin_45);
                filterIcon.setVisibility(View.VISIBLE);
                rightIcon.setVisibility(View.VISIBLE);
                buttonsLayout.setPadding(0, 0, 0, 0);
                ViewGroup.LayoutParams params = buttonsDivider.getLayoutParams();
                params.width = width_1;
                params.height = topMargin;
                buttonsDivider.setLayoutParams(params);
                buttonsLayout.getLayoutParams().height = topMargin;
                lParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
                        RelativeLayout.LayoutParams.WRAP_CONTENT);
                lParams.height = topMargin;
                bottomBar.setLayoutParams(lParams);
                buttonsDivider.setBackgroundColor(getResources().getColor(R.color.underline_grey));
                sortLayout.setBackgroundColor(getResources().getColor(R.color.white));
                filterLayout.setBackgroundColor(getResources().getColor(R.color.white));
            }
        }
        // Only "bottom" and "top" change the layout. Any other stored value leaves the bar where
        // the layout file put it.
        String screenPosition = preferences.getString("position", "bottom");
        switch (screenPosition) {
            case ("bottom"): {
                lParams = (RelativeLayout.LayoutParams) bottomBar.getLayoutParams();
                lParams.removeRule(RelativeLayout.ALIGN_PARENT_TOP);
                lParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                bottomBar.setLayoutParams(lParams);
                // The content gets a fresh params object with a margin equal to the bar height, so
                // it is not drawn under the bar.
                lParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
                        RelativeLayout.LayoutParams.WRAP_CONTENT);
                lParams.bottomMargin = topMargin;
                bottomContent.setLayoutParams(lParams);
                break;
            }
            case ("top"): {
                lParams = (RelativeLayout.LayoutParams) bottomBar.getLayoutParams();
                lParams.removeRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                lParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
                bottomBar.setLayoutParams(lParams);
                lParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
                        RelativeLayout.LayoutParams.WRAP_CONTENT);
                lParams.topMargin = topMargin;
                bottomContent.setLayoutParams(lParams);

                lParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
                        RelativeLayout.LayoutParams.MATCH_PARENT);
                // In top mode the empty view is placed below the bar, so its message is not
                // covered.
                lParams.addRule(RelativeLayout.BELOW, R.id.bottomLayout);
                emptyContainer.setLayoutParams(lParams);
                break;
            }

        }

    }

    public void updateBottomBarVisibility() {
        // This reads the same preference as applyHeaderLayout and must stay in step with it. An
        // unknown value leaves both bars as they are.
        String screenPosition = preferences.getString("position", "bottom");
        switch (screenPosition) {
            case ("bottom"): {
                bottomPositionBar.setVisibility(View.VISIBLE);
                topLayout.setVisibility(View.GONE);
                break;
            }
            case ("top"): {
                topLayout.setVisibility(View.VISIBLE);
                bottomPositionBar.setVisibility(View.GONE);
                break;
            }

        }

    }

    private void renderMetaFields(LinearLayout dynamicMetaView, JSONObject response) {
        dynamicMetaView.setVisibility(View.VISIBLE);
        // Old views are removed first so repeated calls do not stack metafield rows.
        dynamicMetaView.removeAllViews();
        dynamicMetaView.addView(productHelper.buildMetaFieldView(this, response,
                metaFields));
    }


    @Override
    public void onCartUpdated(Bundle bundle) {
        // Every callback through here is handled as an add. The message is read from the bundle
        // under the text of the add string resource.
        handleCartResult(bundle.getParcelable(getString(R.string.cart_item))
                , R.string.add, bundle.getInt("product_position")
                , bundle.getString(getString(R.string.add)),false,bundle);
    }


    /**
     * This returns null until instance is assigned.
     */
    public static ProductActivity getInstance() {
        return instance;
    }

    public void loadProducts(ArrayList<ProductModel> products) {
        productHelper.loadMetafields(getApplicationContext(), products, disposables,
                hasSortOption, false,metaFields1, new TaskCallback() {
                    @Override
                    public void onTaskCompleted(Object obj) {
                        if (productAdapter != null)
                            productAdapter.notifyDataSetChanged();
                    }

                    @Override
                    public void onTaskFailed(Object obj) {

                    }
                });
    }

    private void appendProducts(ArrayList<ProductModel> products) {
        productHelper.loadProductDetails(this, products, "", disposables, true, true, new TaskCallback() {
            @Override
            public void onTaskCompleted(Object obj) {
                if (productAdapter != null)
                    productAdapter.notifyDataSetChanged();
            }

            @Override
            public void onTaskFailed(Object obj) {

            }
        });
    }

    /**
     * This differs from loadProducts only in the boolean passed after hasSortOption.
     */
    public void loadMoreProducts(ArrayList<ProductModel> products) {
        productHelper.loadMetafields(getApplicationContext(), products, disposables,
                hasSortOption, true,metaFields1, new TaskCallback() {
                    @Override
                    public void onTaskCompleted(Object obj) {
                        if (productAdapter != null)
                            productAdapter.notifyDataSetChanged();
                    }

                    @Override
                    public void onTaskFailed(Object obj) {

                    }
                });
    }


    private void handleCartResult(ShoppingCartItem cartItem, int actionType, int pos, String message,boolean isLike,Bundle data) {

        try {
            // The adapter position is shifted past the extra rows. With a header, item 3 becomes
            // 4, and if collectionConfigs holds key 4 it becomes 5. Only one shift is made per
            // step, even if the next key is also a config row.
            if (hasHeader) {
                pos += 1;
            }
            if (collectionConfigs != null && collectionConfigs.size() > 0) {
                if (collectionConfigs.containsKey(pos)) {
                    pos += 1;
                }
            }
            if (actionType == R.string.add) {
                // Success is recognised only by an exact text match, ignoring case, against the
                // added_to_your_bag string. Any other message reverts the local cart change and
                // zeroes the item's quantity.
                if (message.equalsIgnoreCase(getString(R.string.added_to_your_bag))) {
                    cartService.sendAnalytics(cartItem,data, actionType);
                    showMessage(getString(R.string.added_to_your_bag));
                } else {
                    showMessage(message);
                    CartCounter.INSTANCE.revertItem(localCart, cartItem, "");
                    cartItem.setQuantity(0);

                }
                refreshCartState();
            } else if (actionType == R.string.delete) {
                cartService.sendAnalytics(cartItem,data,actionType);
                refreshCartState();
            } else if (actionType == R.string.tag_update) {
                // For tag updates, any message other than product_update_to_cart counts as a
                // failure and is rolled back the same way as a failed add.
                if (!message.equalsIgnoreCase(getString(R.string.product_update_to_cart))) {
                    showMessage(message);
                    CartCounter.INSTANCE.revertItem(localCart, cartItem, "");
                    cartItem.setQuantity(0);
                } else {
                    cartService.sendAnalytics(cartItem,data,actionType);
                    showMessage(getString(R.string.product_update_to_cart));
                }
                refreshCartState();
            } else {
                // Any action other than add, delete or tag_update ends here. The catch below
                // reports it, and the adapter and cart badge are not refreshed.
                throw new IllegalStateException("Unexpected value: " + appSource);
            }
            // The check sees the shifted position. With a header, an incoming -1 has already
            // become 0, so the refresh still runs.
            if ((pos != -1)) {
                productAdapter.notifyDataSetChanged();
            }
            updateCartBadge();


        } catch (Exception e) {
            e.printStackTrace();
            new ErrorReportTask(this, e,
                    ErrorConstants.TYPE,
                    ErrorConstants.SUBTYPE,
                    getClass().getSimpleName()).execute();
        }
    }

    private void updateCartItem(ShoppingCartItem cartItem, int actionType, Integer pos, boolean isUpdateTag, Bundle data)
    {
        // The local cart is changed before the database call, so the revert in handleCartResult is
        // what undoes it when the returned message signals failure.
        CartCounter.INSTANCE.updateItem(localCart, cartItem,
                isUpdateTag, preferences.getString("excluded_attributes", null));
        String message = cartService.performDBOperation(cartItem, actionType, cartItem.getQuantity());
        handleCartResult(cartItem, actionType, pos, message,isUpdateTag,data);
    }

    /*
     * Adapter for showing sorting options
     */
    private class SortAdapter extends RecyclerView.Adapter<ProductActivity.SortAdapter.SortViewHolder> {

        private ArrayList<String> items;

        public SortAdapter(ArrayList<String> items) {
            this.items = items;
        }


        @Override
        public ProductActivity.SortAdapter.SortViewHolder onCreateViewHolder(@NonNull ViewGroup group, int viewType) {
            return inflateViewHolder(group, viewType);
        }

        @Override
        public int getItemCount() {
            return this.items.size();
        }

        @Override
        public int getItemViewType(int pos) {
            return 0;
        }

        @Override
        public void onBindViewHolder(@NonNull ProductActivity.SortAdapter.SortViewHolder holder, int position) {
            bindViewHolderAt(holder, position);
        }

        public SortViewHolder inflateViewHolder(ViewGroup group, int viewType) {
            View rowView = LayoutInflater.from(group.getContext()).inflate(R.layout.list_item_text, null);
            return new SortViewHolder(rowView);
        }

        public void bindViewHolderAt(final SortViewHolder hd, int i) {
            hd.itemText.setText(items.get(i));
            if ((selectedSortIndex!=-1) && ((selectedSortIndex == i))) {
                hd.selectedIcon.setVisibility(View.VISIBLE);
                hd.selectedIcon.setColorFilter(getResources().getColor(R.color.sort_filter_selected_text_color));
            }
            hd.itemLayout.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    try {
                        boolean connected = networkUtils.isConnected();
                        if (connected) {

                            String prevSortValue = "";
                            if (selectedSortIndex != -1) {
                                // The previous option's id text is compared with the new option's
                                // sort_by below. The sort is cleared only when those two strings
                                // match, ignoring case.
                                prevSortValue = sortItems.get(selectedSortIndex).getId().toString();
                                selectedSortIndex = i;
                            } else {
                                selectedSortIndex = i;
                            }

                            //Applying sorting on the products
                            sortOrder = sortItems.get(selectedSortIndex).getSort_by();
                            if ((!TextUtils.isEmpty(prevSortValue)) &&
                                    (prevSortValue.equalsIgnoreCase(sortOrder))) {
                                sortOrder = "";
                                // -1 means no option is selected, and the row icon is not
                                // highlighted for any row.
                                selectedSortIndex = -1;
                            }


                            // These views are switched before the reload starts. showProductResult
                            // switches progressBar and the list back when the response arrives.
                            progressBar.setVisibility(View.VISIBLE);
                            productList.setVisibility(View.GONE);
                            footerProgress.setVisibility(View.GONE);
                            resetProductList();
                            // Scroll To Top
                            if (productList != null)
                                productList.c(0);

                            loadProducts2();

                            if (!TextUtils.isEmpty(sortOrder))
                                showMessage(getString(R.string.sort_select_message)+ "  "+ sortItems.get(selectedSortIndex).getName());
                            // The tap is tracked even when it cleared the sort.
                            trackSortSelected(items.get(i).toString());
                            if (bottomSheetDialog != null && bottomSheetDialog.isShowing())
                                bottomSheetDialog.dismiss();
                        } else {
                            // show message to connect internet
                            showMessage(getString(R.string.internet_unavailble));
                        }
                        // This runs whether or not the device was connected, so the style is
                        // refreshed even when no reload was started.
                        updateSortStyle();

                    } catch (Exception e) {
                    }


                }
            });

        }

        public class SortViewHolder extends RecyclerView.ViewHolder {

            TextView itemText;
            ImageView selectedIcon;
            ConstraintLayout itemLayout;

            public SortViewHolder(View convertView) {
                super(convertView);
                itemLayout = (ConstraintLayout) convertView.findViewById(R.id.sort_list_item_main);
                itemText = (TextView) convertView.findViewById(R.id.txtListItem);
                selectedIcon = (ImageView) convertView.findViewById(R.id.imgview_selected);
            }
        }
    }

}
