package ecommerce.plobalapps.preview.activities;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.net.Uri;
import android.os.Bundle;
import android.os.Messenger;
import android.text.Html;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.RelativeLayout;
import android.widget.Toast;
import ecommerce.plobalapps.preview.R;
import ecommerce.plobalapps.preview.cache.AnalyticsLogger;
import ecommerce.plobalapps.shopify.parser.ProductListParser;
import ecommerce.plobalapps.shopify.common.Utility;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import org.json.JSONObject;
import plobalapps.android.baselib.utils.AppConfig;
import plobalapps.android.baselib.utils.ErrorConstants;
import plobalapps.android.baselib.utils.ErrorReportTask;
import plobalapps.android.baselib.utils.VariantIndexHelper;
import plobalapps.android.baselib.callbacks.ActivityCallbacks;
import plobalapps.android.baselib.model.ProductModel;
import plobalapps.android.baselib.model.ProductOptions;
import plobalapps.android.baselib.model.ShoppingCartItem;
import plobalapps.android.baselib.model.Variant;

public class ProductDetailsActivity extends BaseActivity implements ActivityCallbacks {
    private JSONObject confirmationPopupConfig;
    private boolean isCartLoaded;
    boolean hasRelatedLoader;
    RelativeLayout contentLayout2;
    private LinkedHashMap<String, String> customAttributes;

    private VariantIndexHelper variantHelper;
    private Messenger serviceMessenger;
    private ArrayList<ProductOptions> productOptions;
    private RelativeLayout loadingLayout;
    private HashMap<String, String> optionNames;
    private JSONObject productJson;
    private Context context = null;
    int currentIndex = 0;
    int retryCount = 0;
    private String selectedVariantId = "";
    private String sellingPlanId = "";
    private String sellingPlanName = "";
    private String purchaseType = "0";
    private String selectedValue = "";
    private ProductModel product = null;
    private Variant selectedVariant = null;
    private int quantity = 1;
    private boolean showOutOfStock = true;
    private String currentImageUrl = "";
    private String sourcePage = "";
    int pendingIndex = -1;
    private boolean isCartSyncing = false;

    /**
     * On finish, shows the page and hides the progress bar. On an error, only the progress bar is
     * hidden and the page visibility is left as it was.
     */
    private class HostWebViewClient extends WebViewClient {

        String host;

        HostWebViewClient(String host) {
            this.host = host;
        }


        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            Uri uri = Uri.parse(url);
            boolean redirect = false;
            if (uri.getHost() != null && uri.getHost().equals(host)) {


            }
            return redirect;
        }


        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            view.setVisibility(View.VISIBLE);
            progressBar.setVisibility(View.GONE);

        }

        @Override
        public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
            progressBar.setVisibility(View.GONE);
            super.onReceivedError(view, request, error);
        }

    }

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
                    if (AppConfig.LanguageSettings.enabled && AppConfig.languageSettings.getSelectedLanguage() != null
                            && !TextUtils.isEmpty(AppConfig.languageSettings.getSelectedLanguage().getLanguage_namespace()) && !TextUtils.isEmpty(optionsList.get(k).getTranslated_name())) {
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
                if (!TextUtils.isEmpty(sellingPlanId)) {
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
            shoppingCartItem.setSelling_plan_id(sellingPlanId);
            shoppingCartItem.setSelling_plan_name(sellingPlanName);
            shoppingCartItem.setSubscriptionOnly(purchaseType);
            if (customAttributes.size() > 0) {
                shoppingCartItem.setCustomAttributes(customAttributes);
            }

            Bundle message = new Bundle();
            message.putString("TAG", getString(R.string.tag_buy_now));
            message.putParcelable(getString(R.string.tag_buy_now_model), shoppingCartItem);
            message.putBoolean("send_order_details", true);
            message.putBoolean("is_added_to_cart", isCustomAddToCart);
            sendToService(31, message);
        } catch (Exception e) {
            new ErrorReportTask(this, e, ErrorConstants.errorTag, ErrorConstants.errorMessage, getClass().getSimpleName()).execute();
        }
    }

    /**
     * Runs validation first. Only an index of -1 goes on to add to cart; any other index names the
     * option in a prompt instead.
     */
    private void addToCart3() {
        try {
            if (isInputValid()) {
                int indexPosition = getSelectedOptionIndex();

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
                        addToCart2(quantity, false, true);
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
                        shoppingCartItem.setSelling_plan_id(sellingPlanId);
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
            new ErrorReportTask(this, e, ErrorConstants.errorTag, ErrorConstants.errorMessage, getClass().getSimpleName()).execute();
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
                showMessage(message, false, null);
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
                ConfigHelper.sendEvent(data, featureObject);
            }

            com.facebook.j.j();
            // LimeSpot and Klaviyo are each sent separately under code 59, and each only when its
            // setting is enabled.
            if (AppConfig.LimeSpot.enabled) {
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
                sendToService(59, data1);
            }
            if (AppConfig.Klaviyo.enabled) {
                Bundle data3 = new Bundle();
                data3.putString("TAG", "klaviyo");
                data3.putString(getString(R.string.type), "ACTIVTY_LOG");
                data3.putParcelable("OBJECT", product);
                data3.putString("SOURCE", getString(R.string.tag_analytics_pdp));
                data3.putString("ACTIVTY_LOG", "Viewed Product");
                sendToService(59, data3);
            }
        } catch (Exception e) {
            new ErrorReportTask(this, e, ErrorConstants.errorTag, ErrorConstants.errorMessage, getClass().getSimpleName()).execute();
        }
    }

}
