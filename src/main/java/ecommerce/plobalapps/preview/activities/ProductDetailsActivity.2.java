package ecommerce.plobalapps.preview.activities;

import android.animation.AnimatorInflater;
import android.animation.AnimatorSet;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Messenger;
import android.renderscript.Allocation;
import android.renderscript.Element;
import android.renderscript.RenderScript;
import android.renderscript.ScriptIntrinsicBlur;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewTreeObserver;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.chahinem.pageindicator.PageIndicator;
import com.g.b.ae;
import ecommerce.plobalapps.preview.R;
import ecommerce.plobalapps.preview.cache.AnalyticsLogger;
import ecommerce.plobalapps.preview.cache.AnalyticsTracker;
import ecommerce.plobalapps.preview.cache.AppDetailsProvider;
import ecommerce.plobalapps.preview.view.CustomVideoPlayer;
import ecommerce.plobalapps.shopify.common.CartService;
import ecommerce.plobalapps.shopify.common.SDKUtility;
import ecommerce.plobalapps.shopify.common.Utility;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.LinkedHashMap;
import org.json.JSONObject;

import plobalapps.android.baselib.callbacks.ActivityCallbacks;
import plobalapps.android.baselib.utils.AppConfig;
import plobalapps.android.baselib.config.AppConfigManager;
import plobalapps.android.baselib.config.VariantIndexHelper;
import plobalapps.android.baselib.customView.DotProgressBar;
import plobalapps.android.baselib.model.ImageInfo;
import plobalapps.android.baselib.model.IntegrationsModel;
import plobalapps.android.baselib.model.ProductModel;
import plobalapps.android.baselib.model.Variant;

public class ProductDetailsActivity extends ecommerce.plobalapps.preview.activities.BaseActivity implements ActivityCallbacks {
    private ScrollView scrollView;
    private ViewPager imagePager; //swipable images
    private LinearLayout optionsLayout;
    private LinearLayout contentLayout;
    private RelativeLayout loadingLayout;
    private RelativeLayout bottomBar;
    private RelativeLayout bottomAddToCartLayout;
    private RelativeLayout addToCartContainer;
    private RelativeLayout addToCartLayout;
    private DotProgressBar progressBar, progressBar2, imageLoadingProgress;
    private PageIndicator pageIndicator;
    private RelativeLayout indicatorLayout; //holds the page indicator
    private LinearLayout bottomContainer; //share and like actions
    private LinearLayout descriptionLayout; //sticker layout
    private TextView compareAtPriceText; //sticker title
    private TextView priceText;
    private TextView comparePriceText;
    private View divider;
    private TextView availabilityText;
    public static ProductDetailsActivity sInstance;
    public static boolean isActive;
    boolean hasRelatedLoader;
    private boolean autoPlay;
    private Messenger messenger;
    private WebView descriptionWebView;
    private TextView bottomBuyNowButton;
    private TextView discountedPriceTextView, discountPercentTextView ;
    private RelativeLayout buttonLayout;
    private LinearLayout additionalLabelLayout;
    private LayoutInflater layoutInflater;
    private RelativeLayout descriptionLayout2;
    private TextView badgeText, bottomBarText, shopTheLookPrice, shippingText, bottomVariantTextView;
    private RatingBar ratingBar;
    private LinearLayout badgesLayout;
    private LinearLayout bottomActionsLayout;
    private LinkedHashMap<String, String> customAttributes;
    private HashMap<String, String> orderAttributes;
    private HashMap<String, String> optionNames;
    private ViewPager.OnPageChangeListener pageChangeListener;
    private ArrayList<IntegrationsModel> integrations;
    private JSONObject cartJson;
    RelativeLayout contentLayout2;
    private AppDetailsProvider analyticsHelper;
    private AppConfigManager appConfigManager;


    private ImageView backgroundImageView;
    private ProductImagesAdapter thumbnailAdapter;
//YouTube players by page position
    private HashMap<Integer, com.pierfrancescosoffritti.androidyoutubeplayer.core.a.a_2> youtubePlayers;
    private HashMap<String, String> checkoutHooks;

