package ecommerce.plobalapps.preview.activities;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import ecommerce.plobalapps.preview.R;
import ecommerce.plobalapps.preview.cache.AnalyticsLogger;
import ecommerce.plobalapps.preview.cache.AppDetailsProvider;
import ecommerce.plobalapps.preview.filter.FilterBottomSheet;
import ecommerce.plobalapps.shopify.data.helper.CartSyncHelper;

import java.util.ArrayList;
import java.util.HashMap;
import org.json.JSONObject;
import plobalapps.android.baselib.callbacks.ApiResponseListener;
import plobalapps.android.baselib.callbacks.TaskCallback;
import plobalapps.android.baselib.customView.DotProgressBar;
import plobalapps.android.baselib.model.CategoryModel;
import plobalapps.android.baselib.model.FilterModel;
import plobalapps.android.baselib.model.IntegrationsModel;
import plobalapps.android.baselib.model.LayoutModel;
import plobalapps.android.baselib.model.ProductModel;
import plobalapps.android.baselib.model.SortItems;
import plobalapps.android.baselib.util.AppConfig;
import plobalapps.android.baselib.util.ErrorConstants;
import plobalapps.android.baselib.util.ErrorReportTask;

public class ProductActivity extends BaseActivity implements FilterBottomSheet.ResultListener, ApiResponseListener {
    private RecyclerView productList;
    private DotProgressBar footerProgress;
    private TextView endMessage;
    private TextView infoText;
    private String title;
    public AppDetailsProvider productHelper;
    private LayoutModel layoutModel;
    private IntegrationsModel integrations;
    private CategoryModel category;
    private ArrayList<FilterModel> filters;
    private ImageView filterIcon;
    private ImageView rightIcon;
    private RelativeLayout emptyContainer;
    private Messenger messenger;
    private DotProgressBar progressBar;
    TextView titleView = null;
    TextView subtitleView = null;
    ClickListener clickListener = null;
    AlertDialog dialog = null;
    /**
     * -1 means no sort is chosen. The sort dialog then opens with nothing checked, and the sort
     * label keeps its unselected style.
     */
    private int selectedSortIndex = -1;
    private ArrayList<ProductModel> products = null;
    private ArrayList<SortItems> sortItems = null;
    private ProductAdapter productAdapter = null;
    private String emptyText = "";
    private boolean isLoading = false;
    private String collectionId = "";
    private String sortOrder = "";
    private boolean showItemCount = false;
    private boolean isFiltered = false;
    private long lastUpdateTime = 0L;
    private String appSource = "";
    String sourcePage = "";
    private String layoutId = "version_1";
    private ArrayList<FilterModel> appliedFilters = new ArrayList<>();

    @Override
    public void onResume() {
        super.onResume();
        if (productAdapter != null) {
            productAdapter.notifyDataSetChanged();
        }
        AnalyticsLogger.log("PLPg-onResume");
        if (AppConfig.Limespot.enabled) {
            // Restarting the clock on every resume makes onPause measure only the latest visible
            // stretch, not the whole lifetime of the activity.
            lastUpdateTime = System.currentTimeMillis();
        }

        trackScreenView();

    }

