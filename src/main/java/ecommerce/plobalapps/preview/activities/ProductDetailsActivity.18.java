package ecommerce.plobalapps.preview.activities;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.renderscript.Allocation;
import android.renderscript.Element;
import android.renderscript.RenderScript;
import android.renderscript.ScriptIntrinsicBlur;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import androidx.core.content.ContextCompat;
import androidx.viewpager.widget.ViewPager;
import com.g.b.ae;
import ecommerce.plobalapps.preview.R;
import ecommerce.plobalapps.preview.cache.AnalyticsLogger;
import ecommerce.plobalapps.preview.cache.AnalyticsTracker;
import ecommerce.plobalapps.preview.cache.AppDetailsProvider;
import ecommerce.plobalapps.preview.fragments.AttributesDialogFragment;
import ecommerce.plobalapps.preview.fragments.WebDialogFragment;
import ecommerce.plobalapps.shopify.api.ShopifyBuyHelper;
import ecommerce.plobalapps.preview.activities.CartEventTracker;

import io.a.h_2;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import plobalapps.android.baselib.ImageLoaderFactory;
import plobalapps.android.baselib.utils.AppConfig;
import plobalapps.android.baselib.callbacks.ActivityCallbacks;
import plobalapps.android.baselib.callbacks.TaskCallback;
import plobalapps.android.baselib.customView.DotProgressBar;
import plobalapps.android.baselib.model.AddressModel;
import plobalapps.android.baselib.model.ConfigModel;
import plobalapps.android.baselib.model.ImageInfo;
import plobalapps.android.baselib.model.IntegrationsModel;
import plobalapps.android.baselib.model.ProductModel;
import plobalapps.android.baselib.model.Variant;

public class ProductDetailsActivity extends BaseActivity implements ActivityCallbacks {

    private Context context = null;
    private ViewPager imagePager;
    private RelativeLayout imagesContainerLayout;
    private TextView compareAtPriceText;
    private LinearLayout descriptionLayout;
    private DotProgressBar imageLoadingProgress;

    int pageIndex = 0;
    int retryCount = 0;
    private String emptyText = "";
    private ProductModel product = null;
    private Variant selectedVariant = null;

    private ImageView optionIcon3 = null;


    /**
     * Quantity starts at 1 and is what the cart payload and every analytics event report.
     */
    private int quantity = 1;
    int selectedIndex = -1;
    private ImageView bagIcon;
    private RelativeLayout bottomBar;
    private TextView bottomBarText;
    private JSONObject iconConfig;
    private LinearLayout bottomContainer;
    private RelativeLayout indicatorLayout;
    private RelativeLayout buttonLayout;
    private JSONObject buttonConfig;
    private RelativeLayout bottomAddToCartLayout;
    RelativeLayout contentLayout2;
    private RelativeLayout addToCartLayout;
    private ArrayList<String> attributeNames;
    private AttributesDialogFragment activeFragment;
    private LinkedHashMap<String, String> customAttributes;
    private ArrayList<IntegrationsModel> integrations;
    private HashMap<String, String> checkoutHooks;
    boolean hasRelatedLoader;
    private HashMap<String, String> orderAttributes;

    public class BlurTransformation implements  ae {
        private RenderScript renderScript;

        public BlurTransformation(Context context) {
            this.renderScript = RenderScript.create(context);
        }

        @Override
        public Bitmap a(Bitmap source) {
            // A mutable ARGB_8888 copy is needed because the blur writes back into this bitmap and
            // its pixels are shared with the input allocation.
            Bitmap blurredBitmap = source.copy(Bitmap.Config.ARGB_8888, true);

            // Allocate memory for Renderscript to work with
            Allocation input = Allocation.createFromBitmap(
                    renderScript,
                    blurredBitmap,
                    Allocation.MipmapControl.MIPMAP_FULL,
                    Allocation.USAGE_SHARED
            );
            Allocation output = Allocation.createTyped(renderScript, input.getType());

            // Load up an instance of the specific script that we want to use.
            ScriptIntrinsicBlur script = ScriptIntrinsicBlur.create(renderScript, Element.U8_4(renderScript));
            script.setInput(input);

            // Set the blur radius
            script.setRadius(25f);

            // Start the ScriptIntrinisicBlur
            script.forEach(output);

            // Copy the output to the blurred bitmap
            output.copyTo(blurredBitmap);

            // The source is recycled once it has been copied, so callers must use only the
            // returned bitmap.
            source.recycle();

            return blurredBitmap;
        }

