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
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import com.g.b.ae;
import com.google.gson.Gson;
import ecommerce.plobalapps.preview.R;
import ecommerce.plobalapps.preview.cache.AnalyticsTracker;
import ecommerce.plobalapps.preview.cache.AppDetailsProvider;
import ecommerce.plobalapps.preview.cache.BaseListItem;
import ecommerce.plobalapps.preview.utils.DebugLogger;
import ecommerce.plobalapps.shopify.buy3.data.queries.VariantQuery;
import ecommerce.plobalapps.shopify.buy3.json.ProductJsonBuilder;
import ecommerce.plobalapps.shopify.common.SDKUtility;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import plobalapps.android.baselib.callbacks.ActivityCallbacks;
import plobalapps.android.baselib.model.AddressModel;
import plobalapps.android.baselib.model.IntegrationsModel;
import plobalapps.android.baselib.model.ProductModel;
import plobalapps.android.baselib.model.ShoppingCartItem;
import plobalapps.android.baselib.model.Variant;
import plobalapps.android.baselib.utils.AppConfig;
import plobalapps.android.baselib.utils.Logger;

public class ProductDetailsActivity extends BaseActivity implements ActivityCallbacks {

    //region Variable declaration/initiation
    int pageIndex = 0;
    int retryCount = 0;

    private LinkedHashMap<String, String> customAttributes;

    private JSONObject productJson;
    private boolean isCartLoaded;
    public static boolean isActive = false;

    private HashMap<String, String> checkoutHooks;
    private JSONObject buttonConfig;

    private RelativeLayout bottomBar, bottomAddToCartLayout, addToCartLayout;

    private TextView bottomAddToCartButton, addToCartButton, bottomBuyNowButton;

    long lastUpdateTime = 0L;

    private ProductModel product = null;
    private Variant selectedVariant = null;
    private HashMap<String, String> optionNames;
    private LinearLayout optionsLayout;
    private int quantity = 1;

    boolean hasRelatedLoader;
    private String addToCartText = "";
    private boolean showBuyNow = true;
    private boolean showShipping = true;
    private JSONObject actionConfig;
    RelativeLayout contentLayout2;
    private ArrayList<IntegrationsModel> crossSellIntegrations;
    private String statusText = "";
    int selectedPosition = -1;

    SDKUtility sdkUtility;
    //endregion

    private class MessageHandler extends Handler {
        //region handleMessage to handle all async operation
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 10:
                    handleRefreshResponse(msg);
                    break;

                case 16:
                    startBuyNowCheckout(msg);
                    break;

                case 31:
                    handleValidateResponse(msg);
                    break;

                case 43:
                    loadDescription(msg);
                    break;

                case 50:
                    showRelatedProducts(msg);
                    break;

                case 59:
                    handleLoginResult(msg);
                    break;
                default:
                    super.handleMessage(msg);
            }
        }
    }
    //endregion

    //region JsBridge
    public class JsBridge extends BaseListItem {

        private Context context;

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
                                JSONObject appDetail = details.getRequestJson(getApplicationContext(), (AddressModel) null);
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

                            if (AppConfig.integrationConfigs.containsKey("Source")) {
                                AppConfig.integrationConfigs.remove("Source");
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
                            androidx.browser.a.c_2.a_2 mBuilder = new androidx.browser.a.c_2.a_2();

                            mBuilder.a(themeConfig.getPrimaryColor());
                            mBuilder.a(true);
                            Bitmap catTransition = BitmapFactory.decodeResource(getResources(), R.drawable.back_arrow);
                            mBuilder.a(catTransition);
                            mBuilder.a();
                            mBuilder.b().a(ProductDetailsActivity.this, uri);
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
                            .b(io.a.i.a_2.b())
                            .a(io.a.a.b.a_2.a())
                            .c(new io.a.f.a_2<ArrayList<ProductModel>>() {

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
    }
    //endregion

    //region file chooser
    private class FileChooserChromeClient extends WebChromeClient {

        public FileChooserChromeClient() {
        }

        @Override
        public boolean onShowFileChooser(WebView webView,
                                         ValueCallback<Uri[]> filePathCallback,
                                         FileChooserParams fileChooserParams) {

            if (fileChooserCallback != null) {
                fileChooserCallback.onReceiveValue(null);
                fileChooserCallback = null;
            }
            fileChooserCallback = filePathCallback;
            return true;
        }
    }
    //endregion

    //region HostWebviewClient
    private class HostWebViewClient extends WebViewClient {

        String host;

        HostWebViewClient(String host) {
            this.host = host;
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            if (TextUtils.equals(Uri.parse(url).getHost(), host)) {
                // This is my web site, so do not override; let my WebView load the page
            }
            return false;
        }

        @Override
        public void onPageFinished(WebView view, String url) {

            super.onPageFinished(view, url);
            view.setVisibility(View.VISIBLE);
            ProductDetailsActivity.this.progressBar.setVisibility(View.GONE);

        }

        @Override
        public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
            ProductDetailsActivity.this.progressBar.setVisibility(View.GONE);
            super.onReceivedError(view, request, error);
        }

    }
    //endregion

    //region onclick Share
    class ShareClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
                performHaptic(v, 6);
            AnalyticsTracker.INSTANCE.shareProduct(ProductDetailsActivity.this, product, getString(R.string.tag_analytics_pdp));
            DebugLogger.log("PDPg-ShareProductClickListener-onClick-id-" + product.getProduct_id());


        }
    }
    //endregion

    //region blur transformation
    public class BlurTransformation implements ae {
        private RenderScript renderScript;

        public BlurTransformation(Context context) {
            super();
            // Create render script
            renderScript = RenderScript.create(context);
        }

        @Override
        public Bitmap a(Bitmap bitmap) {

            // Create another bitmap that will hold the results of the filter.
            Bitmap blurredBitmap = bitmap.copy(Bitmap.Config.ARGB_8888, true);

            // Allocate memory for Renderscript to work with
            Allocation input = Allocation.createFromBitmap(
                    renderScript,
                    blurredBitmap,
                    Allocation.MipmapControl.MIPMAP_FULL,
                    Allocation.USAGE_SHARED);
            Allocation output = Allocation.createTyped(renderScript, input.getType());

            // Load up an instance of the specific script that we want to use.
            ScriptIntrinsicBlur scriptIntrinsicBlur = ScriptIntrinsicBlur.create(renderScript, Element.U8_4(renderScript));
            scriptIntrinsicBlur.setInput(input);

            // Set the blur radius
            scriptIntrinsicBlur.setRadius(25);

            // Start the ScriptIntrinisicBlur
            scriptIntrinsicBlur.forEach(output);

            // Copy the output to the blurred bitmap
            output.copyTo(blurredBitmap);

            bitmap.recycle();

            return blurredBitmap;
        }

        @Override
        public String a() {
            return "blur";
        }
    }
    //endregion
}
