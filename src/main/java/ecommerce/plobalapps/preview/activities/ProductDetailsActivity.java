package ecommerce.plobalapps.preview.activities;
import android.animation.AnimatorSet;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.os.Messenger;
import android.renderscript.Allocation;
import android.renderscript.Element;
import android.renderscript.RenderScript;
import android.renderscript.ScriptIntrinsicBlur;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.ValueCallback;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.chahinem.pageindicator.PageIndicator;
import com.g.b.ae;
import com.shopify.buy3.Storefront;
import ecommerce.plobalapps.preview.cache.AnalyticsLogger;
import ecommerce.plobalapps.preview.cache.AppDetailsProvider;
import ecommerce.plobalapps.preview.core.ShareUtils;
import ecommerce.plobalapps.preview.fragments.AttributesDialogFragment;
import ecommerce.plobalapps.shopify.common.CartService;
import ecommerce.plobalapps.shopify.common.SDKUtility;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import plobalapps.android.baselib.customView.DotProgressBar;
import plobalapps.android.baselib.helpers.AppDataHelper;
import plobalapps.android.baselib.callbacks.TaskCallback;
import plobalapps.android.baselib.model.ImageInfo;
import plobalapps.android.baselib.model.IntegrationsModel;
import plobalapps.android.baselib.model.LocalCart;
import plobalapps.android.baselib.model.ProductModel;
import plobalapps.android.baselib.model.ProductOptions;
import plobalapps.android.baselib.model.Variant;
import android.animation.AnimatorInflater;
import android.content.ComponentName;
import android.content.IntentFilter;
import android.graphics.BitmapFactory;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.IBinder;
import android.os.SystemClock;
import android.text.Html;
import android.view.Menu;
import android.view.MenuItem;
import android.view.ViewTreeObserver;
import android.webkit.WebChromeClient;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import ecommerce.plobalapps.preview.MyApplication;
import ecommerce.plobalapps.preview.R;
import ecommerce.plobalapps.preview.adapters.ProductListAdapter;
import ecommerce.plobalapps.preview.cache.AnalyticsTracker;
import ecommerce.plobalapps.preview.view.CustomVideoPlayer;
import ecommerce.plobalapps.shopify.buy3.callbacks.ShopifyCallbacks;
import ecommerce.plobalapps.shopify.buy3.client.ShopifyClient;
import ecommerce.plobalapps.shopify.buy3.requests.ProductByIdRequest;
import ecommerce.plobalapps.shopify.buy3.requests.ShopifyBuyHelper;
import ecommerce.plobalapps.shopify.common.GetConfigHandler;
import ecommerce.plobalapps.shopify.common.Utility;
import ecommerce.plobalapps.shopify.loaders.ShopTheLookFetcher;
import ecommerce.plobalapps.shopify.network.ShopifyActionService.ShopifyActionRequest;
import ecommerce.plobalapps.shopify.requests.web.JsonApiRequest;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.observers.DisposableObserver;
import io.reactivex.schedulers.Schedulers;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Iterator;
import java.util.Map;
import java.util.TreeMap;
import org.json.JSONException;
import plobalapps.android.baselib.customView.FlowLayout;
import plobalapps.android.baselib.customView.PAGridLayoutManager;
import plobalapps.android.baselib.model.AddressModel;
import plobalapps.android.baselib.model.ConfigModel;
import plobalapps.android.baselib.model.PaymentOptionsModel;
import plobalapps.android.baselib.model.ShoppingCartItem;
import plobalapps.android.baselib.utils.AppConfig;
import plobalapps.android.baselib.utils.AppConfigManager;
import plobalapps.android.baselib.utils.AppSettings;
import plobalapps.android.baselib.utils.CartHelper;
import plobalapps.android.baselib.utils.ErrorConstants;
import plobalapps.android.baselib.utils.ErrorReportTask;
import plobalapps.android.baselib.utils.VariantIndexHelper;

/**
 * Product details activity.
 */
