package ecommerce.plobalapps.preview.fragments;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Messenger;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import androidx.core.content.ContextCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.android.material.textfield.TextInputLayout;
import com.shopify.buy3.Storefront;
import ecommerce.plobalapps.preview.R;
import ecommerce.plobalapps.preview.activities.MainActivityContainer;
import ecommerce.plobalapps.preview.cache.AnalyticsLogger;
import ecommerce.plobalapps.preview.cache.AppDetailsProvider;
import ecommerce.plobalapps.preview.cache.FragmentCommunication;
import ecommerce.plobalapps.preview.view.ErrorColorSpan;
import ecommerce.plobalapps.shopify.buy3.callbacks.ShopifyCallbacks.OrderCallback;
import ecommerce.plobalapps.shopify.buy3.client.ShopifyClient;
import ecommerce.plobalapps.shopify.buy3.loaders.ProductDetailsLoader;
import ecommerce.plobalapps.shopify.common.SDKUtility;
import ecommerce.plobalapps.shopify.common.Utility;
import ecommerce.plobalapps.shopify.tasks.ApplyCodeTask;
import java.util.ArrayList;
import java.util.HashMap;
import org.json.JSONObject;

import plobalapps.android.baselib.utils.AppConfig;
import plobalapps.android.baselib.utils.AppConfigManager;
import plobalapps.android.baselib.utils.ErrorConstants;
import plobalapps.android.baselib.utils.ErrorReportTask;
import plobalapps.android.baselib.utils.Logger;
import plobalapps.android.baselib.utils.PreferenceStore;
import plobalapps.android.baselib.callbacks.ActivityCallbacks;
import plobalapps.android.baselib.callbacks.TaskCallback;
import plobalapps.android.baselib.customView.DotProgressBar;
import plobalapps.android.baselib.customView.PAGridLayoutManager;
import plobalapps.android.baselib.model.ConfigModel;
import plobalapps.android.baselib.model.ImageConfigModel;
import plobalapps.android.baselib.model.IntegrationsModel;
import plobalapps.android.baselib.model.OrderDetailsItemModel;
import plobalapps.android.baselib.model.ProductModel;
import plobalapps.android.baselib.model.ShoppingCartItem;
import plobalapps.android.baselib.model.Variant;

/**
 * Cart screen fragment. It builds the item list, footer and integration sections, handles coupon
 * and gift card entry, and reacts to cart broadcasts.
 */
public class CartFragment extends BaseFragment implements ActivityCallbacks {

    // Opens the item dialog for the cart position stored in the clicked view's tag
    class TagClickListener implements View.OnClickListener {
        @Override
        public void onClick(View view) {
            Integer tag = (Integer) view.getTag();
            // A missing or negative tag is ignored, so views without a valid cart position never
            // open the dialog.
            if (tag != null && tag.intValue() >= 0) {
                new ItemOptionsDialog(CartFragment.this, tag).show();
            }
        }
    }

    private ArrayList<ShoppingCartItem> cartItems = null;
    private TagClickListener clickListener = null;
    private CartClickListener cartClickListener = null;
    private CartAdapter cartAdapter = null;
    private RecyclerView cartRecyclerView = null;
    private View rootView, rootView2, integrationsView;
    private View cartFooterView;
    private Button checkoutButton;
    private Messenger messenger;
    private int pagePosition = -1;

    private boolean isFragmentVisible, isCartLoaded;
    private static boolean sFirstLoad = true;
    private boolean isPriceShown = false;
    private boolean cartCheckPending = false;
    private boolean isPriceVisible = true;
    private boolean isOriginalPriceVisible = true;
    private boolean isPercentageVisible = true;
    private boolean buyNowMode = false;
    private String cartType;
    private String cartId = "";
    private boolean currencyChanged;
    private boolean isWebview = false;
    PreferenceStore analyticsHelper = PreferenceStore.getInstance();
    private Dialog giftCouponDialog;
    TextView titleView = null;
    private TextView couponInfoView;
    boolean hasGiftCard =false, discountApplied = false;
    private RelativeLayout favoriteView, couponCodeLayout, giftCardLayout, appliedCouponLayout, loadingOverlay;
    private TextView couponCodeView;
    private TextView  couponCodeText, appliedCouponCodeText;
    private ImageView couponIconView;
    private int itemCount = 0;
    private LayoutInflater layoutInflater = null;
    private FragmentCommunication communicator;
    SDKUtility sdkUtility;
    private boolean isFromMainActivityContainer;