        @Override
        public String a() {
            // This fixed name is the same for every instance, whatever context it was built with.
            return "blur";
        }
    }

    private class HostWebViewClient extends WebViewClient {

        String host;

        HostWebViewClient(String hostName) {
            host = hostName;
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            String host = Uri.parse(url).getHost();
            if (host != null && host.equals(this.host)) {
                return false;
            }
            return false;
        }


        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            // The WebView is revealed only once the page has finished, so a partly loaded page is
            // not shown.
            view.setVisibility(View.VISIBLE);
            progressBar.setVisibility(View.GONE);

        }

        @Override
        public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
            // On error the progress bar is hidden, but the WebView's visibility is left unchanged.
            progressBar.setVisibility(View.GONE);
            super.onReceivedError(view, request, error);
        }
    }


    class ShareClickListener implements View.OnClickListener {

        @Override
        public void onClick(View view) {
            // The permission check runs only on M and later. The analytics below are logged
            // whether or not it succeeds, and product must be non-null.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
                checkRuntimePermission(view, 6);
            AnalyticsTracker.INSTANCE.shareProduct(ProductDetailsActivity.this, product,getString(R.string.tag_analytics_pdp));
            AnalyticsLogger.log("PDPg-ShareProductClickListener-onClick-id-" + product.getProduct_id());

        }
    }

    private class MessageHandler extends Handler {

        @Override
        public void handleMessage(Message msg) {

            // Each what value is routed to its own handler. Unknown values go to the default
            // Handler handling.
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
            }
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
            JSONObject configObject = appDetailsProviderInstance.buildRequestPayload(getApplicationContext(), (AddressModel) null);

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

                    shopifyActionRequest.toObservable().a(io.a.a.b.a_2.a())
                            .b(io.a.i.a_2.c())
                            .a(new h_2() {
                                @Override
                                public void onSubscribe(io.a.b.b_2 d) {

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
        CartEventTracker.logEvent(eventName, eventProperties);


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

        CartEventTracker.logEvent(eventName, firebaseEventProperties);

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


        CartEventTracker.logEvent(eventName, afEventProperties);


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
                    if(AppConfig.analyticsProperties.containsKey("Source")){
                        AppConfig.analyticsProperties.remove("Source");
                    }
                    if(buttonConfig.has("behaviour")){
                        if(!buttonConfig.getString("behaviour").equalsIgnoreCase("add_to_cart")){
                            AppConfig.analyticsProperties.put("Source", buttonConfig.getString("title"));
                        }
                    }else {
                        AppConfig.analyticsProperties.put("Source", buttonConfig.getString("title"));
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
            String remoteConfig = sharedPreferences.getString("product_image_sticker", "");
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
                                                        ImageLoaderFactory.get(context).a(imageUrl)
                                                                .a(optionIcon3, new com.g.b.e_2() {

                                                                    @Override
                                                                    public void onSuccess() {
                                                                        optionIcon3.setVisibility(View.VISIBLE);

                                                                        imageLoadingProgress.setVisibility(View.GONE);

                                                                    }

                                                                    @Override
                                                                    public void onError() {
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
                            androidx.browser.a.c_2.a_2 intentBuilder = new androidx.browser.a.c_2.a_2();

                            // The custom tab uses the shared primary color and the back-arrow
                            // drawable, and opens with the slide transition below.
                            intentBuilder.a(CartEventTracker.getPrimaryColor());

                            intentBuilder.a(true);

                            //back arrow icon
                            intentBuilder.a(BitmapFactory.decodeResource(getResources(), R.drawable.back_arrow));
                            intentBuilder.a();
                            androidx.browser.a.c_2 customTabsIntent = intentBuilder.b();
                            customTabsIntent.a(this, uri);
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



}
