package ecommerce.plobalapps.preview.activities;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.renderscript.Allocation;
import android.renderscript.Element;
import android.renderscript.RenderScript;
import android.renderscript.ScriptIntrinsicBlur;
import android.text.TextUtils;
import android.view.View;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.chahinem.pageindicator.PageIndicator;
import com.g.b.ae;
import com.shopify.buy3.Storefront;
import ecommerce.plobalapps.preview.R;
import ecommerce.plobalapps.preview.cache.AnalyticsLogger;
import ecommerce.plobalapps.preview.cache.AnalyticsTracker;
import ecommerce.plobalapps.preview.cache.AppDetailsProvider;
import ecommerce.plobalapps.shopify.buy3.callbacks.ShopifyCallbacks;
import ecommerce.plobalapps.shopify.buy3.client.ShopifyClient;
import ecommerce.plobalapps.shopify.buy3.requests.ShopifyBuyHelper;
import ecommerce.plobalapps.shopify.common.GetConfigHandler;
import ecommerce.plobalapps.shopify.common.SDKUtility;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import plobalapps.android.baselib.callbacks.ActivityCallbacks;
import plobalapps.android.baselib.customView.DotProgressBar;
import plobalapps.android.baselib.customView.PAGridLayoutManager;
import plobalapps.android.baselib.errors.ErrorConstants;
import plobalapps.android.baselib.errors.ErrorReportTask;
import plobalapps.android.baselib.model.ConfigModel;
import plobalapps.android.baselib.model.IntegrationsModel;
import plobalapps.android.baselib.model.ProductModel;

public class ProductDetailsActivity extends BaseActivity implements ActivityCallbacks {

    private ProductModel product = null;
    private Context context = null;

    private String selectedVariantId = "";
    private String selectedVariantTitle = "";
    private boolean isWishlisted = false;
    private boolean isReviewsLoaded = false;

    private int loadedProductCount;
    private ArrayList<ProductModel> relatedProducts;
    private boolean showBuyNow = true;


    private ArrayList<Storefront.HasMetafieldsIdentifier> metafieldIdentifiers;
    private ArrayList<String> imageUrls;


    private boolean isRefreshing;

    private boolean showDescription = true;
    private boolean isAddToCartEnabled = true;

    int initialPosition = 0;
    int currentPosition = 0;
    int selectedIndex = -1;
    long startTime = 0L;


    public class BlurTransformation implements ae {

        private RenderScript rs;

        public BlurTransformation(Context context) {
            super();
            // One RenderScript context is created per instance and reused for every bitmap it
            // blurs.
            rs = RenderScript.create(context);
        }

        @Override
        public Bitmap a(Bitmap bitmap) {

            // The copy is mutable and ARGB_8888, which matches the four-channel U8_4 element the
            // blur script uses. That lets the result be copied straight back into it.
            Bitmap blurredBitmap = bitmap.copy(Bitmap.Config.ARGB_8888, true);

            // Allocate memory for Renderscript to work with
            Allocation input = Allocation.createFromBitmap(
                    rs,
                    blurredBitmap,
                    Allocation.MipmapControl.MIPMAP_FULL,
                    Allocation.USAGE_SHARED
            );
            // The output has the same type as the input, so copyTo below fits the bitmap exactly.
            Allocation output = Allocation.createTyped(rs, input.getType());

            // Load up an instance of the specific script that we want to use.
            ScriptIntrinsicBlur script = ScriptIntrinsicBlur.create(rs, Element.U8_4(rs));
            script.setInput(input);

            // Set the blur radius
            script.setRadius(25f);

            // Start the ScriptIntrinsicBlur
            script.forEach(output);

            // Copy the output to the blurred bitmap
            output.copyTo(blurredBitmap);

            // The source bitmap is recycled here, so the caller must not use it after this call.
            bitmap.recycle();

            return blurredBitmap;
        }

        @Override
        public String a() {
            // The same constant is returned for every instance.
            return "blur";
        }
    }


    public static boolean isActive;


    private boolean autoSelectFirstPage = false;


    private JSONObject confirmationPopupConfig;
    private ViewPager imagePager;
    private PageIndicator pageIndicator;


