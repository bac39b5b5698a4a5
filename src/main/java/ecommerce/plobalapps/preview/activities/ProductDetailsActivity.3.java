package ecommerce.plobalapps.preview.activities;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.renderscript.Allocation;
import android.renderscript.Element;
import android.renderscript.RenderScript;
import android.renderscript.ScriptIntrinsicBlur;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import androidx.viewpager.widget.ViewPager;
import com.shopify.buy3.Storefront;
import com.squareup.picasso.Transformation;
import ecommerce.plobalapps.preview.R;
import ecommerce.plobalapps.preview.cache.AnalyticsLogger;
import ecommerce.plobalapps.preview.cache.AnalyticsTracker;
import ecommerce.plobalapps.preview.cache.AppDetailsProvider;
import ecommerce.plobalapps.preview.view.CustomVideoPlayer;
import ecommerce.plobalapps.shopify.buy3.callbacks.ShopifyCallbacks;
import ecommerce.plobalapps.shopify.buy3.client.ShopifyClient;
import ecommerce.plobalapps.shopify.buy3.requests.ProductByIdRequest;
import ecommerce.plobalapps.shopify.common.SDKUtility;
import ecommerce.plobalapps.shopify.common.Utility;
import java.util.ArrayList;
import java.util.HashMap;
import org.json.JSONObject;
import plobalapps.android.baselib.callbacks.ActivityCallbacks;
import plobalapps.android.baselib.model.ConfigModel;
import plobalapps.android.baselib.model.ImageInfo;
import plobalapps.android.baselib.model.LocalCart;
import plobalapps.android.baselib.model.ProductModel;
import plobalapps.android.baselib.model.Variant;
import plobalapps.android.baselib.utils.AppConfig;
import plobalapps.android.baselib.utils.CartHelper;
import plobalapps.android.baselib.utils.ErrorConstants;
import plobalapps.android.baselib.utils.ErrorReportTask;

public class ProductDetailsActivity extends BaseActivity implements ActivityCallbacks {

    public static boolean isActive = false;

    private ArrayList<ProductModel> relatedProducts;
    private HashMap<String, String> optionLabels;
    private HashMap<String, Variant> selectedVariants;

    private Context context = null;

    private LinearLayout contentLayout;
    private ViewPager imagePager;
    private RelativeLayout loadingLayout;
    private WebView descriptionWebView;
    private TextView cartCountView, shopTheLookPrice;
    int pageIndex = 0;
    RelativeLayout contentLayout2;

    int retryCount = 0;
    private int currentImageIndex = 0;
    private String selectedVariantId = "";
    private String productHandle = "";
    private ProductModel product = null;
    private ArrayList<Storefront.HasMetafieldsIdentifier> metafieldIdentifiers;
    private HashMap<String, HashMap<Variant, String[]>> savedVariantSelections;
    private boolean isDescriptionExpanded = false;
    private boolean showOutOfStock = true;
    private boolean autoSelectFirstPage = false;

    private long lastSyncTime = 0;
    private AppDetailsProvider analyticsHelper;
    private String currentImageUrl = "";
    private String sourcePage = "";
    private boolean fromPlpAddToCart = false;
    int selectedIndex = -1;

    private final LocalCart localCart = LocalCart.getInstance();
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
                    configmodel = analyticsHelper.getShopTheLookConfig(ProductDetailsActivity.this,product);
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
            if (AppConfig.limeSpot.enabled) {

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
           if(AppConfig.limeSpot.enabled){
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
            eventTracker.trackMacroEvent(macroProperties, data);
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
                        featureInfo.put("feature_name", eventTracker.getFeatureName(getString(R.string.config_shop_cart)));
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

    /**
     * Picasso transformation that returns a blurred copy of the loaded image.
     */
    public class BlurTransformation implements Transformation {
        private RenderScript renderScript;

        public BlurTransformation(Context context) {
            renderScript = RenderScript.create(context);
        }

        @Override
        public Bitmap transform(Bitmap source) {
            // Makes a mutable ARGB_8888 copy, which matches the U8_4 element used by the blur
            // script and can be written back into.
            Bitmap blurred = source.copy(Bitmap.Config.ARGB_8888, true);
            Allocation input = Allocation.createFromBitmap(renderScript, blurred,
                    Allocation.MipmapControl.MIPMAP_FULL, Allocation.USAGE_SHARED);
            Allocation output = Allocation.createTyped(renderScript, input.getType());
            ScriptIntrinsicBlur blur = ScriptIntrinsicBlur.create(renderScript, Element.U8_4(renderScript));
            blur.setInput(input);
            // 25 is the largest radius ScriptIntrinsicBlur accepts.
            blur.setRadius(25f);
            blur.forEach(output);
            output.copyTo(blurred);
            // Picasso requires the source to be recycled when a different bitmap is returned.
            source.recycle();
            return blurred;
        }

        @Override
        public String key() {
            // The key is fixed, so every image blurred this way is cached under the same
            // transformation key.
            return "blur";
        }
    }

    class ShareClickListener implements View.OnClickListener {
        @Override
        public void onClick(View view) {
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                // The share animation runs only on API 23 and above. Sharing itself runs on every
                // version.
                animateView(view, 6);
            }
            AnalyticsTracker.instance.shareProduct(ProductDetailsActivity.this,product,getString(R.string.tag_analytics_pdp));
            AnalyticsLogger.log("PDPg-ShareProductClickListener-onClick-id-" + product.getProduct_id());
        }
    }

    // Routes service replies to their handlers by message code
    private class IncomingHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 10:
                    handleRefreshResponse(msg);
                    break;
                case 16:
                    handleLoginResult(msg);
                    break;
                case 31:
                    handleValidateResponse(msg);
                    break;
                case 43:
                    startBuyNowCheckout(msg);
                    break;
                case 50:
                    loadDescription(msg);
                    break;
                case 59:
                    showRelatedProducts(msg);
                    break;
                default:
                    super.handleMessage(msg);
                    break;
            }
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
            eventTracker.startScreen(getString(R.string.tag_analytics_pdp),this);
        } catch (Exception e) {
            new ErrorReportTask(this, e, ErrorConstants.reportAppId,
                    ErrorConstants.reportDetails , getClass().getSimpleName()).execute();
        }
    }

    }
