/*
 * Builds a configurable home screen as a list of sections held in layoutModels and shown through
 * adapter2 in a RecyclerView. fetchHomeConfig requests the "home_page" config, fills layoutModels
 * through populateRecyclerView, and checkLayoutsLoaded decides when every section is settled.
 * Requests go to the hosting BaseActivity through sendRequest3, and the replies come back as
 * Message objects to MessageHandler through the shared messenger. Per-section helpers replace or
 * drop entries in layoutModels by position, fill nested grids, apply product stickers and load
 * prices. Each of them ends with an adapter refresh so the list matches the data.
 */
package ecommerce.plobalapps.preview.fragments;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Messenger;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import androidx.recyclerview.widget.RecyclerView;
import com.shopify.buy3.Storefront;
import com.squareup.picasso.Callback;
import ecommerce.plobalapps.preview.R;
import ecommerce.plobalapps.preview.activities.BaseActivity;
import ecommerce.plobalapps.preview.activities.MainActivityContainer;
import ecommerce.plobalapps.preview.cache.AnalyticsLogger;
import ecommerce.plobalapps.preview.cache.AnalyticsTracker;
import ecommerce.plobalapps.preview.cache.AppDetailsProvider;
import ecommerce.plobalapps.preview.vision.barcode.BarcodeCaptureActivity;
import ecommerce.plobalapps.shopify.common.DynamicLayoutUtility;
import ecommerce.plobalapps.shopify.common.GetConfigHandler;
import ecommerce.plobalapps.shopify.requests.GetLayoutRequest;
import ecommerce.plobalapps.shopify.requests.cart.CartSyncHelper;
import ecommerce.plobalapps.shopify.sync.CartSync;

import io.a.h_2;
import java.util.ArrayList;
import java.util.LinkedHashMap;

import org.json.JSONArray;
import org.json.JSONObject;
import plobalapps.android.baselib.ImageLoaderFactory;
import plobalapps.android.baselib.callbacks.TaskCallback;
import plobalapps.android.baselib.customView.DotProgressBar;
import plobalapps.android.baselib.customView.PAGridLayoutManager;
import plobalapps.android.baselib.model.BannerModel;
import plobalapps.android.baselib.model.ConfigModel;
import plobalapps.android.baselib.model.LayoutModel;
import plobalapps.android.baselib.model.ProductModel;
import plobalapps.android.baselib.model.Variant;
import plobalapps.android.baselib.utils.AppConfig;
import plobalapps.android.baselib.utils.DataManager;
import plobalapps.android.baselib.utils.ErrorConstants;
import plobalapps.android.baselib.utils.ErrorReportTask;
import plobalapps.android.baselib.utils.Logger;

public class HomeFragment3 extends BaseFragment {
    /**
     * Section list shared by the adapter and every loader below. Entries are addressed by adapter
     * position, so removing or inserting one shifts the positions of all later sections.
     */
    public ArrayList<LayoutModel> layoutModels;
    boolean isLoading = false;
    /**
     * Set from the config's tap_to_refresh flag in handleConfig; it selects which branch reads the
     * new-updates flag.
     */
    public boolean isRefreshing = false;
    /**
     * Set from the config's is_new_updates_available flag. When true, handleConfig keeps the new
     * layouts in pendingLayouts and shows newUpdatesText.
     */
    public boolean isEmpty = false;
    int bottomMargin = 0;
    /**
     * Layouts from configModel.object3, held aside while newer updates are flagged instead of
     * being displayed.
     */
    private ArrayList<LayoutModel> pendingLayouts;
    private String appFeatureId;
    private DataManager dataManager;
    private RecyclerView recyclerView;
    private HomeAdapter adapter2;
    /**
     * Prefix for every log and analytics entry written here.
     */
    private String logTag = "HomPgNew-";
    /**
     * When true, sendRequest3 drops requests with key 2 (TOP_BANNER_DATA).
     */
    private boolean isDataLoaded = false;

    @Override
    public void onResume() {
        super.onResume();
        // When offline with a data_source_api section present, the list goes through
        // populateRecyclerView(null). Otherwise the existing adapter is told to rebind, so views
        // pick up changes made while the fragment was paused.
        if (hasDataSourceLayout()) {
            populateRecyclerView(null);
        } else {
            adapter2.notifyDataSetChanged();
        }
    }