    private LinearLayout belowImagesContainer;//top layout
    private LinearLayout belowOptionsContainer;//Middle layout
    private LinearLayout belowImageGalleryLayout;//below image gallery layout
    private LinearLayout belowHeaderLayout;//below header layout
    private Context context = null;
    int pageIndex = 0;

    private RecyclerView imagesList;
    int retryCount = 0;
    private ArrayList<String> attributeNames;
    SDKUtility sdkUtility;
    private int currentImageIndex = 0;
    private HashMap<String, String> optionLabels;

    private String productId = "";
    private ProductModel product = null;
    private VariantIndexHelper variantHelper;
    private Bitmap likeIcon = null;
    private Bitmap blurredBitmap = null;
    private AnimatorSet cartAnimator;
    private CartService cartService;
    private WishListClickListener wishlistClickListener = null;
    private AddToCartClickListener addToCartClickListener = null;
    private ShareClickListener shareClickListener = null;
    private ImageView optionIcon1 = null;
    private ImageView optionIcon3 = null;
    private ImageView optionIcon4 = null;
    private TextView bottomAddToCartButton, addToCartButton;
    private boolean isTransparentBackground = false;
    private String addToCartText = "";
    private boolean showOutOfStock = true;
    private boolean autoSelectFirstPage = false;
    private boolean showPrice = true;

    private boolean isWishlistEnabled = true;
    private boolean isShareEnabled = true;
    private int selectedOptionIndex = 0;
    private String selectedOptionName ="";
    private String defaultOptionName ="";
    private String ctaType = "no_padding";
    private String thumbnailStyle = "";
    private ImageView addToCartIcon, bottomAddToCartIcon, arrowIcon, bottomArrowIcon ;
    private ImageView bagIcon;

    private HashMap<String, Variant> selectedVariants;
    private long lastRequestTime;
    /**
     * -1 sits below every list position.
     */
    int selectedIndex = -1;
    private RelativeLayout imagesContainerLayout;


    /**
     * Keyed by string, with each variant mapped to a string array.
     */
    private HashMap<String, HashMap<Variant, String[]>> savedVariantSelections;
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
        hasRelatedLoader = prefs.getBoolean(getString(R.string.tag_shopify_currency), false);
        isTransparentBackground = prefs.getBoolean(getString(R.string.tag_analytics_pdp) + "is_transparent_bg", false);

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

        analyticsHelper = AppDetailsProvider.getInstance();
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
        pageIndicator.setSelectedColor(uiConfig.getThemeColor());

        //mark original price with strikethrough
        comparePriceText.setPaintFlags(comparePriceText.getPaintFlags() |
                Paint.STRIKE_THRU_TEXT_FLAG);

