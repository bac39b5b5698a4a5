package ecommerce.plobalapps.preview.activities;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Messenger;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import androidx.core.content.ContextCompat;
import ecommerce.plobalapps.preview.R;
import ecommerce.plobalapps.preview.cache.AnalyticsLogger;
import ecommerce.plobalapps.preview.cache.AnalyticsTracker;
import ecommerce.plobalapps.preview.cache.AppDetailsProvider;
import ecommerce.plobalapps.shopify.network.JsonApiService.JsonApiRequest;
import ecommerce.plobalapps.shopify.network.ShopifyActionService.ShopifyActionRequest;

import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.observers.DisposableObserver;
import io.reactivex.schedulers.Schedulers;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import plobalapps.android.baselib.helpers.AppConfig;
import plobalapps.android.baselib.helpers.AppConfigManager;
import plobalapps.android.baselib.helpers.Variant3Helper;
import plobalapps.android.baselib.callbacks.ActivityCallbacks;
import plobalapps.android.baselib.model.AddressModel;
import plobalapps.android.baselib.model.ProductModel;
import plobalapps.android.baselib.model.ProductOptions;
import plobalapps.android.baselib.model.ShoppingCartItem;
import plobalapps.android.baselib.model.Variant;

public class ProductDetailsActivity extends BaseActivity
        implements ActivityCallbacks {
    private Context context = null;

    private Messenger messenger;
    int pageIndex = 0;
    int retryCount = 0;
    private String selectedVariantId = "";
    private String sellingPlanId = "";
    private String purchaseType = "0";
    private ProductModel product = null;
    private Variant selectedVariant = null;

    private Bitmap likeIcon = null;
    private Bitmap blurredBitmap = null;

    private ImageView optionIcon1 = null;
    private int quantity = 1;
    private boolean inWishlist = false;
    private String addToCartText = "";
    private boolean showOutOfStock = true;
    private boolean showBuyNow = true;
    private boolean showShipping = true;
    private int selectedOptionIndex = 0;
    private String selectedOptionName = "";
    private ArrayList<String> attributeNames;
    private TextView bottomVariantTextView;
    private TextView bottomAddToCartButton;
    private RelativeLayout bottomAddToCartLayout;
    private RelativeLayout addToCartLayout;
    private RelativeLayout addToCartContainer;
    private LinearLayout bottomActionsLayout;
    private ImageView bottomArrowIcon;
    private ImageView arrowIcon;
    private ImageView bottomAddToCartIcon;
    private ImageView addToCartIcon;
    private String ctaType = "no_padding";
    private AppConfigManager eventManager;
    private Variant3Helper variantHelper;
    private RelativeLayout loadingLayout;
    private AppDetailsProvider analyticsHelper;
    private TextView addToCartButton;
    private JSONObject actionConfig;
    int selectedIndex = -1;
    private LinkedHashMap<String, String> customAttributes;
    private String[] selectedOptions;
    private ImagePagerAdapter imagePagerAdapter;
    private ArrayList<ProductOptions> productOptions;
    RelativeLayout relativeLayout;
    boolean flag;

    /**
     * Reveals the WebView only after a page finishes and hides the progress bar on finish or
     * error. Both branches of shouldOverrideUrlLoading return false, so every URL, whatever its
     * host, loads inside this WebView.
     */
    private class HostWebViewClient extends WebViewClient {
        String host;

        HostWebViewClient(String host) {
            this.host = host;
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            Uri uri = Uri.parse(url);
            // getHost() is null for URLs without a host, so this comparison throws on them.
            if (uri.getHost().equals(host)) {
                return false;
            }
            return false;
        }

        @Override
        public void onPageFinished(WebView webView, String url) {
            super.onPageFinished(webView, url);
            webView.setVisibility(View.VISIBLE);
            progressBar.setVisibility(View.GONE);
        }

        @Override
        public void onReceivedError(WebView webView, WebResourceRequest request, WebResourceError error) {
            progressBar.setVisibility(View.GONE);
            super.onReceivedError(webView, request, error);
        }
    }

    class ShareClickListener implements View.OnClickListener {

        @Override
        public void onClick(View view) {
            // The share menu opens only on API 23 and above, but the analytics event is logged on
            // every API level.
            if (Build.VERSION.SDK_INT >= 23) {
                openShareMenu(view, 6);
            }

            // product must be non-null here, since its id is read without a check.
            AnalyticsTracker.instance.shareProduct(ProductDetailsActivity.this, product, getString(R.string.tag_analytics_pdp));
            AnalyticsLogger.logEvent("PDPg-ShareProductClickListener-onClick-id-" + product.getProduct_id());
        }
    }

    private class MessageHandler extends Handler {
        @Override
        public void handleMessage(Message message) {

            // Each message code from the service maps to exactly one handler. Unknown codes fall
            // through to the default Handler behaviour.
            switch (message.what) {
                case 10:
                    loadDescription(message);
                    break;
                case 16:
                    handleValidateResponse(message);
                    break;
                case 31:
                    handleRefreshResponse(message);
                    break;
                case 43:
                    showRelatedProducts(message);
                    break;
                case 50:
                    handleLoginResult(message);
                    break;
                case 59:
                    startBuyNowCheckout(message);
                    break;
                default:
                    super.handleMessage(message);
            }
        }
    }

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
                                                    eventManager.saveCartItem(cartItem);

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
                                                        eventManager.saveCartItem(cartItem);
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
                            options = analyticsHelper.filterOptions(product, productOptions, selectedOptions, showOutOfStock);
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
                        optionIcon1.setImageBitmap(originalLikeIcon);
                        optionIcon1.setTag("like");
                    } else {
                        originalLikeIcon = BitmapFactory.decodeResource(context.getResources(), R.drawable.like_icon);
                        optionIcon1.setImageBitmap(originalLikeIcon);
                        optionIcon1.setTag("unlike");

                    }
                }
            } else {
                // findProductIndex returns -1 when the product is not in the wishlist.
                int index = eventManager.findProductIndex(product);
                if (index != -1) {
                    inWishlist = true;
                    // In the wishlist the icon shows blurredBitmap, otherwise likeIcon. Both must
                    // be loaded before this runs, because a null bitmap clears the icon.
                    optionIcon1.setImageBitmap(blurredBitmap);
                } else {
                    inWishlist = false;
                    optionIcon1.setImageBitmap(likeIcon);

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
        sendMessage(what, bundle, messenger);
    }

}