    @Override
    protected void onPause() {
        super.onPause();
        // Reports the time spent on this collection when the Limespot activity log is on
        if (AppConfig.Limespot.enabled) {
            // Only the seconds within the current minute count, so 125 s elapsed gives 5, which
            // fails the check below and is not reported. 47 s gives 47 and is sent.
            long seconds = ((System.currentTimeMillis() - lastUpdateTime) / 1000) % 60;
            if (seconds > 5) {
                Bundle bundle = new Bundle();
                bundle.putString("TAG", "LIMESPOT");
                bundle.putString(getString(R.string.type), "ACTIVTY_LOG");
                bundle.putString("ID", collectionId);
                bundle.putString("CollectionTimeSpend", String.valueOf(seconds));
                if (TextUtils.isEmpty(sourcePage))
                    bundle.putString("SOURCE PAGE", getString(R.string.tag_analytics_category));
                else
                    bundle.putString("SOURCE PAGE", sourcePage);
                // SOURCE is added only when the screen was opened from a Limespot layout that
                // carries extra details.
                if (layoutModel != null && layoutModel.getType().equals("limespot") && !TextUtils.isEmpty(layoutModel.getExtra_details()))
                    bundle.putString("SOURCE", String.valueOf(layoutModel.getExtra_details()));
                bundle.putString("ACTIVTY_LOG", "CollectionTimeSpend");
                // Code 59 is shared with the Limespot product request. The ACTIVTY_LOG value
                // "CollectionTimeSpend" is what separates this report from the "CollectionView"
                // one sent on connect.
                sendMessage(59, bundle);

            }
        }
    }
    /**
     * Screen-view analytics run on every resume. A failure is reported, never thrown.
     */
    private void trackScreenView() {
        try {
            JSONObject eventProperties = new JSONObject();
            String feature_name = getString(R.string.tag_analytics_productlisting);
            eventProperties.put(getString(R.string.tag_analytics_feature_name), feature_name);
            eventProperties.put(getString(R.string.tag_analytics_action), getString(R.string.tag_analytics_screens));
            HashMap<String, Object> globalProperties = new HashMap<>();
            globalProperties.put(getString(R.string.tag_analytics_macro_platform), getString(R.string.tag_analytics_macro_value_platform));
            analyticsTracker.logScreenEvent(globalProperties, eventProperties);
        } catch (Exception e) {
            new ErrorReportTask(this, e, AppConfig.appDetails.getApp_id(), "",
                    getClass().getSimpleName()).execute();
        }
    }
    /**
     * Builds the sort chooser from sortItems, so sortItems must already be filled by the code-12
     * reply before this is shown.
     */
    private void showSortDialog() {
        final ArrayList<String> list = new ArrayList<String>();
        for (int i = 0; i < sortItems.size(); i++) {
            list.add(sortItems.get(i).getName());
        }
        CharSequence[] names = list.toArray(new CharSequence[list.size()]);

        AlertDialog.Builder alertDialogBuilder;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
            alertDialogBuilder = new AlertDialog.Builder(ProductActivity.this, android.R.style.Theme_Material_Light_Dialog_Alert);
        else
            alertDialogBuilder = new AlertDialog.Builder(ProductActivity.this);

        alertDialogBuilder.setTitle(getString(R.string.sort));

        alertDialogBuilder.setSingleChoiceItems(names, selectedSortIndex,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface,
                                        int itemPosition) {
                        AnalyticsLogger.log("PLPg-createSortOptionDialog-setSingleChoiceItems-itemPosition-" + itemPosition);
                        if (userSession.isConnected()) {
                            String previous = "";

                            // previous stays empty when nothing was selected, so a first pick can
                            // never count as a repeat tap.
                            if (selectedSortIndex != -1) {
                                previous = sortItems.get(selectedSortIndex).getId().toString();
                                selectedSortIndex = itemPosition;
                            } else {
                                selectedSortIndex = itemPosition;
                            }

                            sortOrder = sortItems.get(selectedSortIndex).getSort_by();

                            // Choosing the active sort again clears it
                            if (!TextUtils.isEmpty(previous) && previous.equalsIgnoreCase(sortOrder)) {
                                sortOrder = "";
                                selectedSortIndex = -1;
                            }

                            // The full-screen loader replaces the list while the reset list
                            // reloads from the first page with the new order.
                            progressBar.setVisibility(View.VISIBLE);
                            productList.setVisibility(View.GONE);
                            footerProgress.setVisibility(View.GONE);
                            resetProductList();
                            requestProducts();
                            // After a repeat tap clears the sort, sortOrder is empty, so this
                            // lookup never runs with index -1.
                            if (!TextUtils.isEmpty(sortOrder))
                                showMessage(getString(R.string.sort_select_message) + "  " + sortItems.get(selectedSortIndex).getName());

                            // The tapped name is tracked even when the tap cleared the sort.
                            trackSortSelected(names[itemPosition].toString());
                        } else {
                            showMessage(getString(R.string.internet_unavailble));
                        }
                        // The dialog closes on both branches. The style update runs last, so it
                        // reflects the final selectedSortIndex.
                        dialog.dismiss();
                        updateSortStyle();
                    }
                });

        // The click handler dismisses through this field, so it must be assigned before the dialog
        // is shown.
        dialog = alertDialogBuilder.create();
        WindowManager.LayoutParams wmlp = dialog.getWindow().getAttributes();

        wmlp.windowAnimations = R.style.sortDialogAnimation;
        dialog.show();
    }

    private void resetProductList() {
        // Any exception here is swallowed. A null products list throws at clear(), and the adapter
        // is then not notified.
        try {
            if (productList != null)
                productList.f();
            scrollListener.reset();
            products.clear();
            emptyText = "";
            if (null != productAdapter) {
                productAdapter.notifyDataSetChanged();
            }
        } catch (Exception ignored) {
        }
    }
    private void trackSortSelected(String param) {
        try {
            JSONObject properties = new JSONObject();
            properties.put(getString(R.string.tag_analytics_feature_name), getString(R.string.tag_analytics_productlisting));
            properties.put(getString(R.string.tag_analytics_action), getString(R.string.action_product_sort));
            HashMap<String, Object> globalProperties = new HashMap<>();
            globalProperties.put(getString(R.string.tag_analytics_macro_send_nothing), String.valueOf(1));
            globalProperties.put(getString(R.string.tag_analytics_macro_platform), getString(R.string.tag_analytics_macro_value_platform));
            globalProperties.put(getString(R.string.tag_analytics_macro_ecom_platform), getString(R.string.tag_analytics_macro_value_ecom_platform));
            globalProperties.put(getString(R.string.tag_analytics_macro_sorting_option), param);
            analyticsTracker.trackEvent(globalProperties, properties);
        } catch (Exception e) {
            new ErrorReportTask(this, e, ErrorConstants.APP_ID,
                    ErrorConstants.EXTRA, getClass().getSimpleName()).execute();
        }
    }
    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        AnalyticsLogger.log("PLPg-onNewIntent");
        if (Intent.ACTION_SEARCH.equals(intent.getAction())) {
            handleIntent(intent);
        }
    }

    /**
     * A search intent brings its own product list instead of a collection to load.
     */
    private void handleIntent(Intent intent) {
        try {
            if (intent.hasExtra(getString(R.string.title)))
                title = intent.getStringExtra(getString(R.string.title));
            updateTitle(title);
            products = (ArrayList<ProductModel>) intent.getExtras().getParcelable(getResources().getString(R.string.product_list));

            // A missing or empty list closes the screen, using the same reverse transition as
            // back.
            if (products != null && products.size() > 0) {
                invalidateProductList(false);

                if (products.size() > 0) {
                    // With 12 products the subtitle reads "12 items".
                    if (showItemCount)
                        toolbar.setSubtitle(products.size() + " items");
                    productAdapter.notifyDataSetChanged();
                    progressBar.setVisibility(View.GONE);
                } else
                    progressBar.setVisibility(View.VISIBLE);
            } else {
                finish();
                overridePendingTransition(R.anim.shopify_left_in, R.anim.shopify_right_out);
            }
        } catch (Exception e) {
            new ErrorReportTask(this, e, ErrorConstants.APP_ID,
                    ErrorConstants.EXTRA, getClass().getSimpleName()).execute();
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        if (appliedFilters != null)
            appliedFilters.clear();
        // This must follow super.onBackPressed(), which starts the finish that this animation
        // replaces.
        overridePendingTransition(R.anim.shopify_left_in, R.anim.shopify_right_out);
    }

    /**
     * Loading starts here rather than in onCreate because every request goes through the service
     * messenger.
     */
    @Override
    protected void onServiceConnected(ComponentName name, IBinder service) {

        Intent intent = getIntent();
        if (Intent.ACTION_SEARCH.equals(intent.getAction())) {
            handleIntent(intent);
        } else {
            collectionId = intent.getStringExtra("ID");

            Bundle bundle;
            if (intent.hasExtra(getString(R.string.categorymodel))) {
                category = (CategoryModel) intent.getParcelableExtra(getString(R.string.categorymodel));
                // When a category id is present the handle is blanked, so the id alone identifies
                // the category in later requests.
                if (!TextUtils.isEmpty(category.getCategory_id())) {
                    category.setHandle("");
                }
            }
            if (intent.hasExtra(getString(R.string.title))) {
                title = intent.getStringExtra(getString(R.string.title));
            }
            if (intent.hasExtra("SOURCE PAGE")) {
                sourcePage = intent.getStringExtra("SOURCE PAGE");
            }

            if (!TextUtils.isEmpty(title)) {
                // Titles may contain HTML markup. An empty or missing title leaves the toolbar
                // blank.
                setToolbarTitle(Html.fromHtml(title));
            } else
                setTitle("");

            if (intent.hasExtra("TAG"))
                appSource = intent.getStringExtra("TAG");

            progressBar.setVisibility(View.VISIBLE);

            // appSource is "" unless a TAG extra was passed. Only the exact value "LIMESPOT" takes
            // the Limespot path, which needs a LayoutModel under the "LIMESPOT" extra.
            if (appSource.equals("LIMESPOT")) {
                layoutModel = (LayoutModel) intent.getParcelableExtra("LIMESPOT");
                bundle = new Bundle();
                bundle.putString("TAG", "LIMESPOT");
                if (!TextUtils.isEmpty(layoutModel.getExtra_details()))
                    bundle.putString(getString(R.string.type), layoutModel.getExtra_details());
                bundle.putString("ID", layoutModel.getId());
                bundle.putString(getString(R.string.tag_analytics_macro_source_screen), getString(R.string.source_screen_plp));
                sendMessage(59, bundle);
            } else {

                // The product request (34) is sent before the config load and the sort-options
                // request (12). Replies come back through MessageHandler under the same codes.
                bundle = new Bundle();
                bundle.putString("TAG", getString(R.string.product));
                sendMessage(34, bundle);

                loadConfig();
                sendMessage(12, new Bundle());
            }
            // The view event is sent once per service connection. Time spent is reported
            // separately from onPause.
            if (AppConfig.Limespot.enabled) {
                bundle = new Bundle();
                bundle.putString("TAG", "LIMESPOT");
                bundle.putString(getString(R.string.type), "ACTIVTY_LOG");
                bundle.putString("ID", collectionId);
                if (TextUtils.isEmpty(sourcePage))
                    bundle.putString("SOURCE PAGE", getString(R.string.tag_analytics_category));
                else
                    bundle.putString("SOURCE PAGE", sourcePage);
                if (layoutModel != null && layoutModel.getType().equals("limespot") && !TextUtils.isEmpty(layoutModel.getExtra_details()))
                    bundle.putString("SOURCE", String.valueOf(layoutModel.getExtra_details()));
                bundle.putString("ACTIVTY_LOG", "CollectionView");
                sendMessage(59, bundle);
            }
        }
        // This runs for both search and collection intents.
        analyticsTracker.setCurrentScreen(getString(R.string.tag_analytics_plp), this);
    }

    private void requestProducts() {
        try {
            if (userSession.isConnected()) {
                AnalyticsLogger.log("PLPg-callProductList-popular_products_page_number-" + emptyText);
                // isLoading is raised before the load starts. On the offline branch it is lowered,
                // and the footer and end message are hidden.
                isLoading = true;
                // The full-screen loader is shown only for an empty list. Later pages keep the
                // current items on screen.
                if (products == null || products.size() <= 0)
                    progressBar.setVisibility(View.VISIBLE);
                loadProducts();

            } else {
                showMessage(getString(R.string.check_internet));
                isLoading = false;
                footerProgress.setVisibility(View.GONE);
                endMessage.setVisibility(View.GONE);
            }
        } catch (Exception e) {
            new ErrorReportTask(this, e, ErrorConstants.APP_ID,
                    ErrorConstants.EXTRA, getClass().getSimpleName()).execute();
        }
    }

    @Override
    public void sendMessage(int key, Bundle data) {
        sendMessage(key, data, messenger);
    }
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        AnalyticsLogger.log("PLPg-onActivityResult-requestCode-" + requestCode);
        // 101 and 201 are checked independently. 101 carries a sort/filter result that may hold no
        // data. 201 asks the service for the filter state again, and the reply comes back as code
        // 10.
        if (requestCode == 101) {
            applySortFilterResult(data);
        }
        if (requestCode == 201) {
            Bundle bundle = new Bundle();
            bundle.putString("TAG", getString(R.string.list));
            bundle.putString(getString(R.string.tag_analytics_feature_name), getString(R.string.tag_analytics_productlisting));
            sendMessage(10, bundle);
        }
    }

    private void applySortFilterResult(Intent data) {

        // A cancelled result with no data changes nothing.
        if (data != null) {
            // A sort_order extra alone updates sortOrder but does not reload. Only a list extra
            // triggers the reload below.
            if (data.hasExtra("sort_order")) {
                sortOrder = data.getStringExtra("sort_order");
            }
            if (data.hasExtra(getString(R.string.list))) {
                filters = data.getParcelableArrayListExtra(getString(R.string.list));
                if (filters != null && filters.size() > 0) {
                    boolean hasSelection = false;
                    // The products count as filtered only if at least one filter has a selected
                    // value. A list of filters with nothing chosen gives isFiltered false and
                    // empties appliedFilters.
                    for (int i = 0; i < filters.size(); i++) {
                        if (filters.get(i).getValues_selected_count() > 0) {
                            hasSelection = true;
                            break;
                        }
                    }
                    isFiltered = hasSelection;

                    if (appliedFilters != null && appliedFilters.size() > 0)
                        appliedFilters.clear();

                    // appliedFilters gets a copy, so later changes to filters do not alter what is
                    // shown as applied.
                    if (isFiltered && appliedFilters != null)
                        appliedFilters.addAll(new ArrayList<>(filters));
                } else
                    isFiltered = false;

                resetProductList();
                requestProducts();


                // These are hidden after the request starts, so leftovers from the previous result
                // don't show while the filtered list loads.
                footerProgress.setVisibility(View.GONE);
                emptyContainer.setVisibility(View.GONE);
                endMessage.setVisibility(View.GONE);
                updateFilterStyle();
            } else {
                // With no list extra, the filter label is reset only when no filters are known.
                if (filters == null || filters.size() == 0) {
                    isFiltered = false;
                    updateFilterStyle();
                }
            }
        }
    }

    /**
     * "version_1" marks an active sort by colour and "version_2" by bold type. Any other layoutId
     * leaves the label as it is.
     */
    private void updateSortStyle() {
        try {
            if (!TextUtils.isEmpty(layoutId)) {
                if (layoutId.equalsIgnoreCase("version_1")) {
                    if (selectedSortIndex != -1) {
                        titleView.setTextColor(getResources().getColor(R.color.sort_filter_selected_text_color));
                        rightIcon.setColorFilter(getResources().getColor(R.color.sort_filter_selected_text_color));
                    } else {
                        titleView.setTextColor(getResources().getColor(R.color.sort_filter_text_color));
                        rightIcon.setColorFilter(getResources().getColor(R.color.sort_filter_text_color));
                    }
                }
                if (layoutId.equalsIgnoreCase("version_2")) {
                    if (selectedSortIndex != -1) {
                        titleView.setTypeface(AppConfig.appTypeface, Typeface.BOLD);
                    }else
                        titleView.setTypeface(AppConfig.appTypeface, Typeface.NORMAL);
                }
            }
        } catch (Exception e) {
            new ErrorReportTask(this, e, ErrorConstants.APP_ID,
                    ErrorConstants.EXTRA, getClass().getSimpleName()).execute();
        }
    }

    private void updateFilterStyle() {
        try {
            if (!TextUtils.isEmpty(layoutId)) {
                if (layoutId.equalsIgnoreCase("version_1")) {
                    if (isFiltered) {
                        subtitleView.setTextColor(getResources().getColor(R.color.sort_filter_selected_text_color));
                        filterIcon.setColorFilter(getResources().getColor(R.color.sort_filter_selected_text_color));
                    } else {
                        subtitleView.setTextColor(getResources().getColor(R.color.sort_filter_text_color));
                        filterIcon.setColorFilter(getResources().getColor(R.color.sort_filter_text_color));
                    }
                }
                if (layoutId.equalsIgnoreCase("version_2")) {
                    if (isFiltered) {
                        subtitleView.setTypeface(AppConfig.appTypeface, Typeface.BOLD);
                    } else {
                        subtitleView.setTypeface(AppConfig.appTypeface, Typeface.NORMAL);
                    }
                }
            }
        } catch (Exception e) {
            new ErrorReportTask(this, e, ErrorConstants.APP_ID,
                    ErrorConstants.EXTRA, getClass().getSimpleName()).execute();
        }
    }
    // Dispatches replies from the bound service by message code
    private class MessageHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            // Each case handles the reply to the request sent with the same code.
            switch (msg.what) {
                case 10:
                    handleFilterStatus(msg);
                    break;

                case 12:
                    applySortResponse(msg);
                    break;

                case 59:
                    handleLimespotResponse(msg);
                    break;

                case 33:
                    handleFilterResponse(msg);
                    break;

                case 34:
                    handleProductsResponse(msg);
                    break;

                // Codes not listed fall through to the default Handler behaviour.
                default:
                    super.handleMessage(msg);
            }
        }
    }
    private void showFilterSheet() {
        // The tag lookup stops a second sheet from opening on a repeated tap while one is already
        // showing.
        Fragment prev = getSupportFragmentManager().findFragmentByTag("FilterBottomSheetFragment");
        if (prev == null) {
            FilterBottomSheet filterSheet = new FilterBottomSheet();
            Bundle bundle = new Bundle();
            // The sheet receives both the available filters and the ones already applied, so it
            // can show current selections.
            bundle.putParcelableArrayList(getString(R.string.list), filters);
            bundle.putParcelableArrayList("filters", appliedFilters);
            if (!TextUtils.isEmpty(sortOrder)) {
                bundle.putString("sort_order", sortOrder);
            }
            if (integrations != null) {
                bundle.putSerializable(getString(R.string.integrations), integrations);
            }
            bundle.putParcelable(getString(R.string.categorymodel), category);
            filterSheet.setArguments(bundle);
            filterSheet.setResultListener(this);
            filterSheet.show(getSupportFragmentManager(), "FilterBottomSheetFragment");
        }
    }
    /**
     * Does nothing when cart sync is off. The dialog cannot be cancelled by the user and is
     * dismissed on both success and failure, so it never stays stuck on screen.
     */
    private void showLoadingDialog() {
        if(AppConfig.CartSync.enabled) {
            final ProgressDialog ad = new ProgressDialog(this);
            ad.setCancelable(false);
            ad.setMessage(getApplicationContext().getString(R.string.please_wait));
            ad.show();
            CartSyncHelper.instance.sync(this, new TaskCallback() {
                @Override
                public void onTaskCompleted(Object result) {
                    ad.dismiss();
                }

                @Override
                public void onTaskFailed(Object error) {
                    ad.dismiss();
                }
            });
        }
    }
}