        //initialise wishlist icon accordingly
        likeIcon = BitmapFactory.decodeResource(context.getResources(), R.drawable.like_icon);
        blurredBitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.like_icon_hover);

        wishlistClickListener = new WishListClickListener();
        optionIcon1 = findViewById(R.id.imageview_wish_icon);
        backgroundImageView =  findViewById(R.id.product_background_image);
        optionIcon4 = findViewById(R.id.pdp_share_like_share_iv);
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
        optionIcon1.setTag("unlike");
        cartAnimator = (AnimatorSet) AnimatorInflater.loadAnimator(getApplicationContext(), R.animator.flip);
        addToCartClickListener = new AddToCartClickListener();
        shareClickListener = new ShareClickListener();
        optionIcon4.setOnClickListener(shareClickListener);
        bottomBar = findViewById(R.id.rl_bottom_pre_order);

        bagIcon = findViewById(R.id.iv_bottom_pre_order_icon);

        addToCartLayout = findViewById(R.id.rl_bottom_buy_now);
        addToCartLayout.setOnClickListener(buyNowListener);

        ImageView buyNowIcon = findViewById(R.id.iv_bottom_buy_now_icon);
        buyNowIcon.setColorFilter(ContextCompat.getColor(this, R.color.solid_style_text_color));

        optionIcon1 =  findViewById(R.id.imageview_wish_icon);
        optionIcon1.setOnClickListener(wishlistClickListener);
        bottomBar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                performClickFeedback(v, 16);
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
        pageChangeListener = new ViewPager.OnPageChangeListener() {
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
                                if (youtubePlayers != null && youtubePlayers.containsKey(currentImageIndex)) {
                                    com.pierfrancescosoffritti.androidyoutubeplayer.core.player.b_2 youTubePlayer = youtubePlayers.get(currentImageIndex).a;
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
                                            if (youtubePlayers != null && youtubePlayers.containsKey(position)) {
                                                com.pierfrancescosoffritti.androidyoutubeplayer.core.a.a_2 holder1 = youtubePlayers.get(position);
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

        imagePager.addOnPageChangeListener(pageChangeListener);
        try {
            JSONObject jsonObject;
            // The JSON string stored under "cta_type" supplies "type" and "variants_option".
            // Missing keys keep "no_padding" and an empty default option name.
            String actions = prefs.getString("cta_type", "");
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
            autoPlay = prefs.getBoolean("video_config", false);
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
                if (scrollY > uiConfig.getScreenHeight()/3) {
                    if (imageInfos != null && imageInfos.size() > 0) {
                        ImageInfo info = imageInfos.get(currentImageIndex);

                        if (!TextUtils.isEmpty(info.getType()) && info.getType().equals("video")) {
                            View view = findViewByTag(currentImageIndex);
                            final CustomVideoPlayer customVideoPlayer = (CustomVideoPlayer) view.findViewById(R.id.customVideoPlayer);
                            customVideoPlayer.d();
                        } else if (!TextUtils.isEmpty(info.getType()) && info.getType().equals("youtube")) {
                            if (youtubePlayers != null && youtubePlayers.containsKey(currentImageIndex)) {
                                com.pierfrancescosoffritti.androidyoutubeplayer.core.player.b_2 youTubePlayer = youtubePlayers.get(currentImageIndex).a;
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
                            if (youtubePlayers != null && youtubePlayers.containsKey(currentImageIndex)) {
                                com.pierfrancescosoffritti.androidyoutubeplayer.core.player.b_2 youTubePlayer = youtubePlayers.get(currentImageIndex).a;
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


    /**
     * Blurs the given bitmap and hands back a new one. The bitmap passed in is recycled, so the
     * caller must not touch it afterwards.
     */
    public class BlurTransformation implements ae {
        private RenderScript renderScript;

        /**
         * One RenderScript context is created per instance, not per bitmap.
         */
        public BlurTransformation(Context context) {
            renderScript = RenderScript.create(context);
        }

        @Override
        public Bitmap a(Bitmap bitmap) {
            // A mutable ARGB_8888 copy lets the result be written back into a bitmap. It also
            // matches the U8_4 element the blur script uses.
            Bitmap blurredBitmap = bitmap.copy(Bitmap.Config.ARGB_8888, true);
            Allocation input = Allocation.createFromBitmap(renderScript, blurredBitmap, Allocation.MipmapControl.MIPMAP_FULL, Allocation.USAGE_SHARED);
            Allocation output = Allocation.createTyped(renderScript, input.getType());
            ScriptIntrinsicBlur script = ScriptIntrinsicBlur.create(renderScript, Element.U8_4(renderScript));
            script.setInput(input);
            // 25 is the largest radius ScriptIntrinsicBlur accepts.
            script.setRadius(25f);
            script.forEach(output);
            // This must come after forEach. The input allocation was built from this same bitmap,
            // and the copy overwrites its pixels with the blurred output.
            output.copyTo(blurredBitmap);
            bitmap.recycle();
            return blurredBitmap;
        }

        @Override
        public String a() {
            return "blur";
        }
    }

}