public class ProductDetailsActivity extends BaseActivity
    implements
    ActivityCallbacks {

  /**
   * Picasso-style transformation that blurs the source bitmap with RenderScript.
   */
  public class BlurTransformation implements ae {
    private RenderScript renderScript;

    @Override
    public Bitmap a(Bitmap source) {
      // Use an ARGB_8888 Bitmap
      Bitmap dest = source.copy(Bitmap.Config.ARGB_8888, true);

      // The transformation runs on an ARGB_8888 copy because the U8_4 blur element works on four
      // bytes per pixel. The copy is mutable so the blurred pixels can be written back into it at
      // the end.
      Allocation in = Allocation.createFromBitmap(renderScript, dest, Allocation.MipmapControl.MIPMAP_FULL, Allocation.USAGE_SHARED);
      // The output allocation takes the input's type, so both have the same size and pixel format
      // as dest.
      Allocation out = Allocation.createTyped(renderScript, in.getType());

      ScriptIntrinsicBlur blur = ScriptIntrinsicBlur.create(renderScript, Element.U8_4(renderScript));
      blur.setInput(in);
      // 25 is the largest radius ScriptIntrinsicBlur accepts; its valid range is above 0 up to 25.
      blur.setRadius(25f);
      blur.forEach(out);

      // The blurred result overwrites dest in place, so the returned bitmap is the same object
      // that was copied above.
      out.copyTo(dest);

      // The source bitmap is recycled once its pixels are copied, so the caller must not draw or
      // reuse it after this returns. Only dest stays valid.
      source.recycle();

      return dest;
    }

    public BlurTransformation(Context context) {
      // Each BlurTransformation creates its own RenderScript context from the given Context when
      // it is constructed.
      renderScript = RenderScript.create(context);
    }

    @Override
    public String a() {
      return "blur";
    }
  }

  class ShareClickListener implements View.OnClickListener {
    @Override
    public void onClick(View v) {
      // The click animation only runs on API 23 and above; older devices share without it.
      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
        performHaptic(v, 6);
      }
      ShareUtils shareUtils = ShareUtils.INSTANCE;
      ProductDetailsActivity activity = ProductDetailsActivity.this;
      shareUtils.shareProduct(activity, activity.product, getString(ecommerce.plobalapps.preview.R.string.tag_analytics_pdp));
      // The event name carries the product id, so each product logs under its own event name.
      AnalyticsLogger.logEvent("PDPg-ShareProductClickListener-onClick-id-" + product.getProduct_id());
    }
  }

  // Handler for callbacks to the UI thread
  private class MessageHandler
      extends Handler {
    @Override
    public void handleMessage(Message msg) {
      // Each message code is routed to exactly one handler method. Codes not listed fall through
      // to Handler's default, which does nothing.
      switch (msg.what) {
        case 50:
          loadDescription(msg);
          break;
        case 16:
          handleLoginResult(msg);
          break;
        case 31:
          handleValidateResponse(msg);
          break;
        case 10:
          handleRefreshResponse(msg);
          break;
        case 59:
          showRelatedProducts(msg);
          break;
        case 43:
          startBuyNowCheckout(msg);
          break;
        default:
          super.handleMessage(msg);
      }
    }
  }

  public static boolean isActive;
  public static ProductDetailsActivity sInstance;
  private Messenger messenger;
  private ImagePagerAdapter imagePagerAdapter;
  private LinearLayout optionsLayout;
  private LinearLayout descriptionLayout;
  private DotProgressBar progressBar;
  private DotProgressBar imageLoadingProgress;
  private String[] selectedOptions;
  private boolean dataLoaded;
  private ArrayList<ProductOptions> productOptions;
  private LinearLayout additionalLabelLayout;
  private LinearLayout bottomContainer;
  private LinearLayout belowHeaderLayout;
  private LinearLayout belowImageGalleryLayout;
  private DotProgressBar cartProgressBar;
  private TextView cartCountView;
  private TextView bottomVariantTextView;
  private View divider;
  private View reviewDividerView;
  private TextView availabilityText;
  private TextView bottomBuyNowButton;
  private TextView bottomAddToCartButton;
  private TextView priceText;
  private TextView bottomBarText;
  private RelativeLayout bottomAddToCartLayout;
  private RelativeLayout addToCartContainer;
  private RelativeLayout addToCartLayout;
  private RelativeLayout bottomBar;
  private AnimatorSet cartAnimator;
  private AppConfigManager appConfigManager;
  private AppDetailsProvider appDetailsProvider;
  private RelativeLayout loadingLayout;
  private AppDataHelper appDataHelper;
  private TextView compareAtPriceText;
  private int errorCount;
  private ScrollView scrollView;
  private LinearLayout contentLayout;
  private TextView titleText;
  private TextView vendorText;
  private TextView skuText;
  private TextView discountedPriceTextView;
  private TextView discountPercentTextView;
  private RelativeLayout buttonLayout;
  private RelativeLayout indicatorLayout;
  private RelativeLayout reviewSeeMoreLayout;
  private LinearLayout belowImagesContainer;
  private LinearLayout belowOptionsContainer;
  private LinearLayout badgesLayout;
  private RatingBar ratingBar;
  private TextView reviewCountText;
  private TextView reviewTitleText;
  private RecyclerView reviewsRecyclerView;
  private LinearLayout reviewsLayout;
  private View reviewsDivider;
  private DotProgressBar reviewsProgressBar;
  private LinkedHashMap<String, String> selectedOptionValues;
  private HashMap<String, String> optionLabels;
  private HashMap<String, String> checkoutHooks;
  private ArrayList<IntegrationsModel> integrations;
  private ArrayList<String> attributeNames;
  private JSONObject layoutConfig;
  private Dialog attributesDialog;
  private ValueCallback<Uri[]> fileChooserCallback;
  private IntegrationsModel currentIntegration;
  private HashMap<String, ArrayList<ImageInfo>> variantImages;
  private JSONObject iconConfig;
  private JSONObject buttonConfig;
  private JSONObject actionConfig;
  private JSONObject cachedJson;
  private JSONObject customerJson;
  private Dialog infoDialog;
  private ImageView addToCartIcon;
  private ImageView arrowIcon;
  private ImageView bagIcon;
  private ImageView bottomArrowIcon;
  private ImageView bottomAddToCartIcon;
  private WebView descriptionWebView;
  private String currentVariantId;
  private LayoutInflater layoutInflater;
  private ArrayList<IntegrationsModel> productIntegrations;
  private ArrayList<IntegrationsModel> crossSellIntegrations;
  private boolean hasRelatedLoader;
  private ViewPager.OnPageChangeListener pagerListener;
  private HashMap<Integer, com.pierfrancescosoffritti.androidyoutubeplayer.core.a.a_2> youTubePlayers;
  private ConstraintLayout reviewInnerLayout;
  RelativeLayout rootLayout;
  private ImageView backgroundImageView;
  private ProductDetailsActivity.ShopTheLookAdapter shopTheLookAdapter;
  private RecyclerView shopTheLookRecyclerView;
  private boolean basicInfoReady;
  /**
   * Will hold selected option values for currently selected variant.
   */
  private HashMap<String, HashMap<Variant, String[]>> savedVariantSelections;
  private ProductImagesAdapter thumbnailAdapter;
  private int loadedProductCount;
  private ArrayList<ProductModel> similarProducts;
  private HashMap<String, String> variantTitles;
  private HashMap<String, Variant> selectedVariants;
  private boolean isOptionChanged;
  private AttributesDialogFragment activeFragment;
  private boolean isFragmentShown;
  private CartService cartService;
  private long lastRequestTime;
  private HashMap<String, String> metafieldValues;
  private RelativeLayout shimmerLayout;
  private JSONObject titleConfig;
  private JSONObject priceConfig;
  private JSONObject reviewsConfig;
  private JSONObject relatedConfig;
  private RelativeLayout reviewsHeaderLayout;
  private JSONObject badgeConfig;
  private RatingBar reviewRatingBar;
  private LinearLayout reviewStarsLayout;
  private TextView comparePriceText;
  private ArrayList<String> imageUrls;
  private int selectedImageIndex;
  private ArrayList<Storefront.HasMetafieldsIdentifier> metafieldIdentifiers;
  boolean isActivityVisible;
  SDKUtility sdkUtility;
  private ViewPager imagePager;
  private PageIndicator pageIndicator;
  private Context context = null;
  int currentPage = 0;
  int previousPage = 0;
  private int currentImageIndex = 0;
  private String selectedVariantId = "";
  private String variantTitle = "";
  private String productHandle = "";
  private String cartCount = "0";
  private String productId = "";
  private ProductModel product = null;
  private Variant selectedVariant = null;
  private Bitmap productBitmap = null;
  private Bitmap blurredBitmap = null;
  private AddToCartClickListener addToCartClickListener = null;
  private ProductDetailsActivity.WishListClickListener wishListClickListener = null;
  private ShareClickListener shareClickListener = null;
  private ImageView shareIcon = null;
  private ImageView wishListIcon = null;
  private ImageView cartIcon = null;
  private ImageView backIcon = null;
  private boolean isAddingToCart = false;
  private boolean isBuyNow = false;
  /**
   * Quantity starts at 1, so the first add-to-cart or buy-now sends a single item.
   */
  private int quantity = 1;
  private boolean isQuantityEnabled = false;
  private boolean isDescriptionExpanded = false;
  private boolean isReviewsLoaded = false;
  private boolean isTransparentBackground = false;
  private String cartValidationStatus = "";
  private String defaultOptionName = "";
  private boolean isVariantChanging = false;
  private boolean showPrice = true;
  private boolean showCompareAtPrice = true;
  private boolean autoPlay = true;
  private boolean dataChanged = false;
  private long lastClickTime = 0L;
  private String selectedOptionName = "";
  private String sizeChartUrl = "";
  private boolean isOutOfStock = false;
  private List<IntegrationsModel> pendingIntegrations = new ArrayList<>();
  private ProgressDialog progressDialog = null;
  private HashMap<String, JSONArray> integrationArrays = new HashMap<>();
  private HashMap<String, JSONObject> integrationObjects = new HashMap<>();
  private JSONObject productJson = null;
  private boolean showReviews = true;
  private boolean showRelated = true;
  private boolean showShare = true;
  private boolean showWishList = true;
  private boolean showCart = true;
  private int retryCount = 0;
  private String reviewSortOrder = "";
  private String reviewFilter = "";
  private boolean isRelatedLoaded = false;
  private String paddingType = "no_padding";
  private String productType = "";
  private String vendorName = "";
  /**
   * -1 means no option index is selected yet.
   */
  int selectedIndex = -1;
  private float itemSpacing = 0.0F;
  private int imagesLoadedCount = 0;
  private final LocalCart localCart = LocalCart.getInstance();
  private boolean isCartSynced = false;
  long startTime = 0L;

  /**
   * Refreshes the cart state when a cart update is broadcast.
   */
  BroadcastReceiver cartUpdateReceiver = new BroadcastReceiver() {
    // The badge is updated before the rest of the cart state is refreshed.
    @Override
    public void onReceive(Context context, Intent intent) {
      updateCartCount();
      refreshCartState();
    }
  };

  /**
   * Opens the size chart page when the product has an html size chart.
   */
  View.OnClickListener sizeChartClickListener = new View.OnClickListener() {
    @Override
    public void onClick(View v) {
      try {
        AnalyticsLogger.logEvent("PDPg-size_chart_click_listener");
        String sizeChartJson = product.getSize_chart_Json();
        if (!TextUtils.isEmpty(sizeChartJson)) {
          JSONObject sizeChart = new JSONObject(sizeChartJson);
          // Only an "html" size chart opens a page. Any other content type, or an empty size chart
          // string, leaves the click with no effect.
          if (sizeChart.optString("content_type").equals("html")) {
            // Only the first entry of "data" is used. A missing or empty array, or an entry
            // without "url", throws here and ends up in the error report below.
            String url = sizeChart.getJSONArray("data").getJSONObject(0).getString("url");
            Intent intent = new Intent(ProductDetailsActivity.this, WebViewTitleActivity.class);
            intent.putExtra("url", url);
            intent.putExtra("title", product.getTitle());
            startActivity(intent);
            overridePendingTransition(ecommerce.plobalapps.preview.R.anim.shopify_right_in,
                ecommerce.plobalapps.preview.R.anim.shopify_left_out);
          }
        }
      } catch (Exception e) {
        // Any failure while reading the size chart is reported rather than crashing the click.
        new ErrorReportTask(ProductDetailsActivity.this, e, ErrorConstants.ERROR_TAG,
            ErrorConstants.ERROR_MESSAGE, ProductDetailsActivity.this.getClass().getSimpleName())
            .execute(new String[0]);
      }
    }
  };

  /**
   * Listener for buy now Button.
   */
  View.OnClickListener buyNowListener = new View.OnClickListener() {
    @Override
    public void onClick(View v) {
      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
        performHaptic(v, 6);
      }
      try {
        // The preference key is the analytics tag with "subscription" appended. A missing entry
        // reads as "" and leaves subscriptions hidden.
        String subJson = preferences.getString(getString(ecommerce.plobalapps.preview.R.string.tag_analytics_pdp) + "subscription", "");
        boolean showSubscription = false;

        if (!TextUtils.isEmpty(subJson)) {
          try {
            JSONObject subObj = new JSONObject(subJson);
            // Subscriptions count as shown only if the stored JSON parses and has a "show" key.
            // Malformed JSON, or JSON without the key, keeps them hidden.
            if (subObj.has("show")) {
              showSubscription = subObj.getBoolean("show");
            }
          } catch (Exception ex) {
            showSubscription = false;
          }
        }
        // A subscription-only product cannot be bought here unless subscriptions are shown and the
        // selected variant has a subscription plan. Otherwise an alert is shown and nothing is
        // dispatched.
        if ((product.isSubscriptionOnly() && !showSubscription)
            || (product.isSubscriptionOnly() && selectedVariant.getVariantSubscriptionPlanModel() == null)) {
          String message = getString(ecommerce.plobalapps.preview.R.string.txt_product_is_unavailable);
          AlertDialog.Builder builder = new AlertDialog.Builder(ProductDetailsActivity.this);
          builder.setTitle(getString(ecommerce.plobalapps.preview.R.string.app_name));
          builder.setCancelable(false);
          builder.setMessage(message);
          builder.setPositiveButton(getString(ecommerce.plobalapps.preview.R.string.Ok),
              new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                  dialog.dismiss();
                }
              }
          );
          builder.create().show();
          return;
        }
        // A transparent loading layer covers the screen while the callbacks run. Every callback
        // path below hides it again.
        loadingLayout.setBackgroundColor(Color.TRANSPARENT);
        loadingLayout.setVisibility(View.VISIBLE);
        JSONObject data = new JSONObject();
        data.put("type", "buy_now");
        // The steps run in a fixed order: the "cta_click" integration event, then the
        // "buy_now_click" hook, then input and option checks. A failure at either event stops the
        // chain and shows the validation popup.
        dispatchIntegrationEvent("cta_click", data, new TaskCallback() {
              @Override
              public void onTaskCompleted(Object result) {

                dispatchHookEvent("buy_now_click", new TaskCallback() {
                  @Override
                  public void onTaskCompleted(Object result) {
                    loadingLayout.setVisibility(View.GONE);

                    if (isInputValid()) {
                      int unselectedIndex = findUnselectedOptionIndex();
                      // An index of -1 means every option has a selection, so checkout can go
                      // ahead with the chosen quantity.
                      if (unselectedIndex == -1) {
                        addToCart2(quantity, true, false);
                      } else {
                        String optionName;
                        // If the unselected index is beyond the known options, the toast falls
                        // back to the word "Product" as the option name.
                        if (productOptions.size() > unselectedIndex) {
                          optionName = productOptions.get(unselectedIndex).getName();
                        } else {
                          optionName = "Product";
                        }
                        Toast toast = Toast.makeText(getApplicationContext(), getString(ecommerce.plobalapps.preview.R.string.please_select) + optionName, Toast.LENGTH_SHORT);
                        // The toast is pinned to the top and offset by the action bar height plus
                        // 20 px. For example, with a 56 px bar it sits 76 px from the top, below
                        // the bar.
                        toast.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.TOP, 0, getResources().getDimensionPixelSize(ecommerce.plobalapps.preview.R.dimen.abc_action_bar_default_height_material) + 20);
                        toast.show();
                      }
                    }
                  }

                  @Override
                  public void onTaskFailed(Object exceptionObject) {
                    loadingLayout.setVisibility(View.GONE);
                    showValidationFailedPopup(getString(ecommerce.plobalapps.preview.R.string.cart_valiaton_failed));
                  }
                });
              }

              @Override
              public void onTaskFailed(Object exceptionObject) {
                String errorMsg = getString(ecommerce.plobalapps.preview.R.string.cart_valiaton_failed);
                loadingLayout.setVisibility(View.GONE);
                // A String failure result is shown to the user as is. Anything else, including
                // null, shows the generic validation-failed message.
                if (exceptionObject != null && exceptionObject instanceof String) {
                  errorMsg = String.valueOf(exceptionObject);
                }
                showValidationFailedPopup(errorMsg);
              }
            }
        );

        // This is logged as soon as the dispatch call returns. It does not depend on the result of
        // either callback.
        AnalyticsLogger.logEvent("PDPg-buy_now_click_listener-onClick-variant-id-" + selectedVariantId);
      } catch (Exception e) {
        // Any exception in the click handling is reported instead of propagating out of the
        // listener.
        new ErrorReportTask(ProductDetailsActivity.this, e, ErrorConstants.ERROR_TAG,
            ErrorConstants.ERROR_MESSAGE, ProductDetailsActivity.this.getClass().getSimpleName())
            .execute(new String[0]);
      }
    }
  };

  /*
   * Receiver that sends the integrations queued up while waiting for it.
   */
  private BroadcastReceiver integrationReceiver = new BroadcastReceiver() {
    @Override
    public void onReceive(Context context, Intent intent) {
      // Every queued integration is sent in queue order. The queue is then cleared so a later
      // broadcast does not send them again.
      if (pendingIntegrations != null && pendingIntegrations.size() > 0) {
        for (int i = 0; i < pendingIntegrations.size(); i++) {
          IntegrationsModel model = pendingIntegrations.get(i);
          sendIntegrationBundle(model);
        }
        pendingIntegrations.clear();
      }
    }
  };
    private DotProgressBar progressBar2;
    private RelativeLayout descriptionLayout2;
    private TextView badgeText;
    private TextView shopTheLookPrice;
    private TextView shippingText;
    private LinearLayout bottomActionsLayout;
    private LinkedHashMap<String, String> customAttributes;
    private HashMap<String, String> orderAttributes;
    private HashMap<String, String> optionNames;
    private JSONObject cartJson;
    RelativeLayout contentLayout2;

    private RecyclerView imagesList;
    private VariantIndexHelper variantHelper;
    private Bitmap likeIcon = null;
    private ImageView optionIcon3 = null;
    private TextView addToCartButton;
    private String addToCartText = "";
    private boolean showOutOfStock = true;
    private boolean autoSelectFirstPage = false;

    private boolean isWishlistEnabled = true;
    private boolean isShareEnabled = true;
    private int selectedOptionIndex = 0;
    private String ctaType = "no_padding";
    private String thumbnailStyle = "";
    private RelativeLayout imagesContainerLayout;
    private int selectedTextColor;

    /**
     * On "pdp_update_broadcast" the config is reloaded and the content redrawn, in that order, so
     * the redraw sees the new config.
     */
    BroadcastReceiver pdpUpdateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
                loadProductConfig();
                showProductContent();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_product_details);

        AnalyticsLogger.log("PDPg-onCreate");
        // The application context is used for config, resources and Utility lookups. The activity
        // itself is used only where `this` is passed.
        this.context = getApplicationContext();
        appConfigManager = AppConfigManager.getInstance(context);
        cartService = new CartService(this);
        // These statics let other classes reach this screen. They are set before the product is
        // loaded, so callbacks fired during loading can find it.
        sInstance = this;
        isActive = true;

        // The MessageHandler is created on the main thread here, so messages sent through this
        // Messenger are handled on the main looper.
        messenger = new Messenger(new MessageHandler());
        variantHelper = VariantIndexHelper.getInstance();

        loadingLayout = findViewById(R.id.product_details_transparent_view);
        loadingLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                //consumes clicks so the views below are not touched
            }
        });

        layoutInflater = getLayoutInflater();
        checkoutHooks = new HashMap<>();
        savedVariantSelections = new HashMap<>();
        optionLabels = new HashMap<>();

        selectedVariants = new HashMap<>();

        // Whole seconds. Integer division drops the remainder, so 12,345,678 ms becomes 12,345 s.
        lastRequestTime = Calendar.getInstance().getTimeInMillis() / 1000; //time in seconds

        progressBar = findViewById(R.id.progressbar_description_webview);
        bottomBuyNowButton = findViewById(R.id.btn_bottom_buy_now);
        bottomBarText = findViewById(R.id.btn_pre_order);
        shopTheLookPrice = findViewById(R.id.txt_shop_the_look_price);

        // Both flags default to false when the preference keys are absent.
        hasRelatedLoader = preferences.getBoolean(getString(R.string.tag_shopify_currency), false);
        isTransparentBackground = preferences.getBoolean(getString(R.string.tag_analytics_pdp) + "is_transparent_bg", false);

        addToCartText = getString(R.string.addToCart);

        scrollView = findViewById(R.id.scrollview_product_details);

        cartJson = AppConfig.cartJson;

        descriptionLayout2 = findViewById(R.id.layout_description);
        descriptionWebView = findViewById(R.id.txt_description_value);
        JsBridge bridge = new JsBridge(this);
        // Scripts in the description HTML reach the bridge as "AndroidBridge". Renaming it breaks
        // those calls.
        descriptionWebView.addJavascriptInterface(bridge, "AndroidBridge");

        bottomActionsLayout = findViewById(R.id.layout_wishlist_bottom_share_addtocart);

        badgeText = findViewById(R.id.product_review_TextView);

        ratingBar = findViewById(R.id.product_review_ratingbar);
        badgesLayout = findViewById(R.id.layout_ratingPDP);
        contentLayout = findViewById(R.id.activity_product_details_integrations);

        shippingText = findViewById(R.id.product_details_variant_details_textview);
        belowOptionsContainer = findViewById(R.id.activity_product_details_Middle);
        belowImagesContainer = findViewById(R.id.activity_product_details_Top);
        belowHeaderLayout = findViewById(R.id.activity_product_details_below_header);
        belowImageGalleryLayout = findViewById(R.id.activity_product_details_BelowImageGallery);

        descriptionLayout = findViewById(R.id.layout_sticker);

        integrations = new ArrayList<>();

        // The rule is read once per screen. A change to the setting needs a new activity.
        showOutOfStock = Utility.getInstance(context).showOutOfStockProducts(context.getString(R.string.show_out_of_stock_products_pdp));

        appDetailsProvider = AppDetailsProvider.getInstance();
        selectedTextColor =  getResources().getColor(R.color.variant_option_selected_text_color);
        imagePager = findViewById(R.id.viewpager_product_images);
        //images viewpager Relative layout
        contentLayout2 = findViewById(R.id.viewpager_product_images_rl);
        pageIndicator = findViewById(R.id.viewpager_product_indicator);

        indicatorLayout = findViewById(R.id.linearlayout_indicator);
        optionsLayout = findViewById(R.id.activity_product_options_LinearLayout);
        bottomContainer = findViewById(R.id.layout_share_like_share);
        compareAtPriceText = findViewById(R.id.txt_sticker_title);
        priceText = findViewById(R.id.product_details_size_char_tv);
        priceText.setOnClickListener(sizeChartClickListener);
        divider = findViewById(R.id.line_size_chart);
        availabilityText = findViewById(R.id.shipping_charges_product_details_value_textview);
        buttonLayout = findViewById(R.id.shipping_charges_product_details_relative_layout);
        bottomVariantTextView = (TextView) findViewById(R.id.txt_bottom_variant);
        discountedPriceTextView = (TextView)findViewById(R.id.txt_price_discounted);
        additionalLabelLayout = findViewById(R.id.layout_addtional_lable);
        comparePriceText = (TextView)findViewById(R.id.txt_price_mrp);
        discountPercentTextView = (TextView)findViewById(R.id.txt_discount_percent);

        customAttributes = new LinkedHashMap<>();
        orderAttributes = new HashMap<>();
        optionNames = new HashMap<>();
        progressBar2 = findViewById(R.id.progressbar_viewpager_product_images);
        imagesList = findViewById(R.id.vartical_scroll_products_recyclerView);

        //indicator color from the theme
        pageIndicator.setSelectedColor(cartUtils.getThemeColor());

        //mark original price with strikethrough
        comparePriceText.setPaintFlags(comparePriceText.getPaintFlags() |
                Paint.STRIKE_THRU_TEXT_FLAG);

        //initialise wishlist icon accordingly
        likeIcon = BitmapFactory.decodeResource(context.getResources(), R.drawable.like_icon);
        blurredBitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.like_icon_hover);

        wishListClickListener = new WishListClickListener();
        wishListIcon = findViewById(R.id.imageview_wish_icon);
        backgroundImageView =  findViewById(R.id.product_background_image);
        shareIcon = findViewById(R.id.pdp_share_like_share_iv);
        imagesContainerLayout = findViewById(R.id.layout_viewpager_product_images);
        optionIcon3 = findViewById(R.id.pdp_image_sticker);
        imageLoadingProgress = findViewById(R.id.progressbar_pdp_image_sticker);

        // The product loads before the bottom-bar and add-to-cart views below are looked up.
        // Anything loadProduct uses synchronously must already be found above this point.
        if (getIntent().hasExtra("product_id")) {
            loadProduct(getIntent().getStringExtra("product_id"));
        } else {
            loadProductConfig();
        }

        // Set after loading, so this overrides any tag the load set synchronously.
        wishListIcon.setTag("unlike");
        cartAnimator = (AnimatorSet) AnimatorInflater.loadAnimator(getApplicationContext(), R.animator.flip);
        addToCartClickListener = new AddToCartClickListener();
        shareClickListener = new ShareClickListener();
        shareIcon.setOnClickListener(shareClickListener);
        bottomBar = findViewById(R.id.rl_bottom_pre_order);

        bagIcon = findViewById(R.id.iv_bottom_pre_order_icon);

        addToCartLayout = findViewById(R.id.rl_bottom_buy_now);
        addToCartLayout.setOnClickListener(buyNowListener);

        ImageView buyNowIcon = findViewById(R.id.iv_bottom_buy_now_icon);
        buyNowIcon.setColorFilter(ContextCompat.getColor(this, R.color.solid_style_text_color));

        wishListIcon =  findViewById(R.id.imageview_wish_icon);
        wishListIcon.setOnClickListener(wishListClickListener);
        bottomBar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                performHaptic(v, 16);
                handleButtonAction();
            }
        });

        addToCartButton = findViewById(R.id.btn_add_to_cart);

        bottomAddToCartButton = findViewById(R.id.btn_bottom_add_to_cart);
        bottomAddToCartLayout = findViewById(R.id.rl_bottom_add_to_cart);
        addToCartContainer = findViewById(R.id.rl_bottom_variant);

        bottomAddToCartIcon = findViewById(R.id.iv_bottom_add_to_cart_icon);
        bottomAddToCartIcon.setColorFilter(ContextCompat.getColor(this, R.color.pdp_add_to_cart_text_color));

        addToCartIcon = findViewById(R.id.iv_add_to_cart_icon);
        arrowIcon = findViewById(R.id.iv_arrow);

        bottomArrowIcon = findViewById(R.id.iv_bottom_arrow);
        bottomArrowIcon.setColorFilter(ContextCompat.getColor(this, R.color.pdp_add_to_cart_text_color));

        bottomAddToCartLayout.setOnClickListener(addToCartClickListener);
        addToCartContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The values are read at click time. The sheet gets whatever option names and
                // selection exist when tapped, and attributeNames is null until it has been
                // assigned.
                showOptionBottomSheet(attributeNames, selectedOptionName, selectedOptionIndex);
            }
        });

        // The integration receiver listens only for "limespot_apicall_broadcast". The next
        // registration routes "pdp_update_broadcast" to pdpUpdateReceiver.
        androidx.i.a.a_2.a(ProductDetailsActivity.this)
                .a(integrationReceiver,
                        new IntentFilter("limespot_apicall_broadcast"));

        androidx.i.a.a_2.a(ProductDetailsActivity.this)
                .a(pdpUpdateReceiver,
                        new IntentFilter("pdp_update_broadcast"));

        // Any JSON error is swallowed, leaving the share and like container with its layout
        // defaults.
        try {
            if (!TextUtils.isEmpty("YOUR_PRODUCT_DETAILS_ACTIONS_HERE")) {
                JSONObject object = new JSONObject("YOUR_PRODUCT_DETAILS_ACTIONS_HERE");
                String orientation = "";
                if (object.has("orientation")) {
                    orientation = object.getString("orientation");
                    // Only "horizontal", "vertical" and "none" change the container. Other values
                    // leave it as laid out.
                    switch (orientation) {
                        case "horizontal":
                            bottomContainer.setOrientation(LinearLayout.HORIZONTAL);
                            break;
                        case "vertical":
                            bottomContainer.setOrientation(LinearLayout.VERTICAL);
                            break;
                        case "none":
                            bottomContainer.setVisibility(View.GONE);
                            break;
                        default:
                            break;
                    }
                }

                // Position is applied only when an orientation was given and it is not "none".
                if (!TextUtils.isEmpty(orientation) && !orientation.equals("none") && object.has("position")) {
                    String position = object.getString("position");
                    AnalyticsTracker.instance.applyPosition(bottomContainer, position);
                }
            }
        } catch (Exception e) {
            e.getMessage();
        }

        // Listener for page changes. It is built here and attached only after the price display
        // config has been read below.
        pagerListener = new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {

                try {
                    // Media handling runs only when autoSelectFirstPage is set. Everything in this
                    // block reads currentImageIndex before it is updated, so it acts on the page
                    // being left.
                    if (autoSelectFirstPage) {
                        final ArrayList<ImageInfo> imageInfos = product.getImageInfoList();
                        if (imageInfos != null && imageInfos.size() > 0) {
                            ImageInfo info = imageInfos.get(currentImageIndex);
                            if (!TextUtils.isEmpty(info.getType()) && info.getType().equals("video")) {
                                View view = findViewByTag(currentImageIndex);
                                final CustomVideoPlayer customVideoPlayer = view.findViewById(R.id.customVideoPlayer);
                                customVideoPlayer.d();
                            } else if (!TextUtils.isEmpty(info.getType()) && info.getType().equals("youtube")) {
                                // YouTube players are keyed by page position. A page with no
                                // entry, or one whose player is still null, is skipped.
                                if (youTubePlayers != null && youTubePlayers.containsKey(currentImageIndex)) {
                                    com.pierfrancescosoffritti.androidyoutubeplayer.core.player.b_2 youTubePlayer = youTubePlayers.get(currentImageIndex).a;
                                    if (youTubePlayer != null)
                                        youTubePlayer.b();
                                }
                            } else if (!TextUtils.isEmpty(info.getType()) && info.getType().equals("vimeo")) {
                                final View view = findViewByTag(currentImageIndex);
                                final CustomVideoPlayer customVideoPlayer = view.findViewById(R.id.customVideoPlayer);
                                customVideoPlayer.d();
                            }

                            // The new page is handled 1000 ms later using the captured position.
                            // If the user swipes again within that second, this runnable still
                            // acts on the old target.
                            new Handler().postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    try {

                                        ImageInfo info = imageInfos.get(position);
                                        if (!TextUtils.isEmpty(info.getType()) && info.getType().equals("video")) {
                                            View view = findViewByTag(position);
                                            final CustomVideoPlayer customVideoPlayer = view.findViewById(R.id.customVideoPlayer);
                                            if (autoPlay) {
                                                customVideoPlayer.f();
                                                customVideoPlayer.e();
                                            } else {
                                                customVideoPlayer.d();
                                            }


                                        } else if (!TextUtils.isEmpty(info.getType()) && info.getType().equals("youtube")) {
                                            if (youTubePlayers != null && youTubePlayers.containsKey(position)) {
                                                com.pierfrancescosoffritti.androidyoutubeplayer.core.a.a_2 holder1 = youTubePlayers.get(position);
                                                com.pierfrancescosoffritti.androidyoutubeplayer.core.player.b_2 youTubePlayer = holder1.a;
                                                if (youTubePlayer != null) {
                                                    if (autoPlay) {
                                                        com.pierfrancescosoffritti.androidyoutubeplayer.core.player.c.e_2.a(youTubePlayer, getLifecycle(), info.getVideoUrl(), holder1.b);
                                                    } else {
                                                        com.pierfrancescosoffritti.androidyoutubeplayer.core.player.c.e_2.a(youTubePlayer, autoPlay, info.getVideoUrl(), holder1.b);
                                                    }
                                                }

                                            }
                                        }

                                        if (!TextUtils.isEmpty(info.getType()) && info.getType().equals("vimeo")) {
                                            View view = findViewByTag(position);
                                            final CustomVideoPlayer customVideoPlayer = view.findViewById(R.id.customVideoPlayer);
                                            if (autoPlay) {
                                                customVideoPlayer.f();
                                                customVideoPlayer.e();
                                            } else {
                                                customVideoPlayer.d();
                                            }
                                        }
                                    } catch (Exception ex) {
                                    }
                                }
                            }, 1000);
                        }
                    }
                } catch (Exception ex) {
                }

                currentImageIndex = position;

                // The thumbnail list follows the pager only for the "image_thumbnails" style. The
                // whole adapter is redrawn, not one item.
                if (!TextUtils.isEmpty(thumbnailStyle) && thumbnailStyle.equalsIgnoreCase("image_thumbnails") && thumbnailAdapter != null) {
                    imagesList.c(currentImageIndex);
                    thumbnailAdapter.notifyDataSetChanged();
                }
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        };

        // A missing config object or a null "show" keeps the default of true. A value that is not
        // a boolean is dropped by the catch and also keeps true.
        if (AppConfig.priceDisplayConfig != null) {
            if(AppConfig.priceDisplayConfig.percentageConfigJsonObject != null && !AppConfig.priceDisplayConfig.percentageConfigJsonObject.isNull("show")){
                try {
                    // The percentage config's "show" flag is stored in isShareEnabled.
                    isShareEnabled = AppConfig.priceDisplayConfig.percentageConfigJsonObject.getBoolean("show");
                }catch(Exception e){

                }
            }
            if(AppConfig.priceDisplayConfig.originalPriceConfigJsonObject != null && !AppConfig.priceDisplayConfig.originalPriceConfigJsonObject.isNull("show")){
                try {
                    // The original price config's "show" flag is stored in isWishlistEnabled.
                    isWishlistEnabled = AppConfig.priceDisplayConfig.originalPriceConfigJsonObject.getBoolean("show");
                }catch(Exception e){

                }
            }

            if(AppConfig.priceDisplayConfig.priceConfigJsonObject != null && !AppConfig.priceDisplayConfig.priceConfigJsonObject.isNull("show")){
                try {
                    showPrice = AppConfig.priceDisplayConfig.priceConfigJsonObject.getBoolean("show");
                }catch(Exception e){

                }
            }

        }

        imagePager.addOnPageChangeListener(pagerListener);
        try {
            JSONObject jsonObject;
            // The JSON string stored under "cta_type" supplies "type" and "variants_option".
            // Missing keys keep "no_padding" and an empty default option name.
            String actions = preferences.getString("cta_type", "");
            if(!TextUtils.isEmpty(actions)){
                jsonObject = new JSONObject(actions);
                if(jsonObject.has("type")){
                    ctaType = jsonObject.getString("type");
                }
                if(jsonObject.has("variants_option")){
                    defaultOptionName = jsonObject.getString("variants_option");
                }
            }
            // ctaType starts as "no_padding", so the button setup below runs unless the stored
            // JSON sets "type" to an empty string.
            if(!TextUtils.isEmpty(ctaType)){
                if(ctaType.equalsIgnoreCase("padding")){
                    // The same dimension is used on all four sides.
                    bottomActionsLayout.setPadding((int)getResources().getDimension(R.dimen.top_margin_10),(int)getResources().getDimension(R.dimen.top_margin_10),(int)getResources().getDimension(R.dimen.top_margin_10),(int)getResources().getDimension(R.dimen.top_margin_10));
                }

                setButtonOutOfStock(false);
            }
            // This is read inside the same try. If the cta_type JSON fails to parse, autoPlay
            // stays false even when "video_config" is true.
            autoPlay = preferences.getBoolean("video_config", false);
        } catch (Exception e) {

        }

        // Media on the current page is paused or resumed by scroll position. If the product is not
        // loaded yet, the null product throws and the catch ignores the scroll.
        scrollView.getViewTreeObserver().addOnScrollChangedListener(new ViewTreeObserver.OnScrollChangedListener() {
            @Override
            public void onScrollChanged() {
                try{
                int scrollY = scrollView.getScrollY();
                final ArrayList<ImageInfo> imageInfos = product.getImageInfoList();
                // The pause branch is tested first. With a 1920 px screen the limit is 640, so
                // 100–500 resumes, over 640 pauses, and 500–640 or 100 and below leaves playback
                // alone. With a 1200 px screen the limit is 400, so 400–500 pauses, because the
                // resume range is never reached.
                if (scrollY > cartUtils.getScreenHeight()/3) {
                    if (imageInfos != null && imageInfos.size() > 0) {
                        ImageInfo info = imageInfos.get(currentImageIndex);

                        if (!TextUtils.isEmpty(info.getType()) && info.getType().equals("video")) {
                            View view = findViewByTag(currentImageIndex);
                            final CustomVideoPlayer customVideoPlayer = (CustomVideoPlayer) view.findViewById(R.id.customVideoPlayer);
                            customVideoPlayer.d();
                        } else if (!TextUtils.isEmpty(info.getType()) && info.getType().equals("youtube")) {
                            if (youTubePlayers != null && youTubePlayers.containsKey(currentImageIndex)) {
                                com.pierfrancescosoffritti.androidyoutubeplayer.core.player.b_2 youTubePlayer = youTubePlayers.get(currentImageIndex).a;
                                if (youTubePlayer != null)
                                    youTubePlayer.b();
                            }
                        } else if (!TextUtils.isEmpty(info.getType()) && info.getType().equals("vimeo")) {
                            final View view = findViewByTag(currentImageIndex);
                            final CustomVideoPlayer customVideoPlayer = (CustomVideoPlayer) view.findViewById(R.id.customVideoPlayer);
                            customVideoPlayer.d();
                        }
                    }
                }else if (scrollY < 500&& scrollY > 100) {
                    if (imageInfos != null && imageInfos.size() > 0) {
                        ImageInfo info = imageInfos.get(currentImageIndex);
                        if (!TextUtils.isEmpty(info.getType()) && info.getType().equals("video")) {
                            View view = findViewByTag(currentImageIndex);
                            final CustomVideoPlayer customVideoPlayer = (CustomVideoPlayer) view.findViewById(R.id.customVideoPlayer);
                            if (autoPlay) {
                                // For file and Vimeo video, f() runs only while b() is false, and
                                // e() runs every time autoPlay is on.
                                if (!customVideoPlayer.b()) {
                                    customVideoPlayer.f();
                                }
                                customVideoPlayer.e();
                            } else {
                                customVideoPlayer.d();
                            }


                        } else if (!TextUtils.isEmpty(info.getType()) && info.getType().equals("youtube")) {
                            if (youTubePlayers != null && youTubePlayers.containsKey(currentImageIndex)) {
                                com.pierfrancescosoffritti.androidyoutubeplayer.core.player.b_2 youTubePlayer = youTubePlayers.get(currentImageIndex).a;
                                if (youTubePlayer != null) {
                                    if (autoPlay) {
                                        youTubePlayer.a();
                                    } else {
                                        youTubePlayer.b();
                                    }
                                }
                            }
                        } else if (!TextUtils.isEmpty(info.getType()) && info.getType().equals("vimeo")) {
                            View view = findViewByTag(currentImageIndex);
                            final CustomVideoPlayer customVideoPlayer = (CustomVideoPlayer) view.findViewById(R.id.customVideoPlayer);
                            if (autoPlay) {
                                if (!customVideoPlayer.b()) {
                                    customVideoPlayer.f();
                                }
                                customVideoPlayer.e();
                            } else {
                                customVideoPlayer.d();
                            }
                        }
                    }
                }
              }catch (Exception ex){
                }
              }
        });

    }

    private ArrayList<ProductModel> relatedProducts;

    private long lastSyncTime = 0;
    private String currentImageUrl = "";
    private String sourcePage = "";
    private boolean fromPlpAddToCart = false;
    private boolean isCartSyncing = false;

    /**
     * Finds the pager child showing the page at this position.
     */
    public View findViewByTag(final int position) {
        try {
            for (int i = 0; i < imagePager.getChildCount(); i++) {
                View v = imagePager.getChildAt(i);
                // Pager children carry their page position as a tag. A tag that is not a number
                // throws and ends the search with null.
                if (v.getTag() != null && position == Integer.parseInt(v.getTag().toString())) {
                    return v;
                }
            }
            // Null when no attached child has this position, for example a page the pager has not
            // kept.
            return null;
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Fetches the product and then either shows shop-the-look or binds it as a regular product
     * page.
     */
    private void loadProduct(String productId) {

        ConfigModel config = new ConfigModel();
        // Passes the metafield identifiers to the request through object1.
        config.object1 = metafieldIdentifiers;

        ProductByIdRequest request = new ProductByIdRequest(ShopifyClient.getInstance(), SDKUtility.graphClient(), context, getString(R.string.tag_analytics_pdp));
        request.getProduct(productId, config, selectedIndex,new ShopifyCallbacks.OrderCallback() {
            @Override
            public void onResponse(Object response) {

                onProductLoaded((ProductModel) response);
            }

            public void onProductLoaded(ProductModel loadedProduct) {
                product = loadedProduct;
                ConfigModel configmodel = null;
                try {
                    configmodel = appDetailsProvider.getShopTheLookConfig(ProductDetailsActivity.this,product);
                    // Shop-the-look only needs object1 and a non-empty type in object4. Anything
                    // else is bound as a regular product.
                    if(configmodel.object1!=null && !TextUtils.isEmpty((String)configmodel.object4)) {
                        if (configmodel.object4.toString().equalsIgnoreCase("shop_the_look")) {
                            showShopTheLook((HashMap<Integer, String>) configmodel.object2);
                        }else if(configmodel.object4.toString().equalsIgnoreCase("shop_the_look_regular_product")){
                            // For the regular-product variant of shop-the-look, nothing is shown
                            // when no position map is present.
                            if(configmodel.object2!=null)
                            showShopTheLook((HashMap<Integer, String>) configmodel.object2);
                            }
                    }else{
                        RelativeLayout shopTheLook = (RelativeLayout) findViewById(R.id.action_product_shop_the_look_RelativeLayout);
                        shopTheLook.setVisibility(View.GONE);
                        shopTheLookPrice.setVisibility(View.GONE);

                        // Clears the selections, labels and related products left over from a
                        // previously shown product before binding, so they do not carry over. Each
                        // collection is checked for null first because it may not have been
                        // created yet.
                        if (savedVariantSelections != null && savedVariantSelections.size() > 0)
                            savedVariantSelections.clear();
                        if (selectedVariants != null && selectedVariants.size() > 0)
                            selectedVariants.clear();
                        if (optionLabels != null && optionLabels.size() > 0)
                            optionLabels.clear();
                        if (relatedProducts != null && relatedProducts.size() > 0)
                            relatedProducts.clear();
                        bindProduct(true, loadedProduct);
                    }

                } catch (Exception ex) {
                    // Any failure here is only printed, which leaves the screen as it was.
                    ex.printStackTrace();
                }
            }

            @Override
            public void onError(Throwable error) {
                try {
                        // Binds the failed state with no product. An error thrown while doing so
                        // is reported instead of being rethrown.
                        bindProduct(false,null);
                } catch (Exception e) {
                    new ErrorReportTask(context, e, AppConfig.appDetails.getApp_id(), "",
                            getClass().getSimpleName()).execute();
                }
            }

            });
    }

    private void showProductContent() {
        contentLayout.setVisibility(View.VISIBLE);
        // Reads the out-of-stock setting each time before loadDetailSections, so the sections use
        // the current value.
        showOutOfStock = Utility.getInstance(context).showOutOfStockProducts(context.getString(R.string.show_out_of_stock_products_pdp));
        loadDetailSections();
    }

    @Override
    protected void onPause() {
        super.onPause();
        try {
            AnalyticsLogger.log("PDPg-onPause");

                // Loading a blank page stops any video or audio playing inside the description;
                // onResume calls bindDescription to fill it again.
                descriptionWebView.loadUrl("about:blank"); // stop video playback /pause web view
            if (AppConfig.limespot.enabled) {

                // Elapsed time since onResume stamped lastSyncTime, in whole seconds.
                long itemSpend = (System.currentTimeMillis() - lastSyncTime) / 1000l;
                // Only the seconds past the last full minute are reported. For example, 125 s
                // gives 5 and is logged as "5", while 62 s gives 2 and nothing is sent.
                long remainder = itemSpend % 60;
                if (remainder > 3) {
                    Bundle data = new Bundle();
                    data.putString("TAG", "LIMESPOT");
                    data.putString(getString(R.string.type), "ACTIVTY_LOG");
                    data.putString("ID", product.getProduct_id());
                    data.putString("ItemTimeSpend", String.valueOf(remainder));
                    if (TextUtils.isEmpty(sourcePage)) {
                        data.putString("SOURCE PAGE", getString(R.string.tag_analytics_pdp));
                    } else {
                        data.putString("SOURCE PAGE", sourcePage);
                    }
                    if (!TextUtils.isEmpty(currentImageUrl)) {
                        data.putString("SOURCE", currentImageUrl);
                    }
                    data.putString("ACTIVTY_LOG", "ItemTimeSpend");
                    // Message code 59 carries the item time-spend log built above.
                    sendMessage(59, data);
                }
            }
            // Pauses the player on the current page when that page is a "video" or "vimeo" item,
            // the same check onResume makes.
            if (autoSelectFirstPage) {
                ArrayList<ImageInfo> imageInfoList = product.getImageInfoList();

                if (imageInfoList != null && imageInfoList.size() > 0) {
                    final ImageInfo image_info = imageInfoList.get(currentImageIndex);
                    if (!TextUtils.isEmpty(image_info.getType()) && image_info.getType().equals("video")) {
                        ((CustomVideoPlayer) findViewByTag(currentImageIndex).findViewById(R.id.customVideoPlayer)).pausePlayback();

                    } else if (!TextUtils.isEmpty(image_info.getType()) && image_info.getType().equals("vimeo")) {
                        ((CustomVideoPlayer) findViewByTag(currentImageIndex).findViewById(R.id.customVideoPlayer)).pausePlayback();
                    }
                }
            }


        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        overridePendingTransition(R.anim.shopify_left_in, R.anim.shopify_right_out);
    }

    @Override
    public void onResume() {
        super.onResume();
        isDescriptionExpanded = false;
        AnalyticsLogger.log("PDPg-onResume");
        try {
            // Each return to the screen clears the cart-sync flag and the added-to-cart flag on
            // every variant before the details are refreshed.
            isCartSyncing = false;
            trackScreenView();
            if (product != null) {
                ArrayList<Variant> variantList = product.getVariantList();
                for (int i = 0; i < variantList.size(); i++) {
                    variantList.get(i).setAddedToCart(false);
                }
                refreshDetails();
                bindDescription();
                loadImageStickers();
            }
           if(AppConfig.limespot.enabled){
                // Starts the time-spend interval that onPause measures, but only while that
                // logging is on.
                lastSyncTime = System.currentTimeMillis();
            }
            triggerEvent("onresume");
            updateBottomBar();
            if (autoSelectFirstPage) {
                ArrayList<ImageInfo> imageInfoList = product.getImageInfoList();
                if (imageInfoList != null && imageInfoList.size() > 0) {
                    final ImageInfo image_info = imageInfoList.get(currentImageIndex);
                    if (!TextUtils.isEmpty(image_info.getType()) && image_info.getType().equals("video")) {
                        ((CustomVideoPlayer) findViewByTag(currentImageIndex).findViewById(R.id.customVideoPlayer)).pausePlayback();
                    } else if (!TextUtils.isEmpty(image_info.getType()) && image_info.getType().equals("vimeo")) {
                        ((CustomVideoPlayer) findViewByTag(currentImageIndex).findViewById(R.id.customVideoPlayer)).pausePlayback();
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void trackScreenView() {
        try {
            JSONObject data = new JSONObject();
            String feature = getString(R.string.tag_analytics_pdp);
            data.put(getString(R.string.tag_analytics_feature_name), feature);
            data.put(getString(R.string.tag_analytics_action), getString(R.string.tag_analytics_screens));
            HashMap<String, Object> macroProperties = new HashMap<>();
            macroProperties.put(getString(R.string.tag_analytics_macro_platform), getString(R.string.tag_analytics_macro_value_platform));
            cartUtils.sendAnalyticsEvent(macroProperties, data);
        } catch (Exception ex) {
            new ErrorReportTask(this, ex, AppConfig.appDetails.getApp_id(), "",
                    getClass().getSimpleName()).execute();
        }
    }


    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        if (menu != null && menu.findItem(R.id.action_cart)!= null) {
            MenuItem countItem = menu.findItem(R.id.action_cart);
            countItem.setVisible(true);
            View actionView = countItem.getActionView();
            // The count view is looked up again each time the menu is prepared. It has to be set
            // before updateCartCount, which writes to it.
            cartCountView = actionView.findViewById(R.id.cart_custom_menu_textView);
            updateCartCount();

            actionView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try{

                        JSONObject featureInfo = new JSONObject();
                        featureInfo.put("feature_name", cartUtils.getFeatureName(getString(R.string.config_shop_cart)));
                        featureInfo.put("container_id", "2");
                        Intent i = new Intent(getApplicationContext(), MainActivityContainer.class);
                        i.putExtra("feature_details", featureInfo.toString());
                        startActivity(i);
                        overridePendingTransition(R.anim.shopify_right_in, R.anim.shopify_left_out);

                    }catch (Exception e){
                        new ErrorReportTask(ProductDetailsActivity.this, e, ErrorConstants.reportAppId,
                                ErrorConstants.reportDetails, ProductDetailsActivity.this.getClass().getSimpleName()).execute();
                    }

                }
            });
        }
        // Returning true keeps the menu shown.
        return true;
    }

    private void updateCartCount() {
        if (localCart != null) {
            int cartCount = CartHelper.instance.getCartCount(localCart);
            // A zero count shows empty text instead of "0".
            if (cartCount > 0) {
                cartCountView.setText(String.valueOf(cartCount));
            } else {
                cartCountView.setText("");
            }

        } else {
            cartCountView.setText("");
        }

    }

    @Override
    protected void onServiceConnected(ComponentName componentName, IBinder iBinder) {
        try {
            Intent intent = getIntent();
            if (intent != null) {
                loadingLayout.setBackgroundColor(getResources().getColor(R.color.pdp_background_color));
                // The product passed in under "TAG" is used as the starting model. The extras are
                // read only once the service is connected.
                product = (ProductModel) intent.getParcelableExtra("TAG");

                if (intent.hasExtra("ID")) {
                    selectedVariantId = intent.getStringExtra("ID");
                }

                if (intent.hasExtra("TYPE")) {
                    // The "TYPE" extra holds an image URL. onPause logs it as the time-spend
                    // source.
                    currentImageUrl = intent.getStringExtra("TYPE");
                }
                if (intent.hasExtra("SOURCE PAGE")) {
                    sourcePage = intent.getStringExtra("SOURCE PAGE");
                }
                if (intent.hasExtra("isFromPLPAddToCart")) {
                    fromPlpAddToCart = intent.getBooleanExtra("isFromPLPAddToCart", false);
                }

                // Must come after sourcePage is read. When the screen is opened from favourites,
                // "selected_variant" replaces any variant set from "ID".
                if (sourcePage.equalsIgnoreCase("fav") && intent.hasExtra("selected_variant")) {
                    selectedVariantId = intent.getStringExtra("selected_variant");
                }
            }
            // Runs even when there is no intent, using the default fields.
            loadProductConfig();
            cartUtils.trackScreenView(getString(R.string.tag_analytics_pdp),this);
        } catch (Exception e) {
            new ErrorReportTask(this, e, ErrorConstants.reportAppId,
                    ErrorConstants.reportDetails , getClass().getSimpleName()).execute();
        }
    }
    private String selectedVariantTitle = "";
    private boolean isWishlisted = false;
    private boolean showBuyNow = true;


    private boolean isRefreshing;

    private boolean showDescription = true;
    private boolean isAddToCartEnabled = true;

    int initialPosition = 0;
    int currentPosition = 0;


    private JSONObject confirmationPopupConfig;
    private String thumbnailPosition = "";


    /**
     * Only onNext acts on the result. An error, or a completion without a value, leaves the screen
     * as it is.
     */
    private void loadProductConfig() {
        String tag = getString(R.string.tag_analytics_pdp);
        JSONObject data = new JSONObject();
        new GetConfigHandler(getApplicationContext(), tag, data).sendRequest()
                .a(io.a.a.b.a_2.a())
                .b(io.a.i.a_2.b()).a(new io.a.f.a_2() {
            @Override
            public void onNext(Object o1) {
                onConfigLoaded((ConfigModel) o1);
            }

            @Override
            public void onError(Throwable e) {

            }

            @Override
            public void onComplete() {

            }

            // The order matters here: integrations, layout flags and metafield identifiers are all
            // set before the product is fetched or bound at the end.
            public void onConfigLoaded(ConfigModel configModel) {
                JSONObject jsonObject1;
                IntegrationsModel model;
                ArrayList<JSONObject> identifiersList = new ArrayList<>();
                if (configModel.object2 != null)
                   integrations2 = (ArrayList<IntegrationsModel>) configModel.object2;

                // The promo, subscription and subscription-state keys are the PDP analytics tag
                // followed by a fixed suffix.
                String promos = preferences.getString(context.getString(R.string.tag_analytics_pdp).toString() + "promo", "");
                try {
                    // When PDPreviews is absent, the empty string fails to parse, and the badges
                    // keep their current visibility.
                    JSONObject obj = new JSONObject(preferences.getString("PDPreviews", ""));
                    boolean show = new JSONObject(obj.getString("ratings")).getBoolean("show");
                    if (show)
                        badgesLayout.setVisibility(View.VISIBLE);
                    else
                        badgesLayout.setVisibility(View.GONE);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                if (!TextUtils.isEmpty(promos)) {

                    try {

                        jsonObject1 = new JSONObject(promos);
                        if (jsonObject1.has("data")) {
                            JSONArray buttons = jsonObject1.getJSONArray("data");
                            // Each shown promo is inserted at index 0, so later entries end up
                            // ahead of earlier ones. With data [A, B] both shown, the list starts
                            // B, A, followed by the integrations from object2. One entry missing
                            // show, position or api throws, and the entries after it are skipped.
                            for (int i = 0; i < buttons.length(); i++) {
                                JSONObject button = buttons.getJSONObject(i);
                                if (button.getBoolean("show")) {
                                    model = new IntegrationsModel();
                                    model.setType("promo");
                                    model.setPosition(button.getString("position"));
                                    identifiersList.add(button.getJSONObject("api"));
                                    model.setExtra_details(button.toString());
                                    if (integrations2 == null)
                                        integrations2 = new ArrayList<IntegrationsModel>();
                                    integrations2.add(0, model);
                                }
                            }

                        }
                    } catch (Exception e) {
                    }
                }

                if (configModel.object3 != null) {
                    crossSellIntegrations = (ArrayList<IntegrationsModel>) configModel.object3;

                }


                if (configModel.object4 != null && configModel.object4 instanceof IntegrationsModel) {
                    integrationModel = (IntegrationsModel) configModel.object4;
                }

                if (configModel.object1 != null) {

                    try {
                        JSONObject object = (JSONObject) configModel.object1;

                        // These reads use getBoolean, so if any key is missing the rest of this
                        // block is skipped, including theme, description and metafield settings.
                        isWishlisted = object.getBoolean(getString(R.string.shipping_charge));
                        isReviewsLoaded = object.getBoolean(getString(R.string.is_more_section));
                        showBuyNow = object.getBoolean(getString(R.string.show_buy_now));
                        autoSelectFirstPage = object.getBoolean(getString(R.string.show_video));
                        if (object.has("restricted_action_ids")) {
                            String restricted_action_ids = object.getString("restricted_action_ids");
                            JSONArray array = new JSONArray(restricted_action_ids);
                            if (array.length() > 0) {
                                // imageUrls is only replaced when the array has entries. An empty
                                // array leaves the previous value, which is null at first.
                                imageUrls = new ArrayList<>();
                                for (int index = 0; index < array.length(); index++) {
                                    imageUrls.add(array.getString(index));
                                }
                            }
                        }
                        if (object.has("theme")) {
                            String theme = object.getString("theme");
                            if (!TextUtils.isEmpty(theme)) {
                                JSONObject themeObject = new JSONObject(theme);

                                // isNull is also true for an absent key, so these reads never
                                // throw for a missing section.
                                if (!themeObject.isNull("product_basic_info"))
                                    layoutConfig = themeObject.getJSONObject("product_basic_info");
                                if (!themeObject.isNull("section_header"))
                                    iconConfig = themeObject.getJSONObject("section_header");
                                if (!themeObject.isNull("image")) {
                                    JSONObject imageObject = themeObject.getJSONObject("image");
                                    if (imageObject != null)
                                        applyIndicatorPosition(imageObject);

                                }
                                if (themeObject.has("image_indicator")) {
                                    JSONObject imageObject = themeObject.getJSONObject("image_indicator");
                                    if (imageObject.has("layout_id")) {
                                        thumbnailStyle = imageObject.getString("layout_id");

                                        // Thumbnail mode hides the dot progress bar and makes the
                                        // indicator INVISIBLE, which keeps its layout space. The
                                        // position defaults to left.
                                        if (thumbnailStyle.equalsIgnoreCase("image_thumbnails")) {
                                            thumbnailPosition = imageObject.optString("indicator_position", "left");

                                            progressBar2.setVisibility(View.GONE);
                                            imagesList.setVisibility(View.VISIBLE);
                                            indicatorLayout.setVisibility(View.INVISIBLE);


                                            layoutThumbnails();

                                        } else {
                                            imagePager.setVisibility(View.VISIBLE);
                                            progressBar2.setVisibility(View.VISIBLE);
                                            imagesList.setVisibility(View.GONE);
                                            indicatorLayout.setVisibility(View.VISIBLE);

                                        }
                                    }

                                } else {
                                    // With no image_indicator setting, the pager layout is used.
                                    imagePager.setVisibility(View.VISIBLE);
                                    progressBar2.setVisibility(View.VISIBLE);
                                    imagesList.setVisibility(View.GONE);
                                    indicatorLayout.setVisibility(View.VISIBLE);

                                }

                            }


                        }

                        if (object.has(getString(R.string.tag_description))) {
                            JSONObject desc = object.getJSONObject(getString(R.string.tag_description));

                            if (desc.has("show"))
                                showDescription = desc.getBoolean("show");

                            if (desc.has("show_title"))
                                isAddToCartEnabled = desc.getBoolean("show_title");

                        }

                        //changing the pageIndicator color for pdp
                        String primaryColor = preferences.getString(getString(R.string.pdp_page_indicator_color), "");
                        // A color string that Color.parseColor cannot read is ignored, and the
                        // indicator keeps its default selected color.
                        if (!TextUtils.isEmpty(primaryColor)) {
                            try {
                                int color = Color.parseColor(primaryColor);
                                pageIndicator.setSelectedColor(color);
                            } catch (Exception e) {

                            }
                        }

                        if (object.has("variant_image_automator")) {
                            jsonData = object.getJSONObject("variant_image_automator");
                        }

                        if (object.has("confirmation_popup"))
                            confirmationPopupConfig = object.getJSONObject("confirmation_popup");

                        if (object.has("variant_swatch_king_config"))
                            metafieldsJson = object.getJSONObject("variant_swatch_king_config");


                        if (object.has("variant_swatch_king")) {
                            JSONObject globalSwatch = object.getJSONObject("variant_swatch_king");
                            if (globalSwatch.has("custom_swatch_config")) {
                                bundleJson = globalSwatch.getJSONObject("custom_swatch_config");
                            }
                        }

                        if (!object.isNull("reviews")){
                            customerJson = object.getJSONObject("reviews");
                        }

                        if (customerJson!=null)
                            identifiersList.add(customerJson);

                        // This first set comes from the promo api objects plus the reviews config.
                        // It is rebuilt below when related products are metafield-based, so the
                        // later list holds all three sources.
                        metafieldIdentifiers = AnalyticsTracker.INSTANCE.getMetafieldIdentifiers(identifiersList);


                        String relatedProductConfig = getConfigValue("related_products","");
                        if (!relatedProductConfig.isEmpty()){
                            JSONObject relatedProductsObj = new JSONObject(relatedProductConfig);
                            if (relatedProductsObj.has("type")){
                                String type = relatedProductsObj.getString("type");
                                if (type.equalsIgnoreCase("metafields_based")){
                                    if (relatedProductsObj.has("metafields")){
                                        JSONObject metafields = relatedProductsObj.getJSONObject("metafields");
                                        JSONObject config =new JSONObject();
                                        JSONObject keysObj =new JSONObject();
                                        JSONArray keysArray =new JSONArray();

                                        config.put("namespace",metafields.getString("namespace"));

                                        keysObj.put("key",metafields.getString("key"));
                                        keysObj.put("type",metafields.getString("type"));

                                        keysArray.put(keysObj);
                                        config.put("keys",keysArray);
                                        identifiersList.add(config);
                                        metafieldIdentifiers = AnalyticsTracker.INSTANCE.getMetafieldIdentifiers(identifiersList);

                                    }
                                }
                            }
                        }
                        // Identifiers listed under metafieldIdentifiers are appended to the
                        // existing list instead of replacing it. identifiersList is swapped first
                        // so that only the new entries are converted.
                        if (object.has("metafields") && object.getBoolean("metafields")) {

                            if (metafieldIdentifiers == null)
                                metafieldIdentifiers = new ArrayList<>();
                            if (object.has("metafieldIdentifiers")) {

                                String result = object.getString("metafieldIdentifiers");
                                JSONArray copyArray = new JSONArray(result);
                                identifiersList = new ArrayList<>();
                                for (int index = 0; index < copyArray.length(); index++) {
                                    identifiersList.add(copyArray.getJSONObject(index));
                                }
                                metafieldIdentifiers.addAll(AnalyticsTracker.INSTANCE.getMetafieldIdentifiers(identifiersList));
                            }
                        }
                    } catch (Exception e) {
                        e.getMessage();
                    }

                }


                String subscription = preferences.getString(getString(R.string.tag_analytics_pdp) + "subscription", "");

                if (!TextUtils.isEmpty(subscription)) {
                    try {
                        JSONObject object = new JSONObject(subscription);
                        if (object.has("integration_type")) {
                            product.setSubscriptionType(object.getString("integration_type"));
                            preferences.edit().putString(getString(R.string.tag_analytics_pdp) + "SubscriptionType", object.getString("integration_type")).apply();
                        } else {
                            product.setSubscriptionType("native");
                            preferences.edit().putString(getString(R.string.tag_analytics_pdp) + "SubscriptionType", "native").apply();
                        }
                        if (object.has("show") && !object.isNull("show")) {
                            product.setSubscriptionEnabled(object.getBoolean("show"));
                            preferences.edit().putBoolean(getString(R.string.tag_analytics_pdp) + "EnabledSubscription", object.getBoolean("show")).apply();
                        } else {
                            product.setSubscriptionEnabled(false);
                            preferences.edit().putBoolean(getString(R.string.tag_analytics_pdp) + "EnabledSubscription", false).apply();
                        }
                        // A missing position throws here, after the preferences above are already
                        // written. The stored subscription flags are then updated, but no
                        // subscription integration is added.
                        model = new IntegrationsModel();
                        model.setType("subscription");
                        model.setPosition(object.getString("position"));
                        model.setExtra_details(subscription);
                        if (integrations2 == null)
                            integrations2 = new ArrayList<IntegrationsModel>();
                        // Subscription is appended at the end, so it always follows the promos
                        // that were inserted at the front.
                        integrations2.add(model);
                    } catch (Exception e) {
                    }


                } else {
                    // With no subscription config, the stored flag is cleared even when there is
                    // no product yet.
                    if (product != null)
                        product.setSubscriptionEnabled(false);
                    preferences.edit().putBoolean(getString(R.string.tag_analytics_pdp) + "EnabledSubscription", false).apply();
                }

                try {
                    // A product without full details is fetched again. Otherwise shop-the-look
                    // only starts when no refresh is in progress. Setting isRefreshing keeps a
                    // repeated config from starting a second round of requests.
                    if (!product.isAllDetailsAvailable()) {
                        fetchProduct();
                    } else {
                        ConfigModel inputConfig2 = appDetailsProvider.getProductConfig(ProductDetailsActivity.this, product);
                        if (!isRefreshing && inputConfig2.object1 != null
                                && !TextUtils.isEmpty((String) inputConfig2.object4)) {
                            if (inputConfig2.object4.toString().equalsIgnoreCase("shop_the_look")) {
                                isRefreshing = true;
                                showShopTheLook((HashMap<Integer, String>) inputConfig2.object2);
                            } else if (inputConfig2.object4.toString().equalsIgnoreCase("shop_the_look_regular_product")
                                    && inputConfig2.object2 != null) {
                                isRefreshing = true;
                                showShopTheLook((HashMap<Integer, String>) inputConfig2.object2);
                            }
                        } else
                            bindProduct(true, product);
                    }
                } catch (Exception e) {
                    // Any exception in this step is reported through ErrorReportTask rather than
                    // rethrown, including one from a null product.
                    new ErrorReportTask(ProductDetailsActivity.this, e, ErrorConstants.ERROR_CODE,
                            ErrorConstants.ERROR_LEVEL, ProductDetailsActivity.this.getClass().getSimpleName()).execute();
                }
            }
        });
    }


    private JSONObject bundleJson;
    private JSONObject jsonData;
    private JSONObject metafieldsJson;
    private ArrayList<IntegrationsModel> integrations2;
    private IntegrationsModel integrationModel;

    private void showShopTheLook(HashMap<Integer, String> shopTheLookProducts) {
        // While offline, nothing is requested and the section is left untouched.
        if (NetworkUtils2.isAvailable()) {
            // The counter and list are reset before any request is sent, because every callback
            // compares the counter against the size of the map.
            loadedProductCount = 0;
            selectedVariantId = "";
            relatedProducts = new ArrayList<>();
            // The TreeMap issues the requests in ascending key order. Replies can still arrive in
            // any order, so the list is rebuilt by handle once the last one answers.
            Map<Integer, String> sortedShopTheLookProducts = new TreeMap<>(shopTheLookProducts);
            if (sortedShopTheLookProducts.size() > 0) {
                RelativeLayout relatedLayout = this.findViewById(R.id.action_product_shop_the_look_RelativeLayout);
                relatedLayout.setVisibility(View.VISIBLE);
                final RecyclerView recyclerView = findViewById(R.id.rv_shop_the_look);
                // The shop-the-look products are laid out in a four-column grid.
                recyclerView.setLayoutManager(new PAGridLayoutManager(this, 4));
                recyclerView.setHasFixedSize(true);
                itemSpacing = 0f;
                for (Map.Entry<Integer, String> entry : sortedShopTheLookProducts.entrySet()) {
                    ConfigModel config = new ConfigModel();
                    config.object1 = metafieldIdentifiers;
                    ShopifyBuyHelper fetchProductTask = new ShopifyBuyHelper(ShopifyClient.getInstance(), SDKUtility.graphClient(), context,
                            getString(R.string.tag_analytics_pdp));
                    fetchProductTask.fetchProductByHandle(entry.getValue(), config, selectedIndex, new ShopifyCallbacks.OrderCallback() {
                        @Override
                        public void onResponse(Object response) {
                            onProductLoaded((ProductModel) response);
                        }

                        // Successes and failures both count toward loadedProductCount, so the list
                        // is built once every handle has answered. For example, with three handles
                        // where one fails, the third reply brings the count to 3 and the adapter
                        // gets two products.
                        public void onProductLoaded(ProductModel model) {
                            loadedProductCount += 1;
                            relatedProducts.add(model);
                            handleShopTheLookProduct(model);
                            // all requests finished: show the products in the configured order
                            if (loadedProductCount == shopTheLookProducts.size()) {
                                ArrayList<ProductModel> orderedProducts = sortProductsByHandle(shopTheLookProducts);
                                relatedProducts = orderedProducts;
                                shopTheLookAdapter = new ShopTheLookAdapter(orderedProducts);
                                recyclerView.setAdapter(shopTheLookAdapter);
                            }
                        }

                        // A failed fetch adds nothing to relatedProducts, so that handle is simply
                        // absent from the shown list.
                        @Override
                        public void onError(Throwable error) {
                            loadedProductCount += 1;
                            if (loadedProductCount == shopTheLookProducts.size()) {
                                ArrayList<ProductModel> orderedProducts = sortProductsByHandle(shopTheLookProducts);
                                relatedProducts = orderedProducts;
                                shopTheLookAdapter = new ShopTheLookAdapter(orderedProducts);
                                recyclerView.setAdapter(shopTheLookAdapter);
                            }
                        }
                    });
                }
            } else {
                // An empty handle map hides the section instead of showing an empty grid.
                hideShopTheLook();
            }
        }
    }

    /**
     * Each non-empty handle is matched case-insensitively against the loaded products, and the
     * first match is taken. Empty handles and handles with no loaded product are dropped, so the
     * result can be shorter than the map.
     */
    private ArrayList<ProductModel> sortProductsByHandle(HashMap<Integer, String> shopTheLookProducts){
        ArrayList<ProductModel> orderedProducts = new ArrayList<>();
        try {
            for (Map.Entry<Integer, String> entry : shopTheLookProducts.entrySet()) {
                String handle = entry.getValue();
                if (!TextUtils.isEmpty(handle)){
                    for (int i =0;i<relatedProducts.size();i++){
                        if (handle.equalsIgnoreCase(relatedProducts.get(i).productHandle)){
                            orderedProducts.add(relatedProducts.get(i));
                            break;
                        }
                    }
                }
            }
        }catch (Exception e){

        }


        return orderedProducts;
    }
    private boolean showDescriptionBody = true;
    private String pendingVariantId = "";
    // running sum of the first variant prices of the shop-the-look products
    private float lookTotalPrice = 0;
    private boolean shopTheLookShown;

    /**
     * Only the first variant's price is added, not the selected one, and products without variants
     * add nothing. The total only ever grows here, so adding the same product twice counts it
     * twice. For example, 20.0 and 5.5 give "25.5", which is then formatted, and the label shows
     * only while the total is above 0.
     */
    private void addToLookTotal(ProductModel p) {
      if (p.getVariantList().size() > 0) {
            Variant selectedVariant = p.getVariantList().get(0);
            lookTotalPrice+=selectedVariant.getPrice();
        }
        if (lookTotalPrice>0) {
            shopTheLookPrice.setText(getString(R.string.shop_the_look) + " " + "-" + " " + cartUtils.formatPrice(String.valueOf(lookTotalPrice)));
            shopTheLookPrice.setVisibility(View.VISIBLE);
        } else
            shopTheLookPrice.setVisibility(View.GONE);
    }

    private void fetchProduct() {
        if (product != null) {
            if (!TextUtils.isEmpty(product.getProduct_id())) {

                //fetch by product id
                ConfigModel configModel = new ConfigModel();
                configModel.object1 = metafieldIdentifiers;
                // Fetch by id when one is present, otherwise fall back to the product handle
                // below. The metafield identifiers travel in object1.
                new ProductByIdRequest(ShopifyClient.getClient(), SDKUtility.graphClient(), context, getString(R.string.tag_analytics_pdp)).fetchById(product.getProduct_id(), configModel, selectedIndex, new ShopifyCallbacks.OrderCallback() {

                    @Override
                    public void onResponse(Object data) {
                        ProductModel p1 = (ProductModel) data;
                        handleProduct(p1);
                    }

                    public void handleProduct(ProductModel p){
                        try {
                            ConfigModel configModel = appDetailsProvider.buildConfig(ProductDetailsActivity.this, p);

                            // Once shopTheLookShown is set, later responses for this activity bind
                            // the product normally instead of showing shop-the-look again.
                            // "shop_the_look_regular_product" also needs object2 to be non-null,
                            // while "shop_the_look" does not check it.
                            if (shopTheLookShown || configModel.object1 == null || TextUtils.isEmpty((String) configModel.object4)) {
                                bindProduct(true, p);
                            } else {
                                if (configModel.object4.toString().equalsIgnoreCase("shop_the_look")) {
                                    showShopTheLook((HashMap) configModel.object2);
                                    shopTheLookShown = true;
                                } else if (configModel.object4.toString().equalsIgnoreCase("shop_the_look_regular_product") && configModel.object2 != null) {
                                    showShopTheLook((HashMap) configModel.object2);
                                    shopTheLookShown = true;
                                }
                            }
                        } catch (Exception e) {
                        }
                    }

                    @Override
                    public void onError(Throwable error) {
                        try {
                            bindProduct(false, null);
                        } catch (Exception ex) {
                            ErrorReportTask errorReportTask = new ErrorReportTask(context, ex, AppConfig.appDetails.getApp_id(), "", getClass().getSimpleName());
                            errorReportTask.execute();
                        }
                    }
                });
            }else {
                //fetch by product handle
                ConfigModel configModel = new ConfigModel();
                configModel.object1 = metafieldIdentifiers;
                new ShopifyBuyHelper(ShopifyClient.getClient(), SDKUtility.graphClient(), context, getString(R.string.tag_analytics_pdp)).fetchByHandle(product.getProductHandle(), configModel, selectedIndex, new ShopifyCallbacks.OrderCallback() {

                    @Override
                    public void onResponse(Object data) {
                        ProductModel p = (ProductModel) data;
                        handleProduct(p);
                    }

                    public void handleProduct(ProductModel p){
                        try {
                            ConfigModel configModel = appDetailsProvider.buildConfig(ProductDetailsActivity.this, p);

                            if (shopTheLookShown || configModel.object1 == null || TextUtils.isEmpty((String) configModel.object4)) {
                                // Before a normal bind, the shop-the-look views and all cached
                                // selections are cleared. bindProduct then finds no saved variant
                                // and falls back to the stock rules.
                                findViewById(R.id.action_product_shop_the_look_RelativeLayout).setVisibility(View.GONE);
                                shopTheLookPrice.setVisibility(View.GONE);
                                if (savedVariantSelections != null && savedVariantSelections.size() > 0)
                                    savedVariantSelections.clear();
                                if (selectedVariants != null && selectedVariants.size() > 0)
                                    selectedVariants.clear();
                                if (optionLabels != null && optionLabels.size() > 0)
                                    optionLabels.clear();
                                if (relatedProducts != null && relatedProducts.size() > 0)
                                    relatedProducts.clear();
                                bindProduct(true, p);
                            } else {
                                shopTheLookShown = true;
                                if (configModel.object4.toString().equalsIgnoreCase("shop_the_look")) {
                                    showShopTheLook((HashMap) configModel.object2);
                                } else if (configModel.object4.toString().equalsIgnoreCase("shop_the_look_regular_product") && configModel.object2 != null) {
                                    showShopTheLook((HashMap) configModel.object2);
                                }
                            }
                        } catch (Exception e) {
                        }
                    }

                    @Override
                    public void onError(Throwable error) {
                        try {
                            bindProduct(false, null);
                        } catch (Exception ex) {
                            ErrorReportTask errorReportTask = new ErrorReportTask(context, ex, AppConfig.appDetails.getApp_id(), "", getClass().getSimpleName());
                            errorReportTask.execute();
                        }
                    }
                });
            }
        }
    }

    private void bindProduct(boolean success, ProductModel p) {
        try {
            // On failure the current product is kept and only the loading and shop-the-look views
            // are hidden.
            loadingLayout.setVisibility(View.GONE);
            if (!success) {
                loadingLayout.setVisibility(View.GONE);
                hideShopTheLook();
            } else {
                product = p;
                ArrayList<Variant> variantList = p.getVariantList();

                // take the first saved variant of this product, if any
                try {
                    if(savedVariantSelections!=null) {
                        // Only the first variant in the saved map is used. HashMap order is
                        // unspecified, so with several saved variants for one product which one
                        // wins is not fixed. Product ids are matched ignoring case.
                        for (Map.Entry<String, HashMap<Variant, String[]>> varSelections : savedVariantSelections.entrySet()) {
                            if (product.getProduct_id().equalsIgnoreCase(varSelections.getKey())) {
                                Iterator<Variant> variants = varSelections.getValue().keySet().iterator();
                                if (variants.hasNext()) {
                                    selectedVariantId = variants.next().getVariants_Id();
                                }
                                break;
                            }
                        }
                    }
                } catch (Exception e) {
                }

                if (variantList != null || variantList.size() == 1) {
                    int inStockIndex = 0;
                    if (!showOutOfStock) {
                        // keep the selected variant only if it is not stock-tracked,
                        // otherwise fall back to the first variant that is in stock
                        boolean searchInStock = true;
                        // A saved variant that is stock-tracked is dropped even when it has stock;
                        // the search below may still pick it again if it is the first one with
                        // quantity of at least 1.
                        if (!TextUtils.isEmpty(selectedVariantId)) {
                            boolean found = false;
                            for (int i = 0; i < variantList.size(); i++) {
                                Variant variant = variantList.get(i);
                                if (selectedVariantId.equals(variant.getVariants_Id())) {
                                    found = true;
                                    if (!variant.isQuantityCheck()) {
                                        searchInStock = false;
                                    } else {
                                        selectedVariantId = "";
                                    }
                                    break;
                                }
                            }
                            if (!found) {
                                selectedVariantId = "";
                            }
                        }
                        if (searchInStock) {
                            // If no variant is untracked or has stock, inStockIndex stays 0 and
                            // the first variant is selected even though it is out of stock.
                            for (int i = 0; i < variantList.size(); i++) {
                                Variant variant = variantList.get(i);
                                if (!(variant.isQuantityCheck()) || variant.getQuantity() >= 1) {
                                    inStockIndex = i;
                                    break;
                                }
                            }
                        }
                    }
                    if (TextUtils.isEmpty(selectedVariantId)) {
                        selectedVariantId = variantList.get(inStockIndex).getVariants_Id();
                    }
                }

                if (TextUtils.isEmpty(selectedVariantId) && variantList != null && variantList.size() > 0) {
                    selectedVariantId = variantList.get(0).getVariants_Id();
                }

                // Snapshot of the variant chosen at bind time.
                currentVariantId = selectedVariantId;

                initBasicInfo();
                // Without jsonData the product is shown at once. Otherwise it is shown only after
                // the image fetch ends, on success or on error, so a failed image fetch never
                // blocks the page.
                if(jsonData!=null) {
                    new ShopTheLookFetcher(getApplicationContext(), p, jsonData).fetch()
                            .b(io.a.i.a_2.b())
                            .a(io.a.a.b.a_2.a())
                            .c(new io.a.f.a_2() {
                                @Override
                                public void onNext(Object data) {
                                    HashMap<String, ArrayList<ImageInfo>> imagesByVariants = (HashMap<String, ArrayList<ImageInfo>>) data;
                                    handleImages(imagesByVariants);
                                }

                                public void handleImages(HashMap<String, ArrayList<ImageInfo>> imagesByVariants) {
                                    // Replaced only on success; on error the previous map is kept.
                                    variantImages = imagesByVariants;
                                    bindProduct2(p);
                                }

                                @Override
                                public void onError(Throwable error) {
                                    bindProduct2(p);
                                }

                                @Override
                                public void onComplete() {

                                }
                            });
                }else{
                    bindProduct2(p);
                }
            }
            // Runs on both the success and the failure path. On failure `product` is still the one
            // the activity started with. The tag records which product id the rating count was
            // requested for.
            if (reviewsConfig != null) {
                ConfigModel ratingConfig = new ConfigModel();
                ratingConfig.object3 = reviewCountText;
                ratingConfig.object4 = ratingBar;
                reviewCountText.setTag(product.getProduct_id());
                appDetailsProvider.loadRatings(getApplicationContext(), product, reviewsConfig, ratingConfig);
            }
        } catch (Exception ex) {
            ErrorReportTask errorReportTask = new ErrorReportTask(this, ex, ErrorConstants.errorTitle, ErrorConstants.errorMessage, getClass().getSimpleName());
            errorReportTask.execute();
        }
        // Set on every path, including failure and a caught exception, so it means that loading
        // finished, not that it succeeded.
        dataLoaded = true;
    }

    private void initBasicInfo() {
        try {
            AnalyticsLogger.log("PDPg-initBasicInfo");

            if (!TextUtils.isEmpty(product.getTitle())) {
                setToolbarTitle(Html.fromHtml(product.getTitle()));
            } else {
                setTitle("");
            }

            productOptions = product.getOptionList();

            if (productOptions != null) {
                selectedOptionIndex = 0;
                if (attributeNames != null) {
                    attributeNames.clear();
                }
                // One empty entry per product option, e.g. 3 options give {"", "", ""}, until a
                // saved selection replaces it.
                selectedOptions = new String[productOptions.size()];
                Arrays.fill(selectedOptions, "");
            }
            try {
                if (savedVariantSelections != null) {
                    for (Map.Entry<String, HashMap<Variant, String[]>> varSelections : savedVariantSelections.entrySet()) {
                        if (product.getProduct_id().equalsIgnoreCase(varSelections.getKey())) {
                            for (Map.Entry<Variant, String[]> variant : varSelections.getValue().entrySet()) {
                                if (selectedVariantId.equalsIgnoreCase(variant.getKey().getVariants_Id())) {
                                    // This keeps a reference to the saved array rather than a
                                    // copy, so later edits to selectedOptions also change the
                                    // saved selection.
                                    selectedOptions = variant.getValue();
                                }
                            }
                        }
                    }
                }
            } catch (Exception e) {
            }
            // Set even when the product has no options or variants.
            basicInfoReady = true;
            if (product.getVariantList() != null && product.getVariantList().size() > 0) {
                selectedVariant = variantHelper.findVariant(product, selectedVariantId);
                // The variant helper must find a variant for selectedVariantId. Exceptions are
                // swallowed by the outer catch, so the option names are then not loaded.
                selectedVariant.setDefaultSelected(true);
                loadOptionNames();
            }
        } catch (Exception e) {

        }
    }

    private void populateData() {
        AnalyticsLogger.log("PDPg-populateData");

        bindTitle();
        refreshDetails();
        renderOptions();
        bindDescription();
        bindProductInfo();
        loadImageStickers();
        updateVariantSelection(false);
    }

    private void bindProductInfo() {
        TextView txtProductCode = (TextView) findViewById(R.id.txt_product_code);
        TextView text_product_sold_by = (TextView) findViewById(R.id.txt_product_sold_by);
        TextView text_supplied_by = (TextView) findViewById(R.id.txt_supplied_by);
        TextView txt_product_tax = (TextView) findViewById(R.id.txt_tax);
        TextView text_phone_number = (TextView) findViewById(R.id.txt_phone_number);

        RelativeLayout product_details_more_header_relativeLayout = (RelativeLayout) findViewById(R.id.product_details_more_header_relativeLayout);
        ImageView img_more_info = ((ImageView) findViewById(R.id.img_more_info));
        applyLayoutConfig(product_details_more_header_relativeLayout, img_more_info);

        // The barcode is preferred; the product id is the fallback when no variant is selected or
        // the barcode is empty.
        if (selectedVariant != null && !TextUtils.isEmpty(selectedVariant.getBarcode())) {
            txtProductCode.setText(String.format("%s %s", getString(R.string.product_code), selectedVariant.getBarcode()));
        } else {

            txtProductCode.setText(String.format("%s %s", getString(R.string.product_code), product.getProduct_id()));
        }
        if (!TextUtils.isEmpty(product.getVendor())) {
            text_product_sold_by.setText(String.format("%s %s", getString(R.string.product_sold_by), product.getVendor()));
        } else {
            text_product_sold_by.setVisibility(View.GONE);
        }
        // These two rows are always hidden regardless of product data.
        text_supplied_by.setVisibility(View.GONE);
        txt_product_tax.setVisibility(View.GONE);
    }

    private void bindDescription() {
        if (showDescription) {
            descriptionLayout2.setVisibility(View.VISIBLE);
            if (isTransparentBackground)
                descriptionLayout2.setBackgroundColor(getResources().getColor(R.color.pdp_background_color_transparent));
            TextView txtDescription = (TextView) findViewById(R.id.txt_description);
            ImageView img_description = (ImageView) findViewById(R.id.img_description);
            // Hiding the body keeps the header visible, and the description section is still
            // requested below.
            if (!showDescriptionBody) {
                txtDescription.setVisibility(View.GONE);
                img_description.setVisibility(View.GONE);
            } else {
                RelativeLayout product_description_header_relativeLayout = (RelativeLayout) findViewById(R.id.product_description_header_relativeLayout);
                applyLayoutConfig(product_description_header_relativeLayout, img_description);
            }

            Bundle d = new Bundle();
            d.putParcelable("product", product);
            sendMessage(50, d);
        } else {
            findViewById(R.id.line_description).setVisibility(View.GONE);
            descriptionLayout2.setVisibility(View.GONE);
        }
    }

    private void bindTitle() {
        TextView textViewTitle = (TextView) findViewById(R.id.txt_product_title);

        String finalTitle = product.getTitle();
        // The translated title is used only when language settings are on, the language call has
        // run for this product, and the translated title is non-empty.
        if (AppConfig.LanguageSettings.enabled && product.language_api_called && !TextUtils.isEmpty(product.product_selected_lang_title))
            finalTitle = product.product_selected_lang_title;

        if (!TextUtils.isEmpty(finalTitle)) {
            textViewTitle.setText(Html.fromHtml(finalTitle));
        } else {
            textViewTitle.setText("");
        }
        if (layoutConfig != null && layoutConfig.has("position")) {
            try {
                // Title and extra labels are centered together. An exception while reading the
                // config leaves the default start alignment, possibly with only the title moved.
                if (layoutConfig.getString("position").equals("center")) {
                    RelativeLayout.LayoutParams txtProductTitleLayout = (RelativeLayout.LayoutParams) textViewTitle.getLayoutParams();
                    // removeRule needs API 17 or higher.
                    txtProductTitleLayout.removeRule(RelativeLayout.ALIGN_PARENT_START);
                    txtProductTitleLayout.addRule(RelativeLayout.CENTER_HORIZONTAL);
                    textViewTitle.setLayoutParams(txtProductTitleLayout);
                    textViewTitle.setGravity(Gravity.CENTER_HORIZONTAL);

                    RelativeLayout.LayoutParams additionalLabelLayoutParam = (RelativeLayout.LayoutParams) additionalLabelLayout.getLayoutParams();
                    additionalLabelLayoutParam.removeRule(RelativeLayout.ALIGN_PARENT_START);
                    additionalLabelLayoutParam.addRule(RelativeLayout.CENTER_IN_PARENT);
                    additionalLabelLayout.setLayoutParams(additionalLabelLayoutParam);
                    additionalLabelLayout.setGravity(Gravity.CENTER_HORIZONTAL);
                }
            } catch (Exception e) {
            }
        }
    }

    int selectedPosition = 0;
    long lastUpdateTime = 0;
    private String selectedCurrency = "";
    private ProductClickListener productClickListener = null;
    private int productIndex = 0;

    private class FileChooserChromeClient extends WebChromeClient {
        public FileChooserChromeClient() {
        }

        @Override
        public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, WebChromeClient.FileChooserParams fileChooserParams) {
            // Answer any earlier pending chooser request with null before replacing it. WebView
            // will not open another file chooser while an earlier callback is left unanswered.
            if (fileChooserCallback != null) {
                fileChooserCallback.onReceiveValue(null);
                fileChooserCallback = null;
            }
            fileChooserCallback = filePathCallback;
            // Returning true means this client now owns the request, so fileChooserCallback must
            // later receive the picked URIs or null.
            return true;
        }
    }

    private void refreshVariant() {
        // A product with no variants leaves selectedVariant null, and the else branch below hides
        // every price view.
        if (product.getVariantList() != null && product.getVariantList().size() > 0) {
            selectedVariant = variantHelper.getSelectedVariant(product, selectedVariantId);
        } else {
            selectedVariant = null;
        }
        if (selectedVariant != null) {
            if (relatedProducts != null && relatedProducts.size() > 0) {
                // The chosen variant is remembered per related product id, so switching between
                // products keeps each one's selection.
                selectedVariants.put(relatedProducts.get(productIndex).getProduct_id(), selectedVariant);
            }
            if (layoutConfig != null && layoutConfig.has("position")) {
                try {
                    // ALIGN_START is removed so the horizontal gravity can actually center the
                    // price row. If the "position" value is unreadable, the layout stays as it is.
                    if (layoutConfig.getString("position").equals("center")) {
                        LinearLayout linearLayout=  (LinearLayout) findViewById(R.id.linear_layout_price);
                        RelativeLayout.LayoutParams paramsLinear = (RelativeLayout.LayoutParams) linearLayout.getLayoutParams();
                        paramsLinear.removeRule(RelativeLayout.ALIGN_START);
                        linearLayout.setGravity(Gravity.CENTER_HORIZONTAL);
                        linearLayout.setLayoutParams(paramsLinear);
                        FlowLayout layout = (FlowLayout) findViewById(R.id.flow_layout_price);
                        layout.setGravity(Gravity.CENTER);
                    }
                } catch (Exception e) {
                }
            }
            if (cartJson != null) {
                try {
                    // isNull covers both a missing key and an explicit JSON null, so getBoolean is
                    // only reached when a value exists.
                    if (!cartJson.isNull("display_selected_variant_details") && cartJson.getBoolean("display_selected_variant_details")) {
                        ArrayList<ProductOptions> options = product.getOptionList();
                        ArrayList<ProductOptions> selOptions = selectedVariant.getOptionList();
                        String displayText = "";
                        String notes = "";
                        String translatedNotes = "";
                        // Options are paired by index: product option i names the selected
                        // variant's option i.
                        for (int i = 0; i < selOptions.size(); i++) {
                            String selTextValue = "<b>" + selOptions.get(i).getName() + "</b>";
                            if (!TextUtils.isEmpty(notes)) {
                                notes = notes + ", ";
                            }

                            // This builds text such as "Size - <b>M</b>, Color - <b>Red</b>".
                            notes = notes + options.get(i).getName() + " - " + selTextValue;

                            if (AppConfig.LanguageSettings.enabled && AppConfig.appDetails.getSelectedLanguage() != null && !TextUtils.isEmpty(AppConfig.appDetails.getSelectedLanguage().getLanguage_namespace())) {
                                if (!TextUtils.isEmpty(options.get(i).getTranslated_name())) {
                                    String trName = options.get(i).getTranslated_name();
                                    String trValue =  selOptions.get(i).getTranslated_name();
                                    // Html.fromHtml flattens any markup in the translated value to
                                    // plain text before it is wrapped in bold.
                                    trValue = Html.fromHtml(trValue) + "";
                                    trValue = "<b>" + trValue + "</b>";

                                    if (!TextUtils.isEmpty(translatedNotes)) {
                                        translatedNotes = translatedNotes + ", ";
                                    }

                                    translatedNotes = translatedNotes + trName + " - "  + trValue;
                                }
                            }
                        }
                        // If any option value contains the default title text, nothing is shown.
                        // Both notes and displayText stay empty, so the view is hidden below.
                        if (notes.contains(getResources().getString(R.string.default_title_value))) {
                            notes = "";
                        } else {
                            displayText = translatedNotes;
                        }
                        // When no translation was collected, the untranslated notes are shown
                        // instead.
                        if (TextUtils.isEmpty(displayText)) {
                            displayText = notes;
                        }
                        if (!TextUtils.isEmpty(displayText)) {
                            shippingText.setVisibility(View.VISIBLE);
                            shippingText.setText(Html.fromHtml(displayText));
                        } else {
                            shippingText.setVisibility(View.GONE);
                        }
                    }
                } catch (Exception e) {
                }
            }


            float originalPrice = selectedVariant.getOriginal_price();
            float mainPrice = selectedVariant.getPrice();


            if (showPrice) {
                appDetailsProvider.updatePriceView(this, discountedPriceTextView, selectedVariant, product);
                // The float is turned into text first, e.g. 19.5f becomes "19.5", and then
                // formatted under the "product.price" key.
                String mainPriceFormatted = String.valueOf(mainPrice);
                mainPriceFormatted = cartUtils.formatPrice(mainPriceFormatted, "product.price");
                discountedPriceTextView.setText(mainPriceFormatted);
                discountedPriceTextView.setVisibility(View.VISIBLE);
            } else {
                discountedPriceTextView.setVisibility(View.GONE);
            }
            float discount = selectedVariant.getTotal_discount();

            if (isWishlistEnabled && originalPrice > 0) {
                String originalPriceFormatted = String.valueOf(originalPrice);
                originalPriceFormatted = cartUtils.formatPrice(originalPriceFormatted, "product.compare_at_price");
                comparePriceText.setText(originalPriceFormatted);
                comparePriceText.setVisibility(View.VISIBLE);
            } else {
                comparePriceText.setVisibility(View.GONE);
            }

            if (discount > 0) {
                if (isShareEnabled) {
                    String originalPriceFormatted = String.valueOf(discount);
                    originalPriceFormatted = cartUtils.formatDiscount(originalPriceFormatted);
                    discountPercentTextView.setVisibility(View.VISIBLE);
                    discountPercentTextView.setText(String.format(getString(R.string.msg_percentage_off), originalPriceFormatted));
                }
            } else {
                // With no discount, the compare-at price is hidden even if it was shown just
                // above.
                comparePriceText.setVisibility(View.GONE);
                discountPercentTextView.setVisibility(View.GONE);
            }

            boolean b = selectedVariant.isShippingRequires();
            // Shipping charges above zero are shown as a formatted rate. Zero or less shows the
            // generic shipping-applicable text.
            if (b) {
                buttonLayout.setVisibility(View.VISIBLE);
                if (selectedVariant.getShippingCharges() > 0) {
                    String price = String.valueOf(selectedVariant.getShippingCharges());
                    String shippingPrice = cartUtils.formatPrice(price, "display_price_type_shipping_rate");
                    availabilityText.setText(shippingPrice);
                } else {
                    availabilityText.setText(getResources().getString(R.string.shipping_applicable));
                }
            } else {
                buttonLayout.setVisibility(View.GONE);
            }

            if (!isReviewsLoaded) {
                View reviewLineTop = findViewById(R.id.line_description);
                View reviewLineBottom = findViewById(R.id.line_more_description);
                reviewLineTop.setVisibility(View.GONE);
                reviewLineBottom.setVisibility(View.GONE);
                RelativeLayout reviewLayout = (RelativeLayout) findViewById(R.id.layout_more_info);
                reviewLayout.setVisibility(View.GONE);
            }

            // This runs after the shipping check, so when the product is not wishlisted,
            // buttonLayout stays hidden whatever shipping set.
            if (!isWishlisted) {
                buttonLayout.setVisibility(View.GONE);
            }
        } else {
            buttonLayout.setVisibility(View.GONE);
            discountedPriceTextView.setVisibility(View.GONE);
            comparePriceText.setVisibility(View.GONE);
            discountPercentTextView.setVisibility(View.GONE);
        }
        // This runs whether or not a variant was found.
        updateShopTheLookPrice();
    }

    private void loadOptionNames() {
        try {
            if(selectedVariant!=null) {
                ArrayList<ProductOptions> selOptions = selectedVariant.getOptionList();
                for (int i = 0; i < selOptions.size(); i++) {
                    String name = selOptions.get(i).getName();
                    if (AppConfig.LanguageSettings.enabled && AppConfig.appDetails.getSelectedLanguage() != null && !TextUtils.isEmpty(AppConfig.appDetails.getSelectedLanguage().getLanguage_namespace())) {
                        if (!TextUtils.isEmpty(selOptions.get(i).getTranslated_name())) {
                            name = selOptions.get(i).getTranslated_name();
                        }
                    }
                    // Guards against a variant with more options than selectedOptions has slots.
                    // Extra options are ignored.
                    if(selectedOptions.length>i) {
                        selectedOptions[i] = name;
                    }
                }
            }
        }catch (Exception e){
            // Errors are reported and swallowed, so a failed lookup leaves the earlier names in
            // place.
            new ErrorReportTask(this, e, ErrorConstants.ERROR_TYPE, ErrorConstants.ERROR_SOURCE, getClass().getSimpleName()).execute();
        }
    }

    private void refreshDetails() {
        try {
            // The variant selection is refreshed before the like button, since the button may
            // depend on the current variant.
            updateVariantSelection(false);
            updateLikeButton();
        }catch (Exception e){
            new ErrorReportTask(this, e, ErrorConstants.ERROR_TYPE, ErrorConstants.ERROR_SOURCE, getClass().getSimpleName()).execute();
        }
    }

    private void handleButtonAction() {
        try {
            // Ignore repeated taps within two seconds
            if(SystemClock.elapsedRealtime()-lastUpdateTime<2000)return;
            // The timestamp is taken before the action runs, so a tap that fails still blocks taps
            // for the next two seconds. elapsedRealtime is monotonic, so changing the wall clock
            // cannot reopen the window.
            lastUpdateTime =SystemClock.elapsedRealtime();
            String behaviour = "";
            String element_id = "";
            if(buttonConfig!=null){
                if(buttonConfig.has("behaviour"))
                    behaviour = buttonConfig.getString("behaviour");
                if(buttonConfig.has("id"))
                    element_id = buttonConfig.getString("id");
            }
            // With no configured behaviour, the button falls back to add-to-cart with
            // confirmation.
            if (TextUtils.isEmpty(behaviour)) {
                addToCartWithConfirm(quantity);
            } else {
                if (behaviour.equalsIgnoreCase("buy_now")) {
                    addToCart2(quantity, true, true);
                } else if (behaviour.equalsIgnoreCase("add_to_cart")) {
                    addToCart3();
                } else if (behaviour.equalsIgnoreCase("call_js_function")) {
                    if (integrations.size() > 0 && !TextUtils.isEmpty(element_id)) {
                        for (int i = 0; i < integrations.size(); i++) {
                            IntegrationsModel integr = integrations.get(i);
                            // Integrations are matched to the button's "id" ignoring case. Every
                            // integration with that id receives the script call.
                            if (element_id.equalsIgnoreCase(integr.getIntegration_id())) {
                                try {
                                    ecommerce.plobalapps.preview.cache.AppDetailsProvider mAppDetailsProvider = ecommerce.plobalapps.preview.cache.AppDetailsProvider.getInstance();
                                    JSONObject jsonObject;
                                    // With no signed-in customer, the customer block is built with
                                    // a null address.
                                    if (SDKUtility.getCustomer() != null) {
                                        AddressModel address = SDKUtility.getCustomer().address;
                                         jsonObject = mAppDetailsProvider.buildCustomer(getApplicationContext(), address);
                                    } else {
                                        jsonObject = mAppDetailsProvider.buildCustomer(getApplicationContext(), null);
                                    }

                                    JSONObject payload = new JSONObject();
                                    ecommerce.plobalapps.preview.cache.AppDetailsProvider pdpProvider = ecommerce.plobalapps.preview.cache.AppDetailsProvider.getInstance();
                                    jsonObject.put("x-plobal-shop-url", AppConfig.appDetails.getMyshopify_domain());
                                    jsonObject.put("screen", "pdp");
                                    jsonObject.put("event", "onload");
                                    jsonObject.put("pdp", pdpProvider.buildPdp(getApplicationContext(), product, selectedVariant, quantity, customAttributes));
                                    // If the cart cannot be built, the payload is still sent, just
                                    // without a "cart" entry.
                                    try {
                                        ArrayList<ShoppingCartItem> schedules = getCartItems();
                                        jsonObject.put("cart", pdpProvider.buildCart(getApplicationContext(), schedules, integrations2));
                                    } catch (Exception e) {
                                    }
                                    try {
                                        if (!TextUtils.isEmpty(integr.getIntegration_id())) {
                                            jsonObject.put("element_id", integr.getIntegration_id() );
                                        }
                                        payload.put("json_data", jsonObject);
                                        if(actionConfig!=null) {
                                            // Only the first configured action is run. A missing
                                            // "actions" key throws and skips the script call.
                                            JSONArray actions = actionConfig.getJSONArray("actions");
                                            if (actions != null && actions.length() > 0) {
                                                JSONObject actionItem = actions.getJSONObject(0);
                                                String call = actionItem.getString("call");
                                                if (!TextUtils.isEmpty(call)) {
                                                    // The script can only run when the integration's
                                                    // details object is a View that contains the
                                                    // webview.
                                                    if (integr.getDetailsObject() instanceof View) {
                                                        WebView webView = ((View) integr.getDetailsObject()).findViewById(R.id.webview_1_webview);
                                                        // "all_data" in the configured call is replaced by
                                                        // the whole payload JSON. For example,
                                                        // "javascript:onPdp(all_data)" becomes
                                                        // "onPdp({"json_data":{...}})" once the prefix is
                                                        // stripped below.
                                                        String jsCode = call.replace("all_data", payload.toString());
                                                        // evaluateJavascript runs plain script text, so a
                                                        // "javascript:" URL prefix is removed first.
                                                        jsCode = jsCode.replace("javascript:", "");
                                                        webView.evaluateJavascript(jsCode, new ValueCallback<String>() {
                                                            @Override
                                                            public void onReceiveValue(String s) {
                                                                // The script result is not used
                                                            }
                                                        });
                                                    }
                                                }
                                            }
                                        }

                                    }catch (Exception e){
                                        e.printStackTrace();
                                    }

                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                            loadingLayout.setVisibility(View.GONE);
                        }
                    }
                }
            }
            // Tracking runs after whichever action was taken. Its "element_id" key is separate
            // from the "id" used for matching above, and tracking failures never affect the
            // action.
            try {
                if (buttonConfig != null && !buttonConfig.isNull("title")) {
                    String elementId = "";
                    if (!buttonConfig.isNull("element_id")) {
                        elementId = buttonConfig.getString("element_id");
                    }
                    trackProductEvent(buttonConfig.getString("title") + "",elementId);
                }
            }catch (Exception e){

            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }
    private String sellingPlanId = "";
    private String purchaseType = "0";
    private boolean inWishlist = false;
    private boolean showShipping = true;
    private AppConfigManager eventManager;
    RelativeLayout relativeLayout;
    boolean flag;

    /**
     * Walks every entry of the "actions" array and dispatches on two params flags. With
     * with_customer_details true, with_cart_details true goes straight to buyNow(false), and false
     * first copies cart item properties into customAttributes and then calls buyNow(false). With
     * with_customer_details false, with_cart_details picks the request: true builds a Shopify
     * action payload from the local cart, false posts params.data unchanged. Any exception, such
     * as a missing "url" or a non-boolean flag, ends the whole loop with no further actions run.
     */
    private void handleActions() {
        try {

            if (actionConfig != null && actionConfig.has("actions")) {
                JSONArray actionsArray = actionConfig.getJSONArray("actions");
                for (int i = 0; i < actionsArray.length(); i++) {
                    JSONObject action = actionsArray.getJSONObject(i);
                    if (action.has("params")) {
                        JSONObject params = action.getJSONObject("params");
                        if (params.has("with_customer_details")) {
                            boolean withCustomerDetails = params.getBoolean("with_customer_details");

                            // When with_cart_details is absent, this action does nothing.
                            if (withCustomerDetails == true) {
                                if (params.has("with_cart_details")) {
                                    if (params.getBoolean("with_cart_details") == true) {
                                        buyNow(false);
                                    } else {
                                        if (params.has("data")) {
                                            JSONObject dataObject = params.getJSONObject("data");
                                            if (dataObject.has("json_data")) {
                                                JSONObject jsonDataObject = dataObject.getJSONObject("json_data");
                                                if (jsonDataObject.has("cart")) {
                                                    JSONObject cartObject = jsonDataObject.getJSONObject("cart");
                                                    JSONArray items = cartObject.getJSONArray("items");
                                                    // Properties from every cart item go into the same
                                                    // map, so a key repeated across items keeps the last
                                                    // item's value.
                                                    for (int j = 0; j < items.length(); j++) {
                                                        JSONObject item = items.getJSONObject(j);
                                                        if (item.has("properties")) {
                                                            JSONObject properties = item.getJSONObject("properties");
                                                            Iterator<String> iterator = properties.keys();
                                                            while (iterator.hasNext()) {
                                                                String key = iterator.next();
                                                                // A property that cannot be read as a string is
                                                                // skipped, and the remaining keys are still copied.
                                                                try {
                                                                    String value = properties.getString(key);
                                                                    customAttributes.put(key, value);
                                                                } catch (Exception e) {
                                                                }
                                                            }
                                                        }
                                                    }
                                                }
                                            }
                                        }
                                        buyNow(false);
                                    }
                                }
                            } else {
                                if (params.has("with_cart_details")) {
                                    if (params.getBoolean("with_cart_details") == true) {
                                        AppDetailsProvider appDetailsProvider = AppDetailsProvider.getInstance();
                                        // The address is passed as null, so the base payload
                                        // carries no address.
                                        JSONObject payload = appDetailsProvider.createBasePayload(getApplicationContext(), (AddressModel) null);
                                        // If either field cannot be added, the request still goes
                                        // out with whatever the payload already holds.
                                        try {
                                            payload.put("screen", "pdp");
                                            payload.put("cart", appDetailsProvider.createCartPayload(getApplicationContext(),
                                                    product, selectedVariant, quantity, customAttributes));
                                        } catch (Exception ignored) {
                                        }
                                        // The overlay is made transparent so the page stays
                                        // visible while the request runs.
                                        loadingLayout.setVisibility(View.VISIBLE);
                                        loadingLayout.setBackgroundColor(Color.TRANSPARENT);
                                        ShopifyActionRequest apiRequest = new ShopifyActionRequest(params.getString("url"), payload);
                                        // observeOn puts the callbacks on the main thread so they
                                        // can touch views. subscribeOn puts the network call on
                                        // the io scheduler. Their order in the chain does not
                                        // change either effect.
                                        apiRequest.execute().observeOn(AndroidSchedulers.mainThread()).subscribeOn(Schedulers.io()).subscribe(new Observer<JSONObject>() {
                                            @Override
                                            public void onSubscribe(Disposable d) {

                                            }

                                            @Override
                                            public void onNext(JSONObject response) {
                                                handleCartResponse(response);
                                            }

                                            public void handleCartResponse(JSONObject cartResponse) {
                                                try {
                                                    loadingLayout.setVisibility(View.GONE);
                                                    ShoppingCartItem cartItem = new ShoppingCartItem();
                                                    cartItem.setProduct(product);
                                                    cartItem.setQuantity(quantity);
                                                    cartItem.setAvailableForSale(true);
                                                    cartItem.setVariantIndex(retryCount);
                                                    cartItem.setVariant_id(selectedVariant.getVariants_Id());
                                                    cartItem.setSelling_plan_id(sellingPlanId);
                                                    cartItem.setSubscriptionOnly(purchaseType);
                                                    // Attributes are attached only when at least one was
                                                    // collected. An empty map leaves the cart item
                                                    // without them.
                                                    if (customAttributes.size() > 0) {
                                                        cartItem.setCustomAttributes(customAttributes);
                                                    }
                                                    appConfigManager.saveCartItem(cartItem);

                                                    // Checkout opens through MainActivityContainer with
                                                    // container_id "4" and the server response embedded
                                                    // as elements_json. Request code 301 identifies this
                                                    // result when checkout returns.
                                                    JSONObject container = new JSONObject();
                                                    container.put("feature_name", getString(R.string.title_checkout));
                                                    container.put("container_id", "4");
                                                    container.put("elements_json", cartResponse);
                                                    Intent checkoutIntent = new Intent(getApplicationContext(), MainActivityContainer.class);
                                                    checkoutIntent.putExtra("feature_details", container.toString());
                                                    startActivityForResult(checkoutIntent, 301);
                                                    overridePendingTransition(R.anim.shopify_right_in, R.anim.shopify_left_out);

                                                } catch (JSONException e) {
                                                    e.printStackTrace();
                                                }
                                            }

                                            @Override
                                            public void onError(Throwable e) {
                                                loadingLayout.setVisibility(View.GONE);
                                            }

                                            @Override
                                            public void onComplete() {

                                            }
                                        });
                                    } else {
                                        JSONObject payload = params.getJSONObject("data");
                                        loadingLayout.setVisibility(View.VISIBLE);
                                        loadingLayout.setBackgroundColor(Color.TRANSPARENT);
                                        JSONObject headerMap = new JSONObject();
                                        // Sent as a decimal string, so 785 goes out as "785".
                                        long versionNo = 785;
                                        try {
                                            headerMap.put("Version-No", String.valueOf(versionNo));
                                        } catch (Exception e) {

                                        }
                                        JsonApiRequest apiRequest = new JsonApiRequest(params.getString("url"), payload, headerMap);
                                        apiRequest.execute().observeOn(AndroidSchedulers.mainThread()).subscribeOn(Schedulers.io()).subscribe(new DisposableObserver<String>() {
                                            @Override
                                            public void onNext(String response) {
                                                handleCartResponse(response);
                                            }

                                            public void handleCartResponse(String cartResponse) {
                                                // A null or empty body skips everything here,
                                                // including hiding the loading overlay.
                                                if (!TextUtils.isEmpty(cartResponse)) {
                                                    loadingLayout.setVisibility(View.GONE);
                                                    try {
                                                        // Unlike the Shopify path, this item sets no sale
                                                        // flag, selling plan or purchase type.
                                                        ShoppingCartItem cartItem = new ShoppingCartItem();
                                                        cartItem.setProduct(product);
                                                        cartItem.setQuantity(quantity);
                                                        cartItem.setVariantIndex(retryCount);
                                                        cartItem.setVariant_id(selectedVariant.getVariants_Id());
                                                        if (customAttributes.size() > 0) {
                                                            cartItem.setCustomAttributes(customAttributes);
                                                        }
                                                        appConfigManager.saveCartItem(cartItem);
                                                        // The body is parsed only after saveCartItem. A body
                                                        // that is not valid JSON still leaves the item
                                                        // saved, but no checkout opens.
                                                        JSONObject jsonObject = new JSONObject(cartResponse);
                                                        JSONObject container = new JSONObject();
                                                        container.put("feature_name", getString(R.string.title_checkout));
                                                        container.put("container_id", "4");
                                                        container.put("elements_json", jsonObject);
                                                        Intent checkoutIntent = new Intent(getApplicationContext(), MainActivityContainer.class);
                                                        checkoutIntent.putExtra("feature_details", container.toString());
                                                        startActivityForResult(checkoutIntent, 301);
                                                        overridePendingTransition(R.anim.shopify_right_in, R.anim.shopify_left_out);
                                                    } catch (JSONException e) {
                                                        e.printStackTrace();
                                                    }
                                                }
                                            }

                                            @Override
                                            public void onError(Throwable t) {
                                                loadingLayout.setVisibility(View.GONE);
                                            }

                                            @Override
                                            public void onComplete() {

                                            }
                                        });
                                    }
                                }
                            }
                        }
                    }
                }
            }
        } catch (Exception e) {
        }
    }


    /**
     * Resolves selectedVariant from selectedVariantId and sets the cart buttons' stock state. It
     * does nothing when the product has no variants. selectedOptions must have an entry at
     * selectedOptionIndex, or the lookup throws ArrayIndexOutOfBoundsException.
     */
    private void updateVariantSelection(boolean fetchVariantIndex) {
        if (product.getVariantList() != null && product.getVariantList().size() > 0) {
            selectedVariant = variantHelper.findVariant(product, selectedVariantId);

            String selectedOptionValue = selectedOptions[selectedOptionIndex];
            // With no option name, the bottom label keeps its previous text.
            if (!TextUtils.isEmpty(selectedOptionName)) {
                bottomVariantTextView.setText(selectedOptionName + " : " + selectedOptionValue);
            }
            // Stock is checked only when the variant tracks quantity. Otherwise the button is
            // enabled.
            if (selectedVariant != null && selectedVariant.isQuantityCheck()) {
                // A quantity above 0 is in stock. On the "zepo" platform a quantity of -1 also
                // counts as in stock, while 0 and other negatives count as out of stock. On other
                // platforms any quantity of 0 or less is out of stock.
                if (selectedVariant.getQuantity() > 0) {
                    setButtonOutOfStock(false);
                    updateCartButtons(selectedVariant);
                } else if (AppConfig.appDetails.getPlatform().equalsIgnoreCase("zepo")) {
                    if (selectedVariant.getQuantity() == -1) {
                        setButtonOutOfStock(false);
                    } else {
                        setButtonOutOfStock(true);
                    }
                } else {
                    setButtonOutOfStock(true);
                }
            } else {
                setButtonOutOfStock(false);
                // With no matching variant the button is enabled, but its labels keep whatever
                // they showed before.
                if (selectedVariant != null) {
                    updateCartButtons(selectedVariant);
                }
            }
        }
    }

    /**
     * Switches the CTA bar between the purchasable and out-of-stock states. Both buttons sit in
     * one horizontal LinearLayout sized by weight. Two weight-1 children split the row in half,
     * and a lone weight-2 child fills it.
     */
    public void setButtonOutOfStock(boolean isOutOfStock) {
        AnalyticsLogger.logEvent("PDPg-setButtonOutOFStock-isOutOFStock-" + isOutOfStock);

        if (!isOutOfStock) {
            bottomAddToCartLayout.setEnabled(true);
            bottomAddToCartButton.setText(addToCartText);
            bottomAddToCartLayout.setBackgroundColor(ContextCompat.getColor(this, R.color.pdp_add_to_cart_background_color));
            bottomAddToCartButton.setTextColor(ContextCompat.getColor(this, R.color.pdp_add_to_cart_text_color));
            addToCartButton.setTextColor(ContextCompat.getColor(this, R.color.pdp_add_to_cart_text_color));
            addToCartIcon.setVisibility(View.VISIBLE);
            bottomAddToCartIcon.setVisibility(View.GONE);
            arrowIcon.setVisibility(View.GONE);
            bottomArrowIcon.setVisibility(View.GONE);
            // The showBuyNow and showShipping flags pick the layout. Both true gives two equal
            // halves. Only shipping puts the bottom add-to-cart at weight 2. Only buy now puts
            // addToCartLayout at weight 2. Neither hides the bar.
            if (showBuyNow || showShipping) {
                bottomActionsLayout.setVisibility(View.VISIBLE);
                if (showBuyNow && showShipping) {
                    // The width is 0 so that weight alone decides the split, not content width.
                    LinearLayout.LayoutParams lp2 = new LinearLayout.LayoutParams(0, RelativeLayout.LayoutParams.MATCH_PARENT);
                    lp2.weight = 1f;
                    // The "padding" style adds a top_margin_10 gap at the end of the first button.
                    if (!TextUtils.isEmpty(ctaType) && ctaType.equalsIgnoreCase("padding")) {
                        lp2.setMarginEnd((int) getResources().getDimension(R.dimen.top_margin_10));
                    }
                    bottomAddToCartLayout.setLayoutParams(lp2);
                    bottomAddToCartLayout.setVisibility(View.VISIBLE);
                    addToCartLayout.setVisibility(View.VISIBLE);
                    LinearLayout.LayoutParams lp3 = new LinearLayout.LayoutParams(0, RelativeLayout.LayoutParams.MATCH_PARENT);
                    lp3.weight = 1f;
                    addToCartLayout.setLayoutParams(lp3);
                    addToCartLayout.setBackgroundColor(ContextCompat.getColor(this, R.color.solid_style_background_color));
                    addToCartContainer.setVisibility(View.GONE);
                    // In the "addtocart_variant_option" style, the container holding the variant
                    // options replaces the single add-to-cart button. This happens unless there is
                    // exactly one option and either it holds the default-title value or it is not
                    // the selected option.
                    if (!TextUtils.isEmpty(ctaType) && ctaType.equalsIgnoreCase("addtocart_variant_option")) {
                        ArrayList<ProductOptions> options = productOptions;
                        boolean isAddParams = true;
                        // When options depend on each other, only the options filtered against the
                        // current selection and showOutOfStock are considered.
                        if (AppConfig.appDetails.is_dependant_product_options()) {
                            options = appDetailsProvider.filterOptions(product, productOptions, selectedOptions, showOutOfStock);
                        }
                        if (options != null) {
                            if (options.size() == 1) {
                                // A single option whose values contain the default-title string is
                                // treated as having no real choice, so no option container is
                                // shown.
                                isAddParams = !options.get(0).getValues().contains(getString(R.string.default_title_value));
                                if (!(selectedOptionName.equalsIgnoreCase(options.get(0).getName()))) {
                                    isAddParams = false;
                                }
                            }
                        }
                        if (isAddParams) {
                            addToCartLayout.setVisibility(View.GONE);
                            addToCartContainer.setVisibility(View.VISIBLE);
                            if (attributeNames == null || attributeNames.size() < 0) {
                                LinearLayout.LayoutParams lp22 = new LinearLayout.LayoutParams(0, RelativeLayout.LayoutParams.MATCH_PARENT);
                                lp22.weight = 2f;
                                bottomAddToCartLayout.setLayoutParams(lp22);
                                bottomAddToCartLayout.setVisibility(View.VISIBLE);
                                addToCartLayout.setVisibility(View.GONE);
                                addToCartContainer.setVisibility(View.GONE);
                            }
                        }
                    }
                } else if (!showBuyNow && showShipping) {
                    LinearLayout.LayoutParams lp2 = new LinearLayout.LayoutParams(0, RelativeLayout.LayoutParams.MATCH_PARENT);
                    lp2.weight = 2f;
                    bottomAddToCartLayout.setLayoutParams(lp2);
                    bottomAddToCartLayout.setVisibility(View.VISIBLE);
                    addToCartLayout.setVisibility(View.GONE);
                } else if (showBuyNow && !showShipping) {
                    LinearLayout.LayoutParams lp2 = new LinearLayout.LayoutParams(0, RelativeLayout.LayoutParams.MATCH_PARENT);
                    lp2.weight = 2f;
                    addToCartLayout.setLayoutParams(lp2);
                    addToCartLayout.setVisibility(View.VISIBLE);
                    bottomAddToCartLayout.setVisibility(View.GONE);
                }
            } else {
                bottomActionsLayout.setVisibility(View.GONE);
            }
        } else {
            // Out of stock, both buttons read outOfStock in gray and the bottom layout is
            // disabled. The bar stays visible whatever showBuyNow and showShipping say.
            bottomAddToCartButton.setText(getString(R.string.outOfStock));
            bottomAddToCartButton.setTextColor(ContextCompat.getColor(this, R.color.text_new_gray_color));
            bottomAddToCartLayout.setEnabled(false);
            addToCartButton.setText(getString(R.string.outOfStock));
            addToCartButton.setTextColor(ContextCompat.getColor(this, R.color.text_new_gray_color));
            bottomAddToCartLayout.setBackgroundColor(ContextCompat.getColor(this, R.color.divider_gray_color));
            addToCartIcon.setVisibility(View.GONE);
            bottomAddToCartIcon.setVisibility(View.GONE);
            arrowIcon.setVisibility(View.GONE);
            bottomArrowIcon.setVisibility(View.GONE);
            bottomActionsLayout.setVisibility(View.VISIBLE);
            LinearLayout.LayoutParams lp2;
            // When attribute names exist, the disabled button shares the row at weight 1 with the
            // attribute container. Otherwise it fills the row.
            if (attributeNames != null && attributeNames.size() > 0) {
                lp2 = new LinearLayout.LayoutParams(0, RelativeLayout.LayoutParams.MATCH_PARENT);
                lp2.weight = 1f;
                addToCartContainer.setVisibility(View.VISIBLE);
            } else {
                lp2 = new LinearLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
                lp2.weight = 2f;
            }
            bottomAddToCartLayout.setLayoutParams(lp2);
            bottomAddToCartLayout.setVisibility(View.VISIBLE);
            addToCartLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Sets the wishlist icon. In by-variant mode the favourite is matched on product plus
     * selectedVariantId, and the icon is tagged "like" or "unlike". Otherwise matching is per
     * product and inWishlist follows the result. Any exception leaves the icon as it was.
     */
    private void updateLikeButton() {
        try {
            Bitmap originalLikeIcon;
            if (((AppConfig.ConfigFlags) null).wishlistByVariant) {
                // Without a selected variant and id, the icon is left unchanged.
                if (selectedVariant != null && !TextUtils.isEmpty(selectedVariantId)) {
                    AppConfigManager eventManager = new AppConfigManager();
                    if (eventManager.findFavouriteIndex(product, selectedVariantId) != -1) {
                        originalLikeIcon = BitmapFactory.decodeResource(context.getResources(), R.drawable.like_icon_hover);
                        wishListIcon.setImageBitmap(originalLikeIcon);
                        wishListIcon.setTag("like");
                    } else {
                        originalLikeIcon = BitmapFactory.decodeResource(context.getResources(), R.drawable.like_icon);
                        wishListIcon.setImageBitmap(originalLikeIcon);
                        wishListIcon.setTag("unlike");

                    }
                }
            } else {
                // findProductIndex returns -1 when the product is not in the wishlist.
                int index = eventManager.findProductIndex(product);
                if (index != -1) {
                    inWishlist = true;
                    // In the wishlist the icon shows blurredBitmap, otherwise likeIcon. Both must
                    // be loaded before this runs, because a null bitmap clears the icon.
                    wishListIcon.setImageBitmap(blurredBitmap);
                } else {
                    inWishlist = false;
                    wishListIcon.setImageBitmap(likeIcon);

                }

            }
        } catch (Exception e) {
        }
    }

    /**
     * Forwards to the three-argument overload with this screen's messenger.
     */
    @Override
    public void sendMessage(int what, Bundle bundle) {
        sendRequest(what, bundle, messenger);
    }
    private String emptyText = "";


    private void showRelatedProducts(Message msg) {
        try {
            Bundle bundle = msg.getData();
            boolean isSuccess = bundle.getBoolean("REQUEST_STATUS");
            String type = bundle.getString(context.getString(R.string.type));
            boolean refreshMetaField = true;
            switch (type) {
                case "Upsell":
                case "CrossSell":
                case "BoughtTogether":
                case "Related":
                case "RecentViews":
                    IntegrationsModel integrationsModel = (IntegrationsModel) bundle.getSerializable(getString(R.string.integrations));
                    View lastView = (View) integrationsModel.getDetailsObject();
                    RelativeLayout progressBarLayout = lastView.findViewById(R.id.horizontal_scroll_products_progressbar_relativelayout);
                    progressBarLayout.setVisibility(View.GONE);
                    if (isSuccess) {
                        ArrayList<ProductModel> mProductList = bundle.getParcelableArrayList(getString(R.string.list));
                        lastView.findViewById(R.id.horizontal_scroll_products_relativeLayout).setVisibility(View.VISIBLE);
                        RecyclerView recyclerView2 = lastView.findViewById(R.id.horizontal_scroll_products_recyclerView);
                        recyclerView2.setLayoutManager(new LinearLayoutManager(this, 0, false));
                        recyclerView2.setHasFixedSize(true);
                        final ProductListAdapter adapter = new ProductListAdapter(getApplicationContext(),
                                mProductList, type, getString(R.string.tag_analytics_pdp), customerJson, isTransparentBackground);
                        recyclerView2.setAdapter(adapter);
                        if (refreshMetaField && metafieldIdentifiers != null && metafieldIdentifiers.size() > 0) {
                            refreshMetaField = false;
                            appDetailsProvider.fetchDetails(getApplicationContext(), mProductList, source, true, false, metafieldIdentifiers, new TaskCallback() {
                                @Override
                                public void onTaskCompleted(Object response) {
                                    if (adapter != null)
                                        adapter.notifyDataSetChanged();
                                }

                                @Override
                                public void onTaskFailed(Object response) {
                                }
                            });

                        }
                        if (refreshMetaField && cartUtils.isCheckoutEnabled()) {
                            appDetailsProvider.fetchDetails(getApplicationContext(), mProductList, source, true, true, metafieldIdentifiers, new TaskCallback() {
                                @Override
                                public void onTaskCompleted(Object response) {
                                    if (adapter != null)
                                        adapter.notifyDataSetChanged();
                                }

                                @Override
                                public void onTaskFailed(Object response) {
                                }
                            });
                        }
                        if (hasRelatedLoader) {
                            loadRelatedProducts(mProductList, adapter);
                        }
                    } else {
                        contentLayout.removeView(lastView);
                    }
                    break;
            }
        } catch (Exception e) {
        }
    }

    private void loadDescription(Message msg) {
        descriptionWebView.getSettings().setUserAgentString(descriptionWebView.getSettings().getUserAgentString() + " " + getString(R.string.native_useragent));
        try {
            if (isTransparentBackground)
                descriptionWebView.setBackgroundColor(getResources().getColor(R.color.pdp_background_color_transparent));
            Bundle bundle2 = msg.getData();
            boolean isSuccess = bundle2.getBoolean("REQUEST_STATUS");
            boolean isUrl = bundle2.getBoolean(getString(R.string.is_desc_url),false);
            if (isSuccess) {
                String productDescription = product.getDescription();
                if (AppSettings.LanguageSettings.enabled) {
                    if (product.language_api_called && !TextUtils.isEmpty(product.product_selected_lang_description)) {
                        productDescription = product.product_selected_lang_description;
                    }
                }
                String productDetailsContent = bundle2.getString(getString(R.string.bundle_pdp_desc), productDescription);
                descriptionWebView.getSettings().setJavaScriptEnabled(true);
                descriptionWebView.getSettings().setDomStorageEnabled(true);
                WebView.setWebContentsDebuggingEnabled(true);
                if(isUrl){
                    if (TextUtils.isEmpty(productDetailsContent) || productDetailsContent.equalsIgnoreCase("null")) {
                        descriptionLayout2.setVisibility(View.GONE);
                        return;
                    }
                    descriptionWebView.setVisibility(View.GONE);
                    progressBar.setVisibility(View.VISIBLE);
                    descriptionWebView.setWebViewClient(new HostWebViewClient(productDetailsContent));
                    descriptionWebView.loadUrl(productDetailsContent);
                    return;
                }
                // a missing flag is treated like false
                boolean isWithCss = false;
                if (bundle2.containsKey(getString(R.string.is_desc_with_css))) {
                    isWithCss = bundle2.getBoolean(getString(R.string.is_desc_with_css));
                }
                if (!isWithCss) {

                    if (TextUtils.isEmpty(productDetailsContent) || productDetailsContent.equalsIgnoreCase("null")) {
                        descriptionLayout2.setVisibility(View.GONE);
                        return;
                    }
                    productDetailsContent = productDetailsContent.replace("\\\"", "\"");
                    productDetailsContent = productDetailsContent.replace("\\n", "");
                    String css = "<style>table, td , tr, img, iframe, video, body, form, label, div, th, canvas, article, section {width:95%!important; height:auto!important;}";
                    css += "</style>";
                    productDetailsContent = productDetailsContent + css;
                    descriptionWebView.loadDataWithBaseURL((String) null, productDetailsContent, "text/html; charset=utf-8", "utf8", (String) null);
                    descriptionLayout2.setVisibility(View.VISIBLE);
                } else {
                    if (TextUtils.isEmpty(productDetailsContent) || productDetailsContent.equalsIgnoreCase("null")) {
                        descriptionLayout2.setVisibility(View.GONE);
                        return;
                    }
                    productDetailsContent = productDetailsContent.replace("\\\"", "\"");
                    productDetailsContent = productDetailsContent.replace("\\n", "");
                    productDetailsContent = productDetailsContent.replace("#", "%23");
                    descriptionLayout2.setVisibility(View.VISIBLE);
                    descriptionWebView.loadData(productDetailsContent, "text/html; charset=UTF-8", null);
                }
            } else {
                descriptionLayout2.setVisibility(View.GONE);
            }

        } catch (Exception e) {
            descriptionLayout2.setVisibility(View.GONE);
        }

    }

    private void startBuyNowCheckout(Message msg) {
        try {
            Bundle bundle = msg.getData();
            boolean isSuccess = bundle.getBoolean("REQUEST_STATUS");
            loadingLayout.setVisibility(View.GONE);
            if (isSuccess) {
                try {
                    PaymentOptionsModel paymentOptionModel = new PaymentOptionsModel();
                    paymentOptionModel.setName("Other");
                    paymentOptionModel.setId("other");

                    JSONObject json = new JSONObject();
                    json.put("feature_name", getString(R.string.title_checkout));
                    json.put("container_id", "1");
                    Intent intent = new Intent(this, MainActivityContainer.class);
                    intent.putExtra("feature_details", json.toString());
                    intent.putExtra("payment_amount", getSelectedVariantPrice());
                    intent.putExtra("orderId", String.valueOf(0));
                    intent.putExtra(getString(R.string.tag_payment_model), paymentOptionModel);
                    intent.putExtra(getString(R.string.tag_is_from_buy_now), true);
                    startActivityForResult(intent, 301);
                    overridePendingTransition(R.anim.shopify_right_in, R.anim.shopify_left_out);

                } catch (Exception e) {
                    new ErrorReportTask(this, e, ErrorConstants.TAG, ErrorConstants.MESSAGE, getClass().getSimpleName());
                }
            } else if (bundle.containsKey(getString(R.string.message))) {
                String message = bundle.getString(getString(R.string.message));
                showValidationFailedPopup(message);
            }

        } catch (Exception e) {
            new ErrorReportTask(this, e, ErrorConstants.TAG, ErrorConstants.MESSAGE, getClass().getSimpleName()).execute();
        }
    }

    private void handleLoginResult(Message msg) {
        try {
            Bundle bundle = msg.getData();
            boolean isSuccess = bundle.getBoolean("REQUEST_STATUS");
            loadingLayout.setVisibility(View.GONE);
            if (isSuccess) {
                String requestId = bundle.getString("ID");
                if (requestId.equalsIgnoreCase(getString(R.string.get_view_type))) {
                    boolean isNativeCheckout = bundle.getBoolean(getString(R.string.get_view_type));
                    if (isNativeCheckout) {
                        if (bundle.containsKey("TAG")) {
                            String checkoutType = bundle.getString("TAG");
                            if (!TextUtils.isEmpty(ErrorConstants.versionTag) && ErrorConstants.versionTag.equalsIgnoreCase("version_1")) {
                                showPaymentSheet(checkoutType);
                            } else if (checkoutType.equalsIgnoreCase(getString(R.string.required)) ||
                                    checkoutType.equalsIgnoreCase(getString(R.string.optional))) {
                                boolean isLoggedIn = bundle.getBoolean(getString(R.string.is_user_loged_in));
                                if (isLoggedIn) {
                                    float total = getSelectedVariantPrice();
                                    trackPrice(total);
                                    Intent intent = new Intent(this, OnePageCheckoutActivity.class);
                                    if (orderAttributes.size() != 0) {
                                        intent.putExtra("order_attributes", orderAttributes);
                                    }
                                    if (checkoutHooks.containsKey("setCheckoutBehaviourWithAddress")) {
                                        intent.putExtra("hooks", checkoutHooks);
                                    }
                                    intent.putExtra(getString(R.string.tag_is_from_buy_now), true);
                                    intent.putExtra("payment_amount", total);
                                    startActivityForResult(intent, 300);
                                    overridePendingTransition(R.anim.shopify_right_in, R.anim.shopify_left_out);
                                } else {
                                    if (!MyApplication.getInstance().handleCustomLogin(this)) {
                                        float total = getSelectedVariantPrice();
                                        Intent intent = new Intent(this, LoginActivity.class);
                                        if (checkoutHooks.containsKey("setCheckoutBehaviourWithAddress")) {
                                            intent.putExtra("hooks", checkoutHooks);
                                        }
                                        if (orderAttributes.size() != 0) {
                                            intent.putExtra("order_attributes", orderAttributes);
                                        }
                                        intent.putExtra("isFromPlaceOrder", true);
                                        intent.putExtra(getString(R.string.tag_is_from_buy_now), true);
                                        intent.putExtra("payment_amount", total);
                                        intent.putExtra(getString(R.string.tag_analytics_macro_source_screen), getString(R.string.tag_source_screen_buy_now));
                                        if (checkoutType.equalsIgnoreCase(getString(R.string.optional))) {
                                            intent.putExtra("is_guest_login", true);
                                        } else {
                                            intent.putExtra("is_guest_login", false);
                                        }
                                        startActivityForResult(intent, 201);
                                        overridePendingTransition(R.anim.shopify_right_in, R.anim.shopify_left_out);
                                    }
                                }
                            } else {
                                Intent intent = new Intent(this, GuestLoginActivity.class);
                                intent.putExtra(getString(R.string.tag_is_from_buy_now), true);
                                if (checkoutHooks.containsKey("setCheckoutBehaviourWithAddress")) {
                                    intent.putExtra("hooks", checkoutHooks);
                                }
                                if (orderAttributes.size() != 0) {
                                    intent.putExtra("order_attributes", orderAttributes);
                                }
                                intent.putExtra("isFromPlaceOrder", true);
                                intent.putExtra("is_guest_login", true);
                                startActivityForResult(intent, 203);
                                overridePendingTransition(R.anim.shopify_right_in, R.anim.shopify_left_out);
                            }
                        }
                    } else if (preferences.getBoolean(getString(R.string.tag_isNativeLogin), false)) {
                        if (bundle.containsKey("TAG")) {
                            String checkoutType = bundle.getString("TAG");
                            if (checkoutType.equalsIgnoreCase(getString(R.string.required)) ||
                                    checkoutType.equalsIgnoreCase(getString(R.string.optional))) {
                                boolean isLoggedIn = bundle.getBoolean(getString(R.string.is_user_loged_in));
                                if (isLoggedIn) {
                                    // logged in users continue to the web checkout
                                    try {
                                        loadingLayout.setVisibility(View.VISIBLE);
                                        loadingLayout.setBackgroundColor(Color.TRANSPARENT);
                                        Bundle bundle2 = new Bundle();

                                        bundle2.putSerializable("TAG", getResources().getString(R.string.webview));
                                        if (orderAttributes.size() != 0) {
                                            bundle2.putSerializable("order_attributes", orderAttributes);
                                        }

                                        sendMessage(43, bundle2);
                                    } catch (Exception ex) {
                                    }
                                } else if (!MyApplication.getInstance().handleCustomLogin(this)) {
                                    float total = getSelectedVariantPrice();
                                    Intent intent = new Intent(this, LoginActivity.class);
                                    if (checkoutHooks.containsKey("setCheckoutBehaviourWithAddress")) {
                                        intent.putExtra("hooks", checkoutHooks);
                                    }
                                    if (orderAttributes.size() != 0) {
                                        intent.putExtra("order_attributes", orderAttributes);
                                    }
                                    intent.putExtra("isFromPlaceOrder", true);
                                    intent.putExtra(getString(R.string.tag_is_from_buy_now), true);
                                    intent.putExtra("payment_amount", total);
                                    intent.putExtra(getString(R.string.tag_analytics_macro_source_screen), getString(R.string.tag_source_screen_buy_now));
                                    if (checkoutType.equalsIgnoreCase(getString(R.string.optional))) {
                                        intent.putExtra("is_guest_login", true);
                                    } else {
                                        intent.putExtra("is_guest_login", false);
                                    }
                                    startActivityForResult(intent, 201);
                                    overridePendingTransition(R.anim.shopify_right_in, R.anim.shopify_left_out);
                                }
                            } else {
                                Intent intent = new Intent(this, GuestLoginActivity.class);
                                intent.putExtra(getString(R.string.tag_is_from_buy_now), true);
                                if (checkoutHooks.containsKey("setCheckoutBehaviourWithAddress")) {
                                    intent.putExtra("hooks", checkoutHooks);
                                }
                                if (orderAttributes.size() != 0) {
                                    intent.putExtra("order_attributes", orderAttributes);
                                }
                                intent.putExtra("isFromPlaceOrder", true);
                                intent.putExtra("is_guest_login", true);
                                startActivityForResult(intent, 203);
                                overridePendingTransition(R.anim.shopify_right_in, R.anim.shopify_left_out);
                            }
                        }
                    } else {
                        try {
                            Bundle bundle2 = new Bundle();
                            bundle2.putSerializable("TAG", getResources().getString(R.string.webview));
                            if (orderAttributes.size() != 0) {
                                bundle2.putSerializable("order_attributes", orderAttributes);
                            }
                            sendMessage(43, bundle2);
                        } catch (Exception ex) {
                        }
                    }
                }
            } else if (NetworkUtils.isNetworkAvailable()) {
                showRetryDialog();
            } else {
                showInternetError(getString(R.string.check_internet));
            }
        } catch (Exception e) {
            new ErrorReportTask(this, e, ErrorConstants.TAG, ErrorConstants.MESSAGE, getClass().getSimpleName()).execute();
        }
    }

    private void showRetryDialog() {
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(
                this);
        alertDialogBuilder.setMessage(getResources().getString(R.string.customer_account_detail_fail)).setPositiveButton(R.string.tryagain, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
                try {
                    loadingLayout.setVisibility(View.VISIBLE);
                    loadingLayout.setBackgroundColor(Color.TRANSPARENT);
                    Bundle bundle = new Bundle();
                    bundle.putString("ID", getString(R.string.get_view_type));
                    sendMessage(16, bundle);
                } catch (Exception e) {
                    new ErrorReportTask(ProductDetailsActivity.this, e, ErrorConstants.TAG, ErrorConstants.MESSAGE, getClass().getSimpleName()).execute();
                }
            }
        }).setNegativeButton(getString(R.string.btn_close), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface arg0, int arg1) {
                arg0.dismiss();
            }
        });
        AlertDialog alert = alertDialogBuilder.create();
        alert.setCancelable(false);
        alert.show();
    }
}
