package ecommerce.plobalapps.preview.activities;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ClipData;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.webkit.ValueCallback;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import com.google.gson.Gson;

import ecommerce.plobalapps.preview.MyApplication;
import ecommerce.plobalapps.preview.R;
import ecommerce.plobalapps.preview.cache.AnalyticsLogger;
import ecommerce.plobalapps.preview.cache.CheckoutHelper;
import ecommerce.plobalapps.preview.fragments.AttributesDialogFragment;
import ecommerce.plobalapps.shopify.buy3.utils.ShopifyBuyHelper;
import ecommerce.plobalapps.shopify.common.CartService;
import ecommerce.plobalapps.shopify.common.SDKUtility;
import ecommerce.plobalapps.shopify.common.Utility;
import ecommerce.plobalapps.shopify.tasks.CartSyncTask;
import ecommerce.plobalapps.shopify.tasks.cart.CartSyncHelper;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import org.json.JSONObject;
import plobalapps.android.baselib.callbacks.ActivityCallbacks;
import plobalapps.android.baselib.callbacks.TaskCallback;
import plobalapps.android.baselib.model.IntegrationsModel;
import plobalapps.android.baselib.model.PaymentOptionsModel;
import plobalapps.android.baselib.model.ProductModel;
import plobalapps.android.baselib.model.ShoppingCartItem;
import plobalapps.android.baselib.model.Variant;
import plobalapps.android.baselib.utils.AppConfig;
import plobalapps.android.baselib.utils.CartDatabase;
import plobalapps.android.baselib.utils.ErrorConstants;
import plobalapps.android.baselib.utils.ErrorReportTask;
import plobalapps.android.baselib.utils.VariantIndexHelper;

public class ProductDetailsActivity extends BaseActivity implements ActivityCallbacks {

    private static final int REQUEST_VALIDATE_CHECKOUT = 31;
    private static final int REQ_LOGIN_DIALOG = 201;
    private static final int OPEN_FEATURE_CHECKOUT = 301;
    private static final int PICK_FROM_FILE = 403;
    private static final int REQUEST_SELECT_FILE = 402;
    private static final int BUY_NOW_CHECKOUT_REQUEST_CODE = 300;
    private static final int BUY_NOW_FORCE_LOGIN = 304;
    public static boolean isActive = false;
    private static final int GET_RELATED_PRODUCTS = 59;
    private static final int SHOW_LOADING = 16;
    private static final String GET_VIEW_TYPE = "ID";
    private Context context = null;
    int pageIndex = 0;
    private RelativeLayout loadingLayout;
    private HashMap<String, String> orderAttributes;

    private LinearLayout bottomContainer;
    private TextView addToCartButton;
    private TextView bottomAddToCartButton;
    private ImageView addToCartIcon;
    private ImageView bottomAddToCartIcon;
    private ImageView arrowIcon;
    private ImageView bottomArrowIcon;
    int retryCount = 0;
    private String checkoutId = "";
    private String selectedCurrency = "";
    private ProductModel product = null;
    private Variant selectedVariant = null;
    private String cartValidationStatus = "";
    private ValueCallback<Uri[]> fileChooserCallback;
    private Dialog browseDialog;
    private VariantIndexHelper variantHelper;

    private ArrayList<IntegrationsModel> integrations2;
    RelativeLayout contentLayout2;
    private HashMap<String, String> checkoutHooks;
    private CartService cartService;
    boolean hasRelatedLoader;
    SDKUtility sdkUtility;
    private AttributesDialogFragment activeFragment;

    private void trackCartItem(float price) {
        ShoppingCartItem item = CartDatabase.getInstance(this).getLastCartItem();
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
        } catch (Exception e) {
            new ErrorReportTask(ProductDetailsActivity.this, e, ErrorConstants.ERROR_TYPE
                    , ErrorConstants.ERROR_CODE, getClass().getSimpleName()).execute();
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
                        // later becomes the webview_url passed to the checkout screen.
                        selectedCurrency = bundle.getString("CheckoutUrl");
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
                                sendMessage(SHOW_LOADING, bu);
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
                    ErrorConstants.ERROR_CODE, getClass().getSimpleName()).execute();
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
            // Needs selectedVariant to be non-null. Otherwise the catch below swallows the
            // exception and no checkout screen opens.
            gotoWebView.putExtra("payment_amount", selectedVariant.getPrice());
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
                    ErrorConstants.ERROR_CODE, getClass().getSimpleName()).execute();
        }
    }

    private class HostWebViewClient extends WebViewClient {
        String host;

        HostWebViewClient(String host) {
            this.host = host;
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            Uri uri = Uri.parse(url);
            if (uri.getHost().equals(host)) {
                return false;
            }
            return false;
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            // The WebView becomes visible only once a page finishes. On error only the progress
            // bar is hidden.
            view.setVisibility(View.VISIBLE);
            progressBar.setVisibility(View.GONE);
        }

        @Override
        public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
            progressBar.setVisibility(View.GONE);
            super.onReceivedError(view, request, error);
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
                    ErrorConstants.ERROR_CODE, getClass().getSimpleName()).execute();
        }
    }

    private void handleAddToCartResponse(ShoppingCartItem item, Bundle bundle, String message, String title) {
        try {
            cartService.sendAnalytics(item, bundle, R.string.add);
            loadingLayout.setVisibility(View.GONE);
            loadingLayout.setBackgroundColor(getResources().getColor(R.color.pdp_background_color));
            if (AppConfig.AppFlags.isCartSyncEnabled)
                sharedPreferences.edit().putString(AppConfig.AppFlags.KEY_LAST_CART_ITEM, new Gson().toJson(item)).apply();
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
                if (AppConfig.AppFlags.isCartSyncEnabled) {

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

    private class MessageHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {

            // The message codes share the numbering with request codes (31, 59, 16), but they are
            // only ever compared against msg.what here. Unmatched codes go to the base Handler.
            switch (msg.what) {
                case 10:
                    handleRefreshResponse(msg);
                    break;
                case SHOW_LOADING:
                    startBuyNowCheckout(msg);
                    break;
                case REQUEST_VALIDATE_CHECKOUT:
                    handleValidateResponse(msg);
                    break;
                case 43:
                    loadDescription(msg);
                    break;
                case 50:
                    handleLoginResult(msg);
                    break;
                case GET_RELATED_PRODUCTS:
                    showRelatedProducts(msg);
                    break;
                default:
                    super.handleMessage(msg);
                    break;
            }
        }
    }

    private ImagePagerAdapter imagePagerAdapter;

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
                                if (UserSession.isConnected()) {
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
                                        sendMessage(SHOW_LOADING, bu);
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
}