    /**
     * Forwards a request code and its bundle to the hosting BaseActivity, passing messenger so the
     * reply is delivered to MessageHandler. Nothing is sent while the fragment has no activity.
     */
    public void sendRequest3(int key,
                             Bundle bundle) {

        // Key 2 is the top banner request, and it is not repeated once data is loaded.
        if (key == 2 && isDataLoaded) return;

        String message = "sendRequest : ";

        // Builds the label for the log line only; it has no effect on the request. For example key
        // 18 gives "sendRequest : HOME_FEATURED_PRODUCT_REQUEST", and an unlisted key such as 7
        // gives "sendRequest : NOT FOUND".
        message = (key == 11 ? message += "MORE_PAGE_INFO_REQUEST" :
                key == 38 ? message += "MORE_PAGE_MORE_REQUEST" :
                        key == 29 ? message += "PRODUCT_TITLE_REQUEST" :
                                key == 2 ? message += "TOP_BANNER_DATA" :
                                        key == 10 ? message += "WISHLIST_REQUEST" :
                                                key == 18 ? message += "HOME_FEATURED_PRODUCT_REQUEST" :
                                                        (message += "NOT FOUND"));


        Logger.log(logTag, message);
        if (getActivity() != null) {
            BaseActivity baseActivity = (BaseActivity) getActivity();
            baseActivity.sendRequest(key, bundle, messenger);
        }
    }

