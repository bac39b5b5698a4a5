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
import ecommerce.plobalapps.shopify.buy3.requests.ProductByIdRequest;
import ecommerce.plobalapps.shopify.common.SDKUtility;
import ecommerce.plobalapps.shopify.common.Utility;
import ecommerce.plobalapps.preview.utils.UiHelper;
import ecommerce.plobalapps.shopify.tasks.ApplyCodeTask;
import java.util.ArrayList;
import java.util.HashMap;
import org.json.JSONObject;

import plobalapps.android.baselib.utils.AppConfig;
import plobalapps.android.baselib.utils.CartCounter;
import plobalapps.android.baselib.utils.AppConfigManager;
import plobalapps.android.baselib.utils.ErrorConstants;
import plobalapps.android.baselib.utils.ErrorReportTask;
import plobalapps.android.baselib.utils.Logger;
import plobalapps.android.baselib.utils.PreferenceStore;
import plobalapps.android.baselib.callbacks.ActivityCallbacks;
import ecommerce.plobalapps.shopify.buy3.requests.ShopifyBuyHelper;
import plobalapps.android.baselib.callbacks.TaskCallback;
import plobalapps.android.baselib.customView.DotProgressBar;
import plobalapps.android.baselib.customView.PAGridLayoutManager;
import plobalapps.android.baselib.model.ConfigModel;
import plobalapps.android.baselib.model.ImageConfigModel;
import plobalapps.android.baselib.model.IntegrationsModel;
import plobalapps.android.baselib.model.OrderDetailsItemModel;
import plobalapps.android.baselib.model.ProductModel;
import plobalapps.android.baselib.model.ShoppingCartItem;
import plobalapps.android.baselib.model.LocalCart;
import plobalapps.android.baselib.model.Variant;
import android.os.Message;
import android.os.Parcelable;
import androidx.recyclerview.widget.LinearLayoutManager;
import ecommerce.plobalapps.preview.MainMenuTypeThree;
import ecommerce.plobalapps.preview.activities.BaseActivity;
import ecommerce.plobalapps.preview.adapters.ProductListAdapter;
import ecommerce.plobalapps.preview.cache.AnalyticsTracker;
import ecommerce.plobalapps.shopify.buy3.model.CartModel;
import ecommerce.plobalapps.shopify.common.GetConfigHandler;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.observers.DisposableObserver;
import io.reactivex.schedulers.Schedulers;
import org.json.JSONArray;
import org.json.JSONException;
import android.content.ActivityNotFoundException;
import android.graphics.Color;
import android.net.Uri;
import android.text.Editable;
import android.text.Html;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import ecommerce.plobalapps.preview.MyApplication;
import ecommerce.plobalapps.preview.activities.LoginActivity;
import ecommerce.plobalapps.preview.view.LinkClickMovementMethod;
import plobalapps.android.baselib.model.ObserverModel;
import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;
import ecommerce.plobalapps.shopify.api.JsonApiRequest;
import ecommerce.plobalapps.shopify.data.limespot.LimespotApiTask;
import ecommerce.plobalapps.shopify.requests.recommendations.ProductsRequest;
import plobalapps.android.baselib.model.AddressModel;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Build;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.ViewTreeObserver;
import android.widget.DatePicker;
import ecommerce.plobalapps.preview.cache.CheckoutHelper;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.Locale;
import plobalapps.android.baselib.model.PaymentOptionsModel;
import plobalapps.android.baselib.model.integrations.CartLocalDeliveryModel;
import ecommerce.plobalapps.preview.activities.GuestLoginActivity;
import ecommerce.plobalapps.preview.activities.OnePageCheckoutActivity;
import android.app.Activity;
import ecommerce.plobalapps.shopify.buy3.model.CheckoutDiscount;
import ecommerce.plobalapps.shopify.tasks.ApiTask;
import ecommerce.plobalapps.shopify.tasks.CheckoutRequestTask;
import android.util.Log;
import android.webkit.ValueCallback;
import android.os.Handler;
import android.view.Gravity;
import android.view.Window;
import com.google.gson.Gson;
import ecommerce.plobalapps.shopify.parser.ProductListParser;
import ecommerce.plobalapps.shopify.tasks.ApplyDiscountTask;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import plobalapps.android.baselib.model.ImageInfo;
import plobalapps.android.baselib.model.ProductOptions;
import android.graphics.BitmapFactory;
import android.webkit.JavascriptInterface;
import androidx.browser.customtabs.CustomTabsIntent;
import ecommerce.plobalapps.preview.cache.BaseListItem;
import ecommerce.plobalapps.shopify.buy3.data.queries.VariantQuery;
import ecommerce.plobalapps.shopify.sync.CartSync;
import plobalapps.android.baselib.ImageLoaderFactory;
import android.graphics.Paint;
import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import ecommerce.plobalapps.preview.activities.ProductDetailsActivity;
import java.net.URLDecoder;
import plobalapps.android.baselib.ResizeTransformation;
import plobalapps.android.baselib.utils.CurrencyFormatter;
import plobalapps.android.baselib.customView.PicassoImageLoadedCallback;
import plobalapps.android.baselib.model.CartLineDetailsModel;
import android.os.SystemClock;
import android.view.HapticFeedbackConstants;

/**
 * Cart screen fragment. It builds the item list, footer and integration sections, handles coupon
 * and gift card entry, and reacts to cart broadcasts.
 */
public class CartFragment extends BaseFragment implements ActivityCallbacks {
    class TagClickListener implements View.OnClickListener {

        @Override
        public void onClick(View view) {
            // The tag holds the cart position; a missing or negative tag opens no dialog.
            Integer position_product = (Integer)view.getTag();
            if(position_product!=null){
                if(position_product>=0){
                    new CartItemDialog(CartFragment.this, position_product).show();
                }
            }
        }
    }

