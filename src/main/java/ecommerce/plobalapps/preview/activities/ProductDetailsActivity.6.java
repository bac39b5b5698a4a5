package ecommerce.plobalapps.preview.activities;

import android.net.Uri;
import android.os.SystemClock;
import android.text.Html;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import ecommerce.plobalapps.preview.R;
import ecommerce.plobalapps.shopify.common.SDKUtility;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;

import org.json.JSONArray;
import org.json.JSONObject;
import plobalapps.android.baselib.callbacks.ActivityCallbacks;
import plobalapps.android.baselib.customView.FlowLayout;
import plobalapps.android.baselib.model.AddressModel;
import plobalapps.android.baselib.model.IntegrationsModel;
import plobalapps.android.baselib.model.ProductModel;
import plobalapps.android.baselib.model.ProductOptions;
import plobalapps.android.baselib.model.ShoppingCartItem;
import plobalapps.android.baselib.model.Variant;
import plobalapps.android.baselib.utils.AppConfig;
import plobalapps.android.baselib.utils.ErrorConstants;
import plobalapps.android.baselib.utils.ErrorReportTask;
import plobalapps.android.baselib.utils.VariantHelper;

public class ProductDetailsActivity extends BaseActivity implements ActivityCallbacks {
    int pageIndex = 0;

    int selectedPosition = 0;
    long lastUpdateTime = 0;
    private TextView discountedPriceTextView;
    private TextView comparePriceText;
    private ecommerce.plobalapps.preview.cache.AppDetailsProvider analyticsHelper;
    private TextView discountPercentTextView;
    private TextView shippingText, availabilityText;
    private RelativeLayout buttonLayout;
    private String selectedVariantId = "";
    private String selectedCurrency = "";
    SDKUtility sdkUtility;
    private JSONObject buttonConfig;
    private JSONObject cartJson;
    private JSONObject actionConfig;
    private ImagePagerAdapter imagePagerAdapter;
    private RelativeLayout loadingLayout;
    private JSONObject layoutConfig;
    private String[] selectedOptions;
    RelativeLayout contentLayout2;
    private VariantHelper variantHelper;
    private LinkedHashMap<String, String> customAttributes;
    private ArrayList<IntegrationsModel> integrations;
    private ArrayList<IntegrationsModel> integrations2;
    private ArrayList<ProductModel> relatedProducts;
    private HashMap<String, Variant> selectedVariants;
    private ProductModel product = null;
    private Variant selectedVariant = null;
    private ProductClickListener productClickListener = null;
    private int quantity = 1;
    private boolean isWishlisted = false;
    private boolean isReviewsLoaded = false;
    int currentPosition = -1;
    private int productIndex = 0;

    private boolean showPrice = true;
    private boolean isWishlistEnabled = true;
    private boolean isShareEnabled = true;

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
                analyticsHelper.updatePriceView(this, discountedPriceTextView, selectedVariant, product);
                // The float is turned into text first, e.g. 19.5f becomes "19.5", and then
                // formatted under the "product.price" key.
                String mainPriceFormatted = String.valueOf(mainPrice);
                mainPriceFormatted = ConfigHelper.formatPrice(mainPriceFormatted, "product.price");
                discountedPriceTextView.setText(mainPriceFormatted);
                discountedPriceTextView.setVisibility(View.VISIBLE);
            } else {
                discountedPriceTextView.setVisibility(View.GONE);
            }
            float discount = selectedVariant.getTotal_discount();

            if (isWishlistEnabled && originalPrice > 0) {
                String originalPriceFormatted = String.valueOf(originalPrice);
                originalPriceFormatted = ConfigHelper.formatPrice(originalPriceFormatted, "product.compare_at_price");
                comparePriceText.setText(originalPriceFormatted);
                comparePriceText.setVisibility(View.VISIBLE);
            } else {
                comparePriceText.setVisibility(View.GONE);
            }

            if (discount > 0) {
                if (isShareEnabled) {
                    String originalPriceFormatted = String.valueOf(discount);
                    originalPriceFormatted = ConfigHelper.formatPercentage(originalPriceFormatted);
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
                    String shippingPrice = ConfigHelper.formatPrice(price, "display_price_type_shipping_rate");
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
                    addToCart(quantity, true, true);
                } else if (behaviour.equalsIgnoreCase("add_to_cart")) {
                    addSelectedToCart();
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



}