    /**
     * Receives replies from BaseActivity.sendRequest through messenger and routes them by
     * msg.what: 10 goes to handleLimespotMessage, 55 to the product list handler and 59 to the
     * collection handler. Any other code falls to the default Handler behaviour.
     */
    private class MessageHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 10:
                    handleLimespotMessage(msg);
                    break;
                case 55:
                    handleProductListMessage(msg);
                    break;
                case 59:
                    handleCollectionMessage(msg);
                    break;
                default:
                    super.handleMessage(msg);
                    break;
            }
        }
    }

    /**
     * Created once per fragment and handed to every sendRequest3 call, so all replies arrive on
     * the same MessageHandler.
     */
    private final Messenger messenger = new Messenger(new MessageHandler());
    private AppDetailsProvider appDetailsProvider;

    /**
     * Counts the sections that need no further loading. When the count equals the section total,
     * it saves an empty "home_arrangement" cache entry for appFeatureId and calls
     * populateRecyclerView(null). An empty list also matches, because 0 equals 0.
     */
    private void checkLayoutsLoaded(boolean skipProductQuery) {
        if (layoutModels != null) {
            int length = layoutModels.size();
            int count = 0;
            for (int i = 0; i < length; i++) {
                LayoutModel layoutModel = layoutModels.get(i);
                // The search bar placeholder never loads data, so it always counts as settled.
                if (!layoutModel.getType().equalsIgnoreCase("HOME_DUMMY_SEARCH_BAR")) {
                    // Banner, promo, staggered and shelf types count only when their limit is 0.
                    if (layoutModel.getType().equalsIgnoreCase("card_banner") ||
                            layoutModel.getType().equalsIgnoreCase("banner") ||
                            layoutModel.getType().equalsIgnoreCase("promo") ||
                            layoutModel.getType().equalsIgnoreCase("announcement_promo") ||
                            layoutModel.getType().equalsIgnoreCase("staggered") ||
                            layoutModel.getType().equalsIgnoreCase("dynamic_shelf") ||
                            layoutModel.getType().equalsIgnoreCase("banner_dynamic_shelf")) {
                        if (layoutModel.getLimit() == 0) {
                            count++;
                        }
                    } else if (layoutModel.getLimit() == 0 || (skipProductQuery && ((layoutModel.getProductModel() == null && !layoutModel.isIs_request_sent()) || (layoutModel.getProductModel() != null && layoutModel.getProductModel().size() == 0 && !layoutModel.isIs_request_sent())))) {
                        // Every other type counts when its limit is 0. When skipProductQuery is
                        // true, it also counts when its product list is null or empty and no
                        // request was sent for it. Example: a search bar, a banner with limit 0,
                        // and a section with limit 4, null products and no request sent. This
                        // gives a count of 3 of 3 with skipProductQuery true, but 2 of 3 with
                        // false.
                        count++;
                    }
                } else {
                    count++;
                }

            }
            if (count == length) {
                saveCache("caching", "home_arrangement" + appFeatureId, "");
                populateRecyclerView(null);
            }
        }
    }

    // Shows a blocking progress dialog while the cart is synced
    private void clearCacheWithDialog() {
        // Does nothing unless cart sync is enabled in AppConfig.
        if (AppConfig.AppFlags.cartSyncEnabled) {
            final ProgressDialog progressDialog = new ProgressDialog(activity);
            // Not cancelable, so the dialog stays up until syncCart reports back.
            progressDialog.setCancelable(false);
            progressDialog.setMessage(getString(R.string.please_wait));
            progressDialog.show();
            CartSyncHelper.instance.syncCart(activity, new TaskCallback() {
                @Override
                public void onTaskCompleted(Object obj) {
                    progressDialog.dismiss();
                }

                // The dialog is dismissed on failure too; otherwise the non-cancelable dialog
                // would stay on screen.
                @Override
                public void onTaskFailed(Object obj) {
                    progressDialog.dismiss();
                }
            });
        }
    }

    /**
     * Hidden whenever a non-empty list is displayed.
     */
    private View emptyView;

    /**
     * Replaces layoutModels only when a list is passed. A non-empty list refreshes the adapter and
     * shows the RecyclerView. Null or empty keeps the current list, hides the RecyclerView and
     * shows an error text.
     */
    private void populateRecyclerView(ArrayList<LayoutModel> arrayList) {
        if (arrayList != null)
            this.layoutModels = arrayList;
        if ((arrayList != null) && arrayList.size() > 0) {
            adapter2.notifyDataSetChanged();
            emptyView.setVisibility(View.GONE);
            recyclerView.setVisibility(View.VISIBLE);
        } else {
            AnalyticsLogger.log(logTag + "populateRecyclerView-arrayList-size-0");
            recyclerView.setVisibility(android.view.View.GONE);
            // When offline the error is check_internet; when online it is the generic error_msg.
            if (networkChecker.isConnected())
                showError(getString(R.string.error_msg));
            else
                showError(getString(R.string.check_internet));
        }
    }

    /**
     * Handles reply code 10. On a successful request it may show a wishlist toast. It then redraws
     * only the changed product inside the nested adapter stored in adapterByPosition under the
     * section's adapter position.
     */
    private void handleLimespotMessage(Message msg) {
        try {
            Bundle bundle = msg.getData();
            boolean status = bundle.getBoolean("REQUEST_STATUS");
            if (status) {
                if (!isPrefetchDone) {
                    int id = bundle.getInt("ID");
                    // The toast text depends on the returned ID. Equal to dataManager.WISHLIST_ID
                    // shows adding_to_wishlist; anything else shows remove_from_wishlist.
                    if (id != dataManager.WISHLIST_ID)
                        showToast(getResources().getString(R.string.remove_from_wishlist));
                    else
                        showToast(getResources().getString(R.string.adding_to_wishlist));


                    isPrefetchDone = false;
                }
                int adapterPosition = bundle.getInt("adapter_position");
                int productPosition = bundle.getInt("product_position");
                // Only the single product item is rebound, not the whole home list. If no holder
                // is stored for that position, the map returns null and the resulting exception is
                // reported below.
                adapterByPosition.get(String.valueOf(adapterPosition)).innerAdapter.notifyItemChanged(productPosition);
            }

        } catch (Exception e) {
            e.printStackTrace();
            // Failures are printed and sent to ErrorReportTask instead of propagating out of the
            // handler.
            new ErrorReportTask(activity, e, ErrorConstants.errorTitle, ErrorConstants.errorMessage, getClass().getSimpleName()).execute();
        }
    }

    /**
     * Read in handleLimespotMessage before a wishlist toast is shown.
     */
    private boolean isPrefetchDone = false;

    /**
     * Copies the show_video preference, default false, into isLoadingData.
     */
    private void loadShowVideoSetting() {
        isLoadingData = preferences.getBoolean(getString(R.string.show_video), false);
    }

    /**
     * Reviews block from the home config, kept after parsing.
     */
    private JSONObject configJson;
    /**
     * Built from configJson by AnalyticsTracker.parseReviews.
     */
    private ArrayList<Storefront.HasMetafieldsIdentifier> metafieldIdentifiers;
    /**
     * While false, handleConfig sets the toolbar title from feature "24".
     */
    private boolean adEnabled;

    private TextView newUpdatesText;
    private RelativeLayout searchBar;
    /**
     * Requests the "home_page" config with the given JSON and applies each ConfigModel it emits in
     * handleConfig. Errors only change the search bar.
     */
    private void fetchHomeConfig(final JSONObject jsonObject) {

        new GetConfigHandler(activity.getApplicationContext(), "home_page", jsonObject)
                .sendRequest()
                .a(io.a.a.b.a_2.a())
                .b(io.a.i.a_2.b())
                .a(new io.a.f.a_2() {
                    @Override
                    public void onNext(Object o) {
                        handleConfig((ConfigModel) o);
                    }


                    public void handleConfig(final ConfigModel configModel) {
                        try {
                            // The reply may arrive after the fragment has left its activity, and
                            // touching views or resources then would fail, so the method stops
                            // here.
                            if (!HomeFragment3.this.isAdded())
                                return;

                            if (!adEnabled) {
                                // The toolbar title is the feature_name of feature "24".
                                try {
                                    JSONObject jsonObject = currencyFormatter.getFeatureDetails("24");
                                    ((BaseActivity) activity).setToolbarTitle(jsonObject.getString("feature_name"));
                                } catch (Exception ignored) {
                                }
                            }



                        // The bar appears after a 200 ms delay through showSearchBar, which also
                        // wires the tap to openSearch. Otherwise the bar is hidden.
                        if(AppConfig.config.getMenuThemeModel()!=null && AppConfig.config.getMenuThemeModel().isShow_search_on_top())
                        searchBar.postDelayed(this::showSearchBar, 200);
                       else
                            searchBar.setVisibility(View.GONE);

                            // object4 carries flags. tap_to_refresh is read only when present and
                            // not null; otherwise isRefreshing keeps its previous value.
                            JSONObject object = null;
                            if (configModel.object4 != null && configModel.object4 instanceof JSONObject) {
                                object = (JSONObject) configModel.object4;
                                if (!object.isNull("tap_to_refresh"))
                                    isRefreshing = object.getBoolean("tap_to_refresh");
                            }

                            // Both branches display object1 and then run
                            // checkLayoutsLoaded(false). Only the refresh branch reads
                            // is_new_updates_available and may store object3 in pendingLayouts.
                            if (isRefreshing) {
                                if (object != null && !object.isNull("is_new_updates_available")) {
                                    isEmpty = object.getBoolean("is_new_updates_available");
                                    if (isEmpty && configModel.object3 != null) {
                                        pendingLayouts = (ArrayList<LayoutModel>) configModel.object3;
                                    }
                                }
                                if (configModel.object1 != null) {
                                    ArrayList<LayoutModel> arrayList = (ArrayList<LayoutModel>) configModel.object1;
                                    populateRecyclerView(arrayList);
                                    checkLayoutsLoaded(false);
                                }
                            } else {
                                if (configModel.object1 != null) {
                                    ArrayList<LayoutModel> arrayList = (ArrayList<LayoutModel>) configModel.object1;
                                    populateRecyclerView(arrayList);
                                    checkLayoutsLoaded(false);
                                }
                            }
                            // object2 may carry a "reviews" object, which is wrapped in a one-item
                            // list for parseReviews. Parse errors are ignored, leaving the earlier
                            // configJson and metafieldIdentifiers in place.
                            if (configModel.object2 != null) {
                                try {
                                    JSONObject jsonObject1 = (JSONObject) configModel.object2;
                                    if (!jsonObject1.isNull("reviews")) {
                                        configJson = jsonObject1.getJSONObject("reviews");
                                    }
                                    if (configJson != null) {
                                        ArrayList<JSONObject> reviewList = new ArrayList<>();
                                        reviewList.add(configJson);
                                        metafieldIdentifiers = AnalyticsTracker.Companion.parseReviews(reviewList);
                                    }
                                } catch (Exception ignored) {
                                }
                            }

                            // Brought to the front so the updates notice sits above the list.
                            if (isEmpty) {
                                newUpdatesText.setVisibility(View.VISIBLE);
                                newUpdatesText.bringToFront();
                            }

                            // When offline with a data_source_api section, the list goes through
                            // populateRecyclerView(null) again after the config is applied.
                            if (hasDataSourceLayout()) {
                                populateRecyclerView(null);
                            }
                        } catch (Exception e) {
                            new ErrorReportTask(activity, e, ErrorConstants.errorTitle, ErrorConstants.errorMessage, HomeFragment3.class.getSimpleName()).execute();
                        }

                    }

                    // Makes the bar visible in the theme background colour, raises it above the
                    // list and opens search on tap.
                    private void showSearchBar() {
                        searchBar.setVisibility(View.VISIBLE);
                        searchBar.setBackgroundColor(currencyFormatter.getBackgroundColor());
                        searchBar.bringToFront();
                        searchBar.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                openSearch();
                            }
                        });
                    }

                    @Override
                    public void onError(Throwable e) {
                        // On a config error the bar is still shown when the theme asks for it on
                        // top or the menu type is "7". No click listener is attached on this path.
                        if(AppConfig.config.getMenuThemeModel()!=null && AppConfig.config.getMenuThemeModel().isShow_search_on_top()||
                                (!TextUtils.isEmpty(AppConfig.config.getMenu_type()) && AppConfig.config.getMenu_type().equalsIgnoreCase("7"))) {
                            searchBar.setVisibility(View.VISIBLE);
                            searchBar.setBackgroundColor(currencyFormatter.getBackgroundColor());
                            searchBar.bringToFront();
                        }

                    }

                    @Override
                    public void onComplete() {

                    }
                });
    }


    /**
     * Chooses between the barcode scanner and the search screen. With barcode search off, or the
     * stored camera flag false, it opens MainActivityContainer with search feature details.
     * Otherwise it starts BarcodeCaptureActivity with autofocus on and flash off.
     */
    private void openSearch() {
        boolean isBarcodeSearchEnabled = preferences.getBoolean(getString(R.string.barcode_scanner), false);
        String searchLayoutID = preferences.getString(getString(R.string.integrations) + getString(R.string.search) + "layout_id", "");

        if (isBarcodeSearchEnabled) {
            // rc is compared below with PackageManager's PERMISSION_GRANTED and PERMISSION_DENIED.
            int rc = androidx.core.content.e_2.a(activity, android.Manifest.permission.CAMERA);

            // The stored flag is synced to the current permission state only when the flag already
            // exists. For example, stored false with rc granted becomes true, and stored true with
            // rc denied becomes false.
            if (preferences.contains(getString(R.string.has_camera_permission))) {
                if (!preferences.getBoolean(getString(R.string.has_camera_permission), true) && rc == PackageManager.PERMISSION_GRANTED) {
                    updateCameraPermission(getString(R.string.has_camera_permission), true);
                } else if (preferences.getBoolean(getString(R.string.has_camera_permission), true) && rc == PackageManager.PERMISSION_DENIED) {
                    updateCameraPermission(getString(R.string.has_camera_permission), false);
                }
            }
            // With no stored flag the default true applies, so the scanner opens.
            if (preferences.getBoolean(getString(R.string.has_camera_permission), true)) {
                Intent intent = new Intent(activity, BarcodeCaptureActivity.class);
                intent.putExtra("AutoFocus", true);
                intent.putExtra("UseFlash", false);
                startActivity(intent);
            } else {
                try {
                    // The search screen is described by a JSON string under feature_details
                    // holding container_id and feature_name.
                    JSONObject jsonObject = new JSONObject();
                    jsonObject.put("container_id", "CONTAINER_SEARCH");
                    jsonObject.put("feature_name", getString(R.string.search));
                    Intent intent = new Intent(activity, MainActivityContainer.class);
                    intent.putExtra("feature_details", jsonObject.toString());
                    startActivity(intent);
                    activity.overridePendingTransition(R.anim.shopify_right_in, R.anim.shopify_left_out);
                } catch (Exception ignored) {
                }

                activity.overridePendingTransition(R.anim.shopify_right_in, R.anim.shopify_left_out);
            }
        } else {
            try {
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("container_id", "CONTAINER_SEARCH");
                jsonObject.put("feature_name", getString(R.string.search));
                Intent intent = new Intent(activity, MainActivityContainer.class);
                intent.putExtra("feature_details", jsonObject.toString());
                startActivity(intent);
                activity.overridePendingTransition(R.anim.shopify_right_in, R.anim.shopify_left_out);
            } catch (Exception ignored) {

            }

            activity.overridePendingTransition(R.anim.shopify_right_in, R.anim.shopify_left_out);

        }
    }

    /**
     * Replaces the section at position with one built from the layout fetched for redirect_id, or
     * drops it. The holder's layout is shown while the fetch runs and hidden once a non-empty
     * response is handled.
     */
    private void loadDynamicLayout(String redirect_id, final int position, final HomeAdapter.CollectionViewHolder holder) {
        // An empty redirect_id or no connection skips the fetch and removes the section straight
        // away in the else branch.
        if (!TextUtils.isEmpty(redirect_id) && networkChecker.isConnected()) {
            holder.collectionsLayout.setVisibility(View.VISIBLE);
            final LayoutModel target = position >= 0 && position < layoutModels.size() ? layoutModels.get(position) : null;
            GetLayoutRequest getLayout = new GetLayoutRequest();
            getLayout.fetch(redirect_id).b(io.a.i.a_2.b()).a(io.a.a.b.a_2.a()).a(new h_2() {
                @Override
                public void onSubscribe(io.a.b.b_2 d) {

                }

                @Override
                public void onNext(Object o) {
                    handleDynamicLayout((String) o);
                }

                public void handleDynamicLayout(String response) {
                    // An empty response leaves both the list and the holder unchanged.
                    if (!TextUtils.isEmpty(response)) {
                        try {
                            holder.collectionsLayout.setVisibility(View.GONE);
                            int index = layoutModels.indexOf(target);
                            if (index < 0) return;
                            JSONObject jsonObject = new JSONObject(response);
                            DynamicLayoutUtility dynamicLayoutUtility = DynamicLayoutUtility.getInstance();
                            CartSync cartSync = CartSync.getInstance(activity.getApplicationContext());
                            LayoutModel model = new LayoutModel();
                            model.setPosition(index);
                            // A fresh LayoutModel carrying only the position is passed in. A null
                            // result means the JSON gave no usable section, and the entry is
                            // removed.
                            LayoutModel layoutModel = dynamicLayoutUtility.getHomeLayoutModel(activity, model, jsonObject, cartSync);
                            if (layoutModel != null) {
                                // Removing and then adding at the same index keeps the list size
                                // and the positions of all later sections unchanged.
                                layoutModels.remove(index);
                                if (!TextUtils.isEmpty(AppConfig.config.getMenu_type()) && AppConfig.config.getMenu_type().equalsIgnoreCase("7"))
                                    layoutModels.add(index, layoutModel);
                                else
                                    layoutModels.add(index, layoutModel);
                            } else {
                                // Removal shifts every later section down one index. For example,
                                // removing index 2 of 5 moves indices 3 and 4 to 2 and 3.
                                layoutModels.remove(index);
                            }
                            adapter2.notifyDataSetChanged();
                        } catch (Exception e) {
                            layoutModels.remove(target);
                            adapter2.notifyDataSetChanged();
                        }
                    }
                }

                @Override
                public void onError(Throwable e) {
                    // Skipped once the fragment is detached, since its list and views may no
                    // longer be in use.
                    if (isAdded()) {
                        try {
                            layoutModels.remove(target);
                            adapter2.notifyDataSetChanged();
                            holder.collectionsLayout.setVisibility(View.GONE);
                        } catch (Exception ignored) {
                        }
                    }
                }

                @Override
                public void onComplete() {

                }
            });
        } else {
            try {
                layoutModels.remove(position);
                adapter2.notifyDataSetChanged();
                // Clears any earlier content from the holder before hiding it.
                holder.collectionsLayout.removeAllViews();
                holder.collectionsLayout.setVisibility(View.GONE);
            } catch (Exception ignored) {
            }
        }

    }

    // Only the first sticker whose conditions match is applied
    public void applyProductSticker(LinearLayout bottomLayoutProduct, ImageView stickerOverlay,
                                    TextView imageTitle,
                                    Variant variant,
                                    ProductModel productModel,
                                    ImageView productImage,
                                    DotProgressBar stickerLoader) {
        // The whole body is guarded, so a JSON or view error leaves the views as they were at that
        // point.
        try {
            // Stickers come from the product_image_sticker preference as a JSON array; an empty
            // value means no sticker handling.
            String productStickers = preferences.getString("product_image_sticker", "");
            if (!TextUtils.isEmpty(productStickers)) {
                JSONArray productStickersArray = new JSONArray(productStickers);
                for (int i = 0; i < productStickersArray.length(); i++) {
                    JSONObject stickerObject = productStickersArray.getJSONObject(i);
                    // A sticker is considered only with show true, a non-null and non-empty
                    // conditions array, and a non-null variant.
                    if (stickerObject.has("show") && stickerObject.getBoolean("show")) {
                        if (!stickerObject.isNull("conditions")) {
                            JSONArray conditionsJsonArray = stickerObject.getJSONArray("conditions");
                            if (conditionsJsonArray.length() > 0 && variant != null) {
                                // The variant in object1 and the product in object2 are the inputs
                                // for matchesConditions.
                                ConfigModel configModel = new ConfigModel();
                                configModel.object1 = variant;
                                configModel.object2 = productModel;
                                boolean conditionMatch = appDetailsProvider.matchesConditions(conditionsJsonArray, configModel);
                                if (conditionMatch) {
                                    bottomLayoutProduct.setVisibility(View.VISIBLE);
                                    // The title is hidden so the sticker container takes its place
                                    // above the image.
                                    imageTitle.setVisibility(View.GONE);
                                    bottomLayoutProduct.bringToFront();
                                    if (stickerObject.has("type")) {
                                        String type = stickerObject.getString("type");
                                        if (!TextUtils.isEmpty(type)) {
                                            if (type.equalsIgnoreCase("image")) {
                                                String url = stickerObject.getString("url");
                                                if (!TextUtils.isEmpty(url)) {
                                                    // The loader stays visible until the image load
                                                    // reports back. Success shows the overlay; failure
                                                    // only hides the loader.
                                                    stickerLoader.setVisibility(View.VISIBLE);
                                                    ImageLoaderFactory.getLoader(activity).load(url).into(stickerOverlay, new Callback() {
                                                        @Override
                                                        public void onSuccess() {
                                                            // The isAdded check avoids touching views after the
                                                            // fragment is detached.
                                                            if (isAdded()) {
                                                                stickerOverlay.setVisibility(View.VISIBLE);
                                                                stickerLoader.setVisibility(View.GONE);
                                                            }
                                                        }

                                                        @Override
                                                        public void onError() {
                                                            if (isAdded()) {
                                                                stickerLoader.setVisibility(View.GONE);
                                                            }
                                                        }
                                                    });
                                                }
                                            }
                                        }
                                    }
                                    // Position errors are ignored so sizing still runs.
                                    if (stickerObject.has("position")) {
                                        try {
                                            String stickerPosition = stickerObject.getString("position");
                                            AnalyticsTracker.Companion.applyPosition(bottomLayoutProduct, stickerPosition, productImage);
                                        } catch (Exception ignored) {
                                        }
                                    }

                                    try {

                                        if (stickerObject.has("image_layout")) {
                                            JSONObject imageLayoutJsonObject = stickerObject.getJSONObject("image_layout");
                                            // Both sizes scale from the image's layout-param
                                            // width. For example, width 300 with width_multiplier
                                            // 0.25 gives 75, and height_multiplier 0.2 gives 60.
                                            double productImageWidth = productImage.getLayoutParams().width;
                                            if (imageLayoutJsonObject.has("width_multiplier")) {
                                                double widthMultiplier = imageLayoutJsonObject.getDouble("width_multiplier");
                                                int stickerWidth = (int) (widthMultiplier * productImageWidth);
                                                stickerOverlay.getLayoutParams().width = stickerWidth;
                                            }
                                            if (imageLayoutJsonObject.has("height_multiplier")) {
                                                double heightMultiplier = imageLayoutJsonObject.getDouble("height_multiplier");
                                                int stickerHeight = (int) (productImageWidth * heightMultiplier);
                                                stickerOverlay.getLayoutParams().height = stickerHeight;
                                            }
                                        }

                                    } catch (Exception e) {
                                        Logger.logError("error", e.getMessage());
                                    }
                                    break;
                                } else {
                                    // A non-matching sticker hides the container, but the loop
                                    // goes on, so a later match can show it again.
                                    bottomLayoutProduct.setVisibility(View.GONE);
                                }
                            }
                        }
                    }
                }
            }
        } catch (Exception ignored) {
        }


    }

    /**
     * Puts a two-column grid of the section's banners into the holder when at least one banner
     * falls within the limit. The grid adapter receives the whole LayoutModel.
     */
    private void populateNestedGrid(HomeAdapter.CollectionViewHolder holder, LayoutModel layoutModel) {
        try {
            ArrayList<BannerModel> bannerModels = layoutModel.getList();
            int finalSize = bannerModels.size();
            // finalSize becomes the smaller of list size and limit. For example, 5 banners with
            // limit 4 give 4, and 3 banners with limit 10 give 3. Limit 0 gives 0, and nothing is
            // inflated.
            if (finalSize > layoutModel.getLimit()) {
                finalSize = layoutModel.getLimit();
                ArrayList<BannerModel> twoItemsList = new ArrayList<>();
                for (int j = 0; j < finalSize; j++) {
                    twoItemsList.add(bannerModels.get(j));
                }
                finalSize = twoItemsList.size();
            }
            if (finalSize > 0) {
                // Clears earlier content so a rebound holder does not stack grids.
                holder.collectionsLayout.removeAllViews();
                View gridLayout = getLayoutInflater().inflate(R.layout.recyclerview, null);
                RecyclerView product_recyclerview = gridLayout.findViewById(R.id.product_recyclerview);
                product_recyclerview.setLayoutManager(new PAGridLayoutManager(activity, 2));
                product_recyclerview.setHasFixedSize(true);
                BannerGridAdapter bannerGridAdapter = new BannerGridAdapter(layoutModel);
                product_recyclerview.setAdapter(bannerGridAdapter);
                holder.collectionsLayout.addView(gridLayout);
            }
        } catch (Exception e) {
            // Errors such as a null banner list hide the section and are reported.
            holder.collectionsLayout.setVisibility(View.GONE);
            new ErrorReportTask(activity, e, ErrorConstants.errorTitle, ErrorConstants.errorMessage, getClass().getSimpleName()).execute();
        }
    }

    /**
     * True only when offline and at least one section has type data_source_api; always false while
     * connected.
     */
    private boolean hasDataSourceLayout() {
        boolean isNetAvailable = networkChecker.isConnected();
        if (!isNetAvailable) {
            if (layoutModels != null && layoutModels.size() > 0) {
                boolean hasDSLayout = false;
                for (int k = 0; k < layoutModels.size(); k++) {
                    if (layoutModels.get(k).getType().equalsIgnoreCase("data_source_api")) {
                        hasDSLayout = true;
                        break;
                    }
                }
                return hasDSLayout;
            }
        }
        return false;
    }

    /**
     * Set from the show_video preference in loadShowVideoSetting.
     */
    private boolean isLoadingData;

    /**
     * Starts a price fetch for products and returns the adapter's current product list right away,
     * or null without an adapter, rather than the list handed to the callback.
     */
    private ArrayList<ProductModel> loadProductPrices(ArrayList<ProductModel> products, final ProductAdapter productAdapter, final boolean refresh, final TextView offerPrice, final TextView originalPrice) {
        appDetailsProvider.fetchProducts(activity.getApplicationContext(), products, "",  null, true, true, new TaskCallback() {
            @Override
            public void onTaskCompleted(Object obj) {

                // With an adapter and refresh true, the adapter redraws. In every other case the
                // two TextViews get prices from the first variant of the first returned product,
                // so the result must hold at least one product with a variant.
                if (productAdapter != null && refresh) {
                    productAdapter.notifyDataSetChanged();
                } else {
                    originalPrice.setText(currencyFormatter.format(String.valueOf(((Variant) ((ArrayList<ProductModel>) obj).get(0).getVariantList().get(0)).getOriginal_price())));

                    String priceText = currencyFormatter.format(String.valueOf(((Variant) ((ArrayList<ProductModel>) obj).get(0).getVariantList().get(0)).getPrice()));
                    // An empty formatted price hides the offer price view instead of showing blank
                    // text.
                    if (!TextUtils.isEmpty(priceText)) {
                        offerPrice.setText(priceText);
                    } else {
                        offerPrice.setVisibility(View.GONE);
                    }
                }

            }

            // A failed fetch changes nothing on screen.
            @Override
            public void onTaskFailed(Object obj) {

            }
        });
        return productAdapter != null ? productAdapter.products : null;
    }

    /**
     * Nested product holders keyed by the home section's adapter position as a string.
     * handleLimespotMessage looks them up to refresh one product.
     */
    private LinkedHashMap<String, HomeAdapter.ProductCollectionViewHolder> adapterByPosition;

}
