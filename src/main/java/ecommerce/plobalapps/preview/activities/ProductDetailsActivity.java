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
import plobalapps.android.baselib.helpers.AppConfigManager;
import plobalapps.android.baselib.helpers.AppDataHelper;
import plobalapps.android.baselib.helpers.ErrorConstants;
import plobalapps.android.baselib.helpers.ErrorReportTask;
import plobalapps.android.baselib.callbacks.ActivityCallbacks;
import plobalapps.android.baselib.callbacks.TaskCallback;
import plobalapps.android.baselib.model.ImageInfo;
import plobalapps.android.baselib.model.IntegrationsModel;
import plobalapps.android.baselib.model.LocalCart;
import plobalapps.android.baselib.model.ProductModel;
import plobalapps.android.baselib.model.ProductOptions;
import plobalapps.android.baselib.model.Variant;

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
        animateView(v, 6);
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

  public static boolean isForeground;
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
  private ValueCallback<Uri[]> filePathCallback;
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
  private ViewPager.f pagerListener;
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
  int selectedOptionIndex = -1;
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
      updateCartBadge();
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
        animateView(v, 6);
      }
      try {
        // The preference key is the analytics tag with "subscription" appended. A missing entry
        // reads as "" and leaves subscriptions hidden.
        String subJson = sharedPreferences.getString(getString(ecommerce.plobalapps.preview.R.string.tag_analytics_pdp) + "subscription", "");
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
                      int unselectedIndex = getUnselectedOptionIndex();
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
}