    private TextView integrationDetailsText;

    private  Context context;
    private boolean cartInvalid;

    private LinearLayout orderDetailsContainer, crossSellLayout, footerLayout, aboveTotalContainer, belowTotalContainer, aboveLineItemIntegrationLayout;
    private HashMap<String, String> orderAttributes;
    private final int maxQuantity = 10, minQuantity = 2;

    private HashMap<String, String> errorMessages;

    private String priceMessage;

    private String bottomMessageColor;
    private static Bundle sSavedArguments;

    /**
     * On "init_update_broadcast" the cart config is reloaded, then the price visibility flags are
     * re-read from the current AppConfig.
     */
    BroadcastReceiver cartUpdateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {

            loadCartConfig();
            refreshPriceConfig();
        }
    };

    private Bundle savedBundle;

    float subtotal=0.0f;

    float paymentAmount = 0.0f;
    float discountAmount = 0.0f;

    private DotProgressBar progressBar = null;
    private String cartSyncKey = "";

    private boolean cartRequestSent = false;
    private final String recyclerStateKey = "recycler_state";
    private ArrayList<String> appliedCouponCodes;

    private HashMap<String, String> hooks;

    private  HashMap<String, Boolean> fieldValidity;

    private HashMap<String, String> itemMessages;

    private ArrayList<Storefront.HasMetafieldsIdentifier> metafieldIdentifiers;
    private String extraMessage;

    private boolean hasQuantityLimit = false;

    private AppConfigManager appConfigManager;
    private ArrayList<OrderDetailsItemModel> orderDetailsItems;
    private ArrayList<IntegrationsModel> integrations;
    private AppDetailsProvider productLoader;
    private Utility utility;
    private JSONObject cartJson;
    private ImageConfigModel imageConfig;
    private ArrayList<IntegrationsModel> topIntegrations;
    private ArrayList<IntegrationsModel> middleIntegrations;
    private ArrayList<IntegrationsModel> bottomIntegrations;
    View.OnClickListener addFavouriteListener;
    private BroadcastReceiver apiCallReceiver;
    long lastClickTime = 0L;
    private BroadcastReceiver cartEmptyBroadcastReceiver;

    public CartFragment() {
        // Opens the favourites screen so more items can be added to the cart
        addFavouriteListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    AnalyticsLogger.log("CarPg-add_more_faviourite_listener-OnClickListener");
                    JSONObject featureDetails = new JSONObject();
                    featureDetails.put("feature_name", getString(R.string.label_favorite));
                    featureDetails.put("container_id", "6");
                    featureDetails.put("favourite", true);
                    Intent intent = new Intent(getActivity().getApplicationContext(), MainActivityContainer.class);
                    // The current payment amount travels with the favourites screen intent.
                    intent.putExtra("payment_amount", paymentAmount);
                    intent.putExtra("feature_details", featureDetails.toString());
                    startActivity(intent);
                    // The transition applies only because it is set right after startActivity.
                    getActivity().overridePendingTransition(R.anim.shopify_right_in, R.anim.shopify_left_out);
                } catch (Exception e) {
                    new ErrorReportTask(getActivity(), e,
                            ErrorConstants.ERROR_TYPE,
                            ErrorConstants.ERROR_LEVEL,
                            getClass().getSimpleName()).execute();
                }
            }
        };

        apiCallReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                refreshLimespotIntegrations();
            }
        };

        cartEmptyBroadcastReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // The broadcast can arrive while the fragment is detached, and touching views or
                // resources then would fail, so nothing happens unless the fragment is added.
                if (isAdded()) {
                    showEmptyCart();
                    // cartItems starts out null and is not assigned here, so clear() can throw
                    // until the list is set; the catch keeps the empty-cart view shown without
                    // crashing the receiver.
                    try {
                        cartItems.clear();
                        if (cartAdapter != null) {
                            cartAdapter.notifyDataSetChanged();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        };
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        AnalyticsLogger.log("CarPg-onCreateView");

        communicator=(FragmentCommunication)getActivity();

        // Arguments must be set; containsKey is called on them directly, and an absent bundle
        // throws here.
        Bundle bundle = getArguments();
        // "primary" is the default when no typeOfCart argument is given.
        cartType = "primary";
        if (bundle.containsKey("typeOfCart")) {
            cartType = bundle.getString("typeOfCart");
        }
            Logger.debug("oCreate","onFragmentVisisble...."+cartType+"..."+isFragmentVisible);
        errorMessages = new HashMap<>();

        // pagePosition stays -1 when the argument is missing.
        if (bundle.containsKey("page_position")){
            pagePosition = bundle.getInt("page_position");
        }
        Bundle args=getArguments();
        if(args!=null){
            if(args.containsKey("is_MainActivityContainer")){
                isFromMainActivityContainer = args.getBoolean("is_MainActivityContainer", false);
            }
        }



        layoutInflater = inflater;

        rootView =inflater.inflate(R.layout.shopping_cart_page_36, null);
        utility = Utility.getInstance(hostContext.getApplicationContext());
        productLoader = AppDetailsProvider.getInstance();
        cartRecyclerView = (RecyclerView) rootView.findViewById(R.id.layout_shopping_cart_items);
        checkoutButton = (Button) rootView.findViewById(R.id.btn_place_order);
        cartRecyclerView.setLayoutManager(new PAGridLayoutManager(hostContext, 1));
        // Footer and integrations views are inflated against the RecyclerView for its layout
        // params but not attached to it.
        rootView2 = inflater.inflate(R.layout.shopping_cart_footer_36, cartRecyclerView, false);
        integrationsView = inflater.inflate(R.layout.shopping_cart_integrations_36, cartRecyclerView, false);
        integrations = new ArrayList<>();
        couponCodeLayout = (RelativeLayout) rootView2.findViewById(R.id.layout_coupon_code);
        appliedCouponLayout =(RelativeLayout) rootView2.findViewById(R.id.shopping_cart_applied_coupon_view);
        couponCodeText = (TextView) rootView2.findViewById(R.id.txtview_couponcode);
        appliedCouponCodeText = (TextView) rootView2.findViewById(R.id
                .shopping_cart_applied_coupon_code_tv);
        couponCodeView = (TextView) rootView2.findViewById(R.id.shopping_cart_applied_coupon_code_success_status_tv);
        couponInfoView =(TextView)rootView2.findViewById(R.id.shopping_cart_applied_final_checkout_status_tv);
        couponIconView = (ImageView) rootView2.findViewById(R.id.img_coupon_select);
        couponIconView.setColorFilter(ContextCompat.getColor(hostContext, R.color.light_gray_text_color ));

        orderAttributes= new HashMap<>();

        giftCardLayout = (RelativeLayout) rootView2.findViewById(R.id.layout_gift_card);
        sdkUtility =SDKUtility.getInstance(hostContext.getApplicationContext());
        // currencyChanged defaults to false when the preference was never written.
        currencyChanged = sharedPrefs.getBoolean(getString(R.string.tag_shopify_currency), false);

        couponCodeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The apply dialog opens only while no coupon is applied; once one is, the layout
                // tap does nothing and removal goes through the icon.
                if (appliedCouponLayout.getVisibility() == View.GONE){
                    showApplyCouponDialog();
                }
            }
        });

        giftCardLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AnalyticsLogger.log("CarPg-layout_gift_card-setOnClickListener");
                showGiftCouponDialog();
            }
        });

        couponIconView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Removing a coupon asks for confirmation first.
                showRemoveCouponWarning(getString(R.string.msg_are_you_sure_coupon));
            }
        });

        favoriteView = (RelativeLayout) rootView2.findViewById(R.id.shopping_cart_faviorite_view);
        orderDetailsContainer = (LinearLayout) rootView2.findViewById(R.id.shopping_cat_order_details_items_LinearLayout);
        footerLayout = (LinearLayout) rootView2.findViewById(R.id.shopping_cart_footer_integration_linearlayout);
        favoriteView.setOnClickListener(addFavouriteListener);



        crossSellLayout = (LinearLayout)integrationsView.findViewById(R.id.shopping_cart_integration_linearlayout);
        integrationDetailsText = (TextView)integrationsView.findViewById(R.id.shopping_cart_integration_details_textview);


        aboveTotalContainer = (LinearLayout)rootView.findViewById(R.id.shopping_cart_top_integration_linearlayout);
        cartFooterView = (View)rootView.findViewById(R.id.shopping_cart_top_integration_linearlayout_border_view);

        aboveLineItemIntegrationLayout = (LinearLayout) rootView.findViewById(R.id.shopping_cart_above_lineitem_integration_linearlayout);
        belowTotalContainer = (LinearLayout) rootView2.findViewById(R.id.shopping_cart_middle_integration_linearlayout);

        progressBar = ((DotProgressBar) rootView.findViewById(R.id.cart_progressBar));
        progressBar.bringToFront();
        loadingOverlay=(RelativeLayout)rootView.findViewById(R.id.product_details_transparent_view);
        // The empty listener makes the overlay consume taps, so views beneath it do not react
        // while a product or request is loading.
        loadingOverlay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });

        fieldValidity = new HashMap<>();
        hooks = new HashMap<>();
        itemMessages = new HashMap<>();
        loadSyncKey();

        appConfigManager= AppConfigManager.getInstance(hostContext);
        messenger = new Messenger(new CartMessageHandler());

        orderDetailsItems = new ArrayList<>();
        clickListener = new TagClickListener();
        cartClickListener=new CartClickListener();
        // The host is matched by simple class name, so only an activity named exactly
        // MainActivityContainer takes this path and the cast below holds. Failures are reported,
        // not thrown, and the view is still returned.
        try {
            if(getActivity().getClass().getSimpleName().equalsIgnoreCase("MainActivityContainer")){
                ((MainActivityContainer) getActivity()).onFragmentExit(this);
                onBecomeVisible();
            }
        }catch (Exception e){
            new ErrorReportTask(hostContext, e,
                    ErrorConstants.ERROR_TYPE,
                    ErrorConstants.ERROR_LEVEL,
                    getClass().getSimpleName()).execute();
        }

        // imageConfig stays null when AppConfig has no image config.
        if(AppConfig.appConfigModel.getImageConfigModel() != null){
            imageConfig = AppConfig.appConfigModel.getImageConfigModel();
        }
        // Limespot API results arrive as a local broadcast and trigger a refresh of those
        // integrations.
        LocalBroadcastManager.getInstance(hostContext)
                .registerReceiver(apiCallReceiver,
                        new IntentFilter("limespot_apicall_broadcast"));

        // This receiver is registered with the host context, not LocalBroadcastManager, so
        // "cart_empty_broadcast" must be sent with Context.sendBroadcast; a local broadcast of
        // that action never reaches it.
        hostContext.registerReceiver(cartEmptyBroadcastReceiver, new IntentFilter("cart_empty_broadcast"));


        // With a product_id argument the product is fetched and added to the cart first; without
        // one, only the cart config is loaded.
        if (getArguments().containsKey("product_id")) {
            loadProduct(getArguments().getString("product_id"),
                    getArguments().getString("variant_id"));
        } else {
            loadCartConfig();
        }
        // Each "show" flag is overridden only when its key is present and not null; a value that
        // is not a boolean is ignored, leaving the default of true.
        if (AppConfig.priceDisplayConfig != null){
            if(AppConfig.priceDisplayConfig.percentageConfigJsonObject != null && !AppConfig.priceDisplayConfig.percentageConfigJsonObject.isNull(
                    "show")){
                try {
                    isPercentageVisible = AppConfig.priceDisplayConfig.percentageConfigJsonObject.getBoolean("show");
                }catch (Exception e){

                }
            }
            if(AppConfig.priceDisplayConfig.originalPriceConfigJsonObject != null && !AppConfig.priceDisplayConfig.originalPriceConfigJsonObject.isNull(
                    "show")){
                try {
                    isOriginalPriceVisible = AppConfig.priceDisplayConfig.originalPriceConfigJsonObject.getBoolean("show");
                }catch (Exception e){

                }
            }

            if(AppConfig.priceDisplayConfig.priceConfigJsonObject != null && !AppConfig.priceDisplayConfig.priceConfigJsonObject.isNull(
                    "show")){
                try {
                    isPriceVisible = AppConfig.priceDisplayConfig.priceConfigJsonObject.getBoolean("show");
                }catch (Exception e){

                }
            }

        }

        screenTracker.trackScreen(getString(R.string.tag_analytics_cart), getActivity());


        // This receiver calls loadCartConfig, so it is registered only after the views and helpers
        // above exist.
        LocalBroadcastManager.getInstance(hostContext)
                .registerReceiver(cartUpdateReceiver,
                        new IntentFilter("init_update_broadcast"));
        return rootView;
    }

    private void loadProduct(final String id, final String variant_id) {
        ConfigModel config = new ConfigModel();
        config.object1 = null;
        new ProductDetailsLoader(ShopifyClient.getInstance(), SDKUtility.graphClient(), getActivity(), getString(R.string.tag_analytics_pdp))
                .fetchProduct(id, config, -1,
                new OrderCallback() {
                    @Override
                    public void onResponse(Object response) {
                        ProductModel p = (ProductModel) response;
                        onProductLoaded(p);
                    }

                    public void onProductLoaded(ProductModel product) {
                        // The overlay is hidden only once the product has loaded.
                        loadingOverlay.setVisibility(View.GONE);
                        addProductToCart(variant_id, product);
                    }

                    @Override
                    public void onError(Throwable throwable) {
                    }
                });
    }

    /**
     * The variant id must match one in the product's variant list, because the returned variant is
     * dereferenced for its position.
     */
    private void addProductToCart(String variant_id, ProductModel product) {
        Variant variant = Utility.getInstance(getActivity()).getVariantByVariantId(variant_id, product.getVariantList());
        ShoppingCartItem item = new ShoppingCartItem();
        item.setProduct(product);
        // An item added this way always starts at quantity 1 with no selling plan.
        item.setQuantity(1);
        item.setVariantIndex(variant.getPosition());
        item.setVariant_id(variant_id);
        item.setAvailableForSale(true);
        item.setSelling_plan_id("");
        // The subscription flag is stored as the string "1" or "0", not as a boolean.
        if (product.isSubscriptionOnly()) {
            item.setSubscriptionOnly("1");
        } else {
            item.setSubscriptionOnly("0");
        }
        Bundle bundle = new Bundle();
        bundle.putString("TAG", getString(R.string.add));
        bundle.putString("SOURCE PAGE", getString(R.string.tag_analytics_cart));
        bundle.putParcelable(getString(R.string.cart_item), item);
        // cartRequestSent is cleared before the add request is handed off, and the cart config is
        // reloaded afterwards.
        cartRequestSent = false;
        navigateTo(9, bundle);
        loadCartConfig();
    }

    /**
     * Unlike onCreateView, this reads the flags without null or key checks, so a missing config
     * object throws and is only logged. If the original-price read throws, the price flag is not
     * updated either. The percentage flag keeps its value from onCreateView.
     */
    private void refreshPriceConfig(){
        try {
            isOriginalPriceVisible = AppConfig.priceDisplayConfig.originalPriceConfigJsonObject.getBoolean("show");
            isPriceVisible = AppConfig.priceDisplayConfig.priceConfigJsonObject.getBoolean("show");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void showGiftCouponDialog(){
        AnalyticsLogger.log("CarPg-showGiftCouponDialog");
        final EditText offerInput;
        TextView applyButton;

        // A new dialog is built on each call and stored in the field, so the task callbacks
        // dismiss the one most recently shown.
        giftCouponDialog = new BottomSheetDialog(getActivity());
        giftCouponDialog.getWindow().setWindowAnimations(R.style.bottom_dialog_animation);
        giftCouponDialog.setContentView(R.layout.dialog_offers_new);

        final RelativeLayout layout = (RelativeLayout) giftCouponDialog.findViewById(R.id.dialog_progressbar_view);
        final TextView title = (TextView) giftCouponDialog.findViewById(R.id.offers_new_title_textView);
        title.setText(getString(R.string.msg_offer_title_gift));
        offerInput = (EditText) giftCouponDialog.findViewById(R.id.editTxt_offer);
        final TextInputLayout emailVerificationLayout = (TextInputLayout) giftCouponDialog.findViewById(R.id.offer_TextInputLayout);
        emailVerificationLayout.setHint(getString(R.string.add_gift_card_code));
        applyButton = (TextView) giftCouponDialog.findViewById(R.id.btn_offer);
        applyButton.setText(getString(R.string.offer_button_gift));
         applyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AnalyticsLogger.log("CarPg-showGiftCouponDialog-tv_proceed_button");
                // Blank or whitespace-only input is rejected locally and no request is made.
                if (offerInput.getText().toString().trim().isEmpty()) {
                    emailVerificationLayout.setErrorEnabled(true);
                    SpannableString emptyText = new SpannableString(getString(R.string.offer_empty_gift));
                    emptyText.setSpan(new ErrorColorSpan(AppConfig.errorColor), 0, emptyText.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    emailVerificationLayout.setError(emptyText);
                }   else if (!networkUtils.isConnected()) {
                    emailVerificationLayout.setErrorEnabled(true);
                    SpannableString networkUnavailable = new SpannableString(getString(R.string.internet_unavailble));
                    networkUnavailable.setSpan(new ErrorColorSpan(AppConfig.errorColor), 0, networkUnavailable.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    emailVerificationLayout.setError(networkUnavailable);
                } else {
                    // The error is cleared, progress is shown, and the button and input are locked
                    // so the same code cannot be submitted twice while the task runs.
                    emailVerificationLayout.setErrorEnabled(false);
                    emailVerificationLayout.setError("");
                    layout.setVisibility(View.VISIBLE);
                    applyButton.setVisibility(View.GONE);
                    offerInput.setEnabled(false);
                    Bundle args = new Bundle();
                    args.putSerializable("TAG", getString(R.string.tag_apply));
                    // The code is sent trimmed, matching the blank check above.
                    args.putString(getString(R.string.tag_code), offerInput.getText().toString().trim());
                    ApplyCodeTask task = new ApplyCodeTask(-1, null, getActivity().getApplicationContext(), args, new TaskCallback() {
                        @Override
                        public void onTaskCompleted(Object response) {
                            // Order details are refreshed before dismissing so the applied gift
                            // card shows in the totals.
                            displayOrderDetails();
                            if (giftCouponDialog != null){
                              giftCouponDialog.dismiss();
                            }
                        }

                        @Override
                        public void onTaskFailed(Object result) {
                            // An empty failure text closes the dialog silently. Any other text is
                            // shown as the field error and the dialog stays open for another try.
                            if (TextUtils.isEmpty(result.toString())) {
                                if (giftCouponDialog != null){
                                    giftCouponDialog.dismiss();
                                }
                            }else{
                                String errorMessage = result.toString();
                                if (!TextUtils.isEmpty(errorMessage)) {
                                    SpannableString networkUnavailable = new SpannableString(errorMessage);
                                    networkUnavailable.setSpan(new ErrorColorSpan(AppConfig.errorColor), 0, networkUnavailable.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                                    emailVerificationLayout.setError(networkUnavailable);
                                    emailVerificationLayout.setErrorEnabled(true);
                                }
                            }
                            // Controls are restored on both failure paths, even after the dialog
                            // was dismissed, so a reopened field is usable again.
                            layout.setVisibility(View.GONE);
                            applyButton.setVisibility(View.VISIBLE);
                            offerInput.setEnabled(true);
                        }
                    });
                    task.start();

                }
            }
        });
        giftCouponDialog.show();
    }

}