    private ArrayList<ShoppingCartItem> cartItems = null;
    private CartFragment.TagClickListener clickListener = null;
    private CartClickListener cartClickListener = null;
    private CartAdapter cartAdapter = null;
    private RecyclerView cartRecyclerView = null;
    private View rootView, rootView2, integrationsView;
    private View cartFooterView = null;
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
                            ErrorConstants.ERROR_SUB_TYPE,
                            getClass().getSimpleName()).execute();
                }
            }
        };

        apiCallReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                renderFooterRecommendations();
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

        fragmentCommunication=(FragmentCommunication)getActivity();

        // Arguments must be set; containsKey is called on them directly, and an absent bundle
        // throws here.
        Bundle bundle = getArguments();
        // "primary" is the default when no typeOfCart argument is given.
        cartType = "primary";
        if (bundle.containsKey("typeOfCart")) {
            cartType = bundle.getString("typeOfCart");
        }
            Logger.log("oCreate","onFragmentVisisble...."+cartType+"..."+isFragmentVisible);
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
        utility = Utility.getInstance(mActivity.getApplicationContext());
        productLoader = AppDetailsProvider.getInstance();
        cartRecyclerView = (RecyclerView) rootView.findViewById(R.id.layout_shopping_cart_items);
        checkoutButton = (Button) rootView.findViewById(R.id.btn_place_order);
        cartRecyclerView.setLayoutManager(new PAGridLayoutManager(mActivity, 1));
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
        couponIconView.setColorFilter(ContextCompat.getColor(mActivity, R.color.light_gray_text_color ));

        orderAttributes= new HashMap<>();

        giftCardLayout = (RelativeLayout) rootView2.findViewById(R.id.layout_gift_card);
        sdkUtility =SDKUtility.getInstance(mActivity.getApplicationContext());
        // currencyChanged defaults to false when the preference was never written.
        currencyChanged = preferences.getBoolean(getString(R.string.tag_shopify_currency), false);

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
        loadSyncValue();

        cartHelper= AppConfigManager.getInstance(mActivity);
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
            new ErrorReportTask(mActivity, e,
                    ErrorConstants.ERROR_TYPE,
                    ErrorConstants.ERROR_SUB_TYPE,
                    getClass().getSimpleName()).execute();
        }

        // imageConfig stays null when AppConfig has no image config.
        if(AppConfig.appDetails.getImageConfigModel() != null){
            imageConfig = AppConfig.appDetails.getImageConfigModel();
        }
        // Limespot API results arrive as a local broadcast and trigger a refresh of those
        // integrations.
        LocalBroadcastManager.getInstance(mActivity)
                .registerReceiver(apiCallReceiver,
                        new IntentFilter("limespot_apicall_broadcast"));

        // This receiver is registered with the host context, not LocalBroadcastManager, so
        // "cart_empty_broadcast" must be sent with Context.sendBroadcast; a local broadcast of
        // that action never reaches it.
        mActivity.registerReceiver(cartEmptyBroadcastReceiver, new IntentFilter("cart_empty_broadcast"));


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

        cartUtils.trackScreenView(getString(R.string.tag_analytics_cart), getActivity());


        // This receiver calls loadCartConfig, so it is registered only after the views and helpers
        // above exist.
        LocalBroadcastManager.getInstance(mActivity)
                .registerReceiver(cartUpdateReceiver,
                        new IntentFilter("init_update_broadcast"));
        return rootView;
    }

    private void loadProduct(final String id, final String variant_id) {
        ConfigModel config = new ConfigModel();
        config.object1 = null;
        new ProductByIdRequest(ShopifyClient.getInstance(), SDKUtility.graphClient(), getActivity(), getString(R.string.tag_analytics_pdp))
                .fetchById(id, config, -1,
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

    private AppConfigManager cartHelper;
    private FragmentCommunication fragmentCommunication;
    private ArrayList<IntegrationsModel> boughtTogetherItems;
    private ArrayList<IntegrationsModel> aboveLineItemIntegrations;
    private JSONObject percentageConfigJson;
    private ArrayList<IntegrationsModel> crossSellItems;

    private void loadCartConfig() {
        Logger.log("CardRelatedData", "CardRelatedData ");
        // The request runs on the io scheduler and results arrive on the main thread, because
        // handleConfig touches views. A failed request reaches the empty onError, so the views
        // stay as they were.
        new GetConfigHandler(context, getString(R.string.cart), new JSONObject())
                .sendRequest()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe(new DisposableObserver<Object>() {
                    @Override
                    public void onError(Throwable e) {


                    }

                    @Override
                    public void onComplete() {


                    }

                    @Override
                    public void onNext(Object result) {
                        handleConfig((ConfigModel) result);


                    }
                    public void handleConfig(ConfigModel configModel) {
                        // Has API responded after navigating away
                        // from fragment?
                        if (!isAdded()) {
                            return;
                        }
                        // The cart list is rebuilt on every config response, before any of the
                        // config is parsed.
                        refreshCartView();
                        JSONObject cartDetails = new JSONObject();
                        if (configModel.object3 != null) {
                            try {
                                cartDetails = (JSONObject) configModel.object3;
                                Logger.log("CardRelatedData", "CardRelatedData "+cartDetails);
                                // When a key is missing, the coupon section is shown and the gift
                                // card section is hidden.
                                hasGiftCard = false;
                                discountApplied = true;
                                // If the coupon value is not a boolean, the exception skips the
                                // gift card read, so hasGiftCard stays false.
                                try {
                                    if (cartDetails.has(getString(R.string.has_discount_coupon))) {
                                        discountApplied = cartDetails.getBoolean(getString(R.string.has_discount_coupon));
                                    }
                                    if (cartDetails.has(getString(R.string.has_gift_card))) {
                                        hasGiftCard = cartDetails.getBoolean(getString(R.string.has_gift_card));
                                    }
                                } catch (Exception ignored) {

                                }
                                // The section visibility only changes when at least one option is
                                // on. The shared divider title is hidden as soon as either option
                                // is off.
                                if (discountApplied || hasGiftCard) {
                                    RelativeLayout giftCardRelativeLayout = rootView2.findViewById(R.id.summary_discount_relativeLayout);
                                    titleView = rootView2.findViewById(R.id.offers_divider);
                                    giftCardRelativeLayout.setVisibility(View.VISIBLE);
                                    updateCouponState();
                                    if (hasGiftCard) {
                                        giftCardLayout.setVisibility(View.VISIBLE);
                                    } else {
                                        giftCardLayout.setVisibility(View.GONE);
                                        titleView.setVisibility(View.GONE);
                                    }

                                    if (discountApplied) {
                                        couponCodeLayout.setVisibility(View.VISIBLE);
                                    } else {
                                        couponCodeLayout.setVisibility(View.GONE);
                                        titleView.setVisibility(View.GONE);
                                    }
                                }
                                // The value is read as a string and parsed again. org.json's
                                // getString returns the JSON text of a nested array, so a string
                                // value and a real array both parse. An empty array keeps the
                                // previous list. Any exception in this block skips the "reviews"
                                // parsing below.
                                if (cartDetails.has("restricted_action_ids")) {
                                    String restrictedObj = cartDetails.getString("restricted_action_ids");
                                    JSONArray jsonArray = new JSONArray(restrictedObj);
                                    if (jsonArray.length() > 0) {
                                        appliedCouponCodes = new ArrayList<>();
                                        for (int i = 0; i < jsonArray.length(); i++) {
                                            appliedCouponCodes.add(jsonArray.getString(i));
                                        }
                                    }
                                }
                                // isNull is true both for a missing key and for a JSON null. A
                                // value that is not an object throws, and the outer catch swallows
                                // it.
                                if(!cartDetails.isNull("reviews")){
                                    percentageConfigJson=cartDetails.getJSONObject("reviews");
                                    if(percentageConfigJson!=null){
                                       ArrayList<JSONObject> metafieldsArray=new ArrayList<>();
                                       metafieldsArray.add(percentageConfigJson);
                                       metafieldIdentifiers=AnalyticsTracker.getMetafieldIdentifiers(metafieldsArray);
                                   }
                                }
                            } catch (Exception e) {
                            }

                        }

                        // cartDetails is still an empty object here when object3 was null or
                        // failed to parse. In that case the title is not set, but the cross-sell
                        // section still shows.
                        if (configModel.object2 != null) {
                            crossSellItems =
                                    (ArrayList<IntegrationsModel>) configModel.object2;

                            if (crossSellItems != null && crossSellItems.size() > 0) {
                                if (cartDetails.has(getString(R.string.title))) {
                                    try {
                                        integrationDetailsText.setText(cartDetails.getString(getString(R.string.title)));
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                    integrationDetailsText.setVisibility(View.VISIBLE);
                                }
                                crossSellLayout.setVisibility(View.VISIBLE);
                                renderIntegrations();
                            } else {
                                crossSellLayout.setVisibility(View.GONE);
                            }
                        }
                        // When object1 is absent, items from an earlier response are cleared and
                        // the footer is hidden. When object2 is absent, the cross-sell section is
                        // left as it was.
                        if (configModel.object1 != null) {
                            boughtTogetherItems = (ArrayList<IntegrationsModel>) configModel.object1;

                            if (boughtTogetherItems != null && boughtTogetherItems.size() > 0) {
                                footerLayout.setVisibility(View.VISIBLE);
                            } else {
                                footerLayout.setVisibility(View.GONE);
                            }
                        } else {
                            if (boughtTogetherItems != null) {
                                boughtTogetherItems.clear();
                                footerLayout.setVisibility(View.GONE);
                            }
                        }
                        if (configModel.object4 != null) {
                            aboveLineItemIntegrations = (ArrayList<IntegrationsModel>) configModel.object4;

                            if (aboveLineItemIntegrations != null && aboveLineItemIntegrations.size() > 0) {
                                aboveTotalContainer.setVisibility(View.VISIBLE);
                            } else {
                                aboveTotalContainer.setVisibility(View.GONE);
                            }
                        } else {
                            if (aboveLineItemIntegrations != null) {
                                aboveLineItemIntegrations.clear();
                                aboveTotalContainer.setVisibility(View.GONE);
                            }
                        }


                    }
                });
    }
    /**
     * Rebuilds the visible cart. An empty cart shows the empty state instead. If the cart model is
     * still pending, it also schedules the delayed discount.
     */
    private void refreshCartView() {
        // Show only product based items
        // but store all items.
        cartItems = getCartItems();

        if (cartItems != null && cartItems.size() > 0) {
            cartAdapter = new CartAdapter();

            cartRecyclerView.setAdapter(cartAdapter);
            cartRecyclerView.setVisibility(View.VISIBLE);
            // displayOrderDetails calls updateCartViews, which reads cartItems, so the list must
            // be assigned first.
            displayOrderDetails();
            restoreRecyclerState();
        } else {

                showEmptyCart();
            if (CartModel.getInstance() != null) {
                if (CartModel.getInstance().cartPending) {
                    applyDiscountDelayed(true);
                }
            }

            try {
                // Clears the new list and notifies the adapter left attached by an earlier
                // non-empty load.
                cartItems.clear();
                if (cartAdapter!=null){
                    cartAdapter.notifyDataSetChanged();}
            }catch (Exception e){
                e.printStackTrace();
            }
        }
    }

    /**
     * Returns the cart items whose product has no product type.
     */
    public ArrayList<ShoppingCartItem> getCartItems() {

        // Only items whose product type is null are kept. An empty string counts as a set type and
        // is filtered out.
        ArrayList<ShoppingCartItem> allItems = LocalCart.getInstance().getItems();
        ArrayList<ShoppingCartItem> cartItems = new ArrayList<>();

        // Only show items that don't have
        // a product type specified
        for (int i = 0; i < allItems.size(); i++) {
            if(allItems.get(i).getProduct().getProduct_type() == null) {
                cartItems.add(allItems.get(i));
            }
        }

        return cartItems;
    }

    public void onBecomeVisible() {
        sendCartAnalytics();
    }

    /**
     * Failures are sent as error reports rather than thrown, so the screen still works if
     * analytics breaks.
     */
    private void sendCartAnalytics() {
        try {
            JSONObject properties = new JSONObject();
            String actionValue = getString(R.string.tag_analytics_cart);
            properties.put(getString(R.string.tag_analytics_feature_name), actionValue);
            properties.put(getString(R.string.tag_analytics_action), getString(R.string.tag_analytics_screens));
            HashMap<String, Object> macros = new HashMap<>();
            macros.put(getString(R.string.tag_analytics_macro_platform),
                    getString(R.string.tag_analytics_macro_value_platform));
            cartUtils.sendAnalyticsEvent(macros, properties);
        } catch (Exception e) {
            new ErrorReportTask(getActivity(),
                    e, AppConfig.appDetails.getApp_id(), "", this.getClass().getSimpleName()).execute();
        }
    }

    private void displayOrderDetails() {
        AnalyticsLogger.log("CarPg-displayOrderDetails");
        // With no order-detail rows, the totals, item count and checkout listener are left as they
        // were.
        if (orderDetailsItems != null && orderDetailsItems.size() != 0) {
            orderDetailsContainer = rootView2.findViewById(R.id.shopping_cat_order_details_items_LinearLayout);
            orderDetailsContainer.removeAllViews();
            // Reset before summing, so repeated calls do not add up. Rows with isAdd add their
            // amount and the others subtract it. For example, subtotal 100 (add), discount 10
            // (subtract) and shipping 5 (add) give 95.
            paymentAmount = 0;
            for (int i = 0; i < orderDetailsItems.size(); i++) {
                OrderDetailsItemModel item = orderDetailsItems.get(i);
                View v = layoutInflater.inflate(R.layout.order_details_item, null);
                TextView nameTV = v.findViewById(R.id.order_details_item_name_textview);
                TextView valueTV = v.findViewById(R.id.order_details_item_value_textview);

                String name = item.getName();
                float value = item.getAmount();

                nameTV.setText(name);
                // "Free" is shown only for a shipping row whose amount is exactly 0, with the name
                // matched ignoring case. The row still goes into the total below, adding 0.
                if (name.equalsIgnoreCase(getString(R.string.shipping_charges)) && value == 0) {
                    valueTV.setText(getString(R.string.label_free));
                    valueTV.setTextColor(getResources().getColor(R.color.green));
                } else {
                    if (AppConfig.priceDisplayConfig.priceConfigJsonObject != null) {
                        if (name.equals(getString(R.string.discount))) {
                            valueTV.setText(cartUtils.formatPrice(String.valueOf(item.getAmount()), "cart.subtotal"));
                        } else {
                            valueTV.setText(cartUtils.formatPrice(String.valueOf(item.getAmount()), "cart.subtotal"));
                        }
                    } else {
                        valueTV.setText(cartUtils.formatOrderPrice(String.valueOf(item.getAmount())));
                    }
                }

                if (item.isAdd()) {
                    paymentAmount += item.getAmount();
                } else {
                    paymentAmount -= item.getAmount();
                }

                orderDetailsContainer.addView(v);
            }

            TextView totalAmountValue = rootView2.findViewById(R.id.txt_edit_total_value);
            totalAmountValue.setText(cartUtils.formatPrice(String.valueOf(paymentAmount), "cart.total"));
            updateCartViews();
        }
    }

    private void openProductList() {
        Bundle bundle = new Bundle();
        bundle.putString("TAG", getResources().getString(R.string.list));
        navigateTo(27, bundle);
    }

    private void updateCartViews() {
        // Reset on every call. Any item with a non-empty selling plan id turns it on, and that
        // hides the gift card section.
        buyNowMode = false;
        TextView itemCount = rootView.findViewById(R.id.txtview_item_count);
        TextView totalPrice = rootView.findViewById(R.id.txtview_total);
        int totalItems = 0;

        for (int i = 0; i < cartItems.size(); i++) {
            // The count is the sum of quantities, not the number of lines. Two items with
            // quantities 2 and 3 show 5.
            totalItems = totalItems + cartItems.get(i).getQuantity();
            if (cartItems.get(i).getSelling_plan_id() != null && !cartItems.get(i).getSelling_plan_id().isEmpty()) {
                buyNowMode = true;
            }

        }
        if (buyNowMode) {
            if (giftCardLayout != null) {
                giftCardLayout.setVisibility(View.GONE);
            }
            if (titleView != null) {
                titleView.setVisibility(View.GONE);
            }
        } else {
            // The gift card section comes back only when the config enabled it. Otherwise its
            // current visibility is kept.
            if (hasGiftCard) {
                if (giftCardLayout != null) {
                    giftCardLayout.setVisibility(View.VISIBLE);
                }
                if (titleView != null) {
                    titleView.setVisibility(View.VISIBLE);
                }
            }
        }
        itemCount.setText(String.format(context.getString(R.string.msg_items_count), String.valueOf
                (totalItems)));
        totalPrice.setText(String.format(context.getString(R.string.msg_total_tems_count), cartUtils.formatPrice(String.valueOf(paymentAmount), "cart.total")));
        // The checkout button gets its click listener only here, so it stays inactive until order
        // details have been displayed.
        checkoutButton.setOnClickListener(cartClickListener);
        checkoutButton.setBackgroundColor
                (ContextCompat.getColor(context,
                        R.color.solid_style_background_color));
        ((RelativeLayout) rootView.findViewById(R.id.layout_item_rupees)).setVisibility(View.VISIBLE);
        cartRecyclerView.setVisibility(View.VISIBLE);
        rootView2.findViewById(R.id.layout_price_details).setVisibility(View.VISIBLE);
        rootView.findViewById(R.id.layout_place_order).setVisibility(View.VISIBLE);
        rootView.findViewById(R.id.shopping_cart_page_empty_RelativeLayout).setVisibility(View.GONE);

    }

    /**
     * Does nothing while the fragment is detached from an activity.
     */
    public void navigateTo(int screenId, Bundle bundle) {
        if (getActivity() != null) {
            ((BaseActivity) getActivity()).sendRequest(screenId, bundle, messenger);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        AnalyticsLogger.log("CarPg-onPause");
        // The scroll position is saved on every pause, so restoreRecyclerState can return to it
        // when the cart is rebuilt.
        saveRecyclerState();
        isFragmentVisible = false;
    }

    @Override
    public void onResume() {
        super.onResume();

        AnalyticsLogger.log("CarPg-onResume");
        // The feature id from the intent is cleared once it names the cart screen.
        if (MainMenuTypeThree.tabSelectedFromIntent) {
            if (MainMenuTypeThree.featureIdFromIntent.equalsIgnoreCase(getActivity().getResources().getString(R.string.config_shop_cart))) {
                MainMenuTypeThree.featureIdFromIntent = "";
            }
        }

        // Request flags are reset on every resume.
        cartCheckPending = false;
        Logger.log("onResume", "onFragmentVisisble...1." + cartType + "..." + isFragmentVisible);
        cartRequestSent = false;
        // cartType must be non-null here. Only the "primary" cart refreshes. It passes true only
        // when the currency changed and differs, ignoring case, from the stored earlier currency;
        // an absent stored value counts as "".
        if (cartType.equals("primary")) {
            if (currencyChanged) {
                if (!preferences.getString(getContext().getString(R.string.tag_earlier_selected_currency), "").equalsIgnoreCase(AppConfig.appDetails.getSelectedCurrency().getCurrency_code())) {
                    onFragmentVisible(true);
                } else {
                    onFragmentVisible(false);
                }
            } else {
                onFragmentVisible(false);
            }


        }
        // Runs on every resume, whatever the cart type.
        final Bundle bundle = new Bundle();
        bundle.putString("TAG", getResources().getString(R.string.cart_order_details));
        navigateTo(34, bundle);
    }


    private void onWishlistResult(Message message) {
        try {
            Bundle bundle = message.getData();
            boolean isSuccessful = bundle.getBoolean("REQUEST_STATUS");
            if (isSuccessful) {
                int id = bundle.getInt("ID");
                // An ID other than -1 shows the removal message, and -1 shows the adding message.
                // A failed request shows nothing.
                if (id != -1) {
                    showMessage(getResources().getString(R.string.remove_from_wishlist));
                } else {
                    showMessage(getResources().getString(R.string.adding_to_wishlist));

                }
            }
        } catch (Exception exception) {
            new ErrorReportTask(
                    context,
                    exception,
                    ErrorConstants.appId,
                    ErrorConstants.extraInfo,
                    fragmentCommunication.getClass().getSimpleName()).execute();
        }
    }


    private void onIntegrationResult(Message message) {

        // handle cases of different features such as integrations, related items
        try {
            Bundle result = message.getData();

            // Results without a type fall back to showing the bundled message. Any exception, such
            // as a missing holder view, is swallowed.
            boolean isSuccess = result.getBoolean("REQUEST_STATUS");
            if (result.containsKey(getString(R.string.type))) {
                String crossSellType = result.getString(getString(R.string.type));
                switch (crossSellType) {
                    case "Upsell":
                    case "CrossSell":
                    case "BoughtTogether":
                    case "Related": {

                        IntegrationsModel crossSellValue = (IntegrationsModel) result.getSerializable(getString(R.string.integrations));
                        // The integration's details object holds the row view. Its progress bar is
                        // hidden for both outcomes, and on failure the row is removed from the
                        // footer.
                        View holder = (View) crossSellValue.getDetailsObject();
                        ((RelativeLayout) holder.findViewById(R.id.horizontal_scroll_products_progressbar_relativelayout)).setVisibility(View.GONE);
                        if (isSuccess) {
                            boolean dataNotLoaded = true;
                            ArrayList<ProductModel> products = result.getParcelableArrayList(getString(R.string.list));
                            ((RelativeLayout) holder.findViewById(R.id.horizontal_scroll_products_relativeLayout)).setVisibility(View.VISIBLE);
                            RecyclerView productsRecyclerView = holder.findViewById(R.id.horizontal_scroll_products_recyclerView);
                            productsRecyclerView.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false));
                            productsRecyclerView.setHasFixedSize(true);
                            final ProductListAdapter productAdapter = new ProductListAdapter(context.getApplicationContext(), products, crossSellType
                                    , getString(R.string.tag_analytics_cart), percentageConfigJson, false);
                            productsRecyclerView.setAdapter(productAdapter);
                            // At most one metafield load runs. Identifiers from the "reviews"
                            // config take priority. Without them, the load runs only when
                            // discounts are enabled, with the fifth argument true.
                            if (metafieldIdentifiers!=null && metafieldIdentifiers.size()>0){
                                productLoader.loadProductDetails(context.getApplicationContext(),
                                        products, null, true, false, metafieldIdentifiers, new TaskCallback() {
                                            @Override
                                            public void onTaskCompleted(Object result) {
                                                if (productAdapter != null) {
                                                    productAdapter.notifyDataSetChanged();
                                                }
                                            }

                                            @Override
                                            public void onTaskFailed(Object result) {

                                            }
                                        });
                                dataNotLoaded=false;
                            }
                            if(dataNotLoaded){
                                if ( cartUtils.isDiscountEnabled()) {
                                    productLoader.loadProductDetails(context.getApplicationContext(),
                                            products, null, true, true, metafieldIdentifiers, new TaskCallback() {
                                                @Override
                                                public void onTaskCompleted(Object result) {
                                                    if (productAdapter != null) {
                                                        productAdapter.notifyDataSetChanged();
                                                    }
                                                }

                                                @Override
                                                public void onTaskFailed(Object result) {

                                                }
                                            });
                                }
                            }
                            // After a currency change, the products are loaded again into the same
                            // adapter.
                            if(currencyChanged) {
                                loadProducts(products, productAdapter);
                            }

                        } else {
                            footerLayout.removeView(holder);
                        }
                        break;
                    }
                    // Integrations are re-rendered on success, or on failure while online.
                    // Offline, the check-internet text is read from the result bundle and shown.
                    case "local_delivery": {
                        if (isSuccess) {
                            renderIntegrations();
                        } else {
                            if (networkUtils.isConnected()) {
                                renderIntegrations();
                            } else {
                                showMessage(result.getString(getString(R.string.check_internet)));
                            }
                        }
                    }
                }
            } else if (result.containsKey(getString(R.string.message))) {
                showMessage(result.getString(getString(R.string.message)));
            }
        } catch (Exception e) {

        }
    }

    /**
     * Restore recycler state such as scroll position
     */
    private void restoreRecyclerState() {
        if (sSavedArguments != null) {
            // Restore state
            Parcelable listState = sSavedArguments.getParcelable("recycler_state");
            // The state may come from a previous instance, since the bundle is static. It is
            // applied to the current layout manager.
            cartRecyclerView.getLayoutManager().onRestoreInstanceState(listState);
        }
    }

    /**
     * Save recycler state such as scroll position
     */
    private void saveRecyclerState() {
        // Save state
        sSavedArguments = new Bundle();

        // Replaces any earlier saved state rather than merging with it.
        Parcelable listState = cartRecyclerView.getLayoutManager().onSaveInstanceState();
        sSavedArguments.putParcelable("recycler_state", listState);
    }



    private void handleLoginStatus(Message msg) {
        try {
            Bundle b = msg.getData();
            b.getBoolean("REQUEST_STATUS");
            if (b.containsKey("TAG")) {
                String t1 = b.getString("TAG");
                if (t1.equalsIgnoreCase(getString(R.string.is_user_loged_in))) {
                    if (b.getBoolean(getString(R.string.is_user_loged_in))) {
                        if (networkUtils.isConnected()) {
                            progressBar.setVisibility(View.VISIBLE);
                            loadingOverlay.setVisibility(View.VISIBLE);
                            loadingOverlay.setBackgroundColor(Color.TRANSPARENT);
                        } else {
                            showMessage(getString(R.string.check_internet));
                        }
                    } else {
                        if (!MyApplication.getInstance().handleCustomLogin(requireActivity())) {
                            Intent i = new Intent(context,
                                    LoginActivity.class);
                            i.putExtra("payment_amount", paymentAmount);
                            i.putExtra(getString(R.string.tag_analytics_macro_source_screen), getString(R.string.tag_source_screen_place_order));
                            startActivityForResult(i, 303);
                            getActivity().overridePendingTransition(
                                    R.anim.shopify_right_in,
                                    R.anim.shopify_left_out);
                        }
                    }
                }
            }
        } catch (Exception ef) {
            ErrorReportTask erTask = new ErrorReportTask(getActivity(),
                    ef, ErrorConstants.ERROR_TYPE,
                    ErrorConstants.ERROR_SUB_TYPE, this
                    .getClass().getSimpleName());
            erTask.execute();
        }

    }

    private void handleCouponResponse(Message msg) {
        try {
            if (isAdded()) {
                Bundle b = msg.getData();
                boolean r = b.getBoolean("REQUEST_STATUS");
                boolean removeCouponCode = b.getBoolean("remove_coupon_code");
                if (b.containsKey("TAG")) {
                    String t1 = b.getString("TAG");
                    if (t1.equalsIgnoreCase(getString(R.string.coupon))) {
                        progressBar.setVisibility(View.GONE);
                        loadingOverlay.setVisibility(View.GONE);
                        if (!r) {
                            showMessage(b.getString(getString(R.string.message)));
                        }
                    } else if (t1.equalsIgnoreCase(getString(R.string.tag_details))) {

                    }
                }
            } else {
                progressBar.setVisibility(View.GONE);
                loadingOverlay.setVisibility(View.GONE);
            }
            ensureSavedBundle();
        } catch (Exception e2) {
            ErrorReportTask etask = new ErrorReportTask(getActivity(),
                    e2, ErrorConstants.ERROR_TYPE,
                    ErrorConstants.ERROR_SUB_TYPE, this
                    .getClass().getSimpleName());
            etask.execute();
        }
    }


    private void handleOrderDetailsResponse(Message msg) {
        if (isAdded()) {
            try {
                Bundle b = msg.getData();
                boolean r = b.getBoolean("REQUEST_STATUS");
                cartRecyclerView.setVisibility(View.VISIBLE);
                if (r) {
                    if (b.containsKey(getString(R.string.cart_order_details))) {
                        b.getBoolean(getString(R.string.cart_order_details));
                        openProductList();
                    }
                }
            } catch (Exception ex) {
                ErrorReportTask etask = new ErrorReportTask(getActivity(), ex,
                        ErrorConstants.ERROR_TYPE, ErrorConstants.ERROR_SUB_TYPE, this
                        .getClass().getSimpleName());
                etask.execute();
            }
        }
    }

    public void renderIntegrations() {

        crossSellLayout.removeAllViews();
        try {
            for (int i = 0; i < crossSellItems.size(); i++) {

                final IntegrationsModel integration = crossSellItems.get(i);
                View child = null;

                switch (integration.getType()) {
                    case "local_delivery":
                        child = createLocalDeliveryView(integration);
                        break;
                    case "note":
                        child = layoutInflater.inflate(R.layout.ui_material_midtext, null);
                        final EditText text = (EditText) child.findViewById(R.id.ui_Material_midText_EditText);
                        text.setHint(integration.getLabel());
                        text.setText(integration.getValue());
                        final TextInputLayout layout = (TextInputLayout) child.findViewById(R.id.ui_Material_midText_TextInputLayout);
                        text.addTextChangedListener(new TextWatcher() {


                            @Override
                            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                            }

                            @Override
                            public void onTextChanged(CharSequence s, int start, int before, int count) {
                                if (!TextUtils.isEmpty(layout.getError())) {
                                    layout.setErrorEnabled(false);
                                    layout.setError(null);
                                }
                                integration.setValue(s.toString());
                            }

                            @Override
                            public void afterTextChanged(Editable s) {

                            }
                        });

                        text.setOnTouchListener(new View.OnTouchListener() {
                            @Override
                            public boolean onTouch(View v, MotionEvent event) {
                                boolean retVal = false;
                                if (text.hasFocus()) {
                                    v.getParent().requestDisallowInterceptTouchEvent(true);
                                    int action = event.getAction() & MotionEvent.ACTION_MASK;
                                    switch (action) {
                                        case MotionEvent.ACTION_SCROLL:
                                            v.getParent().requestDisallowInterceptTouchEvent(false);
                                            retVal = true;
                                            break;
                                        default:
                                            break;
                                    }
                                }
                                return retVal;
                            }
                        });
                        break;
                    case "text":
                        child = new TextView(context);
                        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                                LinearLayout.LayoutParams.WRAP_CONTENT,
                                LinearLayout.LayoutParams.WRAP_CONTENT
                        );
                        layoutParams.setMargins((int) getResources().getDimension(R.dimen.top_margin_10),
                                (int) getResources().getDimension(R.dimen.top_margin_10),
                                (int) getResources().getDimension(R.dimen.top_margin_10),
                                (int) getResources().getDimension(R.dimen.top_margin_10));
                        child.setLayoutParams(layoutParams);
                        ((TextView) child).setText(Html.fromHtml(integration.getLabel()));
                        int maxLength = (int) integration.getDetailsObject();
                        if (maxLength > 0)
                            showTruncatedText(((TextView) child), maxLength, getString(R.string.view_more), integration.getLabel(), maxLength);
                        break;
                    case "checkbox":
                        child = layoutInflater.inflate(R.layout.ui_checkbox, null);
                        final CheckBox box = (CheckBox) child.findViewById(R.id.ui_checkbox);
                        final TextView view = (TextView) child.findViewById(R.id.ui_checkbox_textView);
                        RelativeLayout relative = (RelativeLayout) child.findViewById(R.id.ui_checkbox_relative);
                        view.setText(Html.fromHtml(integration.getLabel()));
                        LinkClickMovementMethod.OnLinkClickedListener listener = s -> openUrl(s);
                        LinkClickMovementMethod movementMethod = new LinkClickMovementMethod(listener);
                        view.setMovementMethod(movementMethod);
                        if (!TextUtils.isEmpty(integration.getValue())) {
                            box.setChecked(true);
                        }
                        box.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                            @Override
                            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                                if (isChecked) {
                                    if (!TextUtils.isEmpty(integration.getDefault_values())) {
                                        integration.setValue(integration.getDefault_values());
                                        orderAttributes.put(integration.getId(), integration.getDefault_values());
                                    } else {
                                        if (orderAttributes.containsKey(integration.getId())) {
                                            orderAttributes.remove(integration.getId());
                                        }
                                        integration.setValue("DO_NOT_TRACK");
                                    }
                                } else {
                                    if (orderAttributes.containsKey(integration.getId())) {
                                        orderAttributes.remove(integration.getId());
                                    }
                                    integration.setValue("");
                                }
                            }
                        });
                        view.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                box.setChecked(!box.isChecked());
                            }
                        });
                        break;
                }
                if (child != null) {
                    child.setTag(integration);
                    crossSellLayout.addView(child);
                }

            }
        } catch (Exception ex) {
            ex.getMessage();
        }


    }

    private boolean openUrl(String url) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url.trim())).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        intent.setPackage("com.android.chrome");
        try {
            startActivity(intent);
        } catch (ActivityNotFoundException ex) {

            intent.setPackage(null);
            startActivity(Intent.createChooser(intent, "Select Browser"));
        }
        return true;
    }

    private boolean isSameOrigin(String url, String baseUrl) {
        if (TextUtils.isEmpty(url) || TextUtils.isEmpty(baseUrl)) {
            return false;
        }
        return UiHelper.isSameOrigin(url.trim(), baseUrl.trim());
    }

    public void renderWebViewIntegrations() {
        try {
            if (!isFragmentVisible && (aboveLineItemIntegrations != null && aboveLineItemIntegrations.size() > 0)) {
                belowTotalContainer.removeAllViews();
                aboveTotalContainer.removeAllViews();
                aboveLineItemIntegrationLayout.removeAllViews();
                isFragmentVisible = true;
                for (int i = 0; i < aboveLineItemIntegrations.size(); i++) {

                    final IntegrationsModel integration = aboveLineItemIntegrations.get(i);
                    View child = null;

                    switch (integration.getType()) {
                        case "webview":
                            child = layoutInflater.inflate(R.layout.webview_integrations, null);
                            DotProgressBar progressBar = (DotProgressBar) child.findViewById(R.id.webview_1_progressBar);
                            WebView webView = (WebView) child.findViewById(R.id.webview_1_webview);
                            progressBar.setVisibility(View.GONE);
                            webView.setWebViewClient(new WebViewClient());
                            webView.getSettings().setJavaScriptEnabled(true);
                            webView.getSettings().setDomStorageEnabled(true);
                            // Web contents debugging follows the app's debuggable flag
                            UiHelper.setWebContentsDebugging(mActivity);
                            webView.addJavascriptInterface(new CartWebBridge(getContext()), "AndroidBridge");
                            String html = "";
                            String version = "";
                            if (!TextUtils.isEmpty(integration.getVersion())) {
                                version = integration.getVersion();
                            }
                            if (!TextUtils.isEmpty(integration.getIntegration_id())) {
                                String id = integration.getIntegration_id();
                                html = preferences.getString("cart_webviews" + id + version, "");
                            }

                            if (TextUtils.isEmpty(html)) {
                                webView.loadUrl(integration.getValue());
                            } else {
                                webView.loadDataWithBaseURL(integration.getValue(), html, "text/html; charset=UTF-8", null, null);
                            }
                            final ArrayList<ObserverModel> observerModelArrayList = integration.getObserverModelArrayList();
                            final JSONObject response = new JSONObject();
                            integration.setDetailsObject(child);
                            if (observerModelArrayList != null && observerModelArrayList.size() > 0) {
                                if (!integrations.contains(integration)) {
                                    integrations.add(integration);
                                }
                            }
                            if (appliedCouponCodes != null && appliedCouponCodes.size() > 0) {
                                if (!TextUtils.isEmpty(integration.getIntegration_id()) && appliedCouponCodes.contains(integration.getIntegration_id())) {
                                    checkoutButton.setVisibility(View.GONE);
                                    fieldValidity.put(integration.getIntegration_id(), false);
                                }
                            }
                            webView.setWebViewClient(new WebViewClient() {
                                @Override
                                public void onPageFinished(WebView view, String url) {
                                    webView.setVisibility(View.VISIBLE);
                                    triggerObserverEvent("onload");
                                    if (appliedCouponCodes != null && appliedCouponCodes.size() > 0) {
                                        if (!TextUtils.isEmpty(integration.getIntegration_id()) && appliedCouponCodes.contains(integration.getIntegration_id())) {
                                            fieldValidity.put(integration.getIntegration_id(), true);
                                            updateCheckoutState();
                                        }
                                    }

                                }

                                @Override
                                public boolean shouldOverrideUrlLoading(WebView view, String url) {
                                    if (isSameOrigin(url, integration.getValue())) {
                                        return false;
                                    }
                                    return openUrl(url);
                                }

                            });
                            webView.setWebChromeClient(new WebChromeClient());
                            break;
                    }
                    if (child != null) {
                        if (integration.getPosition().equalsIgnoreCase("above_total_view")) {
                            child.setTag(integration);
                            aboveTotalContainer.setVisibility(View.VISIBLE);
                            aboveTotalContainer.addView(child);
                        } else if (integration.getPosition().equalsIgnoreCase("above_line_items")) {
                            child.setTag(integration);
                            aboveLineItemIntegrationLayout.setVisibility(View.VISIBLE);
                            aboveLineItemIntegrationLayout.addView(child);
                        } else {
                            child.setTag(integration);
                            belowTotalContainer.setVisibility(View.VISIBLE);
                            belowTotalContainer.addView(child);
                        }


                    }

                }


            }
        } catch (Exception ex) {
            ex.getMessage();
        }


    }

    private void loadProducts(ArrayList<ProductModel> product, ProductListAdapter adapter) {

        productLoader.loadProductDetails(context.getApplicationContext(),
                product, null, true, true, null, new TaskCallback() {
                    @Override
                    public void onTaskCompleted(Object result) {
                        if (adapter != null) {
                            adapter.notifyDataSetChanged();
                        }


                    }

                    @Override
                    public void onTaskFailed(Object error) {

                    }
                });

    }
    private ArrayList<IntegrationsModel> cartIntegrations;
    public void renderFooterRecommendations() {
        footerLayout.removeAllViews();

        String productIds = "";
        if (cartItems != null && cartItems.size() > 0) {
            for (int i = 0; i < cartItems.size(); i++) {
                if (!TextUtils.isEmpty(productIds)) {
                    productIds = productIds + ",";
                }
                productIds = productIds + cartItems.get(i).getProduct().getProduct_id();
            }
        }
        if (!TextUtils.isEmpty(productIds)) {
            try {

                for (int i = 0; i < boughtTogetherItems.size(); i++) {
                    final IntegrationsModel integrationsModel = boughtTogetherItems.get(i);
                    View relativeLayout = null;
                    switch (integrationsModel.getType()) {
                        case "Upsell":
                        case "CrossSell":
                        case "BoughtTogether":
                        case "Related":
                            relativeLayout = layoutInflater.inflate(R.layout.horizontal_scroll_products_view, null);
                            final TextView headTxtView = relativeLayout.findViewById(R.id.horizontal_scroll_products_textView);
                            headTxtView.setText(integrationsModel.getLabel());
                            if (AppConfig.limespot.enabled) {
                                final long currentDateMillis = System.currentTimeMillis();
                                final long savedDate = preferences.getLong("LIMESPOTEXPIRE_DATE", 0);

                                // the stored LimeSpot token is missing or expired and has to be fetched again
                                boolean showLimeSpot = TextUtils.isEmpty(AppConfig.limespot.limespotKey) || currentDateMillis >= savedDate;
                                if (!showLimeSpot) {
                                    Bundle bundle = new Bundle();
                                    bundle.putString("TAG", "LIMESPOT");
                                    bundle.putString(getString(R.string.type), integrationsModel.getType());
                                    bundle.putString("ID", productIds);
                                    bundle.putString(getString(R.string.tag_analytics_macro_source_screen), getString(R.string.tag_analytics_cart));
                                    bundle.putSerializable(getResources().getString(R.string.integrations), integrationsModel);
                                    integrationsModel.setDetailsObject(relativeLayout);
                                    navigateTo(59, bundle);
                                }
                                if (showLimeSpot && !AppConfig.limespot.syncInProgress) {
                                    AppConfig.limespot.syncInProgress = true;
                                    LimespotApiTask limespotApiTask = new LimespotApiTask(getContext());
                                    limespotApiTask.getObservable().
                                            observeOn(AndroidSchedulers.mainThread()).
                                            subscribeOn(Schedulers.io()).
                                            subscribe(new Observer<Bundle>() {
                                                @Override
                                                public void onSubscribe(Disposable disposable) {

                                                }

                                                @Override
                                                public void onNext(Bundle o) {
                                                    handleResult(o);
                                                }

                                                @Override
                                                public void onError(Throwable e) {
                                                    AppConfig.limespot.syncInProgress = false;
                                                }

                                                @Override
                                                public void onComplete() {

                                                }

                                                public void handleResult(Bundle o) {
                                                    AppConfig.limespot.syncInProgress = false;
                                                    Intent intent = new Intent("limespot_apicall_broadcast");
                                                    LocalBroadcastManager.getInstance(getContext()).sendBroadcast(intent);
                                                }
                                            });
                                }


                            }
                            break;

                        case "webview":
                            relativeLayout = layoutInflater.inflate(R.layout.webview_integrations, null);
                            final DotProgressBar progressBar = relativeLayout.findViewById(R.id.webview_1_progressBar);
                            final WebView webView = relativeLayout.findViewById(R.id.webview_1_webview);
                            progressBar.setVisibility(View.GONE);
                            webView.setVisibility(View.VISIBLE);
                            webView.setWebViewClient(new WebViewClient());
                            webView.getSettings().setJavaScriptEnabled(true);
                            webView.getSettings().setDomStorageEnabled(true);
                            UiHelper.setWebContentsDebugging(mActivity);
                            webView.addJavascriptInterface(new CartWebBridge(getContext()), "AndroidBridge");

                            final ArrayList<ObserverModel> observerModelArrayList = integrationsModel.getObserverModelArrayList();
                            webView.loadUrl(integrationsModel.getValue());
                            integrationsModel.setDetailsObject(relativeLayout);
                            if (observerModelArrayList != null && observerModelArrayList.size() > 0) {
                                integrations.add(integrationsModel);
                            }
                            if (appliedCouponCodes != null && appliedCouponCodes.size() > 0 && !TextUtils.isEmpty(integrationsModel.getIntegration_id())) {
                                if (appliedCouponCodes.contains(integrationsModel.getIntegration_id())) {
                                    checkoutButton.setVisibility(View.GONE);
                                    fieldValidity.put(integrationsModel.getIntegration_id(), false);
                                }
                            }
                            webView.setWebViewClient(new WebViewClient() {

                                @Override
                                public void onPageFinished(WebView view, String url) {
                                    triggerObserverEvent("onload");
                                    if (appliedCouponCodes != null && appliedCouponCodes.size() > 0 && !TextUtils.isEmpty(integrationsModel.getIntegration_id())) {
                                        if (appliedCouponCodes.contains(integrationsModel.getIntegration_id())) {
                                            fieldValidity.put(integrationsModel.getIntegration_id(), true);
                                            updateCheckoutState();
                                        }
                                    }
                                }

                                @Override
                                public boolean shouldOverrideUrlLoading(WebView view, String url) {
                                    if (isSameOrigin(url, integrationsModel.getValue())) {
                                        return false;
                                    }
                                    return openUrl(url);
                                }
                            });
                            break;

                        case "nosto":
                            relativeLayout = layoutInflater.inflate(R.layout.horizontal_scroll_products_view, null);
                            final TextView headTxtView1 = relativeLayout.findViewById(R.id.horizontal_scroll_products_textView);
                            headTxtView1.setText(integrationsModel.getLabel());

                            final RelativeLayout headerRelativeLayout = relativeLayout.findViewById(R.id.horizontal_scroll_products_header_relativeLayout);
                            final ImageView btnViewAll = relativeLayout.findViewById(R.id.horizontal_scroll_products_imageView);

                            integrationsModel.setDetailsObject(relativeLayout);
                            String pId = "";
                            if (cartItems.size() > 0) {
                                pId = cartItems.get(0).getProduct().getProduct_id();
                            }

                            final View finalRelativeLayout1 = relativeLayout;
                            ProductsRequest productsRequest = new ProductsRequest(mActivity.getApplicationContext(),
                                    new Bundle(), "",
                                    pId,
                                    integrationsModel.getExtra_details(),
                                    integrationsModel.getValue());

                            productsRequest.execute().subscribeOn(Schedulers.io()).
                                    observeOn(AndroidSchedulers.mainThread()).
                                    subscribe(new Observer<ArrayList<ProductModel>>() {
                                        @Override
                                        public void onSubscribe(Disposable d) {

                                        }

                                        @Override
                                        public void onNext(ArrayList<ProductModel> productsList) {
                                            handleProducts(productsList);
                                        }

                                        @Override
                                        public void onError(Throwable e) {
                                            if (isAdded()) {
                                                final RelativeLayout progressLayout = finalRelativeLayout1.findViewById(R.id.horizontal_scroll_products_progressbar_relativelayout);
                                                progressLayout.setVisibility(View.GONE);
                                                footerLayout.removeView(finalRelativeLayout1);
                                            }
                                        }

                                        @Override
                                        public void onComplete() {

                                        }

                                        public void handleProducts(final ArrayList<ProductModel> products) {
                                            if (isAdded()) {
                                                final View detailsObject = (View) integrationsModel.getDetailsObject();
                                                final RelativeLayout progressLayout = detailsObject.findViewById(R.id.horizontal_scroll_products_progressbar_relativelayout);
                                                progressLayout.setVisibility(View.GONE);
                                                if (products != null && products.size() > 0) {
                                                    final RelativeLayout horizontalScrollProductsRelativeLayout = detailsObject.findViewById(R.id.horizontal_scroll_products_relativeLayout);
                                                    horizontalScrollProductsRelativeLayout.setVisibility(View.VISIBLE);
                                                    final RecyclerView recyclerView = detailsObject.findViewById(R.id.horizontal_scroll_products_recyclerView);
                                                    final LinearLayoutManager mLayoutManager = new LinearLayoutManager(mActivity.getApplicationContext(), LinearLayoutManager.HORIZONTAL, false);
                                                    recyclerView.setLayoutManager(mLayoutManager);
                                                    recyclerView.setHasFixedSize(true);

                                                    final String type = integrationsModel.getType();
                                                    final ProductListAdapter adapter = new ProductListAdapter(mActivity.getApplicationContext(), products, type, getString(R.string.tag_analytics_pdp),percentageConfigJson,false);
                                                    recyclerView.setAdapter(adapter);
                                                    boolean loadDetails = false;
                                                    if (metafieldIdentifiers != null && metafieldIdentifiers.size() > 0) {
                                                        productLoader.loadProductDetails(mActivity.getApplicationContext(), products, null, true, false, metafieldIdentifiers, new TaskCallback() {
                                                            @Override
                                                            public void onTaskCompleted(Object response) {
                                                                if (adapter != null) {
                                                                    adapter.notifyDataSetChanged();
                                                                }
                                                            }

                                                            @Override
                                                            public void onTaskFailed(Object errorMsg) {

                                                            }
                                                        });
                                                    } else {
                                                        loadDetails = true;
                                                    }

                                                    if (loadDetails && cartUtils.isProductDetailsEnabled()) {
                                                        productLoader.loadProductDetails(mActivity.getApplicationContext(), products, null, true, true, metafieldIdentifiers, new TaskCallback() {
                                                            @Override
                                                            public void onTaskCompleted(Object response) {
                                                                if (adapter != null) {
                                                                    adapter.notifyDataSetChanged();
                                                                }
                                                            }

                                                            @Override
                                                            public void onTaskFailed(Object errorMsg) {

                                                            }
                                                        });
                                                    }
                                                    if(currencyChanged){
                                                        loadProducts(products,adapter);
                                                    }
                                                } else {
                                                    progressLayout.setVisibility(View.GONE);
                                                    footerLayout.removeView(detailsObject);
                                                }


                                            }

                                        }
                                    });


                            break;

                        case "hooks":
                            notifyIntegration(integrationsModel);
                            break;
                    }

                    if (relativeLayout != null) {
                        relativeLayout.setTag(integrationsModel);
                        footerLayout.addView(relativeLayout);
                    }
                }


            } catch (Exception e) {
                e.getMessage();

            }
        }
    }

    private void notifyIntegration(IntegrationsModel integrationsModel) {
        try {
            JSONObject requestBody;

            requestBody = productLoader.getCustomerDetails(mActivity.getApplicationContext(), (AddressModel) null);
            try {
                requestBody.put("screen", "cart");
                requestBody.put("event", integrationsModel.getEvent());
                requestBody.put("is_webview", isWebview);
                requestBody.put("cart", productLoader.getCartDetails(mActivity.getApplicationContext(), cartItems,cartIntegrations,orderAttributes));
            } catch (Exception e) {

            }

            if (appliedCouponCodes != null && appliedCouponCodes.size() > 0 && !TextUtils.isEmpty(integrationsModel.getIntegration_id())) {
                if (appliedCouponCodes.contains(integrationsModel.getIntegration_id())) {
                    checkoutButton.setVisibility(View.GONE);
                    fieldValidity.put(integrationsModel.getIntegration_id(), false);
                }
            }

            if (!TextUtils.isEmpty(integrationsModel.getEvent()) && integrationsModel.getEvent().equalsIgnoreCase("onload")) {
                if (integrationsModel.getId().equals("POST")) {
                    JsonApiRequest hooksTask = new JsonApiRequest(integrationsModel.getValue(), requestBody, null);
                    hooksTask.getObservable().map(JSONObject::new).observeOn(AndroidSchedulers.mainThread()).subscribeOn(Schedulers.io()).subscribe(new Observer<JSONObject>() {
                        @Override
                        public void onSubscribe(Disposable disposable) {
                        }

                        @Override
                        public void onNext(JSONObject o) {
                            handleActions(o);
                        }

                        @Override
                        public void onError(Throwable e) {
                            if (appliedCouponCodes != null && appliedCouponCodes.size() > 0 && !TextUtils.isEmpty(integrationsModel.getIntegration_id())) {
                                if (appliedCouponCodes.contains(integrationsModel.getIntegration_id()) && !integrationsModel.isRequired()) {
                                    checkoutButton.setVisibility(View.VISIBLE);
                                } else {
                                    if (!networkUtils.isConnected())
                                        showMessage(getString(R.string.check_internet));
                                }
                            }
                            if (hooks.containsKey("setCheckoutBehaviourWithAddress")) {
                                hooks.remove("setCheckoutBehaviourWithAddress");
                                integrations.remove(integrationsModel);
                            }
                        }

                        @Override
                        public void onComplete() {

                        }

                        public void handleActions(final JSONObject jsonObject) {
                            if (appliedCouponCodes != null && appliedCouponCodes.size() > 0 && !TextUtils.isEmpty(integrationsModel.getIntegration_id())) {
                                if (appliedCouponCodes.contains(integrationsModel.getIntegration_id())) {
                                    fieldValidity.put(integrationsModel.getIntegration_id(), true);
                                    updateCheckoutState();
                                }
                            }

                            boolean isSuccess = false;
                            try {
                                JSONArray actionArray = jsonObject.getJSONArray("actions");
                                if (actionArray != null && actionArray.length() > 0) {
                                    JSONObject actionJsonObject = actionArray.getJSONObject(0);
                                    String call = actionJsonObject.getString("call");
                                    if (call.equalsIgnoreCase("setCheckoutBehaviourWithAddress")) {
                                        JSONObject params = actionJsonObject.getJSONObject("params");
                                        String url = params.getString("url");
                                        if (params != null && !TextUtils.isEmpty(url)) {
                                            hooks.put(call, params.toString());
                                            isSuccess = true;
                                            final ArrayList<ObserverModel> observerModelArrayList = integrationsModel.getObserverModelArrayList();
                                            if (observerModelArrayList != null && observerModelArrayList.size() > 0) {
                                                integrations.add(integrationsModel);
                                            }
                                        }
                                    }
                                }
                                if (!isSuccess) {
                                    if (hooks.containsKey("setCheckoutBehaviourWithAddress")) {
                                        hooks.remove("setCheckoutBehaviourWithAddress");
                                        integrations.remove(integrationsModel);
                                    }
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }


                    });
                }
            }

        } catch (Exception e) {

        }
    }
    private String cartValidResult;
    private boolean fromPlaceOrder;
    PreferenceStore preferenceStore;
    private AppConfigManager cartController;

    /**
     * Builds the local delivery picker. Choosing a new date clears the chosen time, drops the
     * order attribute and asks for that day's time slots. Choosing a time writes "<date> between
     * <slot>" to both the integration value and orderAttributes, keyed by the integration id.
     */
    private View createLocalDeliveryView(final IntegrationsModel integrationsModel){
        View view = layoutInflater.inflate(R.layout.cart_local_delivery, null);
        final CartLocalDeliveryModel deliveryModel = (CartLocalDeliveryModel) integrationsModel.getDetailsObject();
        final EditText dateTxtView = (EditText) view.findViewById(R.id.ui_datepicker_btn);
        final EditText timeTextView = (EditText) view.findViewById(R.id.ui_timepicker_btn);
        final TextInputLayout tiLocalDate = (TextInputLayout) view.findViewById(R.id.ui_datepicker_textinput);
        final TextInputLayout tiLocalTime = (TextInputLayout) view.findViewById(R.id.ui_timePicker_textinput);
        final DotProgressBar flLoadingTime = (DotProgressBar) view.findViewById(R.id.ui_timepicker_btn_progress);

        // Captured once, when the view is built. The picker's starting date is taken from this
        // value, not from later choices.
        final String selectedDisplayDate = deliveryModel.getSelected_display_date();

        if(!TextUtils.isEmpty(selectedDisplayDate)){
            dateTxtView.setText(selectedDisplayDate);
        }

        dateTxtView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                Calendar cal = Calendar.getInstance();
                int year = cal.get(Calendar.YEAR);
                int month = cal.get(Calendar.MONTH);
                int day = cal.get(Calendar.DAY_OF_MONTH);

                if(!TextUtils.isEmpty(selectedDisplayDate)){
                    try{
                        // The display date is stored as year/month/day with a 1-based month, the
                        // same form written by onDateSet below. If parsing fails, the picker
                        // starts at today.
                        String[] dateArray = selectedDisplayDate.split("/");
                        if(dateArray.length == 3){
                            year = Integer.parseInt(dateArray[0]);
                            month = Integer.parseInt(dateArray[1]) - 1;//Need to subtract 1 as index of month starts from zero
                            day = Integer.parseInt(dateArray[2]);
                        }
                    }catch (Exception ex){

                    }
                }

                DatePickerDialog datePickerDialog = new DatePickerDialog(mActivity, new DatePickerDialog.OnDateSetListener() {

                    @Override
                    public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {

                        String format;
                        Calendar cal = new GregorianCalendar(new Locale("en"));
                        cal.set(view.getYear(), view.getMonth(), view.getDayOfMonth());

                        format = new SimpleDateFormat("MMM", Locale.ENGLISH).format(cal.getTime());
                        String month = format.toString();
                        String displayDate=year+"/"+(monthOfYear+1)+"/"+dayOfMonth;

                        // Only a changed date resets the dependent state. Picking the same date
                        // again leaves the chosen time in place.
                        if(TextUtils.isEmpty(deliveryModel.getSelected_display_date())||!deliveryModel.getSelected_display_date().equals(displayDate)){
                               format = new SimpleDateFormat("EEE", Locale.ENGLISH).format(cal.getTime());
                            String selected_date = format+" "+month +" "+dayOfMonth+" "+year+" ";
                            dateTxtView.setText(displayDate);
                            deliveryModel.setSelected_date(selected_date);
                            deliveryModel.setSelected_display_date(displayDate);
                            Bundle data = new Bundle();
                            data.putString("TAG", getString(R.string.cart));
                            data.putString(getString(R.string.type), "local_delivery");
                            data.putSerializable("local_delivery",integrationsModel);
                            // Asks for the time slots of the new date. Until they arrive, the
                            // loading dots show and the time field stays disabled.
                            navigateTo(59, data);
                            flLoadingTime.setVisibility(View.VISIBLE);
                            timeTextView.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0,0);
                            timeTextView.setText(getString(R.string.select_time_text));
                            timeTextView.setEnabled(false);
                            deliveryModel.setSelected_time("");
                            // Removes the old date-and-time attribute, so a date with no chosen
                            // time is never sent with the order.
                            if(orderAttributes.containsKey(integrationsModel.getId()))
                                orderAttributes.remove(integrationsModel.getId());

                            integrationsModel.setValue("");
                            ArrayList<String> timeListArrayList = deliveryModel.getTimeListArrayList();
                            if(timeListArrayList!=null&&timeListArrayList.size()>0){
                                timeListArrayList.clear();;
                            }
                        }
                    }
                }, year, month, day);
                // Set one second before now, so today stays the earliest day that can be chosen.
                datePickerDialog.getDatePicker().setMinDate(System.currentTimeMillis() - 1000);
                datePickerDialog.show();
            }
        });

        // Set the default time if one exists
        if (!TextUtils.isEmpty(deliveryModel.getSelected_time())) {
            timeTextView.setText(deliveryModel.getSelected_time());
        }

        final ArrayList<String> timeListArrayList = deliveryModel.getTimeListArrayList();
        // The time field can only be used when slots are already loaded.
        if(timeListArrayList!=null&&timeListArrayList.size()>0){
            timeTextView.setEnabled(true);
        }
        else{
            timeTextView.setEnabled(false);
        }

        timeTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Find the index of the selected time in the list of time if one exists
                int selectedIndex = -1;
                if (!TextUtils.isEmpty(deliveryModel.getSelected_time())) {
                    for (int i = 0; i < timeListArrayList.size(); i++) {
                        if (deliveryModel.getSelected_time().equals(timeListArrayList.get(i))) {
                            selectedIndex = i;
                            break;
                        }
                    }
                }

                CharSequence[] timesCharSeq = timeListArrayList.toArray(new CharSequence[timeListArrayList.size()]);

                AlertDialog.Builder builder;
                // Uses the Material alert theme on API 21 and higher. Older versions fall back to
                // the default dialog theme.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    builder = new AlertDialog.Builder(mActivity, android.R.style.Theme_Material_Light_Dialog_Alert);
                }
                else{
                    builder = new AlertDialog.Builder(mActivity);
                }

                builder.setSingleChoiceItems(timesCharSeq, selectedIndex, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                        String timeString = timeListArrayList.get(which);
                        // Replaces every "to", so a slot such as "10am to 12pm" is stored as "10am
                        // and 12pm".
                        timeString = timeString.replace("to", "and");
                        if(TextUtils.isEmpty(deliveryModel.getSelected_time())||!timeString.equals(deliveryModel.getSelected_time())){
                            timeTextView.setText(timeString);
                            deliveryModel.setSelected_time(timeString);
                            integrationsModel.setValue(deliveryModel.getSelected_date() + " between " + timeString);
                            orderAttributes.put(integrationsModel.getId(), deliveryModel.getSelected_date() + " between " + timeString);
                            // Clears a validation error shown on the time field once a slot is
                            // chosen.
                            if (!TextUtils.isEmpty(tiLocalTime.getError())) {
                                tiLocalTime.setErrorEnabled(false);
                                tiLocalTime.setError(null);
                                timeTextView.setTextColor(ContextCompat.getColor(mActivity, R.color.black));
                            }
                        }

                        // Dismiss the dialog after user selects
                        dialog.dismiss();

                    }
                });

                AlertDialog selectTimeDialog = builder.create();
                selectTimeDialog.show();
            }
        });

        return view;
    }

    /**
     * Runs once, after the next layout pass, because the line count and line ends only exist after
     * layout. The listener removes itself so later layouts do not truncate the text again.
     * maxLines 0 keeps one line, a positive value keeps that many lines, and a negative value
     * shows all of str followed by the link.
     */
    public void showTruncatedText(final TextView textView, final int maxLines, final String linkText, final String str, final int limit) {

        // Saves the text from before the first truncation. Later calls never overwrite it.
        if (textView.getTag() == null) {
            textView.setTag(textView.getText());
        }

        ViewTreeObserver vto = textView.getViewTreeObserver();
        vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                ViewTreeObserver obs = textView.getViewTreeObserver();
                obs.removeGlobalOnLayoutListener(this);

                if (maxLines == 0) {

                    int lineEndIndex = textView.getLayout().getLineEnd(0);
                    // Leaves room for the link on the last kept line. For example, a line end of
                    // 40 and a 9-character link keep 32 characters, then a space and the link.
                    String text = textView.getText().subSequence(0, Math.max(0, lineEndIndex - linkText.length() + 1)) + " " + linkText;
                    textView.setText(text);
                    textView.setMovementMethod(LinkMovementMethod.getInstance());
                    textView.setText(
                            addViewMoreSpan(Html.fromHtml(textView.getText().toString()), textView, maxLines, linkText, str, limit),
                            TextView.BufferType.SPANNABLE);
                } else if (maxLines > 0 && textView.getLineCount() > maxLines) {

                    int lineEndIndex = textView.getLayout().getLineEnd(maxLines - 1);
                    String text = textView.getText().subSequence(0, Math.max(0, lineEndIndex - linkText.length() + 1)) + " " + linkText;
                    textView.setText(text);
                    textView.setMovementMethod(LinkMovementMethod.getInstance());
                    textView.setText(
                            addViewMoreSpan(Html.fromHtml(textView.getText().toString()), textView, maxLines, linkText, str, limit),
                            TextView.BufferType.SPANNABLE);
                } else if (maxLines > 0 && textView.getLineCount() <= maxLines) {
                    // The text already fits, so no link is added.
                    textView.setText(str);
                } else {

                    String text = str + " " + linkText;
                    textView.setText(text);
                    textView.setMovementMethod(LinkMovementMethod.getInstance());
                    textView.setText(
                            addViewMoreSpan(Html.fromHtml(textView.getText().toString()), textView, maxLines, linkText, str, limit),
                            TextView.BufferType.SPANNABLE);
                }
            }
        });
    }

    /**
     * The clickable span covers the first place linkText occurs in the text. If the body text
     * already contains that wording, the span lands there instead.
     */
    private SpannableStringBuilder addViewMoreSpan(Spanned spanned, final TextView textView, final int maxLines, final String linkText, final String str, final int limit) {
        String strSpan = spanned.toString();
        SpannableStringBuilder ssb = new SpannableStringBuilder(spanned);

        if (strSpan.contains(linkText)) {
            ssb.setSpan(new ClickableSpan() {
                @Override
                public void onClick(View view) {
                    textView.setLayoutParams(textView.getLayoutParams());
                    textView.invalidate();
                    // Toggles between states. A collapsed view expands with -1 and the "view less"
                    // link, and an expanded view collapses back to limit lines with "view more".
                    if (maxLines != -1) {
                        showTruncatedText(textView, -1, getString(R.string.view_less), str, limit);
                    } else {
                        showTruncatedText(textView, limit, getString(R.string.view_more), str, limit);
                    }

                }
            }, strSpan.indexOf(linkText), strSpan.indexOf(linkText) + linkText.length(), 0);

        }
        return ssb;
    }
    private void setupAdapter(Bundle data) {
        AnalyticsLogger.log("CarPg-handleProductOutOfStock");
        try {
            // Acts only on a successful response tagged as the list request. The state is
            // persisted before the adapter is rebuilt in place-order mode.
            if (data.getBoolean("REQUEST_STATUS") && data.containsKey("TAG") && data.getString("TAG").equalsIgnoreCase(getString(R.string.list))) {
                fromPlaceOrder = true;
                persistState();
                cartAdapter = new CartAdapter(fromPlaceOrder);
                cartRecyclerView.setAdapter(cartAdapter);
            }
        } catch (Exception e) {
            new ErrorReportTask(getActivity(), e, ErrorConstants.ERROR_TYPE, ErrorConstants.ERROR_SUB_TYPE, this.getClass().getSimpleName()).execute();
        }

    }

    /**
     * With web checkout turned on, the message content is never read. That branch either sends the
     * user to log in or goes on to checkout, and then returns.
     */
    private void handleCartMessage(Message message) {

        try{

            SharedPreferences sharedPref = mActivity.getSharedPreferences(mActivity.getPackageName(), Context.MODE_PRIVATE);

            boolean isWebCheckout = sharedPref.getBoolean(getActivity().getString(R.string.tag_isWebCheckout),false);


            //when the checkout behaviour is webcheckout, just setup the cart and check if the user is already logged in


            if(isWebCheckout){

                // Login is forced only when accounts are required and no customer is signed in.
                // The result comes back with request code 304.
                if (utility.getCustomerAccountSettings() != null && utility.getCustomerAccountSettings().equalsIgnoreCase(mActivity.getString(R.string.required))&&SDKUtility.getCustomer()==null) { //if an account is required but the user hasnt signed in
                    //send to login screen

                    Intent intent = new Intent(mActivity, LoginActivity.class);
                    intent.putExtra("isFromPlaceOrder", true);

                    intent.putExtra("payment_amount", paymentAmount);

                    //Macros for analytics log
                    intent.putExtra(getString(R.string.tag_analytics_macro_source_screen), getString(R.string.tag_source_screen_place_order));

                    //passing in the hooks to set the correct checkout behaviour
                    if(hooks.containsKey("setCheckoutBehaviourWithAddress")){
                        intent.putExtra("hooks", hooks);
                    }

                    //if order attributes present send them while navigating to login screen
                    if(orderAttributes.size()!=0)
                        intent.putExtra("order_attributes", orderAttributes);

                    //if integrations list present send it to login screen
                    if(integrations!=null&&integrations.size()>0)
                        intent.putExtra(getString(R.string.integrations), integrations);


                    intent.putExtra("is_guest_login", false);
                    startActivityForResult(intent,304);
                    getActivity().overridePendingTransition(R.anim.shopify_right_in, R.anim.shopify_left_out);

                }else{

                    progressBar.setVisibility(View.VISIBLE);
                    loadingOverlay.setVisibility(View.VISIBLE);
                    // 0 is a fully transparent color, so the overlay blocks touches without
                    // dimming the cart.
                    loadingOverlay.setBackgroundColor(0);
                    cartId = sdkUtility.getCart().getCheckOutUrl();

                    proceedToCheckout();
                }
                return;
            }

            // Outside web checkout, only replies tagged as "validate" are handled. Any other tag
            // just hides the loading state.
            progressBar.setVisibility(View.GONE);
            loadingOverlay.setVisibility(View.GONE);

            Bundle data = message.getData();
            boolean status = data.getBoolean("REQUEST_STATUS");
            String tag = data.getString("TAG");

            if (tag.equalsIgnoreCase(getString(R.string.validate))) {
                if (status) {
                    cartValidResult = data.getString(getString(R.string.cartValid));
                    // The validity result arrives as a string, so it is compared with "true" and
                    // not read as a boolean.
                    if (cartValidResult.equalsIgnoreCase("true")) {


                        loadingOverlay.setVisibility(View.VISIBLE);
                        loadingOverlay.setBackgroundColor(0);

                        if (!buyNowMode) {
                            cartId = "";
                            Bundle data2 = new Bundle();
                            data2.putString("ID", getString(R.string.get_view_type));
                            navigateTo(16, data2);
                        } else {

                            cartId = sdkUtility.getCart().getCheckOutUrl();
                            if (utility.IsUserLoggedIn() && SDKUtility.getCustomer() != null) {

                                refreshDiscount(true);

                            } else {
                                // Going to login page with cart for checkout
                                if (!MyApplication.getInstance().handleCustomLogin(requireActivity())) {
                                    Intent loginIntent = new Intent(getActivity(), LoginActivity.class);
                                    if (hooks.containsKey("setCheckoutBehaviourWithAddress")) {
                                        loginIntent.putExtra("hooks", hooks);
                                    }
                                    if (orderAttributes.size() != 0)
                                        loginIntent.putExtra("order_attributes", orderAttributes);
                                    loginIntent.putExtra("isFromPlaceOrder", true);
                                    loginIntent.putExtra(getString(R.string.tag_is_from_buy_now), true);
                                    loginIntent.putExtra(getString(R.string.tag_is_subscription_checkout) , true);
                                    loginIntent.putExtra(getString(R.string.tag_analytics_macro_source_screen), getString(R.string.tag_source_screen_place_order));
                                    startActivityForResult(loginIntent, 201);
                                    getActivity().overridePendingTransition(R.anim.shopify_right_in, R.anim.shopify_left_out);
                                }
                            }
                        }
                    } else if (data.containsKey(getString(R.string.message))) {
                        String retryMessage = data.getString(getString(R.string.message));
                        showValidationRetryPopup(retryMessage);
                    }
                } else {
                    // If a cart check is still pending, a failed validation goes on to apply the
                    // discount and shows no retry popup.
                    if (!cartCheckPending) {
                        if (data.containsKey(getString(R.string.message))) {
                            String retryMessage = data.getString(getString(R.string.message));
                            showValidationRetryPopup(retryMessage);
                        }
                    } else {
                        applyDiscountDelayed(true);
                    }

                }
            } // End of tag.equalsIgnoreCase(getString(R.string.validate))
        }catch (Exception e) {

            new ErrorReportTask(getActivity(), e, ErrorConstants.ERROR_TYPE,
                    ErrorConstants.ERROR_SUB_TYPE, this.getClass().getSimpleName()).execute();
        }


    }

    /**
     * Checkout is updated first only when the customer has a default address or a checkout already
     * exists. Buy-now mode always drops any existing checkout and goes straight to refreshing the
     * discount.
     */
    private void proceedToCheckout(){

        //checking if the customer address or a checkout is already present
        if(SDKUtility.getCustomer()!=null&&(SDKUtility.getCustomer().defaultAddress!=null||sdkUtility.getCheckoutNew()!=null)){

            //if we are in buy now mode ,then go directly to refresh discount for payment screen
            if(buyNowMode){

                if(sdkUtility.getCheckoutNew()!=null)
                    sdkUtility.clearCheckOut();

                refreshDiscount(false);
                return;
            }

            //otherwise update the checkout first
            CheckoutHelper checkoutHelper = new CheckoutHelper();
            checkoutHelper.createCheckout(sdkUtility, mActivity, integrations, orderAttributes, SDKUtility.getCustomer().accessToken, new TaskCallback() {
                @Override
                public void onTaskCompleted(Object object) {

                    // Refresh discounts
                    refreshDiscount(false);
                }

                @Override
                public void onTaskFailed(Object object) {
                    progressBar.setVisibility(View.GONE);
                    loadingOverlay.setVisibility(View.GONE);
                    // If updating the checkout fails, the cart is synced through placeOrderRequest
                    // instead.
                    placeOrderRequest(true);
                }
            });
        }else{

            if(buyNowMode){
                if(sdkUtility.getCheckoutNew()!=null)
                    sdkUtility.clearCheckOut();

                refreshDiscount(false);
            }else
                placeOrderRequest(false);
        }

    }

    private void placeOrderRequest(final boolean isDiscountReady){
        // Both outcomes clear the loading state. Only a successful sync goes on to
        // refreshDiscount.
        CheckoutRequestTask cartSyncTask = new CheckoutRequestTask(-1, null, mActivity.getApplicationContext(), null, "", integrations, orderAttributes, cartId, "Y", new TaskCallback() {
            @Override
            public void onTaskCompleted(Object object) {
                progressBar.setVisibility(View.GONE);
                loadingOverlay.setVisibility(View.GONE);
                refreshDiscount(false);
            }

            @Override
            public void onTaskFailed(Object object) {
                progressBar.setVisibility(View.GONE);
                loadingOverlay.setVisibility(View.GONE);
                showMessage(object.toString());

            }
        });
        cartSyncTask.start();
    }

    /**
     * Starts the payment screen with request code 301. Any exception is only printed, so the
     * loading state stays hidden and no screen opens.
     */
    private void openPaymentScreen(boolean is_web_checkout){
        try {


            progressBar.setVisibility(View.GONE);
            loadingOverlay.setVisibility(View.GONE);

            PaymentOptionsModel paymentOptionsModel=new PaymentOptionsModel();
            paymentOptionsModel.setName("Other");
            paymentOptionsModel.setId("other");

            // Set the payment model on the current checkout
            if(!is_web_checkout&&sdkUtility.getCheckoutNew()!=null){

                AppConfig.paymentCompleted=false;
                cartUtils.trackCheckoutPayment(sdkUtility.getCheckoutNew().id,paymentOptionsModel);


            }


            JSONObject paymentObj = new JSONObject();
            paymentObj.put("feature_name", getString(R.string.title_checkout));
            paymentObj.put("container_id", "1");

            JSONObject jsoElement = new JSONObject();

            jsoElement.put("webview_url", sdkUtility.getCart().getCheckOutUrl());


            // The cart web URL is passed only for web checkout or buy-now mode.
            if (is_web_checkout||buyNowMode)
                paymentObj.put("elements_json", jsoElement);



            Intent paymentScreenIntent = new Intent(getActivity().getApplicationContext(), MainActivityContainer.class);



            paymentScreenIntent.putExtra("feature_details", paymentObj.toString());
            paymentScreenIntent.putExtra("payment_amount", paymentAmount);

            paymentScreenIntent.putExtra("orderId", "0");
            paymentScreenIntent.putExtra(getString(R.string.tag_payment_model), paymentOptionsModel);
            paymentScreenIntent.putExtra(getString(R.string.tag_is_from_buy_now), false);


            startActivityForResult(paymentScreenIntent, 301);
            mActivity.overridePendingTransition(R.anim.shopify_right_in, R.anim.shopify_left_out);

        }catch (Exception e){
            e.printStackTrace();
        }

    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        try {
            persistState();
            ensureSavedBundle();
        } catch (Exception e) {
            new ErrorReportTask(getActivity(), e, ErrorConstants.ERROR_TYPE, ErrorConstants.ERROR_SUB_TYPE, this.getClass().getSimpleName()).execute();
        }
    }

    /**
     * Writes into the savedBundle field. The Bundle passed to onSaveInstanceState is not changed
     * here.
     */
    private void persistState() {
        if (savedBundle == null) {
            savedBundle = new Bundle();
        }
        savedBundle.putBoolean("isFromPlaceOrder", fromPlaceOrder);
        savedBundle.putSerializable("Synclist", cartItems);
    }

    private void ensureSavedBundle() {
        try {
            if (savedBundle == null) {
                savedBundle = new Bundle();
            }
        } catch (Exception e) {
            new ErrorReportTask(getActivity(), e, ErrorConstants.ERROR_TYPE, ErrorConstants.ERROR_SUB_TYPE, this.getClass().getSimpleName()).execute();
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // savedInstanceState is null when the fragment is first created. persistState creates a
        // new Bundle in that case.
        this.savedBundle = savedInstanceState;
    }

    @Override
    public void onStop() {
        super.onStop();
        // reset the cartInvalid value when navigating out to any other screen
        cartInvalid = false;

    }

    //Return true if the cart contains item which are out of stock
    private boolean hasOutOfStockItems() {
        boolean hasOutOfStockItems = false;
        try {
            // Logging Check Inventory Called
            AnalyticsLogger.log("CarPg-checkForOutOfStockItems");

            // Reset on every call. It is only set when an item's known stock is below the ordered
            // quantity, and it never changes the return value.
            hasQuantityLimit = false;
            for (int i = 0; i < cartItems.size(); i++) {
                ShoppingCartItem sci = cartItems.get(i);
                Variant product = utility.getVariantByVariantId(sci.getVariant_id(), sci.getProduct().getVariantList());

                // An item not available for sale ends the scan at once, before the quantity rules
                // below run.
                if (!sci.isAvailableForSale()) {//Not available for sale means the product is out of stock
                    hasOutOfStockItems = true;
                    break;
                } else if (sci.getAvailQuantity() != -1 && sci.getAvailQuantity() < sci.getQuantity()) {//If the available quantity is less than what user ordered
                    if (!hasQuantityLimit) {
                        hasQuantityLimit = true;
                    }
                }
                // An available quantity of -1 means stock is not tracked for the item, so it
                // starts as not out of stock.
                boolean compare = sci.getAvailQuantity() == -1 ? false : true;
                if(!product.isQuantityCheck()){
                    compare = false;
                }
                // If the cart was found invalid and the product is of Manage Quantity, then it is  out of stock
                if (cartInvalid && product.isQuantityCheck()) {
                    compare = true;
                }

                // A known stock count overrides both rules above. With cartInvalid set and a
                // quantity-managed product that has 5 in stock, compare still ends false. With 0
                // in stock it ends true.
                if(sci.getAvailQuantity()==0){
                    compare = true;
                }else if(sci.getAvailQuantity()>0){
                    compare = false;
                }

                //for subscription only products we check for selling plan id
                // if the product is subscription only and selling plan id is not found then show the product grey out

                if(TextUtils.isEmpty(sci.getSelling_plan_id())){

                    if(sci.getSubscriptionOnly().equals("1")){
                        compare = true;
                    }
                }

                hasOutOfStockItems = compare;
                if (hasOutOfStockItems) {
                    break;
                }
            }
        } catch (Exception e) {
            new ErrorReportTask(getActivity(), e, ErrorConstants.ERROR_TYPE, ErrorConstants.ERROR_SUB_TYPE, this.getClass().getSimpleName()).execute();
        }
        return hasOutOfStockItems;
    }
    private int selectedIndex = -1;

    TextView textView;


    /**
     * Dispatches a cart service reply by its TAG (add, update, delete, list, add_all), compared
     * case-insensitively with string resources. It also refreshes the integration sections after
     * every reply.
     */
    private void handleCartResponse(Message msg) {
        try {
            // Runs before the isAdded check, so the scroll position is saved even for responses
            // that arrive while detached.
            saveRecyclerState();
            // getString and getResources need an attached fragment. A detached fragment only
            // clears the request flag and hides the loaders, so the next visit can reload.
            if (isAdded()) {
                Bundle bundle = msg.getData();
                boolean status = bundle.getBoolean("REQUEST_STATUS");
                if (bundle.containsKey("TAG")) {
                    String tag = bundle.getString("TAG");
                    if (tag.equalsIgnoreCase(getString(R.string.add))) {
                        progressBar.setVisibility(View.GONE);
                        loadingOverlay.setVisibility(View.GONE);
                        if (status) {
                            refreshCartView();
                            openProductList();
                            updateCouponState();
                            String from = "FROM_USER_ACTION";
                            if (bundle.containsKey("FROM")) {
                                from = bundle.getString("FROM");
                            }
                            // Only an exact, case-sensitive "FROM_CODE" suppresses the event. A
                            // missing FROM key counts as a user action.
                            if (!from.equals("FROM_CODE")) triggerObserverEvent("cart_update");
                            // The add confirmation is shown only when the fragment was opened with
                            // a product_id argument.
                            if (getArguments() != null && getArguments().containsKey("product_id"))
                                showMessage(getString(R.string.added_to_your_bag));
                        } else {
                            // in case of failure
                            if (getArguments() != null && getArguments().containsKey("product_id"))
                                showMessage(getString(R.string.no_quantity));
                        }
                    }
                    else if (tag.equalsIgnoreCase(getString(R.string.tag_update))) {
                        progressBar.setVisibility(View.GONE);
                        loadingOverlay.setVisibility(View.GONE);
                        if (status) {
                            if (cartItems.size() == 0) {
                                showEmptyCart();
                            } else {
                                refreshCartView();
                            }
                            if (bundle.containsKey(getString(R.string.tag_update))) {
                                String updateMessage = getResources().getString(R.string.product_update_to_cart);
                                String from = "FROM_USER_ACTION";
                                if (bundle.containsKey("FROM")) {
                                    from = bundle.getString("FROM");
                                }
                                if (!from.equals("FROM_CODE")) triggerObserverEvent("cart_update");
                                // itemCount is never reset in this class, so only the first
                                // successful update that carries the message key shows the toast.
                                // For example, the second update makes it 2 and stays silent,
                                // although the cart_update event still fires each time.
                                itemCount++;
                                if (itemCount == 1)
                                    showMessage(updateMessage);
                            }
                            openProductList();
                            // The inner try keeps a coupon-state failure from reaching the outer
                            // catch, which would skip the integration rendering at the end of this
                            // method.
                            try {
                                if (bundle.getBoolean("update_cart_discount_ui")) {
                                    updateCouponState();
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        } else {
                            if (bundle.containsKey(getString(R.string.tag_update)))
                                showMessage(bundle.getString(getString(R.string.tag_update)));
                        }
                    } else if (tag.equalsIgnoreCase(getString(R.string.delete))) {
                        if (status) {
                            if (cartItems != null && cartItems.size() == 0) {
                                cartAdapter.setCartItems(cartItems, fromPlaceOrder);
                                showEmptyCart();
                            } else {
                                refreshCartView();
                            }
                            openProductList();
                            // Same reason as in the update branch: a discount UI failure must not
                            // skip the integration rendering below.
                            try {
                                boolean update_cart_discount_ui = bundle.getBoolean("update_cart_discount_ui", false);
                                if (update_cart_discount_ui) {
                                    updateCouponState();
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            if (bundle.containsKey(getString(R.string.delete)))
                                showMessage(bundle.getString(getString(R.string.delete)));
                            // A successful delete notifies three listeners in turn: the analytics
                            // event, the local "cart_update_broadcast", and the fragment
                            // fragmentCommunication callback. Failures notify none of them.
                            triggerObserverEvent("cart_update");
                            Intent updateIntent = new Intent("cart_update_broadcast");
                            LocalBroadcastManager.getInstance(mActivity).sendBroadcast(updateIntent);
                            fragmentCommunication.refreshCartUi();
                        } else {
                            if (bundle.containsKey(getString(R.string.delete)))
                                showMessage(bundle.getString(getString(R.string.delete)));
                        }
                        // Loaders are hidden after both outcomes, unlike the add and update
                        // branches, where they are hidden before the result is checked.
                        progressBar.setVisibility(View.GONE);
                        loadingOverlay.setVisibility(View.GONE);
                        openProductList();
                    } else if (tag.equalsIgnoreCase(getString(R.string.list))) {
                        // Clearing the in-flight flag here lets the next onFragmentVisible send a
                        // fresh list request.
                        cartRequestSent = false;
                        // The "zepo" platform skips rebuilding the adapter from this response; the
                        // rest of the list handling still runs.
                        if (!AppConfig.appDetails.getPlatform().equalsIgnoreCase("zepo"))
                            setupAdapter(bundle);

                        openProductList();

                        try {
                            if (bundle.getBoolean("update_cart_discount_ui")) {
                                // reapplyDiscount runs only when the discount flag is set and the
                                // CartModel singleton exists.
                                if (CartModel.getInstance() != null)
                                    reapplyDiscount();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        if (cartItems != null && cartItems.size() > 0) {
                            // keep the loader while applied coupon codes are still pending
                            if (appliedCouponCodes == null || appliedCouponCodes.size() <= 0) {
                                progressBar.setVisibility(View.GONE);
                                loadingOverlay.setVisibility(View.GONE);
                            }
                        } else {
                            //empty. show empty cart view.
                            progressBar.setVisibility(View.GONE);
                            loadingOverlay.setVisibility(View.GONE);
                        }

                    } else if (tag.equalsIgnoreCase(getString(R.string.add_all))) {
                        // Without the add_all key in the bundle nothing here runs, and the loaders
                        // stay as they were.
                        if (bundle.containsKey(getString(R.string.add_all))) {
                            progressBar.setVisibility(View.GONE);
                            loadingOverlay.setVisibility(View.GONE);
                            if (status) {
                                boolean cartItemPresent = bundle.containsKey(getString(R.string.cart_item));
                                if (cartItemPresent) {
                                    // An empty cart only resets the adapter without the empty
                                    // view. A non-empty cart updates coupon state before the list
                                    // is redrawn.
                                    if (cartItems.size() == 0) {
                                        cartAdapter.setCartItems(cartItems, fromPlaceOrder);
                                    } else {
                                        updateCouponState();
                                        refreshCartView();
                                    }
                                }
                                openProductList();
                            }
                        }
                    }
                } else {
                    // A response without a TAG only hides the loaders.
                    progressBar.setVisibility(View.GONE);
                    loadingOverlay.setVisibility(View.GONE);
                }
            } else {
                cartRequestSent = false;
                progressBar.setVisibility(View.GONE);
                loadingOverlay.setVisibility(View.GONE);
            }

            // Runs after every response, whatever its tag and even when detached. The footer is
            // only ever shown here, never hidden, while the above-total container is hidden
            // whenever its list is empty.
            if (boughtTogetherItems != null && boughtTogetherItems.size() > 0) {
                footerLayout.setVisibility(View.VISIBLE);
                renderFooterRecommendations();
            }

            if (aboveLineItemIntegrations != null && aboveLineItemIntegrations.size() > 0) {
                aboveTotalContainer.setVisibility(View.VISIBLE);
                renderWebViewIntegrations();
            } else {
                aboveTotalContainer.setVisibility(View.GONE);
            }
        } catch (Exception e) {
            // Any exception ends handling at this point, so later steps such as the integration
            // rendering are skipped for that response.
            new ErrorReportTask(getActivity(), e, ErrorConstants.ERROR_TYPE, ErrorConstants.ERROR_SUB_TYPE, this.getClass().getSimpleName()).execute();
        }
    }

    /**
     * Stores the order detail lines only for a successful list reply. A failing redraw is reported
     * on its own so it is not mixed with parsing errors.
     */
    private void handleCartListResponse(Message msg) {
        try {
            if (isAdded()) {
                Bundle bundle = msg.getData();
                if (bundle.getBoolean("REQUEST_STATUS")) {
                    if (bundle.getString("TAG").equalsIgnoreCase(getString(R.string.list))) {
                        orderDetailsItems = bundle
                                .getParcelableArrayList(getResources().getString(R.string.list));
                        try {
                            refreshCartView();
                        } catch (Exception e) {
                            new ErrorReportTask(getActivity(), e, ErrorConstants.ERROR_TYPE, ErrorConstants.ERROR_SUB_TYPE, this.getClass().getSimpleName()).execute();

                        }
                    }
                }
            }
        } catch (Exception e) {
            new ErrorReportTask(getActivity(), e, ErrorConstants.ERROR_TYPE, ErrorConstants.ERROR_SUB_TYPE, this.getClass().getSimpleName()).execute();
        }
    }

    /**
     * Requests the cart list when the fragment becomes visible, unless the cart is marked invalid
     * or a request is already pending.
     */
    public void onFragmentVisible(boolean visible) {
        Logger.log("OnResume", "onFragmentVisisble..." + cartType + "....." + visible);
        if (visible) {
            if (!cartInvalid) {
                if (MainMenuTypeThree.pendingCartRefresh) {
                    MainMenuTypeThree.pendingCartRefresh = false;
                }
                // cartRequestSent blocks duplicate list requests while one is in flight. Only a
                // list response, or a response that arrives while the fragment is detached, clears
                // it, so a lost reply keeps later visits from reloading.
                if (!cartRequestSent) {
                    Logger.log("CarPg-", "Cart Request Sent");
                    cartRequestSent = true;
                    // The list is hidden behind a coloured overlay so stale rows are not shown
                    // while the new list loads.
                    cartRecyclerView.setVisibility(View.GONE);
                    progressBar.setVisibility(View.VISIBLE);
                    loadingOverlay.setVisibility(View.VISIBLE);
                    loadingOverlay.setBackgroundColor(getResources().getColor(R.color.cart_page_main_background_color));
                    Bundle bundle = new Bundle();
                    bundle.putBoolean("send_order_details", true);
                    // Discount UI is not refreshed for this load; handleCartResponse checks the
                    // same flag before reapplying discounts.
                    bundle.putBoolean("update_cart_discount_ui", false);
                    bundle.putString("TAG", getString(R.string.list));
                    // The sync value is sent only for a non-empty cart title.
                    if (!TextUtils.isEmpty(cartSyncKey)) {
                        bundle.putString("sync", cartSyncKey);
                    }
                    isWebview = false;
                    navigateTo(9, bundle);
                } else
                    Logger.log("CarPg-", "Cart Request Ignored");
            }
        }
    }


    /**
     * Handles the checkout response and opens the checkout screen on success.
     */
    private void handleCheckoutResponse(Message msg) {
        try {
            if (isAdded()) {
                Bundle bundle = msg.getData();
                boolean status = bundle.getBoolean("REQUEST_STATUS");

                // Only the overlay is hidden here; the progress bar keeps its current state.
                loadingOverlay.setVisibility(View.GONE);

                if (status) {
                    // if response is success
                    try {
                        // create intent to open the MainActivityContainer with the checkout feature
                        PaymentOptionsModel paymentOptionsModel = new PaymentOptionsModel();
                        paymentOptionsModel.setName("Other");
                        paymentOptionsModel.setId("other");
                        JSONObject json = new JSONObject();
                        json.put("feature_name", getString(R.string.title_checkout));
                        json.put("container_id", "1");
                        Intent intent = new Intent(getActivity().getApplicationContext(),
                                MainActivityContainer.class);
                        intent.putExtra("feature_details", json.toString());
                        intent.putExtra("payment_amount", paymentAmount);
                        intent.putExtra("orderId", "0");

                        intent.putExtra(getString(R.string.tag_payment_model), paymentOptionsModel);

                        intent.putExtra(getString(R.string.tag_is_from_buy_now), false);

                        // The request code lets the activity result handler tell this checkout
                        // apart from the 300, 201 and 203 launches in handleLoginResponse.
                        startActivityForResult(intent, 301);

                        mActivity.overridePendingTransition(R.anim.shopify_right_in, R.anim.shopify_left_out);
                    } catch (Exception e) {
                        new ErrorReportTask(getActivity(), e, ErrorConstants.ERROR_TYPE,
                                ErrorConstants.ERROR_SUB_TYPE, CartFragment.this.getClass().getSimpleName()).execute();
                    }
                } else {
                    // if response is false
                    // if custom error is present then display it
                    if (bundle.containsKey(getString(R.string.message))) {
                        showValidationRetryPopup(bundle.getString(getString(R.string.message)));
                    }
                }
            }
        } catch (Exception e) {
            new ErrorReportTask(getActivity(), e, ErrorConstants.ERROR_TYPE, ErrorConstants.ERROR_SUB_TYPE, this.getClass().getSimpleName()).execute();
        }
    }


    /**
     * To handle result of get view type request
     */

    private void handleLoginResponse(Message msg) {
        try {
            if (isAdded()) {
                Bundle bundle = msg.getData();
                boolean status = bundle.getBoolean("REQUEST_STATUS");
                String id = bundle.getString("ID");
                loadingOverlay.setVisibility(View.GONE);

                // if response is success
                if (status) {
                    if (id.equalsIgnoreCase(getString(R.string.get_view_type))) {
                        if (bundle.getBoolean(getString(R.string.get_view_type))) {
                            if (bundle.containsKey("TAG")) {
                                String tag = bundle.getString("TAG");
                                // Checkout version "version_1" replaces all of the activity
                                // routing below with the checkout sheet.
                                if (!TextUtils.isEmpty(ErrorConstants.checkoutVersion) && ErrorConstants.checkoutVersion.equalsIgnoreCase("version_1")) {
                                    showCheckoutSheet(tag);
                                } else {
                                    if (tag.equalsIgnoreCase(getString(R.string.required))
                                            || tag.equalsIgnoreCase(getString(R.string.optional))) {
                                        if (bundle.getBoolean(getString(R.string.is_user_loged_in))) {
                                            Intent intent = new Intent(mActivity, OnePageCheckoutActivity.class);
                                            intent.putExtra("payment_amount", paymentAmount);

                                            // The whole hooks map is forwarded only when it has
                                            // this key, so hooks must be non-null before any
                                            // checkout route runs.
                                            if (hooks.containsKey("setCheckoutBehaviourWithAddress")) {
                                                intent.putExtra("hooks", hooks);
                                            }
                                            if (crossSellItems != null && crossSellItems.size() > 0) {
                                                intent.putExtra(getString(R.string.integrations), crossSellItems);
                                            }
                                            if (orderAttributes != null && orderAttributes.size() != 0)
                                                intent.putExtra("order_attributes", orderAttributes);
                                            startActivityForResult(intent,
                                                    300);
                                            mActivity.overridePendingTransition(R
                                                    .anim.shopify_right_in, R.anim.shopify_left_out);
                                        } else {
                                            // If the reply says logged out but the application
                                            // reports a login, no screen is opened.
                                            if (!MyApplication.getInstance().handleCustomLogin(requireActivity())) {
                                                Intent intent = new Intent(mActivity, LoginActivity.class);
                                                intent.putExtra("isFromPlaceOrder", true);
                                                intent.putExtra("payment_amount", paymentAmount);
                                                intent.putExtra(getString(R.string.tag_analytics_macro_source_screen), getString(R.string.tag_source_screen_place_order));

                                                if (hooks.containsKey("setCheckoutBehaviourWithAddress")) {
                                                    intent.putExtra("hooks", hooks);
                                                }
                                                if (orderAttributes.size() != 0)
                                                    intent.putExtra("order_attributes", orderAttributes);
                                                if (crossSellItems != null && crossSellItems.size() > 0) {
                                                    intent.putExtra(getString(R.string.integrations), crossSellItems);
                                                }
                                                if (tag.equalsIgnoreCase(getString(R.string.optional))) {
                                                    intent.putExtra("is_guest_login", true);
                                                } else {
                                                    intent.putExtra("is_guest_login", false);
                                                }
                                                startActivityForResult(intent, 201);
                                                getActivity().overridePendingTransition(R.anim.shopify_right_in, R.anim.shopify_left_out);
                                            }
                                        }
                                    } else {
                                        Intent intent = new Intent(mActivity, GuestLoginActivity.class);
                                        intent.putExtra("isFromPlaceOrder", true);
                                        intent.putExtra("payment_amount", paymentAmount);
                                        intent.putExtra("is_guest_login", true);
                                        if (hooks.containsKey("setCheckoutBehaviourWithAddress")) {
                                            intent.putExtra("hooks", hooks);
                                        }
                                        if (crossSellItems != null && crossSellItems.size() > 0) {
                                            intent.putExtra(getString(R.string.integrations), crossSellItems);
                                        }
                                        startActivityForResult(intent, 203);
                                        getActivity().overridePendingTransition(R.anim.shopify_right_in, R.anim.shopify_left_out);
                                    }

                                }

                            }
                        } else {
                            try {
                                // When get_view_type is false, the native-login preference
                                // decides. Without it, checkout always continues in the web view.
                                if (preferences.getBoolean(getString(R.string.tag_isNativeLogin), false)) {
                                    if (bundle.containsKey("TAG")) {
                                        String tag = bundle.getString("TAG");
                                        if (tag.equalsIgnoreCase(getString(R.string.required))
                                                || tag.equalsIgnoreCase(getString(R.string.optional))) {
                                            if (bundle.getBoolean(getString(R.string.is_user_loged_in))) {
                                                // continue to the web view checkout
                                                Bundle checkoutBundle = new Bundle();
                                                if (crossSellItems != null && crossSellItems.size() > 0) {
                                                    checkoutBundle.putSerializable(getString(R.string.integrations), crossSellItems);
                                                }
                                                if (orderAttributes.size() != 0)
                                                    checkoutBundle.putSerializable("order_attributes", orderAttributes);
                                                checkoutBundle.putSerializable("TAG", getResources().getString(R.string.webview));
                                                navigateTo(43, checkoutBundle);
                                            } else {
                                                if (!MyApplication.getInstance().handleCustomLogin(requireActivity())) {
                                                    Intent intent = new Intent(mActivity, LoginActivity.class);
                                                    intent.putExtra("isFromPlaceOrder", true);
                                                    intent.putExtra("payment_amount", paymentAmount);
                                                    intent.putExtra(getString(R.string.tag_analytics_macro_source_screen), getString(R.string.tag_source_screen_place_order));

                                                    if (hooks.containsKey("setCheckoutBehaviourWithAddress")) {
                                                        intent.putExtra("hooks", hooks);
                                                    }
                                                    if (orderAttributes.size() != 0)
                                                        intent.putExtra("order_attributes", orderAttributes);
                                                    if (crossSellItems != null && crossSellItems.size() > 0) {
                                                        intent.putExtra(getString(R.string.integrations), crossSellItems);
                                                    }
                                                    if (tag.equalsIgnoreCase(getString(R.string.optional))) {
                                                        intent.putExtra("is_guest_login", true);
                                                    } else {
                                                        intent.putExtra("is_guest_login", false);
                                                    }
                                                    startActivityForResult(intent, 201);
                                                    getActivity().overridePendingTransition(R.anim.shopify_right_in, R.anim.shopify_left_out);
                                                }
                                            }
                                        } else {
                                            Intent intent = new Intent(mActivity, GuestLoginActivity.class);
                                            intent.putExtra("isFromPlaceOrder", true);
                                            intent.putExtra("payment_amount", paymentAmount);
                                            intent.putExtra("is_guest_login", true);
                                            if (hooks.containsKey("setCheckoutBehaviourWithAddress")) {
                                                intent.putExtra("hooks", hooks);
                                            }
                                            if (crossSellItems != null && crossSellItems.size() > 0) {
                                                intent.putExtra(getString(R.string.integrations), crossSellItems);
                                            }
                                            startActivityForResult(intent, 203);
                                            getActivity().overridePendingTransition(R.anim.shopify_right_in, R.anim.shopify_left_out);
                                        }
                                    }
                                } else {
                                    // continue to the web view checkout
                                    Bundle checkoutBundle = new Bundle();
                                    if (crossSellItems != null && crossSellItems.size() > 0) {
                                        checkoutBundle.putSerializable(getString(R.string.integrations), crossSellItems);
                                    }
                                    if (orderAttributes.size() != 0)
                                        checkoutBundle.putSerializable("order_attributes", orderAttributes);
                                    checkoutBundle.putSerializable("TAG", getResources().getString(R.string.webview));
                                    navigateTo(43, checkoutBundle);
                                }
                            } catch (Exception e) {
                                new ErrorReportTask(getActivity(), e, ErrorConstants.ERROR_TYPE,
                                        ErrorConstants.ERROR_SUB_TYPE, this.getClass().getSimpleName());
                            }
                        }
                    }
                } else {
                    // if response is false
                    // check the internet connection
                    if (networkUtils.isConnected()) {
                        showCustomerDetailFailDialog();
                    } else {
                        showMessage(getString(R.string.check_internet));
                    }
                }
            }
        } catch (Exception e) {
            new ErrorReportTask(getActivity(), e, ErrorConstants.ERROR_TYPE, ErrorConstants.ERROR_SUB_TYPE, this.getClass().getSimpleName()).execute();

        }
    }

    /**
     * Tracks the cart contents: total quantity, rounded amount and number of items.
     */
    private void trackCartItems() {
        int totalQuantity = 0;
        String itemsSummary = "";
        for (int i = 0; i < cartItems.size(); i++) {
            ShoppingCartItem shoppingCartItem = cartItems.get(i);
            String productId = shoppingCartItem.getProduct().getProduct_id();
            Variant variant = utility.getVariantByVariantId(shoppingCartItem.getVariant_id(),
                    shoppingCartItem.getProduct().getVariantList());
            float price = variant.getPrice();
            // A zero or negative variant price falls back to the original price. For example, 0.0
            // with an original price of 19.99 tracks 19.99.
            if (price <= 0.0) {
                price = variant.getOriginal_price();
            }
            String formattedPrice = cartUtils.formatOrderPrice("" + price);
            int quantity = shoppingCartItem.getQuantity();
            totalQuantity += quantity;
            if (i == 0) {
                // Builds a summary such as "pId_12_p_<price>_q_2_pId_7_p_<price>_q_1"; only the
                // first entry lacks the leading underscore.
                itemsSummary = "pId_" + productId + "_p_" + formattedPrice + "_q_" + quantity;
            } else {
                itemsSummary = itemsSummary + "_pId_" + productId + "_p_" + formattedPrice + "_q_" + quantity;
            }
        }
        // The summary is empty only when the cart has no items, so an empty cart is never tracked.
        if (!TextUtils.isEmpty(itemsSummary)) {
            // The amount is rounded to the nearest whole number (12.6 becomes 13). Quantity and
            // line count differ: lines with quantities 3 and 1 send 4 and 2.
            ShopifyBuyHelper.trackCart(mActivity, Math.round(paymentAmount), totalQuantity, cartItems.size());
        }
    }


	private int lastIndex = -1;

	/**
	 * Try again navigates with the view-type ID and shows the overlay with a transparent
	 * background. Close only dismisses.
	 */
	private void showCustomerDetailFailDialog() {
		androidx.appcompat.app.AlertDialog.Builder alertDialogBuilder =
				new androidx.appcompat.app.AlertDialog.Builder(getActivity());
		alertDialogBuilder
				.setMessage(getResources().getString(R.string.customer_account_detail_fail))
				.setPositiveButton(getString(R.string.tryagain), new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int id) {
						try {
							Bundle bundle = new Bundle();
							bundle.putString("ID", getString(R.string.get_view_type));
							navigateTo(16, bundle);
							loadingOverlay.setVisibility(View.VISIBLE);
							loadingOverlay.setBackgroundColor(Color.TRANSPARENT);
						} catch (Exception e) {
							new ErrorReportTask(getActivity(), e, ErrorConstants.ERROR_TYPE, ErrorConstants.ERROR_SUB_TYPE, getClass().getSimpleName()).execute();
						}
					}
				})
				.setNegativeButton(getString(R.string.btn_close), new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int id) {
						dialog.dismiss();
					}
				});

		androidx.appcompat.app.AlertDialog alertDialog = alertDialogBuilder.create();
		// Not cancelable, so one of the two buttons must be chosen.
		alertDialog.setCancelable(false);
		alertDialog.show();
	}

	/**
	 * Any exception in these branches is reported through ErrorReportTask rather than thrown.
	 * Unlisted request codes are ignored.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, final Intent data)
	{
		try {
			AnalyticsLogger.log("CarPg-onActivityResult-requestCode" + requestCode);
			switch (requestCode) {
				case 201:

					if (data != null) {
						// A "login" extra of 10 takes priority; when it is present the cartValid
						// extra is not read.
						if (data.getIntExtra("login", 0) == 10) {
							if (networkUtils.isConnected()) {
								if (!TextUtils.isEmpty(cartId)) {
									refreshDiscount(true);
								} else {
									loadingOverlay.setVisibility(View.VISIBLE);
									loadingOverlay.setBackgroundColor(Color.TRANSPARENT);
									Bundle bundle = new Bundle();
									bundle.putString("ID", getString(R.string.get_view_type));
									navigateTo(16, bundle);
								}
							} else {
								showMessage(getString(R.string.check_internet));
							}

						} else if (data.hasExtra(getString(R.string.cartValid))) {
							cartValidResult = data.getStringExtra(getString(R.string.cartValid));
							if (cartValidResult.equalsIgnoreCase("false")) {

								ArrayList<ShoppingCartItem> updateCartList = data.getExtras().getParcelableArrayList
										(getString(R.string.validate_list));
								// A missing or empty list leaves both the cart and cartInvalid
								// unchanged.
								if (updateCartList != null && updateCartList.size() > 0) {
									cartInvalid = true;
									if (cartAdapter != null) {
										cartAdapter.setCartItems(updateCartList, fromPlaceOrder);
										updateCartViews();
									} else {
										cartAdapter = new CartAdapter(fromPlaceOrder);
										cartRecyclerView.setAdapter(cartAdapter);
									}
								}
							}
						}
					}

					break;

				// Case 304 acts only on RESULT_OK. cartId is reloaded from sdkUtility before
				// checkout continues.
				case 304:
					if (resultCode == Activity.RESULT_OK) {
						progressBar.setVisibility(View.VISIBLE);
						loadingOverlay.setVisibility(View.VISIBLE);
						loadingOverlay.setBackgroundColor(Color.TRANSPARENT);
						cartId = sdkUtility.getCart().id;
						proceedToCheckout();
					}
					break;

				// Case 300 handles cartValid the same way as case 201 does.
				case 300:
					if (data != null && data.hasExtra(getString(R.string.cartValid))) {
						cartValidResult = data.getStringExtra(getString(R.string.cartValid));
						if (cartValidResult.equalsIgnoreCase("false")) {

							ArrayList<ShoppingCartItem> updateCartList = data.getExtras().getParcelableArrayList
									(getString(R.string.validate_list));
							if (updateCartList != null && updateCartList.size() > 0) {
								cartInvalid = true;
								if (cartAdapter != null) {
									cartAdapter.setCartItems(updateCartList, fromPlaceOrder);
									updateCartViews();
								} else {
									cartAdapter = new CartAdapter(fromPlaceOrder);
									cartRecyclerView.setAdapter(cartAdapter);
								}
							}
						}
					}
					break;

				// Three outcomes, checked in order: a real order id opens the thank-you screen, a
				// "url" extra opens the webview checkout, and otherwise the cart and discount
				// state is synced.
				case 301:
					if (data != null) {
						String orderId = "";
						if (data.hasExtra("orderId")) {
							orderId = data.getStringExtra("orderId");
						}
						// An order id of "0" is treated the same as an empty one.
						if (!TextUtils.isEmpty(orderId) && !orderId.equals("0")) {
							Bundle thankYouBundle = new Bundle();

							if (data.hasExtra(getString(R.string.tag_payment_model))) {
								PaymentOptionsModel model = data.getExtras().getParcelable(getString(R.string
										.tag_payment_model));
								thankYouBundle.putParcelable(getString(R.string.tag_payment_model), model);
							} else {
								// With no payment model returned, a placeholder "Other" model is
								// passed, so the thank-you bundle always carries one.
								PaymentOptionsModel paymentOptionsModel = new PaymentOptionsModel();
								paymentOptionsModel.setName("Other");
								paymentOptionsModel.setId("other");
								thankYouBundle.putParcelable(getString(R.string.tag_payment_model), paymentOptionsModel);
							}

							thankYouBundle.putBoolean(getString(R.string.tag_is_from_buy_now), false);
							thankYouBundle.putString("orderId", orderId);
							Intent thankYouIntent = new Intent(mActivity.getApplicationContext(), OnePageCheckoutActivity.class);
							// paymentAmount is sent as a float extra under "payment_amount".
							thankYouIntent.putExtra("payment_amount", paymentAmount);
							if (crossSellItems != null && crossSellItems.size() > 0) {
								thankYouIntent.putExtra(getString(R.string.integrations), crossSellItems);
							}
							thankYouIntent.putExtra(getString(R.string.type), "checkout_type_webview");
							thankYouIntent.putExtra("EXTRA", thankYouBundle);
							startActivity(thankYouIntent);
							getActivity().overridePendingTransition(R.anim.shopify_right_in, R.anim.shopify_left_out);
						} else if (data.hasExtra("url")) {
							Intent checkoutWebViewIntent = new Intent(mActivity, OnePageCheckoutActivity.class);

							checkoutWebViewIntent.putExtra("payment_amount", paymentAmount);
							if (crossSellItems != null && crossSellItems.size() > 0) {
								checkoutWebViewIntent.putExtra(getString(R.string.integrations), crossSellItems);
							}
							if (orderAttributes != null && orderAttributes.size() != 0) {
								checkoutWebViewIntent.putExtra("order_attributes", orderAttributes);
							}
							Bundle b = new Bundle();
							PaymentOptionsModel paymentOptionsModel = new PaymentOptionsModel();
							paymentOptionsModel.setName("Other");
							paymentOptionsModel.setId("other");
							b.putParcelable(getString(R.string.tag_payment_model), paymentOptionsModel);

							b.putBoolean(getString(R.string.tag_is_from_buy_now), false);
							checkoutWebViewIntent.putExtra(getString(R.string.type), "checkout_type_webview");
							checkoutWebViewIntent.putExtra("EXTRA", b);
							// Request code 300 routes this checkout's result back through case
							// 300.
							startActivityForResult(checkoutWebViewIntent, 300);
						} else {
							// In buy-now mode nothing is sent; the discount is only read.
							if (!buyNowMode) {
								boolean isFromPreviousMenu = data.getBooleanExtra("isFromPreviousMenu", false);
								// The checkout is re-sent only when coming from the previous menu
								// with an existing checkout. Its callbacks are empty, so no UI
								// update follows.
								if (isFromPreviousMenu && sdkUtility.getCheckoutNew() != null) {
									CheckoutRequestTask checkoutTask = new CheckoutRequestTask(-1, null, mActivity, SDKUtility
											.getCustomer().accessToken, "", crossSellItems, orderAttributes, sdkUtility.getCheckoutNew()
											.id, "Y", new TaskCallback() {
										@Override
										public void onTaskCompleted(Object response) {
										}

										@Override
										public void onTaskFailed(Object reason) {

										}
									});
									checkoutTask.start();
								} else {
									ApiTask updateLineItemsInCartTask = new ApiTask(-1, null, mActivity
											.getApplicationContext(), null, false, "", new TaskCallback() {

										@Override
										public void onTaskCompleted(final Object response) {

											// The overlay is shown before the discount checks. It
											// is hidden here only when the temporary discount is
											// displayed; otherwise it stays visible.
											progressBar.setVisibility(View.VISIBLE);

											loadingOverlay.setVisibility(View.VISIBLE);
											loadingOverlay.setBackgroundColor(Color.TRANSPARENT);

											boolean isDisplayTempDiscount = false;
											if (sdkUtility.getLocalDiscount() != null) {

												Logger.log("Checkoutcart...2", sdkUtility.getLocalDiscount().code + "...." + sdkUtility.getLocalDiscount().applicable);
												// The temporary discount is shown when the local
												// discount is not applied, or when the cart discount
												// is applied with the same code, ignoring case. For
												// example, a local "SAVE10" that is applied and a
												// cart "save10" that is applied give true; a null
												// cart discount gives false.
												if (!sdkUtility.getLocalDiscount().applicable || (CartModel.getDiscount() != null &&
														CartModel.getDiscount().applicable && CartModel.getDiscount().code.equalsIgnoreCase(sdkUtility.getLocalDiscount().code))) {
													isDisplayTempDiscount = true;
												}
												if (!sdkUtility.getLocalDiscount().applicable) {
													CartModel.clearDiscount();
													onFragmentVisible(true);
												}
											} else if (CartModel.getDiscount() == null || !CartModel.getDiscount().code.isEmpty()) {
												CartModel.clearDiscount();
												onFragmentVisible(true);
											}

											if (isDisplayTempDiscount) {
												progressBar.setVisibility(View.GONE);
												loadingOverlay.setVisibility(View.GONE);
											}
										}

										@Override
										public void onTaskFailed(Object reason) {
											Logger.log("Checkoutcart...fail", reason.toString());

											progressBar.setVisibility(View.GONE);
											loadingOverlay.setVisibility(View.GONE);
										}
									});
									updateLineItemsInCartTask.start();
								}
							} else if (CartModel.getDiscount() != null) {
								CheckoutDiscount discount = CartModel.getDiscount();
								Logger.log("Discount", "discount");
							}

						}
					}
					break;


				default:
					break;
			}
		} catch (Exception e) {
			new ErrorReportTask(mActivity, e, ErrorConstants.ERROR_TYPE, ErrorConstants.ERROR_SUB_TYPE, getClass().getSimpleName()).execute();
		}
	}


	/**
	 * A non-cancelable alert whose only button dismisses it.
	 */
	private void showValidationFailedPopup(String cart_alert) {
		try {

			AnalyticsLogger.log("CarPg-showValidationFailedPopup");

			AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(mActivity);
			alertDialogBuilder.setTitle(getString(R.string.dialog_update_cart_alert));
			alertDialogBuilder.setCancelable(false);
			alertDialogBuilder
					.setMessage(cart_alert)
					.setPositiveButton(getString(R.string.Ok), new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int id) {
							dialog.dismiss();
						}
					});

			AlertDialog alertDialog = alertDialogBuilder.create();

			alertDialog.show();

		} catch (Exception e) {
			new ErrorReportTask(mActivity, e, ErrorConstants.ERROR_TYPE, ErrorConstants.ERROR_SUB_TYPE, getClass().getSimpleName()).execute();
		}
	}

	/**
	 * A non-cancelable alert. When online, Retry checks the required fields (only if integrations
	 * exist) and then dispatches a place_order cta_click before validating.
	 */
	private void showValidationRetryPopup(String cart_alert) {
		try {

			AnalyticsLogger.log("CarPg-showValidationFailedPopup");

			AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(mActivity);
			alertDialogBuilder.setTitle(getString(R.string.dialog_update_cart_alert));
			alertDialogBuilder.setCancelable(false);
			alertDialogBuilder
					.setMessage(cart_alert)
					.setPositiveButton(getString(R.string.btn_retry), new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int id) {
							if (networkUtils.isConnected()) {
								boolean isFormValid = true;
								if (crossSellItems != null && crossSellItems.size() > 0) {
									isFormValid = validateRequiredFields();
									if (!isFormValid) {
										// The argument is one past the item count. For example, 3
										// cart items give 4.
										cartRecyclerView.smoothScrollToPosition(cartItems.size() + 1);
									}
								}
								if (isFormValid) {
									// The flag is set before dispatching and cleared only on
									// completion, so it stays set if dispatchEvent fails.
									cartCheckPending = true;
									try {
										progressBar.setVisibility(View.VISIBLE);
										loadingOverlay.setVisibility(View.VISIBLE);
										loadingOverlay.setBackgroundColor(Color.TRANSPARENT);
										JSONObject props = new JSONObject();
										props.put("type", "place_order");
										triggerObserverEvent("cta_click", props, new TaskCallback() {
											@Override
											public void onTaskCompleted(Object response) {
												cartCheckPending = false;
												// A ShoppingCartItem response validates that item,
												// and a JSONObject response does nothing. Any other
												// response, including null, validates with null.
												// Both validating paths track the cart items first.
												if (response != null && response instanceof ShoppingCartItem) {
													ShoppingCartItem item = (ShoppingCartItem) response;
													trackCartItems();
													requestValidation(item);
												} else if (response != null && response instanceof JSONObject) {
												} else {
													trackCartItems();
													requestValidation(null);
												}
											}

											@Override
											public void onTaskFailed(Object reason) {
												loadingOverlay.setVisibility(View.GONE);
												// A failure reopens this same popup, so Retry can
												// repeat any number of times.
												showValidationRetryPopup(getString(R.string.cart_valiaton_failed));
											}
										});

									} catch (Exception e) {

									}
								}

							} else {
								showMessage(getString(R.string.internet_unavailble));
							}


							// The dialog is dismissed in every case, including offline, after any
							// work has been started.
							dialog.dismiss();
						}
					});
			// cart_alert must be non-null. When it equals the internet-unavailable text, ignoring
			// case, the negative button only dismisses; otherwise Cancel also resets state.
			if (cart_alert.equalsIgnoreCase(getString(R.string.internet_unavailble))) {
				alertDialogBuilder.setNegativeButton(getString(R.string.Ok), new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int id) {

						dialog.dismiss();

					}
				});
			} else {
				alertDialogBuilder.setNegativeButton(getString(R.string.cancel_btn), new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int id) {

						// cartRequestSent is reset before the fragment is refreshed.
						cartRequestSent = false;

						onFragmentVisible(true);

						dialog.dismiss();
					}
				});
			}

			AlertDialog alertDialog = alertDialogBuilder.create();

			alertDialog.show();
		} catch (Exception e) {
			new ErrorReportTask(mActivity, e, ErrorConstants.ERROR_TYPE, ErrorConstants.ERROR_SUB_TYPE, getClass().getSimpleName()).execute();
		}
	}

	/**
	 * Replaces the cart with the empty state and a continue-shopping button. It needs rootView and
	 * rootView2 already set; any exception here is swallowed.
	 */
	void showEmptyCart() {
		try {
			RelativeLayout layout_item_rupees = (RelativeLayout) rootView.findViewById(R.id.layout_item_rupees);
			layout_item_rupees.setVisibility(View.GONE);
			// The list view is looked up only if it has not been found yet.
			if (cartRecyclerView == null) {
				cartRecyclerView = (RecyclerView) rootView.findViewById(R.id.layout_shopping_cart_items);
			}
			cartRecyclerView.setVisibility(View.GONE);

			RelativeLayout layout_price_details = (RelativeLayout) rootView2.findViewById(R.id.layout_price_details);
			layout_price_details.setVisibility(View.GONE);
			rootView.findViewById(R.id.shopping_cart_border_view).setVisibility(View.GONE);
			if (aboveTotalContainer != null) {
				aboveTotalContainer.setVisibility(View.GONE);
			}

			RelativeLayout layout_place_order = (RelativeLayout) rootView.findViewById(R.id.layout_place_order);
			layout_place_order.setVisibility(View.GONE);

			RelativeLayout shopping_cart_page_empty_RelativeLayout = (RelativeLayout) rootView.findViewById
					(R.id.shopping_cart_page_empty_RelativeLayout);

			shopping_cart_page_empty_RelativeLayout.setVisibility(View.VISIBLE);

			ImageView imgError = (ImageView) rootView.findViewById(R.id.error_screen_purpose_image);

			Button btnRetry = (Button) rootView.findViewById(R.id.error_screen_retry_btn);
			btnRetry.getLayoutParams().width = (int) getResources().getDimension(R.dimen
					.home_page_item_height);
			btnRetry.setText(getString(R.string.continue_shopping));

			TextView description = (TextView) rootView.findViewById(R.id.error_screen_description);

			imgError.setColorFilter(ContextCompat.getColor(mActivity, R.color
					.error_screen_image_color));
			imgError.setImageResource(R.drawable.new_error_empty_cart);
			description.setText(getString(R.string.shopping_cart_is_empty));

			btnRetry.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					try {
						AnalyticsLogger.log("CarPg-shopNowButton-setOnClickListener");

						// Switching on a null cartType throws NullPointerException, which is
						// caught and reported. "secondary" always finishes the activity. Other
						// types switch to the home tab unless the fragment is hosted in the main
						// activity container, where the activity is finished instead.
						switch (cartType) {
							case "secondary":
								mActivity.finish();
								mActivity.overridePendingTransition(R.anim.shopify_left_in, R.anim.shopify_right_out);
								break;

							case "drawer":
								if (!isFromMainActivityContainer) {
									// The drawer case passes cartType itself, while the default
									// case passes "change_tab_to_home".
									fragmentCommunication.openFeatureById(mActivity.getString(R.string.config_shop_home), cartType);
								} else {
									mActivity.finish();
								}
								break;

							default:
								if (!isFromMainActivityContainer) {
									fragmentCommunication.openFeatureById(mActivity.getString(R.string.config_shop_home),
											"change_tab_to_home");
								} else {
									mActivity.finish();
								}
								break;
						}
					} catch (Exception e) {
						new ErrorReportTask(mActivity, e, ErrorConstants.ERROR_TYPE,
								ErrorConstants.ERROR_SUB_TYPE, getContext().getClass().getSimpleName()).execute();
					}
				}
			});

		} catch (Exception e) {

		}

	}


	/**
	 * position must be a valid index into cartItems. The out-of-stock marker is added only when
	 * tvOutOfStock is visible.
	 */
	public void removeCartItem(int position, TextView tvOutOfStock) {
		try {
			// The item is read before the overlay is shown, so an invalid position reports an
			// error without showing the overlay.
			final ShoppingCartItem cartItem = cartItems.get(position);

			progressBar.setVisibility(View.VISIBLE);
			loadingOverlay.setVisibility(View.VISIBLE);
			loadingOverlay.setBackgroundColor(Color.TRANSPARENT);

			Bundle bundle = new Bundle();
			bundle.putBoolean("send_order_details", true);
			bundle.putString("TAG", getString(R.string.delete));
			if (tvOutOfStock.getVisibility() == View.VISIBLE) {
				bundle.putString(getString(R.string.outOfStock), getString(R.string.outOfStock));
			}
			bundle.putParcelable(getString(R.string.cart_item), cartItem);
			bundle.putString("source_screen", getString(R.string.cart));
			// isWebview is cleared before navigating.
			isWebview = false;
			navigateTo(9, bundle);

		} catch (Exception e) {
			new ErrorReportTask(getActivity(), e, ErrorConstants.ERROR_TYPE, ErrorConstants.ERROR_SUB_TYPE, getClass().getSimpleName()).execute();
		}
	}
    BroadcastReceiver broadcastReceiver;

    /**
     * Returns false when any required cross-sell field is still empty, marking each one on the
     * way, so every missing field is flagged in one pass rather than only the first. Each child's
     * tag must be the IntegrationsModel it was built from.
     */
    private boolean validateRequiredFields() {
        boolean value = true;
       for(int i=0; i<crossSellLayout.getChildCount(); i++) {
           View view =  crossSellLayout.getChildAt(i);
           IntegrationsModel layoutModel = (IntegrationsModel) view.getTag();
            if(layoutModel.isRequired()) {
                if (TextUtils.isEmpty(layoutModel.getValue())) {
                    switch (layoutModel.getType()) {
                        case "note": {
                            TextInputLayout inputLayout = (TextInputLayout) view.findViewById(R.id.ui_Material_midText_TextInputLayout);
                            inputLayout.setErrorEnabled(true);
                            // A blank but non-empty error puts the field into its error state
                            // without showing any text under it.
                            inputLayout.setError("  ");
                            break;
                        }
                        case "checkbox":
                            // Checkbox fields are not marked on screen; the user only sees the
                            // configured message, and none if it is empty.
                            if(!TextUtils.isEmpty(layoutModel.getError_message()))
                                showMessage(layoutModel.getError_message());
                            break;
                        // Date and time are checked separately so both inputs can turn red at
                        // once. The field still fails when the model value is empty, even if both
                        // are picked.
                        case "local_delivery": {
                            CartLocalDeliveryModel cartLocalDeliveryModel = (CartLocalDeliveryModel) layoutModel.getDetailsObject();
                            if(TextUtils.isEmpty(cartLocalDeliveryModel.getSelected_display_date())) {
                                EditText editText = (EditText) view.findViewById(R.id.ui_datepicker_btn);
                                TextInputLayout inputLayout = (TextInputLayout) view.findViewById(R.id.ui_datepicker_textinput);
                                inputLayout.setErrorEnabled(true);
                                inputLayout.setError("  ");
                                editText.setTextColor(Color.RED);
                            }
                            if(TextUtils.isEmpty(cartLocalDeliveryModel.getSelected_time())) {
                                EditText editText = (EditText) view.findViewById(R.id.ui_timepicker_btn);
                                TextInputLayout inputLayout = (TextInputLayout) view.findViewById(R.id.ui_timePicker_textinput);
                                inputLayout.setErrorEnabled(true);
                                inputLayout.setError("  ");
                                editText.setTextColor(Color.RED);
                            }
                            break;
                        }
                        // Required fields of any other type never fail validation, because
                        // continue skips the flag below.
                        default:
                            // other field types do not block checkout
                            continue;
                    }
                    value = false;
                }
            }
       }
        return value;
    }



    /**
     * The sync title and item are added only when present, so the receiver must treat both keys as
     * optional.
     */
    private void requestValidation(ShoppingCartItem mItem) {
        Bundle args = new Bundle();
        args.putString("TAG", getResources().getString(R.string.validate));
        args.putBoolean("send_order_details", true);
        if(!TextUtils.isEmpty(cartSyncKey)) {
            args.putString("sync", cartSyncKey);
        }
        if (mItem != null) {
            args.putParcelable("extra_details", mItem);
        }
        navigateTo(31, args);
    }



    /**
     * The new quantity is sent under the "ID" key. Colour 0 is fully transparent, so the overlay
     * shows no tint behind the progress dots. isWebview is reset because this change comes from
     * the native screen.
     */
    public void updateCartItem(int mPosition, int quantity, String from) {
        ShoppingCartItem item = cartItems.get(mPosition);
        progressBar.setVisibility(View.VISIBLE);
        loadingOverlay.setVisibility(View.VISIBLE);
        loadingOverlay.setBackgroundColor(0);
        Bundle args = new Bundle();
        args.putString("TAG", getResources().getString(R.string.tag_update));
        args.putInt("ID", quantity);
        args.putString("FROM", from);
        args.putBoolean("send_order_details", true);
        args.putParcelable(getResources().getString(R.string.cart_item), item);
        args.putString("source_screen", getResources().getString(R.string.cart));
        isWebview = false;
        navigateTo(9, args);
    }

    private void clearCart() {
        Bundle args = new Bundle();
        args.putString("TAG", getResources().getString(R.string.clear_list));
        args.putBoolean(getResources().getString(R.string.tag_is_from_buy_now), false);
        isWebview = false;
        navigateTo(9, args);
    }

    /**
     * An empty stored value keeps the current cartSyncKey instead of blanking it.
     */
    private void loadSyncValue() {
        String syncValue = preferences.getString("sync", "");
        if (!TextUtils.isEmpty(syncValue)) {
            cartSyncKey = syncValue;
        }
    }

    private void updateCouponState() {
        // Only runs while visible, because it changes views and may show messages.
        if (isVisible()) {
            // Seeds the global coupon from the cart's own discount code when none is set, so a
            // discount already on the cart is shown as applied.
            if (AppConfig.couponCode.isEmpty() && CartModel.getInstance() != null && CartModel.getInstance().hasDiscount) {
                AppConfig.couponCode = CartModel.getInstance().discountCode;
            }

            if (!TextUtils.isEmpty(AppConfig.couponCode)) {
                
                // The applied-coupon banner is showing, but neither a local discount nor a cart
                // discount exists any more. The UI is reverted, the user is told, and the discount
                // is re-applied with false.
                if (appliedCouponLayout.getVisibility() == View.VISIBLE && sdkUtility.getLocalDiscount() == null && CartModel.getInstance() != null && !CartModel.getInstance().hasDiscount) {
                    couponCodeText.setVisibility( View.VISIBLE );
                    appliedCouponLayout.setVisibility( View.GONE );
                    couponIconView.setVisibility( View.GONE );
                    showMessage(getResources().getString(R.string.discount_no_longer_available));
                    applyDiscountDelayed(false);
                } else if (CartModel.getInstance() != null && CartModel.getInstance().hasDiscount) {
                    couponCodeText.setVisibility( View.GONE );
                    appliedCouponLayout.setVisibility( View.VISIBLE );
                    couponIconView.setVisibility( View.VISIBLE );
                    String couponString = AppConfig.couponCode;
                    String mobileDiscount = preferences.getString(getResources().getString( R.string.tag_mobile_discount), "");
                    // The mobile discount code is hidden from the label. For example, with
                    // "SAVE10MOB" and a mobile code "MOB", the label shows "SAVE10".
                    if (!TextUtils.isEmpty(mobileDiscount) && couponString.contains(mobileDiscount)) {
                        couponString = couponString.replace(mobileDiscount,"");
                    }
                    Spanned couponText = Html.fromHtml("<font color=\"#0099cc\">"+couponString+"</font> " + getResources().getString( R.string.msg_discount_applied )+"</font>");
                    appliedCouponCodeText.setText( couponText );
                    String amount = "";
                    amount = cartUtils.formatOrderPrice(CartModel.getInstance().discountAmount);
                    String pattern = "%";
                    String RealDiscountString;
                    // A '%' in the message means it carries a format placeholder for the amount;
                    // otherwise the amount is appended after a space.
                    if (context.getString(R.string.msg_coupon_code_applied_message).contains(String.valueOf(pattern.charAt(0)))) {
                        RealDiscountString = context.getString(R.string.msg_coupon_code_applied_message, amount);
                        couponCodeView.setText( RealDiscountString );
                    } else {
                        couponCodeView.setText( context.getString( R.string.msg_coupon_code_applied_message ) +" "+amount );
                    }
                    couponCodeView.setVisibility( View.VISIBLE );
                    // Unit discounts show the info text in place of the total amount line.
                    if (CartModel.getInstance().isUnitDiscount) {
                        couponInfoView.setVisibility( View.VISIBLE );
                        couponCodeView.setVisibility( View.GONE );
                    } else {
                        couponInfoView.setVisibility( View.GONE );
                    }
                }
            } else {
                
                // The coupon entry is restored only when the cart holds no discount code. A code
                // still on the cart keeps the applied banner.
                if (CartModel.getInstance() == null || CartModel.getInstance().discountCode.isEmpty()) {
                    couponCodeText.setVisibility( View.VISIBLE );
                    appliedCouponLayout.setVisibility( View.GONE );
                    couponIconView.setVisibility( View.GONE );
                }
                if (sdkUtility.getCart() != null && sdkUtility.getCart().getLineItems().size() > 0) {
                    // Only the first cart item's flag is read to decide that a coupon fee is still
                    // applied.
                    if (sdkUtility.getCart().getLineItems().get(0).couponFeeApplied) {
                        applyDiscountDelayed(false);
                    }
                }
            }
        }
    }

    private void showApplyCouponDialog() {
        AnalyticsLogger.logEvent("CarPg-showApplyCouponDialog");
        BottomSheetDialog dialog = new BottomSheetDialog(context);
        dialog.getWindow().setWindowAnimations(R.style.bottom_dialog_animation);
        dialog.setContentView(R.layout.dialog_offers_new);
        RelativeLayout progressBarLayout = (RelativeLayout) dialog.findViewById(R.id.dialog_progressbar_view);
        DotProgressBar dialogProgressBar = (DotProgressBar) dialog.findViewById(R.id.progressbar);
        ((TextView) dialog.findViewById(R.id.offers_new_title_textView))
                .setText(getString(R.string.offer_title_coupon));
        EditText couponEditText = (EditText) dialog.findViewById(R.id.editTxt_offer);
        // Pre-fills the current coupon and puts the cursor at the end so it can be edited in
        // place.
        if (!TextUtils.isEmpty(AppConfig.couponCode)) {
            couponEditText.setText(AppConfig.couponCode);
            couponEditText.setSelection(couponEditText.getText().length());
        }
        TextInputLayout couponInputLayout = (TextInputLayout) dialog.findViewById(R.id.offer_TextInputLayout);
        couponInputLayout.setHint(getString(R.string.offer_hint_coupon));
        TextView applyButton = (TextView) dialog.findViewById(R.id.btn_offer);
        applyButton.setText(getString(R.string.shopping_cart_coupon_code_apply_coupon));
        applyButton.setAllCaps(true);
        applyButton.setOnClickListener(v -> onApplyCouponClick(couponEditText, couponInputLayout, dialogProgressBar, applyButton, dialog, v));
        dialog.show();
    }

    private void onApplyCouponClick(EditText couponEditText, TextInputLayout couponInputLayout, DotProgressBar dialogProgressBar,
            TextView applyButton, BottomSheetDialog dialog, View clickedView) {
        try {
            performHaptic(clickedView, 6);
            AnalyticsLogger.logEvent("CarPg-showApplyCouponDialog-tv_proceed_button");
            String couponCode = couponEditText.getText().toString();
            // The checks run in order: empty code, then network. The request is sent only when
            // both pass.
            if (couponCode.isEmpty()) {
                couponInputLayout.setErrorEnabled(true);
                if (Build.VERSION.SDK_INT >= 30) {
                    performHaptic(couponInputLayout, 17);
                }
                SpannableString errorText = new SpannableString(getString(R.string.offer_empty_coupon));
                errorText.setSpan(new ErrorColorSpan(AppConfig.errorColor), 0, errorText.length(),
                        Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                couponInputLayout.setError(errorText);
            } else if (!networkUtils.isConnected()) {
                couponInputLayout.setErrorEnabled(true);
                performHaptic(couponInputLayout, 1);
                SpannableString errorText = new SpannableString(getString(R.string.internet_unavailble));
                errorText.setSpan(new ErrorColorSpan(AppConfig.errorColor), 0, errorText.length(),
                        Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                couponInputLayout.setError(errorText);
            } else {
                couponInputLayout.setError("");
                couponInputLayout.setErrorEnabled(false);
                performHaptic(couponInputLayout, 1);
                dialogProgressBar.setVisibility(View.VISIBLE);
                // INVISIBLE keeps the button's space so the dialog does not jump. The field is
                // disabled so the code cannot change while the request runs.
                applyButton.setVisibility(View.INVISIBLE);
                couponEditText.setEnabled(false);
                applyCouponCode(couponCode, dialog, couponInputLayout, dialogProgressBar, applyButton, couponEditText);
            }
        } catch (Exception e) {
            Log.e("Error", e.getMessage());
        }
    }

    private void showRemoveCouponWarning(String msg) {
        try {
            AnalyticsLogger.logEvent("CarPg-showRemoveCouponWarningPopup");
            new AlertDialog.Builder(context)
                    .setTitle(getString(R.string.dialog_update_cart_alert))
                    .setMessage(msg)
                    .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            try {
                                // The discount is marked invalid before re-applying with true.
                                // Choosing no leaves the coupon untouched.
                                AppConfig.isDiscountValid = false;
                                applyDiscountDelayed(true);

                            } catch (Exception ignored) {
                            }
                        }
                    })
                    .setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // do nothing
                        }
                    })
                    .show();
        } catch (Exception ignored) {
        }
    }

    private void triggerObserverEvent(String event) {
        triggerObserverEvent(event, null, null);
    }

    // Runs the web view scripts of all integrations observing the given event
    private void triggerObserverEvent(String event, Object data, final TaskCallback callback) {
        boolean observed = false;
        if (integrations.size() > 0) {
            for (int i = 0; i < integrations.size(); i++) {
                final IntegrationsModel integration = integrations.get(i);
                ArrayList<ObserverModel> observerModelArrayList = integration.getObserverModelArrayList();
                for (int j = 0; j < observerModelArrayList.size(); j++) {
                    ObserverModel observerModel = observerModelArrayList.get(j);
                    if (event.equals(observerModel.on)) {
                        WebView webView;
                        if (integration.getDetailsObject() instanceof View) {
                            webView = (WebView) ((View) integration.getDetailsObject()).findViewById(R.id.webview_1_webview);
                        } else {
                            webView = null;
                        }
                        String type = integration.getType();
                        if (type.equals("webview")) {
                            try {
                                // Integrations tied to an applied coupon hide checkout and count
                                // as invalid until their script answers.
                                if (appliedCouponCodes != null && appliedCouponCodes.size() > 0
                                        && !TextUtils.isEmpty(integration.getIntegration_id())
                                        && appliedCouponCodes.contains(integration.getIntegration_id())) {
                                    checkoutButton.setVisibility(View.GONE);
                                    fieldValidity.put(integration.getIntegration_id(), false);
                                }
                                AppDetailsProvider detailsProvider = AppDetailsProvider.getInstance();
                                JSONObject payload = new JSONObject();
                                JSONObject jsonData = detailsProvider.getCustomerDetails(context.getApplicationContext(), (AddressModel) null);
                                jsonData.put("screen", "cart");
                                jsonData.put("is_webview", isWebview);
                                jsonData.put("event", integration.getEvent());
                                jsonData.put("cart", detailsProvider.getCartDetails(context.getApplicationContext(),
                                        LocalCart.getInstance().getItems(), cartIntegrations, orderAttributes));
                                payload.put("json_data", jsonData);
                                String payloadString = payload.toString();
                                if (!TextUtils.isEmpty(payloadString)) {
                                    String action = observerModel.action;
                                    // jsonData is tested before all_data, so an action holding
                                    // both placeholders only takes this path.
                                    if (action.contains("jsonData")) {
                                        progressBar.setVisibility(View.VISIBLE);
                                        loadingOverlay.setVisibility(View.VISIBLE);
                                        loadingOverlay.setBackgroundColor(0);
                                        // The placeholder is replaced by the serialized payload.
                                        // The javascript: URL prefix is dropped because
                                        // evaluateJavascript takes plain script.
                                        webView.evaluateJavascript(action.replace("jsonData", payloadString)
                                                .replace("javascript:", ""), new ValueCallback<String>() {
                                            @Override
                                            public void onReceiveValue(String value) {
                                                // The result can arrive after the fragment is
                                                // detached. Views are touched only while it is
                                                // attached, and the callback is then skipped as
                                                // well.
                                                if (isAdded()) {
                                                    progressBar.setVisibility(View.GONE);
                                                    loadingOverlay.setVisibility(View.GONE);
                                                    if (appliedCouponCodes != null && appliedCouponCodes.size() > 0
                                                            && !TextUtils.isEmpty(integration.getIntegration_id())
                                                            && appliedCouponCodes.contains(integration.getIntegration_id())) {
                                                        // Once the script has answered, the coupon-linked
                                                        // field counts as valid again and the checkout state
                                                        // is recomputed.
                                                        fieldValidity.put(integration.getIntegration_id(), true);
                                                        updateCheckoutState();
                                                    }
                                                    // true once the script asked to wait for its bridge
                                                    boolean handled = false;
                                                    if (!TextUtils.isEmpty(value)) {
                                                        try {
                                                            // The value is the script result encoded as JSON. A
                                                            // non-object result such as "null" fails to parse
                                                            // and is ignored, and the callback then gets null.
                                                            JSONObject result = new JSONObject(value);
                                                            // wait_for_bridge keeps the overlay up and hands the
                                                            // result to the callback. Any other object is
                                                            // treated as cart contents to load.
                                                            if (!result.isNull("type") && result.getString("type").equals("wait_for_bridge")) {
                                                                progressBar.setVisibility(View.VISIBLE);
                                                                loadingOverlay.setVisibility(View.VISIBLE);
                                                                loadingOverlay.setBackgroundColor(0);
                                                                handled = true;
                                                                if (callback != null) {
                                                                    callback.onTaskCompleted(result);
                                                                }
                                                            } else {
                                                                addAllToCart(result);
                                                            }
                                                        } catch (Exception ignored) {
                                                        }
                                                    }
                                                    // Ensures the callback sees exactly one completion
                                                    // from this result: the object when waiting for the
                                                    // bridge, otherwise null.
                                                    if (!handled && callback != null) {
                                                        callback.onTaskCompleted(null);
                                                    }
                                                }
                                            }
                                        });
                                    } else if (action.contains("all_data")) {
                                        webView.evaluateJavascript(action.replace("all_data", payloadString)
                                                .replace("javascript:", ""), new ValueCallback<String>() {
                                            @Override
                                            public void onReceiveValue(String value) {
                                                // The all_data path only restores the checkout
                                                // button; the field stays marked invalid.
                                                if (appliedCouponCodes != null && appliedCouponCodes.size() > 0
                                                        && !TextUtils.isEmpty(integration.getIntegration_id())
                                                        && appliedCouponCodes.contains(integration.getIntegration_id())) {
                                                    checkoutButton.setVisibility(View.VISIBLE);
                                                }
                                                if (callback != null) {
                                                    callback.onTaskCompleted(null);
                                                }
                                            }
                                        });
                                    }
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                        observed = true;
                    }
                }
            }
        }
        // Without a matching observer the caller is completed at once with null, so it is not left
        // waiting.
        if (!observed && callback != null) {
            callback.onTaskCompleted(null);
        }
    }

    /**
     * Replaces the cart with the items in json_data.cart.items. Nothing happens unless both
     * json_data and cart.items are present.
     */
    public void addAllToCart(JSONObject clientAction) {
        try {
            ArrayList<ShoppingCartItem> shoppingCartItemArrayList = new ArrayList<>();
            if (clientAction.has("json_data")) {
                JSONObject json_data = clientAction.getJSONObject("json_data");
                if (json_data.has("cart")) {
                    JSONObject cart = json_data.getJSONObject("cart");
                    if (cart.has("items")) {
                        JSONArray itemsArray = cart.getJSONArray("items");
                        // The cart is cleared before parsing. An empty array, or one where every
                        // item parses to null, leaves the cart empty with nothing re-added.
                        clearCart();
                        for (int j = 0; j < itemsArray.length(); j++) {
                            JSONObject item = itemsArray.getJSONObject(j);
                            ShoppingCartItem shoppingCartItem = parseCartItem(item);
                            // Items that parse to null are skipped rather than aborting the batch.
                            if (shoppingCartItem != null) {
                                shoppingCartItemArrayList.add(shoppingCartItem);
                            }
                        }
                    }
                }

                // The add request is sent only when at least one item parsed; the whole list goes
                // in a single request.
                if (shoppingCartItemArrayList.size() > 0) {
                    Bundle args = new Bundle();
                    args.putString("TAG", getResources().getString(R.string.add_all));
                    args.putString("source_screen", getResources().getString(R.string.cart));
                    args.putParcelableArrayList(getResources().getString(R.string.cart_item), shoppingCartItemArrayList);
                    isWebview = false;
                    navigateTo(9, args);
                }
            }
        } catch (Exception ignored) {
        }
    }

    public ShoppingCartItem parseCartItem(JSONObject obj) {
        ShoppingCartItem cart_item = new ShoppingCartItem();
        ProductModel model = new ProductModel();

        try {
            String type;
            if (obj.has("type")) type = obj.getString("type");
            else type = "";

            Gson gson = new Gson();

            if (TextUtils.isEmpty(type)) {
                ArrayList<ProductOptions> optionsList = new ArrayList<>();
                if (obj.has("optionList")) {
                    JSONArray optionArray = obj.getJSONArray("optionList");
                    for (int i = 0; i < optionArray.length(); i++) {
                        JSONObject productOption = optionArray.getJSONObject(i);
                        ProductOptions options = new ProductOptions();
                        if (productOption.has("position"))
                            options.setPosition(productOption.getInt("position"));
                        if (productOption.has("name"))
                            options.setName(productOption.getString("name"));
                        optionsList.add(options);
                    }
                }

                JSONArray jsonArray = obj.getJSONArray("variantList");
                ArrayList<Variant> variantArrayList = new ArrayList<>();

                for (int j = 0; j < jsonArray.length(); j++) {
                    JSONObject variantItem = jsonArray.getJSONObject(j);
                    Variant variant = new Variant();
                    //populate the variant model
                    if (variantItem.has("title"))
                        variant.setTitle(variantItem.getString("title"));
                    if (variantItem.has("variants_Id"))
                        variant.setVariants_Id(variantItem.getString("variants_Id"));
                    if (variantItem.has("price"))
                        variant.setPrice(Float.parseFloat(variantItem.getString("price")));
                    if (variantItem.has("original_price"))
                        variant.setOriginal_price(Float.parseFloat(variantItem.getString("original_price")));
                    if (variantItem.has("discounted_price"))
                        variant.setTotal_discount(Float.parseFloat(variantItem.getString("discounted_price")));

                    if (!variantItem.isNull("optionList")) {
                        ArrayList<ProductOptions> options = new ArrayList<>();
                        JSONArray optionArray = variantItem.getJSONArray("optionList");
                        for (int optioncount = 0; optioncount < optionArray.length(); optioncount++) {
                            ProductOptions productOptions = new ProductOptions();
                            JSONObject option = optionArray.getJSONObject(optioncount);
                            if (option.has("position"))
                                productOptions.setPosition(option.getInt("position"));
                            else
                                productOptions.setPosition(0);

                            productOptions.setName(option.getString("name"));
                            options.add(productOptions);
                        }
                        variant.setOptionList(options);
                    }

                    if (!variantItem.isNull("imageInfoArray")) {
                        JSONArray imageArrayin = variantItem.getJSONArray("imageInfoArray");
                        ArrayList<ImageInfo> imageInfoArrayList = new ArrayList<>();
                        for (int imagecount = 0; imagecount < imageArrayin.length(); imagecount++) {
                            JSONObject array = imageArrayin.getJSONObject(imagecount);
                            ImageInfo imageInfo = new ImageInfo();
                            if (array.has("src"))
                                imageInfo.setSrc(array.getString("src"));
                            if (array.has("image_id"))
                                imageInfo.setImageId(array.getString("image_id"));
                            imageInfoArrayList.add(imageInfo);
                        }
                        variant.setImageInfoArrayList(imageInfoArrayList);
                    }
                    variant.setQuantityCheck(false);
                    variantArrayList.add(variant);
                }

                if (obj.has("excludeProperties"))
                    model.setExcludeProperties(obj.getString("excludeProperties"));
                //populate the custom attribute
                LinkedHashMap<String, String> attributes = new LinkedHashMap<>();
                if (obj.has("properties")) {
                    JSONObject property = obj.getJSONObject("properties");
                    Iterator<String> propertyKeys = property.keys();

                    while (propertyKeys.hasNext()) {
                        String key = propertyKeys.next();
                        String value = property.getString(key);
                        attributes.put(key, value);
                    }
                }

                ImageInfo imageinfo = new ImageInfo();
                ArrayList<ImageInfo> imageInfoArrayList = new ArrayList<>();

                if (obj.has("imageInfoList")) {
                    JSONArray imageArrayin = obj.getJSONArray("imageInfoList");
                    for (int i = 0; i < imageArrayin.length(); i++) {
                        JSONObject array = imageArrayin.getJSONObject(i);
                        ImageInfo imageInfo = new ImageInfo();
                        if (array.has("created_at"))
                            imageInfo.setCreated_at(array.getString("created_at"));
                        if (array.has("updated_at"))
                            imageInfo.setUpdated_at(array.getString("updated_at"));
                        if (array.has("originalSrc"))
                            imageInfo.setOriginalSrc(array.getString("originalSrc"));
                        if (array.has("src"))
                            imageInfo.setSrc(array.getString("src"));
                        if (array.has("videoUrl"))
                            imageInfo.setVideoUrl(array.getString("videoUrl"));
                        if (array.has("id"))
                            imageInfo.setId(array.getString("id"));
                        if (array.has("imageId"))
                            imageInfo.setImageId(array.getString("imageId"));
                        imageInfoArrayList.add(imageInfo);
                    }
                } else if (obj.has("imageInfoArray")) {
                    JSONArray imageArrayin = obj.getJSONArray("imageInfoArray");
                    for (int i = 0; i < imageArrayin.length(); i++) {
                        JSONObject array = imageArrayin.getJSONObject(i);
                        ImageInfo imageInfo = new ImageInfo();
                        if (array.has("src")) imageInfo.setSrc(array.getString("src"));
                        if (array.has("image_id"))
                            imageInfo.setImageId(array.getString("image_id"));
                        imageInfoArrayList.add(imageInfo);
                    }
                }


                if (obj.has("imageInfo")) {
                    JSONObject array = obj.getJSONObject("imageInfo");
                    if (array.has("created_at"))
                        imageinfo.setCreated_at(array.getString("created_at"));
                    if (array.has("updated_at"))
                        imageinfo.setUpdated_at(array.getString("updated_at"));
                    if (array.has("originalSrc"))
                        imageinfo.setOriginalSrc(array.getString("originalSrc"));
                    if (array.has("src"))
                        imageinfo.setSrc(array.getString("src"));
                    if (array.has("videoUrl"))
                        imageinfo.setVideoUrl(array.getString("videoUrl"));
                    if (array.has("id"))
                        imageinfo.setId(array.getString("id"));
                    if (array.has("imageId"))
                        imageinfo.setImageId(array.getString("imageId"));
                }

                if (obj.has("title")) model.setTitle(obj.getString("title"));
                if (obj.has("id")) model.setProduct_id(obj.getString("id"));
                if (obj.has("vendor")) model.setVendor(obj.getString("vendor"));
                if (obj.has("description"))
                    model.setDescription(obj.getString("description"));
                if (obj.has("created_at"))
                    model.setCreated_at(obj.getString("created_at"));
                if (obj.has("updated_at"))
                    model.setUpdated_at(obj.getString("updated_at"));
                if (obj.has("published_at"))
                    model.setPublished_at(obj.getString("published_at"));
                if (obj.has("tags")) model.setTags(obj.getString("tags"));
                if (obj.has("productHandle"))
                    model.setProductHandle(obj.getString("productHandle"));
                if (obj.has("tags")) model.setTags(obj.getString("tags"));

                if (obj.has("productURL")) model.setProductURL(obj.getString("productURL"));
                model.setVariantList(variantArrayList);
                model.setImageInfo(imageinfo);
                model.setImageInfoList(imageInfoArrayList);
                model.setOptionList(optionsList);
                model.setJsonObject(gson.toJson(model));

                cart_item.setProduct(model);
                if (obj.has("selected_variant_id"))
                    cart_item.setVariant_id(obj.getString("selected_variant_id"));
                if (obj.has("quantity"))
                    cart_item.setQuantity(obj.getInt("quantity"));
                if (obj.has("available_quantity"))
                    cart_item.setAvailQuantity(obj.getInt("available_quantity"));
                else
                    cart_item.setAvailQuantity(-1);
                if (obj.has("selling_plan_id"))
                    cart_item.setSelling_plan_id(obj.getString("selling_plan_id"));
                else
                    cart_item.setSelling_plan_id("");

                if (obj.has("selling_plan_name"))
                    cart_item.setSelling_plan_name(obj.getString("selling_plan_name"));
                else
                    cart_item.setSelling_plan_name("");

                if (obj.has("subscription_string"))
                    cart_item.setSubscriptionString(obj.getString("subscription_string"));
                else
                    cart_item.setSubscriptionString("");

                if (obj.has("subscription_only"))
                    cart_item.setSubscriptionOnly(obj.getString("subscription_only"));
                else
                    cart_item.setSubscriptionOnly("0");

                cart_item.setIsOutOfStock(false);
                cart_item.setCustomAttributes(attributes);

            } else {
                if (obj.has("product_id")) model.setProduct_id(obj.getString("product_id"));
                if (obj.has("type")) model.setProduct_type(obj.getString("type"));
                if (obj.has("quantity")) cart_item.setQuantity(obj.getInt("quantity"));
                if (obj.has("variant_id")) {
                    String vid = obj.getString("variant_id");
                    cart_item.setVariant_id(vid);
                    ArrayList<Variant> varaintList = new ArrayList<>();
                    Variant variant = new Variant();
                    variant.setVariants_Id(vid);
                    if (obj.has("price"))
                        variant.setPrice(Float.parseFloat(obj.getString("price")));
                    varaintList.add(variant);
                    model.setVariantList(varaintList);
                }
                model.setJsonObject(obj.toString());
                cart_item.setProduct(model);
                cart_item.setIsOutOfStock(false);
            }

            if (obj.has("cart_line_item_id"))
                cart_item.setCartLineItemId(obj.getString("cart_line_item_id"));

            if (obj.has("is_available_for_sale"))
                cart_item.setAvailableForSale(obj.getBoolean("is_available_for_sale"));
            else cart_item.setAvailableForSale(true);

            if (obj.has("cart_line_detail_model")) {
                cart_item.setCartLineDetailsModel(new ProductListParser(mActivity.getApplicationContext())
                        .parseCartLineDetails(new JSONArray(obj.getString("cart_line_detail_model"))));
            }

            if (obj.has("has_discount_allocation")) {
                cart_item.setHas_discount_allocation(obj.getInt("has_discount_allocation"));
            }


        } catch (Exception e) {
            e.printStackTrace();
        }
        return cart_item;
    }

    private void showWebViewDialog(String url) {
        final Dialog dialog = new Dialog(mActivity);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.webview_integrations);
        dialog.setCancelable(true);
        WebView webView = (WebView) dialog.findViewById(R.id.webview_1_webview);
        DotProgressBar progressBar = (DotProgressBar) dialog.findViewById(R.id.webview_1_progressBar);
        progressBar.setVisibility(View.GONE);
        webView.setVisibility(View.VISIBLE);
        webView.setWebViewClient(new WebViewClient());

        // Load the page URL
        webView.loadUrl(url);
        UiHelper.setWebContentsDebugging(mActivity);

        // Enable JavaScript in the WebView settings
        webView.getSettings().setJavaScriptEnabled(true);
        // Enable local storage
        webView.getSettings().setDomStorageEnabled(true);
        webView.addJavascriptInterface(new CartWebBridge(mActivity, dialog), "AndroidBridge");

        // Show the dialog
        dialog.show();
    }

    public void updateCheckoutState() {
        if (fieldValidity != null && fieldValidity.size() > 0) {
            boolean isEvaluationFinished = true;

            // Loop through the map to check each field's validity
            for (Map.Entry<String, Boolean> entry : fieldValidity.entrySet()) {
                if (!entry.getValue()) {
                    isEvaluationFinished = false;
                    break;
                }
            }
            progressBar.setVisibility(View.GONE);
            loadingOverlay.setVisibility(View.GONE);
            if (isEvaluationFinished) {
                checkoutButton.setVisibility(View.VISIBLE);
            } else {
                checkoutButton.setVisibility(View.GONE);
            }
        } else {
            progressBar.setVisibility(View.GONE);
            loadingOverlay.setVisibility(View.GONE);

        }
    }

    /** Places the field's error text with the given gravity. */
    private void setErrorGravity(TextInputLayout layout, int gravity) {
        TextView error = layout.findViewById(com.google.android.material.R.id.textinput_error);
        if (error != null) {
            error.setGravity(gravity);
        }
    }

    /** The view's haptic feedback of the given HapticFeedbackConstants kind. */
    private void performHaptic(View view, int feedbackConstant) {
        view.performHapticFeedback(feedbackConstant);
    }

    // Shows all collected error messages; returns true when there are none
    private boolean hasNoErrors() {
        if (errorMessages.size() > 0) {
            Iterator<String> keys = errorMessages.keySet().iterator();
            new ArrayList<>();
            String message = "";
            while (keys.hasNext()) {
                String key = keys.next();
                if (!TextUtils.isEmpty(message)) {
                    message = message + "<br/>";
                }
                message = message + errorMessages.get(key);
            }
            if (!TextUtils.isEmpty(message)) {
                showMessage(message);
                return false;
            }
        }
        return true;
    }

    public void showCheckoutSheet(String isUserLogedIn) {
        AttributesDialogFragment checkoutSheet = new AttributesDialogFragment();
        Bundle args = new Bundle();
        if (orderAttributes.size() != 0) {
            args.putSerializable("order_attributes", orderAttributes);
        }
        args.putString("source_screen", getString(R.string.tag_analytics_cart));
        if (hooks.containsKey("setCheckoutBehaviourWithAddress")) {
            args.putSerializable("hooks", hooks);
        }
        if (integrations != null && integrations.size() > 0) {
            args.putSerializable(getString(R.string.integrations), integrations);
        }
        args.putBoolean(getString(R.string.tag_is_from_buy_now), false);
        args.putFloat("payment_amount", paymentAmount);
        args.putString(getString(R.string.is_user_loged_in), isUserLogedIn);
        checkoutSheet.setArguments(args);
        checkoutSheet.show(mActivity.getSupportFragmentManager(), checkoutSheet.getTag());
    }

    private void applyDiscountDelayed(final Boolean needToRemoveDiscount) {
        if (needToRemoveDiscount) AppConfig.pendingDiscountRemoval = false;
        new Handler().postDelayed(new Runnable() {
            public void run() {
                if (!isAdded()) {
                    return;
                }
                String cartId = preferenceStore.getString(mActivity.getApplicationContext(),
                        mActivity.getApplicationContext().getPackageName(), mActivity.getApplicationContext().getResources().getString(R.string.cart_id), "");
                if (cartId != null && !cartId.isEmpty()) {
                    Bundle b = new Bundle();
                    b.putSerializable("TAG", context.getString(R.string.tag_apply));
                    b.putString(context.getString(R.string.tag_code), "");
                    b.putBoolean(context.getString(R.string.need_to_remove_discount), needToRemoveDiscount);
                    new ApplyDiscountTask(-1, null,
                            mActivity.getApplicationContext(), b,
                            new TaskCallback() {
                                @Override
                                public void onTaskCompleted(Object o) {
                                    Logger.log("AppliedCouponCode.R", (CartModel.getInstance() + "..." + sdkUtility.getLocalDiscount()));
                                    openProductList();
                                    updateCouponState();
                                    progressBar.setVisibility(View.GONE);
                                    loadingOverlay.setVisibility(View.GONE);
                                    AppConfig.pendingDiscountRemoval = false;
                                }

                                @Override
                                public void onTaskFailed(Object o) {
                                    progressBar.setVisibility(View.GONE);
                                    loadingOverlay.setVisibility(View.GONE);
                                }
                            }).start();
                }
            }
        }, needToRemoveDiscount ? 3000 : 0);
    }

    private void applyCouponCode(final String code, final BottomSheetDialog bottomSheetDialog, final TextInputLayout textInputLayout, final DotProgressBar progress_bar1, final TextView tv_coupon_status, final EditText ed_coupon_code) {
        int delay = 0;
        if (bottomSheetDialog == null) delay = 3000; // 3 seconds delay if bottomsheet null

        new Handler().postDelayed(new Runnable() {
            public void run() {
                if (!isAdded()) {
                    return;
                }
                Bundle b = new Bundle();
                b.putSerializable("TAG", context.getString(R.string.tag_apply));
                b.putString(context.getString(R.string.tag_code), code);
                new ApplyDiscountTask(-1, null,
                        mActivity.getApplicationContext(), b, new TaskCallback() {
                    @Override
                    public void onTaskCompleted(Object result) {
                        AppConfig.couponCode = (String) result;
                        Logger.log("Resume.DiscountApplied2", AppConfig.couponCode);

                        if (bottomSheetDialog != null && !AppConfig.couponCode.isEmpty())
                            bottomSheetDialog.dismiss();

                        updateCouponState();
                        openProductList();
                        sdkUtility.setLocalDiscount(null);
                        progressBar.setVisibility(View.GONE);
                        loadingOverlay.setVisibility(View.GONE);

                    }

                    @Override
                    public void onTaskFailed(Object result) {
                        SpannableString input = new SpannableString(getString(R.string.msg_apply_coupon_failure));
                        input.setSpan(new ErrorColorSpan(AppConfig.errorColor), 0, input.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                        if (textInputLayout != null) {
                            textInputLayout.setError(input);
                            textInputLayout.setErrorEnabled(true);
                            if (Build.VERSION.SDK_INT >= 30)
                                setErrorGravity(textInputLayout, Gravity.CENTER);
                        }
                        if (progress_bar1 != null) progress_bar1.setVisibility(View.GONE);
                        if (tv_coupon_status != null) tv_coupon_status.setVisibility(View.VISIBLE);
                        if (ed_coupon_code != null) ed_coupon_code.setEnabled(true);
                        progressBar.setVisibility(View.GONE);
                        loadingOverlay.setVisibility(View.GONE);
                    }
                }).start();
            }
        }, delay);

    }

    private void reapplyDiscount() {
        if (sdkUtility.getCart() != null) {
            if (sdkUtility.getLocalDiscount() != null) {
                if ((sdkUtility.getLocalDiscount()).applicable) {
                    if (CartModel.getInstance() != null && CartModel.getInstance().isApplied && CartModel.getInstance().code.equalsIgnoreCase(sdkUtility.getLocalDiscount().code)) {

                        if (currencyChanged && !preferences.getString(getContext().getString(R.string.tag_earlier_selected_currency), "")
                                .equalsIgnoreCase(AppConfig.appDetails.getSelectedCurrency().getCurrency_code()))
                            updateCouponState();

                    } else
                        applyCouponCode(sdkUtility.getLocalDiscount().code, null, null, null, null, null);

                } else if (AppConfig.pendingDiscountRemoval)
                    applyDiscountDelayed(true);
            } else if (AppConfig.pendingDiscountRemoval)
                applyDiscountDelayed(true);
            else
                updateCouponState();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        LocalBroadcastManager.getInstance(mActivity).unregisterReceiver(cartUpdateReceiver);
        LocalBroadcastManager.getInstance(mActivity).unregisterReceiver(apiCallReceiver);
        try {
            mActivity.unregisterReceiver(cartEmptyBroadcastReceiver);
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        }
    }

    private void refreshDiscount(boolean isRedirect) {
        if (buyNowMode) {
            sdkUtility.clearCheckOut();
        }
        String couponCode = CartModel.getInstance() != null ? CartModel.getInstance().code : "";
        if (!couponCode.isEmpty()) {
            applyTag(couponCode, isRedirect, true);
        } else {
            openPaymentScreen(mActivity.getSharedPreferences(mActivity.getPackageName(), Context.MODE_PRIVATE)
                    .getBoolean(getString(R.string.tag_isWebCheckout), false));
        }
    }

    private int selectedPosition = -1;
    float discount;
    float total;
    TextView infoTextView;
    boolean isUpdating;

    // Applies the given code as a tag; when shouldRefresh is set the cart view is refreshed afterwards
    private void applyTag(String code, boolean refreshFlag, boolean shouldRefresh) {
        Bundle bundle = new Bundle();
        bundle.putSerializable("TAG", getString(R.string.tag_apply));
        bundle.putString(getString(R.string.tag_code), code);
        new ApplyDiscountTask(-1, null, mActivity.getApplicationContext(), bundle, new TaskCallback() {
            @Override
            public void onTaskCompleted(Object o) {
                if (shouldRefresh) {
                    refreshCartView();
                }
            }

            @Override
            public void onTaskFailed(Object o) {
                if (shouldRefresh) {
                    refreshCartView();
                }
            }
        }).start();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        this.context = null;
    }

    @Override
    public void onEvent(String eventName, Object o) {
    }


    // JavaScript interface exposed to the cart web views
    public class CartWebBridge extends BaseListItem {
        private Context context;
        private Dialog dialog;

        public CartWebBridge(Context context) {
            super(context);
            this.context = context;
        }

        public CartWebBridge(Context context, Dialog dialog) {
            super(context);
            this.dialog = dialog;
            this.context = context;
        }

        @JavascriptInterface
        public void validateData(String jsonData) throws NoSuchFieldException, IllegalArgumentException, IllegalAccessException {
            try {
                JSONObject jsonObject = new JSONObject(jsonData);
                if (jsonObject.has("valid")) {
                    boolean isValid = jsonObject.getBoolean("valid");
                    String errorId = jsonObject.getString("id");
                    if (isValid) {
                        // clear the error message stored for this id, if any
                        if (errorMessages.size() > 0) {
                            if (errorMessages.containsKey(errorId)) {
                                errorMessages.remove(errorId);
                            }
                        }
                    } else {
                        if (jsonObject.has("message")) {
                            String errorMessage = jsonObject.getString("message");
                            errorMessages.put(errorId, errorMessage);
                        }
                    }
                }
            } catch (Exception e) {
            }
        }

        @JavascriptInterface
        public void setMessage(String jsonMessageData) throws NoSuchFieldException, IllegalArgumentException, IllegalAccessException {
            try {
                JSONObject messageObject = new JSONObject(jsonMessageData);
                String type = messageObject.getString("type");
                String message = messageObject.getString("message");
                if (message == null) {
                    message = "";
                }
                if (type.equals("line_item")) {
                    String lineItemId = messageObject.getString("line_item_id");
                    if ((!TextUtils.isEmpty(lineItemId))) {
                        String finalMessage = message;
                        mActivity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    if (cartItems != null && cartItems.size() > 0) {
                                        boolean isVariantPresent = false;
                                        String variant_id = null;
                                        for (int i = 0; i < cartItems.size(); i++) {
                                            ShoppingCartItem item = cartItems.get(i);
                                            String lineItemIdCart = item.getLine_item_unique_id();
                                            if (lineItemIdCart.equals(lineItemId)) {
                                                isVariantPresent = true;
                                                variant_id = item.getVariant_id();
                                                break;
                                            }
                                        }
                                        if (isVariantPresent) {
                                            JSONObject json = new JSONObject();
                                            json.put("message", finalMessage);
                                            if (!messageObject.isNull("color")) {
                                                String color = messageObject.getString("color");
                                                if (!TextUtils.isEmpty(color)) {
                                                    json.put("color", color);
                                                }
                                            }
                                            itemMessages.put(variant_id, json.toString());
                                            cartAdapter.notifyDataSetChanged();
                                        }
                                    }
                                } catch (Exception e) {
                                }
                            }
                        });

                    }
                } else if (type.equals("cart")) {
                    String position = messageObject.getString("position");
                    switch (position) {
                        case "top":
                            String topMessage = message;
                            mActivity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    try {
                                        RelativeLayout extraMessageLayout = (RelativeLayout) rootView.findViewById(R.id.shopping_cart_extra_message);
                                        TextView extraMessageTextView = (TextView) rootView.findViewById(R.id.shopping_cart_extra_message_textview);
                                        if (!TextUtils.isEmpty(topMessage)) {
                                            if (!messageObject.isNull("color")) {
                                                String color = messageObject.getString("color");
                                                if (!TextUtils.isEmpty(color)) {
                                                    extraMessageTextView.setTextColor(Color.parseColor(color));
                                                }
                                            }
                                            extraMessageLayout.setVisibility(View.VISIBLE);
                                            extraMessageTextView.setText(topMessage);
                                        } else {
                                            extraMessageLayout.setVisibility(View.GONE);
                                        }
                                    } catch (Exception e) {
                                    }
                                }
                            });
                            break;
                        case "bottom":
                            if (!TextUtils.isEmpty(message)) {
                                if (!messageObject.isNull("color")) {
                                    String color = messageObject.getString("color");
                                    if (!TextUtils.isEmpty(color)) {
                                        bottomMessageColor = color;
                                    }
                                }
                                extraMessage = message;
                            } else {
                                extraMessage = "";
                            }
                            break;
                    }
                }
            } catch (Exception e) {
            }
        }

        @JavascriptInterface
        public void setQuantity(String jsonQuantityData) throws NoSuchFieldException, IllegalArgumentException, IllegalAccessException {
            try {
                JSONObject quantityObject = new JSONObject(jsonQuantityData);
                //first check whether quantity is there or not
                if (quantityObject.has("quantity")) {
                    String quantity = quantityObject.getString("quantity");
                    String lineItemId = quantityObject.getString("line_item_id");
                    if (!TextUtils.isEmpty(quantity) && !TextUtils.isEmpty(lineItemId)) {
                        final int quantityNum = Integer.parseInt(quantity);
                        mActivity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    if (cartItems != null && cartItems.size() > 0) {
                                        for (int i = 0; i < cartItems.size(); i++) {
                                            ShoppingCartItem item = cartItems.get(i);
                                            String lineItemIdCart = item.getLine_item_unique_id();
                                            if (lineItemIdCart.equals(lineItemId)) {
                                                //perform quantity change.
                                                updateCartItem(i, quantityNum, "FROM_CODE");
                                                break;
                                            }
                                        }
                                    }
                                } catch (Exception e) {
                                }
                            }
                        });
                    }
                }
            } catch (Exception e) {
            }
        }

        @JavascriptInterface
        public void ctaClick(String data) throws NoSuchFieldException, IllegalArgumentException, IllegalAccessException {
            try {
                JSONObject jsonObject = new JSONObject(data);
                mActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (!TextUtils.isEmpty(data)) {
                            try {
                                if (!jsonObject.isNull("cta_type")) {
                                    String ctaType = jsonObject.getString("cta_type");
                                    if (ctaType.equals("place_order")) {
                                        if (!jsonObject.isNull("type")) {
                                            String type = jsonObject.getString("type");
                                            if (type.equals("add_extra_product")) {
                                                String variantId = "";
                                                String productId = "";
                                                int quantity = 1; // default value
                                                if (!jsonObject.isNull("variant_id"))
                                                    variantId = jsonObject.getString("variant_id");
                                                if (!jsonObject.isNull("product_id"))
                                                    productId = jsonObject.getString("product_id");
                                                if (!TextUtils.isEmpty(variantId)) {
                                                    ShoppingCartItem item = new ShoppingCartItem();
                                                    item.setVariant_id(variantId);
                                                    ProductModel productModel = new ProductModel();
                                                    productModel.setProduct_id(productId);
                                                    if (!jsonObject.isNull("quantity")) {
                                                        quantity = jsonObject.getInt("quantity");
                                                    }
                                                    item.setProduct(productModel);
                                                    item.setQuantity(quantity);
                                                    trackCartItems();
                                                    requestValidation(item);
                                                } else {
                                                    trackCartItems();
                                                    requestValidation(null);
                                                }
                                            } else {
                                                trackCartItems();
                                                requestValidation(null);
                                            }

                                        }
                                    }
                                }
                            } catch (Exception e) {
                            }
                        }
                    }
                });
            } catch (Exception e) {
            }
        }

        @JavascriptInterface
        public void addOrderAttributeProperty(String jsonData) throws NoSuchFieldException, IllegalArgumentException, IllegalAccessException {
            try {
                JSONObject jsonObject = new JSONObject(jsonData);
                mActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Iterator<String> attributeKeys = jsonObject.keys();
                        while (attributeKeys.hasNext()) {
                            String attributeKey = attributeKeys.next();
                            try {
                                String attributeValue = jsonObject.getString(attributeKey);
                                orderAttributes.put(attributeKey, attributeValue);
                            } catch (Exception e) {
                            }
                        }
                        triggerObserverEvent("cart_update");
                    }
                });
            } catch (Exception e) {
            }
        }

        @JavascriptInterface
        public void removeOrderAttributeProperty(String key) throws NoSuchFieldException, IllegalArgumentException, IllegalAccessException {
            mActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (orderAttributes.containsKey(key)) {
                        orderAttributes.remove(key);
                        if (orderAttributes.size() == 0) {
                            orderAttributes = new HashMap<>();
                        }
                        triggerObserverEvent("cart_update");
                    }
                }
            });
        }

        @JavascriptInterface
        public void openURLNew(String urlInfo) throws NoSuchFieldException, IllegalArgumentException, IllegalAccessException {
            try {
                JSONObject jsonObject = new JSONObject(urlInfo);
                String type = "";
                String url = "";
                if (jsonObject.has("type"))
                    type = jsonObject.getString("type");
                if (jsonObject.has("url"))
                    url = jsonObject.getString("url");
                if (!TextUtils.isEmpty(url)) {
                    switch (type) {
                        case "browser":
                            Uri uri = Uri.parse(url);
                            final CustomTabsIntent.Builder builder = new CustomTabsIntent.Builder();
                            builder.setToolbarColor(cartUtils.getThemeColor());
                            builder.setShowTitle(true);
                            builder.setCloseButtonIcon(BitmapFactory.decodeResource(CartFragment.this.getResources(), R.drawable.back_arrow));
                            builder.addDefaultShareMenuItem();
                            final CustomTabsIntent customTabsIntent = builder.build();
                            customTabsIntent.launchUrl(mActivity, uri);
                            mActivity.overridePendingTransition(R.anim.shopify_right_in, R.anim.shopify_left_out);
                            break;
                        case "in_app":
                            AppDetailsProvider appDetailsProvider = new AppDetailsProvider();
                            JSONObject webViewFPInfo = new JSONObject();
                            try {
                                String featureName = "";
                                if (!jsonObject.isNull("title")) {
                                    featureName = jsonObject.getString("title");
                                }
                                if (!TextUtils.isEmpty(featureName)) {
                                    webViewFPInfo.put("feature_name", featureName);
                                } else {
                                    webViewFPInfo.put("feature_name", "");
                                }
                                webViewFPInfo.put("container_id", "4");
                                webViewFPInfo.put("app_details", appDetailsProvider.getAppDetails(mActivity));

                                JSONObject elementsJson = new JSONObject();
                                elementsJson.put("webview_url", url);
                                webViewFPInfo.put("elements_json", elementsJson);

                                Intent intent = new Intent(mActivity, MainActivityContainer.class);
                                intent.putExtra("feature_details", webViewFPInfo.toString());
                                CartFragment.this.startActivity(intent);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            break;
                        case "dialog":
                            String dialogUrl = url;
                            mActivity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    showWebViewDialog(dialogUrl);
                                }
                            });
                            break;
                    }

                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @JavascriptInterface
        public void redirectTo(String data) throws NoSuchFieldException, IllegalArgumentException, IllegalAccessException {
            try {
                String featureId = "";

                JSONObject jsonObject = new JSONObject(data);
                if (jsonObject.has("app_feature_id")) {
                    featureId = jsonObject.getString("app_feature_id");
                }
                switch (featureId) {
                    case "previousmenu":
                        if (dialog != null) {
                            dialog.dismiss();
                        } else {
                            mActivity.finish();
                        }
                        break;
                }
            } catch (Exception e) {
            }
        }

        @JavascriptInterface
        public void addToCart(String cartInfo) throws NoSuchFieldException, IllegalArgumentException, IllegalAccessException {
            try {

                Logger.log("CarPg-", "addtocart....."+cartInfo);
                JSONObject jsonObject = new JSONObject(cartInfo);
                if (!jsonObject.isNull("variant_id")) {
                    String variant_id = jsonObject.getString("variant_id");
                    int qty = 1;
                    String productType = "";
                    if (!jsonObject.isNull("quantity"))
                        qty = jsonObject.getInt("quantity");
                    if (!jsonObject.isNull("product_type"))
                        productType = jsonObject.getString("product_type");
                    LinkedHashMap<String, String> attributes = new LinkedHashMap<>();
                    if (!jsonObject.isNull("attributes")) {
                        JSONObject attrObject = jsonObject.getJSONObject("attributes");
                        Iterator<String> keys = attrObject.keys();
                        while (keys.hasNext()) {
                            String key = keys.next();
                            try {
                                attributes.put(key, attrObject.getString(key));
                            } catch (Exception e) {

                            }
                        }
                    }

                    String finalProductType = productType;
                    int finalQty = qty;
                        new VariantQuery(SDKUtility.graphClient(), mActivity.getApplicationContext()).forVariant(variant_id)
                                .execute().subscribeOn(Schedulers.io())
                                .observeOn(AndroidSchedulers.mainThread())
                                .subscribeWith(new DisposableObserver() {
                                    @Override
                                    public void onError(Throwable e) {
                                    }

                                    @Override
                                    public void onNext(Object localItems) {
                                        addProducts((ArrayList<ProductModel>) localItems);
                                    }

                                    @Override
                                    public void onComplete() {
                                    }

                                    public void addProducts(ArrayList<ProductModel> products) {
                                        try {
                                            Gson gson = new Gson();
                                            for (int i = 0; i < products.size(); i++) {
                                                try {

                                                    progressBar.setVisibility(View.VISIBLE);
                                                    loadingOverlay.setVisibility(View.VISIBLE);
                                                    loadingOverlay.setBackgroundColor(0);
                                                    ProductModel productModel = products.get(i);
                                                    if (!TextUtils.isEmpty(finalProductType)) {
                                                        productModel.setProduct_type(finalProductType);
                                                    }
                                                    String productString = gson.toJson(productModel);
                                                    productModel.setJsonObject(productString);
                                                    ShoppingCartItem shoppingCartItem = new ShoppingCartItem();
                                                    shoppingCartItem.setProduct(productModel);
                                                    shoppingCartItem.setQuantity(finalQty);
                                                    shoppingCartItem.setSelling_plan_id("");
                                                    shoppingCartItem.setSelling_plan_name("");
                                                    shoppingCartItem.setAvailQuantity(-1);
                                                    shoppingCartItem.setVariantIndex(0);
                                                    shoppingCartItem.setAvailableForSale(true);
                                                    shoppingCartItem.setVariant_id(((Variant) productModel.getVariantList().get(0)).getVariants_Id());

                                                    if (attributes.size() > 0) {
                                                        shoppingCartItem.setCustomAttributes(attributes);
                                                    }

                                                    Bundle absoluteBundle = new Bundle();

                                                    int res = CartCounter.findCartItemIndex(LocalCart.getInstance(), CartCounter.buildCartKey(shoppingCartItem.getVariant_id(),
                                                            shoppingCartItem.getCustomAttributes(), shoppingCartItem.getProduct(), shoppingCartItem.getSelling_plan_id(),
                                                            preferences.getString("excluded_attributes", null)));
                                                    if (res == -1) {
                                                        absoluteBundle.putString("TAG", CartFragment.this.getString(R.string.add));
                                                    } else {
                                                        absoluteBundle.putString("TAG", CartFragment.this.getString(R.string.tag_update));
                                                    }
                                                    absoluteBundle.putString("SOURCE PAGE", CartFragment.this.getString(R.string.tag_analytics_cart));
                                                    absoluteBundle.putBoolean("IS_FROM_SCRIPT", true);
                                                    absoluteBundle.putParcelable(CartFragment.this.getString(R.string.cart_item), shoppingCartItem);

                                                    isWebview = true;
                                                    navigateTo(9, absoluteBundle);


                                                } catch (Exception e) {
                                                }

                                            }
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                    }
                                });

                }


            } catch (Exception e) {

            }
        }

        @JavascriptInterface
        public void removeFromCart(String cartInfo) throws NoSuchFieldException, IllegalArgumentException, IllegalAccessException {
            try {

                Logger.log("CarPg-", "addtocartRemove....."+cartInfo);
                JSONObject jsonObject = new JSONObject(cartInfo);
                if (!jsonObject.isNull("variant_id")) {
                    String variant_id = jsonObject.getString("variant_id");

                    LinkedHashMap<String, String> attributes = new LinkedHashMap<>();
                    if (!jsonObject.isNull("attributes")) {
                        JSONObject attrObject = jsonObject.getJSONObject("attributes");
                        Iterator<String> keys = attrObject.keys();
                        while (keys.hasNext()) {
                            String key = keys.next();
                            try {
                                attributes.put(key, attrObject.getString(key));
                            } catch (Exception e) {

                            }
                        }
                    }


                    int index = CartCounter.findCartItemIndex(LocalCart.getInstance(), CartCounter.buildCartKey(variant_id, attributes, null, null,
                            preferences.getString("excluded_attributes", null)));
                    ShoppingCartItem item = index >= 0 ? LocalCart.getInstance().getItems().get(index) : null;
                    if(item != null) {

                        mActivity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                progressBar.setVisibility(View.VISIBLE);
                                loadingOverlay.setVisibility(View.VISIBLE);
                                loadingOverlay.setBackgroundColor(0);
                                Bundle absoluteBundle = new Bundle();
                                absoluteBundle.putBoolean("send_order_details", true);
                                absoluteBundle.putString("TAG", mActivity.getString(R.string.delete));
                                absoluteBundle.putParcelable(mActivity.getString(R.string.cart_item), item);
                                absoluteBundle.putString("source_screen", mActivity.getString(R.string.cart));
                                navigateTo(9, absoluteBundle);
                            }
                        });

                    }
                }


            } catch (Exception e) {
                e.printStackTrace();
            }
        }

    }

    public class CartItemDialog extends Dialog{

        int position = 0;
        EditText quantityInput = null;
        Variant selectedVariant = null;
        CartFragment owner;

        public CartItemDialog(CartFragment owner, int i) {
            super(CartFragment.this.getActivity());
            this.owner = owner;
            this.position = i;
        }

        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            // Window features must be requested before the content view is set; Android throws if
            // this runs after setContentView.
            this.requestWindowFeature(Window.FEATURE_NO_TITLE);
            setContentView(R.layout.shopping_cart_edit_item);
            bindItem();
        }

        private void bindItem(){
            try{
                // position is the cart index taken from the clicked view's tag, so it must still
                // be valid in cartItems when the dialog is created.
                ShoppingCartItem cartItem = cartItems.get(position);
                ProductModel product = cartItem.getProduct();
                //Set product information
                TextView nameTextView = (TextView)findViewById(R.id.txt_product_title);
                // The title may hold HTML, so it is rendered through Html.fromHtml; an empty title
                // shows blank.
                if (TextUtils.isEmpty(product.getTitle())) {
                    nameTextView.setText("");
                } else {
                    nameTextView.setText(Html.fromHtml(product.getTitle()));
                }
                //get the default variant, then the one matching the cart item
                if (product.getVariantList() != null && product.getVariantList().size() > 0){
                    selectedVariant = product.getVariantList().get(0);
                    ArrayList<Variant> variants = product.getVariantList();
                    for(int i =0;i<variants.size();i++){
                        if (!TextUtils.isEmpty(variants.get(i).getVariants_Id()) && !TextUtils.isEmpty(cartItem.getVariant_id())) {
                            String variant_id = variants.get(i).getVariants_Id();
                            if (cartItem.getVariant_id().equalsIgnoreCase(variant_id)) {
                                selectedVariant = variants.get(i);
                            }
                        }
                    }

                }
                if (product.getOptionList() != null && selectedVariant != null) {
                    String optionValue = "";
                    TextView optionValue1TextView = (TextView) findViewById(R.id.txt_product_variant_option_1);
                    TextView optionValue2TextView = (TextView) findViewById(R.id.txt_product_variant_option_2);
                    TextView optionValue3TextView = (TextView) findViewById(R.id.txt_product_variant_option_3);

                    ArrayList<ProductOptions> list = selectedVariant.getOptionList();
                    // Option names containing the default title string are left out. The rest are
                    // joined with " / ", and only the first option view shows the joined text.
                    for (int i = 0; i < list.size(); i++) {
                        if (list.get(i).getName() != null && !TextUtils.isEmpty(list.get(i).getName())) {
                            String str = list.get(i).getName();
                            if (str.contains(getResources().getString(R.string.default_title_value))) {
                                // Ignore Value
                            } else {
                                optionValue += Html.fromHtml(str);
                                if (i < list.size() - 1)
                                    optionValue += " / ";
                            }
                        }
                    }
                    if(!TextUtils.isEmpty(optionValue)) {
                        optionValue1TextView.setVisibility(View.VISIBLE);
                        optionValue1TextView.setText(optionValue);
                    }
                    else
                        optionValue1TextView.setVisibility(View.GONE);
                } else {
                    // Without an option list or a selected variant, the whole product info block
                    // is hidden.
                    findViewById(R.id.layout_product_info).setVisibility(View.GONE);
                }

                quantityInput = (EditText) findViewById(R.id.spinner_product_quantity);
                quantityInput.setText(String.valueOf(cartItems.get(position).getQuantity()));
                // Puts the cursor after the current quantity so typing appends to it.
                quantityInput.setSelection(quantityInput.getText().length());

                Button addEditedItemButton = (Button) findViewById(R.id.btn_add_edited_item);
                addEditedItemButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Empty input and quantities below 1 only show a message and keep the
                        // dialog open. An unchanged quantity closes it without an update. Only a
                        // changed quantity resets itemCount and updates the owner fragment.
                        if(!(TextUtils.isEmpty(quantityInput.getText().toString()))) {
                            int quantity = Integer.parseInt(quantityInput.getText().toString());
                            AnalyticsLogger.log("CarPg" + "-btn_add_edited_item" + "-setOnClickListener-quantity-" + quantity);
                            if(quantity < 1) {
                                showMessage(getString(R.string.cart_edit_quantity));
                            }else if (quantity != cartItems.get(position).getQuantity()) {
                                itemCount = 0;
                                CartItemDialog.this.owner.updateCartItem(position, quantity, "FROM_USER_ACTION");
                                dismiss();
                            }else{
                                dismiss();
                            }

                        }else{
                            showMessage(getString(R.string.cart_edit_quantity_empty));
                        }
                    }
                });

                Button cancelEditItemButton = (Button) findViewById(R.id.btn_cancel_edit_item);
                cancelEditItemButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dismiss();
                    }
                });
            }catch(Exception ex){
                new ErrorReportTask(getActivity(), ex, ErrorConstants.ERROR_SUB_TYPE, ErrorConstants.ERROR_TYPE, getClass().getSimpleName()).execute();
            }

        }
    }

    private class CartAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        private final static int ITEM = 1;
        private final static int FOOTERONE = 2;
        private final static int FOOTERTWO = 3;
        private final static int EXTRAMESSAGE = 4;
        private int footerCount = 2;


        private com.squareup.picasso.Picasso imageLoader;


        CartAdapter() {
            imageLoader = ImageLoaderFactory.getImageLoader(getContext());
        }

        public CartAdapter(boolean fromPlaceOrder){
            imageLoader = ImageLoaderFactory.getImageLoader(getContext());
            CartFragment.this.fromPlaceOrder = fromPlaceOrder;
        }

        /**
         * Replaces the list reference and rebinds every row, footers included.
         */
        public void setCartItems(ArrayList<ShoppingCartItem> cartItems, boolean fromPlaceOrder){
            CartFragment.this.cartItems = cartItems;
            CartFragment.this.fromPlaceOrder = fromPlaceOrder;
            notifyDataSetChanged();
        }

        /**
         * Rows are laid out as cart items, then FOOTERONE, then FOOTERTWO, then EXTRAMESSAGE only
         * when extraMessage is non-empty. With 3 items and no message, positions 0-2 are ITEM, 3
         * is FOOTERONE and 4 is FOOTERTWO; with a message, 5 is EXTRAMESSAGE. footerCount is the
         * value last set by getItemCount, so both must agree on whether extraMessage is empty.
         */
        @Override
        public int getItemViewType(int position) {
            int dataItemCount = 0;
            // With no list, dataItemCount stays 0, no position matches a footer index and every
            // row reads as ITEM.
            if (CartFragment.this.cartItems != null) {
                dataItemCount = CartFragment.this.cartItems.size() + footerCount;
            }
            if(TextUtils.isEmpty(CartFragment.this.extraMessage)){
                if (position == dataItemCount - 1) {
                    return FOOTERTWO;
                } else if (position == dataItemCount - 2) {
                    return FOOTERONE;
                } else {
                    return ITEM;
                }
            }else{
                if (position == dataItemCount - 1) {
                    return EXTRAMESSAGE;
                }else if (position == dataItemCount - 2) {
                    return FOOTERTWO;
                } else if (position == dataItemCount - 3) {
                    return FOOTERONE;
                } else {
                    return ITEM;
                }
            }

        }

        /**
         * A null or empty cart yields no rows at all, footers included. Otherwise footerCount is
         * refreshed here: 2 without an extra message, 3 with one.
         */
        @Override
        public int getItemCount() {
            if (CartFragment.this.cartItems != null && CartFragment.this.cartItems.size() > 0) {
                if(TextUtils.isEmpty(CartFragment.this.extraMessage)){
                    footerCount = 2;
                }else{
                    footerCount = 3;
                }
                return CartFragment.this.cartItems.size() + footerCount;
            }
            return 0;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

            RecyclerView.ViewHolder viewHolder = null;
            switch (viewType) {
            case ITEM:
                // -1 is kept for both sizes when there is no image config or its type is neither
                // "square" nor "vertical".
                int imageHeight = -1;
                int imageWidth = -1;
                if (CartFragment.this.imageConfig != null) {
                    switch (CartFragment.this.imageConfig.getImage_view_type()) {
                    case "square":
                        imageHeight = (int)context.getResources().getDimension(R.dimen.product_listitem_width);
                        imageWidth = imageHeight;
                        break;
                    case "vertical":
                        imageHeight = (int)context.getResources().getDimension(R.dimen.product_listitem_width);
                        // Vertical images are 1.5 times as wide as tall, e.g. a 100 px height
                        // gives a 150 px width.
                        imageWidth = (int)(1.5 * imageHeight);
                        break;
                    }
                }
                // Inflated without a parent, so root layout params from the XML are not applied
                // against the list.
                View ItemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.shopping_cart_item_36, null);
                viewHolder = new CartItemViewHolder(ItemView, imageHeight, imageWidth);
                break;
            // Both footers wrap the single views held by the fragment rather than inflating new
            // ones, so each exists once in the list.
            case FOOTERONE:
                viewHolder = new FavoriteViewHolder(CartFragment.this.rootView2);
                break;
            case FOOTERTWO:
                viewHolder = new EmptyViewHolder(CartFragment.this.integrationsView);
                break;
            case EXTRAMESSAGE:
                View extraMessageView = LayoutInflater.from(parent.getContext()).inflate(R.layout.shopping_cart_footer_message, null);
                viewHolder = new ExtraMessageViewHolder(extraMessageView);
                break;
            }
            // A view type outside the four constants returns null.
            return viewHolder;
        }

        public class FavoriteViewHolder extends RecyclerView.ViewHolder {
            public FavoriteViewHolder(View itemView) {
                super(itemView);
                // Each new holder overwrites the fragment-level favoriteView and
                // orderDetailsContainer, so the fragment always refers to the most recently
                // created footer views.
                favoriteView = (RelativeLayout) itemView.findViewById(R.id.shopping_cart_faviorite_view);
                favoriteView.setOnClickListener(addFavouriteListener);
                orderDetailsContainer = (LinearLayout) itemView.findViewById(R.id.shopping_cat_order_details_items_LinearLayout);
            }
        }

        public class EmptyViewHolder extends RecyclerView.ViewHolder {
            public EmptyViewHolder(View itemView) {
                super(itemView);
            }
        }

        public class ExtraMessageViewHolder extends RecyclerView.ViewHolder {
            TextView extraMessageView;

            public ExtraMessageViewHolder(View itemView) {
                super(itemView);
                extraMessageView = (TextView) itemView.findViewById(R.id.shopping_cart_extra_message_textview);

            }
        }


        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
            int viewType = holder.getItemViewType();
            switch (viewType) {
                // cart item
                case 1:
                    try {
                        final CartItemViewHolder itemHolder = (CartItemViewHolder) holder;
                        // cartItems is indexed by the raw adapter position, so cart item rows must
                        // occupy positions 0 to size-1, ahead of the footer rows.
                        final ShoppingCartItem item = cartItems.get(position);
                        // The stored value is read as JSON with an optional boolean "show". An
                        // empty value, a missing key or malformed JSON all leave show false, which
                        // hides selling-plan lines further down.
                        String subscription = preferences.getString(getString(R.string.tag_analytics_pdp) + "subscription", "");
                        boolean show = false;
                        if (!TextUtils.isEmpty(subscription)) {
                            try {
                                JSONObject product = new JSONObject(subscription);
                                if (product.has("show")) {
                                    show = product.getBoolean("show");
                                }
                            } catch (Exception e) {
                                show = false;
                            }
                        }
                        if (!show && !TextUtils.isEmpty(item.getSelling_plan_id())) {
                            itemHolder.subscriptionText.setVisibility(View.GONE);
                            itemHolder.subscriptionText.setText("");
                        } else if (!TextUtils.isEmpty(item.getSubscriptionString())) {
                            itemHolder.subscriptionText.setVisibility(View.VISIBLE);
                            itemHolder.subscriptionText.setTextColor(Color.BLACK);
                            String subscriptionString = item.getSubscriptionString();
                            // The subscription JSON must hold planName, price, currencyStr and
                            // discountStr. A missing key throws and jumps to the outer catch,
                            // which leaves the rest of this row unbound and only reports the
                            // error.
                            JSONObject subscriptionStringObject = new JSONObject(subscriptionString);
                            String planName = subscriptionStringObject.getString("planName");
                            String price = subscriptionStringObject.getString("price");
                            subscriptionStringObject.getString("currencyStr");
                            String discountStr = subscriptionStringObject.getString("discountStr");
                            String first = item.getSelling_plan_name();

                            String subscriptionType = preferences.getString(getString(R.string.tag_analytics_pdp) + "SubscriptionType", "native");
                            // native_recharge is true only for "native", case-insensitive, which
                            // is also the default when nothing is stored. Every branch strips "$"
                            // and "USD" from discountStr the same way.
                            boolean native_recharge;
                            if (subscriptionType.equalsIgnoreCase("recharge")) {
                                discountStr = discountStr.replace("$", "");
                                discountStr = discountStr.replace("USD", "");
                                native_recharge = false;
                            } else if (subscriptionType.equalsIgnoreCase("native")) {
                                discountStr = discountStr.replace("$", "");
                                discountStr = discountStr.replace("USD", "");
                                native_recharge = true;

                            } else {
                                discountStr = discountStr.replace("$", "");
                                discountStr = discountStr.replace("USD", "");
                                native_recharge = false;
                            }
                            // The selling plan name is appended after planName only for the
                            // "native" type and only when it differs from planName. Otherwise the
                            // text has a double space, e.g. "Monthly  (10% Off) : " followed by
                            // the formatted price.
                            if (planName.equalsIgnoreCase(first)) {
                                first = "";
                            }
                            if (!native_recharge) {
                                first = "";
                            }
                            // A percentage discount stays as written. Any other value is treated
                            // as an amount and passed through formatPrice.
                            if (!discountStr.contains("%")) {
                                discountStr = cartUtils.formatPrice((discountStr), "product.price");
                            }
                            // A price of "0" in the subscription JSON falls back to the variant
                            // price at item.getVariantIndex(), so that index must be valid for the
                            // product's variant list.
                            if (price.equalsIgnoreCase("0")) {
                                price = String.valueOf(item.getProduct().getVariantList().get(item.getVariantIndex()).getPrice());

                            }
                            price = cartUtils.formatPrice((price), "product.price");
                            // The zero checks compare the already formatted text. So the "(… Off)"
                            // part is dropped only when the discount reads exactly "0%" or "$0"
                            // after formatting.
                            if (!discountStr.equalsIgnoreCase("0%") && !discountStr.equalsIgnoreCase("$0")) {
                                subscription = planName + " " + first + " (" + discountStr + " Off) : " + price;
                            } else {
                                subscription = planName + " " + first + " :  " + price;
                            }
                            // The line is rendered as HTML, so markup inside planName or the plan
                            // name is interpreted, not shown literally.
                            itemHolder.subscriptionText.setText(Html.fromHtml(subscription));
                        } else {
                            itemHolder.subscriptionText.setText("");
                            itemHolder.subscriptionText.setVisibility(View.GONE);
                        }

                        String variantId = item.getVariant_id();
                        final ProductModel product = item.getProduct();
                        if ((product.getImageInfoList() != null)
                                && product.getImageInfoList().size() > 0) {
                            ImageInfo imageInfo = null;
                            ImageInfo variantImageInfo = null;
                            String imageId = "";
                            if ((product.getVariantList() != null)
                                    && product.getVariantList().size() > 0) {
                                ArrayList<Variant> variantList = product.getVariantList();
                                // The loop does not break, so the last variant with a matching id
                                // and at least one image wins, and only its first image is used.
                                for (int i = 0; i < variantList.size(); i++) {
                                    if (!TextUtils.isEmpty(variantList.get(i).getVariants_Id())
                                            && !TextUtils.isEmpty(variantId)
                                            && variantId.equalsIgnoreCase(variantList.get(i)
                                            .getVariants_Id())
                                            && (variantList.get(i).getImageInfoArrayList() != null)
                                            && variantList.get(i).getImageInfoArrayList().size() > 0) {
                                        ArrayList<ImageInfo> list = variantList.get(i).getImageInfoArrayList();
                                        if (list.size() > 0) {
                                            imageId = list.get(0).getImageId();
                                            variantImageInfo = list.get(0);
                                        }
                                    }
                                }
                            }
                            // This sits inside the image-list check, so the hide-quantity rule is
                            // applied only to products with at least one image.
                            applyHideQuantityRule(product, itemHolder);
                            // With no variant image id, the product's first image is used.
                            if (!TextUtils.isEmpty(imageId)) {
                                ArrayList<ImageInfo> variantImages = product
                                        .getImageInfoList();
                                for (int i = 0; i < variantImages.size(); i++) {
                                    String id = variantImages.get(i).getImageId();
                                    if (!TextUtils.isEmpty(id)
                                            && id.equalsIgnoreCase(imageId)) {
                                        imageInfo = product.getImageInfoList().get(i);
                                        break;
                                    }
                                }
                            } else {
                                imageInfo = product.getImageInfoList().get(0);
                            }
                            // Fallback when no image id matched: compare the last URL path segment
                            // against images whose type is null. The query string is ignored, so
                            // ".../shirt.jpg?v=2" matches ".../shirt.jpg". Any exception here is
                            // swallowed and the placeholder is used.
                            if (imageInfo == null && variantImageInfo != null) {
                                try {
                                    final String imageSrc = variantImageInfo.getSrc();
                                    ArrayList<ImageInfo> variantImages = product.getImageInfoList();
                                    Uri uri_variant = Uri.parse(imageSrc);
                                    String firstname_variant = uri_variant.getLastPathSegment();
                                    if (!TextUtils.isEmpty(firstname_variant)) {
                                        for (int i = 0; i < variantImages.size(); i++) {
                                            if (variantImages.get(i).getType() == null) {
                                                Uri uri2 = Uri.parse(variantImages.get(i).getSrc());
                                                String firstname2 = uri2.getLastPathSegment();
                                                if (firstname_variant.equalsIgnoreCase(firstname2)) {
                                                    imageInfo = variantImages.get(i);
                                                    break;
                                                }
                                            }
                                        }
                                    }
                                } catch (Exception e) {
                                }
                            }
                            if (imageInfo != null && !TextUtils.isEmpty(imageInfo.getSrc())) {

                                try {
                                    final String url = imageInfo.getSrc();
                                    final int width = (int) getResources().getDimension(R.dimen.product_listitem_width);
                                    final int height = (int) getResources().getDimension(R.dimen.product_listitem_height);
                                    if (!TextUtils.isEmpty(url)) {
                                        // First load at the list-item dimensions. On failure it
                                        // retries once without the explicit size, then falls back
                                        // to the no-image placeholder.
                                        imageLoader.load(url)
                                                .resize(width, (int) getResources().getDimension(R.dimen.product_listitem_height))
                                                .transform(new ResizeTransformation(mActivity, width, height))
                                                .centerCrop()
                                                .into(itemHolder.productImage, new PicassoImageLoadedCallback(itemHolder.productImageProgress) {
                                                    @Override
                                                    public void onSuccess() {
                                                        // This hides the fragment's progressBar. The row's
                                                        // own spinner is handed to the callback constructor
                                                        // instead.
                                                        if (isAdded()) {
                                                            if (progressBar != null) {
                                                                progressBar.setVisibility(View.GONE);
                                                            }
                                                        }
                                                    }

                                                    @Override
                                                    public void onError() {
                                                        if (isAdded()) {
                                                            if (progressBar != null) {
                                                                progressBar.setVisibility(View.GONE);
                                                            }
                                                            imageLoader.load(url)
                                                                    .transform(new ResizeTransformation(mActivity, width, height))
                                                                    .into(itemHolder.productImage, new PicassoImageLoadedCallback(itemHolder.productImageProgress) {
                                                                        @Override
                                                                        public void onSuccess() {

                                                                        }

                                                                        @Override
                                                                        public void onError() {
                                                                            // isAdded guards getResources, which throws once the
                                                                            // fragment is detached. Image callbacks can arrive
                                                                            // after that happens.
                                                                            if (isAdded()) {
                                                                                itemHolder.productImage.setBackgroundColor(getResources().getColor(R.color.image_background_gray));
                                                                                itemHolder.productImage.setImageResource(R.drawable.icon_product_no_image);
                                                                            }
                                                                        }
                                                                    });
                                                        }
                                                    }
                                                });
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                    new ErrorReportTask(getActivity(), e, ErrorConstants.ERROR_TYPE, ErrorConstants.ERROR_SUB_TYPE, getClass().getSimpleName()).execute();
                                }
                            } else {
                                itemHolder.productImage
                                        .setBackgroundColor(getResources().getColor(
                                                R.color.image_background_gray));
                                itemHolder.productImageProgress.setVisibility(View.GONE);
                                itemHolder.productImage
                                        .setImageResource(R.drawable.icon_product_no_image);
                            }
                        } else {
                            itemHolder.productImage
                                    .setBackgroundColor(getResources().getColor(
                                            R.color.image_background_gray));
                            itemHolder.productImage
                                    .setImageResource(R.drawable.icon_product_no_image);
                            itemHolder.productImageProgress.setVisibility(View.GONE);
                        }

                        // This is a second scan with no image requirement. The last variant with a
                        // case-insensitive matching id wins. If variant stays null, prices,
                        // options and messages are skipped and shipping is hidden.
                        Variant variant = null;
                        if ((product.getVariantList() != null) && product.getVariantList().size() > 0) {
                            ArrayList<Variant> variantList = product.getVariantList();
                            for (int i = 0; i < variantList.size(); i++) {
                                if (!TextUtils.isEmpty(variantList.get(i).getVariants_Id())
                                        && !TextUtils.isEmpty(variantId)
                                        && variantId
                                        .equalsIgnoreCase(variantList.get(i).getVariants_Id())) {
                                    variant = variantList.get(i);
                                }
                            }
                        }

                        if (!TextUtils.isEmpty(product.getTitle())) {
                            itemHolder.productName.setText(Html.fromHtml(product.getTitle()));
                        } else {
                            itemHolder.productName.setText("");
                        }
                        cartUtils.bindProductLabels(product, itemHolder.productName, variant,
                                itemHolder.variantOption1);
                        // An available quantity of -1 means no limit. It also clears the
                        // fragment-wide hasLimitedStock flag, which nothing here sets back to
                        // true.
                        boolean isStockLimited = false;
                        if (item.getAvailQuantity() == -1) {
                            isStockLimited = false;
                            hasLimitedStock = false;
                        } else {
                            isStockLimited = true;
                        }

                        if (item.isAvailableForSale() && variant != null) {
                            if (isStockLimited) {
                                // Zero stock also marks the model itself as out of stock through
                                // setIsOutOfStock. That change outlives this bind.
                                if (item.getAvailQuantity() == 0) {
                                    itemHolder.itemQtyValue.setText(String.format(getString(
                                            R.string.msg_quantity), String.valueOf(item.getQuantity())));
                                    itemHolder.itemQtyValue.setPaintFlags(itemHolder.priceMrp.getPaintFlags()
                                            | Paint.STRIKE_THRU_TEXT_FLAG);
                                    itemHolder.availabilityText
                                            .setVisibility(View.VISIBLE);
                                    itemHolder.availabilityText.setText(R.string.outOfStock);
                                    item.setIsOutOfStock(true);
                                    itemHolder.availabilityText.setTextColor(getResources().getColor(R.color.product_discount_color));
                                } else {
                                    itemHolder.itemQtyValue
                                            .setText(String.format(
                                                    mActivity.getString(R.string.msg_quantity),
                                                    String.valueOf(item.getQuantity())));
                                    itemHolder.itemQtyValue.setPaintFlags(itemHolder.priceMrp.getPaintFlags()
                                            | Paint.STRIKE_THRU_TEXT_FLAG);
                                    itemHolder.availabilityText
                                            .setVisibility(View.VISIBLE);
                                    itemHolder.availabilityText
                                            .setText(String
                                                    .format(mActivity
                                                                    .getString(R.string.msg_only_product_available),
                                                            item.getAvailQuantity()));
                                    itemHolder.availabilityText.setTextColor(getResources().getColor(R.color.orange_color));
                                }
                            } else {
                                itemHolder.itemQtyValue.setText(String.format(getString(R.string.msg_quantity), String.valueOf(item.getQuantity())));
                                itemHolder.availabilityText.setVisibility(View.GONE);
                                // The strike-through is cleared explicitly because recycled rows
                                // may still carry it from an earlier item.
                                itemHolder.itemQtyValue.setPaintFlags(itemHolder.itemQtyValue.getPaintFlags()
                                        & (~Paint.STRIKE_THRU_TEXT_FLAG));
                            }
                        } else {
                            itemHolder.itemQtyValue.setText(String.format(getString(R.string.msg_quantity), String.valueOf(item.getQuantity())));
                            itemHolder.itemQtyValue.setPaintFlags(itemHolder.priceMrp.getPaintFlags()
                                    | Paint.STRIKE_THRU_TEXT_FLAG);
                            itemHolder.availabilityText.setVisibility(View.VISIBLE);
                            itemHolder.availabilityText
                                    .setText(R.string.product_not_available_onstore);
                            itemHolder.availabilityText.setTextColor(getResources().getColor(R.color.product_discount_color));
                        }
                        // Editing controls appear only when stock is non-zero and the item is for
                        // sale. -1 (unlimited) counts as non-zero.
                        if (item.getAvailQuantity() != 0 && item.isAvailableForSale()) {

                            itemHolder.soldOutLayout.setVisibility(View.GONE);
                            itemHolder.quantityInput.setText(CurrencyFormatter.formatNumber(String.valueOf(item.getQuantity())));
                            itemHolder.quantityInput.setSelection(itemHolder.quantityInput.getText().length());
                            itemHolder.quantityInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
                                @Override
                                public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                                    if (actionId == EditorInfo.IME_ACTION_DONE) {
                                        if (networkUtils.isConnected()) {
                                            if (!TextUtils.isEmpty(itemHolder.quantityInput.getText().toString())) {
                                                int value = Integer.parseInt(itemHolder.quantityInput.getText().toString());
                                                AnalyticsLogger.log("CarPg-plus_ImageView-setOnClickListener-quantity-" + value);
                                                // Any entered value below 1, e.g. 0, removes the
                                                // line instead of updating it.
                                                if (value < 1) {
                                                    CartFragment.this.removeCartItem(position, itemHolder.availabilityText);
                                                } else if (value != cartItems.get(position).getQuantity()) {
                                                    CartFragment.this.updateCartItem(position,
                                                            value, "FROM_USER_ACTION");
                                                }
                                                ((InputMethodManager) getActivity()
                                                        .getSystemService(
                                                                Activity.INPUT_METHOD_SERVICE))
                                                        .hideSoftInputFromWindow(
                                                                getActivity()
                                                                        .getCurrentFocus()
                                                                        .getWindowToken(), 0);
                                            } else {
                                                showMessage(getString(R.string.cart_edit_quantity_empty));
                                            }
                                        } else {
                                            showMessage(getString(R.string.internet_unavailble));
                                        }
                                        // Done is consumed even when offline or empty. Other
                                        // actions return false so the default editor handling
                                        // still runs.
                                        return true;
                                    }
                                    return false;
                                }
                            });
                            // The listeners capture the adapter position at bind time. Every row
                            // must be rebound after items are added or removed, or these buttons
                            // act on the wrong cart line.
                            itemHolder.plusButton.setOnClickListener(view -> incrementQuantity(itemHolder, position, view));
                            itemHolder.minusButton.setOnClickListener(view -> decrementQuantity(itemHolder, position, view));
                        } else {
                            itemHolder.addToCartLayout.setVisibility(View.GONE);
                            itemHolder.soldOutLayout.setVisibility(View.VISIBLE);
                            itemHolder.soldOutRemoveText.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    if (networkUtils.isConnected()) {
                                        CartFragment.this.removeCartItem(position,
                                                itemHolder.availabilityText);
                                    } else {
                                        showMessage(getString(R.string.internet_unavailble));
                                    }
                                }
                            });
                            itemHolder.soldOutFavText.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    if (networkUtils.isConnected()) {
                                        // The ripple feedback is applied only on API 23 and above.
                                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                                            performHaptic(v, 6);
                                        }
                                        // The cart line is removed before the wishlist step. The
                                        // wishlist entry uses the product's first variant, not the
                                        // variant that was in the cart.
                                        CartFragment.this.removeCartItem(position, itemHolder.availabilityText);
                                        String variantID = "";
                                        try {
                                            // An empty variant list throws here and is caught.
                                            // variantID then stays empty and no VARIANT extra is
                                            // added.
                                            if (!TextUtils.isEmpty(item.getProduct().getVariantList().get(0).getVariants_Id())) {
                                                variantID = item.getProduct().getVariantList().get(0).getVariants_Id();
                                            }
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                        item.getProduct().selectedVariantId = variantID;
                                        int index = cartHelper.getWishlistPosition(item.getProduct());
                                        // Navigation happens only when getWishlistIndex returns
                                        // -1, so a product already in the wishlist is only removed
                                        // from the cart.
                                        if (index == -1) {
                                            Bundle bundle = new Bundle();
                                            bundle.putString("TAG", getString(R.string.add));
                                            try {
                                                if (!TextUtils.isEmpty(variantID)) {
                                                    bundle.putString("VARIANT", variantID);
                                                }
                                            } catch (Exception e) {
                                                e.printStackTrace();
                                            }
                                            bundle.putParcelable(getString(R.string.wish_list), item.getProduct());
                                            navigateTo(10, bundle);
                                        }
                                    } else {
                                        showMessage(getString(R.string.internet_unavailble));
                                    }

                                }
                            });
                        }
                        // This runs after the stock block on purpose. For a selling-plan item
                        // while "show" is false, it overrides whatever that block set: it forces
                        // the unavailable text and the sold-out layout, and replaces both sold-out
                        // listeners.
                        if (!TextUtils.isEmpty(item.getSelling_plan_id()) && !show) {
                            itemHolder.availabilityText.setVisibility(View.VISIBLE);
                            itemHolder.availabilityText.setText(R.string.product_not_available_onstore);
                            itemHolder.availabilityText.setTextColor(getResources().getColor(R.color.product_discount_color));
                            itemHolder.soldOutLayout.setVisibility(View.VISIBLE);
                            itemHolder.addToCartLayout.setVisibility(View.GONE);
                            itemHolder.soldOutRemoveText.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {

                                    if (networkUtils.isConnected()) {
                                        CartFragment.this.removeCartItem(position,
                                                itemHolder.availabilityText);
                                    } else {
                                        showMessage(getString(R.string.internet_unavailble));
                                    }

                                }
                            });
                            itemHolder.soldOutFavText.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    if (networkUtils.isConnected()) {
                                        CartFragment.this.removeCartItem(position, itemHolder.availabilityText);
                                        String variantID = "";
                                        try {
                                            if (!TextUtils.isEmpty(item.getProduct().getVariantList().get(0).getVariants_Id())) {
                                                variantID = item.getProduct().getVariantList().get(0).getVariants_Id();
                                            }
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                        item.getProduct().selectedVariantId = variantID;
                                        int index = cartHelper.getWishlistPosition(item.getProduct());
                                        if (index == -1) {
                                            Bundle bundle = new Bundle();
                                            bundle.putString("TAG", getString(R.string.add));
                                            try {
                                                if (!TextUtils.isEmpty(variantID)) {
                                                    bundle.putString("VARIANT", variantID);
                                                }
                                            } catch (Exception e) {
                                                e.printStackTrace();
                                            }
                                            bundle.putParcelable(getString(R.string.wish_list), item.getProduct());
                                            navigateTo(10, bundle);
                                        }
                                    } else {
                                        showMessage(getString(R.string.internet_unavailble));
                                    }
                                }
                            });
                        } else if (TextUtils.isEmpty(item.getSelling_plan_id()) && item.getSubscriptionOnly().equals("1")) {
                            itemHolder.availabilityText.setVisibility(View.VISIBLE);
                            itemHolder.availabilityText.setText(R.string.product_not_available_onstore_subscription_only);
                            itemHolder.availabilityText.setTextColor(getResources().getColor(R.color.product_discount_color));
                            itemHolder.soldOutLayout.setVisibility(View.VISIBLE);
                            itemHolder.addToCartLayout.setVisibility(View.GONE);
                            itemHolder.soldOutRemoveText.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {

                                    if (networkUtils.isConnected()) {
                                        CartFragment.this.removeCartItem(position,
                                                itemHolder.availabilityText);
                                    } else {
                                        showMessage(getString(R.string.internet_unavailble));
                                    }

                                }
                            });
                            itemHolder.soldOutFavText.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    if (networkUtils.isConnected()) {
                                        CartFragment.this.removeCartItem(position, itemHolder.availabilityText);
                                        // Unlike the other wishlist paths, this one sets no
                                        // selectedVariantId and passes no VARIANT extra.
                                        int index = cartHelper.getWishlistPosition(item.getProduct());
                                        if (index == -1) {
                                            Bundle bundle = new Bundle();
                                            bundle.putString("TAG", getString(R.string.add));
                                            bundle.putParcelable(getString(R.string.wish_list), item.getProduct());
                                            navigateTo(10, bundle);
                                        }
                                    } else {
                                        showMessage(getString(R.string.internet_unavailble));
                                    }
                                }
                            });
                        }
                        if (variant != null) {
                            String optionString = "", attributes = "";
                            ArrayList<ProductOptions> optionList = variant
                                    .getOptionList();
                            if (optionList != null) {
                                for (int i = 0; i < optionList.size(); i++) {
                                    String name = optionList.get(i).getName();
                                    if (!name.contains(getResources().getString(
                                            R.string.default_title_value))) {
                                        optionString = optionString + name;
                                        if (i < optionList.size() - 1) {
                                            optionString = optionString + " / ";
                                        }
                                    }
                                }
                            }
                            // hide_from_display must be a JSON array of attribute keys to hide.
                            // Malformed JSON throws into the outer catch. That key and
                            // pa_linked_products are never displayed themselves.
                            if ((item.getCustomAttributes() != null) && item.getCustomAttributes().size() > 0) {
                                HashMap<String, String> customAttributes = item.getCustomAttributes();
                                ArrayList<String> listHidden = new ArrayList<>();
                                if (customAttributes.containsKey("hide_from_display")) {
                                    String hideStr = customAttributes.get("hide_from_display");
                                    JSONArray jsonArray = new JSONArray(hideStr);
                                    for (int i = 0; i < jsonArray.length(); i++) {
                                        listHidden.add(jsonArray.getString(i));
                                    }
                                }
                                // HashMap iteration order is unspecified, so the displayed
                                // attribute order can differ between items.
                                Iterator iterator = customAttributes.entrySet().iterator();
                                while (iterator.hasNext()) {
                                    Map.Entry pair = (Map.Entry) iterator.next();
                                    String keyVal = (String) pair.getKey();
                                    if (keyVal.equals("pa_linked_products")
                                            || keyVal.equals("hide_from_display")) {
                                        // do not do anything
                                    } else if (listHidden.contains(keyVal)) {
                                    } else {
                                        // Keys and values are concatenated into HTML without
                                        // escaping, so markup in them is interpreted.
                                        attributes = attributes + "<font color='#000000'><strong>"
                                                + keyVal
                                                + " : </strong></font><br/>"
                                                + (String) pair.getValue()
                                                + "<br/>";
                                    }
                                }
                            }
                            if (TextUtils.isEmpty(optionString)
                                    && TextUtils.isEmpty(attributes)) {
                                itemHolder.variantOption1.setVisibility(View.GONE);

                            } else {
                                itemHolder.variantOption1.setVisibility(View.VISIBLE);
                                // "<br/>" is always inserted between options and attributes, even
                                // when one of them is empty.
                                String options = optionString + "<br/>" + attributes;
                                itemHolder.variantOption1
                                        .setText(Html.fromHtml(options));
                            }
                            // itemMessages maps a variant id to JSON with "message" and an
                            // optional "color". A color that Color.parseColor rejects throws
                            // before the text is set, and the swallowed exception leaves
                            // variantOption2 as it was last bound.
                            if (!TextUtils.isEmpty(item.getVariant_id())
                                    && itemMessages.containsKey(item.getVariant_id())) {
                                try {
                                    String messageValue = itemMessages.get(item.getVariant_id());
                                    JSONObject messageJsonObj = new JSONObject(messageValue);
                                    if (!messageJsonObj.isNull("message")) {
                                        String message = messageJsonObj.getString("message");
                                        if (!messageJsonObj.isNull("color")) {
                                            String color = messageJsonObj.getString("color");
                                            int colorL = Color.parseColor(color);
                                            itemHolder.variantOption2.setTextColor(colorL);
                                        }
                                        itemHolder.variantOption2.setVisibility(View.VISIBLE);
                                        itemHolder.variantOption2.setText(Html.fromHtml(message));
                                    } else {
                                        itemHolder.variantOption2.setVisibility(View.GONE);
                                    }
                                } catch (Exception e) {
                                }
                            } else {
                                itemHolder.variantOption2.setVisibility(View.GONE);
                            }
                            float priceMRP = variant.getOriginal_price();
                            float priceDiscounted = variant.getPrice();
                            float discountPercent = 0.0f;
                            // Each line discount becomes its own text line. The title is
                            // URL-decoded and the amount is shown negated, e.g. "Summer (-" plus
                            // the formatted amount plus ")".
                            if ((item.getCartLineDetailsModel() != null) && item.getCartLineDetailsModel().size() > 0) {
                                String data = "";
                                for (int i = 0; i < item.getCartLineDetailsModel().size(); i++) {
                                    CartLineDetailsModel lineDetailsModel = item.getCartLineDetailsModel().get(i);
                                    itemHolder.discountLabel.setVisibility(View.VISIBLE);
                                    String discountString = URLDecoder.decode(lineDetailsModel.getDiscountTile()) + " (-" + cartUtils.formatPrice(String.valueOf(lineDetailsModel.getDiscountedAmount()), "product.compare_at_price") + ")";
                                    data = data + discountString;
                                    if (i < (item.getCartLineDetailsModel().size() - 1)) {
                                        data = data + "\n";
                                    }
                                }
                                itemHolder.discountLabel.setText(data);
                                itemHolder.discountLabel.setTextColor(getResources().getColor(R.color.dark_green));
                            }

                            // Set Original price of Product Card
                            if (isOriginalPriceVisible && priceMRP > 0) {
                                itemHolder.priceMrp.setVisibility(View.VISIBLE);
                                itemHolder.priceMrp.setText(cartUtils.formatPrice(
                                        String.valueOf(priceMRP), "product.compare_at_price"));
                            } else {
                                itemHolder.priceMrp.setVisibility(View.GONE);
                            }
                            // set Selling price (Discounted price) of Product Card
                            itemHolder.priceDiscounted.setText(cartUtils.formatPrice(
                                    String.valueOf(priceDiscounted), "product.price"));

                            // Calculate and Set Discount percentage for Product Card
                            if (priceMRP != 0) {
                                discountPercent = variant.getTotal_discount();
                            }
                            if (discountPercent > 0) {
                                if (isPercentageVisible) {
                                    String customDiscountPercent = cartUtils.formatDiscount(String.valueOf(discountPercent));
                                    itemHolder.discountPercent.setVisibility(View.VISIBLE);
                                    itemHolder.discountPercent.setText(String
                                            .format(getString(R.string.msg_percentage_off),
                                                    customDiscountPercent));
                                } else {
                                    itemHolder.discountPercent.setVisibility(View.GONE);
                                }
                            } else {
                                itemHolder.priceMrp.setVisibility(View.GONE);
                                itemHolder.discountPercent.setVisibility(View.GONE);
                            }
                            // Strike line through the original price
                            itemHolder.priceMrp.setPaintFlags(itemHolder.priceMrp.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);

                            if (variant.isShippingRequires()) {
                                itemHolder.shippingChargesLayout.setVisibility(View.VISIBLE);

                                // A positive charge is formatted as a price. Zero or less shows
                                // the generic shipping-applicable text.
                                if (variant.getShippingCharges() > 0) {
                                    itemHolder.shippingChargesValue.setText(cartUtils
                                            .formatPrice(String.valueOf(variant.getShippingCharges()),
                                                    "display_price_type_shipping_rate"));
                                } else {
                                    itemHolder.shippingChargesValue.setText(getResources().getString(R.string.shipping_applicable));
                                }
                            } else {
                                itemHolder.shippingChargesLayout.setVisibility(View.GONE);
                            }

                        } else {
                            itemHolder.shippingChargesLayout.setVisibility(View.GONE);
                        }

                        itemHolder.userImageLayout.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                AnalyticsLogger.log("CarPg-cartViewHolder-mainRelativeLayout-setOnClickListener-id-" + product.getProduct_id());
                                // The details screen receives a ProductModel with only the id and
                                // title set, plus the cart line's variant id under "ID".
                                Intent intent = new Intent(getActivity(), ProductDetailsActivity.class);
                                ProductModel pdt = new ProductModel();
                                pdt.setProduct_id(product.getProduct_id());
                                pdt.setTitle(product.getTitle());
                                intent.putExtra("TAG", pdt);
                                intent.putExtra("ID", item.getVariant_id());
                                startActivity(intent);
                                getActivity().overridePendingTransition(R.anim.shopify_right_in, R.anim.shopify_left_out);
                            }
                        });
                    } catch (Exception e) {
                        // Any failure while binding a cart row is reported here. The row stays
                        // partially bound and is not retried.
                        new ErrorReportTask(getActivity(), e, ErrorConstants.ERROR_TYPE, ErrorConstants.ERROR_SUB_TYPE, getClass().getSimpleName()).execute();
                    }
                    break;

                // order details
                case 2:
                    displayOrderDetails();
                    break;

                // extra message text
                case 4:
                    // The color is applied only if it parses. Otherwise the view keeps its
                    // previous color, which on a recycled view may come from an earlier bind.
                    ExtraMessageViewHolder extraMessageViewHolder = (ExtraMessageViewHolder) holder;
                    if (!TextUtils.isEmpty(extraMessage)) {
                        if (!TextUtils.isEmpty(bottomMessageColor)) {
                            try {
                                int color = Color.parseColor(bottomMessageColor);
                                extraMessageViewHolder.extraMessageView.setTextColor(color);
                            } catch (Exception e) {
                            }
                        }
                        extraMessageViewHolder.extraMessageView.setText(extraMessage);
                    } else {
                        extraMessageViewHolder.extraMessageView.setText("");
                    }

                    break;

                default:
                    break;
            }
        }

        public class CartItemViewHolder extends RecyclerView.ViewHolder {
            RelativeLayout userImageLayout;
            RelativeLayout shippingChargesLayout;
            TextView shippingChargesValue;
            ImageView productImage;
            TextView productName;
            TextView subscriptionText;
            DotProgressBar productImageProgress;
            EditText quantityInput;
            ImageView minusButton;
            ImageView plusButton;
            RelativeLayout addToCartLayout;
            RelativeLayout soldOutLayout;
            TextView soldOutFavText;
            TextView soldOutRemoveText;
            TextView discountLabel;
            TextView priceMrp;
            TextView priceDiscounted;
            TextView discountPercent;
            TextView availabilityText;
            TextView variantOption1;
            TextView variantOption2;
            TextView variantOption3;
            TextView itemQtyValue;


            public CartItemViewHolder(View itemView, int width, int height) {
                super(itemView);
                userImageLayout = (RelativeLayout) itemView.findViewById(R.id.layout_user_image);
                shippingChargesLayout = (RelativeLayout) itemView.findViewById(R.id.shipping_charges_shopping_cart_relative_layout);
                productImage = (ImageView) itemView.findViewById(R.id.imgView_product_image);
                productName = (TextView) itemView.findViewById(R.id.txtview_product_name);
                subscriptionText = (TextView) itemView.findViewById(R.id.tvSubscriptionString);
                productImageProgress = (DotProgressBar) itemView.findViewById(R.id.imgView_product_image_pb);
                shippingChargesValue = (TextView) itemView.findViewById(R.id.shipping_charges_shopping_cart_value_textview);
                quantityInput = (EditText) itemView.findViewById(R.id.product_item_addtocart_total_quantity);
                soldOutLayout = (RelativeLayout) itemView.findViewById(R.id.shopping_cart_item_sold_out_RelativeLayout);
                addToCartLayout = (RelativeLayout) itemView.findViewById(R.id.product_item_addtocart_RelativeLayout);
                minusButton = (ImageView) itemView.findViewById(R.id.product_item_addtocart_minus);
                plusButton = (ImageView) itemView.findViewById(R.id.product_item_addtocart_plus);
                soldOutFavText = (TextView) itemView.findViewById(R.id.shopping_cart_item_sold_out_fav_TextView);
                soldOutRemoveText = (TextView) itemView.findViewById(R.id.shopping_cart_item_sold_out_remove_TextView);
                variantOption1 = (TextView) itemView.findViewById(R.id.shopping_cart_item_variant_option_1);
                variantOption2 = (TextView) itemView.findViewById(R.id.shopping_cart_item_variant_option_2);
                variantOption3 = (TextView) itemView.findViewById(R.id.shopping_cart_item_variant_option_3);
                itemQtyValue = (TextView) itemView.findViewById(R.id.txt_item_qty_value);
                priceDiscounted = itemView.findViewById(R.id.txt_price_discounted);
                priceMrp = itemView.findViewById(R.id.txt_price_mrp);
                discountPercent = itemView.findViewById(R.id.txt_discount_percent);
                availabilityText = itemView.findViewById(R.id.item_availability_textview);
                discountLabel = itemView.findViewById(R.id.item_discount_lable_textview);


                // A width of -1 keeps the layout's own image size. The height argument is applied
                // only together with a real width.
                if (width != -1) {
                    productImage.getLayoutParams().width = width;
                    productImage.getLayoutParams().height = height;
                }

                AnalyticsTracker.prepareImageView(context, productImage, productImageProgress);
            }
        }

        @Override
        public long getItemId(int position) {
            // IDs equal positions, so a row's ID changes whenever rows above it are added or
            // removed.
            return position;
        }

        /**
         * Plus tap. The new quantity is one more than the number typed in the field, not the
         * stored quantity. An update is sent only when the result differs from the stored
         * quantity. For example, with 5 stored and 4 typed, a tap gives 5 and nothing is sent.
         */
        private void incrementQuantity(CartItemViewHolder mCartItemViewHolder, int position, View v) {
            // HapticFeedbackConstants.CONTEXT_CLICK exists only from API 23, so older devices get
            // no haptic here.
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
                performHaptic(v, HapticFeedbackConstants.CONTEXT_CLICK);
            }
            itemCount = 0;
            // When offline or the field is empty, a toast is shown and the cart is left unchanged.
            if (networkUtils.isConnected()) {
                if (!TextUtils.isEmpty(mCartItemViewHolder.quantityInput.getText().toString())) {
                    int q = Integer.parseInt(mCartItemViewHolder.quantityInput.getText().toString());
                    q += 1;
                    AnalyticsLogger.log("CarPg-plus_ImageView-setOnClickListener-quantity-" + q);
                    if (q != cartItems.get(position).getQuantity()) {
                        updateCartItem(position, q, "FROM_USER_ACTION");
                    }
                } else {
                    showMessage(getString(R.string.cart_edit_quantity_empty));
                }

            } else {
                showMessage(getString(R.string.internet_unavailble));
            }
        }

        /**
         * Minus tap. It works like incrementQuantity but steps down from the typed value. A field
         * showing 1 becomes 0, which removes the line item.
         */
        private void decrementQuantity(CartItemViewHolder mCartItemViewHolder, int position, View v) {
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
                performHaptic(v, HapticFeedbackConstants.CONTEXT_CLICK);
            }
            itemCount = 0;
            if (networkUtils.isConnected()) {
                if (!TextUtils.isEmpty(mCartItemViewHolder.quantityInput.getText().toString())) {
                    int q = Integer.parseInt(mCartItemViewHolder.quantityInput.getText().toString());
                    AnalyticsLogger.log("CarPg-minus_ImageView-setOnClickListener-quantity-" + q);
                    --q;
                    // Dropping below one removes the line item instead of updating it
                    if (q < 1) {
                        removeCartItem(position, mCartItemViewHolder.availabilityText);
                    } else if (q != cartItems.get(position).getQuantity()) {
                        updateCartItem(position, q, "FROM_USER_ACTION");
                    }
                } else {
                    showMessage(getString(R.string.cart_edit_quantity_empty));
                }

            } else {
                showMessage(getString(R.string.internet_unavailble));
            }
        }

        /**
         * Hides a row's quantity selector according to the "hide_lineitem_cta" preference JSON.
         * The selector is hidden only when hide_quantity_selector is true, "conditions" is a
         * non-empty array, productModel is non-null and matchesConditions accepts it. With no
         * preference, a false flag or empty conditions, visibility is not touched.
         */
        private void applyHideQuantityRule(ProductModel productModel, CartItemViewHolder mCartItemViewHolder) {
            // A malformed preference or any other exception is caught, so the row still binds with
            // its views as they were.
            try {
                String items = preferenceStore.getString(mActivity, mActivity.getPackageName(), "hide_lineitem_cta", "");
                if (!TextUtils.isEmpty(items)) {
                    JSONObject jsonCTA = new JSONObject(items);
                    if (jsonCTA.has("hide_quantity_selector") && jsonCTA.getBoolean("hide_quantity_selector")) {
                        if (!jsonCTA.isNull("conditions")) {
                            JSONArray conditionArray = jsonCTA.getJSONArray("conditions");
                            if (conditionArray.length() > 0 && productModel != null) {
                                ConfigModel config = new ConfigModel();
                                config.object2 = productModel;
                                boolean isValid = productLoader.matchesConditions(conditionArray, config);
                                if (isValid) {
                                    mCartItemViewHolder.addToCartLayout.setVisibility(View.GONE);

                                    // hide_pdp_action is read only when the selector is being
                                    // hidden.
                                    if (jsonCTA.has("hide_pdp_action") && jsonCTA.getBoolean("hide_pdp_action")) {
                                        mCartItemViewHolder.userImageLayout.setEnabled(false);
                                    }

                                } else {
                                    // A non-matching product shows the selector again, since a
                                    // recycled holder may still carry GONE from an earlier row.
                                    mCartItemViewHolder.addToCartLayout.setVisibility(View.VISIBLE);
                                }
                            }
                        }
                    }
                }
            } catch (Exception e) {
                e.getMessage();
            }

        }
    }


    // Cleared when a cart item has no quantity limit (available quantity of -1)
    private boolean hasLimitedStock;
    private LinearLayout itemListLayout;
    float widthFactor;
    float heightFactor;
    float scaleFactor;
    TextView headerTextView;


    class CartClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            performHaptic(v, 16);
            AnalyticsLogger.log("CarPg-PlaceOrderClickListener-onClick");
            // Ignore repeated taps within one second
            if (SystemClock.elapsedRealtime() - lastClickTime < 1000) {
                return;
            }
            // The time is stored before the network check, so an offline tap also starts a new
            // one-second window.
            lastClickTime = SystemClock.elapsedRealtime();
            if (networkUtils.isConnected()) {

                if (hasNoErrors()) {
                    // Checkout continues only when hasOutOfStockItems() returns false. A true
                    // result falls through to the failure popup below.
                    boolean isCartValid = hasOutOfStockItems();
                    // A quantity limit blocks checkout before stock or required fields are looked
                    // at.
                    if (hasQuantityLimit) {
                        showValidationFailedPopup(getString(R.string.cart_fail_validation_message));
                        return;

                    } else if (!isCartValid) {
                        boolean isAllRequiredFilledUp = true;
                        // Required fields are validated only when integrations are present. With
                        // none, the check counts as passed.
                        if (null != crossSellItems && crossSellItems.size() > 0) {
                            isAllRequiredFilledUp = CartFragment.this.validateRequiredFields();

                            if (!isAllRequiredFilledUp)
                                cartRecyclerView.smoothScrollToPosition(cartItems.size() + 1);
                        }

                        if (isAllRequiredFilledUp) {
                            try {
                                progressBar.setVisibility(View.VISIBLE);
                                loadingOverlay.setVisibility(View.VISIBLE);
                                // Color 0 is fully transparent, so the overlay appears without
                                // tinting the cart.
                                loadingOverlay.setBackgroundColor(0);

                                JSONObject object = new JSONObject();
                                object.put("type", "place_order");

                                triggerObserverEvent("cta_click", object, new TaskCallback() {
                                    @Override
                                    public void onTaskCompleted(Object data) {

                                        // A returned ShoppingCartItem is tracked and passed on to
                                        // requestValidation.
                                        if (data != null && data instanceof ShoppingCartItem) {

                                            ShoppingCartItem calledFrom = (ShoppingCartItem) data;
                                            trackCartItems();
                                            requestValidation(calledFrom);

                                        } else if (data == null || !(data instanceof JSONObject)) {
                                            trackCartItems();
                                            requestValidation(null);
                                        }

                                    }

                                    @Override
                                    public void onTaskFailed(Object errorMessage) {
                                        // On failure, the retry popup replaces the checkout flow.
                                        loadingOverlay.setVisibility(View.GONE);
                                        showValidationRetryPopup(getString(R.string.cart_valiaton_failed));
                                    }
                                });
                            } catch (Exception e) {

                            }
                        }
                    } else {
                        showValidationFailedPopup(getString(R.string.cart_fail_validation_message));
                        return;
                    }
                }

            } else {
                showValidationRetryPopup(getString(R.string.internet_unavailble));
            }

        }
    }

    private class CartMessageHandler extends Handler {

        @Override
        public void handleMessage(Message msg) {
            // Messages are routed by their what code. Codes without a case are ignored.
            switch (msg.what) {
                case 8:
                    handleLoginStatus(msg);
                    break;

                case 9:
                    handleCartResponse(msg);
                    break;

                case 10:
                    onWishlistResult(msg);
                    break;

                case 16:
                    handleLoginResponse(msg);
                    break;

                case 27:
                    handleCartListResponse(msg);
                    break;

                case 31:
                    handleCartMessage(msg);
                    break;

                case 34:
                    handleOrderDetailsResponse(msg);
                    break;

                case 35:
                    handleCouponResponse(msg);
                    break;

                case 43:
                    handleCheckoutResponse(msg);
                    break;

                case 59:
                    onIntegrationResult(msg);
                    break;

                default:
                    break;
            }
        }
    }

}