    private RecyclerView imagesList;
    private DotProgressBar progressBar2;
    private RelativeLayout indicatorLayout;
    private String thumbnailStyle = "";
    private String thumbnailPosition = "";
    private ShopTheLookAdapter shopTheLookAdapter;
    private JSONObject customerJson;
    private LinearLayout badgesLayout;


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
                String promos = sharedPreferences.getString(context.getString(R.string.tag_analytics_pdp).toString() + "promo", "");
                try {
                    // When PDPreviews is absent, the empty string fails to parse, and the badges
                    // keep their current visibility.
                    JSONObject obj = new JSONObject(sharedPreferences.getString("PDPreviews", ""));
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
                        String primaryColor = sharedPreferences.getString(getString(R.string.pdp_page_indicator_color), "");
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


                String subscription = sharedPreferences.getString(getString(R.string.tag_analytics_pdp) + "subscription", "");

                if (!TextUtils.isEmpty(subscription)) {
                    try {
                        JSONObject object = new JSONObject(subscription);
                        if (object.has("integration_type")) {
                            product.setSubscriptionType(object.getString("integration_type"));
                            sharedPreferences.edit().putString(getString(R.string.tag_analytics_pdp) + "SubscriptionType", object.getString("integration_type")).apply();
                        } else {
                            product.setSubscriptionType("native");
                            sharedPreferences.edit().putString(getString(R.string.tag_analytics_pdp) + "SubscriptionType", "native").apply();
                        }
                        if (object.has("show") && !object.isNull("show")) {
                            product.setSubscriptionEnabled(object.getBoolean("show"));
                            sharedPreferences.edit().putBoolean(getString(R.string.tag_analytics_pdp) + "EnabledSubscription", object.getBoolean("show")).apply();
                        } else {
                            product.setSubscriptionEnabled(false);
                            sharedPreferences.edit().putBoolean(getString(R.string.tag_analytics_pdp) + "EnabledSubscription", false).apply();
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
                    sharedPreferences.edit().putBoolean(getString(R.string.tag_analytics_pdp) + "EnabledSubscription", false).apply();
                }

                try {
                    // A product without full details is fetched again. Otherwise shop-the-look
                    // only starts when no refresh is in progress. Setting isRefreshing keeps a
                    // repeated config from starting a second round of requests.
                    if (!product.isAllDetailsAvailable()) {
                        fetchProduct();
                    } else {
                        ConfigModel inputConfig2 = analyticsHelper.getProductConfig(ProductDetailsActivity.this, product);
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
    private ArrayList<IntegrationsModel> crossSellIntegrations;
    private IntegrationsModel integrationModel;


    private AppDetailsProvider analyticsHelper;

    RelativeLayout contentLayout2;
    private JSONObject layoutConfig;
    private JSONObject iconConfig;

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




    private class MessageHandler extends Handler {

        @Override
        public void handleMessage(Message msg) {

            // Codes not handled below fall through to the default Handler behaviour.
            switch (msg.what) {

                case 10:
                    handleLoginResult(msg);
                    break;


                case 16:
                    showRelatedProducts(msg);
                    break;

                case 31:
                    startBuyNowCheckout(msg);
                    break;

                case 43:
                    handleRefreshResponse(msg);
                    break;


                case 50:
                    loadDescription(msg);
                    break;


                case 59:
                    handleValidateResponse(msg);
                    break;

                default:
                    super.handleMessage(msg);
            }
        }
    }

    class ShareClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            // On API 23 and above, the permission request is made first. The share call still runs
            // in the same click, without waiting for a result.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                requestPermission(v, 6);
            }
            AnalyticsTracker.INSTANCE.shareProduct(ProductDetailsActivity.this, product, getString(R.string.tag_analytics_pdp));
            AnalyticsLogger.log("PDPg-ShareProductClickListener-onClick-id-" + product.getProduct_id());
        }
    }

    private float itemSpacing = 0f;


    private class FileChooserChromeClient extends WebChromeClient {
        public FileChooserChromeClient() {
        }

        /**
         * Any earlier chooser callback is answered with null before the new one is stored. WebView
         * expects each callback to be invoked exactly once, and an unanswered one can stop later
         * file choosers from opening. Returning true tells WebView this client will deliver the
         * result itself.
         */
        @Override
        public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, FileChooserParams fileChooserParams) {
            // Double check that we don't have any existing callbacks
            if (fileChooserCallback != null) {
                fileChooserCallback.onReceiveValue(null);
                fileChooserCallback = null;
            }
            fileChooserCallback = filePathCallback;
            return true;
        }
    }
}
