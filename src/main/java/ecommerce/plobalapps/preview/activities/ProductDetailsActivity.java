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
import com.shopify.buy3.Storefront;
import ecommerce.plobalapps.preview.cache.AnalyticsLogger;
import ecommerce.plobalapps.preview.cache.AppDetailsProvider;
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
import plobalapps.android.baselib.callbacks.TaskCallback;
import plobalapps.android.baselib.model.ImageInfo;
import plobalapps.android.baselib.model.IntegrationsModel;
import plobalapps.android.baselib.model.LocalCart;
import plobalapps.android.baselib.model.ProductModel;
import plobalapps.android.baselib.model.ProductOptions;
import plobalapps.android.baselib.model.Variant;
import android.Manifest;
import android.animation.AnimatorInflater;
import android.app.Activity;
import android.content.ClipData;
import android.content.ComponentName;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.BitmapFactory;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.os.Environment;
import android.os.IBinder;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.text.Html;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.webkit.CookieManager;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebViewClient;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Spinner;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.graphics.drawable.RoundedBitmapDrawable;
import androidx.core.graphics.drawable.RoundedBitmapDrawableFactory;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.viewpager.widget.PagerAdapter;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.transition.Transition;
import com.codeforvictory.android.superimageview.SuperImageView;
import com.codeforvictory.android.superimageview.crop.CroppedImage;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.android.material.textfield.TextInputLayout;
import com.google.gson.Gson;
import com.pierfrancescosoffritti.androidyoutubeplayer.core.activity.YoutubeFullScreenActivity;
import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.PlayerConstants;
import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.YouTubePlayer;
import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.listeners.AbstractYouTubePlayerListener;
import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.listeners.FullscreenListener;
import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.utils.YouTubePlayerUtils;
import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.views.YouTubePlayerView;
import ecommerce.plobalapps.preview.MyApplication;
import ecommerce.plobalapps.preview.R;
import ecommerce.plobalapps.preview.adapters.OptionListAdapter;
import ecommerce.plobalapps.preview.adapters.ProductListAdapter;
import ecommerce.plobalapps.preview.adapters.ReviewsAdapter;
import ecommerce.plobalapps.preview.adapters.SubscriptionSpinnerAdapter;
import ecommerce.plobalapps.preview.cache.AnalyticsTracker;
import ecommerce.plobalapps.preview.cache.BaseListItem;
import ecommerce.plobalapps.preview.cache.CheckoutHelper;
import ecommerce.plobalapps.preview.fragments.ReviewsFragment;
import ecommerce.plobalapps.preview.fragments.WebDialogFragment;
import ecommerce.plobalapps.preview.fragments.container.UrlDialogFragment;
import ecommerce.plobalapps.preview.view.CustomVideoPlayer;
import ecommerce.plobalapps.shopify.buy3.callbacks.ShopifyCallbacks;
import ecommerce.plobalapps.shopify.buy3.client.ShopifyClient;
import ecommerce.plobalapps.shopify.buy3.data.queries.VariantQuery;
import ecommerce.plobalapps.shopify.buy3.requests.ProductByIdRequest;
import ecommerce.plobalapps.shopify.buy3.requests.ShopifyBuyHelper;
import ecommerce.plobalapps.shopify.buy3.requests.products.RelatedProductsRequest;
import ecommerce.plobalapps.shopify.buy3.utils.ProductJsonBuilder;
import ecommerce.plobalapps.shopify.common.GetConfigHandler;
import ecommerce.plobalapps.shopify.common.Utility;
import ecommerce.plobalapps.preview.utils.UiHelper;
import ecommerce.plobalapps.shopify.data.fetch.RelatedOptionsFetcher;
import ecommerce.plobalapps.shopify.data.fetch.RelatedProductsFetcher;
import ecommerce.plobalapps.shopify.data.limespot.LimespotApiTask;
import ecommerce.plobalapps.shopify.data.product.ProductImageLoader;
import ecommerce.plobalapps.shopify.data.reviews.ReviewFetcher;
import ecommerce.plobalapps.shopify.data.reviews.ReviewSubmitter;
import ecommerce.plobalapps.shopify.loaders.ShopTheLookFetcher;
import ecommerce.plobalapps.shopify.buy3.requests.ShopifyBuyHelper.ShopifyActionRequest;
import ecommerce.plobalapps.shopify.parser.ProductListParser;
import ecommerce.plobalapps.shopify.requests.recommendations.ProductsRequest;
import ecommerce.plobalapps.shopify.requests.web.HtmlRequest;
import ecommerce.plobalapps.shopify.api.JsonApiRequest;
import ecommerce.plobalapps.shopify.tasks.CartSyncTask;
import ecommerce.plobalapps.shopify.data.cart.CartSyncHelper;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.observers.DisposableObserver;
import io.reactivex.schedulers.Schedulers;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import org.json.JSONException;
import plobalapps.android.baselib.ImageLoaderFactory;
import plobalapps.android.baselib.ResizeTransformation;
import plobalapps.android.baselib.callbacks.ActivityCallbacks;
import plobalapps.android.baselib.callbacks.ItemClickListener;
import plobalapps.android.baselib.customView.FlowLayout;
import plobalapps.android.baselib.customView.PAGridLayoutManager;
import plobalapps.android.baselib.customView.PALinearLayoutManager;
import plobalapps.android.baselib.data.api.ProductTranslationRequest;
import plobalapps.android.baselib.model.AddressModel;
import plobalapps.android.baselib.model.ConfigModel;
import plobalapps.android.baselib.model.MetaFieldModel;
import plobalapps.android.baselib.model.ObserverModel;
import plobalapps.android.baselib.model.PaymentOptionsModel;
import plobalapps.android.baselib.model.ShoppingCartItem;
import plobalapps.android.baselib.model.integrations.DataPassingModel;
import plobalapps.android.baselib.model.integrations.ReviewWriteModel;
import plobalapps.android.baselib.model.integrations.subscriptions.PriceAdjustmentModel;
import plobalapps.android.baselib.model.integrations.subscriptions.SellingPlanOptionModel;
import plobalapps.android.baselib.model.integrations.subscriptions.SubscriptionPlanModel;
import plobalapps.android.baselib.utils.AppConfig;
import plobalapps.android.baselib.utils.AppConfigManager;
import plobalapps.android.baselib.utils.CartCounter;
import plobalapps.android.baselib.utils.CurrencyFormatter;
import plobalapps.android.baselib.utils.ErrorConstants;
import plobalapps.android.baselib.utils.ErrorReportTask;
import plobalapps.android.baselib.utils.Logger;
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
  public class BlurTransformation implements com.squareup.picasso.Transformation {
    private RenderScript renderScript;

    @Override
    public Bitmap transform(Bitmap source) {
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
    public String key() {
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
      AnalyticsTracker shareUtils = AnalyticsTracker.INSTANCE;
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
        case LOAD_DESCRIPTION:
          loadDescription(msg);
          break;
        case PERFORM_LOGIN:
          handleLoginResult(msg);
          break;
        case VALIDATE_CART:
          handleValidateResponse(msg);
          break;
        case REFRESH_PRODUCT_COMPLETE:
          handleRefreshResponse(msg);
          break;
        case SHOW_RELATED_PRODUCTS:
          showRelatedProducts(msg);
          break;
        case START_BUY_NOW_CHECKOUT:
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
  private HashMap<Integer, YouTubePlayerState> youTubePlayers;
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
        new ErrorReportTask(ProductDetailsActivity.this, e, ErrorConstants.ERROR_TYPE,
            ErrorConstants.ERROR_SUB_TYPE, ProductDetailsActivity.this.getClass().getSimpleName())
            .execute();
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
                        addToCart(quantity, true, false);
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
        new ErrorReportTask(ProductDetailsActivity.this, e, ErrorConstants.ERROR_TYPE,
            ErrorConstants.ERROR_SUB_TYPE, ProductDetailsActivity.this.getClass().getSimpleName())
            .execute();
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

        cartJson = AppConfig.variantDisplayConfig;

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
        LocalBroadcastManager.getInstance(ProductDetailsActivity.this)
                .registerReceiver(integrationReceiver,
                        new IntentFilter("limespot_apicall_broadcast"));

        LocalBroadcastManager.getInstance(ProductDetailsActivity.this)
                .registerReceiver(pdpUpdateReceiver,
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
                    AnalyticsTracker.INSTANCE.applyGravity(bottomContainer, position);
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
                                customVideoPlayer.pausePlayback();
                            } else if (!TextUtils.isEmpty(info.getType()) && info.getType().equals("youtube")) {
                                // YouTube players are keyed by page position. A page with no
                                // entry, or one whose player is still null, is skipped.
                                if (youTubePlayers != null && youTubePlayers.containsKey(currentImageIndex)) {
                                    YouTubePlayer youTubePlayer = youTubePlayers.get(currentImageIndex).player;
                                    if (youTubePlayer != null)
                                        youTubePlayer.pause();
                                }
                            } else if (!TextUtils.isEmpty(info.getType()) && info.getType().equals("vimeo")) {
                                final View view = findViewByTag(currentImageIndex);
                                final CustomVideoPlayer customVideoPlayer = view.findViewById(R.id.customVideoPlayer);
                                customVideoPlayer.pausePlayback();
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
                                                customVideoPlayer.prepare();
                                                customVideoPlayer.play();
                                            } else {
                                                customVideoPlayer.pausePlayback();
                                            }


                                        } else if (!TextUtils.isEmpty(info.getType()) && info.getType().equals("youtube")) {
                                            if (youTubePlayers != null && youTubePlayers.containsKey(position)) {
                                                YouTubePlayerState holder1 = youTubePlayers.get(position);
                                                YouTubePlayer youTubePlayer = holder1.player;
                                                if (youTubePlayer != null) {
                                                    if (autoPlay) {
                                                        YouTubePlayerUtils.loadOrCueVideo(youTubePlayer, getLifecycle(), info.getVideoUrl(), holder1.currentSecond);
                                                    } else {
                                                        youTubePlayer.cueVideo(info.getVideoUrl(), holder1.currentSecond); // autoPlay is off here
                                                    }
                                                }

                                            }
                                        }

                                        if (!TextUtils.isEmpty(info.getType()) && info.getType().equals("vimeo")) {
                                            View view = findViewByTag(position);
                                            final CustomVideoPlayer customVideoPlayer = view.findViewById(R.id.customVideoPlayer);
                                            if (autoPlay) {
                                                customVideoPlayer.prepare();
                                                customVideoPlayer.play();
                                            } else {
                                                customVideoPlayer.pausePlayback();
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
                    imagesList.scrollToPosition(currentImageIndex);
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
                            customVideoPlayer.pausePlayback();
                        } else if (!TextUtils.isEmpty(info.getType()) && info.getType().equals("youtube")) {
                            if (youTubePlayers != null && youTubePlayers.containsKey(currentImageIndex)) {
                                YouTubePlayer youTubePlayer = youTubePlayers.get(currentImageIndex).player;
                                if (youTubePlayer != null)
                                    youTubePlayer.pause();
                            }
                        } else if (!TextUtils.isEmpty(info.getType()) && info.getType().equals("vimeo")) {
                            final View view = findViewByTag(currentImageIndex);
                            final CustomVideoPlayer customVideoPlayer = (CustomVideoPlayer) view.findViewById(R.id.customVideoPlayer);
                            customVideoPlayer.pausePlayback();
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
                                if (!customVideoPlayer.isPrepared()) {
                                    customVideoPlayer.prepare();
                                }
                                customVideoPlayer.play();
                            } else {
                                customVideoPlayer.pausePlayback();
                            }


                        } else if (!TextUtils.isEmpty(info.getType()) && info.getType().equals("youtube")) {
                            if (youTubePlayers != null && youTubePlayers.containsKey(currentImageIndex)) {
                                YouTubePlayer youTubePlayer = youTubePlayers.get(currentImageIndex).player;
                                if (youTubePlayer != null) {
                                    if (autoPlay) {
                                        youTubePlayer.play();
                                    } else {
                                        youTubePlayer.pause();
                                    }
                                }
                            }
                        } else if (!TextUtils.isEmpty(info.getType()) && info.getType().equals("vimeo")) {
                            View view = findViewByTag(currentImageIndex);
                            final CustomVideoPlayer customVideoPlayer = (CustomVideoPlayer) view.findViewById(R.id.customVideoPlayer);
                            if (autoPlay) {
                                if (!customVideoPlayer.isPrepared()) {
                                    customVideoPlayer.prepare();
                                }
                                customVideoPlayer.play();
                            } else {
                                customVideoPlayer.pausePlayback();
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
        request.fetchById(productId, config, selectedIndex,new ShopifyCallbacks.OrderCallback() {
            @Override
            public void onResponse(Object response) {

                onProductLoaded((ProductModel) response);
            }

            public void onProductLoaded(ProductModel loadedProduct) {
                product = loadedProduct;
                ConfigModel configmodel = null;
                try {
                    configmodel = appDetailsProvider.getPromotionConfig(ProductDetailsActivity.this,product);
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
                // The whole elapsed time is reported. For example, 125 s is logged as "125",
                // while 2 s sends nothing.
                if (itemSpend > 3) {
                    Bundle data = new Bundle();
                    data.putString("TAG", "LIMESPOT");
                    data.putString(getString(R.string.type), "ACTIVTY_LOG");
                    data.putString("ID", product.getProduct_id());
                    data.putString("ItemTimeSpend", String.valueOf(itemSpend));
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
                    sendServiceRequest(59, data);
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


    /** The toolbar's menu, whose cart item onPrepareOptionsMenu shows with the cart's count. */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.main, menu);
        return true;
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
                        new ErrorReportTask(ProductDetailsActivity.this, e, ErrorConstants.ERROR_TYPE,
                                ErrorConstants.ERROR_SUB_TYPE, ProductDetailsActivity.this.getClass().getSimpleName()).execute();
                    }

                }
            });
        }
        // Returning true keeps the menu shown.
        return true;
    }

    private void updateCartCount() {
        if (localCart != null) {
            int cartCount = CartCounter.getItemCount(localCart);
            // A zero count shows empty text instead of "0".
            if (cartCount > 0) {
                cartCountView.setText(String.valueOf(cartCount));
            } else {
                cartCountView.setText("");
            }
            cartCountView.setVisibility(cartCount > 0 ? View.VISIBLE : View.GONE);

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
            new ErrorReportTask(this, e, ErrorConstants.ERROR_TYPE,
                    ErrorConstants.ERROR_SUB_TYPE , getClass().getSimpleName()).execute();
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
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io()).subscribeWith(new DisposableObserver() {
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
                    // keep their current visibility. It is the reviews config that the rating
                    // badge's metafields are read by.
                    JSONObject obj = new JSONObject(preferences.getString("PDPreviews", ""));
                    reviewsConfig = obj;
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
                        ConfigModel inputConfig2 = appDetailsProvider.getPromotionConfig(ProductDetailsActivity.this, product);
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
                    new ErrorReportTask(ProductDetailsActivity.this, e, ErrorConstants.ERROR_TYPE,
                            ErrorConstants.ERROR_SUB_TYPE, ProductDetailsActivity.this.getClass().getSimpleName()).execute();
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
        if (networkUtils.isConnected()) {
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
                            addToLookTotal(model);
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
                        if (handle.equalsIgnoreCase(relatedProducts.get(i).getProductHandle())){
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
            shopTheLookPrice.setText(getString(R.string.shop_the_look) + " " + "-" + " " + cartUtils.formatPrice(String.valueOf(lookTotalPrice), "product.price"));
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
                new ProductByIdRequest(ShopifyClient.getInstance(), SDKUtility.graphClient(), context, getString(R.string.tag_analytics_pdp)).fetchById(product.getProduct_id(), configModel, selectedIndex, new ShopifyCallbacks.OrderCallback() {

                    @Override
                    public void onResponse(Object data) {
                        ProductModel p1 = (ProductModel) data;
                        handleProduct(p1);
                    }

                    public void handleProduct(ProductModel p){
                        try {
                            ConfigModel configModel = appDetailsProvider.getPromotionConfig(ProductDetailsActivity.this, p);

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
                new ShopifyBuyHelper(ShopifyClient.getInstance(), SDKUtility.graphClient(), context, getString(R.string.tag_analytics_pdp)).fetchProductByHandle(product.getProductHandle(), configModel, selectedIndex, new ShopifyCallbacks.OrderCallback() {

                    @Override
                    public void onResponse(Object data) {
                        ProductModel p = (ProductModel) data;
                        handleProduct(p);
                    }

                    public void handleProduct(ProductModel p){
                        try {
                            ConfigModel configModel = appDetailsProvider.getPromotionConfig(ProductDetailsActivity.this, p);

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
                            .subscribeOn(Schedulers.io())
                            .observeOn(AndroidSchedulers.mainThread())
                            .subscribeWith(new DisposableObserver() {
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
                ratingConfig.object3 = badgeText;
                ratingConfig.object4 = ratingBar;
                badgeText.setTag(product.getProduct_id());
                appDetailsProvider.loadReviews(getApplicationContext(), product, reviewsConfig, ratingConfig);
            }
        } catch (Exception ex) {
            ErrorReportTask errorReportTask = new ErrorReportTask(this, ex, ErrorConstants.ERROR_TYPE, ErrorConstants.ERROR_SUB_TYPE, getClass().getSimpleName());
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
        // The size chart's row shows for a product whose data carries a chart.
        int sizeChart = TextUtils.isEmpty(product.getSize_chart_Json()) ? View.GONE : View.VISIBLE;
        priceText.setVisibility(sizeChart);
        divider.setVisibility(sizeChart);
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
            sendServiceRequest(LOAD_DESCRIPTION, d);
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
            selectedVariant = variantHelper.findVariant(product, selectedVariantId);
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
                appDetailsProvider.applyPriceStyle(this, discountedPriceTextView, selectedVariant, product);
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
            new ErrorReportTask(this, e, ErrorConstants.ERROR_TYPE, ErrorConstants.ERROR_SUB_TYPE, getClass().getSimpleName()).execute();
        }
    }

    private void refreshDetails() {
        try {
            // The variant selection is refreshed before the like button, since the button may
            // depend on the current variant.
            updateVariantSelection(false);
            updateLikeButton();
        }catch (Exception e){
            new ErrorReportTask(this, e, ErrorConstants.ERROR_TYPE, ErrorConstants.ERROR_SUB_TYPE, getClass().getSimpleName()).execute();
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
                    addToCart(quantity, true, true);
                } else if (behaviour.equalsIgnoreCase("add_to_cart")) {
                    addSelectedVariantToCart();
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
                                        AddressModel address = SDKUtility.getCustomer().defaultAddress;
                                         jsonObject = mAppDetailsProvider.getCustomerDetails(getApplicationContext(), address);
                                    } else {
                                        jsonObject = mAppDetailsProvider.getCustomerDetails(getApplicationContext(), null);
                                    }

                                    JSONObject payload = new JSONObject();
                                    ecommerce.plobalapps.preview.cache.AppDetailsProvider pdpProvider = ecommerce.plobalapps.preview.cache.AppDetailsProvider.getInstance();
                                    jsonObject.put("x-plobal-shop-url", AppConfig.appDetails.getMyshopify_domain());
                                    jsonObject.put("screen", "pdp");
                                    jsonObject.put("event", "onload");
                                    jsonObject.put("pdp", pdpProvider.buildCartJson(getApplicationContext(), product, selectedVariant, quantity, customAttributes));
                                    // If the cart cannot be built, the payload is still sent, just
                                    // without a "cart" entry.
                                    try {
                                        ArrayList<ShoppingCartItem> schedules = localCart.getItems();
                                        jsonObject.put("cart", pdpProvider.getCartDetails(getApplicationContext(), schedules, integrations2, null));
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
                                        JSONObject payload = appDetailsProvider.getCustomerDetails(getApplicationContext(), (AddressModel) null);
                                        // If either field cannot be added, the request still goes
                                        // out with whatever the payload already holds.
                                        try {
                                            payload.put("screen", "pdp");
                                            payload.put("cart", appDetailsProvider.buildCartJson(getApplicationContext(),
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
                                                    cartItem.setSelling_plan_id(selectedPlanId);
                                                    cartItem.setSubscriptionOnly(purchaseType);
                                                    // Attributes are attached only when at least one was
                                                    // collected. An empty map leaves the cart item
                                                    // without them.
                                                    if (customAttributes.size() > 0) {
                                                        cartItem.setCustomAttributes(customAttributes);
                                                    }
                                                    appConfigManager.setBuyNowItem(cartItem);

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
                                        apiRequest.getObservable().observeOn(AndroidSchedulers.mainThread()).subscribeOn(Schedulers.io()).subscribe(new DisposableObserver<String>() {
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
                                                        appConfigManager.setBuyNowItem(cartItem);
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
                            options = appDetailsProvider.getFilteredOptions(product, productOptions, selectedOptions, showOutOfStock);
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
            if (AppConfig.ConfigFlags.wishlistByVariant) {
                // Without a selected variant and id, the icon is left unchanged.
                if (selectedVariant != null && !TextUtils.isEmpty(selectedVariantId)) {
                    AppConfigManager eventManager = AppConfigManager.getInstance(context);
                    if (eventManager.getWishlistPosition(product, selectedVariantId) != -1) {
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
                int index = appConfigManager.getWishlistPosition(product);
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
    public void sendServiceRequest(int what, Bundle bundle) {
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
                    ArrayList<ProductModel> mProductList = bundle.getParcelableArrayList(getString(R.string.list));
                    // a row without products goes, as the Shopify and Nosto rows' do
                    if (isSuccess && mProductList != null && !mProductList.isEmpty()) {
                        lastView.findViewById(R.id.horizontal_scroll_products_relativeLayout).setVisibility(View.VISIBLE);
                        RecyclerView recyclerView2 = lastView.findViewById(R.id.horizontal_scroll_products_recyclerView);
                        recyclerView2.setLayoutManager(new LinearLayoutManager(this, 0, false));
                        recyclerView2.setHasFixedSize(true);
                        final ProductListAdapter adapter = new ProductListAdapter(getApplicationContext(),
                                mProductList, type, getString(R.string.tag_analytics_pdp), customerJson, isTransparentBackground);
                        recyclerView2.setAdapter(adapter);
                        if (refreshMetaField && metafieldIdentifiers != null && metafieldIdentifiers.size() > 0) {
                            refreshMetaField = false;
                            appDetailsProvider.loadProductDetails(getApplicationContext(), mProductList, null, true, false, metafieldIdentifiers, new TaskCallback() {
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
                        if (refreshMetaField && cartUtils.isProductDetailsEnabled()) {
                            appDetailsProvider.loadProductDetails(getApplicationContext(), mProductList, null, true, true, metafieldIdentifiers, new TaskCallback() {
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
                if (AppConfig.LanguageSettings.enabled) {
                    if (product.language_api_called && !TextUtils.isEmpty(product.product_selected_lang_description)) {
                        productDescription = product.product_selected_lang_description;
                    }
                }
                String productDetailsContent = bundle2.getString(getString(R.string.bundle_pdp_desc), productDescription);
                descriptionWebView.getSettings().setJavaScriptEnabled(true);
                descriptionWebView.getSettings().setDomStorageEnabled(true);
                UiHelper.setWebContentsDebugging(this);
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
                    descriptionWebView.loadDataWithBaseURL(null, productDetailsContent, "text/html; charset=utf-8", "utf8", null);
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
                    new ErrorReportTask(this, e, ErrorConstants.ERROR_TYPE, ErrorConstants.ERROR_SUB_TYPE, getClass().getSimpleName()).execute();
                }
            } else if (bundle.containsKey(getString(R.string.message))) {
                String message = bundle.getString(getString(R.string.message));
                showValidationFailedPopup(message);
            }

        } catch (Exception e) {
            new ErrorReportTask(this, e, ErrorConstants.ERROR_TYPE, ErrorConstants.ERROR_SUB_TYPE, getClass().getSimpleName()).execute();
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
                            if (!TextUtils.isEmpty(ErrorConstants.checkoutVersion) && ErrorConstants.checkoutVersion.equalsIgnoreCase("version_1")) {
                                showPaymentSheet(checkoutType);
                            } else if (checkoutType.equalsIgnoreCase(getString(R.string.required)) ||
                                    checkoutType.equalsIgnoreCase(getString(R.string.optional))) {
                                boolean isLoggedIn = bundle.getBoolean(getString(R.string.is_user_loged_in));
                                if (isLoggedIn) {
                                    float total = getSelectedVariantPrice();
                                    trackCartItem(total);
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

                                        sendServiceRequest(START_BUY_NOW_CHECKOUT, bundle2);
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
                            sendServiceRequest(START_BUY_NOW_CHECKOUT, bundle2);
                        } catch (Exception ex) {
                        }
                    }
                }
            } else if (networkUtils.isConnected()) {
                showRetryDialog();
            } else {
                showAlert(getString(R.string.check_internet), false, null);
            }
        } catch (Exception e) {
            new ErrorReportTask(this, e, ErrorConstants.ERROR_TYPE, ErrorConstants.ERROR_SUB_TYPE, getClass().getSimpleName()).execute();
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
                    sendServiceRequest(16, bundle);
                } catch (Exception e) {
                    new ErrorReportTask(ProductDetailsActivity.this, e, ErrorConstants.ERROR_TYPE, ErrorConstants.ERROR_SUB_TYPE, getClass().getSimpleName()).execute();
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

    private static final int REQUEST_VALIDATE_CHECKOUT = 31;
    private static final int REQ_LOGIN_DIALOG = 201;
    private static final int OPEN_FEATURE_CHECKOUT = 301;
    private static final int PICK_FROM_FILE = 403;
    private static final int REQUEST_SELECT_FILE = 402;
    private static final int BUY_NOW_CHECKOUT_REQUEST_CODE = 300;
    private static final int BUY_NOW_FORCE_LOGIN = 304;
    private static final int GET_RELATED_PRODUCTS = 59;
    private static final int SHOW_LOADING = 16;
    private static final String GET_VIEW_TYPE = "ID";
    private String checkoutId = "";
    private Dialog browseDialog;

    private void trackCartItem(float price) {
        ShoppingCartItem item = new Gson().fromJson(preferences.getString(AppConfig.AppFlags.KEY_LAST_CART_ITEM, ""), ShoppingCartItem.class);
        // The price is rounded to whole units: 19.49 gives 19, 19.5 gives 20. The quantity comes
        // from the last item in the cart database.
        ShopifyBuyHelper.trackCart(this, Math.round(price), item.getQuantity(), 1);
    }

    private float getSelectedVariantPrice() {
        float price = 0.0f;
        try {
            // The variant is picked by retryCount. A price of zero or below falls back to the
            // original price.
            price = product.getVariantList().get(retryCount).getPrice();
            if (price <= 0)
                price = product.getVariantList().get(retryCount).getOriginal_price();
            // A picked selling plan's price (its adjustment of the variant's) is what is paid.
            List<SellingPlanOptionModel> plans = product.getVariantList().get(retryCount).getVariantSubscriptionPlanModel();
            for (int i = 0; plans != null && !TextUtils.isEmpty(selectedPlanId) && i < plans.size(); i++) {
                if (plans.get(i).getId().replace("gid://shopify/SellingPlan/", "").equals(selectedPlanId) && plans.get(i).getPriceAdjustment() != null)
                    price = Float.parseFloat(plans.get(i).getPriceAdjustment().getPrice());
            }
        } catch (Exception e) {
            new ErrorReportTask(ProductDetailsActivity.this, e, ErrorConstants.ERROR_TYPE, ErrorConstants.ERROR_SUB_TYPE, getClass().getSimpleName()).execute();
        }
        return price;
    }

    private void handleValidateResponse(Message msg) {
        try {
            loadingLayout.setVisibility(View.GONE);
            // The web checkout flag comes from the app's private preferences and defaults to
            // false.
            boolean isWebCheckout = context.getSharedPreferences(context.getPackageName(),
                    Context.MODE_PRIVATE).getBoolean(context.getString(R.string.tag_isWebCheckout), false);
            Bundle bundle = msg.getData();
            Utility utility = Utility.getInstance(this.getApplicationContext());
            boolean success = bundle.getBoolean("REQUEST_STATUS");
            // Responses whose TAG is not the validate tag are ignored, leaving only the loading
            // layout hidden.
            if (bundle.getString("TAG").equalsIgnoreCase(getString(R.string.validate))) {
                if (success) {
                    if (isWebCheckout) {
                        // On web checkout the checkout URL is kept in selectedCurrency, which
                        // later becomes the webview_url passed to the checkout screen, and the id
                        // of its cart (the buy-now item's) in checkoutId: the checkout opens that cart.
                        selectedCurrency = bundle.getString("CheckoutUrl");
                        checkoutId = bundle.getString("CheckoutId");
                        // The customer account setting "required" with no customer forces login
                        // first. An OK result under BUY_NOW_FORCE_LOGIN re-enters startCheckout.
                        if (utility.getCustomerAccountSettings() != null &&
                                utility.getCustomerAccountSettings()
                                        .equalsIgnoreCase(getString(R.string.required)) &&
                                (SDKUtility.getCustomer() == null)) {
                            Intent loginIntent = new Intent(this, LoginActivity.class);
                            if (checkoutHooks.containsKey("setCheckoutBehaviourWithAddress"))
                                loginIntent.putExtra("hooks", checkoutHooks);
                            if (orderAttributes.size() != 0)
                                loginIntent.putExtra("order_attributes", orderAttributes);
                            loginIntent.putExtra("isFromPlaceOrder", true);
                            loginIntent.putExtra(getString(R.string.tag_is_from_buy_now), true);
                            loginIntent.putExtra(getString(R.string.tag_analytics_macro_source_screen),
                                    getString(R.string.tag_source_screen_buy_now));
                            loginIntent.putExtra("is_guest_login", false);
                            // The forced login uses BUY_NOW_FORCE_LOGIN, not REQ_LOGIN_DIALOG, so
                            // its result resumes startCheckout.
                            startActivityForResult(loginIntent, BUY_NOW_FORCE_LOGIN);
                            this.overridePendingTransition(R.anim.shopify_right_in, R.anim.shopify_left_out);
                        } else
                            startCheckout();
                    } else {
                        cartValidationStatus = bundle.getString(getString(R.string.cartValid));
                        // Cart validity arrives as a string and is compared case-insensitively
                        // with "true"; any other value counts as invalid.
                        if (cartValidationStatus.equalsIgnoreCase("true")) {
                            // With no checkoutId, the stale URL is cleared and buy-now is
                            // restarted through the handler (SHOW_LOADING runs
                            // startBuyNowCheckout), not called directly.
                            if (TextUtils.isEmpty(checkoutId)) {
                                selectedCurrency = "";
                                loadingLayout.setVisibility(View.VISIBLE);
                                Bundle bu = new Bundle();
                                bu.putString(GET_VIEW_TYPE, getString(R.string.get_view_type));
                                bu.putBoolean(getString(R.string.tag_is_from_buy_now), true);
                                sendServiceRequest(SHOW_LOADING, bu);
                            } else {
                                selectedCurrency = bundle.getString("CheckoutUrl");
                                if (utility.IsUserLoggedIn() && SDKUtility.getCustomer() != null) {
                                    openCheckoutActivity(true);
                                } else if (!MyApplication.getInstance().handleCustomLogin(this)) {
                                    Intent loginIntent = new Intent(this, LoginActivity.class);
                                    if (checkoutHooks.containsKey("setCheckoutBehaviourWithAddress"))
                                        loginIntent.putExtra("hooks", checkoutHooks);
                                    if (orderAttributes.size() != 0)
                                        loginIntent.putExtra("order_attributes", orderAttributes);
                                    loginIntent.putExtra("isFromPlaceOrder", true);
                                    loginIntent.putExtra(getString(R.string.tag_is_from_buy_now), true);
                                    loginIntent.putExtra(getString(R.string.tag_is_subscription_checkout), true);
                                    loginIntent.putExtra(getString(R.string.tag_analytics_macro_source_screen),
                                            getString(R.string.tag_source_screen_buy_now));
                                    // This login uses REQ_LOGIN_DIALOG. Its result either opens
                                    // checkout or restarts buy-now.
                                    startActivityForResult(loginIntent, REQ_LOGIN_DIALOG);
                                    this.overridePendingTransition(R.anim.shopify_right_in, R.anim.shopify_left_out);
                                }
                            }
                        } else {
                            // Invalid cart: a popup is shown only when the response carries a
                            // message.
                            if (bundle.containsKey(getString(R.string.message)))
                                showValidationFailedPopup(bundle.getString(getString(R.string.message)));
                        }
                    }

                } else {
                    // Failed request: as with an invalid cart, it stays silent without a message.
                    if (bundle.containsKey(getString(R.string.message)))
                        showValidationFailedPopup(bundle.getString(getString(R.string.message)));
                }

            }
        } catch (Exception e) {
            new ErrorReportTask(ProductDetailsActivity.this, e, ErrorConstants.ERROR_TYPE,
                    ErrorConstants.ERROR_SUB_TYPE, getClass().getSimpleName()).execute();
        }
    }

    private void startCheckout() {
        // sdkUtility is created lazily because startCheckout can also run from onActivityResult.
        if (sdkUtility == null) sdkUtility = SDKUtility.getInstance(this);
        if (SDKUtility.getCustomer() != null) {
            // The order of preference is: an existing checkoutId, then a freshly created checkout
            // (needs a customer access token or a stored checkout), then a plain cart sync. A
            // failed checkout creation falls back to a cart sync as well.
            boolean canHandleWithCart = checkoutId != null && !checkoutId.isEmpty() ? true : false;
            if (canHandleWithCart) {
                // The stored SDK checkout is cleared before opening, so the checkoutId path never
                // mixes with a stale checkout object.
                if (sdkUtility.getCheckoutNew() != null) sdkUtility.clearCheckOut();
                openCheckoutActivity(false);
            } else if (SDKUtility.getCustomer().accessToken != null ||
                    sdkUtility.getCheckoutNew() != null) {
                CheckoutHelper checkoutHelper = new CheckoutHelper();
                checkoutHelper.createCheckout(sdkUtility, this, integrations2,
                        orderAttributes, SDKUtility.getCustomer().accessToken, new TaskCallback() {
                            @Override
                            public void onTaskCompleted(Object object) {
                                loadingLayout.setVisibility(View.GONE);
                                openCheckoutActivity(false);
                            }

                            @Override
                            public void onTaskFailed(Object object) {
                                loadingLayout.setVisibility(View.GONE);
                                placeOrder(true);
                            }
                        });
            } else {
                placeOrder(false);
            }
        } else {
            placeOrder(false);
        }
    }

    private void placeOrder(boolean isForceCreate) {
        // On success the checkout screen opens. On failure the callback object's text is shown as
        // the message.
        CartSyncTask cartSyncTask = new CartSyncTask(-1, null, this, integrations2,
                orderAttributes, "", new TaskCallback() {
            @Override
            public void onTaskCompleted(Object object) {
                loadingLayout.setVisibility(View.GONE);
                openCheckoutActivity(false);
            }

            @Override
            public void onTaskFailed(Object object) {
                loadingLayout.setVisibility(View.GONE);
                showMessage(object.toString());
            }
        });
        cartSyncTask.start();
    }

    private void openCheckoutActivity(boolean isLoggedIn) {
        try {
            // The payment option is a fixed "Other"/"other" placeholder. The same default is used
            // when the checkout result carries no payment model.
            PaymentOptionsModel selectedPaymentOption = new PaymentOptionsModel();
            selectedPaymentOption.setName("Other");
            selectedPaymentOption.setId("other");
            JSONObject data = new JSONObject();
            data.put("feature_name", getString(R.string.title_checkout));
            data.put("container_id", "1");
            // The checkout URL in selectedCurrency goes into elements_json only when the user is
            // logged in or a checkoutId exists. Otherwise the checkout feature opens without a
            // webview_url.
            boolean canHandleWithCart = checkoutId != null && !checkoutId.isEmpty() ? true : false;
            if (isLoggedIn || canHandleWithCart) {
                JSONObject jso = new JSONObject();
                jso.put("webview_url", selectedCurrency);
                data.put("elements_json", jso);
            }
            Intent gotoWebView = new Intent(this.getApplicationContext(), MainActivityContainer.class);
            gotoWebView.putExtra("feature_details", data.toString());
            // The chosen variant's price, its selling plan's when one is picked.
            gotoWebView.putExtra("payment_amount", getSelectedVariantPrice());
            // The order id "0" is a placeholder. The OPEN_FEATURE_CHECKOUT result handling refuses
            // to forward "0" as a real order id.
            gotoWebView.putExtra("orderId", "0");
            gotoWebView.putExtra(getString(R.string.tag_payment_model), selectedPaymentOption);
            gotoWebView.putExtra(getString(R.string.tag_is_from_buy_now), false);
            startActivityForResult(gotoWebView, OPEN_FEATURE_CHECKOUT);
            this.overridePendingTransition(R.anim.shopify_right_in, R.anim.shopify_left_out);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void showValidationFailedPopup(String message) {
        try {
            AnalyticsLogger.log("PDPg-showValidationFailedPopup");
            AlertDialog.Builder popUp = new AlertDialog.Builder(this);
            popUp.setTitle(getString(R.string.dialog_update_cart_alert));
            // The popup cannot be dismissed by back or outside taps, only with the OK button.
            popUp.setCancelable(false);
            popUp.setMessage(message);
            popUp.setPositiveButton(getString(R.string.Ok), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });
            AlertDialog pop = popUp.create();
            pop.show();
        } catch (Exception e) {
            new ErrorReportTask(ProductDetailsActivity.this, e, ErrorConstants.ERROR_TYPE,
                    ErrorConstants.ERROR_SUB_TYPE, getClass().getSimpleName()).execute();
        }
    }

    private void handleRefreshResponse(Message message) {
        try {
            Bundle bundle = message.getData();
            boolean success = bundle.getBoolean("REQUEST_STATUS");
            // A failed refresh is silent, and the like button changes only on success.
            if (success) {
                updateLikeButton();
            }
        } catch (Exception e) {
            new ErrorReportTask(ProductDetailsActivity.this, e, ErrorConstants.ERROR_TYPE,
                    ErrorConstants.ERROR_SUB_TYPE, getClass().getSimpleName()).execute();
        }
    }

    private void handleAddToCartResponse(ShoppingCartItem item, Bundle bundle, String message, String title) {
        try {
            cartService.sendAnalytics(item, bundle, R.string.add);
            loadingLayout.setVisibility(View.GONE);
            loadingLayout.setBackgroundColor(getResources().getColor(R.color.pdp_background_color));
            if (AppConfig.AppFlags.cartSyncEnabled)
                preferences.edit().putString(AppConfig.AppFlags.KEY_LAST_CART_ITEM, new Gson().toJson(item)).apply();
            int index = variantHelper.getVariantIndex(product, item.getVariant_id());
            // An unknown variant id (index -1) or an index past the list skips the message, the
            // flag and the sync. The cart count is still refreshed.
            if (index != -1 && product.getVariantList() != null && product.getVariantList().size() > index) {
                Variant variant = product.getVariantList().get(index);
                showMessage(message);
                // A bundle without "is_added_to_cart" counts as added. An explicit false leaves
                // the variant's flag as it was.
                if (bundle.containsKey("is_added_to_cart") ? bundle.getBoolean("is_added_to_cart") : true)
                    variant.setAddedToCart(true);
                // Buttons change only when the added variant is the one currently selected, so
                // adding another variant keeps the current button state.
                if (selectedVariant != null &&
                        selectedVariant.getVariants_Id().equalsIgnoreCase(variant.getVariants_Id())) {
                    updateCartButtons(variant);
                    triggerEvent("cart_update");
                }
                if (AppConfig.AppFlags.cartSyncEnabled) {

                    // The non-cancelable dialog blocks the screen until the sync reports back. It
                    // is dismissed on both success and failure.
                    ProgressDialog dialog = new ProgressDialog(this);
                    // Non-cancelable, so the user cannot leave the dialog before the sync callback
                    // dismisses it.
                    dialog.setCancelable(false);
                    dialog.setMessage(getString(R.string.please_wait));
                    dialog.show();
                    CartSyncHelper.INSTANCE.syncCart(this, new TaskCallback() {
                        @Override
                        public void onTaskCompleted(Object object) {
                            dialog.dismiss();
                        }

                        @Override
                        public void onTaskFailed(Object object) {
                            dialog.dismiss();
                        }
                    });
                }
            }
            updateCartCount();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void updateCartButtons(Variant variant) {
        // Both bottom icons are hidden in either state. Only the top arrow toggles, and it shows
        // only for a variant already in the cart.
        if (variant.isAddedToCart()) {
            addToCartButton.setText(getString(R.string.go_to_cart));
            bottomAddToCartButton.setText(getString(R.string.go_to_cart));
            addToCartIcon.setVisibility(View.GONE);
            bottomAddToCartIcon.setVisibility(View.GONE);
            bottomArrowIcon.setVisibility(View.GONE);
            arrowIcon.setVisibility(View.VISIBLE);
        } else {
            addToCartButton.setText(getString(R.string.addToCart));
            bottomAddToCartButton.setText(getString(R.string.addToCart));
            addToCartIcon.setVisibility(View.VISIBLE);
            bottomAddToCartIcon.setVisibility(View.GONE);
            bottomArrowIcon.setVisibility(View.GONE);
            arrowIcon.setVisibility(View.GONE);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        try {
            AnalyticsLogger.log("PDPg-onActivityResult" + "-requestCode" + requestCode);
            // While the attributes dialog fragment is visible, every result goes to it and none of
            // the cases below run here.
            if (activeFragment != null && activeFragment.isVisible()) {
                activeFragment.onActivityResult(requestCode, resultCode, data);
            } else if (data != null) {
                String checkout_validation_status;
                switch (requestCode) {
                    case 0:
                        fileChooserCallback.onReceiveValue(null);
                        fileChooserCallback = null;
                        browseDialog.dismiss();
                        break;
                    case BUY_NOW_FORCE_LOGIN:
                        if (resultCode == Activity.RESULT_OK) {
                            startCheckout();
                        }
                        break;
                    case REQ_LOGIN_DIALOG:
                        if (data != null) {
                            // A "login" extra of 10 is the only value treated as a completed
                            // login.
                            if (data.getIntExtra("login", 0) == 10) {
                                if (networkUtils.isConnected()) {
                                    // A known checkout URL opens checkout directly. Otherwise
                                    // buy-now restarts through SHOW_LOADING behind a transparent
                                    // loading overlay.
                                    if (!TextUtils.isEmpty(selectedCurrency)) {
                                        openCheckoutActivity(true);
                                    } else {
                                        loadingLayout.setVisibility(View.VISIBLE);
                                        loadingLayout.setBackgroundColor(Color.TRANSPARENT);
                                        Bundle bu = new Bundle();
                                        bu.putString(GET_VIEW_TYPE, getString(R.string.get_view_type));
                                        bu.putBoolean(getString(R.string.tag_is_from_buy_now), true);
                                        sendServiceRequest(SHOW_LOADING, bu);
                                    }
                                } else {
                                    showMessage(getString(R.string.check_internet));
                                }
                            } else if (data.hasExtra(getString(R.string.tag_checkout_failure)) &&
                                    data.hasExtra(getString(R.string.cartValid))) {
                                checkout_validation_status = data.getStringExtra(getString(R.string.cartValid));
                                if (checkout_validation_status.equalsIgnoreCase("false")) {
                                    fetchProduct();
                                }
                            }
                        }
                        break;
                    // Request code 203 shares the buy-now handling: any checkout failure extra
                    // triggers a product refetch.
                    case 203:
                    case BUY_NOW_CHECKOUT_REQUEST_CODE:
                        if (data.hasExtra(getString(R.string.tag_checkout_failure))) fetchProduct();
                        break;
                    case OPEN_FEATURE_CHECKOUT:
                        if (data == null)
                            break;
                        // OnePageCheckoutActivity opens only when the result carries a "url" or
                        // "orderId" extra; other results end here.
                        if (data.hasExtra("url") || data.hasExtra("orderId")) {
                            Intent checkoutIntent = new Intent(this, OnePageCheckoutActivity.class);
                            checkoutIntent.putExtra("payment_amount", selectedVariant.getPrice());
                            Bundle successBundle = new Bundle();
                            if (data.hasExtra("orderId")) {
                                String orderId = data.getStringExtra("orderId");
                                // Empty ids and the "0" placeholder are not forwarded, so the
                                // success bundle then has no orderId.
                                if (!TextUtils.isEmpty(orderId) && !orderId.equals("0"))
                                    successBundle.putSerializable("orderId", orderId);
                            }
                            PaymentOptionsModel selectedPaymentOption = new PaymentOptionsModel();
                            if (data.hasExtra(getString(R.string.tag_payment_model))) {
                                PaymentOptionsModel paymentOptionsModel =
                                        data.getParcelableExtra(getString(R.string.tag_payment_model));
                                // Only non-empty id and name values are copied from the returned
                                // payment model, and the rest stay unset.
                                if (!TextUtils.isEmpty(paymentOptionsModel.getId()))
                                    selectedPaymentOption.setId(paymentOptionsModel.getId());
                                if (!TextUtils.isEmpty(paymentOptionsModel.getName()))
                                    selectedPaymentOption.setName(paymentOptionsModel.getName());
                            } else {
                                selectedPaymentOption.setName("Other");
                                selectedPaymentOption.setId("other");
                            }
                            successBundle.putParcelable(getString(R.string.tag_payment_model), selectedPaymentOption);
                            checkoutIntent.putExtra(getString(R.string.tag_is_from_buy_now), true);
                            checkoutIntent.putExtra(getString(R.string.type), "checkout_type_webview");
                            checkoutIntent.putExtra("EXTRA", successBundle);
                            startActivityForResult(checkoutIntent, BUY_NOW_CHECKOUT_REQUEST_CODE);
                        }
                        break;
                    case REQUEST_SELECT_FILE:
                        if (fileChooserCallback == null)
                            break;
                        Uri[] maps = null;
                        if (data != null && resultCode == Activity.RESULT_OK) {
                            String dataString = data.getDataString();
                            ClipData clipData = data.getClipData();
                            if (clipData != null) {
                                maps = new Uri[clipData.getItemCount()];
                                for (int i = 0; i < clipData.getItemCount(); i++) {
                                    ClipData.Item item = clipData.getItemAt(i);
                                    maps[i] = item.getUri();
                                }
                            }
                            // When the result carries both a data string and clip data, the single
                            // Uri from the data string replaces the clip data list, so multi-item
                            // clip data is used only when the data string is null.
                            if (dataString != null) {
                                maps = new Uri[]{Uri.parse(dataString)};
                            }
                        }
                        // Always answers the pending chooser, with null when the pick was
                        // cancelled or gave nothing. Clearing the callback afterwards makes a
                        // later result with no open chooser fall through the null check above.
                        fileChooserCallback.onReceiveValue(maps);
                        fileChooserCallback = null;
                        browseDialog.dismiss();
                        break;

                    case PICK_FROM_FILE:
                        if (fileChooserCallback == null)
                            break;

                        Uri[] imageUri = null;
                        if (data != null && resultCode == Activity.RESULT_OK) {
                            // The picked image is read as a Bitmap from the "data" extra and
                            // re-encoded as JPEG at quality 90.
                            Bitmap bitmap = (Bitmap) data.getExtras().get("data");
                            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
                            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, bytes);
                            // The file name is the current time in milliseconds plus ".jpg",
                            // written at the external storage root.
                            String fileName = new Date().getTime() + ".jpg";
                            File f = new File(Environment.getExternalStorageDirectory(), fileName);
                            try {
                                FileOutputStream fo = new FileOutputStream(f);
                                fo.write(bytes.toByteArray());
                                fo.close();
                            } catch (IOException ex) {
                                ex.printStackTrace();
                            }
                            imageUri = new Uri[]{Uri.fromFile(f)};
                        }
                        fileChooserCallback.onReceiveValue(imageUri);
                        fileChooserCallback = null;
                        browseDialog.dismiss();
                        break;
                }
            }
        } catch (Exception e) {
        }
    }
    boolean stateFlag;
    private String sellingPlanName = "";

    private void bindProduct2(ProductModel product) {
        // Filtering runs first, so every later step sees the pruned image list and option values.
        if (!showOutOfStock) {
            hideOutOfStockProducts();
        }
        initImagePager();
        populateData();
        refreshThumbnails();
        loadLocalizedProduct();
        trackProductView(product);
        // The containers are cleared before views are added, so binding again does not stack
        // duplicate integration views.
        contentLayout.removeAllViews();
        belowImageGalleryLayout.removeAllViews();
        belowImagesContainer.removeAllViews();
        belowOptionsContainer.removeAllViews();
        belowHeaderLayout.removeAllViews();

        if (crossSellIntegrations != null && crossSellIntegrations.size() > 0) {
            addIntegrationViews();
        }

        if (integrations2 != null && integrations2.size() > 0) {
            contentLayout.setVisibility(View.VISIBLE);
            loadDetailSections();
        }
        boolean isRelatedProductEnabled = false;
        String relatedProductType = "";
        // A missing or unparsable "related_products" setting leaves related products disabled.
        String relatedProductData = preferences.getString("related_products", "");
        if (!relatedProductData.isEmpty()) {
            try {
                JSONObject object = new JSONObject(relatedProductData);
                if (object.has("enabled")) {
                    isRelatedProductEnabled = object.getBoolean("enabled");
                }
                if (object.has("type")) {
                    relatedProductType = object.getString("type");
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        if (isRelatedProductEnabled) {
            // An empty or unrecognised type falls back to populateRelatedProducts.
            if (!relatedProductType.isEmpty()) {
                switch (relatedProductType) {
                    case "title_based": {
                        loadRelatedProducts();
                        break;
                    }
                    case "metafields_based": {
                        loadRelatedOptions();
                        break;
                    }
                    default: {
                        populateRelatedProducts();
                    }
                }
            } else {
                populateRelatedProducts();
            }
        }

        // The loading overlay is hidden only after every section has been set up.
        loadingLayout.setVisibility(View.GONE);
    }

    private void hideOutOfStockProducts() {
        AnalyticsLogger.log("PDPg-hideOutOfStockProducts");
        if (product.getVariantList() != null && product.getVariantList().size() > 0) {
            try {
                // image id -> 0: seen, 1: used by an available variant, -1: to be removed
                HashMap<String, Integer> imageList = new HashMap<>();
                ArrayList<String> values;
                // Only the first option is filtered. Variants are matched to its values by their
                // first option's name, ignoring case.
                ProductOptions option = (ProductOptions) product.getOptionList().get(0);
                values = option.getValues();
                ArrayList<String> availableValues = new ArrayList<>();
                for (int index = 0; index < values.size(); index++) {
                    String valueTemp = values.get(index);
                    ArrayList<Variant> variantList = product.getVariantList();
                    ArrayList<Variant> newvList = new ArrayList<>();
                    for (int varCount = 0; varCount < variantList.size(); varCount++) {
                        Variant varinat = variantList.get(varCount);
                        ArrayList<ProductOptions> oList = varinat.getOptionList();
                        if (oList.size() > 0) {
                            if (valueTemp.equalsIgnoreCase(oList.get(0).getName())) {
                                boolean isAvailable = true;
                                // Stock counts only when the variant has quantity checking on.
                                // Such a variant with a quantity of 0 or less is unavailable.
                                if ((varinat.isQuantityCheck()) && varinat.getQuantity() < 1) {
                                    isAvailable = false;
                                }
                                String imageId = "";
                                if (varinat.getImageInfoArrayList() != null &&
                                        varinat.getImageInfoArrayList().size() > 0 &&
                                        !TextUtils.isEmpty(((ImageInfo) varinat.getImageInfoArrayList().get(0)).getImageId())) {
                                    imageId = ((ImageInfo) varinat.getImageInfoArrayList().get(0)).getImageId();
                                    if (!imageList.containsKey(imageId)) {
                                        imageList.put(imageId, 0);
                                    }
                                }
                                if (isAvailable) {
                                    if (!TextUtils.isEmpty(imageId)) {
                                        imageList.put(imageId, 1);
                                    }
                                    newvList.add(variantList.get(varCount));
                                } else {
                                    ArrayList<ImageInfo> imageInfoList = product.getImageInfoList();
                                    for (int ii = 0; ii < imageInfoList.size(); ii++) {
                                        if (!TextUtils.isEmpty(imageId) && imageId.equalsIgnoreCase(imageInfoList.get(ii).getImageId())) {
                                            boolean addToRemoveList = true;
                                            // An image already at 1 stays at 1, so an out-of-stock
                                            // variant cannot remove an image an earlier in-stock
                                            // variant uses. For example, if "Red" at qty 3 and
                                            // "Blue" at qty 0 share image A, A stays.
                                            if (!imageList.containsKey(imageId) || imageList.get(imageId) == 1) {
                                                addToRemoveList = false;
                                            }
                                            if (addToRemoveList) {
                                                imageList.put(imageId, -1);
                                            }
                                            break;
                                        }
                                    }
                                }
                            }
                        }
                    }
                    // A value is kept when at least one matching variant is in stock. A value with
                    // no matching variants is dropped.
                    if (newvList.size() > 0) {
                        availableValues.add(values.get(index));
                    }
                }
                Set<String> keys = imageList.keySet();
                for (String key : keys) {
                    if (imageList.get(key) == -1) {
                        int index = -1;
                        ArrayList<ImageInfo> imageInfoList = product.getImageInfoList();
                        // Only the first image whose id matches, ignoring case, is removed for
                        // each key.
                        for (int ii = 0; ii < imageInfoList.size(); ii++) {
                            if (key.equalsIgnoreCase(imageInfoList.get(ii).getImageId())) {
                                index = ii;
                                break;
                            }
                        }
                        if (index != -1) {
                            product.getImageInfoList().remove(index);
                        }
                    }
                }

                option.setValues(availableValues);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /** A product page setting kept in the app's preferences, or the default. */
    private String getConfigValue(String key, String defaultValue) {
        return preferences.getString(key, defaultValue);
    }

    private void showWebPage(String url, boolean showfullscreen) {
        WebDialogFragment webDialog = new WebDialogFragment();
        Bundle args = new Bundle();
        args.putString("url", url);
        args.putString("response", "");
        args.putBoolean("showfullscreen", showfullscreen);
        webDialog.setArguments(args);
        webDialog.show(getSupportFragmentManager(), webDialog.getTag());
    }

    private void showUrlPage(String url) {
        UrlDialogFragment urlDialog = new UrlDialogFragment();
        Bundle args = new Bundle();
        args.putString("url", url);
        urlDialog.setArguments(args);
        urlDialog.show(getSupportFragmentManager(), urlDialog.getTag());
    }

    /**
     * These are the codes handled in MessageHandler. Each must stay distinct, or two cases would
     * clash.
     */
    private static final int REFRESH_PRODUCT_COMPLETE = 10;

    private static final int SHOW_RELATED_PRODUCTS = 59;


    private static final int PERFORM_LOGIN = 16;

    private static final int VALIDATE_CART = 31;

    private static final int START_BUY_NOW_CHECKOUT = 43;

    private static final int LOAD_DESCRIPTION = 50;
    private String selectedVariantKey = "";
    private HashMap<String, JSONArray> optionStylesMap = new HashMap<>();
    private HashMap<String, JSONObject> stylesMap = new HashMap<>();
    RelativeLayout containerLayout;

    /**
     * This rebuilds the whole option selector from scratch. It is called again from every option
     * click, so it must stay idempotent apart from the selection state it reads.
     */
    private void renderOptions() {
        String select_varient = getString(R.string.select_varient) + " ";

        ArrayList<ProductOptions> displayOptions;
        if (AppConfig.appDetails.is_dependant_product_options()) {
            displayOptions = appDetailsProvider.getFilteredOptions(product, productOptions, selectedOptions, showOutOfStock);
        } else {
            displayOptions = productOptions;
        }

        boolean showVariant = true;

        // A product whose only option holds the default title value has nothing to choose, so no
        // selector is drawn.
        if (displayOptions != null && displayOptions.size() == 1 && displayOptions.get(0).getValues().contains(getString(R.string.default_title_value)))
            showVariant = false;

        JSONArray jsonArray = null;

        if (cartJson != null) {

            try {

                // A missing or unreadable cart setting throws into the empty catch. showVariant
                // then keeps its earlier value and jsonArray stays null.
                switch (cartJson.getString("variant_options_display_type")) {
                    case "hide_single_variant":
                        // This hides the selector when the product has fewer than two variants,
                        // including when the variant list is null.
                        if (product.getVariantList() == null || product.getVariantList().size() < 2)
                            showVariant = false;
                        break;
                    case "hide":
                        showVariant = false;
                        // falls through: the listed options are still read
                    case "hide_listed_options":
                        // option_list names options that are never drawn. Each one below gets its
                        // first value selected automatically.
                        if (!cartJson.isNull("option_list"))
                            jsonArray = cartJson.getJSONArray("option_list");
                        break;
                }

            } catch (Exception e) {

            }

        }

        if (showVariant && displayOptions != null && displayOptions.size() > 0) {

            String alignVariantName = "", iconPath = "", replaceLinkMacro = "", replaceLanguageMacro = "";

            // The size-chart settings apply only to an integration placed at "variant_option". A
            // details object that is not a JSON string fails into the catch and leaves all four
            // settings empty.
            if (integrationModel != null && integrationModel.getPosition().equals("variant_option") && integrationModel.getDetailsObject() != null) {
                try {
                    String details = (String) integrationModel.getDetailsObject();
                    JSONObject detailsJSON = new JSONObject(details);
                    if (detailsJSON.has("align_variant_name"))
                        alignVariantName = detailsJSON.getString("align_variant_name");

                    if (detailsJSON.has("icon_path"))
                        iconPath = detailsJSON.getString("icon_path");

                    if (detailsJSON.has("replace_link_macro"))
                        replaceLinkMacro = detailsJSON.getString("replace_link_macro");
                    if (detailsJSON.has("replace_language_macro"))
                        replaceLanguageMacro = detailsJSON.getString("replace_language_macro");

                } catch (Exception e) {

                }
            }

    /* Remove View if Exist */
            optionsLayout.removeAllViews();
            // Visibility is set again here because the final else branch sets the block to GONE
            // when there was nothing to show.
            optionsLayout.setVisibility(View.VISIBLE);


            // Styled path. The metafields must hold "styles", "option_styles" and "default". If
            // any of them is missing, the first getter throws into the outer catch, and no option
            // is drawn. The options block has already been cleared and made visible, and the steps
            // after this block still run.
            if (metafieldsJson != null) {

                JSONObject stylesJson;
                JSONArray optionJsonArray;
                JSONObject stylesArrayJson;
                JSONObject constructedJsonObject = null;
                try {
                    stylesJson = metafieldsJson.getJSONObject("styles");
                    optionJsonArray = metafieldsJson.getJSONArray("option_styles");

                    // Each map gets a single fixed key. The style lookup below reads
                    // "option_styles" back as the first key and "styles" by name.
                    stylesMap.put("styles", stylesJson);
                    optionStylesMap.put("option_styles", optionJsonArray);

                    String defaultStyles = metafieldsJson.getString("default");

                    // Only in "cross-out" mode is the list of available variants built. Values
                    // found in none of those variants are then marked or hidden.
                    String outOfStockVariants = metafieldsJson.optString("stock_out_variants", "");
                    boolean isCrossedOut = false;
                    List<Variant> variants = new ArrayList<>();
                    if (!TextUtils.isEmpty(outOfStockVariants) && outOfStockVariants.equalsIgnoreCase("cross-out")) {
                        isCrossedOut = true;
                        variants = getAvailableVariants();
                    }
                    // shopId replaces "{store_id}" in custom swatch image URLs, and is empty when
                    // absent.
                    String shopId = "";
                    if (metafieldsJson.has("shop_id"))
                        shopId = metafieldsJson.getString("shop_id");

                    for (int i = 0; i < displayOptions.size(); i++) {

                        // This local shadows the productOptions field. The click handlers reach
                        // the full list through ProductDetailsActivity.this.productOptions.
                        ProductOptions productOptions = displayOptions.get(i);

                        ArrayList<ProductOptions> selectedOption = new ArrayList<>();

                        String name1 = null;

                        // An option with no values gets no header and no slot in the layout.
                        if (productOptions.getValues().size() > 0) {

                            View productsLayout = layoutInflater.inflate(R.layout.product_options_container, null);
                            RelativeLayout headerLayout = productsLayout.findViewById(R.id.action_product_details_option_1_header_relativeLayout);
                            applyLayoutConfig(headerLayout, productsLayout.findViewById(R.id.action_product_details_option_1_ImageView));
                            FlowLayout flowLayout = productsLayout.findViewById(R.id.action_product_details_option_1_FlowLayout);

                            if (iconConfig != null && iconConfig.has("icon")) {

                                try {
                                    JSONObject jsonObject = iconConfig.getJSONObject("icon");

                                    // When the icon is not shown, the value row's start margin is
                                    // set to the top_margin_0 dimension. A missing "show" key is
                                    // logged and the margin is left as it was.
                                    if (jsonObject.getBoolean("show")) {

                                    } else {
                                        RelativeLayout.LayoutParams relativeLayout = (RelativeLayout.LayoutParams) flowLayout.getLayoutParams();
                                        relativeLayout.setMarginStart((int) getResources().getDimension(R.dimen.top_margin_0));
                                    }
                                } catch (Exception exception) {
                                    exception.printStackTrace();
                                }

                            }

                            ArrayList<String> values = productOptions.getValues();

                            name1 = productOptions.getName();

                            // The default option is not drawn. It becomes the selected option,
                            // recording its index, name and values, and is named in the bottom
                            // text.
                            if (!TextUtils.isEmpty(defaultOptionName) && name1.equals(defaultOptionName)) {
                                selectedOptionIndex = i;
                                selectedOptionName = name1;
                                attributeNames = values;
                                if (!TextUtils.isEmpty(name1)) {
                                    bottomVariantTextView.setText(selectedOptionName + " : " + name1);
                                }
                                continue;
                            }

                            // An option listed in option_list has its first value forced and is
                            // skipped. The size check above guarantees at least one value. An
                            // out-of-range selectedOptions slot throws into the inner catch and
                            // leaves the option drawn.
                            boolean matched = false;
                            if (jsonArray != null && jsonArray.length() > 0) {
                                try {
                                    for (int j = 0; j < jsonArray.length(); j++) {
                                        String variants1 = jsonArray.getString(j);

                                        if (name1.equals(variants1)) {
                                            selectedOptions[i] = values.get(0);
                                            matched = true;
                                            break;
                                        }
                                    }
                                } catch (Exception e) {

                                }
                            }

                            if (matched)
                                continue;

                            // align_variant_name is compared with the untranslated option name,
                            // because translation happens further down.
                            if (!TextUtils.isEmpty(alignVariantName) && alignVariantName.equals(name1)) {

                                RelativeLayout sizeChartRelativeLayout = productsLayout.findViewById(R.id.action_product_details_size_chart_header_relativeLayout);
                                ImageView sizeChartImageView = productsLayout.findViewById(R.id.action_product_details_option_size_chart_ImageView);
                                sizeChartRelativeLayout.setVisibility(View.VISIBLE);

                                if (!TextUtils.isEmpty(iconPath)) {
                                    AnalyticsTracker.INSTANCE.loadImage(context, sizeChartImageView, iconPath);
                                }

                                if (!TextUtils.isEmpty(integrationModel.getLabel())) {
                                    TextView sizeChartTextView = productsLayout.findViewById(R.id.action_product_details_option_size_chart_TextView);
                                    sizeChartTextView.setText(integrationModel.getLabel());
                                    sizeChartTextView.setPaintFlags(sizeChartTextView.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
                                }

                                // Copies are needed because the anonymous listener can only
                                // capture effectively final locals.
                                final String finalReplaceLinkMacro = replaceLinkMacro;
                                final String finalReplaceLanguageMacro = replaceLanguageMacro;

                                sizeChartRelativeLayout.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {
                                        // The link is built on each click, from the integration
                                        // value. Any text "product_handle" in it is replaced by
                                        // the product's handle, so "/charts/product_handle" with
                                        // handle "blue-shirt" becomes "/charts/blue-shirt". Any
                                        // other macro name leaves the link as is.
                                        String sizeChartLink = integrationModel.getValue();

                                        if (!TextUtils.isEmpty(finalReplaceLinkMacro)) {
                                            switch (finalReplaceLinkMacro) {
                                                case "product_handle":
                                                    sizeChartLink = sizeChartLink.replace("product_handle", product.getProductHandle());
                                                    break;
                                            }
                                        }

                                        if (!TextUtils.isEmpty(finalReplaceLanguageMacro)) {
                                            sizeChartLink = cartUtils.replaceLanguageMacro(sizeChartLink, finalReplaceLanguageMacro);
                                        }

                                        showWebPage(sizeChartLink, true);
                                    }
                                });
                            }

                            selectedOption.add(displayOptions.get(i));

                            String style = "";
                            String url = "";
                            String selectedStyle = "";
                            // The option's style is chosen from its option_styles entry by
                            // case-insensitive name match on the untranslated name. Style
                            // "default" means the style named in metafields "default". Only the
                            // first object of the chosen style array is used.
                            stylesArrayJson = stylesMap.get("styles");
                            if (optionStylesMap != null && optionStylesMap.size() > 0) {
                                String key = optionStylesMap.entrySet().iterator().next().getKey().toString();
                                JSONArray optionStylesArray = optionStylesMap.get(key);
                                for (int k = 0; k < optionStylesArray.length(); k++) {
                                    JSONObject jsonObject = optionStylesArray.getJSONObject(k);
                                    if (jsonObject.getString("name").equalsIgnoreCase(name1)) {

                                        style = optionStylesArray.getJSONObject(k).getString("style");


                                        if (jsonObject.has("image_source"))
                                            url = jsonObject.getString("image_source");

                                        if (style.equals("default")) {
                                            selectedStyle = defaultStyles;
                                            JSONArray array = stylesArrayJson.getJSONArray(selectedStyle);
                                            constructedJsonObject = array.getJSONObject(0);
                                            // cachedJson is one field shared by all options. When
                                            // a drop-down is clicked later, it holds the style of
                                            // the last option that set it, so display_list_type is
                                            // read from that style and not always from the clicked
                                            // option's own.
                                            cachedJson = array.getJSONObject(0);
                                        } else {
                                            selectedStyle = style;
                                            JSONArray array = stylesArrayJson.getJSONArray(selectedStyle);
                                            constructedJsonObject = array.getJSONObject(0);
                                            cachedJson = array.getJSONObject(0);
                                        }
                                        break;
                                    }
                                }
                            }
                            // An option with no option_styles entry falls back to the "default"
                            // style. If that also fails, selectedStyle stays empty, the switch
                            // below draws no values, and the header is still added.
                            if (TextUtils.isEmpty(selectedStyle)) {
                                try {
                                    if (stylesMap != null && stylesMap.containsKey("styles")) {
                                        constructedJsonObject = stylesMap.get("styles").getJSONArray(defaultStyles).getJSONObject(0);
                                        cachedJson = constructedJsonObject;
                                        selectedStyle = defaultStyles;
                                    }
                                } catch (Exception e) {

                                }
                            }

                            // Translation applies only when language settings are on and a
                            // namespace is selected. Translated values are used only if their
                            // count equals the originals'. From here on, tags and selections for
                            // this option hold the possibly translated text.
                            if (AppConfig.LanguageSettings.enabled && AppConfig.appDetails.getSelectedLanguage() != null && !TextUtils.isEmpty(AppConfig.appDetails.getSelectedLanguage().getLanguage_namespace())) {

                                ArrayList<String> translated_values = productOptions.getTranslated_values();

                                if (translated_values != null && translated_values.size() == values.size()) {
                                    values = translated_values;
                                }


                                if (!TextUtils.isEmpty(productOptions.getTranslated_name()))
                                    name1 = productOptions.getTranslated_name();
                            }

                            ((TextView) productsLayout.findViewById(R.id.action_product_details_option_1_TextView)).setText(String.format("%s%s", select_varient, name1));

                            // selectedOptions needs a slot for every displayed option. An
                            // out-of-range index throws into the outer catch and stops rendering
                            // this and all later options.
                            String selectedValue = selectedOptions[i];

                            // Only "button", "drop_down" and "swatch" draw values. Any other style
                            // leaves the header with an empty row.
                            switch (selectedStyle) {
                                case "button":
                                    for (int option = 0; option < values.size(); option++) {
                                        View button_layout = layoutInflater.inflate(R.layout.product_options_layout, null);
                                        ImageView cross = button_layout.findViewById(R.id.ivCross);
                                        TextView textView = button_layout.findViewById(R.id.product_options_textView);

                                        String value = values.get(option);

                                        if (value.equals(selectedValue)) {
                                            appDetailsProvider.applyOptionStyle(constructedJsonObject, "select", button_layout, value, this, cartUtils);
                                        } else {
                                            appDetailsProvider.applyOptionStyle(constructedJsonObject, "unselect", button_layout, value, this, cartUtils);
                                        }

                                        // In cross-out mode, a value found in an available variant
                                        // shows no cross. Otherwise it shows a cross with grey
                                        // text when out-of-stock values are shown, or its text is
                                        // hidden while the button itself stays.
                                        if (isCrossedOut) {
                                            if (containsOption(value, variants)) {
                                                cross.setVisibility(View.GONE);
                                            } else {
                                                if (showOutOfStock) {
                                                    cross.setVisibility(View.VISIBLE);
                                                    textView.setTextColor(Color.parseColor("#AAAAAA"));
                                                } else {
                                                    textView.setVisibility(View.GONE);
                                                }
                                            }
                                        }


                                        FlowLayout.LayoutParams parentParam = new FlowLayout.LayoutParams(
                                                FlowLayout.LayoutParams.WRAP_CONTENT,
                                                FlowLayout.LayoutParams.WRAP_CONTENT);
                                        parentParam.rightMargin = (int) getResources().getDimension(R.dimen.top_margin_10);
                                        parentParam.topMargin = (int) getResources().getDimension(R.dimen.top_margin_10);
                                        button_layout.setLayoutParams(parentParam);
                                        // The click handler reads the value back from the tag, so
                                        // the tag must hold exactly the value stored in
                                        // selectedOptions.
                                        button_layout.setTag(value);

                                        final int finalI1 = i;
                                        button_layout.setOnClickListener(new View.OnClickListener() {
                                            @Override
                                            public void onClick(View v) {
                                                // Order matters: the old selection is copied first,
                                                // then this and every later option is cleared,
                                                // because later options may depend on this one. The
                                                // new value is set and the options are re-rendered
                                                // before the variant is checked.
                                                isVariantChanging = true;

                                                // The copy is made slot by slot into a new array, so
                                                // the clearing below cannot change what gets
                                                // restored.
                                                String[] previousSelection = new String[selectedOptions.length];
                                                for (int k = 0; k < selectedOptions.length; k++) {
                                                    previousSelection[k] = selectedOptions[k];
                                                }

                                                for (int z = finalI1; z < selectedOptions.length; z++) {
                                                    selectedOptions[z] = "";
                                                }

                                                selectedOptions[finalI1] = (String) v.getTag();

                                                renderOptions();
                                                findUnselectedOptionIndex();

                                                // If re-rendering leaves selectedVariantId empty,
                                                // the choice is treated as matching no variant. The
                                                // previous selection is put back and the options are
                                                // rendered again.
                                                if (selectedVariantId != null && !selectedVariantId.isEmpty()) {
                                                    updateVariantSelection(true);
                                                    refreshThumbnails();
                                                    loadImageStickers();
                                                } else {
                                                    selectedOptions = previousSelection;
                                                    renderOptions();
                                                }
                                            }
                                        });

                                        flowLayout.addView(button_layout);
                                    }
                                    break;
                                case "drop_down":
                                    // a failing drop down is left out, the option header is still shown
                                    try {
                                        View spinnerView = layoutInflater.inflate(R.layout.form_item_spinner_view, null);
                                        TextView spinnerText = spinnerView.findViewById(R.id.spinnerText);
                                        RelativeLayout layout_border = spinnerView.findViewById(R.id.layout_border);
                                        // The size keys xs, sm, md and lg map to the top_margin_5
                                        // to top_margin_8 dimensions in pixels. Any other size
                                        // sets a text size of 0. A style without "size" throws and
                                        // the drop-down is left out.
                                        String size = constructedJsonObject.getString("size");
                                        int smallPadding = getResources().getDimensionPixelSize(R.dimen.top_margin_2);
                                        int smallBorder = getResources().getDimensionPixelSize(R.dimen.top_margin_1);

                                        switch (size) {
                                            case "xs":
                                                int extraSmallTextSize = getResources().getDimensionPixelSize(R.dimen.top_margin_5);
                                                spinnerText.setTextSize(extraSmallTextSize);
                                                break;
                                            case "sm":
                                                int smallTextSize = getResources().getDimensionPixelSize(R.dimen.top_margin_6);
                                                spinnerText.setTextSize(smallTextSize);
                                                break;
                                            case "md":
                                                int mediumTextSize = getResources().getDimensionPixelSize(R.dimen.top_margin_7);
                                                spinnerText.setTextSize(mediumTextSize);
                                                break;
                                            case "lg":
                                                int largeTextSize = getResources().getDimensionPixelSize(R.dimen.top_margin_8);
                                                spinnerText.setTextSize(largeTextSize);
                                                break;
                                            default:
                                                spinnerText.setTextSize(0);
                                                break;
                                        }

                                        // With a selected value, the box shows that value and uses
                                        // the selected border color. Without one, it shows the
                                        // prompt plus the option name and uses the unselected
                                        // border color. Both branches use the unselected font and
                                        // background colors.
                                        if (!TextUtils.isEmpty(selectedValue)) {

                                            spinnerText.setText(selectedValue);

                                            String selectedColor = constructedJsonObject.getString("border_color_selected");
                                            if (constructedJsonObject.has("font_color_unselected")) {
                                                String selectedTextColor = constructedJsonObject.getString("font_color_unselected");

                                                // Style colors are stored without '#'. A value
                                                // Color.parseColor cannot read throws and drops the
                                                // drop-down.
                                                spinnerText.setTextColor(Color.parseColor("#" + selectedTextColor));
                                            }
                                            spinnerText.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.dropdown_arow, 0);
                                            String color = constructedJsonObject.getString("background_color_unselected");
                                            GradientDrawable gradientDrawable = new GradientDrawable();
                                            gradientDrawable.setColor(Color.parseColor("#" + color));
                                            String radius = constructedJsonObject.getString("radius");
                                            if (radius.equalsIgnoreCase("rounded")) {
                                                gradientDrawable.setCornerRadius(smallPadding);
                                            }

                                            if (constructedJsonObject.has("text")) {
                                                String transform = constructedJsonObject.getString("text");
                                                switch (transform) {
                                                    case "lowercase":
                                                        spinnerText.setAllCaps(false);
                                                        break;
                                                    case "uppercase":
                                                        spinnerText.setAllCaps(true);
                                                        break;
                                                    case "capitalize":
                                                        // capitalize works on the text already set, so it
                                                        // has to run after setText.
                                                        spinnerText.setText(cartUtils.capitalize(spinnerText.getText().toString()));
                                                        break;
                                                }
                                            }

                                            if (constructedJsonObject.has("border")) {
                                                String border = constructedJsonObject.getString("border");
                                                if (border.equals("single")) {
                                                    gradientDrawable.setStroke(smallBorder, Color.parseColor("#" + selectedColor));
                                                } else if (border.equals("double")) {
                                                    // For a double border, the outer layout is filled
                                                    // with the border color and padded one border width
                                                    // on the left and top and two on the right and
                                                    // bottom. With a 3 px border, the padding is 3, 3,
                                                    // 6, 6.
                                                    spinnerText.setBackgroundColor(Color.parseColor("#" + selectedColor));
                                                    layout_border.setBackgroundColor(Color.parseColor("#" + selectedColor));
                                                    layout_border.setPadding(smallBorder, smallBorder, smallBorder * 2, smallBorder * 2);
                                                    GradientDrawable gradientDrawableDouble = new GradientDrawable();
                                                    gradientDrawableDouble.setColor(Color.parseColor("#" + selectedColor));
                                                    radius = constructedJsonObject.getString("radius");
                                                    if (radius.equalsIgnoreCase("rounded")) {
                                                        gradientDrawableDouble.setCornerRadius(smallPadding);
                                                    }
                                                    layout_border.setBackground(gradientDrawableDouble);
                                                }
                                            }

                                            spinnerText.setBackground(gradientDrawable);
                                        } else {
                                            String selectedColor = constructedJsonObject.getString("border_color_unselected");
                                            spinnerText.setText(select_varient + " " + name1);
                                            if (constructedJsonObject.has("font_color_unselected")) {
                                                String selectedTextColor = constructedJsonObject.getString("font_color_unselected");
                                                spinnerText.setTextColor(Color.parseColor("#" + selectedTextColor));
                                            }
                                            spinnerText.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.dropdown_arow, 0);
                                            String color = constructedJsonObject.getString("background_color_unselected");
                                            GradientDrawable gradientDrawable = new GradientDrawable();
                                            gradientDrawable.setColor(Color.parseColor("#" + color));
                                            String radius = constructedJsonObject.getString("radius");
                                            if (radius.equalsIgnoreCase("rounded")) {
                                                gradientDrawable.setCornerRadius(smallPadding);
                                            }
                                            if (constructedJsonObject.has("text")) {
                                                String transform = constructedJsonObject.getString("text");
                                                switch (transform) {
                                                    case "lowercase":
                                                        spinnerText.setAllCaps(false);
                                                        break;
                                                    case "uppercase":
                                                        spinnerText.setAllCaps(true);
                                                        break;
                                                    case "capitalize":
                                                        spinnerText.setText(cartUtils.capitalize(spinnerText.getText().toString()));
                                                        break;
                                                }
                                            }
                                            if (constructedJsonObject.has("border")) {
                                                String border = constructedJsonObject.getString("border");
                                                if (border.equals("single")) {
                                                    gradientDrawable.setStroke(smallBorder, Color.parseColor("#" + selectedColor));
                                                } else if (border.equals("double")) {
                                                    spinnerText.setBackgroundColor(Color.parseColor("#" + selectedColor));
                                                    layout_border.setBackgroundColor(Color.parseColor("#" + selectedColor));
                                                    layout_border.setPadding(smallBorder, smallBorder, smallBorder * 2, smallBorder * 2);
                                                    GradientDrawable gradientDrawableDouble = new GradientDrawable();
                                                    gradientDrawableDouble.setColor(Color.parseColor("#" + selectedColor));
                                                    radius = constructedJsonObject.getString("radius");
                                                    if (radius.equalsIgnoreCase("rounded")) {
                                                        gradientDrawableDouble.setCornerRadius(smallPadding);
                                                    }
                                                    layout_border.setBackground(gradientDrawableDouble);
                                                }
                                            }

                                            spinnerText.setBackground(gradientDrawable);

                                        }

                                        final ArrayList<String> finalValues = values;
                                        final String finalName = name1;
                                        final int finalI = i;
                                        spinnerText.setOnClickListener(new View.OnClickListener() {
                                            @Override
                                            public void onClick(View v) {
                                                try {
                                                    String displayListType = "dialog";

                                                    // display_list_type defaults to "dialog". Any other
                                                    // value opens a bottom sheet instead.
                                                    if (cachedJson != null && cachedJson.has("display_list_type"))
                                                        displayListType = cachedJson.getString("display_list_type");

                                                    if (displayListType.equals("dialog")) {
                                                        showOptionDialog(finalValues, finalName, finalI);
                                                    } else {
                                                        showOptionBottomSheet(finalValues, finalName, finalI);
                                                    }
                                                } catch (Exception e) {

                                                }

                                            }
                                        });

                                        flowLayout.addView(spinnerView);
                                    } catch (Exception e) {
                                        e.getMessage();
                                    }
                                    break;
                                case "swatch":
                                    // a failing swatch ends this option's swatches, the option is still shown
                                    try {
                                        int largePadding = getResources().getDimensionPixelSize(R.dimen.top_margin_4);
                                        int smallBorder = getResources().getDimensionPixelSize(R.dimen.top_margin_1);
                                        for (int option = 0; option < values.size(); option++) {
                                            View image_layout = layoutInflater.inflate(R.layout.product_options_image_layout, null);
                                            String value = values.get(option);
                                            TextView selectedView = image_layout.findViewById(R.id.selected_view);
                                            SuperImageView imageView = image_layout.findViewById(R.id.circular_image);
                                            RelativeLayout layout_image = image_layout.findViewById(R.id.layout_image);
                                            CardView layout_image_corner = image_layout.findViewById(R.id.layout_image_corner);
                                            String size1 = null;
                                            String shape = "";
                                            int height = 0, width = 0;

                                            DotProgressBar progressBar = image_layout.findViewById(R.id.swatch_progressBar);
                                            progressBar.setVisibility(View.VISIBLE);

                                            RelativeLayout layout_image_outer = image_layout.findViewById(R.id.layout_image_outer);

                                            String selectedColor;
                                            if (value.equals(selectedValue)) {
                                                selectedColor = constructedJsonObject.getString("border_color_selected");
                                            } else {
                                                selectedColor = constructedJsonObject.getString("border_color_unselected");
                                            }

                                            // Both "shape" and "size" are needed. Without them, or
                                            // for an unknown shape or size, width and height stay
                                            // 0 and the image box is laid out at 0 by 0.
                                            if (constructedJsonObject.has("shape") && constructedJsonObject.has("size")) {
                                                shape = constructedJsonObject.getString("shape");
                                                size1 = constructedJsonObject.getString("size");

                                                switch (shape) {
                                                    case "landscape":
                                                        switch (size1) {
                                                            case "sm":
                                                                width = (int) getResources().getDimension(R.dimen.top_margin_60);
                                                                height = (int) getResources().getDimension(R.dimen.top_margin_32);
                                                                break;
                                                            case "md":
                                                                width = (int) getResources().getDimension(R.dimen.top_margin_80);
                                                                height = (int) getResources().getDimension(R.dimen.top_margin_40);
                                                                break;
                                                            case "lg":
                                                                // Large landscape is twice top_margin_50 wide and
                                                                // top_margin_50 high, a 2:1 box.
                                                                width = (int) getResources().getDimension(R.dimen.top_margin_50) * 2;
                                                                height = (int) getResources().getDimension(R.dimen.top_margin_50);
                                                                break;
                                                        }
                                                        break;
                                                    case "portrait":
                                                        switch (size1) {
                                                            case "sm":
                                                                width = (int) getResources().getDimension(R.dimen.top_margin_32);
                                                                height = (int) getResources().getDimension(R.dimen.top_margin_50);
                                                                break;
                                                            case "md":
                                                                width = (int) getResources().getDimension(R.dimen.top_margin_50);
                                                                height = (int) getResources().getDimension(R.dimen.top_margin_70);
                                                                break;
                                                            case "lg":
                                                                width = (int) getResources().getDimension(R.dimen.top_margin_70);
                                                                // Large portrait is top_margin_70 wide and twice
                                                                // top_margin_45 high.
                                                                height = (int) getResources().getDimension(R.dimen.top_margin_45) * 2;

                                                                break;
                                                        }
                                                        break;
                                                    case "square":
                                                    case "circle":
                                                        switch (size1) {
                                                            case "sm":
                                                                width = (int) getResources().getDimension(R.dimen.top_margin_32);
                                                                height = (int) getResources().getDimension(R.dimen.top_margin_32);
                                                                break;
                                                            case "md":
                                                                width = (int) getResources().getDimension(R.dimen.top_margin_45);
                                                                height = (int) getResources().getDimension(R.dimen.top_margin_45);
                                                                break;
                                                            case "lg":
                                                                width = (int) getResources().getDimension(R.dimen.top_margin_60);
                                                                height = (int) getResources().getDimension(R.dimen.top_margin_60);

                                                                break;
                                                        }
                                                        break;
                                                }
                                            }
                                            // The scale is added to the current one, so from the
                                            // usual 1 it becomes 2 for "200%" and 3 for "300%".
                                            // Any other value leaves it unchanged.
                                            if (constructedJsonObject.has("scale")) {
                                                String scale = constructedJsonObject.getString("scale");
                                                switch (scale) {
                                                    case "200%":
                                                        imageView.setScaleX(imageView.getScaleX() + 1);
                                                        imageView.setScaleY(imageView.getScaleY() + 1);
                                                        break;
                                                    case "300%":
                                                        imageView.setScaleX(imageView.getScaleX() + 2);
                                                        imageView.setScaleY(imageView.getScaleY() + 2);
                                                        break;
                                                }
                                            }
                                            GradientDrawable drawable = new GradientDrawable();
                                            GradientDrawable drawableDoubleBorder = new GradientDrawable();
                                            // A circle uses oval drawables for both borders and an
                                            // oval card background. Every other shape uses
                                            // rectangles.
                                            if (shape.equals("circle")) {
                                                drawable.setShape(GradientDrawable.OVAL);
                                                drawableDoubleBorder.setShape(GradientDrawable.OVAL);
                                                GradientDrawable gradientDrawable1 = new GradientDrawable();
                                                gradientDrawable1.setShape(GradientDrawable.OVAL);
                                                layout_image_corner.setBackground(gradientDrawable1);
                                            } else {
                                                drawable.setShape(GradientDrawable.RECTANGLE);
                                                drawableDoubleBorder.setShape(GradientDrawable.RECTANGLE);
                                            }

                                            String radius = constructedJsonObject.getString("radius");
                                            if (radius.equalsIgnoreCase("rounded")) {
                                                drawable.setCornerRadius(largePadding);
                                                drawableDoubleBorder.setCornerRadius(largePadding);
                                                layout_image_corner.setRadius(largePadding);
                                            }
                                            // "border" is read with getString, so a style without
                                            // it throws and ends this option's swatches. "single"
                                            // strokes the inner box only.
                                            String border = constructedJsonObject.getString("border");
                                            if (border.equalsIgnoreCase("single")) {
                                                drawable.setStroke(smallBorder, Color.parseColor("#" + selectedColor));
                                                layout_image.setPadding(smallBorder, smallBorder, smallBorder, smallBorder);
                                            }
                                            border = constructedJsonObject.getString("border");
                                            // "double" strokes both boxes and pads the outer one
                                            // by twice the border width. With a 2 px border, that
                                            // is 4 px on every side.
                                            if (border.equalsIgnoreCase("double")) {
                                                drawableDoubleBorder.setStroke(smallBorder, Color.parseColor("#" + selectedColor));
                                                layout_image.setPadding(smallBorder, smallBorder, smallBorder, smallBorder);
                                                drawable.setStroke(smallBorder, Color.parseColor("#" + selectedColor));
                                                layout_image_outer.setPadding(smallBorder * 2, smallBorder * 2, smallBorder * 2, smallBorder * 2);

                                                layout_image_outer.setBackground(drawableDoubleBorder);
                                            }

                                            layout_image.getLayoutParams().height = height;
                                            layout_image.getLayoutParams().width = width;
                                            layout_image.setBackground(drawable);

                                            String url_img = "";
                                            // Custom images come from the custom_swatch_image_url
                                            // template. Its placeholders are the shop id and the
                                            // ASCII forms of the option name (possibly translated)
                                            // and the value.
                                            if (!TextUtils.isEmpty(url) && url.equals("custom_image")) {
                                                url_img = bundleJson.getString("custom_swatch_image_url");
                                                url_img = url_img.replace("{store_id}", shopId);
                                                url_img = url_img.replace("{option_name_ascii}", CurrencyFormatter.toAsciiName(name1));
                                                url_img = url_img.replace("{variant_name_ascii}", CurrencyFormatter.toAsciiName(value));

                                            } else {
                                                // This holds the choices made so far for options
                                                // before this one, plus the candidate value in this
                                                // option's slot. For example, with i = 2, selections
                                                // "M" and "Blue" and the value "Cotton", the array
                                                // is ["M", "Blue", "Cotton"]. When i is 0 the array
                                                // is just [value].
                                                String[] dependentOptions = new String[i + 1];
                                                for (int k = 0; k <= i; k++) {

                                                    if (i == 0) {
                                                        dependentOptions[k] = value;
                                                    } else {
                                                        if (k != i) {
                                                            dependentOptions[k] = selectedOptions[k];
                                                        } else {
                                                            dependentOptions[k] = value;
                                                        }
                                                    }
                                                }

                                                url_img = appDetailsProvider.getSwatchImageUrl(product, dependentOptions);

                                                // An empty URL is passed on to the image load, which
                                                // then ends on the no-image icon path.
                                                if (TextUtils.isEmpty(url_img)) {
                                                    url_img = "";
                                                }
                                            }

                                            // The shape is captured so the image callbacks can
                                            // choose how to crop.
                                            final String finalL = shape;
                                            Glide.with(context)
                                                    .asBitmap()
                                                    .load(url_img)
                                                    .placeholder(R.drawable.icon_product_no_image)
                                                    .into(new com.bumptech.glide.request.target.CustomTarget<Bitmap>() {
                                                        @Override
                                                        public void onResourceReady(Bitmap bitmap, Transition<? super Bitmap> transition) {

                                                            progressBar.setVisibility(View.GONE);
                                                            imageView.setVisibility(View.VISIBLE);

                                                            // For a circle, an image smaller than 150 px on both
                                                            // sides is first scaled up to a top_margin_60 square
                                                            // and then cut to a circle. An image of 150 px or
                                                            // more on either side is cut at its own size.
                                                            if (finalL.equals("circle")) {

                                                                if (bitmap.getWidth() < 150 && bitmap.getHeight() < 150) {
                                                                    bitmap = Bitmap.createScaledBitmap(bitmap,
                                                                            (int) getResources().getDimension(R.dimen.top_margin_60),
                                                                            (int) getResources().getDimension(R.dimen.top_margin_60), false);
                                                                }

                                                                Bitmap image_bitmap = appDetailsProvider.getCircularBitmap(bitmap);

                                                                imageView.setImageBitmap(image_bitmap);
                                                                imageView.invalidate();
                                                            } else {

                                                                // Small landscape and portrait images are scaled up
                                                                // to the large size of their shape. Square images
                                                                // keep their size.
                                                                if (bitmap.getWidth() < 150 && bitmap.getHeight() < 150) {
                                                                    if (finalL.equalsIgnoreCase("landscape")) {
                                                                        bitmap = Bitmap.createScaledBitmap(
                                                                                bitmap, (int) getResources().getDimension(R.dimen.top_margin_50) * 2, (int) getResources().getDimension(R.dimen.top_margin_50), false);
                                                                    } else if (finalL.equalsIgnoreCase("portrait")) {
                                                                        bitmap = Bitmap.createScaledBitmap(
                                                                                bitmap, (int) getResources().getDimension(R.dimen.top_margin_70), (int) getResources().getDimension(R.dimen.top_margin_45) * 2, false);
                                                                    }
                                                                }

                                                                Bitmap image_bitmap = bitmap;
                                                                RoundedBitmapDrawable rounded = RoundedBitmapDrawableFactory.create(context.getResources(), image_bitmap);
                                                                imageView.setImageDrawable(rounded);
                                                                imageView.invalidate();
                                                            }

                                                        }

                                                        @Override
                                                        public void onLoadCleared(Drawable placeholderDrawable) {
                                                            progressBar.setVisibility(View.GONE);
                                                            imageView.setVisibility(View.VISIBLE);
                                                            // This shows the no-image icon instead, made
                                                            // circular only for the circle shape, and hides the
                                                            // spinner the same way as a successful load.
                                                            Bitmap default_image = BitmapFactory.decodeResource(context.getResources(), R.drawable.icon_product_no_image);
                                                            RoundedBitmapDrawable rounded = RoundedBitmapDrawableFactory.create(context.getResources(), default_image);
                                                            if (finalL.equals("circle")) {
                                                                rounded.setCircular(true);
                                                            }
                                                            imageView.setImageDrawable(rounded);
                                                        }
                                                    });

                                            // Custom images get a crop type from the style's
                                            // "position". "top" falls through, so top and center
                                            // both end as 6. A missing or unknown position gives
                                            // -1.
                                            if (!TextUtils.isEmpty(url) && url.equals("custom_image")) {
                                                int position = -1;
                                                if (cachedJson.has("position")) {
                                                    switch (cachedJson.getString("position")) {
                                                        case "left":
                                                            position = 1;
                                                            break;
                                                        case "right":
                                                            position = 4;
                                                            break;
                                                        case "top":
                                                            position = 3;
                                                            // falls through: top crops like center
                                                        case "center":
                                                            position = 6;
                                                            break;
                                                        case "bottom":
                                                            position = 7;
                                                            break;
                                                    }
                                                }

                                                ((CroppedImage) imageView.getFeature(CroppedImage.class)).setCropType(position);
                                                imageView.invalidate();
                                            }

                                            // Values are rendered as HTML, and an empty value
                                            // shows a single space.
                                            if (!TextUtils.isEmpty(value)) {
                                                selectedView.setText(Html.fromHtml(value));
                                            } else {
                                                selectedView.setText(" ");
                                            }

                                            FlowLayout.LayoutParams parentParam = new FlowLayout.LayoutParams(
                                                    FlowLayout.LayoutParams.WRAP_CONTENT,
                                                    FlowLayout.LayoutParams.WRAP_CONTENT);
                                            parentParam.rightMargin = (int) getResources().getDimension(R.dimen.top_margin_5);
                                            parentParam.topMargin = (int) getResources().getDimension(R.dimen.top_margin_10);
                                            image_layout.setLayoutParams(parentParam);
                                            image_layout.setTag(value);

                                            final int finalI2 = i;

                                            final JSONArray finalJsonArray2 = jsonArray;
                                            image_layout.setOnClickListener(new View.OnClickListener() {
                                                @Override
                                                public void onClick(View v) {

                                                    // Same clearing rule as the buttons, but this
                                                    // handler keeps the new selection even when no
                                                    // variant matches it. It also leaves
                                                    // isVariantChanging unchanged.
                                                    for (int z = finalI2; z < selectedOptions.length; z++) {
                                                        selectedOptions[z] = "";
                                                    }

                                                    selectedOptions[finalI2] = (String) v.getTag();
                                                    if (finalJsonArray2 != null && finalJsonArray2.length() > 0) {
                                                        // For each later index, the dependent options are
                                                        // recomputed, because each forced first value can
                                                        // change which options follow. An index past the
                                                        // returned list throws and is skipped.
                                                        for (int i = finalI2; i < selectedOptions.length; i++) {
                                                            try {
                                                                ArrayList<ProductOptions> options = appDetailsProvider.getFilteredOptions(product, ProductDetailsActivity.this.productOptions, selectedOptions, showOutOfStock);
                                                                ProductOptions productOptions1 = options.get(i);

                                                                for (int j = 0; j < finalJsonArray2.length(); j++) {
                                                                    String variants = finalJsonArray2.getString(j);
                                                                    if (productOptions1.getName().equals(variants)) {
                                                                        ArrayList<String> values = productOptions1.getValues();
                                                                        selectedOptions[i] = values.get(0);
                                                                        break;
                                                                    }
                                                                }

                                                            } catch (Exception e) {

                                                            }

                                                        }

                                                    }

                                                    renderOptions();
                                                    updateVariantSelection(true);
                                                    refreshThumbnails();
                                                    loadImageStickers();

                                                }
                                            });
                                            flowLayout.addView(image_layout);
                                        }
                                    } catch (Exception e) {

                                    }
                                    break;
                            }

                            optionsLayout.addView(productsLayout);
                        }
                    }
                } catch (Exception e) {

                }

            } else {

                // Plain path, used when there are no metafields. Every option is drawn as text
                // buttons, with the selected value given the selected_rectangle_border_2
                // background and selectedTextColor.
                for (int i = 0; i < displayOptions.size(); i++) {

                    ProductOptions productOptions = displayOptions.get(i);

                    if (productOptions.getValues().size() > 0) {

                        View productsLayout = layoutInflater.inflate(R.layout.product_options_container, null);
                        FlowLayout flowLayout = productsLayout.findViewById(R.id.action_product_details_option_1_FlowLayout);

                        if (iconConfig != null && iconConfig.has("icon")) {

                            try {
                                JSONObject jsonObject = iconConfig.getJSONObject("icon");
                                if (!jsonObject.getBoolean("show")) {
                                    RelativeLayout.LayoutParams relativeLayout = (RelativeLayout.LayoutParams) flowLayout.getLayoutParams();
                                    relativeLayout.setMarginStart((int) getResources().getDimension(R.dimen.top_margin_0));
                                }
                            } catch (Exception e) {

                            }
                        }

                        ArrayList<String> values = productOptions.getValues();
                        String name = productOptions.getName();

                        if (!TextUtils.isEmpty(defaultOptionName) && name.equals(defaultOptionName)) {
                            selectedOptionIndex = i;
                            selectedOptionName = name;
                            attributeNames = values;
                            if (!TextUtils.isEmpty(name)) {
                                bottomVariantTextView.setText(selectedOptionName + " : " + name);
                            }
                            continue;
                        }

                        if (!TextUtils.isEmpty(alignVariantName) && alignVariantName.equals(name)) {

                            RelativeLayout sizeChartRelativeLayout = productsLayout.findViewById(R.id.action_product_details_size_chart_header_relativeLayout);
                            ImageView sizeChartImageView = productsLayout.findViewById(R.id.action_product_details_option_size_chart_ImageView);
                            sizeChartRelativeLayout.setVisibility(View.VISIBLE);

                            if (!TextUtils.isEmpty(iconPath)) {
                                AnalyticsTracker.INSTANCE.loadImage(context, sizeChartImageView, iconPath);
                            }

                            if (!TextUtils.isEmpty(integrationModel.getLabel())) {
                                TextView sizeChartTextView = productsLayout.findViewById(R.id.action_product_details_option_size_chart_TextView);
                                sizeChartTextView.setText(integrationModel.getLabel());
                                sizeChartTextView.setPaintFlags(sizeChartTextView.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
                            }

                            final String finalReplaceLinkMacro = replaceLinkMacro;
                            final String finalReplaceLanguageMacro = replaceLanguageMacro;

                            sizeChartRelativeLayout.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    String sizeChartLink = integrationModel.getValue();

                                    if (!TextUtils.isEmpty(finalReplaceLinkMacro)) {
                                        switch (finalReplaceLinkMacro) {
                                            case "product_handle":
                                                sizeChartLink = sizeChartLink.replace("product_handle", product.getProductHandle());
                                                break;
                                        }
                                    }

                                    if (!TextUtils.isEmpty(finalReplaceLanguageMacro)) {
                                        sizeChartLink = cartUtils.replaceLanguageMacro(sizeChartLink, finalReplaceLanguageMacro);
                                    }

                                    showWebPage(sizeChartLink, true);
                                }
                            });

                        }

                        RelativeLayout header_relative_layout = productsLayout.findViewById(R.id.action_product_details_option_1_header_relativeLayout);
                        applyLayoutConfig(header_relative_layout, productsLayout.findViewById(R.id.action_product_details_option_1_ImageView));

                        boolean matched = false;
                        if (jsonArray != null && jsonArray.length() > 0) {
                            try {
                                for (int j = 0; j < jsonArray.length(); j++) {
                                    String variants1 = jsonArray.getString(j);

                                    if (name.equals(variants1)) {
                                        selectedOptions[i] = values.get(0);
                                        matched = true;
                                        break;
                                    }
                                }
                            } catch (Exception e) {

                            }
                        }

                        if (matched)
                            continue;

                        if (AppConfig.LanguageSettings.enabled && AppConfig.appDetails.getSelectedLanguage() != null && !TextUtils.isEmpty(AppConfig.appDetails.getSelectedLanguage().getLanguage_namespace())) {

                            ArrayList<String> translated_values = productOptions.getTranslated_values();

                            if (translated_values != null && translated_values.size() == values.size()) {
                                values = translated_values;
                            }


                            if (!TextUtils.isEmpty(productOptions.getTranslated_name()))
                                name = productOptions.getTranslated_name();
                        }

                        ((TextView) productsLayout.findViewById(R.id.action_product_details_option_1_TextView)).setText(String.format("%s%s", select_varient, name));

                        String selectedValue = "";
                        // Unlike the styled path, a missing slot here just means no value is shown
                        // as selected.
                        if (i >= 0 && i < selectedOptions.length) {
                            selectedValue = selectedOptions[i];
                        }
                        for (int i1 = 0; i1 < values.size(); i1++) {
                            View button_layout = layoutInflater.inflate(R.layout.product_options_layout_2, null);
                            TextView textView = button_layout.findViewById(R.id.product_options_textView);
                            ImageView cross = button_layout.findViewById(R.id.ivCross);

                            String value = values.get(i1);

                            if (value.equals(selectedValue)) {
                                button_layout.setBackground(getResources().getDrawable(R.drawable.selected_rectangle_border_2));
                                textView.setTextColor(selectedTextColor);
                            }

                            if (!TextUtils.isEmpty(value)) {
                                textView.setText(Html.fromHtml(value));
                            } else {
                                textView.setText(" ");
                            }


                            FlowLayout.LayoutParams parentParam = new FlowLayout.LayoutParams(FlowLayout.LayoutParams.WRAP_CONTENT, FlowLayout.LayoutParams.WRAP_CONTENT);
                            parentParam.rightMargin = (int) getResources().getDimension(R.dimen.top_margin_10);
                            parentParam.topMargin = (int) getResources().getDimension(R.dimen.top_margin_10);
                            button_layout.setLayoutParams(parentParam);
                            button_layout.setTag(value);

                            final int finalI2 = i;
                            final JSONArray finalJsonArray2 = jsonArray;
                            button_layout.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {

                                    isVariantChanging = true;

                                    for (int i2 = finalI2; i2 < selectedOptions.length; i2++) {
                                        selectedOptions[i2] = "";
                                    }

                                    // The bounds check keeps a click from throwing when
                                    // selectedOptions is shorter than the displayed options.
                                    if (finalI2 >= 0 && finalI2 < selectedOptions.length) {
                                        selectedOptions[finalI2] = (String) v.getTag();
                                    }

                                    if (finalJsonArray2 != null && finalJsonArray2.length() > 0) {
                                        for (int k = finalI2; k < selectedOptions.length; k++) {
                                            try {
                                                ArrayList<ProductOptions> options = appDetailsProvider.getFilteredOptions(product, ProductDetailsActivity.this.productOptions, selectedOptions, showOutOfStock);
                                                ProductOptions productOptions1 = options.get(k);

                                                for (int j = 0; j < finalJsonArray2.length(); j++) {
                                                    String variants = finalJsonArray2.getString(j);
                                                    if (productOptions1.getName().equals(variants)) {
                                                        ArrayList<String> values = productOptions1.getValues();
                                                        selectedOptions[k] = values.get(0);
                                                        break;
                                                    }
                                                }

                                            } catch (Exception e) {

                                            }

                                        }

                                    }

                                    renderOptions();
                                    updateVariantSelection(true);
                                    refreshThumbnails();
                                    loadImageStickers();

                                }
                            });
                            flowLayout.addView(button_layout);
                        }
                        optionsLayout.addView(productsLayout);
                    }
                }

            }

            // refreshSelection is skipped only on the one render that runs while basicInfoReady is
            // true. The flag is cleared straight after, so every later render, including those
            // from option clicks, resolves the selection again.
            if (!basicInfoReady) {
                findUnselectedOptionIndex();
            }
            basicInfoReady = false;

            refreshVariant();
            bindProductInfo();
            changeImageOnVariantSelection();

        }
        else {
            // When config hides the options, the selection and image are still resolved. When
            // there are no options at all, only the variant is refreshed. In both cases the block
            // ends up empty and gone.
            if (!showVariant) {
                if (!basicInfoReady) {
                    findUnselectedOptionIndex();
                }

                basicInfoReady = false;
                changeImageOnVariantSelection();
            }

            refreshVariant();
            optionsLayout.removeAllViews();
            optionsLayout.setVisibility(View.GONE);
        }
    }
    boolean isReadMore;
    private boolean variantsReady;
    private LinearLayout bundleLayout;
    private View subscriptionOptionsView;
    boolean isUpdating;
    int startIndex = 0;
    int endIndex = 0;
    private int optionIndex = 0;
    private String selectedPlanId = "";
    long lastActionTime = 0L;

    /**
     * Collects the variants whose quantity check flag is not set.
     */
    private List<Variant> getAvailableVariants() {
        List<Variant> variantList = product.getVariantList();

        // variants collected so far, without duplicates
        List<Variant> filteredVariants = new ArrayList<>();

        // Every pass scans the whole variant list. The contains check keeps repeated passes from
        // adding a variant twice.
        for (int j = 0; j < selectedOptions.length; j++) {
            String selectedOption = selectedOptions[j];
            if (variantList != null && variantList.size() > 0) {

                // iterate over all available variants
                for (Variant variant : variantList) {

                    // iterate over the options of the variants
                    List<ProductOptions> optionList = variant.getOptionList();

                    if (optionList != null && optionList.size() > 0 && j < optionList.size()) {
                        optionList.get(j).getName();
                    } else {
                        Log.d("PDPg-", "isOptionStockAvailable: options not available");
                    }

                    if (!variant.isQuantityCheck()) {
                        // check if the filtered variant list already contains the checked variant
                        if (!filteredVariants.contains(variant)) {
                            filteredVariants.add(variant);
                        }
                    }
                }
            }
        }
        return filteredVariants;
    }

    /**
     * Option names are compared case-insensitively across every option of every given variant. An
     * empty list gives false.
     */
    private boolean containsOption(String name, List<Variant> filteredOptions) {
        if (filteredOptions.size() > 0) {
            for (Variant filtered : filteredOptions) {
                for (ProductOptions options: filtered.getOptionList())
                    if (options.getName().equalsIgnoreCase(name)) {
                        return true;
                    }
            }
        }
        return false;
    }

    private void changeImageOnVariantSelection() {
        AnalyticsLogger.log("PDPg-changeImageOnVarientSelection");
        // Without variants, selectedVariant stays null. The rest of the method is then skipped,
        // including the subscription setup and the variant_change event.
        if (product.getVariantList() != null && product.getVariantList().size() > 0) {
            selectedVariant = variantHelper.findVariant(product, selectedVariantId);
        } else {
            selectedVariant = null;
        }
        if (selectedVariant != null) {
            updateLikeButton();

            // video in gallery:
            // 1. select the video attached to the selected variant
            // 2. if none found and the variant is the current one, select the first video with image id "0"
            int galleryIndex = -1;
            boolean videoInGallery = false;
            // Videos are searched only on a variant change with no jsonData. Otherwise only the
            // image matching below applies.
            if (autoSelectFirstPage && jsonData == null) { // when variant changes
                List<ImageInfo> images = product.getImageInfoList();
                // test for video only if images are there
                if (images != null) {
                    for (int i = 0; i < images.size(); i++) {
                        ImageInfo img = images.get(i);
                        if (!TextUtils.isEmpty(img.getType()) && (img.getType().equals("video") || img.getType().equals("youtube") || img.getType().equals("vimeo"))) {
                            // A variant's video is found by an image id equal to the selected
                            // variant id, compared case-insensitively.
                            if (selectedVariantId.equalsIgnoreCase(img.getImageId())) {
                                galleryIndex = i;
                                break;
                            }
                        }
                    }
                    // if no video found
                    if (galleryIndex == -1 && selectedVariant.getVariants_Id().equals(currentVariantId)) {
                        for (int i = 0; i < images.size(); i++) {
                            ImageInfo img = images.get(i);
                            if (!TextUtils.isEmpty(img.getType()) && (img.getType().equals("video") || img.getType().equals("youtube") || img.getType().equals("vimeo"))) {
                                if (img.getImageId().equals("0")) {
                                    galleryIndex = i;
                                    break;
                                }
                            }
                        }
                    }
                }

                // now select the item
                if (galleryIndex != -1) {
                    // Moving the pager to a video skips the image matching below.
                    imagePager.setCurrentItem(galleryIndex);
                    videoInGallery = true;
                }
            }

            // no video selected: select the variant's image instead
            if (!videoInGallery) {
                if (jsonData == null) {
                    ArrayList<ImageInfo> images = selectedVariant.getImageInfoArrayList();
                    if (images != null && images.size() > 0) {
                        String id = images.get(0).getImageId();
                        ArrayList<ImageInfo> productImages = product.getImageInfoList();
                        int index = -1;
                        // Images are matched first by exact image id, ignoring case, against the
                        // product gallery.
                        for (int i = 0; i < productImages.size(); i++) {
                            if (id.equalsIgnoreCase(productImages.get(i).getImageId())) {
                                index = i;
                                break;
                            }
                        }
                        // If no id matches, the last path segment of the source URL is compared
                        // instead. For example, ".../files/shirt_red.jpg" matches any gallery
                        // image whose URL ends in "shirt_red.jpg".
                        if (index == -1) {
                            try {
                                Uri uri = Uri.parse(images.get(0).getSrc());
                                String resource = uri.getLastPathSegment();

                                if (!TextUtils.isEmpty(resource)) {
                                    // now compare with parent images
                                    for (int i = 0; i < productImages.size(); i++) {
                                        ImageInfo imageInfo = productImages.get(i);
                                        // Gallery entries with a type set are skipped, so only
                                        // untyped images can match by file name.
                                        if (imageInfo.getType() != null) {
                                            continue;
                                        } else {
                                            Uri uri2 = Uri.parse(imageInfo.getSrc());
                                            String parentResource = uri2.getLastPathSegment();
                                            if (resource.equalsIgnoreCase(parentResource)) {
                                                index = i;
                                                break;
                                            }
                                        }
                                    }

                                }
                            } catch (Exception e) {
                                // leave the index as not found
                            }
                        }
                        if (index != -1) {
                            imagePager.setCurrentItem(index);
                        }
                    }
                    appDetailsProvider.showAdditionalLabels(this, getString(R.string.tag_analytics_pdp), additionalLabelLayout, selectedVariant, product, "", "");
                } else if (jsonData != null && isVariantChanging) {
                    // The flag is cleared first, so a repeated call with the same jsonData
                    // rebuilds the pager instead of repositioning it.
                    isVariantChanging = false;
                    ArrayList<ImageInfo> images = selectedVariant.getImageInfoArrayList();
                    if (images != null && images.size() > 0) {
                        String id = images.get(0).getImageId();
                        ArrayList<ImageInfo> productImages = product.getImageInfoList();
                        int index = -1;
                        for (int i = 0; i < productImages.size(); i++) {
                            if (id.equalsIgnoreCase(productImages.get(i).getImageId())) {
                                index = i;
                                break;
                            }
                        }
                        if (index == -1) {
                            try {
                                Uri uri = Uri.parse(images.get(0).getSrc());
                                String resource = uri.getLastPathSegment();

                                if (!TextUtils.isEmpty(resource)) {
                                    // now compare with parent images
                                    for (int i = 0; i < productImages.size(); i++) {
                                        ImageInfo imageInfo = productImages.get(i);
                                        if (imageInfo.getType() != null) {
                                            continue;
                                        } else {
                                            Uri uri2 = Uri.parse(imageInfo.getSrc());
                                            String parentResource = uri2.getLastPathSegment();
                                            if (resource.equalsIgnoreCase(parentResource)) {
                                                index = i;
                                                break;
                                            }
                                        }
                                    }

                                }
                            } catch (Exception e) {
                                // leave the index as not found
                            }
                        }
                        if (index != -1) {
                            imagePager.setCurrentItem(index);
                        }
                        // With jsonData present, the adapter is told to redraw after the position
                        // change.
                        imagePager.getAdapter().notifyDataSetChanged();
                    }
                    appDetailsProvider.showAdditionalLabels(this, getString(R.string.tag_analytics_pdp), additionalLabelLayout, selectedVariant, product, "", "");
                } else {
                    // jsonData is set and no variant change is pending, so the pager and
                    // thumbnails are built again from scratch.
                    initImagePager();
                    refreshThumbnails();
                }
            }

            // Subscription options depend on selectedVariant, so they are refreshed only after it
            // is resolved above.
            setupSubscriptionOptions();

            // notify the variant change
            triggerEvent("variant_change");
        }
    }

    private void setupSubscriptionOptions() {
        try {
            // The options view is inflated once and reused across variant changes. It is inflated
            // without a parent, so it is not attached here.
            if (subscriptionOptionsView == null) {
                subscriptionOptionsView = layoutInflater.inflate(R.layout.subscription_options_layout, null);
            }

            bundleLayout = subscriptionOptionsView.findViewById(R.id.llPurchaseOption);
            TextView tvPurchaseOption = subscriptionOptionsView.findViewById(R.id.tvPurchaseOption);
            RadioGroup rgOptions = bundleLayout.findViewById(R.id.rgPurchaseOption);
            RadioButton dummyRadioButton = bundleLayout.findViewById(R.id.rbDummy);
            RadioButton rbOneTime = bundleLayout.findViewById(R.id.rbOneTime);
            RadioButton rbSellingPlan = bundleLayout.findViewById(R.id.rbSellingPlan);
            TextView tvSellingPlan = bundleLayout.findViewById(R.id.tvSellingPlan);
            Spinner frequencySpinner = bundleLayout.findViewById(R.id.spinnerFrequencies);
            LinearLayout llSpinner = bundleLayout.findViewById(R.id.llSpinner);

            List<SellingPlanOptionModel> sellingPlans = selectedVariant.getVariantSubscriptionPlanModel();

            if (sellingPlans != null) {
                // One entry per selling plan of the selected variant, in the variant's order.
                // Index 0 is the default plan shown on the radio button and the static label.
                final List<SubscriptionPlanModel> plans = new ArrayList<SubscriptionPlanModel>();

                final String[] name = {""};
                for (SellingPlanOptionModel sellingPlan : selectedVariant.getVariantSubscriptionPlanModel()) {
                    name[0] = sellingPlan.getFrequencies().getName();

                    String fName = ((Storefront.SellingPlanOption) sellingPlan.getFrequencies().getOptions().get(0)).getName();
                    if (sellingPlan.getPriceAdjustment() != null) {
                        sellingPlan.getPriceAdjustment().getCurrency();
                    }
                    String planId = sellingPlan.getId().toString();
                    planId = planId.replace("gid://shopify/SellingPlan/", "");
                    String value = sellingPlan.getValue();
                    SubscriptionPlanModel plan = new SubscriptionPlanModel(planId, name[0], fName, value, sellingPlan.getPriceAdjustment());
                    plans.add(plan);
                }

                Typeface defaultTypeface = dummyRadioButton.getTypeface();

                // Disable the spinner initially if the bundle option is not selected
                frequencySpinner.setEnabled(rgOptions.getCheckedRadioButtonId() == rbSellingPlan.getId());

                String priceLabel = "";
                PriceAdjustmentModel priceAdjustmentModel = plans.get(0).getPriceAdjustmentModel();
                if (priceAdjustmentModel != null) {
                    if (!priceAdjustmentModel.getCurrency().equalsIgnoreCase("USD")) {
                        priceAdjustmentModel.getCurrency();
                    }

                    String factor;
                    // fixed price or amount discounts are shown as money, others as percent
                    if (priceAdjustmentModel.getDiscountType().equalsIgnoreCase("fixedPrice") || priceAdjustmentModel.getDiscountType().equalsIgnoreCase("fixedAmount")) {
                        factor = "$";
                    } else {
                        factor = "%";
                    }
                    String discountAmount = priceAdjustmentModel.getDiscountValue();
                    String discount;
                    if (factor.equalsIgnoreCase("%")) {
                        discount = discountAmount + factor;
                    } else {
                        discount = cartUtils.formatPrice(String.valueOf(discountAmount), "product.price");
                    }
                    String value = cartUtils.formatPrice(String.valueOf(priceAdjustmentModel.getPrice()), "product.price");
                    if (discountAmount.equalsIgnoreCase("0")) {
                        priceLabel = ": " + value;
                    } else {
                        priceLabel = "(" + discount + " Off): " + value;
                    }
                }
                rbSellingPlan.setText(plans.get(0).getPlanName() + priceLabel);
                tvSellingPlan.setText(plans.get(0).getPlanName() + priceLabel);
                rbOneTime.setText("One Time purchase: " + cartUtils.formatPrice(String.valueOf(selectedVariant.getPrice()), "product.price"));

                rbSellingPlan.setTypeface(defaultTypeface, Typeface.NORMAL);
                tvSellingPlan.setTypeface(defaultTypeface, Typeface.NORMAL);
                rbOneTime.setTypeface(defaultTypeface, Typeface.NORMAL);

                // Clear any existing listeners and reset the selection to avoid holding the old listener
                rgOptions.setOnCheckedChangeListener(null);
                rgOptions.clearCheck();

                // Subscription-only products hide both radio buttons and show the plan as static
                // text with the spinner open. purchaseType becomes "1" only on this path.
                if (product.isSubscriptionOnly()) {
                    rbOneTime.setVisibility(View.GONE);
                    rbSellingPlan.setVisibility(View.GONE);
                    tvSellingPlan.setVisibility(View.VISIBLE);
                    rbSellingPlan.setChecked(true);
                    frequencySpinner.setEnabled(true);
                    llSpinner.setVisibility(View.VISIBLE);
                    rbSellingPlan.setTypeface(defaultTypeface, Typeface.BOLD);
                    tvSellingPlan.setTypeface(defaultTypeface, Typeface.BOLD);
                    LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) llSpinner.getLayoutParams();
                    layoutParams.setMarginStart(0);
                    llSpinner.setLayoutParams(layoutParams);
                    purchaseType = "1";
                } else if (fromPlpAddToCart) {
                    tvPurchaseOption.setVisibility(View.VISIBLE);
                    rbOneTime.setVisibility(View.VISIBLE);
                    rbSellingPlan.setVisibility(View.VISIBLE);
                    tvSellingPlan.setVisibility(View.GONE);
                    llSpinner.setVisibility(View.VISIBLE);
                    rbSellingPlan.setChecked(true);
                    frequencySpinner.setEnabled(true);
                    rbSellingPlan.setTypeface(defaultTypeface, Typeface.BOLD);
                    selectedPlanId = plans.get(0).getPlanId();
                    purchaseType = "0";
                    fromPlpAddToCart = false;
                } else {
                    // Default to "One Time Purchase" and disable spinner
                    llSpinner.setVisibility(View.GONE);
                    tvPurchaseOption.setVisibility(View.VISIBLE);
                    rbOneTime.setVisibility(View.VISIBLE);
                    rbSellingPlan.setVisibility(View.VISIBLE);
                    tvSellingPlan.setVisibility(View.GONE);
                    rbOneTime.setChecked(true);
                    frequencySpinner.setEnabled(false);
                    rbOneTime.setTypeface(defaultTypeface, Typeface.BOLD);
                    selectedPlanId = "";
                    purchaseType = "0";
                }

                if (!plans.isEmpty()) {
                    bundleLayout.setVisibility(View.VISIBLE);

                    // The subscription type is read from preferences under the analytics tag plus
                    // "SubscriptionType", with "native" when unset.
                    String subscriptionType = preferences.getString(getString(R.string.tag_analytics_pdp) + "SubscriptionType", "native");

                    SubscriptionSpinnerAdapter spinnerAdapter = new SubscriptionSpinnerAdapter(context, plans, subscriptionType);
                    frequencySpinner.setAdapter(spinnerAdapter);

                    // The anonymous listener needs an effectively final copy. It keeps the first
                    // plan's label so one-time selection can restore it.
                    String finalPriceLabel = priceLabel;
                    rgOptions.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
                                                             @Override
                                                             public void onCheckedChanged(RadioGroup group, int checkedId) {
                                                                 if (checkedId == rbSellingPlan.getId()) {
                                                                     // Enable the spinner and show the frequencies when "Subscription Bundle" is selected
                                                                     frequencySpinner.setEnabled(true);
                                                                     llSpinner.setVisibility(View.VISIBLE);
                                                                     rbSellingPlan.setTypeface(defaultTypeface, Typeface.BOLD);
                                                                     rbOneTime.setTypeface(defaultTypeface, Typeface.NORMAL);
                                                                     selectedPlanId = plans.get(0).getPlanId();
                                                                     sellingPlanName = plans.get(0).getPlanValue();
                                                                     updateAddToCart();
                                                                 } else if (checkedId == rbOneTime.getId()) {
                                                                     // Disable the spinner and hide the frequencies when "One Time Purchase" is selected
                                                                     frequencySpinner.setEnabled(false);
                                                                     llSpinner.setVisibility(View.GONE);

                                                                     // The spinner is reset to position 0 just below, so
                                                                     // the labels go back to the first plan's text.
                                                                     rbSellingPlan.setText(plans.get(0).getPlanName() + finalPriceLabel);
                                                                     tvSellingPlan.setText(plans.get(0).getPlanName() + finalPriceLabel);
                                                                     rbSellingPlan.setTypeface(defaultTypeface, Typeface.NORMAL);
                                                                     rbOneTime.setTypeface(defaultTypeface, Typeface.BOLD);

                                                                     // Reset the spinner selection to the first item
                                                                     frequencySpinner.setSelection(0);

                                                                     selectedPlanId = "";
                                                                     sellingPlanName = "";
                                                                     updateAddToCart();
                                                                 } else {
                                                                     // No option selected: disable the spinner and clear the plan
                                                                     frequencySpinner.setEnabled(false);
                                                                     llSpinner.setVisibility(View.GONE);
                                                                     rbSellingPlan.setTypeface(defaultTypeface, Typeface.NORMAL);
                                                                     rbOneTime.setTypeface(defaultTypeface, Typeface.NORMAL);
                                                                     selectedPlanId = "";
                                                                     sellingPlanName = "";
                                                                 }
                                                             }
                                                         }
                    );

                    frequencySpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                        @Override
                        public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                            // The label is rebuilt from the plan at the chosen position, using the
                            // same rules as the default label above.
                            String priceLabel = "";
                            PriceAdjustmentModel priceAdjustmentModel = plans.get(position).getPriceAdjustmentModel();
                            if (priceAdjustmentModel != null) {
                                if (!priceAdjustmentModel.getCurrency().equalsIgnoreCase("USD")) {
                                    priceAdjustmentModel.getCurrency();
                                }

                                String factor;
                                // fixed price or amount discounts are shown as money, others as percent
                                if (priceAdjustmentModel.getDiscountType().equalsIgnoreCase("fixedPrice") || priceAdjustmentModel.getDiscountType().equalsIgnoreCase("fixedAmount")) {
                                    factor = "$";
                                } else {
                                    factor = "%";
                                }
                                String discountAmount = priceAdjustmentModel.getDiscountValue();
                                if (factor.equalsIgnoreCase("$")) {

                                }
                                String value = cartUtils.formatPrice(priceAdjustmentModel.getPrice(), "product.price");
                                String discount;
                                if (factor.equalsIgnoreCase("%")) {
                                    discount = discountAmount + factor;
                                } else {
                                    discount = cartUtils.formatPrice(String.valueOf(discountAmount), "product.price");
                                }
                                if (discountAmount.equalsIgnoreCase("0")) {
                                    priceLabel = ": " + value;
                                } else {
                                    priceLabel = "(" + discount + " Off): " + value;
                                }
                            }
                            rbSellingPlan.setText(plans.get(position).getPlanName() + priceLabel);
                            tvSellingPlan.setText(plans.get(position).getPlanName() + priceLabel);

                            // Ensure selection is only updated if "Subscription Bundle" is selected
                            if (rgOptions.getCheckedRadioButtonId() == R.id.rbSellingPlan) {
                                selectedPlanId = plans.get(position).getPlanId();
                                sellingPlanName = plans.get(position).getPlanValue();
                            } else {
                                selectedPlanId = "";
                                sellingPlanName = "";
                            }
                            updateAddToCart();
                        }

                        @Override
                        public void onNothingSelected(AdapterView<?> parent) {
                            // Clear the selected plan
                            selectedPlanId = "";
                            sellingPlanName = "";
                        }
                    });
                } else {
                    frequencySpinner.setVisibility(View.GONE);
                    selectedPlanId = "";
                    sellingPlanName = "";
                    Logger.log("PDPg-", "No frequencies found!");
                }
            } else {
                selectedPlanId = "";
                sellingPlanName = "";

                // bundleLayout is looked up again from subscriptionOptionsView at the start of
                // every call, so clearing it here loses nothing.
                if (bundleLayout != null) {
                    bundleLayout.setVisibility(View.GONE);
                    bundleLayout = null;
                }

                Logger.log("PDPg-", "No Plan associated with this variant");
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void updateAddToCart() {
        // The localized out-of-stock text on the button marks an unavailable variant. In that case
        // the button is left untouched.
        if (!addToCartButton.getText().toString().equalsIgnoreCase(getString(R.string.outOfStock))) {
            // Clearing the flag lets updateCartButtons show the add state again after the purchase
            // option changes.
            selectedVariant.setAddedToCart(false);
            updateCartButtons(selectedVariant);
        }
    }

    private boolean isCartLoaded;

    private void hideShopTheLook() {
        AnalyticsLogger.log("PDPg-productDetailsFetchFails");
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(getResources().getString(R.string.product_fetch_fail))
                .setPositiveButton(getString(R.string.tryagain), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        try {
                            // A transparent loading overlay covers the screen while the product
                            // config is fetched again.
                            loadingLayout.setVisibility(View.VISIBLE);
                            loadingLayout.setBackgroundColor(Color.TRANSPARENT);
                            loadProductConfig();
                        } catch (Exception e) {
                            new ErrorReportTask(ProductDetailsActivity.this, e, ErrorConstants.ERROR_TYPE, ErrorConstants.ERROR_SUB_TYPE, getClass().getSimpleName()).execute();
                        }
                    }
                }).setNegativeButton(getString(R.string.btn_close), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
                finish();
            }
        });
        AlertDialog dialog = builder.create();
        // Not cancelable, so the user must either retry loading or close the screen.
        dialog.setCancelable(false);
        dialog.show();
    }

    /**
     * Returns the index of the first option that is not selected yet, or -1.
     * Also looks up the variant matching the selected options.
     */
    private int findUnselectedOptionIndex() {
        String option = "";
        // retryCount is reused as the matched variant's index in the variant list and is stored as
        // the cart item's variant index. Resetting both values here means a failed lookup leaves
        // -1 and an empty id, never the previous selection.
        retryCount = -1;
        selectedVariantId = "";
        for (int i = 0; i < selectedOptions.length; i++) {
            if (TextUtils.isEmpty(selectedOptions[i])) {
                ArrayList<Variant> variants = product.getVariantList();
                if (variants != null) {
                    for (int index = 0; index < variants.size(); index++) {
                        Variant item2 = variants.get(index);
                        String option2 = "";
                        ArrayList<ProductOptions> list2 = item2.getOptionList();
                        for (int j = 0; j < list2.size(); j++) {
                            String productName=list2.get(j).getName();
                            // Translated option names replace the plain ones only when language
                            // settings are on, a language with a namespace is selected, and the
                            // translation is non-empty. selectedOptions must hold names in that
                            // same form or nothing matches.
                            if ((AppConfig.LanguageSettings.enabled)&& AppConfig.appDetails.getSelectedLanguage()!=null && !TextUtils.isEmpty(AppConfig.appDetails.getSelectedLanguage().getLanguage_namespace())) {
                                if(!TextUtils.isEmpty(list2.get(j).getTranslated_name())) {
                                    productName=list2.get(j).getTranslated_name();
                                }
                            }
                            option2 += productName;
                        }

                        // Options match by plain concatenation, ignoring case. For example,
                        // selected {"Red", "Large"} gives "RedLarge", which matches a variant
                        // whose option names are "red" and "large". Here only the options before
                        // the first gap are joined, and a variant matching that prefix returns -1
                        // instead of i.
                        if (option.equalsIgnoreCase(option2)) {
                            retryCount = index;
                            selectedVariantId = item2.getVariants_Id();
                            return -1;
                        }
                    }
                }
                return i;
            }
            option += selectedOptions[i];
        }
        // All options are selected here. This pass reads the variant list without a null check, so
        // the product must carry one.
        ArrayList<Variant> variants = product.getVariantList();
        for (int i = 0; i < variants.size(); i++) {
            Variant item2 = variants.get(i);
            String option2 = "";
            ArrayList<ProductOptions> list2 = item2.getOptionList();
            for (int j = 0; j < list2.size(); j++) {
                String productName=list2.get(j).getName();
                if ((AppConfig.LanguageSettings.enabled)&& AppConfig.appDetails.getSelectedLanguage()!=null && !TextUtils.isEmpty(AppConfig.appDetails.getSelectedLanguage().getLanguage_namespace())) {
                    if(!TextUtils.isEmpty(list2.get(j).getTranslated_name())) {
                        productName=list2.get(j).getTranslated_name();
                    }
                }
                option2 += productName;
            }

            if (option.equalsIgnoreCase(option2)) {
                retryCount = i;
                selectedVariantId = item2.getVariants_Id();
                return -1;
            }
        }
        // A -1 return does not by itself mean a variant was found. Callers must check
        // selectedVariantId, which stays empty when nothing matched.
        return -1;
    }



    private void initImagePager() {

        appDetailsProvider.showAdditionalLabels(this,getString(R.string.tag_analytics_pdp), additionalLabelLayout, selectedVariant, product,"", "");
        progressBar2.setVisibility(View.GONE);
        imagePagerAdapter = new ImagePagerAdapter(ProductDetailsActivity.this);
        imagePager.setAdapter(imagePagerAdapter);
        pageIndicator.attachTo(imagePager);

        if (autoSelectFirstPage) {
            // ViewPager does not report its initial page to an OnPageChangeListener, so page 0 is
            // sent by hand after one second. This is skipped if the user has already moved off
            // page 0, and any failure is ignored.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    try {
                        if (currentImageIndex == 0) {
                            pagerListener.onPageSelected(0);
                        }
                    } catch (Exception e) {
                    }
                }
            }, 1000);
        }
    }


    private void addToCart(final int quantity, final boolean isBuyNow,final boolean status) {
        String variantsSelected = "";
        String variantsTranslatedSelected = "";



        boolean addToCart = true;
        Variant variant = null;
        if (product.getVariantList() != null && product.getVariantList().size() > 0) {
            variant = variantHelper.findVariant(product, selectedVariantId);
            if (variant != null && variant.isAddedToCart() && !isBuyNow) {
                //go to cart
                try {
                    JSONObject obj = new JSONObject();
                    obj.put("feature_name", cartUtils.getFeatureName(getString(R.string.config_shop_cart)));
                    obj.put("container_id", "2");
                    Intent intent = new Intent(getApplicationContext(), MainActivityContainer.class);
                    intent.putExtra("feature_details", obj.toString());
                    startActivity(intent);
                    // The variant is already in the cart and this is not buy-now, so the cart
                    // screen opens instead. The add only continues when the product is both
                    // subscription-enabled and subscription-only.
                    addToCart = product.isSubscriptionEnabled() && product.isSubscriptionOnly();
                } catch (Exception e) {
                    new ErrorReportTask(ProductDetailsActivity.this, e, ErrorConstants.ERROR_TYPE, ErrorConstants.ERROR_SUB_TYPE, getClass().getSimpleName()).execute();
                }
            } else if (variant == null) {
                // This default title text is what the subscription check further down looks for.
                variantsSelected = getString(R.string.default_title_value);
            } else {
                ArrayList<ProductOptions> seletedOptions = product.getOptionList();
                ArrayList<ProductOptions> selectedVariantOptions = variant.getOptionList();
                // Option names are paired by index, so the product's option list must be at least
                // as long as the variant's.
                for (int i = 0; i < selectedVariantOptions.size(); i++) {
                    variantsSelected += "\n" + seletedOptions.get(i).getName() + " : " + "" + Html.fromHtml(selectedVariantOptions.get(i).getName());
                    if ((AppConfig.LanguageSettings.enabled)&& AppConfig.appDetails.getSelectedLanguage()!=null && !TextUtils.isEmpty(AppConfig.appDetails.getSelectedLanguage().getLanguage_namespace()) && !TextUtils.isEmpty(seletedOptions.get(i).getTranslated_name())) {
                        variantsTranslatedSelected += "\n" + seletedOptions.get(i).getTranslated_name() + " : " + "" + Html.fromHtml(selectedVariantOptions.get(i).getTranslated_name());
                    }
                }
            }
        }


        if (addToCart) {
            boolean showConfirmationPopup = true;

            // "never" shows the popup, "always" hides it, and "single_variant" shows it only when
            // more than one filtered variant exists. Unknown values and read errors leave it
            // shown.
            if (confirmationPopupConfig != null && !confirmationPopupConfig.isNull("hide")) {
                try {
                    String showPopup = confirmationPopupConfig.getString("hide");
                    switch (showPopup) {
                        case "never":
                            showConfirmationPopup = true;
                            break;
                        case "single_variant":
                            ArrayList<Variant> variantList = getFilteredVariants();
                            showConfirmationPopup = variantList != null && variantList.size() > 1;
                            break;
                        case "always":
                            showConfirmationPopup = false;
                            break;
                    }
                } catch (Exception e){
                    showConfirmationPopup = true;
                }
            }

            // The cart setting can only turn the popup off. A missing key throws and is ignored,
            // which keeps the earlier decision.
            if(showConfirmationPopup && (cartJson != null)){
                try {
                    String type = cartJson.getString("variant_options_display_type");
                    switch (type){
                        case "hide":
                            showConfirmationPopup = false;
                            break;
                        case "hide_single_variant":
                            showConfirmationPopup = !(product.getVariantList() == null || product.getVariantList().size() < 2);
                            break;
                    }
                }catch (Exception ignore){

                }
            }


            // This applies only to products without a chosen variant. With subscriptions enabled,
            // subscription-only products always confirm, while an empty selling plan skips the
            // popup.
            if (showConfirmationPopup && variantsSelected.contains(getResources().getString(R.string.default_title_value))) {
                boolean isSubscriptionEnabled = preferences.getBoolean(getString(R.string.tag_analytics_pdp)+"EnabledSubscription",false);

                if(isSubscriptionEnabled && product.isSubscriptionOnly()){
                    showConfirmationPopup = true;
                } else if(isSubscriptionEnabled && selectedPlanId.isEmpty()){
                    showConfirmationPopup = false;
                }
            }

            if (showConfirmationPopup) {
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setCancelable(false);
                String title = "";
                String currentVariantsSelected = variantsSelected;
                // When any translated text was built, it replaces the untranslated lines in the
                // dialog.
                if (!TextUtils.isEmpty(variantsTranslatedSelected)) {
                    currentVariantsSelected = variantsTranslatedSelected;
                }
                title = getResources().getString(R.string.add_to_cart_alert_msg) + " " + currentVariantsSelected;
                // Products without variants carry the literal "Default Title", which is shown as
                // the product title instead.
                title = title.replace("Default Title", product.getTitle());
                // The quantity line is added only once the cart has loaded.
                if (isCartLoaded) {
                    if (!TextUtils.isEmpty(title))
                        title += "\n";
                    title += String.format(getString(R.string.msg_quantity), String.valueOf(quantity));
                }

                if (!TextUtils.isEmpty(selectedPlanId)) {
                    if (!TextUtils.isEmpty(title))
                        title += "\n";
                    title += getString(R.string.txt_subscription) + " : " + sellingPlanName;
                }

                builder.setMessage(title).setPositiveButton(getString(R.string.confirm_first_cap), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        if (!isBuyNow) {
                            loadingLayout.setVisibility(View.VISIBLE);
                            loadingLayout.setBackgroundColor(Color.TRANSPARENT);
                            ShoppingCartItem item = new ShoppingCartItem();
                            item.setProduct(product);
                            item.setQuantity(quantity);
                            item.setVariantIndex(retryCount);
                            // The variant id comes from selectedVariant, while the index comes
                            // from the lookup in retryCount. Both must refer to the same variant.
                            item.setVariant_id(selectedVariant.getVariants_Id());
                            item.setSelling_plan_id(selectedPlanId);
                            item.setSelling_plan_name(sellingPlanName);
                            item.setSubscriptionOnly(purchaseType);
                            // The "ID" extra is sent only when this returns a positive id for an
                            // existing cart line.
                            int cartId = CartCounter.getCartItemId(localCart, product,retryCount);
                            // -1 is the value sent for available quantity, and the item is marked
                            // available for sale.
                            item.setAvailQuantity(-1);
                            item.setAvailableForSale(true);
                            if (item.getSelling_plan_id() == null) {
                                item.setSelling_plan_id("");
                            }

                            // customAttributes must already be non-null here. Attributes are
                            // attached only when there is at least one.
                            if(customAttributes.size()>0) {
                                item.setCustomAttributes(customAttributes);
                            }
                            Bundle bundle = new Bundle();
                            if (cartId > 0) {
                                bundle.putInt("ID", cartId);
                            }
                            bundle.putString("TAG", getString(R.string.add));
                            if (TextUtils.isEmpty(sourcePage)) {
                                bundle.putString("SOURCE PAGE", getString(R.string.tag_analytics_pdp));
                            } else {
                                bundle.putString("SOURCE PAGE", sourcePage);
                            }
                            if (!TextUtils.isEmpty(currentImageUrl))
                                bundle.putString("SOURCE", currentImageUrl);
                            bundle.putParcelable(getString(R.string.cart_item), item);
                            // status true marks the bundle as not yet added and starts buy-now
                            // with false. buyNow always receives the negation of status.
                            if(status){
                                bundle.putBoolean("is_added_to_cart",false);
                            }

                            addItemToCart(item, bundle);
                        } else {
                            if(status) {
                                buyNow(false);
                            }else{
                                buyNow(true);
                            }
                        }
                        // The dialog is closed only after the add or buy-now call has been
                        // started.
                        dialog.cancel();
                    }
                }).setNegativeButton(getString(R.string.btn_change), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                    }
                });
                builder.create().show();
            } else {
                // This branch does the same work as the confirm button above, just without asking
                // first.
                if (!isBuyNow) {
                    loadingLayout.setVisibility(View.VISIBLE);
                    loadingLayout.setBackgroundColor(Color.TRANSPARENT);
                    ShoppingCartItem item = new ShoppingCartItem();
                    item.setProduct(product);
                    item.setQuantity(quantity);
                    item.setVariantIndex(retryCount);
                    item.setVariant_id(selectedVariant.getVariants_Id());
                    item.setSelling_plan_id(selectedPlanId);
                    item.setSelling_plan_name(sellingPlanName);
                    item.setSubscriptionOnly(purchaseType);
                    int cartId = CartCounter.getCartItemId(localCart, product,retryCount);
                    item.setAvailQuantity(-1);
                    item.setAvailableForSale(true);

                    if (item.getSelling_plan_id() == null) {
                        item.setSelling_plan_id("");
                    }
                    if(customAttributes.size()>0) {
                        item.setCustomAttributes(customAttributes);
                    }
                    Bundle bundle = new Bundle();
                    bundle.putString("TAG", getString(R.string.add));
                    if (cartId > 0) {
                        bundle.putInt("ID", cartId);
                    }

                    if (TextUtils.isEmpty(sourcePage)) {
                        bundle.putString("SOURCE PAGE", getString(R.string.tag_analytics_pdp));
                    } else {
                        bundle.putString("SOURCE PAGE", sourcePage);
                    }

                    if (!TextUtils.isEmpty(currentImageUrl))
                        bundle.putString("SOURCE", currentImageUrl);
                    if(status){
                        bundle.putBoolean("is_added_to_cart",false);
                    }
                    bundle.putParcelable(getString(R.string.cart_item), item);

                    addItemToCart(item, bundle);
                } else {
                    if(status) {
                        buyNow(false);
                    }else{
                        buyNow(true);
                    }
                }

            }
        }
    }

    private void addItemToCart(ShoppingCartItem item, Bundle bundle) {
        // The item is prepared against the local cart, with the cached excluded attributes, before
        // the database write. handleAddToCartResponse then gets the write's result and the current
        // image URL.
        CartCounter.updateItem(localCart, item, false, preferences.getString("excluded_attributes", null));

        handleAddToCartResponse(item, bundle, cartService.performDBOperation(item, R.string.add, item.getQuantity()), currentImageUrl);
    }
    int currentIndex = 0;
    private String selectedValue = "";
    int pendingIndex = -1;

    /**
     * Acts only when the product has at least one variant; otherwise nothing happens. Either the
     * confirmation dialog is shown or handleActions runs directly, so a caller must not also call
     * handleActions.
     */
    private void addToCartWithConfirm(final int quantity) {
        if (product.getVariantList() != null && product.getVariantList().size() > 0) {
            Variant variant = variantHelper.findVariant(product, selectedVariantId);

            boolean isCartAlertRequired = true;
            String options = "";
            String translatedOptions = "";
            if (variant != null) {
                ArrayList<ProductOptions> optionsList = product.getOptionList();
                ArrayList<ProductOptions> variantOptionsList = variant.getOptionList();


                // Options are paired by position k, so the product's option list must have at
                // least as many entries as the selected variant's option list.
                for (int k = 0; k < variantOptionsList.size(); k++) {

                    String valueString = "" + Html.fromHtml(variantOptionsList.get(k).getName());
                    // A translated line is added only when language settings are on, a selected
                    // language has a namespace and this option has a translated name. The
                    // translated text can therefore cover fewer options than the plain text.
                    if (AppConfig.LanguageSettings.enabled && AppConfig.appDetails.getSelectedLanguage() != null
                            && !TextUtils.isEmpty(AppConfig.appDetails.getSelectedLanguage().getLanguage_namespace()) && !TextUtils.isEmpty(optionsList.get(k).getTranslated_name())) {
                        String translatedValueString = "" + Html.fromHtml(variantOptionsList.get(k).getTranslated_name());
                        translatedOptions += "\n" + optionsList.get(k).getTranslated_name() + " : " + translatedValueString;
                    }
                    options += "\n" + optionsList.get(k).getName() + " : " + valueString;
                }
            } else {
                // With no matching variant, the default title placeholder is used, which then
                // turns the dialog off below.
                options = getString(R.string.default_title_value);
            }

            // A default title anywhere in the option text skips the dialog, and this check runs
            // before the "hide" setting is read.
            if (options.contains(getResources().getString(R.string.default_title_value))) {
                isCartAlertRequired = false;
            } else if (confirmationPopupConfig != null && !confirmationPopupConfig.isNull("hide")) {
                try {
                    String hide = confirmationPopupConfig.getString("hide");

                    switch (hide) {
                        case "never":
                            isCartAlertRequired = true;
                            break;
                        case "single_variant":
                            ArrayList<Variant> variantList = getFilteredVariants();
                            // A null variant list is treated like a single variant.
                            if (variantList == null) {
                                isCartAlertRequired = false;
                                break;
                            }
                            if (variantList.size() <= 1) {
                                isCartAlertRequired = false;
                            } else {
                                isCartAlertRequired = true;
                            }
                            break;
                        case "always":
                            isCartAlertRequired = false;
                            break;
                    }


                } catch (Exception jsonException) {
                }
            }

            if (isCartAlertRequired) {
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                // Not cancelable, so only the two buttons close it, and only the confirm button
                // goes on to handleActions.
                builder.setCancelable(false);
                String alertOption = "";
                // Translated text wins as soon as any single option produced a translation.
                if (!TextUtils.isEmpty(translatedOptions)) {
                    alertOption = translatedOptions;
                } else {
                    alertOption = options;
                }
                String alertMsg = getResources().getString(R.string.add_to_cart_alert_msg) + " " + alertOption;
                alertMsg.replace("Default Title", product.getTitle());
                // The quantity line is added only once the cart has loaded.
                if (isCartLoaded) {
                    alertMsg += "\n" + String.format(getString(R.string.msg_quantity), String.valueOf(quantity));
                }
                if (!TextUtils.isEmpty(selectedPlanId)) {
                    if (!TextUtils.isEmpty(alertMsg)) {
                        alertMsg = alertMsg + "\n";
                    }

                    alertMsg = alertMsg + getString(R.string.txt_subscription) + " : " + sellingPlanName;
                }


                builder.setMessage(alertMsg)
                        .setPositiveButton(getString(R.string.confirm_first_cap), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int id) {
                                handleActions();
                                dialog.cancel();
                            }
                        })
                        .setNegativeButton(getString(R.string.btn_change), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.cancel();
                            }
                        });
                AlertDialog alert = builder.create();
                alert.show();
            } else {
                handleActions();
            }

        }
    }

    /**
     * When out-of-stock variants are hidden, returns a new list without the variants whose
     * isQuantityCheck is true. Any exception while filtering falls through to the product's own
     * list, which may be null.
     */
    private ArrayList<Variant> getFilteredVariants() {
        if (!showOutOfStock) {
            try {
                ArrayList<Variant> filteredVariants = new ArrayList<>();
                ArrayList<Variant> variants = product.getVariantList();
                if (variants != null && variants.size() > 0) {
                    for (int i = 0; i < variants.size(); i++) {
                        Variant variant = variants.get(i);
                        if (!variant.isQuantityCheck()) {
                            filteredVariants.add(variant);
                        }
                    }
                }
                return filteredVariants;
            } catch (Exception e) {
            }

        }
        return product.getVariantList();
    }

    /**
     * Shows the loading overlay with a fully transparent background (colour 0) and hands the cart
     * item to the service under code 31. selectedVariant and customAttributes must be non-null;
     * any exception is reported, not rethrown.
     */
    private void buyNow(boolean isCustomAddToCart) {
        try {
            loadingLayout.setVisibility(View.VISIBLE);
            loadingLayout.setBackgroundColor(0);
            ShoppingCartItem shoppingCartItem = new ShoppingCartItem();
            shoppingCartItem.setProduct(product);
            shoppingCartItem.setQuantity(quantity);
            shoppingCartItem.setVariantIndex(retryCount);
            shoppingCartItem.setVariant_id(selectedVariant.getVariants_Id());
            shoppingCartItem.setAvailableForSale(true);
            shoppingCartItem.setSelling_plan_id(selectedPlanId);
            shoppingCartItem.setSelling_plan_name(sellingPlanName);
            shoppingCartItem.setSubscriptionOnly(purchaseType);
            if (customAttributes.size() > 0) {
                shoppingCartItem.setCustomAttributes(customAttributes);
            }
            appConfigManager.setBuyNowItem(shoppingCartItem);

            Bundle message = new Bundle();
            message.putString("TAG", getString(R.string.tag_buy_now));
            message.putParcelable(getString(R.string.tag_buy_now_model), shoppingCartItem);
            message.putBoolean("send_order_details", true);
            message.putBoolean("is_added_to_cart", isCustomAddToCart);
            sendServiceRequest(VALIDATE_CART, message);
        } catch (Exception e) {
            new ErrorReportTask(this, e, ErrorConstants.ERROR_TYPE, ErrorConstants.ERROR_SUB_TYPE, getClass().getSimpleName()).execute();
        }
    }

    /**
     * Runs validation first. Only an index of -1 goes on to add to cart; any other index names the
     * option in a prompt instead.
     */
    private void addSelectedVariantToCart() {
        try {
            if (isInputValid()) {
                int indexPosition = findUnselectedOptionIndex();

                if (indexPosition == -1) {

                    String variantId = "";
                    JSONObject addToCartProduct = null;
                    if (productJson != null && !productJson.isNull("product")) {
                        addToCartProduct = productJson.getJSONObject("product");
                    }
                    if (addToCartProduct != null) {
                        if (!addToCartProduct.isNull("selected_variant")) {
                            variantId = addToCartProduct.getString("selected_variant");
                        }
                    }
                    // Without a preselected variant id in the product JSON, the normal add path is
                    // used with the current quantity.
                    if (TextUtils.isEmpty(variantId)) {
                        addToCart(quantity, false, true);
                    } else {


                        //get product
                        JSONObject theProduct = productJson.getJSONObject("product");
                        // The product is parsed again from the JSON, so this cart item uses that
                        // model instead of the activity's product. The preselected id must match
                        // one of its variants, or the exception is reported.
                        ProductListParser listParser = new ProductListParser(context);
                        Utility util = Utility.getInstance(context);
                        ProductModel productModel = listParser.parseProduct(theProduct, "", false);
                        Variant variant = util.getVariantByVariantId(variantId, productModel.getVariantList());
                        ShoppingCartItem shoppingCartItem = new ShoppingCartItem();
                        shoppingCartItem.setProduct(productModel);
                        shoppingCartItem.setQuantity(quantity);
                        shoppingCartItem.setVariantIndex(variant.getPosition());
                        shoppingCartItem.setVariant_id(variantId);
                        shoppingCartItem.setSelling_plan_id(selectedPlanId);
                        shoppingCartItem.setSubscriptionOnly(purchaseType);
                        shoppingCartItem.setAvailQuantity(-1);
                        shoppingCartItem.setAvailableForSale(true);
                        // Keeps the selling plan id non-null so later code can treat a missing
                        // plan as an empty string.
                        if (shoppingCartItem.getSelling_plan_id() == null) {
                            shoppingCartItem.setSelling_plan_id("");
                        }
                        if (customAttributes.size() > 0) {
                            shoppingCartItem.setCustomAttributes(customAttributes);
                        }

                        Bundle data = new Bundle();
                        data.putString("TAG", getString(R.string.add));

                        // Falls back to the product detail page tag when no source page was passed
                        // in.
                        if (TextUtils.isEmpty(sourcePage)) {
                            data.putString("SOURCE PAGE", getString(R.string.tag_analytics_pdp));
                        } else {
                            data.putString("SOURCE PAGE", sourcePage);
                        }

                        if (!TextUtils.isEmpty(currentImageUrl)) {
                            data.putString("SOURCE", currentImageUrl);
                        }
                        data.putParcelable(getString(R.string.cart_item), shoppingCartItem);
                        data.putBoolean("is_added_to_cart", false);
                        addItemToCart(shoppingCartItem, data);
                    }

                } else {
                    String name = "Product";
                    // An index past the end of the options list falls back to the generic name
                    // "Product".
                    if (productOptions.size() > indexPosition) {
                        name = productOptions.get(indexPosition).getName();
                    }
                    Toast toast = Toast.makeText(getApplicationContext(), getString(R.string.please_select) + name, Toast.LENGTH_SHORT);
                    // Places the toast just below the action bar: its default height plus 20
                    // pixels.
                    toast.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL, 0, (getResources().getDimensionPixelSize(R.dimen.abc_action_bar_default_height_material) + 20));
                    toast.show();
                }

            }

            // Logged whenever no exception was thrown earlier in this method, including when
            // validation failed or a prompt was shown.
            AnalyticsLogger.logEvent("PDPg-AddToCartClickListener-onClick-variant-id-" + selectedVariantId);
        } catch (Exception e) {
            new ErrorReportTask(this, e, ErrorConstants.ERROR_TYPE, ErrorConstants.ERROR_SUB_TYPE, getClass().getSimpleName()).execute();
        }
    }

    /**
     * Every entry in optionNames adds its value to the message, joined with "<br/>". Any non-empty
     * value blocks the add and shows the message. If the map is empty or every value is empty, the
     * input passes.
     */
    private boolean isInputValid() {
        if (optionNames.size() > 0) {

            Iterator<String> keys = optionNames.keySet().iterator();
            ArrayList<String> placeHolders = new ArrayList<>();
            String message = "";
            while (keys.hasNext()) {
                String key = keys.next();
                if (!TextUtils.isEmpty(message)) {
                    message += "<br/>";
                }
                message += optionNames.get(key);
            }
            if (!TextUtils.isEmpty(message)) {
                showAlert(message, false, null);
                return false;
            }
        }
        return true;
    }

    /**
     * Reads the price of the first variant, so the product needs at least one variant. Otherwise
     * the error is reported and none of the events below are sent. The URL uses the activity's
     * product id, not productModel's.
     */
    private void trackProductView(ProductModel productModel) {
        try {
            Variant variant = productModel.getVariantList().get(0);
            JSONObject featureObject = new JSONObject();
            featureObject.put(getString(R.string.tag_analytics_feature_name), getString(R.string.tag_analytics_pdp));
            featureObject.put(getString(R.string.tag_analytics_action), getString(R.string.action_product_view));
            HashMap<String, Object> data = new HashMap<>();
            data.put(getString(R.string.tag_analytics_macro_product_id), productModel.getProduct_id());
            data.put(getString(R.string.tag_analytics_macro_product_title), productModel.getTitle());
            data.put(getString(R.string.tag_analytics_macro_product_price), String.valueOf(variant.getPrice()));
            String productUrl = context.getString(R.string.deep_link_host) + context.getString(R.string.deep_link_product_suburl) + product.getProduct_id();
            data.put(getString(R.string.tag_analytics_macro_product_url), productUrl);
            String imgUrl = "";
            if (productModel.getImageInfo() != null && !TextUtils.isEmpty(productModel.getImageInfo().getSrc())) {
                imgUrl = productModel.getImageInfo().getSrc();
            }
            data.put(getString(R.string.tag_analytics_macro_product_image_url), imgUrl);
            // Sends this event at most once per activity instance; nothing here resets the flag.
            if (!isCartSyncing) {
                isCartSyncing = true;
                cartUtils.sendAnalyticsEvent(data, featureObject);
            }

            com.facebook.FacebookSdk.isInitialized();
            // LimeSpot and Klaviyo are each sent separately under code 59, and each only when its
            // setting is enabled.
            if (AppConfig.limespot.enabled) {
                Bundle data1 = new Bundle();
                data1.putString("TAG", "LIMESPOT");
                data1.putString(getString(R.string.type), "ACTIVTY_LOG");
                data1.putString("ID", productModel.getProduct_id());
                if (TextUtils.isEmpty(sourcePage)) {
                    data1.putString("SOURCE PAGE", getString(R.string.tag_analytics_pdp));
                } else {
                    data1.putString("SOURCE PAGE", sourcePage);
                }

                if (!TextUtils.isEmpty(currentImageUrl)) {
                    data1.putString("SOURCE", currentImageUrl);
                }
                data1.putString("ACTIVTY_LOG", "ItemView");
                sendServiceRequest(59, data1);
            }
            if (AppConfig.KlaviyoConfig.enabled) {
                Bundle data3 = new Bundle();
                data3.putString("TAG", "klaviyo");
                data3.putString(getString(R.string.type), "ACTIVTY_LOG");
                data3.putParcelable("OBJECT", product);
                data3.putString("SOURCE", getString(R.string.tag_analytics_pdp));
                data3.putString("ACTIVTY_LOG", "Viewed Product");
                sendServiceRequest(59, data3);
            }
        } catch (Exception e) {
            new ErrorReportTask(this, e, ErrorConstants.ERROR_TYPE, ErrorConstants.ERROR_SUB_TYPE, getClass().getSimpleName()).execute();
        }
    }
    private DotProgressBar relatedProgress;
    private RecyclerView relatedProductsList;

    public void loadDetailSections() {
        try {
            for (int i = 0; i < integrations2.size(); i++) {
                View expandableLayout;
                IntegrationsModel integration = integrations2.get(i);
                String displayMode = "";
                boolean showSubscriptionOptions = false;

                switch (integration.getType()) {
                    case "Upsell":
                    case "CrossSell":
                    case "BoughtTogether":
                    case "Related":
                    case "RecentViews":
                        expandableLayout = layoutInflater.inflate(R.layout.horizontal_scroll_products_view, null);
                        ((TextView) expandableLayout.findViewById(R.id.horizontal_scroll_products_textView)).setText(integration.getLabel());
                        applyLayoutConfig((RelativeLayout) expandableLayout.findViewById(R.id.horizontal_scroll_products_header_relativeLayout), (ImageView) expandableLayout.findViewById(R.id.horizontal_scroll_products_imageView));
                        processIntegration(integration);
                        break;
                    case "reviews":
                        if (!TextUtils.isEmpty(integration.getExtra_details())) {
                            try {
                                JSONObject extraDetails = new JSONObject(integration.getExtra_details());
                                if (extraDetails.has("display")) {
                                    displayMode = extraDetails.getString("display");
                                }
                            } catch (Exception e) {

                            }
                        }
                        if (!TextUtils.isEmpty(displayMode) && displayMode.equalsIgnoreCase("dialog")) {
                            expandableLayout = layoutInflater.inflate(R.layout.list_item_more, null);
                            TextView textView = expandableLayout.findViewById(R.id.txtListItem);
                            textView.setText(getString(R.string.reviews));
                            textView.setAllCaps(true);

                            expandableLayout.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    if(networkUtils.isConnected()) {
                                        ReviewsFragment reviewFragment = new ReviewsFragment();
                                        Bundle bundle = new Bundle();
                                        bundle.putString("Product_id", product.getProduct_id());
                                        bundle.putString("type", integration.getId());
                                        bundle.putParcelable("product", product);
                                        reviewFragment.setArguments(bundle);
                                        reviewFragment.show(getSupportFragmentManager(), reviewFragment.getTag());
                                    }else{
                                        showMessage(ProductDetailsActivity.this.context.getResources().getString(R.string.check_internet));
                                    }
                                }
                            });
                        } else {
                            expandableLayout = layoutInflater.inflate(R.layout.product_review, null);
                            reviewRatingBar = expandableLayout.findViewById(R.id.product_review_rt_review);
                            final TextView writeReviewText = expandableLayout.findViewById(R.id.product_review_tv_write_review);
                            reviewCountText = expandableLayout.findViewById(R.id.product_review_textView_reviewcount);
                            relatedProductsList = expandableLayout.findViewById(R.id.vertical_scroll_review_recyclerView);
                            TextView seeMoreText = expandableLayout.findViewById(R.id.product_review_textView_see_more);
                            relatedProgress = expandableLayout.findViewById(R.id.review_progressBar);
                            reviewInnerLayout = expandableLayout.findViewById(R.id.review_inner_layout);
                            reviewSeeMoreLayout = expandableLayout.findViewById(R.id.layout_product_review_textView_see_more);
                            if (isTransparentBackground) {
                                reviewSeeMoreLayout.setBackgroundColor(getResources().getColor(R.color.pdp_background_color_transparent));
                            }
                            reviewDividerView = expandableLayout.findViewById(R.id.product_review_top_view_divider);
                            writeReviewText.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    if(networkUtils.isConnected()) {
                                        showWriteReviewDialog(integration.getId());
                                    }else{
                                        showMessage(ProductDetailsActivity.this.context.getResources().getString(R.string.check_internet));
                                    }
                                }
                            });
                            seeMoreText.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    Intent intent = new Intent(ProductDetailsActivity.this, ProductReviewActivity.class);
                                    intent.putExtra("Product_id", product.getProduct_id());
                                    intent.putExtra("type", integration.getId());
                                    startActivity(intent);
                                }
                            });
                            loadReviews(integration.getId());
                        }
                        break;
                    case "quantity_selector":
                        isCartLoaded = true;
                        findViewById(R.id.quantity_selector_RelativeLayout).setVisibility(View.VISIBLE);
                        final ImageView minusImageView = (ImageView) findViewById(R.id.product_item_addtocart_minus);
                        final ImageView plusImageView = (ImageView) findViewById(R.id.product_item_addtocart_plus);
                        RelativeLayout quantityHeaderLayout = (RelativeLayout) findViewById(R.id.product_item_quantity_header_relativeLayout);
                        RelativeLayout addToCartLayout = (RelativeLayout) findViewById(R.id.product_item_addtocart_RelativeLayout);

                        if (iconConfig != null && iconConfig.has("icon")) {
                            try {
                                if (!iconConfig.getJSONObject("icon").getBoolean("show")) {
                                    RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) addToCartLayout.getLayoutParams();
                                    layoutParams.setMarginStart((int) getResources().getDimension(R.dimen.top_margin_0));
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }

                        applyLayoutConfig(quantityHeaderLayout, (ImageView) findViewById(R.id.img_quantity_selector));
                        final EditText quantityText = (EditText) findViewById(R.id.product_item_addtocart_total_quantity);
                        if (isTransparentBackground) {
                            minusImageView.setBackgroundColor(getResources().getColor(R.color.pdp_background_color_transparent));
                            plusImageView.setBackgroundColor(getResources().getColor(R.color.pdp_background_color_transparent));
                            addToCartLayout.setBackground(getResources().getDrawable(R.drawable.rectangle_border_transparent));
                        }
                        plusImageView.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                if (!TextUtils.isEmpty(quantityText.getText().toString())) {
                                    quantity++;
                                    AnalyticsLogger.log("PDPg-plus_ImageView-setOnClickListener-quantity-" + quantity);
                                    quantityText.setText(String.valueOf(quantity));
                                    triggerEvent("quantity_update");
                                } else {
                                    showMessage(getString(R.string.cart_edit_quantity_empty));
                                }

                            }
                        });
                        minusImageView.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                if (!TextUtils.isEmpty(quantityText.getText().toString())) {
                                    if (quantity > 1) {
                                        quantity--;
                                        triggerEvent("quantity_update");

                                    } else {
                                        showMessage(getString(R.string.cart_edit_quantity));
                                    }
                                    AnalyticsLogger.log("PDPg-minus_ImageView-setOnClickListener-quantity-" + quantity);
                                    quantityText.setText(String.valueOf(quantity));

                                } else {
                                    showMessage(getString(R.string.cart_edit_quantity_empty));
                                }

                            }
                        });
                        quantityText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
                            @Override
                            public boolean onEditorAction(TextView v2, int actionId, KeyEvent event) {
                                if (actionId != 6) {
                                    return false;
                                }
                                if (!TextUtils.isEmpty(quantityText.getText().toString())) {
                                    int enteredQuantity = Integer.parseInt(quantityText.getText().toString());
                                    AnalyticsLogger.log("PDPg-edit_quantity_editText-setOnClickListener-quantity-" + enteredQuantity);
                                    if (enteredQuantity < 1) {
                                        showMessage(getString(R.string.cart_edit_quantity));
                                    } else {
                                        quantity = enteredQuantity;
                                        ((InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
                                        triggerEvent("quantity_update");
                                    }

                                } else {
                                    showMessage(getString(R.string.cart_edit_quantity_empty));
                                }
                                return true;
                            }
                        });
                        quantityText.setText(String.valueOf(quantity));
                        continue;
                    case "shopify_recommendation":
                        expandableLayout = layoutInflater.inflate(R.layout.horizontal_scroll_products_view, null);
                        ((TextView) expandableLayout.findViewById(R.id.horizontal_scroll_products_textView)).setText(integration.getLabel());
                        applyLayoutConfig((RelativeLayout) expandableLayout.findViewById(R.id.horizontal_scroll_products_header_relativeLayout), (ImageView) expandableLayout.findViewById(R.id.horizontal_scroll_products_imageView));
                        ConfigModel configModel = new ConfigModel();

                        configModel.object1 = this.metafieldIdentifiers;
                        if(!TextUtils.isEmpty(integration.getExtra_details())) {
                            configModel.object2 = integration.getExtra_details();
                        }

                        new RelatedProductsRequest(SDKUtility.graphClient(), context, getString(R.string.tag_analytics_pdp),true).withProduct(product.getProduct_id(),  configModel)
                                .getObservable()
                                .subscribeOn(Schedulers.io())
                                .observeOn(AndroidSchedulers.mainThread())
                                .subscribeWith(new DisposableObserver() {
                                    @Override
                                    public void onNext(Object o) {
                                        onProducts((ArrayList<ProductModel>) o);
                                    }

                                    public void onProducts(final ArrayList<ProductModel> results) {
                                        try {
                                            View mainView = (View) integration.getDetailsObject();
                                            ((RelativeLayout) mainView.findViewById(R.id.horizontal_scroll_products_progressbar_relativelayout)).setVisibility(View.GONE);
                                            if (results == null || results.size() <= 0) {
                                                contentLayout.removeView(mainView);
                                                return;
                                            }
                                            ((RelativeLayout) mainView.findViewById(R.id.horizontal_scroll_products_relativeLayout)).setVisibility(View.VISIBLE);
                                            RecyclerView recyclerView = (RecyclerView) mainView.findViewById(R.id.horizontal_scroll_products_recyclerView);
                                            recyclerView.setLayoutManager(new LinearLayoutManager(ProductDetailsActivity.this, LinearLayoutManager.HORIZONTAL, false));
                                            recyclerView.setHasFixedSize(true);
                                            final ProductListAdapter adapter = new ProductListAdapter(getApplicationContext(), results,currentImageUrl,
                                                    getString(R.string.tag_analytics_pdp),customerJson,isTransparentBackground);
                                            recyclerView.setAdapter(adapter);
                                            if (metafieldIdentifiers != null && metafieldIdentifiers.size() > 0) {
                                                appDetailsProvider.loadProductDetails(getApplicationContext(), results, null, true, false, metafieldIdentifiers, new TaskCallback() {
                                                    @Override
                                                    public void onTaskCompleted(Object analyticsData) {
                                                        if (adapter != null) {
                                                            adapter.notifyDataSetChanged();
                                                        }
                                                    }

                                                    @Override
                                                    public void onTaskFailed(Object errorMessage) {
                                                    }
                                                });
                                            }
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                    }

                                    @Override
                                    public void onError(Throwable e) {
                                        try {
                                            View mainView = (View) integration.getDetailsObject();
                                            ((RelativeLayout) mainView.findViewById(R.id.horizontal_scroll_products_progressbar_relativelayout)).setVisibility(View.GONE);
                                            contentLayout.removeView(mainView);
                                        } catch (Exception e2) {

                                        }
                                    }

                                    @Override
                                    public void onComplete() {
                                    }
                                });
                        break;
                    case "nosto":
                        expandableLayout = layoutInflater.inflate(R.layout.horizontal_scroll_products_view, null);
                        ((TextView) expandableLayout.findViewById(R.id.horizontal_scroll_products_textView)).setText(integration.getLabel());
                        applyLayoutConfig((RelativeLayout) expandableLayout.findViewById(R.id.horizontal_scroll_products_header_relativeLayout), (ImageView) expandableLayout.findViewById(R.id.horizontal_scroll_products_imageView));
                        final View nostoView = expandableLayout;
                        new ProductsRequest(getApplicationContext(), new Bundle(), "", this.product.getProduct_id(), integration.getExtra_details(), integration.getValue()).execute()
                                .subscribeOn(Schedulers.io())
                                .observeOn(AndroidSchedulers.mainThread())
                                .subscribe(new Observer() {
                                    @Override
                                    public void onSubscribe(Disposable d) {
                                    }

                                    @Override
                                    public void onNext(Object o) {
                                        onProducts((ArrayList<ProductModel>) o);
                                    }
                                    public void onProducts(final ArrayList<ProductModel> results) {
                                        View mainView = (View) integration.getDetailsObject();
                                        ((RelativeLayout) mainView.findViewById(R.id.horizontal_scroll_products_progressbar_relativelayout)).setVisibility(View.GONE);
                                        if (results == null || results.size() <= 0) {
                                            contentLayout.removeView(mainView);
                                            return;
                                        }
                                        ((RelativeLayout) mainView.findViewById(R.id.horizontal_scroll_products_relativeLayout)).setVisibility(View.VISIBLE);
                                        RecyclerView recyclerView = (RecyclerView) mainView.findViewById(R.id.horizontal_scroll_products_recyclerView);
                                        recyclerView.setLayoutManager(new LinearLayoutManager(ProductDetailsActivity.this, LinearLayoutManager.HORIZONTAL, false));
                                        recyclerView.setHasFixedSize(true);
                                        final ProductListAdapter adapter = new ProductListAdapter(getApplicationContext(), results,currentImageUrl,
                                                getString(R.string.tag_analytics_pdp),customerJson,isTransparentBackground);
                                        recyclerView.setAdapter(adapter);
                                        if (hasRelatedLoader) {
                                            loadRelatedProducts(results, adapter);
                                        }
                                        if (metafieldIdentifiers != null && metafieldIdentifiers.size() > 0) {

                                            appDetailsProvider.loadProductDetails(getApplicationContext(), results, null, true, false, metafieldIdentifiers, new TaskCallback() {
                                                @Override
                                                public void onTaskCompleted(Object analyticsData) {
                                                    if (adapter != null) {
                                                        adapter.notifyDataSetChanged();
                                                    }
                                                }

                                                @Override
                                                public void onTaskFailed(Object errorMessage) {
                                                }
                                            });
                                        }
                                    }

                                    @Override
                                    public void onError(Throwable e) {
                                        ((RelativeLayout) nostoView.findViewById(R.id.horizontal_scroll_products_progressbar_relativelayout)).setVisibility(View.GONE);
                                        contentLayout.removeView(nostoView);
                                    }

                                    @Override 
                                    public void onComplete() {

                                    }
                                });
                        break;
                    case "subscription":
                        if (product.isSubscriptionOnly()) {
                            purchaseType = "1";
                        } else {
                            purchaseType = "0";
                        }
                        if (!TextUtils.isEmpty(integration.getExtra_details())) {
                            try {
                                JSONObject details = new JSONObject(integration.getExtra_details());
                                if (details.has("show")) {
                                    showSubscriptionOptions = details.getBoolean("show");
                                }
                            } catch (Exception e3) {
                            }
                        }
                        if (!showSubscriptionOptions) {
                            if (bundleLayout != null) {
                                bundleLayout.setVisibility(View.GONE);
                            }
                            expandableLayout = null;
                        } else {
                            if (subscriptionOptionsView == null) {
                                expandableLayout = layoutInflater.inflate(R.layout.subscription_options_layout, null);
                            } else {
                                expandableLayout = subscriptionOptionsView;
                            }
                            bundleLayout = (LinearLayout) expandableLayout.findViewById(R.id.llPurchaseOption);
                        }
                        break;
                    case "webview":
                        String url;
                        String ct;
                        String replaceLinkMacro = "";
                        String replaceLanguageMacro = "";
                        String openLinksIn = "";
                        String title = "";

                        RelativeLayout progressBarLayout = (RelativeLayout) findViewById(R.id.bottom_progressbar_layout);
                        if (imageUrls != null && imageUrls.size() > 0 && !TextUtils.isEmpty(integration.getIntegration_id()) && imageUrls.contains(integration.getIntegration_id())) {
                            bottomActionsLayout.setVisibility(View.GONE);
                            progressBarLayout.setVisibility(View.VISIBLE);
                            progressBarLayout.bringToFront();
                        }
                        expandableLayout = layoutInflater.inflate(R.layout.webview_integrations, null);
                        final DotProgressBar progressBar = (DotProgressBar) expandableLayout.findViewById(R.id.webview_1_progressBar);
                        final WebView initialWebview = (WebView) expandableLayout.findViewById(R.id.webview_1_webview);
                        initialWebview.getSettings().setJavaScriptEnabled(true);
                        initialWebview.getSettings().setDomStorageEnabled(true);
                        UiHelper.setWebContentsDebugging(this);
                        initialWebview.getSettings().setUserAgentString(initialWebview.getSettings().getUserAgentString() + " " + getString(R.string.native_useragent));
                        url = integration.getValue();
                        if (!TextUtils.isEmpty(integration.getExtra_details())) {
                            try {
                                JSONObject extraDetails2 = new JSONObject(integration.getExtra_details());
                                if (extraDetails2.has("replace_link_macro")) {
                                    replaceLinkMacro = extraDetails2.getString("replace_link_macro");
                                }
                                if (extraDetails2.has("replace_language_macro")) {
                                    replaceLanguageMacro = extraDetails2.getString("replace_language_macro");
                                }
                                if (extraDetails2.has("display")) {
                                    openLinksIn = extraDetails2.getString("display");
                                }
                                if (extraDetails2.has("title")) {
                                    title = extraDetails2.getString("title");
                                }
                            } catch (Exception e4) {
                            }
                        }
                        if (!TextUtils.isEmpty(replaceLinkMacro)) {
                            if (replaceLinkMacro.equals("product_handle")) {
                                ct = url.replace("product_handle", product.getProductHandle());
                            } else {
                                ct = url;
                            }
                        } else {
                            ct = url;
                        }
                        if (!TextUtils.isEmpty(replaceLanguageMacro)) {
                            ct = cartUtils.replaceLanguageMacro(ct, replaceLanguageMacro);
                        }
                        String url2 = ct;
                        final String[] responseData = {""};
                        if (!TextUtils.isEmpty(openLinksIn) && !openLinksIn.equalsIgnoreCase("inline")) {
                            View listMoreView = layoutInflater.inflate(R.layout.list_item_more, null);
                            TextView textView2 = listMoreView.findViewById(R.id.txtListItem);
                            if (!TextUtils.isEmpty(title)) {
                                textView2.setVisibility(View.VISIBLE);
                                textView2.setText(title);
                            } else {
                                textView2.setVisibility(View.INVISIBLE);
                            }
                            final String finalTitle1 = title;
                            final String finalOpenLinksIn = openLinksIn;
                            final String finalUrl5 = url2;
                            listMoreView.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    if (!TextUtils.isEmpty(responseData[0])) {
                                        JSONObject openLinkObject = new JSONObject();
                                        try {
                                            openLinkObject.put("url", finalUrl5);
                                            openLinkObject.put("resonse_data", responseData[0]);
                                            openLinkObject.put("title", finalTitle1);
                                            openLinkObject.put("open_links_in", finalOpenLinksIn);
                                            openLink(openLinkObject);
                                        } catch (Exception e) {
                                        }
                                    }
                                }
                            });
                            expandableLayout = listMoreView;
                        }
                        if (TextUtils.isEmpty(integration.getId()) || !integration.getId().equals("GET")) {

                            JSONObject params;
                            JSONObject jsonObject = new JSONObject();

                            if (SDKUtility.getCustomer() != null) {
                                AddressModel address = SDKUtility.getCustomer().defaultAddress;
                                JSONObject customerJsonObject = appDetailsProvider.getCustomerDetails(getApplicationContext(), address);
                                params = customerJsonObject;
                            } else {
                                params = appDetailsProvider.getCustomerDetails(getApplicationContext(), (AddressModel) null);
                            }
                            JSONObject main_json = new JSONObject();
                            JSONObject product_json = ProductJsonBuilder.getInstance(getApplicationContext()).toJson(product);
                            if (selectedVariant != null)
                                product_json.put("selected_variant_id", selectedVariant.getVariants_Id());

                            JSONObject headers = new JSONObject();
                            try {
                                headers.put("Version-No", String.valueOf(785L));
                                params.put("x-plobal-shop-url", AppConfig.appDetails.getMyshopify_domain());
                                params.put("screen", "pdp");
                                params.put("event", "onload");
                                params.put("pdp", product_json);
                                if (!TextUtils.isEmpty(integration.getIntegration_id()))
                                    params.put("element_id", integration.getIntegration_id());
                                jsonObject.put("json_data", params);
                            } catch (Exception e5) {

                            }
                            final String finalOpenLinksIn1 = openLinksIn;
                            final RelativeLayout relativeLayout2 = progressBarLayout;
                            final WebView initialWebview2 = initialWebview;
                            new JsonApiRequest(url2, jsonObject, headers).getObservable().observeOn(AndroidSchedulers.mainThread())
                                    .subscribeOn(Schedulers.io())
                                    .subscribeWith(new DisposableObserver() {
                                @Override
                                public void onNext(Object o) {
                                    onHtml((String) o);
                                }

                                public void onHtml(String result) {
                                    if (!TextUtils.isEmpty(result)) {
                                        ArrayList<ObserverModel> observers3 = integration.getObserverModelArrayList();
                                        if (observers3 != null && observers3.size() > 0) {
                                            integrations.add(integration);
                                        }
                                        if (!TextUtils.isEmpty(finalOpenLinksIn1) && !finalOpenLinksIn1.equalsIgnoreCase("inline")) {
                                            responseData[0] = result;
                                            return;
                                        }
                                        initialWebview2.loadDataWithBaseURL(integration.getValue(), result, "text/html; charset=UTF-8", null, null);

                                    } else {
                                        if (imageUrls != null && imageUrls.size() > 0 && !TextUtils.isEmpty(integration.getIntegration_id()) && imageUrls.contains(integration.getIntegration_id())) {
                                            bottomActionsLayout.setVisibility(View.VISIBLE);
                                            relativeLayout2.setVisibility(View.GONE);
                                        }
                                        progressBar.setVisibility(View.GONE);
                                        initialWebview2.setVisibility(View.GONE);
                                    }
                                }

                                @Override
                                public void onError(Throwable e) {
                                    boolean showProgressBar = false;
                                    if (imageUrls != null && imageUrls.size() > 0 && !TextUtils.isEmpty(integration.getIntegration_id()) && imageUrls.contains(integration.getIntegration_id())) {
                                        bottomActionsLayout.setVisibility(View.GONE);
                                        progressBar.setVisibility(View.GONE);
                                        showProgressBar = true;
                                    }
                                    if (!showProgressBar) {
                                        bottomActionsLayout.setVisibility(View.VISIBLE);
                                        progressBar.setVisibility(View.GONE);
                                    }
                                    relativeLayout2.setVisibility(View.GONE);
                                    initialWebview2.setVisibility(View.GONE);
                                }

                                @Override
                                public void onComplete() {

                                }

                            });
                        } else {
                            ArrayList<ObserverModel> observers2 = integration.getObserverModelArrayList();
                            if (observers2 != null && observers2.size() > 0 && !integrations.contains(integration)) {
                                integrations.add(integration);
                            }
                            if (!TextUtils.isEmpty(openLinksIn) && !openLinksIn.equalsIgnoreCase("inline")) {
                                final RelativeLayout relativeLayout3 = progressBarLayout;
                                final WebView initialWebview3 = initialWebview;
                                final DotProgressBar finalProgressBar = progressBar;

                                new HtmlRequest(initialWebview).getObservable()
                                        .observeOn(AndroidSchedulers.mainThread())
                                        .subscribeOn(Schedulers.io()).subscribeWith(new DisposableObserver() {
                                    @Override
                                    public void onComplete() {

                                    }

                                    @Override
                                    public void onNext(Object o) {
                                        onHtml((String) o);
                                    }

                                    public void onHtml(String result) {
                                        if (!TextUtils.isEmpty(result)) {
                                            relativeLayout3.setVisibility(View.GONE);
                                            initialWebview3.setVisibility(View.GONE);
                                            responseData[0] = result;
                                        }
                                    }

                                    @Override
                                    public void onError(Throwable e) {
                                        boolean showProgressBar2 = false;
                                        if (imageUrls != null && imageUrls.size() > 0 && !TextUtils.isEmpty(integration.getIntegration_id()) && imageUrls.contains(integration.getIntegration_id())) {
                                            bottomActionsLayout.setVisibility(View.GONE);
                                            finalProgressBar.setVisibility(View.GONE);
                                            showProgressBar2 = true;
                                        }
                                        if (!showProgressBar2) {
                                            bottomActionsLayout.setVisibility(View.VISIBLE);
                                            finalProgressBar.setVisibility(View.GONE);
                                        }
                                        relativeLayout3.setVisibility(View.GONE);
                                        initialWebview3.setVisibility(View.GONE);
                                    }
                                });
                            } else {
                                initialWebview.loadUrl(url2);
                                if (isTransparentBackground) {
                                    initialWebview.setBackgroundColor(getResources().getColor(R.color.pdp_background_color_transparent));
                                }
                            }
                        }
                        final WebView webView = initialWebview;
                        final RelativeLayout relativeLayout4 = progressBarLayout;
                        initialWebview.setWebViewClient(new WebViewClient() {
                            @Override
                            public void onPageFinished(WebView view, String url) {
                                if (imageUrls != null && imageUrls.size() > 0 && !TextUtils.isEmpty(integration.getIntegration_id()) && imageUrls.contains(integration.getIntegration_id())) {
                                    bottomActionsLayout.setVisibility(View.VISIBLE);
                                    relativeLayout4.setVisibility(View.GONE);
                                }
                                triggerEvent("onload");
                                progressBar.setVisibility(View.GONE);
                                webView.setVisibility(View.VISIBLE);

                            }
                        });
                        initialWebview.setWebChromeClient(new FileChooserChromeClient());

                        initialWebview.addJavascriptInterface(new JsBridge(ProductDetailsActivity.this), "AndroidBridge");
                        break;
                    case "promo":
                        if (!TextUtils.isEmpty(integration.getExtra_details())) {
                            JSONObject promoJson = new JSONObject(integration.getExtra_details());
                            expandableLayout = appDetailsProvider.createPromoView(this, promoJson, product.getMetaFieldModelArrayList());
                            break;
                        } else {
                            continue;
                        }
                    case "hooks":
                        ArrayList<ObserverModel> observers = integration.getObserverModelArrayList();
                        if (!integration.getEvent().equals("onload")) {
                            ObserverModel observerModel = new ObserverModel();
                            observerModel.action = "self";
                            observerModel.enabled = true;
                            observerModel.on = integration.getEvent();
                            if (observers != null && observers.size() > 0) {
                                observers.add(observerModel);
                            } else {
                                ArrayList<ObserverModel> observers4 = new ArrayList<>();
                                observers4.add(observerModel);
                                observers = observers4;
                            }
                        }
                        if (observers != null && observers.size() > 0) {
                            integrations.add(integration);
                        }
                        runIntegration(integration, "onload", null);
                    default:
                        continue;
                }
                if (expandableLayout != null) {

                    if (isTransparentBackground) {
                        expandableLayout.setBackgroundColor(getResources().getColor(R.color.pdp_background_color_transparent));
                    }
                    switch (integration.getPosition()) {
                        case "below_image_gallery":
                            integration.setDetailsObject(expandableLayout);
                            this.belowImageGalleryLayout.addView(expandableLayout);
                            break;
                        case "below_header":
                            integration.setDetailsObject(expandableLayout);
                            this.belowHeaderLayout.addView(expandableLayout);
                            break;
                        case "below_images":
                            integration.setDetailsObject(expandableLayout);
                            this.belowImagesContainer.addView(expandableLayout);
                            break;
                        case "below_options":
                            integration.setDetailsObject(expandableLayout);
                            this.belowOptionsContainer.addView(expandableLayout);
                            break;
                        default:
                            integration.setDetailsObject(expandableLayout);
                            this.contentLayout.addView(expandableLayout);
                            break;
                    }
                }

            }
        } catch (Exception e6) {
            e6.getMessage();
        }
    }

    private static final int PICKFILE_REQUEST_CODE = 402;
    private static final int REQUEST_CAMERA = 2;
    private static final int REQUEST_FILE = 4;
    private static final int CAMERA_REQUEST = 403;

    private String pendingValue = "";
    int previousPosition = 0;

    private void loadRelatedProducts(final ArrayList<ProductModel> products, final ProductListAdapter adapter) {

        appDetailsProvider.loadProductDetails(this, products, null, true, true, null, new TaskCallback() {

            @Override
            public void onTaskCompleted(Object object) {
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }

            }

            @Override
            public void onTaskFailed(Object o) {

            }
        });

    }

    public void addIntegrationViews() {
        try {
            for (int i = 0; i < crossSellIntegrations.size(); i++) {
                IntegrationsModel integrationsModel = crossSellIntegrations.get(i);
                View viewToBeAdded = null;
                switch (integrationsModel.getType()) {
                    case "webview":
                        final RelativeLayout bottomProgressLayout = (RelativeLayout) findViewById(R.id.bottom_progressbar_layout);

                        // Integrations listed here keep the bottom actions hidden until their page has loaded
                        if (imageUrls != null && imageUrls.size() > 0 && !TextUtils.isEmpty(integrationsModel.getIntegration_id()) && imageUrls.contains(integrationsModel.getIntegration_id())) {
                            bottomActionsLayout.setVisibility(View.GONE);
                            bottomProgressLayout.setVisibility(View.VISIBLE);
                            bottomProgressLayout.bringToFront();
                        }
                        viewToBeAdded = layoutInflater.inflate(R.layout.webview_integrations, null);

                        final DotProgressBar progressBar = (DotProgressBar) viewToBeAdded.findViewById(R.id.webview_1_progressBar);
                        final WebView webView = (WebView) viewToBeAdded.findViewById(R.id.webview_1_webview);
                        webView.getSettings().setJavaScriptEnabled(true);
                        webView.getSettings().setDomStorageEnabled(true);
                        UiHelper.setWebContentsDebugging(this);

                        String userAgent = webView.getSettings().getUserAgentString();
                        webView.getSettings().setUserAgentString(userAgent + " " + getString(R.string.native_useragent));

                        String version = "";
                        if (!TextUtils.isEmpty(integrationsModel.getVersion())) {
                            version = integrationsModel.getVersion();
                        }

                        String html = "";

                        if (!TextUtils.isEmpty(integrationsModel.getIntegration_id())) {
                            String id = integrationsModel.getIntegration_id();
                            html = preferences.getString("pdp_webviews" + id + version, "");
                        }


                        if (TextUtils.isEmpty(html)) {
                            webView.loadUrl(integrationsModel.getValue());
                        } else {
                            webView.loadDataWithBaseURL(integrationsModel.getValue(), html, "text/html; charset=UTF-8", null, null);
                        }

                        ArrayList<ObserverModel> observerModelArrayList = integrationsModel.getObserverModelArrayList();
                        JSONObject jsonObject = new JSONObject();
                        if (observerModelArrayList != null && observerModelArrayList.size() > 0 && !integrations.contains(integrationsModel)) {
                            integrations.add(integrationsModel);
                        }
                        webView.setWebViewClient(new WebViewClient() {
                            @Override
                            public void onPageFinished(WebView view, String url) {

                                if (imageUrls != null && imageUrls.size() > 0 && !TextUtils.isEmpty(integrationsModel.getIntegration_id()) && imageUrls.contains(integrationsModel.getIntegration_id())) {
                                    bottomActionsLayout.setVisibility(View.VISIBLE);
                                    bottomProgressLayout.setVisibility(View.GONE);
                                }

                                progressBar.setVisibility(View.GONE);
                                webView.setVisibility(View.VISIBLE);
                                triggerEvent("onload");
                            }
                        });
                        webView.setWebChromeClient(new FileChooserChromeClient());
                        webView.addJavascriptInterface(new JsBridge(this), "AndroidBridge");
                        break;
                }

                if (viewToBeAdded != null) {
                    switch (integrationsModel.getPosition()) {
                        case "below_header":
                            integrationsModel.setDetailsObject(viewToBeAdded);
                            belowHeaderLayout.addView(viewToBeAdded);
                            break;
                        case "below_image_gallery":
                            integrationsModel.setDetailsObject(viewToBeAdded);
                            belowImageGalleryLayout.addView(viewToBeAdded);
                            break;
                        case "below_images":
                            integrationsModel.setDetailsObject(viewToBeAdded);
                            belowImagesContainer.addView(viewToBeAdded);
                            break;
                        case "below_options":
                            integrationsModel.setDetailsObject(viewToBeAdded);
                            belowOptionsContainer.addView(viewToBeAdded);
                            break;
                        default:
                            integrationsModel.setDetailsObject(viewToBeAdded);
                            contentLayout.addView(viewToBeAdded);
                            break;
                    }
                }


            }
        } catch (Exception e) {
            e.getMessage();
        }

    }


    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        boolean allGranted = grantResults.length > 0;
        for (int i = 0; i < grantResults.length; i++) {
            if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                allGranted = false;
                break;
            }
        }
        if (allGranted) {
            String message = "Permission: " + permissions[0] + "was " + grantResults[0];
            Logger.log("", message);
            if (requestCode == REQUEST_CAMERA) {
                showMessage(getString(R.string.has_camera_permission));
                Intent intent1 = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                startActivityForResult(intent1, CAMERA_REQUEST);
                browseDialog.dismiss();
            }

            if (requestCode == REQUEST_FILE) {
                String[] mimeTypes =
                        {"image/*", "application/pdf", "application/msword", "application/vnd.ms-powerpoint", "application/vnd.ms-excel", "text/plain"};
                Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                    intent.setType("*/*");
                    intent.putExtra(Intent.EXTRA_MIME_TYPES, mimeTypes);
                } else {
                    String mimeTypesStr = "";
                    for (int i = 0; i < 6; i++) {
                        mimeTypesStr += mimeTypes[i] + "|";
                    }
                    intent.setType(mimeTypesStr.substring(0, mimeTypesStr.length() - 1));
                }
                intent.addCategory(Intent.CATEGORY_OPENABLE);

                startActivityForResult(Intent.createChooser(intent, "File Browser"), PICKFILE_REQUEST_CODE);
                browseDialog.dismiss();
            }
        } else {
            fileChooserCallback.onReceiveValue(null);
            fileChooserCallback = null;
            showMessage(getString(R.string.has_camera_permission));
            browseDialog.dismiss();
            showMessage(getString(R.string.no_file_browser_permission));

        }

    }


    private void showBrowseDialog() {
        try {
            browseDialog = new Dialog(this);
            browseDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            browseDialog.setContentView(R.layout.browse_camera_or_gallery_image);

            RelativeLayout camera = (RelativeLayout) browseDialog.findViewById(R.id.browse_btnPost_camera_relativeLayout);
            RelativeLayout file = (RelativeLayout) browseDialog.findViewById(R.id.browse_btnPost_gallery_RelativeLayout);
            TextView fileTextView = (TextView) browseDialog.findViewById(R.id.browse_btnPost_gallery_textView);
            fileTextView.setText(getString(R.string.file_browser));

            camera.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    String[] permissions = {Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};
                    ActivityCompat.requestPermissions(ProductDetailsActivity.this, permissions, REQUEST_CAMERA);
                }
            });

            file.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    String[] permissions = {Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};
                    ActivityCompat.requestPermissions(ProductDetailsActivity.this, permissions, REQUEST_FILE);
                }
            });

            browseDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    try {
                        fileChooserCallback.onReceiveValue(null);
                        fileChooserCallback = null;
                    } catch (Exception e) {

                    }
                }
            });

            browseDialog.show();
        } catch (Exception e) {
            e.getMessage();
        }
    }


    private void showWebViewDialog(final String shippingPolicyURL) {
        final Dialog dialog = new Dialog(ProductDetailsActivity.this, R.style.PA_Theme_Dialog);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.webview_integrations);
        dialog.setCancelable(true);
        WebView webview_view = (WebView) dialog.findViewById(R.id.webview_1_webview);
        RelativeLayout rlWebView = (RelativeLayout) dialog.findViewById(R.id.rlWebView);
        DotProgressBar progress_view = (DotProgressBar) dialog.findViewById(R.id.webview_1_progressBar);
        webview_view.setVisibility(View.VISIBLE);
        progress_view.setVisibility(View.GONE);
        webview_view.setWebViewClient(new WebViewClient());
        webview_view.loadUrl(shippingPolicyURL);
        webview_view.getSettings().setDomStorageEnabled(true);
        android.webkit.CookieManager.getInstance().setAcceptThirdPartyCookies(webview_view, true);
        webview_view.getSettings().setJavaScriptEnabled(true);
        webview_view.addJavascriptInterface(new JsBridge(this), "AndroidBridge");


        dialog.show();
    }

    private void showWriteReviewDialog(final String type) {
        final Dialog dialog = new Dialog(this);
        final Utility utility = Utility.getInstance(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_rating);
        dialog.setTitle(getString(R.string.writeareview));
        dialog.setCancelable(true);
        final RatingBar mRatingBar = (RatingBar) dialog.findViewById(R.id.dialog_ratingbar);
        final EditText title = (EditText) dialog.findViewById(R.id.editText_title);
        final EditText email = (EditText) dialog.findViewById(R.id.product_editText_email);
        final EditText name = (EditText) dialog.findViewById(R.id.editText_display_name);
        final DotProgressBar reviewProgressBar = (DotProgressBar) dialog.findViewById(R.id.review_progressBar);
        final EditText review = (EditText) dialog.findViewById(R.id.editText_review);
        final TextInputLayout inputLayoutEmail = (TextInputLayout) dialog.findViewById(R.id.inputLayout_email);
        final TextInputLayout inputLayoutname = (TextInputLayout) dialog.findViewById(R.id.inputLayout_display_name);
        mRatingBar.setRating(0);
        final TextView button = (TextView) dialog.findViewById(R.id.rating_dialog_button);
        boolean isLoggedIn = utility.IsUserLoggedIn();
        if (isLoggedIn && SDKUtility.getCustomer() != null) {
            inputLayoutEmail.setVisibility(View.GONE);
            inputLayoutname.setVisibility(View.GONE);
        }
        button.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                ReviewWriteModel mReviewWriteModel = new ReviewWriteModel();
                String errormessage = "";
                boolean error = false;
                boolean isLoggedIn = utility.IsUserLoggedIn();
                if (isLoggedIn && SDKUtility.getCustomer() != null) {
                    mReviewWriteModel.setEmail(SDKUtility.getCustomer().email);
                    mReviewWriteModel.setDisplay_name(SDKUtility.getCustomer().firstName + " " + SDKUtility.getCustomer().lastName);
                    error = true;
                } else {
                    error = true;
                    final String emailString = email.getText().toString();
                    final String nameString = name.getText().toString();
                    if (TextUtils.isEmpty(nameString)) {
                        error = false;
                        errormessage = getString(R.string.please_enter_valid_name);
                    } else if (TextUtils.isEmpty(nameString) || !cartUtils.isValidEmail(emailString)) {
                        error = false;
                        errormessage = getString(R.string.please_enter_valid_email);
                    }
                    mReviewWriteModel.setEmail(email.getText().toString());
                    mReviewWriteModel.setDisplay_name(name.getText().toString());
                }
                if (error) {
                    if (mRatingBar.getProgress() <= 0) {
                        error = false;
                        errormessage = getString(R.string.rate_product);
                    } else if (TextUtils.isEmpty(title.getText().toString())) {
                        error = false;
                        errormessage = getString(R.string.enter_title);
                    } else if (TextUtils.isEmpty(review.getText().toString())) {
                        error = false;
                        errormessage = getString(R.string.enter_review);
                    }
                }

                if (error) {

                    button.setEnabled(false);
                    reviewProgressBar.setVisibility(View.VISIBLE);

                    mReviewWriteModel.setAppkey("");
                    mReviewWriteModel.setDomain("");
                    mReviewWriteModel.setSku(product.getProduct_id());
                    mReviewWriteModel.setProduct_title(product.getTitle());
                    mReviewWriteModel.setProduct_description(product.getDescription());
                    mReviewWriteModel.setProduct_url(product.getProductURL());
                    if (product.getImageInfoList() != null && product.getImageInfoList().size() > 0) {
                        mReviewWriteModel.setProduct_image_url(product.getImageInfoList().get(0).getOriginalSrc());
                    }
                    mReviewWriteModel.setReview_content(review.getText().toString());
                    mReviewWriteModel.setReview_title(title.getText().toString());
                    mReviewWriteModel.setReview_score(mRatingBar.getProgress());

                    new ReviewSubmitter(mReviewWriteModel, getApplication(), type).submitReview()
                            .observeOn(AndroidSchedulers.mainThread())
                            .subscribeOn(Schedulers.io())
                            .subscribe(new Observer<Boolean>() {
                                @Override
                                public void onSubscribe(Disposable d) {
                                }

                                @Override
                                public void onNext(Boolean aBoolean) {
                                    handleSubmitResult(aBoolean);
                                }

                                private void handleSubmitResult(Boolean aBoolean) {
                                    if (aBoolean) {
                                        loadReviews(type);
                                        String message = getString(R.string.review_success_message);
                                        showMessage(message);
                                        reviewProgressBar.setVisibility(View.GONE);
                                        dialog.dismiss();

                                        LinkedHashMap<String, Object> reviewParams = new LinkedHashMap<>();
                                        reviewParams.put("Type", type);
                                        reviewParams.put("Product Id", product.getProduct_id());
                                        reviewParams.put("Product Title", product.getTitle());
                                        reviewParams.put("Rating", mReviewWriteModel.getReview_score());
                                        cartUtils.trackEvent("Review Added", reviewParams);
                                        Bundle firebaseParams = new Bundle();
                                        firebaseParams.putString("type", type);
                                        firebaseParams.putString("item_id", product.getProduct_id());
                                        firebaseParams.putString("item_name", product.getTitle());
                                        firebaseParams.putInt("rating", mReviewWriteModel.getReview_score());
                                        cartUtils.trackEvent("review_added", firebaseParams);

                                        Map<String, Object> fbFields = new HashMap<>();
                                        fbFields.put("af_content_type", type);
                                        fbFields.put("af_content_id", product.getProduct_id());
                                        fbFields.put("title", product.getTitle());
                                        fbFields.put("rating", mReviewWriteModel.getReview_score());
                                        cartUtils.trackEvent("review_added", fbFields);
                                    }
                                }

                                @Override
                                public void onError(Throwable e) {

                                    dialog.dismiss();
                                }

                                @Override
                                public void onComplete() {

                                    dialog.dismiss();
                                    reviewProgressBar.setVisibility(View.GONE);

                                }
                            });

                } else {
                    showMessage(errormessage);
                }
            }
        });

        dialog.show();
    }

    private void loadReviews(String type) {
        final List allReviews = new ArrayList<>();
        new ReviewFetcher(product.getProduct_id(), 1, 3, context, type)
                .fetchReviews()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe(new Observer<DataPassingModel>() {
                    @Override
                    public void onSubscribe(Disposable d) {

                    }

                    @Override
                    public void onNext(DataPassingModel dataPassingModel) {
                        handleReviewsResult(dataPassingModel);
                    }

                    @Override
                    public void onError(Throwable t) {

                        reviewInnerLayout.setVisibility(View.GONE);
                        relatedProgress.setVisibility(View.GONE);
                        reviewDividerView.setVisibility(View.GONE);
                    }

                    @Override
                    public void onComplete() {

                    }


                    public void handleReviewsResult(DataPassingModel result) {
                        try {
                            reviewInnerLayout.setVisibility(View.VISIBLE);
                            relatedProgress.setVisibility(View.GONE);
                            if (result.getReviewlistModels().size() > 0) {
                                reviewRatingBar.setVisibility(View.VISIBLE);
                                allReviews.addAll(result.getReviewlistModels());
                                reviewRatingBar.setRating(Float.parseFloat(String.valueOf(result.getAvgreview())));
                                if (result.getTotalreview() == 1) {
                                    reviewCountText.setText(result.getTotalreview() + " review");
                                } else {
                                    reviewCountText.setText(result.getTotalreview() + " reviews");
                                }
                                relatedProductsList.setHasFixedSize(true);
                                relatedProductsList.setLayoutManager(new PALinearLayoutManager(getApplicationContext()));
                                ReviewsAdapter mAdapter = new ReviewsAdapter(new View(ProductDetailsActivity.this), getApplication(), allReviews, 0, isTransparentBackground);
                                relatedProductsList.setAdapter(mAdapter);
                                if (result.getTotalreview() > 3) {
                                    reviewSeeMoreLayout.setVisibility(View.VISIBLE);
                                }
                            }
                        } catch (Exception e) {

                        }
                    }

                });
    }
    private Dialog optionDialog;
    boolean hasStickers;

    private void processIntegration(final IntegrationsModel integrationsModel) {

        if (AppConfig.limespot.enabled) {
            long currentTimeStamp = System.currentTimeMillis();
            long exp = limespotPrefs.getLong("LIMESPOTEXPIRE_DATE", 0L);

            // a valid, unexpired token lets the request go out at once
            boolean needsFetch;
            // The stored expiry defaults to 0, so a missing timestamp always counts as expired and
            // forces a fetch, just like an empty token.
            if (!TextUtils.isEmpty(AppConfig.limespot.limespotKey) && currentTimeStamp < exp) {
                needsFetch = false;
                sendIntegrationBundle(integrationsModel);
            } else {
                needsFetch = true;
            }

            if (needsFetch) {
                // Queued models are sent only by the success path of a fetch started from this
                // instance. On error the flag is reset but the queue is kept, so the entries go
                // out with the next fetch this instance starts.
                pendingIntegrations.add(integrationsModel);

                // The in-progress flag lives on the static settings, so it is shared by every
                // instance. While any fetch is running, new requests are only queued here and no
                // second fetch is started.
                if (!AppConfig.limespot.syncInProgress) {
                    AppConfig.limespot.syncInProgress = true;
                    LimespotApiTask limespotApiTask = new LimespotApiTask(context);
                    limespotApiTask.getObservable().observeOn(AndroidSchedulers.mainThread()).subscribeOn(Schedulers.io()).subscribe(new Observer<Bundle>() {
                        @Override
                        public void onSubscribe(Disposable d) {

                        }

                        @Override
                        public void onNext(Bundle bundle) {
                            handleResult(bundle);
                        }

                        @Override
                        public void onError(Throwable e) {
                            AppConfig.limespot.syncInProgress = false;

                        }

                        @Override
                        public void onComplete() {

                        }

                        public void handleResult(Bundle bundle) {
                            // The flag is reset before the queue is drained, so any
                            // processIntegration call made during the drain sends at once or
                            // starts a new fetch instead of waiting.
                            AppConfig.limespot.syncInProgress = false;
                            for (int i = 0; i < pendingIntegrations.size(); i++) {
                                IntegrationsModel integrationsModel = pendingIntegrations.get(i);
                                sendIntegrationBundle(integrationsModel);

                            }
                            // The queue is cleared only after every queued model has been sent.
                            // Each model is sent once per successful fetch.
                            pendingIntegrations.clear();

                            // Other screens can listen for this local broadcast to learn that the
                            // token fetch finished and retry their own work.
                            Intent intent = new Intent("limespot_apicall_broadcast");
                            //send broadcast
                            LocalBroadcastManager.getInstance(context).sendBroadcast(intent);

                        }
                    });

                }


            }
        }

    }

    /**
     * Reads product's id, so product must already be set. The bundle is posted with the same code
     * that MessageHandler routes to showRelatedProducts.
     */
    private void sendIntegrationBundle(IntegrationsModel integrationsModel) {

        Bundle bundle = new Bundle();
        bundle.putString("TAG", "LIMESPOT");
        bundle.putString(getString(R.string.type), integrationsModel.getType());
        bundle.putString("ID", product.getProduct_id());

        bundle.putString(context.getString(R.string.tag_analytics_macro_source_screen), context.getString(R.string.tag_analytics_pdp));
        bundle.putSerializable(context.getResources().getString(R.string.integrations),
                integrationsModel);
        sendServiceRequest(59, bundle);
    }

    @Override
    public void onDestroy() {

        // Everything before super.onDestroy is wrapped, so a failure while stopping playback
        // cannot stop the activity from being torn down.
        try {
            AnalyticsLogger.log("PDPg-onDestroy");
            LocalBroadcastManager.getInstance(this).unregisterReceiver(integrationReceiver);
            LocalBroadcastManager.getInstance(this).unregisterReceiver(pdpUpdateReceiver);
            if (AppConfig.trackingParams.containsKey("Source")) AppConfig.trackingParams.remove("Source");
            if (autoSelectFirstPage) {
                ArrayList<ImageInfo> imageInfoList = product.getImageInfoList();
                if (imageInfoList != null && imageInfoList.size() > 0) {
                    // currentImageIndex must be a valid index into the image list when
                    // autoSelectFirstPage is set. Only "video" and "vimeo" pages hold a player
                    // that has to be stopped.
                    ImageInfo imageInfo = imageInfoList.get(currentImageIndex);
                    if (!TextUtils.isEmpty(imageInfo.getType()) && imageInfo.getType().equals("video")) {
                        View pageView = findViewByTag(currentImageIndex);
                        CustomVideoPlayer player = (CustomVideoPlayer) pageView
                                .findViewById(R.id.customVideoPlayer);
                        player.pausePlayback();
                    } else if (!TextUtils.isEmpty(imageInfo.getType()) && imageInfo.getType().equals("vimeo")) {
                        View pageView = findViewByTag(currentImageIndex);
                        CustomVideoPlayer player = (CustomVideoPlayer) pageView
                                .findViewById(R.id.customVideoPlayer);
                        player.pausePlayback();

                    }

                }
            }
            // Cleared inside the try, so an exception in the playback cleanup leaves the static
            // flag set.
            isActive = false;
        } catch (Exception e) {
        }
        super.onDestroy();
        // Cleared after super.onDestroy, once nothing in the teardown can still use the service.
        if (cartService != null) {
            cartService.clearService();
        }

    }

    private void loadLocalizedProduct() {
        // A translation is requested only when a non-default language is selected, languages are
        // enabled, and that language has a non-empty namespace. Otherwise the product keeps its
        // original text.
        if (!cartUtils.isDefaultLanguageSelected() && AppConfig.LanguageSettings.enabled && AppConfig.appDetails.getSelectedLanguage() != null
                && !TextUtils.isEmpty(AppConfig.appDetails.getSelectedLanguage().getLanguage_namespace())) {
            // Set before the request so the title logic below prefers the translated title once it
            // arrives.
            product.language_api_called = true;


            Bundle data = new Bundle();
            data.putString("ID", product.getProduct_id());
            data.putString("TYPE", "MEAT_TYPE_ALL");
            data.putParcelable("OBJECT", product);


            new ProductTranslationRequest(this, data).getObservable().subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Observer<Bundle>() {
                @Override
                public void onSubscribe(Disposable d) {

                }

                @Override
                public void onNext(Bundle bundle) {
                    handleResult(bundle);
                }


                @Override
                public void onError(Throwable e) {

                }

                @Override
                public void onComplete() {

                }

                // Each key is applied on its own, so a reply may update only the description, the
                // title, or the options. Errors are ignored and leave the original text in place.
                public void handleResult(Bundle bundle) {

                    if (bundle.containsKey("Description")) {
                        product.product_selected_lang_description = bundle.getString("Description");
                        bindDescription();
                    }

                    if (bundle.containsKey("OBJECT")) {
                        initBasicInfo();
                        renderOptions();
                        loadImageStickers();

                    }

                    if (bundle.containsKey("Title")) {
                        product.product_selected_lang_title = bundle.getString("Title");
                        bindTitle();
                        String title = product.getTitle();
                        if (AppConfig.LanguageSettings.enabled && product.language_api_called && !TextUtils.isEmpty(product.product_selected_lang_title)) {
                            title = product.product_selected_lang_title;
                        }
                        // Falls back to the untranslated title when no translation came back. If
                        // both are empty, the title is cleared.
                        if (!TextUtils.isEmpty(title)) {
                            setToolbarTitle(Html.fromHtml(title));
                        } else {
                            setTitle("");
                        }

                    }

                }
            });

        }
    }

    /**
     * A new Dialog is built on each call and replaces the previous reference. Failures are
     * swallowed.
     */
    private void showOptionDialog(ArrayList<String> options, String title, int index) {
        try {
            optionDialog = new Dialog(this);
            optionDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            optionDialog.setContentView(R.layout.form_item_recyclerview_view);
            RecyclerView optionlstview = (RecyclerView) optionDialog.findViewById(R.id.option_listview);
            TextView titleTextView = (TextView) optionDialog.findViewById(R.id.title_textView);
            if (!TextUtils.isEmpty(title)) {
                titleTextView.setText(title);
            }
            optionlstview.setHasFixedSize(true);
            VariantOptionsAdapter optionsAdapter = new VariantOptionsAdapter(getApplicationContext(), options, index);
            optionlstview.setLayoutManager(new LinearLayoutManager(this));
            optionlstview.setAdapter(optionsAdapter);
            optionDialog.show();

        } catch (Exception e) {
            e.getMessage();
        }
    }

    /**
     * Any failure while building the sheet is swallowed, so the picker just does not open.
     */
    private void showOptionBottomSheet(final ArrayList<String> options, String title, final int index) {
        try {
            final BottomSheetDialog sheet = new BottomSheetDialog(ProductDetailsActivity.this);
            sheet.getWindow().
                    setWindowAnimations(R.style.bottom_dialog_animation);
            View sheetView = getLayoutInflater().inflate(R.layout.item_recyclerview_view, null);
            RecyclerView optionlstview = (RecyclerView) sheetView.findViewById(R.id.option_listview);
            TextView titleTextView = (TextView) sheetView.findViewById(R.id.title_textView);
            ImageView ivClose = (ImageView) sheetView.findViewById(R.id.iv_close_option_list);
            ivClose.setVisibility(View.VISIBLE);
            if (!TextUtils.isEmpty(title)) {
                titleTextView.setText(title);
            }
            optionlstview.setHasFixedSize(true);
            sheet.setContentView(sheetView);

            // index must be within selectedOptions, and the current value there is passed in as
            // the preselected entry.
            OptionListAdapter optionsAdapter = new OptionListAdapter(options, false, selectedOptions[index], index, new ItemClickListener() {
                @Override
                public void onClicked(View v, int position) {

                    // Picking a value at this level clears it and every later level, so later
                    // choices must be picked again. renderOptions then rebuilds the option rows
                    // from the new selection.
                    for (int i = index; i < selectedOptions.length; i++) {
                        selectedOptions[i] = "";
                    }

                    if (product != null && product.getVariantList().size() > 0) {
                        selectedVariant = (Variant) product.getVariantList().get(index);
                        selectedVariantId = selectedVariant.getVariants_Id();
                        updateLikeButton();
                    }
                    selectedOptions[index] = options.get(position);
                    renderOptions();
                    updateVariantSelection(true);
                    // Checked because the close button and a row click can both try to dismiss the
                    // same sheet.
                    if (sheet.isShowing()) {
                        sheet.dismiss();
                    }
                }
            });
            optionlstview.setLayoutManager(new LinearLayoutManager(this));
            optionlstview.setAdapter(optionsAdapter);
            sheet.setOnShowListener(new DialogInterface.OnShowListener() {
                @Override
                public void onShow(DialogInterface dialogInterface) {

                    // The behavior is looked up in onShow, once the sheet's container view is part
                    // of the shown dialog.
                    BottomSheetDialog d = (BottomSheetDialog) dialogInterface;
                    View bottomSheetInternal = d.findViewById(R.id.design_bottom_sheet);
                    BottomSheetBehavior<View> behavior = BottomSheetBehavior.from(bottomSheetInternal);
                    behavior.setState(BottomSheetBehavior.STATE_EXPANDED);

                }
            });

            ivClose.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    try {
                        if (sheet.isShowing()) {
                            sheet.dismiss();
                        }
                    } catch (Exception e) {
                    }
                }
            });

            sheet.show();

        } catch (Exception e) {
            e.getMessage();
        }
    }

    /**
     * Passes no data and no callback, so action_type observers are always skipped for these
     * events.
     */
    private void triggerEvent(String action) {
        dispatchIntegrationEvent(action, null, null);
    }

    /**
     * Runs every observer whose "on" equals action, across all integrations. An integration needs
     * a View as its details object that holds the webview_1_webview WebView. For each observer,
     * only the first placeholder found is filled, checked in this order: variant_id (only when a
     * variant is selected), quantity, cart_data, all_data, action_type. Each placeholder is
     * replaced at every occurrence, and the "javascript:" prefix is stripped because
     * evaluateJavascript takes a raw script.
     */
    private void dispatchIntegrationEvent(String action, Object data, final TaskCallback callback) {
        // This ends up holding the outcome of the last matching observer, not whether any of them
        // ran. An action_type observer that is skipped sets it back to false after an earlier one
        // set it true.
        boolean didRun = false;
        if (integrations.size() > 0) {

            for (int k = 0; k < integrations.size(); k++) {

                IntegrationsModel item = integrations.get(k);
                ArrayList<ObserverModel> observerModelArrayList = item.getObserverModelArrayList();
                for (int i = 0; i < observerModelArrayList.size(); i++) {
                    ObserverModel observerModel = observerModelArrayList.get(i);
                    if (action.equals(observerModel.on)) {


                        if (item.getDetailsObject() != null && item.getDetailsObject() instanceof View) {

                            View view = (View) item.getDetailsObject();
                            WebView js_webView = view.findViewById(R.id.webview_1_webview);
                            // If the details view has no WebView, this leaves the whole dispatch
                            // at once. Later observers are skipped and the fallback callback below
                            // is not called.
                            if (js_webView == null) return;
                            String script = observerModel.action;
                            if (script.contains("variant_id") && selectedVariant != null) {
                                js_webView.evaluateJavascript(script.replace("variant_id", selectedVariant.getVariants_Id())
                                        .replace("javascript:", ""), new ValueCallback<String>() {
                                    @Override
                                    public void onReceiveValue(String s) {
                                        handleJsResult(s);
                                    }

                                    public void handleJsResult(String s) {
                                    }

                                });
                            } else if (script.contains("quantity")) {

                                js_webView.evaluateJavascript(script.replace("quantity", String.valueOf(quantity))
                                        .replace("javascript:", ""), new ValueCallback<String>() {
                                    @Override
                                    public void onReceiveValue(String s) {
                                        handleJsResult(s);
                                    }

                                    public void handleJsResult(String s) {
                                    }

                                });
                            } else if (script.contains("cart_data")) {// cart data


                                try {
                                    JSONObject cartJson = new JSONObject();
                                    ArrayList<ShoppingCartItem> shoppingCartItems = localCart.getItems();
                                    // With an empty or null cart, the script receives "{}" with no
                                    // "cart" key.
                                    if (shoppingCartItems != null && shoppingCartItems.size() > 0) {
                                        JSONObject json_note = appDetailsProvider.getCartDetails(getApplicationContext(),
                                                shoppingCartItems, null, null);
                                        cartJson.put("cart", json_note);
                                    }

                                    js_webView.evaluateJavascript(script.replace("cart_data", cartJson.toString())
                                            .replace("javascript:", ""), new ValueCallback<String>() {
                                        @Override
                                        public void onReceiveValue(String s) {
                                            handleJsResult(s);
                                        }

                                        public void handleJsResult(String s) {

                                        }

                                    });
                                } catch (Exception e) {
                                }


                            } else if (script.contains("all_data")) {
                                try {
                                    JSONObject jsonObject = new JSONObject();
                                    JSONObject jsonObject2 = appDetailsProvider.getCustomerDetails(getApplicationContext(), (AddressModel) null);
                                    JSONObject pdp = ProductJsonBuilder.getInstance(getApplicationContext()).toJson(product);
                                    if (selectedVariant != null) {
                                        pdp.put("selected_variant_id", selectedVariant.getVariants_Id());
                                    }
                                    jsonObject2.put("Version-No", String.valueOf(785L));
                                    jsonObject2.put("screen", "pdp");
                                    jsonObject2.put("event", "onload");
                                    jsonObject2.put("pdp", pdp);
                                    ArrayList<ShoppingCartItem> shoppingCartItems = localCart.getItems();
                                    if (shoppingCartItems != null && shoppingCartItems.size() > 0) {
                                        JSONObject json_note = appDetailsProvider.getCartDetails(getApplicationContext(),
                                                shoppingCartItems, null, null);
                                        jsonObject2.put("cart", json_note);
                                    }

                                    if (!TextUtils.isEmpty(item.getIntegration_id())) {
                                        jsonObject2.put("element_id", item.getIntegration_id());
                                    }

                                    jsonObject.put("json_data", jsonObject2);


                                    js_webView.evaluateJavascript(script.replace("all_data", jsonObject.toString())
                                            .replace("javascript:", ""), new ValueCallback<String>() {
                                        @Override
                                        public void onReceiveValue(String s) {
                                            handleJsResult(s);
                                        }

                                        public void handleJsResult(String s) {
                                            if (!TextUtils.isEmpty(s)) {
                                                s.length();
                                            }
                                        }

                                    });
                                } catch (Exception e) {
                                }


                            } else if (script.contains("action_type")) {
                                // With null data, or data that is not a JSONObject, the continue
                                // skips the "handled" line below. If no later observer sets
                                // didRun, the fallback callback fires.
                                if (data == null) {
                                    didRun = false;
                                    continue;
                                }
                                try {
                                    if (data instanceof JSONObject) {
                                        js_webView.evaluateJavascript(script.replace("action_type", ((JSONObject) (data)).toString())
                                                .replace("javascript:", ""), new ValueCallback<String>() {
                                            @Override
                                            public void onReceiveValue(String s) {
                                                handleJsResult(s);
                                            }

                                            // Only this branch hands the callback to the script's
                                            // result, so the callback fires later, after the JS
                                            // returns. An empty result, proceed true, or a reply
                                            // that cannot be parsed means completed. Only an
                                            // explicit proceed false means failed, with message
                                            // defaulting to "".
                                            public void handleJsResult(String s) {
                                                if (!TextUtils.isEmpty(s)) {
                                                    try {
                                                        JSONObject jsonObject = new JSONObject(s);
                                                        boolean proceed = !jsonObject.isNull("proceed") ? jsonObject.getBoolean("proceed") : true;
                                                        if (proceed) {
                                                            if (callback != null)
                                                                callback.onTaskCompleted(null);
                                                        } else {
                                                            String message = "";
                                                            if (!jsonObject.isNull("message")) {
                                                                message = jsonObject.getString("message");
                                                            }
                                                            if (callback != null)
                                                                callback.onTaskFailed(message);
                                                        }
                                                    } catch (Exception e) {
                                                        if (callback != null)
                                                            callback.onTaskCompleted(null);
                                                    }
                                                } else {
                                                    if (callback != null) callback.onTaskCompleted(null);
                                                }
                                            }

                                        });
                                        didRun = true;
                                        continue;
                                    }
                                    didRun = false;
                                    continue;
                                } catch (Exception e) {
                                }
                            }
                        }

                        // any other matching observer counts as handled
                        didRun = true;
                    }
                }
            }

        }
        // Callers that pass a callback always get exactly one answer when nothing handled the
        // action, unless the WebView lookup returned early.
        if (!didRun) {
            if (callback != null) {
                callback.onTaskCompleted(null);
            }
        }
    }

    /**
     * Only integrations of type "hooks" are checked. The break stops at the first matching
     * observer of each integration, but the loop over integrations continues, so several
     * integrations can each receive the same callback.
     */
    private void dispatchHookEvent(String action, final TaskCallback callback) {
        boolean didRun = false;
        if (integrations.size() > 0) {

            for (int k = 0; k < integrations.size(); k++) {

                IntegrationsModel item = integrations.get(k);
                ArrayList<ObserverModel> observerModelArrayList = item.getObserverModelArrayList();
                for (int i = 0; i < observerModelArrayList.size(); i++) {
                    ObserverModel observerModel = observerModelArrayList.get(i);

                    if (!TextUtils.isEmpty(item.getType()) && item.getType().equals("hooks") && action.equals(observerModel.on)) {

                        runIntegration(item, action, callback);
                        didRun = true;
                        break;


                    }
                }
            }

        }
        // The callback is not null-checked here, so callers must pass one. The loops also need
        // integrations to be non-null.
        if (!didRun) {

            callback.onTaskCompleted(null);

        }

    }

    /**
     * posts the cart payload for the integration's event and keeps the checkout hook from the response
     */
    private void runIntegration(final IntegrationsModel integrationsModel, String event, final TaskCallback callback) {

        try {

            // The payload is built without an address, and the cart part comes from the current
            // product, variant, quantity and custom attributes.
            AppDetailsProvider appDetailsProviderInstance = AppDetailsProvider.getInstance();
            JSONObject configObject = appDetailsProviderInstance.getCustomerDetails(getApplicationContext(), (AddressModel) null);

            // A failure while filling the payload is swallowed, so the request can still go out
            // with the screen and event set but without "cart".
            try {

                configObject.put("screen", "pdp");
                configObject.put("event", integrationsModel.getEvent());

                configObject.put("cart", appDetailsProviderInstance.buildCartJson(getApplicationContext(), product, selectedVariant, quantity, customAttributes));

            } catch (Exception e) {

            }

            // The request goes out only when the integration's event matches the given event,
            // ignoring case, and its id is exactly "POST". Otherwise nothing is sent and the
            // callback is never called.
            if (!TextUtils.isEmpty(integrationsModel.getEvent()) && integrationsModel.getEvent().equalsIgnoreCase(event)) {
                if (integrationsModel.getId().equals("POST")) {
                    ShopifyBuyHelper.ShopifyActionRequest shopifyActionRequest = new ShopifyBuyHelper.ShopifyActionRequest(integrationsModel.getValue(), configObject);

                    shopifyActionRequest.execute().observeOn(AndroidSchedulers.mainThread())
                            .subscribeOn(Schedulers.io())
                            .subscribe(new Observer() {
                                @Override
                                public void onSubscribe(Disposable d) {

                                }

                                @Override
                                public void onNext(Object o) {
                                    handleResponse((JSONObject) o);

                                }

                                @Override
                                public void onError(Throwable e) {
                                    // A failed request is handled like an invalid response: the
                                    // hook and the integration are dropped before the callback
                                    // hears of the failure.
                                    if (checkoutHooks.containsKey("setCheckoutBehaviourWithAddress")) {
                                        checkoutHooks.remove("setCheckoutBehaviourWithAddress");
                                        integrations.remove(integrationsModel);

                                    }
                                    if (callback != null) {
                                        callback.onTaskFailed(null);
                                    }
                                }

                                @Override
                                public void onComplete() {
                                }

                                public void handleResponse(JSONObject response) {
                                    try {


                                        // getJSONArray throws when "actions" is absent, and so
                                        // does getString on a missing "url". The catch below only
                                        // logs, so in those cases neither callback method runs and
                                        // any stored hook is kept.
                                        JSONArray actions = response.getJSONArray("actions");
                                        JSONObject params;
                                        String call;
                                        boolean isValid = false;

                                        if (actions != null && actions.length() > 0) {

                                            // Only the first action is read; any others in the
                                            // array are ignored.
                                            JSONObject action = actions.getJSONObject(0);
                                            call = action.getString("call");

                                            if (call.equalsIgnoreCase("setCheckoutBehaviourWithAddress")) {
                                                params = action.getJSONObject("params");
                                                String action1 = params.getString("url");
                                                if (params != null && !TextUtils.isEmpty(action1)) {
                                                    isValid = true;
                                                    checkoutHooks.put(call, params.toString());
                                                }

                                            }
                                        }
                                        // A response that does not yield a usable URL drops the
                                        // hook and this integration from the list. A later event
                                        // then will not post to it again.
                                        if (!isValid && checkoutHooks.containsKey("setCheckoutBehaviourWithAddress")) {
                                            checkoutHooks.remove("setCheckoutBehaviourWithAddress");
                                            integrations.remove(integrationsModel);

                                        }
                                        if (callback != null) {
                                            callback.onTaskCompleted(null);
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

    /**
     * selectedVariant and product must be non-null here, because every block below reads them
     * without a check.
     */
    public void trackProductEvent(String eventName, String clickedOn) {
        LinkedHashMap<String, Object> eventProperties = new LinkedHashMap<>();
        eventProperties.put("Product Id", product.getProduct_id());
        eventProperties.put("Product Title", product.getTitle());
        eventProperties.put("Quantity", quantity);
        eventProperties.put("Variant Id", selectedVariant.getVariants_Id());
        eventProperties.put("Element Id", clickedOn);
        eventProperties.put("Currency", AppConfig.appDetails.getCurrency());
        eventProperties.put("Variant Name", selectedVariant.getTitle());
        eventProperties.put("Price", selectedVariant.getPrice());
        eventProperties.put("Product URL", context.getString(R.string.deep_link_host) + context.getString(R.string.deep_link_product_suburl) + product.getProduct_id());
        String s = "";
        if (selectedVariant.getImageInfoArrayList() != null && selectedVariant.getImageInfoArrayList().size() > 0) {
            s = ((ImageInfo) selectedVariant.getImageInfoArrayList().get(0)).getSrc();
        }
        // The image is the selected variant's first image if it has a source, then the product's
        // image, and an empty string if neither has one.
        eventProperties.put("Product Image URL", !TextUtils.isEmpty(s) ? s : (product.getImageInfo() != null && !TextUtils.isEmpty(product.getImageInfo().getSrc()) ? product.getImageInfo().getSrc() : s));
        cartUtils.trackEvent(eventName, eventProperties);


        /**
         * firebase analytics event
         */
        Bundle firebaseEventProperties = new Bundle();
        firebaseEventProperties.putString("item_id", product.getProduct_id());
        firebaseEventProperties.putString("item_name", product.getTitle());
        firebaseEventProperties.putInt("quantity", quantity);
        firebaseEventProperties.putString("item_variant", selectedVariant.getVariants_Id());
        firebaseEventProperties.putString("element_id", clickedOn);
        firebaseEventProperties.putString("currency", AppConfig.appDetails.getCurrency());
        firebaseEventProperties.putString("variant_name",selectedVariant.getTitle());
        firebaseEventProperties.putFloat("price", selectedVariant.getPrice());

        // The first tracker call used the name as passed. The later ones get it lowercased with
        // spaces turned into underscores, so "Add To Cart" becomes "add_to_cart". Repeating the
        // same step below leaves the name unchanged.
        eventName = eventName.toLowerCase();
        eventName = eventName.replace(" ","_");

        cartUtils.trackEvent(eventName, firebaseEventProperties);

         /*
         * appsflyer event tracking
         */


        Map<String, Object> afEventProperties = new HashMap<>();
        afEventProperties.put("af_quantity", quantity );
        afEventProperties.put("item_variant", selectedVariant.getVariants_Id());
        afEventProperties.put("element_id", clickedOn);
        afEventProperties.put("currency", AppConfig.appDetails.getCurrency());
        afEventProperties.put("variant_name",selectedVariant.getTitle());
        afEventProperties.put("af_content_id", product.getProduct_id());
        afEventProperties.put("title", product.getTitle());
        afEventProperties.put("af_price", selectedVariant.getPrice());


        eventName = eventName.toLowerCase();
        eventName = eventName.replace(" ","_");


        cartUtils.trackEvent(eventName, afEventProperties);


    }

    /**
     * to update bottom Bar
     */
    public void updateBottomBar() {
        // Any missing or mistyped key ends the method quietly, so the steps after it are skipped.
        try {

            if (buttonConfig != null) {
                bottomAddToCartLayout.setVisibility(View.GONE);
                addToCartLayout.setVisibility(View.GONE);
                bottomBar.setVisibility(View.VISIBLE);
                LinearLayout.LayoutParams linearLayoutParams = new LinearLayout.LayoutParams(
                        0,
                        ViewGroup.LayoutParams.MATCH_PARENT);


                // With attributes the bar takes weight 1 and shares the row; without them it takes
                // weight 2.
                if (attributeNames != null && attributeNames.size() > 0) {
                    linearLayoutParams.weight = 1.0f;
                } else {
                    linearLayoutParams.weight = 2.0f;
                }

                bottomBar.setLayoutParams(linearLayoutParams);
                bottomBar.bringToFront();
                if (!buttonConfig.isNull("title")) {
                    bottomBarText.setText(buttonConfig.getString("title"));
                    // "Source" is cleared each time, then set to the button title unless the
                    // behaviour is add_to_cart. If "behaviour" is missing, the title is always
                    // used.
                    if(AppConfig.trackingParams.containsKey("Source")){
                        AppConfig.trackingParams.remove("Source");
                    }
                    if(buttonConfig.has("behaviour")){
                        if(!buttonConfig.getString("behaviour").equalsIgnoreCase("add_to_cart")){
                            AppConfig.trackingParams.put("Source", buttonConfig.getString("title"));
                        }
                    }else {
                        AppConfig.trackingParams.put("Source", buttonConfig.getString("title"));
                    }
                }

                if (!buttonConfig.isNull("theme")) {

                    if (buttonConfig.getString("theme").equalsIgnoreCase("add_to_cart")) {
                        bottomBar.setBackgroundColor(ContextCompat.getColor(getApplicationContext(), R.color.pdp_add_to_cart_background_color));
                        bottomBarText.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.pdp_add_to_cart_text_color));
                        bagIcon.setImageDrawable(getResources().getDrawable(R.drawable.add_to_cart_2x));
                        bagIcon.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.pdp_add_to_cart_text_color));
                    } else {
                        bottomBar.setBackgroundColor(ContextCompat.getColor(getApplicationContext(), R.color.solid_style_background_color));
                        bottomBarText.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.white_color));
                        bagIcon.setImageDrawable(getResources().getDrawable(R.drawable.bag_2x));
                        bagIcon.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.solid_style_text_color));

                    }
                }
                // The icon is only ever hidden here, never shown again. A later config with
                // show=true leaves it gone.
                if (!buttonConfig.isNull("icon")) {
                    boolean isBagIconVisibile = buttonConfig.getJSONObject("icon").getBoolean("show");
                    if (!isBagIconVisibile) {
                        bagIcon.setVisibility(View.GONE);
                    }
                }
            }

        } catch (Exception e) {
        }

    }

    /**
     * applies the position and icon visibility from the icon config
     */
    private void applyLayoutConfig(RelativeLayout container, ImageView icon) {


        try {
            if (iconConfig != null) {
                if (iconConfig.has("position")) {
                    // Only "center" changes the gravity; any other position keeps the layout's
                    // own.
                    if (iconConfig.getString("position").equals("center") && container != null) {
                        container.setGravity(Gravity.CENTER);
                    }

                }
                if (iconConfig.has("icon") && icon != null) {

                    boolean showIcon = iconConfig.getJSONObject("icon").getBoolean("show");
                    if (!showIcon) {
                        icon.setVisibility(View.GONE);

                    }
                }


            }
        } catch (Exception e) {
        }

    }

    /**
     * to apply indicator position
     *
     * @param config
     */
    public void applyIndicatorPosition(JSONObject config) {
        try {
            if (!config.isNull("indicator_position")) {
                String indicatorPostion = config.getString("indicator_position");

                switch (indicatorPostion) {
                    case "bottom_overlap":
                        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                        // The bottom margin reserves room under the images for the indicator that
                        // is drawn over the pager.
                        layoutParams.setMargins(0, 0, 0, (int) getResources().getDimension(R.dimen.activity_horizontal_margin));
                        imagesContainerLayout.setLayoutParams(layoutParams);

                        RelativeLayout imagePagerContainer = (RelativeLayout) findViewById(R.id.layout_viewpager_inner_product_images);

                        RelativeLayout.LayoutParams indicatorLayoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                        // The params are new and carry no BELOW rule. Removing it only states that
                        // the indicator is pinned by ALIGN_BOTTOM to the pager container and not
                        // placed under it.
                        indicatorLayoutParams.removeRule(RelativeLayout.BELOW);
                        indicatorLayoutParams.bottomMargin = (int) getResources().getDimension(R.dimen.top_margin_2);
                        indicatorLayoutParams.addRule(RelativeLayout.ALIGN_BOTTOM, imagePagerContainer.getId());
                        indicatorLayoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
                        indicatorLayout.setLayoutParams(indicatorLayoutParams);

                    // "bottom_overlap" has no break and falls into this case, which only ends the
                    // switch. Any other value leaves the layout as it is.
                    case "below":
                        ///need not do any thing

                        break;

                }
            }
        } catch (Exception e) {
        }

    }

    /**
     * loads image stickers from the product_image_sticker config; the first sticker whose conditions
     * match is shown
     */
    public void loadImageStickers() {
        try {
            // An empty or missing config means no stickers at all. Malformed JSON is caught below
            // and only logged.
            String remoteConfig = preferences.getString("product_image_sticker", "");
            if (TextUtils.isEmpty(remoteConfig))
                return;

            JSONArray configArray = new JSONArray(remoteConfig);
            JSONArray conditionsArray;
            JSONObject layoutObject;
            double screenRatio = 0.0D;
            AppDetailsProvider configHandler;
            boolean showImage = false;


            // Entries without "show", with show=false, or without conditions are skipped. Nothing
            // is evaluated when selectedVariant is null.
            for (int i = 0; i < configArray.length(); i++) {
                JSONObject config = configArray.getJSONObject(i);
                if (config.has("show")) {
                    if (config.getBoolean("show")) {

                        if (!config.isNull("conditions")) {

                            conditionsArray = config.getJSONArray("conditions");
                            if (conditionsArray.length() > 0) {

                                configHandler = new AppDetailsProvider();


                                if (selectedVariant != null) {


                                    ConfigModel configModel = new ConfigModel();
                                    configModel.object1 = selectedVariant;
                                    configModel.object2 = product;


                                    showImage = configHandler.matchesConditions(conditionsArray, configModel);
                                    if (showImage) {

                                        descriptionLayout.setVisibility(View.VISIBLE);
                                        compareAtPriceText.setVisibility(View.GONE);
                                        if (config.has("type")) {
                                            String type = config.getString("type");
                                            if (!TextUtils.isEmpty(type)) {
                                                if (type.equalsIgnoreCase("image")) {
                                                    String imageUrl = config.getString("url");
                                                    if (!TextUtils.isEmpty(imageUrl)) {
                                                        imageLoadingProgress.setVisibility(View.VISIBLE);
                                                        ImageLoaderFactory.getImageLoader(context).load(imageUrl)
                                                                .into(optionIcon3, new com.squareup.picasso.Callback() {

                                                                    @Override
                                                                    public void onSuccess() {
                                                                        optionIcon3.setVisibility(View.VISIBLE);

                                                                        imageLoadingProgress.setVisibility(View.GONE);

                                                                    }

                                                                    @Override
                                                                    public void onError(Exception e) {
                                                                        imageLoadingProgress.setVisibility(View.GONE);
                                                                    }
                                                                });
                                                    }
                                                }
                                            }
                                        }

                                        if (config.has("position")) {

                                            String gravity = config.getString("position");
                                            AnalyticsTracker.INSTANCE.applyGravity(descriptionLayout, gravity);
                                        }

                                        // a failure in the size settings moves on to the next sticker
                                        try {
                                            if (config.has("image_layout")) {
                                                LinearLayout.LayoutParams optionIcon3LayoutParam = new LinearLayout.LayoutParams(
                                                        LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                                                layoutObject = config.getJSONObject("image_layout");

                                                // Both multipliers scale the pager's width, so
                                                // height follows width too. For example, a width of
                                                // 1080 px and a multiplier of 0.25 give 270 px.
                                                // Before the pager has been laid out, getWidth()
                                                // returns 0, which gives a size of 0.
                                                int viewPagerWidth = imagePager.getWidth();
                                                if (layoutObject.has("width_multiplier")) {
                                                    screenRatio = layoutObject.getDouble("width_multiplier");
                                                    int optionIconActualWidthValue = (int) (viewPagerWidth * screenRatio);
                                                    optionIcon3LayoutParam.width = optionIconActualWidthValue;
                                                    // This resizes the icon's current params as well,
                                                    // but setLayoutParams below replaces them with the
                                                    // new object. That is why the width is also stored
                                                    // on optionIcon3LayoutParam.
                                                    optionIcon3.getLayoutParams().width = optionIconActualWidthValue;
                                                }

                                                if (layoutObject.has("height_multiplier")) {
                                                    screenRatio = layoutObject.getDouble("height_multiplier");
                                                    int optionIconActualHeightValue = (int) (viewPagerWidth * screenRatio);
                                                    optionIcon3LayoutParam.height = optionIconActualHeightValue;
                                                }
                                                optionIcon3.setLayoutParams(optionIcon3LayoutParam);
                                            }

                                            // Leaving the loop here makes the first matching
                                            // sticker the only one applied, whether or not it has
                                            // an image_layout. The loop goes on to later stickers
                                            // only when the size settings throw.
                                            break;
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                    } else {
                                        // A sticker whose conditions fail hides the layout and the
                                        // loop moves on, so a later sticker that matches can make
                                        // it visible again. The last sticker checked decides
                                        // visibility when none match.
                                        descriptionLayout.setVisibility(View.GONE);

                                    }

                                }
                            }


                        }
                    }
                }

            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * shows the buy now checkout sheet
     *
     * @param isUserLoggedIn
     */
    public void showPaymentSheet(String isUserLoggedIn) {
        float totalAmount = getSelectedVariantPrice();


        activeFragment = new AttributesDialogFragment();
        Bundle bundle = new Bundle();
        // Order attributes and hooks are added only when present, so the sheet can tell absence
        // from an empty value. orderAttributes and checkoutHooks must be non-null here.
        if (orderAttributes.size() != 0) {
            bundle.putSerializable("order_attributes", orderAttributes);
        }
        bundle.putString("source_screen", getString(R.string.tag_analytics_pdp));

        if (checkoutHooks.containsKey("setCheckoutBehaviourWithAddress")) {
            bundle.putSerializable("hooks", checkoutHooks);
        }

        // This flag tells the sheet it was opened from buy now, and the amount is the selected
        // variant's price.
        bundle.putBoolean(getString(R.string.tag_is_from_buy_now), true);
        bundle.putFloat("payment_amount", totalAmount);
        bundle.putString(getString(R.string.is_user_loged_in), isUserLoggedIn);


        activeFragment.setArguments(bundle);

        activeFragment.show(getSupportFragmentManager(), activeFragment.getTag());
    }

    @Override
    public void onEvent(String eventName, Object data) {

        if (!TextUtils.isEmpty(eventName)) {
            // A checkout failure reloads the product so the screen reflects the current state.
            // Other events are ignored.
            if (eventName.equalsIgnoreCase(getString(R.string.tag_checkout_failure))) {
                fetchProduct();
            }
        }

    }

    public void showWebDialog(String url, String response) {
        // Both url and response must be non-empty; otherwise no dialog is shown.
        if (!TextUtils.isEmpty(url) && !TextUtils.isEmpty(response)) {
            WebDialogFragment dialogFragment = new WebDialogFragment();
            Bundle bundle = new Bundle();
            bundle.putString("url", url);
            bundle.putString("response", response);
            dialogFragment.setArguments(bundle);
            dialogFragment.show(getSupportFragmentManager(), dialogFragment.getTag());

        }
    }


    /**
     * opens a link as per the given configuration
     *
     * @param configObj
     */
    private void openLink(JSONObject configObj) {
        if (configObj != null) {
            try {
                String url = "", openIn = "", responseData = "", title = "";


                // The key is read exactly as "resonse_data", so config must use that spelling for
                // the dialog to get response data.
                if (configObj.has("resonse_data")) {
                    responseData = configObj.getString("resonse_data");
                }

                if (configObj.has("url")) {
                    url = configObj.getString("url");
                }

                if (configObj.has("title")) {
                    title = configObj.getString("title");
                }

                // Without "open_links_in" the link opens in a dialog. An unknown value, or an
                // empty url, opens nothing.
                if (configObj.has("open_links_in")) {
                    openIn = configObj.getString("open_links_in");
                } else {
                    openIn = "dialog";
                }


                if (!TextUtils.isEmpty(url)) {
                    switch (openIn) {
                        case "browser":
                            Uri uri = Uri.parse(url);

                            //Build a custom tab intent
                            androidx.browser.customtabs.CustomTabsIntent.Builder intentBuilder = new androidx.browser.customtabs.CustomTabsIntent.Builder();

                            // The custom tab uses the shared primary color and the back-arrow
                            // drawable, and opens with the slide transition below.
                            intentBuilder.setToolbarColor(cartUtils.getThemeColor());

                            intentBuilder.setShowTitle(true);

                            //back arrow icon
                            intentBuilder.setCloseButtonIcon(BitmapFactory.decodeResource(getResources(), R.drawable.back_arrow));
                            intentBuilder.addDefaultShareMenuItem();
                            androidx.browser.customtabs.CustomTabsIntent customTabsIntent = intentBuilder.build();
                            customTabsIntent.launchUrl(this, uri);
                            overridePendingTransition(R.anim.shopify_right_in, R.anim.shopify_left_out);

                            break;
                        case "in_app":
                            AppDetailsProvider appDetailsProvider = new AppDetailsProvider();


                            JSONObject featureDetails = new JSONObject();
                            try {
                                if (!configObj.isNull("title")) {
                                    title = configObj.getString("title");
                                }
                                if (!TextUtils.isEmpty(title)) {
                                    featureDetails.put("feature_name", title);
                                } else {
                                    featureDetails.put("feature_name", "");
                                }
                                featureDetails.put("container_id", "4");
                                // The feature details are passed as a JSON string extra, so the
                                // receiving screen must parse "feature_details".
                                JSONObject appInfo = appDetailsProvider.getAppDetails(this);
                                featureDetails.put("app_details", appInfo);
                                JSONObject elementsJson = new JSONObject();
                                elementsJson.put("webview_url", url);
                                featureDetails.put("elements_json", elementsJson);
                                Intent intent = new Intent(this, MainActivityContainer.class);
                                intent.putExtra("feature_details", featureDetails.toString());
                                startActivity(intent);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            break;

                        case "dialog":
                            final String finalUrl = url;
                            final String finalResponseData = responseData;
                            // The dialog is shown through runOnUiThread, so this case may also be
                            // reached from a background thread.
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    showWebDialog(finalUrl, finalResponseData);
                                }
                            });
                            break;

                    }

                }

            } catch (Exception e) {
            }
        }
    }
    private String selectedOptionId = "";
//load products whose titles start like this product's title and show them as swatches
    private void loadRelatedProducts() {
        errorCount = 0;
        RelativeLayout action_product_related_option_RelativeLayout = findViewById(R.id.action_product_related_option_RelativeLayout);
        View line_product_related_option_FlowLayout = findViewById(R.id.line_product_related_option_FlowLayout);
        FlowLayout action_product_related_option_FlowLayout = findViewById(R.id.action_product_related_option_FlowLayout);
        action_product_related_option_FlowLayout.removeAllViews();
        action_product_related_option_RelativeLayout.setVisibility(View.GONE);
        if (isTransparentBackground) {
            action_product_related_option_RelativeLayout.setBackgroundColor(getResources().getColor(R.color.pdp_background_color_transparent));
        }
        // The return value is unused. The call is kept ahead of SDKUtility.graphClient() being
        // read.
        SDKUtility.getInstance(this);
        RelatedProductsFetcher relatedProductsFetcher = new RelatedProductsFetcher(SDKUtility.graphClient(), getApplicationContext());
        String title = product.getTitle();
        // Only the text before the first dash is kept, followed by "- ". For example,
        // "Shirt-Blue-XL" becomes "Shirt- ", "Shirt-" also becomes "Shirt- ", and "-Blue" becomes
        // "- ". A title without a dash is used whole.
        if (product.getTitle().contains("-")) {
            String[] titleArray = product.getTitle().split("-");
            title = titleArray[0] + "- ";//spliting Product Title with "-" to get the starting value of the title
        }
        action_product_related_option_RelativeLayout.setVisibility(View.VISIBLE);
        line_product_related_option_FlowLayout.setVisibility(View.GONE);

        // The fetch runs on the io scheduler, and results arrive on the main thread because
        // binding touches views.
        relatedProductsFetcher.fetchByTitle(title).execute()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer() {

            @Override
            public void onNext(Object result) {
                bindRelatedList((ArrayList<ProductModel>) result);
            }

            public void bindRelatedList(ArrayList<ProductModel> orderResponse) {
                // Once any swatch has been added, isDescriptionExpanded is true, so later
                // emissions are ignored. Only the first non-empty list is bound until a swatch
                // click clears the flag.
                if (isDescriptionExpanded) {
                    return;
                }
                // A null or empty result hides the whole section.
                if (orderResponse != null && orderResponse.size() > 0) {
                    for (int i = 0; i < orderResponse.size(); i++) {
                        ProductModel products = orderResponse.get(i);
                        final String product_id = products.getProduct_id();

                        // The item is inflated with no parent, so its FlowLayout params are set
                        // explicitly below.
                        final View item = layoutInflater.inflate(R.layout.circular_xml, null);
                        final String designFormat = getConfigValue("related_products_design_format", "circle");

                        final RelativeLayout imageCipBorderLayout = item.findViewById(R.id.rlImageBorder);
                        final ImageView imageView = item.findViewById(R.id.circular_image);

                        FlowLayout.LayoutParams layoutParams = new FlowLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                        item.setLayoutParams(layoutParams);
                        item.setTag(product_id);

                        action_product_related_option_FlowLayout.addView(item);

                        isDescriptionExpanded = true;

                        item.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // A tap on the current product's own swatch does nothing. Any
                                // other tap replaces product with a model carrying only the id,
                                // and fetchProduct fills in the rest.
                                if (!product_id.equals(product.getProduct_id())) {
                                    // Clearing the flag lets the next related list bind.
                                    isDescriptionExpanded = false;
                                    loadingLayout.setVisibility(View.VISIBLE);
                                    selectedVariant = null;
                                    selectedVariantId = "";
                                    product = new ProductModel();
                                    product.setProduct_id(product_id);
                                    fetchProduct();
                                }
                            }
                        });
                        ArrayList<ImageInfo> images = products.getImageInfoList();
                        if (images != null && images.size() > 0) {
                            ImageInfo image = images.get(0);
                            if (image != null && !TextUtils.isEmpty(image.getSrc())) {

                                // The selection marker appears only on the current product's
                                // swatch, and only when that swatch has an image.
                                if (product_id.equals(product.getProduct_id())) {
                                    ((TextView) item.findViewById(R.id.selected_view)).setVisibility(View.VISIBLE);
                                }
                                // context is null until assigned, so it must be set before any
                                // result is bound.
                                Glide.with(context)
                                        .asBitmap()
                                        .load(image.getSrc())
                                        .placeholder(R.drawable.icon_product_no_image)
                                        .into(new com.bumptech.glide.request.target.CustomTarget<Bitmap>() {
                                            @Override
                                            public void onResourceReady(Bitmap resource, Transition<? super Bitmap> transition) {
                                                RoundedBitmapDrawable roundedBitmapDrawable = RoundedBitmapDrawableFactory.create(context.getResources(), resource);
                                                roundedBitmapDrawable.setCircular(true);
                                                imageView.setImageDrawable(roundedBitmapDrawable);
                                            }

                                            @Override
                                            public void onLoadCleared(@Nullable Drawable placeholder) {
                                                Bitmap bitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.new_no_img);
                                                RoundedBitmapDrawable roundedBitmapDrawable = RoundedBitmapDrawableFactory.create(context.getResources(), bitmap);
                                                roundedBitmapDrawable.setCircular(true);
                                                imageView.setImageDrawable(roundedBitmapDrawable);
                                            }
                                        });
                            }
                        }
                        // Any format other than "circle", compared ignoring case, gets square
                        // backgrounds. "circle" is the default.
                        if (!designFormat.equalsIgnoreCase("circle")) {
                            TextView selectTxtView = item.findViewById(R.id.selected_view);
                            imageCipBorderLayout.setBackground(androidx.core.content.ContextCompat.getDrawable(getApplicationContext(), R.drawable.related_swatch_square));
                            selectTxtView.setBackground(androidx.core.content.ContextCompat.getDrawable(getApplicationContext(), R.drawable.related_swatch_square_black_border));
                        } else {
                            TextView selectTxtView = item.findViewById(R.id.selected_view);
                            imageCipBorderLayout.setBackground(androidx.core.content.ContextCompat.getDrawable(getApplicationContext(), R.drawable.related_swatch_circle));
                            selectTxtView.setBackground(androidx.core.content.ContextCompat.getDrawable(getApplicationContext(), R.drawable.related_swatch_circle_black_border));
                        }
                    }
                    // The separator appears only after at least one swatch was added.
                    line_product_related_option_FlowLayout.setVisibility(View.VISIBLE);
                } else {
                    action_product_related_option_RelativeLayout.setVisibility(View.GONE);
                }
            }

            @Override
            public void onError(Throwable e) {
                // errorCount was reset at the start, so it counts failures of this fetch only.
                errorCount++;
                action_product_related_option_RelativeLayout.setVisibility(View.GONE);
            }

            @Override
            public void onComplete() {
            }

            @Override
            public void onSubscribe(Disposable d) {
            }

        });

    }
//load related products from the collection that the product's metafields name in the related_products setting
    private void loadRelatedOptions() {
        errorCount = 0;
        RelativeLayout action_product_related_option_RelativeLayout = findViewById(R.id.action_product_related_option_RelativeLayout);
        if (isTransparentBackground) {
            action_product_related_option_RelativeLayout.setBackgroundColor(getResources().getColor(R.color.pdp_background_color_transparent));
        }
        View line_product_related_option_FlowLayout = findViewById(R.id.line_product_related_option_FlowLayout);
        FlowLayout action_product_related_option_FlowLayout = findViewById(R.id.action_product_related_option_FlowLayout);
        // A null metafield list is treated as empty, so no handle is found and collectionHandle
        // remains "".
        ArrayList<MetaFieldModel> metaFieldModelArrayList = product.getMetaFieldModelArrayList();
        if (metaFieldModelArrayList == null) {
            metaFieldModelArrayList = new ArrayList<>();
        }
        // The setting read here has this shape:
        // {"type":"metafields_based","limit":N,"image_config":{"crop_type":...},"metafields":{"namespace":...,"key":...,"type":"collection_based"}}.
        // A collection handle is found only when every level matches.
        String relatedProductSetting = getConfigValue("related_products", "");
        String cropType = "", type = "";
        String collectionHandle = "";
        int limit = -1;

        if (!relatedProductSetting.isEmpty()) {
            try {
                JSONObject jsonObject = new JSONObject(relatedProductSetting);
                if (jsonObject.has("image_config")) {
                    JSONObject imageConfigObj = jsonObject.getJSONObject("image_config");
                    if (imageConfigObj.has("crop_type")) {
                        cropType = imageConfigObj.getString("crop_type");
                    }
                }
                if (jsonObject.has("type")) {
                    type = jsonObject.getString("type");
                    // optInt yields 0 when "limit" is missing or not a number, so a setting with
                    // "type" but no "limit" ends with limit 0, not -1. limit stays -1 only when
                    // "type" itself is absent.
                    limit = jsonObject.optInt("limit");
                    if (type.equalsIgnoreCase("metafields_based")) {
                        if (jsonObject.has("metafields")) {
                            JSONObject metafields = jsonObject.getJSONObject("metafields");
                            if (metafields.has("namespace")) {
                                // getString("type") throws if the metafields object has no "type".
                                // The catch below then runs, collectionHandle stays "", and any
                                // crop type and limit read so far are kept.
                                if (metafields.getString("type").equals("collection_based")) {
                                    String key = metafields.getString("key");
                                    String namespace = metafields.getString("namespace");
                                    if (metaFieldModelArrayList != null) {
                                        for (MetaFieldModel metaFieldModel : metaFieldModelArrayList) {
                                            // The first metafield matching both namespace and key
                                            // wins, and later duplicates are ignored.
                                            if (metaFieldModel.namespace.equals(namespace) && metaFieldModel.key.equals(key)) {
                                                collectionHandle = metaFieldModel.value;
                                                break;
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        action_product_related_option_RelativeLayout.setVisibility(View.VISIBLE);
        line_product_related_option_FlowLayout.setVisibility(View.GONE);
        final String finalCropType = cropType;
        // configured limit capped at 250, or 250 when none is set
        int collectionLimit = 250;

        // Worked values: limit 100 gives 100, limit 400 gives 250, limit -1 gives 250, and a type
        // with no limit (0) gives 0.
        if (limit != -1) {
            collectionLimit = Math.min(collectionLimit, limit);
        }

        RelatedOptionsFetcher RelatedOptionsFetcher = new RelatedOptionsFetcher(SDKUtility.graphClient(), getApplicationContext(), ShopifyClient.getInstance(), getString(R.string.source_screen_pdp),false,collectionLimit);
        RelatedOptionsFetcher.fetch(collectionHandle, finalCropType, new ShopifyCallbacks.OrderCallback() {

            @Override
            public void onResponse(Object orders) {
                bindOptionList((ArrayList<ProductModel>)orders);
            }

            // Errors change nothing, so the section stays visible with its separator hidden, as
            // set before the fetch.
            @Override
            public void onError(Throwable e) {
            }

            public void bindOptionList(ArrayList<ProductModel> orderResponse) {
                if (orderResponse != null && orderResponse.size() > 0) {
                    // Old swatches are removed only when a non-empty result arrives. An empty or
                    // null result hides the section and leaves the previous children in place.
                    action_product_related_option_FlowLayout.removeAllViews();
                    for (int i = 0; i < orderResponse.size(); i++) {
                        ProductModel products = orderResponse.get(i);
                        final String product_id = products.getProduct_id();

                        final View item = layoutInflater.inflate(R.layout.circular_xml, null);
                        final String designFormat = getConfigValue("related_products_design_format", "circle");

                        final RelativeLayout imageCipBorderLayout = item.findViewById(R.id.rlImageBorder);
                        final ImageView imageView = item.findViewById(R.id.circular_image);

                        FlowLayout.LayoutParams layoutParams = new FlowLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                        item.setLayoutParams(layoutParams);
                        item.setTag(product_id);

                        action_product_related_option_FlowLayout.addView(item);
                        item.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // Unlike the related-products swatches, a tap here always
                                // refetches, even when the tapped product is the one already
                                // shown.
                                loadingLayout.setVisibility(View.VISIBLE);
                                selectedVariant = null;
                                selectedVariantId = "";
                                product = new ProductModel();
                                product.setProduct_id(product_id);
                                fetchProduct();
                                // After the reset above, product's id equals the tapped
                                // product_id. This loop therefore marks only the tapped swatch and
                                // hides the marker on the rest. INVISIBLE keeps each marker's
                                // space so the swatches do not shift.
                                try {
                                    if (action_product_related_option_FlowLayout != null){
                                        View child;

                                        for (int j = 0; j < action_product_related_option_FlowLayout.getChildCount(); j++) {
                                            child = action_product_related_option_FlowLayout.getChildAt(j);
                                            if (child.getTag().equals(product.getProduct_id())){
                                                (((TextView)child.findViewById(R.id.selected_view))).setVisibility(View.VISIBLE);
                                            }else     (((TextView)child.findViewById(R.id.selected_view))).setVisibility(View.INVISIBLE);

                                        }

                                    }
                                }catch (Exception e){
                                        e.printStackTrace();
                                }
                            }
                        });
                        ArrayList<ImageInfo> images = products.getImageInfoList();
                        if (images != null && images.size() > 0) {
                            ImageInfo image = images.get(0);
                            if (image != null && !TextUtils.isEmpty(image.getSrc())) {

                                if (product_id.equals(product.getProduct_id())) {
                                    ((TextView) item.findViewById(R.id.selected_view)).setVisibility(View.VISIBLE);
                                }
                                Glide.with(context)
                                        .asBitmap()
                                        .load(image.getSrc())
                                        .placeholder(R.drawable.icon_product_no_image)
                                        .into(new com.bumptech.glide.request.target.CustomTarget<Bitmap>() {
                                            @Override
                                            public void onResourceReady(Bitmap resource, Transition<? super Bitmap> transition) {
                                                RoundedBitmapDrawable roundedBitmapDrawable = RoundedBitmapDrawableFactory.create(context.getResources(), resource);
                                                // setCircular(false) leaves a rounded drawable with
                                                // no corner radius, so square designs show the image
                                                // unclipped.
                                                if (designFormat.equalsIgnoreCase("circle"))
                                                    roundedBitmapDrawable.setCircular(true);
                                                else roundedBitmapDrawable.setCircular(false);
                                                imageView.setImageDrawable(roundedBitmapDrawable);
                                            }

                                            @Override
                                            public void onLoadCleared(@Nullable Drawable placeholder) {
                                                Bitmap bitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.new_no_img);
                                                RoundedBitmapDrawable roundedBitmapDrawable = RoundedBitmapDrawableFactory.create(context.getResources(), bitmap);
                                                if (designFormat.equalsIgnoreCase("circle"))
                                                    roundedBitmapDrawable.setCircular(true);
                                                else roundedBitmapDrawable.setCircular(false);
                                                imageView.setImageDrawable(roundedBitmapDrawable);
                                            }
                                        });
                            } else {

                                // An image entry with no src still gets the fallback. A product
                                // with no image list keeps the layout's own drawable.
                                Bitmap bitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.new_no_img);
                                RoundedBitmapDrawable roundedBitmapDrawable = RoundedBitmapDrawableFactory.create(context.getResources(), bitmap);
                                if (designFormat.equalsIgnoreCase("circle"))
                                    roundedBitmapDrawable.setCircular(true);
                                else roundedBitmapDrawable.setCircular(false);
                                imageView.setImageDrawable(roundedBitmapDrawable);
                            }
                        }
                        if (!designFormat.equalsIgnoreCase("circle")) {
                            TextView selectTxtView = item.findViewById(R.id.selected_view);
                            imageCipBorderLayout.setBackground(androidx.core.content.ContextCompat.getDrawable(getApplicationContext(), R.drawable.related_swatch_square));
                            selectTxtView.setBackground(androidx.core.content.ContextCompat.getDrawable(getApplicationContext(), R.drawable.related_swatch_square_black_border));
                        } else {
                            TextView selectTxtView = item.findViewById(R.id.selected_view);
                            imageCipBorderLayout.setBackground(androidx.core.content.ContextCompat.getDrawable(getApplicationContext(), R.drawable.related_swatch_circle));
                            selectTxtView.setBackground(androidx.core.content.ContextCompat.getDrawable(getApplicationContext(), R.drawable.related_swatch_circle_black_border));
                        }
                    }
                    line_product_related_option_FlowLayout.setVisibility(View.VISIBLE);
                } else {
                    action_product_related_option_RelativeLayout.setVisibility(View.GONE);
                }
            }

        });

    }
    private boolean hasVariantsLoaded;
    private String productLabel = "";
    private float totalPrice = 0;

    /**
     * Builds one swatch per product tag that carries the configured prefix, with the prefix
     * removed to give the handle of a related product. Any exception abandons the build, leaving
     * whatever swatches were added so far.
     */
    private void populateRelatedProducts() {

        try {
            errorCount = 0;
            RelativeLayout optionLayout = (RelativeLayout) findViewById(R.id.action_product_related_option_RelativeLayout);
            FlowLayout flowLayout = (FlowLayout) findViewById(R.id.action_product_related_option_FlowLayout);
            // Old swatches are cleared and the section is hidden first. It reappears only when a
            // swatch image binds, so a product without related tags never shows stale swatches.
            flowLayout.removeAllViews();
            optionLayout.setVisibility(View.GONE);
            if (isTransparentBackground){
                optionLayout.setBackgroundColor(getResources().getColor(R.color.pdp_background_color_transparent));
            }

            String productTags = product.getTags();
            // No tags means no related products; the section stays hidden.
            if (TextUtils.isEmpty(productTags)){
                Logger.log("PDPg-","productTags IS EMPTY OR NULL <<");
                return;
            }



            boolean boolShowRelProducts = true;
            String prodTagPrefix = "";
            String cropType = "";
            int limit = -1;
            try {
                String config = getConfigValue("related_products", "");
                JSONObject jsonObject = new JSONObject(config);
                prodTagPrefix = jsonObject.optString("tag_format");
                limit = jsonObject.optInt("limit");
                boolShowRelProducts = jsonObject.optBoolean("enabled");
                jsonObject.optString("design_format");
                JSONObject imageConfig = jsonObject.optJSONObject("image_config");
                cropType = imageConfig != null ? imageConfig.optString("crop_type", "center") : "center";

            } catch (JSONException ex) {
                ex.printStackTrace();
            }

            // Tags are split on commas without trimming, so a tag with a leading space does not
            // match the prefix. For example, tags "rel-red,sale,rel-blue" with prefix "rel-" and
            // no limit give related handles "red" and "blue".
            String[] tagArr = productTags.split(",");
            ArrayList<String> relatedProductTag = new ArrayList<String>();

            for (String tag : tagArr) {
                // A missing "limit" key yields 0 from optInt, which admits no tags at all; only -1
                // means unlimited. The loop continues rather than breaks, so once the limit is
                // reached the remaining tags are still visited but none are added.
                if (limit != -1 && relatedProductTag.size() >= limit){
                    Logger.log("PDPg-","related product limit restricted " + limit);
                    continue;
                }
                // An empty prefix or a disabled flag rejects every tag, so the section stays
                // hidden. A missing "tag_format" or "enabled" key, or a config that fails to
                // parse, leaves these at "" and false.
                if (prodTagPrefix.isEmpty() || !boolShowRelProducts) {
                    Logger.log("PDPg-","showRelProducts >> " + boolShowRelProducts + " prodTagPrefix >> " + prodTagPrefix);
                    continue;
                }
                if (tag.toLowerCase().startsWith(prodTagPrefix.toLowerCase())){
                    tag = tag.replaceFirst(prodTagPrefix, "");
                    relatedProductTag.add(tag);
                }

            }

            // A one-element array so the image observer below can read the flag set in this loop.
            // Once a swatch matches the saved handle, bindImage does not mark the current
            // product's swatch as a second selection.
            final boolean[] isRelatedLabelSelected = {false};
            if (relatedProductTag.size() > 0) {

                for (int i = 0; i < relatedProductTag.size(); i++) {
                    final String optionLabel = relatedProductTag.get(i);
                    final View option = layoutInflater.inflate(R.layout.circular_xml, null);
                    final String designFormat = getConfigValue("related_products_design_format", "circle");
                    final ImageView imageView = option.findViewById(R.id.circular_image);
                    final RelativeLayout bg_dashboard = option.findViewById(R.id.rlImageBorder);

                    FlowLayout.LayoutParams layoutParams = new FlowLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                    option.setLayoutParams(layoutParams);
                    option.setTag(optionLabel);
                    flowLayout.addView(option);
                    if (!TextUtils.isEmpty(getSelectedHandle()) && getSelectedHandle().equalsIgnoreCase(optionLabel)) {
                        TextView tvIconSelected = option.findViewById(R.id.selected_view);
                        tvIconSelected.setVisibility(View.VISIBLE);
                        isRelatedLabelSelected[0] = true;
                        try {
                            // When the saved handle is the product already shown, its images are
                            // copied into the shop-the-look entry instead of waiting for a fetch.
                            if (optionLabel.equalsIgnoreCase(product.getProductHandle())) {
                                if (relatedProducts != null && !hasVariantsLoaded) {
                                    hasVariantsLoaded = true;
                                    relatedProducts.get(productIndex).setImageInfo(product.getImageInfo());
                                    shopTheLookAdapter.notifyDataSetChanged();
                                }
                            }
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }

                    }


                    option.setOnClickListener(view -> selectRelatedProduct(optionLabel, view));


                    // Load the first image of the related product into its swatch
                    SDKUtility.getInstance(this);
                    // Each swatch fetches its own product images. An error or a null list removes
                    // the swatch, so handles that fail to load never appear.
                    ProductImageLoader productVariant = new ProductImageLoader(SDKUtility.graphClient(), this.getApplicationContext());
                    productVariant.loadProductImages(optionLabel, showOutOfStock, cropType).execute().subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Observer<Object>() {

                        @Override
                        public void onSubscribe(Disposable disposable) {

                        }

                        @Override
                        public void onNext(Object o) {
                            bindImage((ArrayList<ImageInfo>) o);
                        }

                        @Override
                        public void onError(Throwable e) {
                            flowLayout.removeView(option);
                        }

                        @Override
                        public void onComplete() {

                        }
                        public void bindImage(ArrayList<ImageInfo> imageInfo) {
                            if (imageInfo == null) {
                                flowLayout.removeView(option);
                            } else {
                                if (imageInfo != null && imageInfo.size() > 0) {
                                    final ImageInfo img = imageInfo.get(0);
                                    if (img != null && !TextUtils.isEmpty(img.getSrc())) {
                                        // Fallback selection: when no swatch matched the saved
                                        // handle, the swatch for the product now on screen is
                                        // marked, and its handle is remembered under the related
                                        // product at productIndex.
                                        if (!isRelatedLabelSelected[0] && optionLabel.equalsIgnoreCase(product.getProductHandle())){
                                            TextView tvIconSelected = option.findViewById(R.id.selected_view);
                                            tvIconSelected.setVisibility(View.VISIBLE);
                                            if (relatedProducts != null && relatedProducts.size() > 0) {
                                                optionLabels.put(relatedProducts.get(productIndex).getProduct_id(), optionLabel);
                                                try {
                                                    // hasVariantsLoaded ensures the related product's
                                                    // images are replaced only once per loaded product.
                                                    // selectRelatedProduct clears it before fetching the
                                                    // next product.
                                                    if (!hasVariantsLoaded) {
                                                        hasVariantsLoaded = true;
                                                        relatedProducts.get(productIndex).setImageInfo(img);
                                                        shopTheLookAdapter.notifyDataSetChanged();
                                                    }
                                                } catch (Exception ex) {
                                                }
                                            }

                                        }
                                        Glide.with(context).asBitmap().load(img.getSrc()).placeholder(R.drawable.new_no_img)
                                                .into(new com.bumptech.glide.request.target.CustomTarget<Bitmap>() {
                                                    @Override
                                                    public void onResourceReady(Bitmap bitmap, Transition<? super Bitmap> transition) {
                                                        RoundedBitmapDrawable roundedBitmapDrawable =
                                                                RoundedBitmapDrawableFactory.create(context.getResources(), bitmap);
                                                        if (designFormat.equalsIgnoreCase("circle")) {
                                                            roundedBitmapDrawable.setCircular(true);
                                                        } else {
                                                            roundedBitmapDrawable.setCircular(false);
                                                        }
                                                        imageView.setImageDrawable(roundedBitmapDrawable);
                                                    }

                                                    @Override
                                                    public void onLoadCleared(Drawable placeholder) {

                                                    }

                                                    @Override
                                                    public void onLoadFailed(Drawable errorDrawable) {
                                                        super.onLoadFailed(errorDrawable);
                                                        // On load failure, the bundled no-image drawable is
                                                        // shown with the same circle or square treatment as
                                                        // a loaded image.
                                                        Bitmap icon = BitmapFactory.decodeResource(context.getResources(),
                                                                R.drawable.new_no_img);

                                                        RoundedBitmapDrawable roundedBitmapDrawable =
                                                                RoundedBitmapDrawableFactory.create(context.getResources(), icon);

                                                        if (designFormat.equalsIgnoreCase("circle")) {
                                                            roundedBitmapDrawable.setCircular(true);
                                                        } else {
                                                            roundedBitmapDrawable.setCircular(false);
                                                        }
                                                        imageView.setImageDrawable(roundedBitmapDrawable);

                                                    }
                                                });
                                    }

                                } else {
                                    Glide.with(context).load(Integer.valueOf(R.drawable.new_no_img)).centerCrop().into(imageView);
                                }
                                // The section becomes visible as soon as any swatch gets a
                                // non-null image list, including an empty one that shows the
                                // placeholder.
                                optionLayout.setVisibility(View.VISIBLE);
                            }
                        }
                    });

                    // Any design format other than "circle" (case-insensitive) gets the square
                    // swatch and square selection border.
                    if (!designFormat.equalsIgnoreCase("circle")) {
                        TextView tvIconSelected = option.findViewById(R.id.selected_view);
                        bg_dashboard.setBackground(ContextCompat.getDrawable(this.getApplicationContext(), R.drawable.related_swatch_square));
                        tvIconSelected.setBackground(ContextCompat.getDrawable(this.getApplicationContext(), R.drawable.related_swatch_square_black_border));
                    } else {
                        TextView tvIconSelected = option.findViewById(R.id.selected_view);
                        bg_dashboard.setBackground(ContextCompat.getDrawable(this.getApplicationContext(), R.drawable.related_swatch_circle));
                        tvIconSelected.setBackground(ContextCompat.getDrawable(this.getApplicationContext(), R.drawable.related_swatch_circle_black_border));
                    }
                }
            } else {
                optionLayout.setVisibility(View.GONE);
            }
        }catch (Exception ex){
            ex.printStackTrace();
        }
    }

    /**
     * Tapping the swatch of the product already shown does nothing. Otherwise the chosen handle is
     * saved under the related product at productIndex, so getSelectedHandle can restore the
     * selection when the swatches are rebuilt.
     */
    private void selectRelatedProduct(String optionLabel, View view) {
        if (!optionLabel.equals(product.getProductHandle())) {
            loadingLayout.setVisibility(View.VISIBLE);
            if (relatedProducts != null && relatedProducts.size() > 0) {
                optionLabels.put(relatedProducts.get(productIndex).getProduct_id(), optionLabel);
            }
            hasVariantsLoaded = false;
            selectedVariant = null;
            selectedVariantId = "";
            // The product is replaced by a stub carrying only the handle. The selection state is
            // cleared above, so nothing from the previous product leaks into the fetch.
            product = new ProductModel();
            product.setProductHandle(optionLabel);
            fetchProduct();
        }
    }

    /**
     * Thumbnails exist only for the "image_thumbnails" style. A fresh adapter is built each time
     * the product changes.
     */
    public void refreshThumbnails() {
        if (!TextUtils.isEmpty(thumbnailStyle) && thumbnailStyle.equalsIgnoreCase("image_thumbnails") && product != null) {
            layoutThumbnails();
            imagesList.setHasFixedSize(true);
            thumbnailAdapter = new ProductImagesAdapter(getApplicationContext());
            imagesList.setAdapter(thumbnailAdapter);
            // Posted 50 ms later so it runs after the new adapter has been attached; any exception
            // is ignored.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    try {
                        imagesList.scrollToPosition(0);
                    } catch (Exception e) {
                    }
                }
            }, 50);

        }

        // This also runs right after the block above, syncing the list with the pager's current
        // page.
        if (!TextUtils.isEmpty(thumbnailStyle) && thumbnailStyle.equalsIgnoreCase("image_thumbnails") && thumbnailAdapter != null) {
            imagesList.scrollToPosition(imagePager.getCurrentItem());
            thumbnailAdapter.notifyDataSetChanged();

        }

    }

    public void layoutThumbnails() {
        RelativeLayout.LayoutParams listParmas = (RelativeLayout.LayoutParams) imagesList.getLayoutParams();
        RelativeLayout.LayoutParams contentParams = (RelativeLayout.LayoutParams) contentLayout2.getLayoutParams();
        Resources resources = context.getResources();
        // totalViewsHeight is the fixed vertical chrome: top margin plus twice the pager padding
        // plus twice the scroll padding. If these dimensions resolve to 60, 5 and 10 px, that is
        // 60 + 10 + 20 = 90, and a 1920 px screen gives selectedIndex 1830.
        Float topHeight = resources.getDimension(R.dimen.top_margin_60);
        Float imageViewPagerPadding = resources.getDimension(R.dimen.top_margin_5) * 2;
        Float scrollViewPagerPadding = resources.getDimension(R.dimen.top_margin_10) * 2;
        Float totalViewsHeight = topHeight + imageViewPagerPadding + scrollViewPagerPadding;
        // "left" keeps the layout rules from XML and only sets a vertical list. Any other unknown
        // position changes nothing.
        if (thumbnailPosition.equalsIgnoreCase("left")) {
            LinearLayoutManager layoutManager = new LinearLayoutManager(getApplicationContext(),
                    LinearLayoutManager.VERTICAL, false);
            imagesList.setLayoutManager(layoutManager);
            selectedIndex = cartUtils.getScreenHeight() - totalViewsHeight.intValue();
        } else if (thumbnailPosition.equalsIgnoreCase("right")) {
            // "right" mirrors the default: content is anchored left of the list, and the list
            // moves to the parent's right edge.
            contentParams.removeRule(RelativeLayout.RIGHT_OF);
            contentParams.removeRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            contentParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
            contentParams.addRule(RelativeLayout.LEFT_OF, imagesList.getId());
            listParmas.removeRule(RelativeLayout.ALIGN_PARENT_LEFT);
            listParmas.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            contentLayout2.setLayoutParams(contentParams);
            imagesList.setLayoutParams(listParmas);
            LinearLayoutManager layoutManager = new LinearLayoutManager(getApplicationContext(),
                    LinearLayoutManager.VERTICAL, false);
            imagesList.setLayoutManager(layoutManager);
            selectedIndex = cartUtils.getScreenHeight() - totalViewsHeight.intValue();
        } else if (thumbnailPosition.equalsIgnoreCase("bottom")) {
            // "bottom" puts a full-width, horizontally scrolling strip below the content, and
            // resets selectedIndex to -1.
            contentParams.removeRule(RelativeLayout.RIGHT_OF);
            listParmas.width = RelativeLayout.LayoutParams.MATCH_PARENT;
            listParmas.height = RelativeLayout.LayoutParams.WRAP_CONTENT;
            listParmas.removeRule(RelativeLayout.ALIGN_PARENT_TOP);
            listParmas.addRule(RelativeLayout.BELOW, contentLayout2.getId());
            imagesList.setLayoutParams(listParmas);
            contentLayout2.setLayoutParams(contentParams);
            LinearLayoutManager layoutManager = new LinearLayoutManager(getApplicationContext(),
                    LinearLayoutManager.HORIZONTAL, false);
            imagesList.setLayoutManager(layoutManager);
            selectedIndex = -1;
        }
    }



    private void fetchImageFromUrl(String imageUrl, TaskCallback callback) {
        URI uri = null;
        try {
            uri = new URI(imageUrl);
        } catch (URISyntaxException e) {
            e.printStackTrace();
        }
        String path = uri.getPath();
        // The file name is the last path segment: "/media/clip.mp4" gives "clip.mp4". A path
        // ending in '/' gives "", and the full URL is then used instead.
        final String fileName = path.substring(path.lastIndexOf('/') + 1);


        // Both lookups are started from the UI thread. The callback is completed exactly once per
        // lookup, and not at all when both the file name and the URL are empty.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (!TextUtils.isEmpty(fileName)) {
                    uk.breedrapps.vimeoextractor.VimeoExtractor.getInstance().fetchVideoWithIdentifier(fileName, null, new uk.breedrapps.vimeoextractor.OnVimeoExtractionListener() {
                        @Override
                        public void onSuccess(uk.breedrapps.vimeoextractor.VimeoVideo result) {
                            // Only the "540p" entry of the result is passed on. A failure reports
                            // an empty string rather than the error.
                            String url = result.getStreams().get("540p");
                            callback.onTaskCompleted(url);
                        }

                        @Override
                        public void onFailure(Throwable e) {
                            callback.onTaskFailed("");
                        }
                    });
                } else if (!TextUtils.isEmpty(imageUrl)) {
                    uk.breedrapps.vimeoextractor.VimeoExtractor.getInstance().fetchVideoWithURL(imageUrl, null, new uk.breedrapps.vimeoextractor.OnVimeoExtractionListener() {
                        @Override
                        public void onSuccess(uk.breedrapps.vimeoextractor.VimeoVideo result) {
                            String url = result.getStreams().get("540p");
                            callback.onTaskCompleted(url);
                        }

                        @Override
                        public void onFailure(Throwable e) {
                            callback.onTaskFailed("");
                        }
                    });
                }

            }
        });

    }

    /**
     * Total = each related product's selected variant price, or its first variant's price when
     * nothing is selected for it. For example, a selected variant at 20.0 plus an unselected
     * product whose first variant is 15.0 gives 35.0.
     */
    private void updateShopTheLookPrice() {
        totalPrice = 0;
        int selectedCount = 0;

        try {
            for (int i = 0; i < relatedProducts.size(); i++) {
                if (selectedVariants != null && selectedVariants.size() > 0 && selectedVariants.containsKey(relatedProducts.get(i).getProduct_id())) {
                    for (Map.Entry<String, Variant> entry : selectedVariants.entrySet()) {
                        if (relatedProducts.get(i).getProduct_id().equalsIgnoreCase(entry.getKey())) {
                            totalPrice += entry.getValue().getPrice();
                            selectedCount++;
                            break;
                        } else {
                            if (relatedProducts.get(i).getVariantList().size() > 0) {
                                for (int j = 0; j < relatedProducts.get(i).getVariantList().size(); j++) {
                                    if (entry.getValue().getVariants_Id().equalsIgnoreCase(((Variant) relatedProducts.get(i).getVariantList().get(j)).getVariants_Id())) {
                                        selectedCount++;
                                        totalPrice += ((Variant) relatedProducts.get(i).getVariantList().get(j)).getPrice();
                                        break;
                                    }
                                }
                            }
                        }
                    }

                } else {
                    selectedCount++;
                    // An empty variant list throws here. The catch ends the whole pass and leaves
                    // the label as it was last set.
                    totalPrice += ((Variant) relatedProducts.get(i).getVariantList().get(0)).getPrice();
                }
                // The label is shown only when every related product contributed a price and the
                // total is positive. Because this check runs on every pass, the last product
                // decides the final visibility.
                if (selectedCount == relatedProducts.size() && totalPrice > 0) {
                    shopTheLookPrice.setText(getString(R.string.shop_the_look) + " - " + cartUtils.formatPrice(String.valueOf(totalPrice), "product.price"));
                    shopTheLookPrice.setVisibility(View.VISIBLE);
                } else {
                    shopTheLookPrice.setVisibility(View.GONE);
                }
            }
        } catch (Exception ex) {
        }
    }

    /**
     * Returns the handle saved for the related product at productIndex. It returns "" when nothing
     * is saved, or when any exception occurs, such as relatedProducts being null.
     */
    private String getSelectedHandle() {
        String optionLabel = "";
        try {
            if (optionLabels != null && optionLabels.size() > 0) {
                for (Map.Entry<String, String> entry : optionLabels.entrySet()) {
                    if (relatedProducts.get(productIndex).getProduct_id().equalsIgnoreCase(entry.getKey())) {
                        optionLabel = entry.getValue();
                        break;
                    }
                }

            }
        } catch (Exception ex) {
        }
        return optionLabel;
    }

    /**
     * Returns whatever sInstance holds; the field starts as null.
     */
    public static ProductDetailsActivity getInstance() {
        return sInstance;
    }
    private DotProgressBar secondaryProgressBar;

    long lastTimestamp = 0L;
    private String selectedProductHandle = "";

    // WebView client that hides the progress bar once loading ends
    private class HostWebViewClient extends WebViewClient {
        String host;

        HostWebViewClient(String url) {
            this.host = Uri.parse(url).getHost();
        }

        /**
         * A URL of the description page's host loads inside this WebView; any other opens outside
         * the app, away from the page's bridge.
         */
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            String host = Uri.parse(url).getHost();
            if (host != null && host.equals(this.host)) {
                return false;
            }
            try {
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
            } catch (Exception e) {
            }
            return true;
        }

        @Override
        public void onPageFinished(WebView view, final String url) {
            super.onPageFinished(view, url);
            // The WebView is made visible only once a page finishes. After an error, only the
            // progress bar is hidden.
            view.setVisibility(View.VISIBLE);
            progressBar.setVisibility(View.GONE);
        }

        @Override
        public void onReceivedError(WebView view, WebResourceRequest request,
                                    WebResourceError error) {
            progressBar.setVisibility(View.GONE);
            super.onReceivedError(view, request, error);
        }
    }

    private ImageView optionIcon = null;


    /**
     * This lists related products. The row at productIndex is drawn with a 3px black stroke.
     */
    private class ShopTheLookAdapter extends RecyclerView.Adapter {

        private ArrayList<ProductModel> products;

        public ShopTheLookAdapter(ArrayList<ProductModel> products){
            this.products = products;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return inflateViewHolder(parent,viewType);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            bindShopLookItem((ShopTheLookViewHolder) holder, position);
        }

        @Override
        public int getItemCount() {
            return this.products.size();
        }

        @Override
        public int getItemViewType(int position) {
            return 0;
        }

        public class ShopTheLookViewHolder extends RecyclerView.ViewHolder {
            ImageView thumbnail;
            LinearLayout thumbnailContainer;

            public ShopTheLookViewHolder(View itemView) {
                super(itemView);
                this.thumbnail = itemView.findViewById(R.id.circular_image);
                this.thumbnailContainer = itemView.findViewById(R.id.shop_the_look_layout);
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                params.rightMargin =(int) getResources().getDimension(R.dimen.top_margin_10);
                this.thumbnailContainer.setLayoutParams(params);
            }

        }
        public ShopTheLookViewHolder inflateViewHolder(ViewGroup parent, int viewType) {
            // Inflating with a null parent drops the root layout params from the XML, so the view
            // holder sets its own WRAP_CONTENT params and right margin.
            View viewRow = LayoutInflater.from(parent.getContext()).inflate(R.layout.items_shop_the_look, null);
            ShopTheLookViewHolder viewHolder = new ShopTheLookViewHolder(viewRow);
            return viewHolder;
        }

        public void bindShopLookItem(final ShopTheLookViewHolder viewHolder, int position) {
            final ProductModel currentProduct = this.products.get(position);
            try {
                if (currentProduct.getImageInfo() != null && currentProduct.getImageInfo().getSrc()!=null && !TextUtils.isEmpty(currentProduct.getImageInfo().getSrc())){
                    AnalyticsTracker.INSTANCE.loadImage(ProductDetailsActivity.this,viewHolder.thumbnail,currentProduct.getImageInfo().getSrc());
                }
                viewHolder.itemView.setTag(currentProduct.getProduct_id());
                // Binding the row at productIndex also calls bindProduct, so the displayed product
                // changes whenever that row is rebound, not only on a click. After the click
                // handler changes productIndex, notifyDataSetChanged rebinds every row, which
                // moves the border and loads the new product.
                if(ProductDetailsActivity.this.productIndex == position){
                    GradientDrawable gradientDrawable = new GradientDrawable();
                    gradientDrawable.setStroke(3, Color.parseColor("#000000"));
                    viewHolder.thumbnailContainer.setBackground(gradientDrawable);
                    ProductDetailsActivity.this.bindProduct(true, currentProduct);
                }else{
                    viewHolder.thumbnailContainer.setBackground(null);
                }
                viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The tag holds the row's product id, so tapping the product already shown
                        // does nothing and keeps the current variant state.
                        if (!viewHolder.itemView.getTag().equals(ProductDetailsActivity.this.product.getProduct_id())) {
                            loadingLayout.setVisibility(View.VISIBLE);
                            // The current variant and its options are saved under the current
                            // product id before switching. A later save for the same id replaces
                            // the earlier entry, so each product keeps only its last selection.
                            if (relatedProducts != null && relatedProducts.size() > 0) {
                                HashMap<Variant, String[]> variantSelection = new HashMap();
                                variantSelection.put(selectedVariant, selectedOptions);
                                savedVariantSelections.put(product.getProduct_id(), variantSelection);
                            }
                            retryCount = -1;
                            // The variant is cleared so the next product does not inherit a
                            // variant or image key that belongs to the previous one.
                            selectedVariantId = "";
                            selectedVariant = null;
                            ProductDetailsActivity.this.productIndex = position;
                            // This must come after productIndex is updated, because the rebind is
                            // what triggers bindProduct for the new position.
                            shopTheLookAdapter.notifyDataSetChanged();
                        }
                    }
                });
            }catch (Exception e){
                return;
            }
        }
    }


    private class ProductImagesAdapter extends RecyclerView.Adapter {

       Context context;
       ArrayList<ImageInfo> images;

       // Falls back to the product's own images, then to a single empty placeholder
       public ProductImagesAdapter(Context context){
           this.context = context;
           // A variant id with no entry in the map yields null. The checks below then fall back to
           // the product's own images, which means product must be non-null here.
           if(ProductDetailsActivity.this.variantImages != null && ProductDetailsActivity.this.variantImages.size() > 0){
               images = ProductDetailsActivity.this.variantImages.get(ProductDetailsActivity.this.selectedVariantId);
           }else{
               images = ProductDetailsActivity.this.product.getImageInfoList();
           }
           if(images == null || images.size() == 0){
               images = ProductDetailsActivity.this.product.getImageInfoList();
           }
           // This guarantees at least one item, so getItemCount is never zero. The placeholder has
           // an empty src, so it takes the no-image branch when bound.
           if(images == null|| images.size() == 0){
               ImageInfo imageInfo = new ImageInfo();
               imageInfo.setSrc("");
               images = new ArrayList<>();
               images.add(imageInfo);
           }

       }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return inflateImageViewHolder(parent, viewType);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            bindImageItem((ProductImageViewHolder) holder, position);
        }

        @Override
        public int getItemCount() {
            return this.images.size();
        }

        @Override
        public int getItemViewType(int position) {
            return 0;
        }

        public class ProductImageViewHolder extends RecyclerView.ViewHolder {

            RelativeLayout borderLayout;
            ImageView productImage, playIcon;
            DotProgressBar progressBar;

            public ProductImageViewHolder(View itemView) {
                super(itemView);
                this.productImage = (ImageView)itemView.findViewById(R.id.product_image);
                this.playIcon = (ImageView)itemView.findViewById(R.id.product_image_player);
                this.borderLayout = (RelativeLayout) itemView.findViewById(R.id.relativeLayout_border);
                this.progressBar = (DotProgressBar) itemView.findViewById(R.id.product_item_image_progressBar);
            }
        }

        public ProductImageViewHolder inflateImageViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.product_item_images,null);
            ProductImagesAdapter.ProductImageViewHolder viewHolder = new ProductImagesAdapter.ProductImageViewHolder(view);
            return viewHolder;
        }

        public void bindImageItem(final ProductImagesAdapter.ProductImageViewHolder holder, int position) {
            try {
                final ImageInfo imageInfo = this.images.get(position);
                // Only the thumbnail that matches the pager's current page gets the black stroke.
                // Its padding equals the stroke width, so the image does not paint over the
                // border.
                if (position == ProductDetailsActivity.this.imagePager.getCurrentItem()) {
                    GradientDrawable gradientDrawable = new GradientDrawable();
                    gradientDrawable.setShape(GradientDrawable.RECTANGLE);
                    int bSize = (int) ProductDetailsActivity.this.getResources().getDimensionPixelSize(R.dimen.top_margin_1);
                    gradientDrawable.setStroke(bSize, Color.parseColor("#000000"));
                    gradientDrawable.setColor(Color.parseColor("#FFFFFF"));
                    holder.productImage.setPadding(bSize, bSize, bSize, bSize);
                    holder.productImage.setBackground(gradientDrawable);

                        // With the "image_thumbnails" style, the current image is also loaded
                        // blurred into the background view. If the current image has no src, the
                        // border set just above is replaced by a plain white background.
                        if(!TextUtils.isEmpty(thumbnailStyle) && thumbnailStyle.equalsIgnoreCase("image_thumbnails")) {
                        if (imageInfo.getSrc() != null && !TextUtils.isEmpty(imageInfo.getSrc())) {
                            try {
                                ImageLoaderFactory.getImageLoader(ProductDetailsActivity.this)
                                      .load(imageInfo.getSrc())
                                      .transform(new BlurTransformation(ProductDetailsActivity.this))
                                        .into(ProductDetailsActivity.this.backgroundImageView, new com.squareup.picasso.Callback() {
                                      @Override
                                      public void onSuccess() {

                                      }
                                      @Override
                                      public void onError(Exception e) {
                                      }
                                  });
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        } else {
                            GradientDrawable gradientDrawable1 = new GradientDrawable();
                            gradientDrawable1.setShape(GradientDrawable.RECTANGLE);
                            int bSize1 = (int) ProductDetailsActivity.this.getResources().getDimensionPixelSize(R.dimen.top_margin_0);
                            gradientDrawable1.setColor(Color.parseColor("#FFFFFF"));
                            holder.productImage.setPadding(bSize1, bSize1, bSize1, bSize1);
                            holder.productImage.setBackground(gradientDrawable1);
                        }
                    }
                    } else {
                        GradientDrawable gradientDrawable = new GradientDrawable();
                        gradientDrawable.setShape(GradientDrawable.RECTANGLE);
                        int bSize = (int) ProductDetailsActivity.this.getResources().getDimensionPixelSize(R.dimen.top_margin_0);
                        gradientDrawable.setColor(Color.parseColor("#FFFFFF"));
                        holder.productImage.setPadding(bSize, bSize, bSize, bSize);
                        holder.productImage.setBackground(gradientDrawable);
                    }

                // The vimeo, video and youtube branches behave the same way. If there is a poster
                // (originalSrc), it is loaded and the play icon is shown on success. With a video
                // URL but no poster, a rounded play_video_icon is shown. Without a video URL, the
                // no-image drawable is shown.
                if (imageInfo.getType() != null && imageInfo.getType().equals("vimeo")) {
                    if (imageInfo.getVideoUrl() != null) {
                        if (imageInfo.getOriginalSrc() != null) {
                            // The position is stored as the tag before the load starts, so the
                            // click handler can read it even while the image is still loading.
                            holder.productImage.setTag(position);
                            ImageLoaderFactory.getImageLoader(ProductDetailsActivity.this).load(imageInfo.getOriginalSrc()).into(holder.productImage, new com.squareup.picasso.Callback() {
                                @Override
                                public void onSuccess() {
                                    holder.progressBar.setVisibility(View.GONE);
                                    holder.playIcon.setVisibility(View.VISIBLE);
                                }

                                @Override
                                public void onError(Exception e) {
                                    holder.productImage.setImageResource(R.drawable.icon_product_no_image);
                                    holder.progressBar.setVisibility(View.GONE);
                                }
                            });
                        } else {
                            holder.progressBar.setVisibility(View.GONE);
                            Bitmap image = BitmapFactory.decodeResource(ProductDetailsActivity.this.context.getResources(), R.drawable.play_video_icon);
                            RoundedBitmapDrawable roundDrawable = RoundedBitmapDrawableFactory.create(ProductDetailsActivity.this.context.getResources(), image);
                            holder.productImage.setImageDrawable(roundDrawable);
                            holder.productImage.setTag(position);
                        }
                    } else {
                        holder.progressBar.setVisibility(View.GONE);
                        holder.productImage.setImageResource(R.drawable.icon_product_no_image);
                        holder.progressBar.setVisibility(View.GONE);
                        holder.productImage.setTag(position);

                    }

                } else if (imageInfo.getType() != null && imageInfo.getType().equals("video")) {
                    if (imageInfo.getVideoUrl() != null) {
                        if (imageInfo.getOriginalSrc() != null) {
                            holder.productImage.setTag(position);
                            ImageLoaderFactory.getImageLoader(ProductDetailsActivity.this).load(imageInfo.getOriginalSrc()).into(holder.productImage, new com.squareup.picasso.Callback() {
                                @Override
                                public void onSuccess() {
                                    holder.progressBar.setVisibility(View.GONE);
                                    holder.playIcon.setVisibility(View.VISIBLE);
                                }

                                @Override
                                public void onError(Exception e) {
                                    holder.productImage.setImageResource(R.drawable.icon_product_no_image);
                                    holder.progressBar.setVisibility(View.GONE);
                                }
                            });
                        } else {
                            holder.progressBar.setVisibility(View.GONE);
                            Bitmap image = BitmapFactory.decodeResource(ProductDetailsActivity.this.context.getResources(), R.drawable.play_video_icon);
                            RoundedBitmapDrawable roundDrawable = RoundedBitmapDrawableFactory.create(ProductDetailsActivity.this.context.getResources(), image);
                            holder.productImage.setImageDrawable(roundDrawable);
                            holder.productImage.setTag(position);
                        }
                    } else {
                        holder.progressBar.setVisibility(View.GONE);
                        holder.productImage.setImageResource(R.drawable.icon_product_no_image);
                        holder.progressBar.setVisibility(View.GONE);
                        holder.productImage.setTag(position);

                    }

                } else if (imageInfo.getType() != null && imageInfo.getType().equals("youtube")) {
                    if (imageInfo.getVideoUrl() != null) {
                        if (imageInfo.getOriginalSrc() != null) {
                            holder.productImage.setTag(position);
                            ImageLoaderFactory.getImageLoader(ProductDetailsActivity.this).load(imageInfo.getOriginalSrc()).into(holder.productImage, new com.squareup.picasso.Callback() {
                                @Override
                                public void onSuccess() {
                                    holder.progressBar.setVisibility(View.GONE);
                                    holder.playIcon.setVisibility(View.VISIBLE);
                                }

                                @Override
                                public void onError(Exception e) {
                                    holder.productImage.setImageResource(R.drawable.icon_product_no_image);
                                    holder.progressBar.setVisibility(View.GONE);
                                }
                            });
                        } else {
                            holder.progressBar.setVisibility(View.GONE);
                            Bitmap image = BitmapFactory.decodeResource(ProductDetailsActivity.this.context.getResources(), R.drawable.play_video_icon);
                            RoundedBitmapDrawable roundDrawable = RoundedBitmapDrawableFactory.create(ProductDetailsActivity.this.context.getResources(), image);
                            holder.productImage.setImageDrawable(roundDrawable);
                            holder.productImage.setTag(position);
                        }
                    } else {
                        holder.progressBar.setVisibility(View.GONE);
                        holder.productImage.setImageResource(R.drawable.icon_product_no_image);
                        holder.progressBar.setVisibility(View.GONE);
                        holder.productImage.setTag(position);
                    }
                } else {
                    if (imageInfo.getSrc() != null && !TextUtils.isEmpty(imageInfo.getSrc())) {
                        // Rows are recycled, so a view that last showed a video may still have its
                        // play icon visible. It is hidden here for plain images.
                        holder.playIcon.setVisibility(View.GONE);
                        ImageLoaderFactory.getImageLoader(ProductDetailsActivity.this).load(imageInfo.getSrc()).into(holder.productImage, new com.squareup.picasso.Callback() {
                            @Override
                            public void onSuccess() {
                                holder.progressBar.setVisibility(View.GONE);
                            }

                            @Override
                            public void onError(Exception e) {
                                holder.productImage.setImageResource(R.drawable.icon_product_no_image);
                                holder.progressBar.setVisibility(View.GONE);
                            }
                        });
                    } else {
                        holder.progressBar.setVisibility(View.GONE);
                        holder.productImage.setImageResource(R.drawable.icon_product_no_image);
                        holder.progressBar.setVisibility(View.GONE);
                    }
                    holder.productImage.setTag(position);

                }
                holder.productImage.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        try {
                            // The tag is the Integer position set during binding. If the tag is
                            // missing, the comparison below fails when unboxing null, the catch
                            // swallows it, and the tap is ignored.
                            Integer pageIndex = (Integer) v.getTag();
                            if (ProductDetailsActivity.this.imagePager
                                    .getCurrentItem()
                                    != pageIndex) {
                                ProductDetailsActivity.this.imagePager
                                        .setCurrentItem(pageIndex);
                            }
                            return;
                        } catch (Exception ex) {
                            return;
                        }
                    }
                });
                // Any thumbnailPosition other than left, right or bottom leaves both margins at
                // zero.
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                // A side strip uses the larger top margin to separate items vertically. The bottom
                // strip swaps the two margins to separate items horizontally.
                if (ProductDetailsActivity.this.thumbnailPosition.equalsIgnoreCase("left") || ProductDetailsActivity.this.thumbnailPosition.equalsIgnoreCase("right")) {
                    params.rightMargin = (int) getResources().getDimension(R.dimen.top_margin_2);
                    params.topMargin = (int) getResources().getDimension(R.dimen.top_margin_8);
                } else if (ProductDetailsActivity.this.thumbnailPosition.equalsIgnoreCase("bottom")) {
                    params.topMargin = (int)getResources().getDimension(R.dimen.top_margin_2);
                    params.rightMargin = (int) getResources().getDimension(R.dimen.top_margin_8);
                }
                holder.itemView.setLayoutParams(params);
            }catch (Exception e){
                e.printStackTrace();
            }
        }


    }

    /**
     * Each row is one value for the option slot at selectedIndex. Picking a value clears that slot
     * and every later one.
     */
    private class VariantOptionsAdapter extends RecyclerView.Adapter {

        ArrayList<String> options ;
        int selectedIndex = 0;
        Context context;

        public VariantOptionsAdapter(Context context, ArrayList<String> options, int selectedOptionIndex) {
            this.context = context;
            this.options = options;
            // This is the option slot being edited, not a row position. It indexes selectedOptions
            // and must be less than its length.
            this.selectedIndex = selectedOptionIndex;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return inflateSpinnerRow(parent, viewType);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            bindSpinnerRow((VariantOptionsAdapter.VariantOptionViewHolder) holder, position);
        }

        @Override
        public int getItemCount() {
            return options.size();
        }

        public class VariantOptionViewHolder extends RecyclerView.ViewHolder {
            TextView optionLabel;
            VariantOptionViewHolder(View itemView) {
                super(itemView);
                optionLabel = (TextView) itemView.findViewById(R.id.spinnerText);
            }
        }

        public VariantOptionViewHolder inflateSpinnerRow(ViewGroup parent, int viewType) {
            // Unlike the other adapters, this inflates against the parent without attaching, so
            // the row keeps the layout params declared in its XML.
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.spinner_row,parent,false);
            VariantOptionsAdapter.VariantOptionViewHolder viewHolder = new VariantOptionsAdapter.VariantOptionViewHolder(view);
            return viewHolder;
        }

        public void bindSpinnerRow(VariantOptionViewHolder holder, final int position) {
            holder.optionLabel.setText(options.get(position));
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Clear this option and every later one before applying the choice
                    for (int i = selectedIndex; i < ProductDetailsActivity.this.selectedOptions.length; i++) {
                        ProductDetailsActivity.this.selectedOptions[i] = "";
                    }
                    ProductDetailsActivity.this.selectedOptions[selectedIndex] = options.get(position);
                    // The option views are redrawn first, then the variant is resolved, then
                    // thumbnails and stickers are refreshed. The dialog closes last, so if any
                    // step throws it stays open.
                    renderOptions();
                    updateVariantSelection(true);
                    refreshThumbnails();
                    loadImageStickers();
                    optionDialog.dismiss();
                }
            });
        }
    }
    private String statusText = "";
    //endregion

    //region JsBridge
    public class JsBridge extends BaseListItem {

        private Context context;


        public JsBridge(Context cntxt) {
            super(cntxt);
            context = cntxt;
        }

        //region SetQuantity
        @JavascriptInterface
        public void setQuantity(String toJson) throws NoSuchFieldException,
                IllegalArgumentException, IllegalAccessException {
            try {
                JSONObject jsonObject = new JSONObject(toJson);
                if (jsonObject.has("quantity")) {
                    String quantityText = jsonObject.getString("quantity");
                    if (!TextUtils.isEmpty(quantityText)) {
                        quantity = Integer.parseInt(quantityText);
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    if (isCartLoaded) {
                                        EditText editText = (EditText) findViewById(R.id.product_item_addtocart_total_quantity);
                                        editText.setText(quantityText);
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

        //endregion

        //region getData
        @JavascriptInterface
        public void getData(String toJson) throws NoSuchFieldException,
                IllegalArgumentException, IllegalAccessException {
            try {


                JSONObject j = new JSONObject(toJson);

                if (!j.isNull("type")) {
                    final String type = j.getString("type");

                    if (type.equals("init") && crossSellIntegrations != null && crossSellIntegrations.size() > 0) {

                        for (int pos = 0; pos < crossSellIntegrations.size(); pos++) {
                            IntegrationsModel model = crossSellIntegrations.get(pos);
                            if (!TextUtils.isEmpty(model.getIntegration_id()) && model.getIntegration_id().equals("quantity_limit")) {
                                AppDetailsProvider details = AppDetailsProvider.getInstance();
                                JSONObject appDetail = details.getCustomerDetails(getApplicationContext(), (AddressModel) null);
                                JSONObject param = new JSONObject();

                                JSONObject pdpObject = ProductJsonBuilder.getInstance(getApplicationContext()).toJson(product);

                                if (selectedVariant != null) {
                                    pdpObject.put("selected_variant_id", selectedVariant.getVariants_Id());

                                }
                                try {
                                    appDetail.put("x-plobal-shop-url", AppConfig.appDetails.getMyshopify_domain());
                                    appDetail.put("screen", "pdp");
                                    appDetail.put("event", "onload");
                                    appDetail.put("pdp", pdpObject);
                                    if (!TextUtils.isEmpty(model.getIntegration_id())) {
                                        appDetail.put("element_id", model.getIntegration_id());
                                    }
                                    param.put("json_data", appDetail);


                                } catch (Exception e) {

                                }


                                if (!j.isNull("callback")) {
                                    final String callback = j.getString("callback");
                                    if (isCallbackName(callback) && model.getDetailsObject() != null && model.getDetailsObject() instanceof View) {
                                        View container = (View) model.getDetailsObject();
                                        WebView webview = container.findViewById(R.id.webview_1_webview);
                                        final String js = callback + "(" + type + "," + param.toString()
                                                + ")";

                                        webview.evaluateJavascript(js, new ValueCallback<String>() {
                                            @Override
                                            public void onReceiveValue(String s) {
                                                if (!TextUtils.isEmpty(s) && s.length() > 0) {

                                                }
                                            }
                                        });
                                    }
                                }

                                break;
                            }
                        }


                    }

                }


            } catch (Exception e) {

            }
        }
        //endregion

        private boolean isCallbackName(String name) {
            return name != null
                    && name.matches("[A-Za-z_$][A-Za-z0-9_$]*(\\.[A-Za-z_$][A-Za-z0-9_$]*)*");
        }

        //region validateData
        @JavascriptInterface
        public void validateData(String toJson) throws NoSuchFieldException,
                IllegalArgumentException, IllegalAccessException {
            try {
                JSONObject j = new JSONObject(toJson);
                if (j.has("valid")) {
                    boolean valid = j.getBoolean("valid");
                    String id = j.getString("id");


                    if (valid) {

                        if (optionNames.size() > 0) {

                            if (optionNames.containsKey(id)) {
                                optionNames.remove(id);
                            }


                        }

                    } else {
                        if (j.has("message")) {
                            String message = j.getString("message");
                            //add the message against field id;
                            optionNames.put(id, message);
                        }

                    }

                }


            } catch (Exception e) {

            }
        }
        //endregion

        //region setAddToCartBehaviour
        @JavascriptInterface
        public void setAddToCartBehaviour(String toJson) throws NoSuchFieldException,
                IllegalArgumentException, IllegalAccessException {
            try {

                if (!TextUtils.isEmpty(toJson)) {

                    JSONObject j = new JSONObject(toJson);
                    productJson = j;

                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                if (productJson != null) {

                                    if (!productJson.isNull("label")) {
                                        addToCartText = productJson.getString("label");
                                        bottomAddToCartButton.setText(addToCartText);
                                    }

                                    if (!productJson.isNull("visible")) {
                                        showShipping = productJson.getBoolean("visible");
                                        updateVariantSelection(false);

                                    }


                                }

                            } catch (Exception e) {

                            }

                        }
                    });
                }

            } catch (Exception e) {

            }
        }
        //endregion

        //region setBuyNowBehaviour
        @JavascriptInterface
        public void setBuyNowBehaviour(String toJson) throws NoSuchFieldException,
                IllegalArgumentException, IllegalAccessException {
            try {


                final JSONObject j = new JSONObject(toJson);

                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            if (j != null) {
                                if (!j.isNull("label")) {
                                    String buttonText = j.getString("label");
                                    bottomBuyNowButton.setText(buttonText);
                                }
                                if (!j.isNull("visible")) {
                                    showBuyNow = (j.getBoolean("visible"));
                                    updateVariantSelection(false);
                                }

                            }

                        } catch (Exception e) {

                        }

                    }
                });


            } catch (Exception e) {

            }
        }
        //endregion

        //region ResetCTA
        @JavascriptInterface
        public void resetCTA(String toJson) throws NoSuchFieldException,
                IllegalArgumentException, IllegalAccessException {
            try {


                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        try {

                            bottomAddToCartLayout.setVisibility(View.VISIBLE);
                            addToCartLayout.setVisibility(View.VISIBLE);
                            bottomBar.setVisibility(View.GONE);

                            if (AppConfig.trackingParams.containsKey("Source")) {
                                AppConfig.trackingParams.remove("Source");
                            }
                            if (checkoutHooks.containsKey("setCheckoutBehaviourWithAddress")) {
                                checkoutHooks.remove("setCheckoutBehaviourWithAddress");
                            }

                        } catch (Exception e) {

                        }

                    }
                });


            } catch (Exception e) {

            }
        }
        //endregion

        //region setCustomCTABehaviour
        @JavascriptInterface
        public void setCustomCTABehaviour(String toJson) throws NoSuchFieldException,
                IllegalArgumentException, IllegalAccessException {
            try {
                JSONObject j = new JSONObject(toJson);

                JSONArray actionsArray = j.getJSONArray("actions");
                if (actionsArray != null && actionsArray.length() > 0) {
                    JSONObject action = actionsArray.getJSONObject(0);
                    final String call = action.getString("call");

                    if (call.equalsIgnoreCase("setCheckoutBehaviourWithAddress")) {
                        JSONObject params = action.getJSONObject("params");
                        final String url = params.getString("url");
                        if (params != null && !TextUtils.isEmpty(url)) {
                            checkoutHooks.put(call, params.toString());
                        }
                    }
                }

                actionConfig = new JSONObject(toJson);
            } catch (Exception e) {

            }
        }
        //endregion

        //region Set CustomCTA
        @JavascriptInterface
        public void setCustomCTA(String toJson) throws NoSuchFieldException,
                IllegalArgumentException, IllegalAccessException {
            try {
                final JSONObject config = new JSONObject(toJson);

                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            buttonConfig = new JSONObject();
                            if (config == null) {

                            } else {
                                buttonConfig = config;
                                updateBottomBar();

                            }

                        } catch (Exception e) {

                        }

                    }
                });
            } catch (Exception e) {

            }
        }
        //endregion

        //region open URL
        @JavascriptInterface
        public void openURLNew(String toJson) throws NoSuchFieldException, IllegalArgumentException, IllegalAccessException {
            try {

                JSONObject j = new JSONObject(toJson);
                String type = "";
                String url = "";


                if (j.has("type")) {
                    type = j.getString("type");
                }
                if (j.has("url")) {
                    url = j.getString("url");
                }

                if (!TextUtils.isEmpty(url)) {
                    switch (type) {
                        case "browser":

                            //open in a custom tab
                            Uri uri = Uri.parse(url);
                            androidx.browser.customtabs.CustomTabsIntent.Builder mBuilder = new androidx.browser.customtabs.CustomTabsIntent.Builder();

                            mBuilder.setToolbarColor(cartUtils.getThemeColor());
                            mBuilder.setShowTitle(true);
                            Bitmap catTransition = BitmapFactory.decodeResource(getResources(), R.drawable.back_arrow);
                            mBuilder.setCloseButtonIcon(catTransition);
                            mBuilder.addDefaultShareMenuItem();
                            mBuilder.build().launchUrl(ProductDetailsActivity.this, uri);
                            overridePendingTransition(R.anim.shopify_right_in, R.anim.shopify_left_out);


                            break;
                        case "bottom_sheet":
                            final String sheetUrl = url;

                            runOnUiThread(() -> openBottomSheet(sheetUrl));
                            break;

                        case "dialog":
                            final String dialogUrl = url;
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    showWebViewDialog(dialogUrl);

                                }
                            });
                            break;
                        case "in_app":
                            AppDetailsProvider provider = new AppDetailsProvider();
                            JSONObject containerDetails = new JSONObject();
                            try {
                                String title = "";


                                if (!j.isNull("title")) {
                                    title = j.getString("title");
                                }

                                if (!TextUtils.isEmpty(title)) {
                                    containerDetails.put("feature_name", title);
                                } else {
                                    containerDetails.put("feature_name", "");
                                }

                                containerDetails.put("container_id", "4");
                                containerDetails.put("app_details", provider.getAppDetails(ProductDetailsActivity.this));


                                JSONObject containerJson = new JSONObject();
                                containerJson.put("webview_url", url);
                                containerDetails.put("elements_json", containerJson);

                                Intent feature_home = new Intent(ProductDetailsActivity.this, MainActivityContainer.class);

                                feature_home.putExtra("feature_details", containerDetails.toString());
                                startActivity(feature_home);

                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            break;
                        default:
                            break;
                    }

                }

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        //endregion

        //region show bottom sheet
        private void openBottomSheet(String url) {
            showUrlPage(url);
        }
        //endregion

        //region Add to Cart
        @JavascriptInterface
        public void addToCart(String toJson) throws NoSuchFieldException,
                IllegalArgumentException, IllegalAccessException {
            try {

                Logger.log("PDPg-", "addtocart....." + toJson);

                JSONObject j = new JSONObject(toJson);
                if (!j.isNull("variant_id")) {
                    String variantId = j.getString("variant_id");

                    int quantity = 1;
                    String productType = "";
                    if (!j.isNull("quantity")) {
                        quantity = j.getInt("quantity");
                    }
                    if (!j.isNull("product_type")) {
                        productType = j.getString("product_type");
                    }
                    final String typeCopy = productType;
                    final int quantityValue = quantity;

                    LinkedHashMap attrMap = new LinkedHashMap<String, String>();
                    if (!j.isNull("attributes")) {

                        JSONObject attributes = j.getJSONObject("attributes");
                        Iterator keys = attributes.keys();
                        while (keys.hasNext()) {
                            String key = (String) keys.next();
                            try {
                                Object value = attributes.getString(key);
                                attrMap.put(key, value);
                            } catch (Exception e) {
                                // Something went wrong!
                            }
                        }
                    }
                    final LinkedHashMap attributes = attrMap;


                    VariantQuery variantQuery = new VariantQuery(SDKUtility.graphClient(), getApplicationContext());
                    variantQuery.forVariant(variantId).execute()
                            .subscribeOn(Schedulers.io())
                            .observeOn(AndroidSchedulers.mainThread())
                            .subscribeWith(new DisposableObserver<ArrayList<ProductModel>>() {

                                @Override
                                public void onError(Throwable throwable) {

                                }

                                @Override
                                public void onComplete() {

                                }

                                @Override
                                public void onNext(ArrayList<ProductModel> products) {
                                    try {
                                        Gson gson = new Gson();

                                        for (int i = 0; i < products.size(); i++) {

                                            try {
                                                ProductModel product = products.get(i);
                                                if (!TextUtils.isEmpty(typeCopy)) {
                                                    product.setProduct_type(typeCopy);
                                                }
                                                String json = gson.toJson(product);

                                                product.setJsonObject(json);
                                                ShoppingCartItem cartItem = new ShoppingCartItem();
                                                cartItem.setProduct(product);
                                                cartItem.setQuantity(quantityValue);


                                                cartItem.setSelling_plan_id("");
                                                cartItem.setSelling_plan_name("");
                                                cartItem.setAvailQuantity(-1);
                                                cartItem.setVariantIndex(0);
                                                cartItem.setAvailableForSale(true);
                                                cartItem.setVariant_id(((Variant) product.getVariantList().get(0)).getVariants_Id());
                                                if (attributes.size() > 0) {
                                                    cartItem.setCustomAttributes(attributes);
                                                }

                                                Bundle mBundle = new Bundle();
                                                mBundle.putString("TAG", getString(R.string.add));
                                                mBundle.putString("SOURCE PAGE", getString(R.string.tag_analytics_cart));
                                                mBundle.putParcelable(getString(R.string.cart_item), cartItem);

                                                addItemToCart(cartItem, mBundle);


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
        //endregion

        //add Line Item property
        @JavascriptInterface
        public void addLineItemProperty(String toJson) throws NoSuchFieldException,
                IllegalArgumentException, IllegalAccessException {
    /*
    {
        "key1":"value",
        "key2":"value"
    }
     */
            try {
                JSONObject j = new JSONObject(toJson);
                Iterator keys = j.keys();
                while (keys.hasNext()) {
                    String key = (String) keys.next();
                    try {
                        String value = j.getString(key);
                        customAttributes.put(key, value);
                    } catch (Exception e) {
                        // Something went wrong!
                    }
                }
            } catch (Exception e) {

            }

        }
        //endregion

        //region Remove line Item property
        @JavascriptInterface
        public void removeLineItemProperty(String key) throws NoSuchFieldException,
                IllegalArgumentException, IllegalAccessException {
            if (customAttributes.containsKey(key)) {
                customAttributes.remove(key);

                if (customAttributes.size() == 0) {
                    customAttributes = new LinkedHashMap<>();
                }

            }

            if (addToCartButton.getText().toString().equalsIgnoreCase(getString(R.string.go_to_cart)) ||
                    bottomAddToCartButton.getText().toString().equals(getString(R.string.go_to_cart))) {
                try {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (selectedVariant != null) {
                                selectedVariant.setAddedToCart(false);
                                updateCartButtons(selectedVariant);

                            }

                        }
                    });
                } catch (Exception e) {
                    e.getMessage();

                }

            }

        }
        //endregion


        @JavascriptInterface
        public void openFileChooser() throws NoSuchFieldException, IllegalArgumentException, IllegalAccessException {
            showBrowseDialog();
        }

        @JavascriptInterface
        public void openAR(String gltfUrl) throws NoSuchFieldException, IllegalArgumentException, IllegalAccessException {
            // A null or empty URL does nothing. The intent is pinned to the Google app package,
            // and any failure, such as that app being absent, is swallowed.
            try {
                if (!TextUtils.isEmpty(gltfUrl)) {
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.setData(Uri.parse("https://arvr.google.com/scene-viewer/1.0?file=" + gltfUrl));
                    intent.setPackage("com.google.android.googlequicksearchbox");
                    startActivity(intent);
                }

            } catch (Exception e) {
            }
        }

        @JavascriptInterface
        public void addOrderAttributeProperty(String jsonData) throws NoSuchFieldException, IllegalArgumentException, IllegalAccessException {
            // Every top-level key in the JSON goes into orderAttributes, and a repeated key
            // overwrites the earlier value. Invalid JSON drops the whole call. A value that
            // getString rejects is skipped while the other keys are still stored.
            try {
                JSONObject data = new JSONObject(jsonData);
                Iterator<String> keys = data.keys();

                while (keys.hasNext()) {
                    String key = keys.next();
                    try {
                        String value = data.getString(key);
                        orderAttributes.put(key, value);

                    } catch (Exception e) {

                    }
                }
            } catch (Exception e) {

            }
        }

        @JavascriptInterface
        public void removeOrderAttributeProperty(String key) throws NoSuchFieldException, IllegalArgumentException, IllegalAccessException {
            // Unknown keys are ignored.
            if (orderAttributes.containsKey(key)) {
                orderAttributes.remove(key);
                if (orderAttributes.size() == 0) {
                    // Once the last key is gone, the map is replaced by a new LinkedHashMap, so
                    // later additions iterate in insertion order.
                    orderAttributes = new LinkedHashMap<String, String>();
                }
            }
        }

        @JavascriptInterface
        public void redirectTo(String appFeatureConfig) throws NoSuchFieldException, IllegalArgumentException, IllegalAccessException {
            // Only "app_feature_id" is read. A missing key leaves an empty id that matches no
            // case, and malformed JSON is ignored.
            try {
                JSONObject appFeature = new JSONObject(appFeatureConfig);
                String appFeatureId = "";
                if (appFeature.has("app_feature_id")) {
                    appFeatureId = appFeature.getString("app_feature_id");
                }

                switch (appFeatureId) {

                    case "loginscreen":
                        // The login screen opens only when the user is not already logged in.
                        if (!MyApplication.getInstance().handleCustomLogin(ProductDetailsActivity.this)) {
                            Intent intent = new Intent(ProductDetailsActivity.this, LoginActivity.class);
                            intent.putExtra("is_guest_login", false);
                            intent.putExtra("isFromPlaceOrder", true);
                            intent.putExtra(getString(R.string.tag_analytics_macro_source_screen), getString(R.string.tag_source_screen_my_profile));
                            startActivity(intent);
                            overridePendingTransition(R.anim.shopify_right_in, R.anim.shopify_left_out);
                        }
                        break;

                    case "registerscreen":
                        Intent intent = new Intent(ProductDetailsActivity.this, LoginRegisterActivity.class);
                        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        startActivity(intent);
                        overridePendingTransition(R.anim.shopify_right_in, R.anim.shopify_left_out);
                        break;

                    case "previousmenu":
                        finish();
                        break;
                }

            } catch (Exception e) {

            }
        }
    }
    //endregion


    int firstPosition = 0;
    int secondPosition = 0;

    boolean isLoading;

    /**
     * this is class for handling image slider
     */
    class ImagePagerAdapter extends PagerAdapter {
        Context context;
        LayoutInflater inflater;
        private com.squareup.picasso.Picasso imageLoader;
        ArrayList<ImageInfo> images = null;

        /**
         * The image list is fixed when the adapter is built. It comes from the entry for
         * selectedVariantId when the variant map has entries, otherwise from the product list. An
         * empty or null result falls back to the product list. If that is still empty, a single
         * entry with an empty src is used, so getCount is never 0. A later change of variant needs
         * a new adapter.
         */
        public ImagePagerAdapter(Context context) {
            this.context = context;
            inflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            imageLoader = ImageLoaderFactory.getImageLoader(this.context);
            //get selected images from list from selected variant
            if (variantImages != null && variantImages.size() > 0) {
                images = variantImages.get(selectedVariantId);
            } else {
                images = product.getImageInfoList();
            }

            //if images list is null or empty take from default product image list
            if (images == null || images.size() == 0) {
                images = product.getImageInfoList();
            }

            //set blank image to show no image section
            if (images == null || images.size() == 0) {
                ImageInfo imageInfo = new ImageInfo();
                imageInfo.setSrc("");
                images = new ArrayList<>();
                images.add(imageInfo);
            }

            // The indicator is hidden for a single image when no thumbnail style is set.
            // "image_thumbnails" always hides it, and any other style leaves its visibility
            // unchanged.
            if (TextUtils.isEmpty(thumbnailStyle)) {
                if (images.size() == 1) {
                    indicatorLayout.setVisibility(View.INVISIBLE);
                } else {
                    indicatorLayout.setVisibility(View.VISIBLE);
                }
            } else if (!TextUtils.isEmpty(thumbnailStyle)) {
                if (thumbnailStyle.equalsIgnoreCase("image_thumbnails")) {
                    indicatorLayout.setVisibility(View.INVISIBLE);
                }
            }
        }

        @Override
        public int getCount() {
            return images.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == ((View) object);
        }

        /**
         * The layout is chosen by type. "vimeo" is matched ignoring case, but "video" and
         * "youtube" must match exactly. Each needs a non-empty video URL, and anything else,
         * including "Video", becomes an image page.
         */
        @Override
        public Object instantiateItem(ViewGroup container, final int position) {
            View imageLayout = null;
            final ImageInfo imageInfo = images.get(position);
            if (!TextUtils.isEmpty(imageInfo.getType()) && imageInfo.getType().equalsIgnoreCase("vimeo") && !TextUtils.isEmpty(imageInfo.getVideoUrl())) {
                imageLayout = inflater.inflate(R.layout.exo_player_item, container, false);
                imageLayout.setBackgroundColor(Color.BLACK);
                final View videoView = imageLayout;
                // The view is only touched inside runOnUiThread, so the callback may arrive on any
                // thread. The result's string form becomes the player source and is also written
                // back into the shared ImageInfo. On failure the page stays black.
                fetchImageFromUrl(imageInfo.getVideoUrl(), new TaskCallback() {
                    @Override
                    public void onTaskCompleted(Object result) {
                        try {
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    try {
                                        String videoId = result.toString();
                                        imageInfo.setId(videoId);
                                        CustomVideoPlayer exoPlayer = videoView.findViewById(R.id.customVideoPlayer);
                                        exoPlayer.setSource(videoId).setMuted(true).setAutoPlay(autoPlay).setShowController(false).prepare();
                                        exoPlayer.setRepeatMode(true);
                                    } catch (Exception e) {

                                    }
                                }
                            });
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onTaskFailed(Object result) {

                    }
                });
            } else if (!TextUtils.isEmpty(imageInfo.getType()) && imageInfo.getType().equals("video") && !TextUtils.isEmpty(imageInfo.getVideoUrl())) {
                imageLayout = inflater.inflate(R.layout.exo_player_item, container, false);
                CustomVideoPlayer customVideoPlayer = imageLayout.findViewById(R.id.customVideoPlayer);
                customVideoPlayer.setSource(imageInfo.getVideoUrl()).setMuted(true).setAutoPlay(autoPlay).setShowController(false).prepare();
                customVideoPlayer.setRepeatMode(true);
            } else if (!TextUtils.isEmpty(imageInfo.getType()) && imageInfo.getType().equals("youtube") && !TextUtils.isEmpty(imageInfo.getVideoUrl())) {
                imageLayout = inflater.inflate(R.layout.youtube_item, container, false);
                YouTubePlayerView youTubePlayerView = imageLayout.findViewById(R.id.youtube_player_view);
                getLifecycle().addObserver(youTubePlayerView);

                // This per-page object receives the player when it is ready and each reported
                // second below. It is shared by the resume, reload and full-screen paths.
                final YouTubePlayerState youTubePlayerState = new YouTubePlayerState();
                youTubePlayerView.addYouTubePlayerListener(new AbstractYouTubePlayerListener() {
                    @Override
                    public void onReady(YouTubePlayer youTubePlayer) {
                        if (youTubePlayers == null) {
                            youTubePlayers = new HashMap<>();
                        }
                        youTubePlayerState.player = youTubePlayer;
                        // Players are keyed by pager position, so a page instantiated again at the
                        // same position replaces the earlier entry.
                        youTubePlayers.put(position, youTubePlayerState);

                        // Only the page currently shown loads its video at the stored second;
                        // other pages skip loading and are only muted.
                        if (currentImageIndex == position) {
                            if (autoPlay) {
                                YouTubePlayerUtils.loadOrCueVideo(youTubePlayer,
                                        getLifecycle(), imageInfo.getVideoUrl(), youTubePlayerState.currentSecond);
                            } else {
                                youTubePlayer.cueVideo(imageInfo.getVideoUrl(), youTubePlayerState.currentSecond); // autoPlay is off here
                            }
                        }

                        youTubePlayer.setVolume(0);
                        if (autoPlay) {
                            youTubePlayer.play();
                        } else {
                            youTubePlayer.pause();
                        }
                    }

                    @Override
                    public void onCurrentSecond(YouTubePlayer youTubePlayer, float currentSecond) {
                        super.onCurrentSecond(youTubePlayer, currentSecond);
                        youTubePlayerState.currentSecond = currentSecond;
                    }

                    @Override
                    public void onVideoDuration(YouTubePlayer youTubePlayer, float duration) {
                        super.onVideoDuration(youTubePlayer, duration);
                    }

                    @Override
                    public void onStateChange(YouTubePlayer youTubePlayer,
                            PlayerConstants.PlayerState state) {
                        super.onStateChange(youTubePlayer, state);
                        // On ENDED the same helper is called again with a start second of 0.0F.
                        if (state.equals(PlayerConstants.PlayerState.ENDED)) {
                            YouTubePlayerUtils.loadOrCueVideo(youTubePlayer,
                                    getLifecycle(), imageInfo.getVideoUrl(), 0.0F);
                        }

                        // A page that reports PLAYING while it is not the current one gets b(),
                        // the same call used above when autoPlay is off.
                        if (state.equals(PlayerConstants.PlayerState.PLAYING)
                                && currentImageIndex != position) {
                            youTubePlayer.pause();
                        }
                    }
                });
                youTubePlayerView.addFullscreenListener(new FullscreenListener() {
                    @Override
                    public void onExitFullscreen() {
                    }

                    @Override
                    public void onEnterFullscreen(View fullscreenView, kotlin.jvm.functions.Function0<kotlin.Unit> exitFullscreen) {
                        // The "position" extra here is the last playback second stored by the
                        // progress callback, a float, not a pager index as in the image
                        // full-screen intent.
                        Intent intent = new Intent(ProductDetailsActivity.this, YoutubeFullScreenActivity.class);
                        intent.putExtra("url", imageInfo.getVideoUrl());
                        intent.putExtra("position", youTubePlayerState.currentSecond);
                        startActivity(intent);
                    }
                });
            } else {
                imageLayout = inflater.inflate(R.layout.pager_item, container, false);
                final ImageView imageView = (ImageView) imageLayout
                        .findViewById(R.id.pager_item_imageView);
                final DotProgressBar progressBar = (DotProgressBar) imageLayout
                        .findViewById(R.id.pager_item_progressBar);

                AnalyticsTracker.INSTANCE.prepareImageView(ProductDetailsActivity.this, imageView, progressBar);
                if (imageInfo != null) {
                    if (!TextUtils.isEmpty(imageInfo.getSrc())) {
                        final String url = imageInfo.getSrc();
                        // Any URL containing ".gif", even in its query, takes the Glide path. The
                        // bar is hidden right away, not when loading finishes.
                        if (!TextUtils.isEmpty(url) && url.contains(".gif")) {
                            Glide.with(context).load(url).timeout(30 * 1000).error(R.drawable.icon_product_no_image)
                                    .diskCacheStrategy(com.bumptech.glide.load.engine.DiskCacheStrategy.AUTOMATIC).into(imageView);
                            progressBar.setVisibility(View.GONE);
                        } else {
                            imageView.setImageResource(0);
                            final int pageWidth = getResources().getDisplayMetrics().widthPixels;
                            final int pageHeight = (int) getResources().getDimension(R.dimen.pdp_img_height);
                            // The square target edge is ceil(sqrt(width * height)). For example,
                            // 1080 px by 900 px gives sqrt(972000) = 985.9, so 986 by 986 is
                            // requested before the resize transformation.
                            int targetSizeForBlurImage = (int) Math.ceil(Math.sqrt(pageWidth * pageHeight));

                            // With the "image_thumbnails" style, binding any image page hides the
                            // shared background view.
                            if (!TextUtils.isEmpty(thumbnailStyle)) {
                                if (thumbnailStyle.equalsIgnoreCase("image_thumbnails")) {
                                    backgroundImageView.setVisibility(View.GONE);
                                }
                            }

                            // The first load uses the square target size and the resize
                            // transformation. On error it retries with the resize transformation
                            // only, and if that also fails it shows the no-image drawable. The
                            // progress bar is hidden in all three outcomes.
                            imageLoader.load(url).resize(targetSizeForBlurImage, targetSizeForBlurImage).transform(new ResizeTransformation(context, pageWidth, pageHeight))
                                    .centerInside().into(imageView, new com.squareup.picasso.Callback() {
                                @Override
                                public void onSuccess() {
                                    progressBar.setVisibility(View.GONE);
                                }

                                @Override
                                public void onError(Exception e) {
                                    imageLoader.load(url).transform(new ResizeTransformation(context, pageWidth, pageHeight)).into(imageView, new com.squareup.picasso.Callback() {
                                        @Override
                                        public void onSuccess() {
                                            progressBar.setVisibility(View.GONE);
                                        }

                                        @Override
                                        public void onError(Exception e) {
                                            progressBar.setVisibility(View.GONE);
                                            imageView.setImageResource(R.drawable.icon_product_no_image);
                                        }
                                    });
                                }
                            });
                        }
                    } else {
                        progressBar.setVisibility(View.GONE);
                        imageView.setImageResource(R.drawable.icon_product_no_image);
                    }
                }

                imageView.setTag(position);
                imageView.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View view) {
                        // Only entries with a null type, meaning plain images, are offered full
                        // screen. The original source is preferred, then src, and entries with
                        // neither are skipped.
                        ArrayList<String> imageUrls = new ArrayList<String>();
                        for (int i = 0; i < images.size(); i++) {
                            if (images.get(i).getType() == null) {
                                String url = images.get(i)
                                        .getOriginalSrc();
                                if (!TextUtils.isEmpty(url)) {
                                    imageUrls.add(url);
                                } else {
                                    url = images.get(i).getSrc();
                                    if (!TextUtils.isEmpty(url)) {
                                        imageUrls.add(url);
                                    }
                                }
                            }
                        }
                        AnalyticsLogger.log("PDPg-ViewPagerAdapter-onClick-image-position-" + position);
                        // With no plain image URLs the click does nothing.
                        if (imageUrls.size() > 0) {
                            // The selected index is looked up by URL, not taken from the pager
                            // position, because video pages are left out of imageUrls and the
                            // indices differ. The lookup is case-insensitive, the last match wins,
                            // and with no match it stays 0. It reads imagePager.getCurrentItem(),
                            // not the clicked position.
                            String imageUrl = images
                                    .get(imagePager.getCurrentItem()).getOriginalSrc();
                            if (TextUtils.isEmpty(imageUrl)) {
                                imageUrl = images
                                        .get(imagePager.getCurrentItem()).getSrc();
                            }

                            int selectedIndex = 0;
                            if (!TextUtils.isEmpty(imageUrl)) {
                                for (int i = 0; i < imageUrls.size(); i++) {
                                    if (!TextUtils.isEmpty(imageUrls.get(i))
                                            && imageUrls.get(i).equalsIgnoreCase(imageUrl)) {
                                        selectedIndex = i;
                                    }
                                }
                            }
                            // The zoom preference defaults to 0 when unset and is passed through
                            // as scalePer.
                            int scalePer = preferences.getInt("image_zoom_in", 0);
                            Intent intent = new Intent(ProductDetailsActivity.this, ProductFullScreenActivity.class);
                            intent.putExtra("position", selectedIndex);
                            intent.putStringArrayListExtra("imageUrls", imageUrls);
                            intent.putExtra("scalePer", scalePer);
                            startActivity(intent);
                            overridePendingTransition(R.anim.shopify_left_in, R.anim.shopify_right_out);
                        }
                    }
                });
            }

            // The root view is the pager's key object, and isViewFromObject matches it by
            // identity.
            imageLayout.setTag(position);
            container.addView(imageLayout);
            return imageLayout;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }
    }
    int previousIndex = 0;
    private boolean hasReviewWidget = false;
    int lastPosition = -1;

    class AddToCartClickListener implements View.OnClickListener
    {

        @Override
        public void onClick(View v)
        {
            if(Build.VERSION.SDK_INT >= 23) {
                performHaptic(v, 6);
            }
            try
            {
                if(isCartLoaded)
                {
                    EditText quantityView = (EditText) findViewById(R.id.product_item_addtocart_total_quantity);
                    // The quantity is read from the field only once the cart is loaded; otherwise
                    // the previous value, initially 1, is used. Non-numeric or empty text throws
                    // here, and the outer catch reports it before any event is dispatched.
                    ProductDetailsActivity.this.quantity = Integer.parseInt(quantityView.getText().toString());

                }


                JSONObject params = new JSONObject();

                String buttonType ="add_to_cart";

                // The event reports "go_to_cart" only when the selected variant is already in the
                // cart; products without variants always report "add_to_cart".
                if(product.getVariantList()!=null && product.getVariantList().size()>0){
                    boolean isVariantPresentInCart = false;
                    Variant variant=  variantHelper.findVariant(product, selectedVariantId);
                    if(variant!=null){
                        isVariantPresentInCart = variant.isAddedToCart();
                    }
                    if(isVariantPresentInCart){
                        buttonType = "go_to_cart";
                    }
                }
                params.put("type", buttonType);
                // The add itself runs only in the completion callback, so a failing integration
                // event stops the add and shows the failure popup instead.
                dispatchIntegrationEvent("cta_click", params, new TaskCallback() {
                    @Override
                    public void onTaskCompleted(Object obje) {
                        try {

                            boolean isValid = isInputValid();
                            if(isValid){
                                // -1 means every option has a value selected; any other value is
                                // the index of an option that still needs a choice.
                                int index = findUnselectedOptionIndex();

                                if(index==-1)
                                {

                                    String variantId = "";

                                    // checking for a variant selected in the product JSON
                                    if(productJson != null &&  !productJson.isNull("product")) {
                                    JSONObject jobject = productJson.getJSONObject("product");
                                    if (!jobject.isNull("selected_variant")) {
                                        variantId = jobject.getString("selected_variant");
                                    }
                                    }

                                    // With no "selected_variant" in the JSON, the selection made
                                    // on this screen is added through addToCart. Otherwise the
                                    // JSON variant wins and the cart item is built here from a
                                    // freshly parsed product.
                                    if (TextUtils.isEmpty(variantId)) {
                                        addToCart(quantity, false, false);

                                    } else {
                                        JSONObject jobject = productJson.getJSONObject("product");

                                        ProductListParser productListParser = new ProductListParser(context);
                                        Utility u = Utility.getInstance(context);
                                        // This local product shadows the field, so the cart item
                                        // uses the JSON copy rather than the product shown on
                                        // screen.
                                        ProductModel product = productListParser.parseProduct(jobject, "", false);
                                        Variant variant = u.getVariantByVariantId(variantId, product.getVariantList());

                                        ShoppingCartItem c = new ShoppingCartItem();
                                        c.setProduct(product);
                                        c.setQuantity(quantity);
                                        c.setVariantIndex(variant.getPosition());
                                        c.setVariant_id(variantId);
                                        c.setSelling_plan_id(selectedPlanId);
                                        c.setSelling_plan_name(sellingPlanName);
                                        c.setAvailQuantity(-1); // not applicable
                                        c.setAvailableForSale(true);
                                        // Null is normalised to an empty string so the cart item
                                        // never carries a null selling plan id.
                                        if(c.getSelling_plan_id()==null){
                                            c.setSelling_plan_id("");
                                        }
                                        // Custom attributes are attached only when at least one is
                                        // present.
                                        if(customAttributes.size()>0) {
                                            c.setCustomAttributes(customAttributes);
                                        }

                                        Bundle b = new Bundle();
                                        b.putString("TAG", getString(R.string.add));

                                        // Without a source page the analytics tag for this screen
                                        // is used.
                                        if (TextUtils.isEmpty(sourcePage))
                                            b.putString("SOURCE PAGE", getString(ecommerce.plobalapps.preview.R.string.tag_analytics_pdp));
                                        else
                                            b.putString("SOURCE PAGE", sourcePage);

                                        if (!TextUtils.isEmpty(currentImageUrl))
                                            b.putString("SOURCE", currentImageUrl);

                                        b.putParcelable(getString(R.string.cart_item), c);
                                        addItemToCart(c, b);
                                    }
                                }else {
                                    String name =  "Product";
                                    // The index can be past the end of the option list; in that
                                    // case the generic name "Product" is shown.
                                    if(productOptions.size()>index)
                                    {
                                        name = productOptions.get(index).getName();
                                    }


                                    Toast toast = Toast.makeText(getApplicationContext(), getString(R.string.please_select) + name, Toast.LENGTH_SHORT);

                                    // The toast sits below the action bar: its default height plus
                                    // 20 pixels from the top.
                                    toast.setGravity(Gravity.TOP|Gravity.CENTER, 0, getResources().getDimensionPixelSize(ecommerce.plobalapps.preview.R.dimen.abc_action_bar_default_height_material)+20);
                                    toast.show();
                                }
                            }


                        }catch (Exception e)
                        {
                            // Exceptions inside the callback are only printed, not sent through
                            // ErrorReportTask like those in the outer block.
                            e.printStackTrace();

                        }
                    }

                    @Override
                    public void onTaskFailed(Object obj) {
                        String errorMsg = getString(R.string.cart_valiaton_failed);
                        loadingLayout.setVisibility(View.GONE);
                        // A String payload replaces the default validation message; any other
                        // payload keeps the default.
                        if(obj!=null && obj instanceof String)
                        {
                            errorMsg = String.valueOf(obj);
                        }
                        showValidationFailedPopup(errorMsg);
                    }
                });

                AnalyticsLogger.log("PDPg-AddToCartClickListener-onClick"+"-variant-id-"+selectedVariantId);

            }catch (Exception e)
            {
                // Any exception before or during dispatch, including a bad quantity, is reported
                // and the click does nothing else.
                new ErrorReportTask(ProductDetailsActivity.this, e, ErrorConstants.ERROR_TYPE,  ErrorConstants.ERROR_SUB_TYPE, ProductDetailsActivity.this.getClass().getSimpleName()).execute();
            }
        }

    }

    /** A gallery page's YouTube player, once it is ready, and the last second it reported. */
    static class YouTubePlayerState {
        YouTubePlayer player;
        float currentSecond;
    }

    /**
     * It handles the click events of wish list button on product details page.
     */
    private class WishListClickListener implements View.OnClickListener
    {

        @Override
        public void onClick(View v)
        {

            if(AppConfig.ConfigFlags.loginRequired) {
                if(networkUtils.isConnected()){
                    boolean load = true;

                    // Adding to the wish list needs a logged-in user with a loaded customer;
                    // otherwise the login screen opens with request code 900 and nothing is
                    // dispatched on this click.
                    if (!Utility.getInstance(context).IsUserLoggedIn() || SDKUtility.getCustomer() == null) {
                        hasReviewWidget = true;
                        Intent intent = new Intent(ProductDetailsActivity.this, LoginActivity.class);
                        intent.putExtra("is_guest_login", false);
                        intent.putExtra("isFromPlaceOrder", true);
                        intent.putExtra(getString(R.string.tag_analytics_macro_source_screen),
                                getString(ecommerce.plobalapps.preview.R.string.tag_analytics_pdp));
                        startActivityForResult(intent, 900);
                        overridePendingTransition(R.anim.shopify_right_in, R.anim.shopify_left_out);

                        load = false;
                    }
                    if (load) {
                        Bundle b = new Bundle();
                        b.putString("TAG", getString(R.string.add));
                        b.putParcelable(getString(R.string.wish_list), product);
                        //need to send default variant id for cross sell
                        int index = findUnselectedOptionIndex();
                        if(index==-1){
                            if(!TextUtils.isEmpty(selectedVariantId)) {
                                b.putString("VARIANT", selectedVariantId);
                            }

                            // The tag holds the icon's state before the toggle, so the action
                            // receives "unlike" when adding and "like" when removing.
                            b.putString("imageTag",wishListIcon.getTag().toString());
                            sendServiceRequest(10, b);
                            // The icon, its tag and the message are flipped right away, without
                            // waiting for the wish list action to finish.
                            if (wishListIcon.getTag().toString().equalsIgnoreCase("unlike")) {
                                wishListIcon.setTag("like");
                                Bitmap bitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.like_icon_hover);
                                wishListIcon.setImageBitmap(bitmap);
                                showMessage(getResources().getString(R.string.adding_to_wishlist));

                            } else {
                                Bitmap bitmap2 = BitmapFactory.decodeResource(context.getResources(), R.drawable.like_icon);
                                wishListIcon.setImageBitmap(bitmap2);
                                wishListIcon.setTag("unlike");
                                showMessage(getResources().getString(R.string.remove_from_wishlist));
                            }

                        }else {
                            String name =  "Product";
                            if(productOptions.size()>index)
                            {
                                name = productOptions.get(index).getName();
                            }


                            Toast toast = Toast.makeText(getApplicationContext(), getString(R.string.please_select) + " " + name, Toast.LENGTH_SHORT);

                            toast.setGravity(Gravity.TOP|Gravity.CENTER, 0,
                                    getResources().getDimensionPixelSize(ecommerce.plobalapps.preview.R.dimen.abc_action_bar_default_height_material)
                                            +20);

                            toast.show();

                        }

                    }
                }else{
                    showMessage(getString(R.string.internet_unavailble));
                }
            }
            else {

                // The message here depends on inWishlist, which this listener never changes, so
                // repeated clicks show the same message until something else updates it.
                if(!inWishlist){
                    //adding to wish list
                    showMessage(getResources().getString(R.string.adding_to_wishlist));
                }else {
                    //removing from wishlist
                    showMessage(getResources().getString(R.string.remove_from_wishlist));
                }

                AnalyticsLogger.log("PDPg-WishListClickListener-onClick");
                // No variant id is sent on this path, so no option needs to be selected first.
                Bundle b = new Bundle();
                b.putString("TAG", getString(R.string.add));
                b.putParcelable(getString(R.string.wish_list), product);
                sendServiceRequest(10, b);
            }
        }
    }
}
