package ecommerce.plobalapps.preview.fragments;

import android.content.BroadcastReceiver;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.webkit.ValueCallback;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.android.material.textfield.TextInputLayout;
import ecommerce.plobalapps.preview.R;
import ecommerce.plobalapps.preview.cache.AnalyticsLogger;
import ecommerce.plobalapps.preview.cache.AppDetailsProvider;
import ecommerce.plobalapps.preview.cache.FragmentCommunication;
import ecommerce.plobalapps.preview.view.ErrorColorSpan;
import ecommerce.plobalapps.shopify.buy3.model.CartModel;
import ecommerce.plobalapps.shopify.common.SDKUtility;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

import plobalapps.android.baselib.callbacks.ActivityCallbacks;
import plobalapps.android.baselib.callbacks.TaskCallback;
import plobalapps.android.baselib.utils.AppConfig;
import plobalapps.android.baselib.config.AppConfigManager;
import plobalapps.android.baselib.config.PreferenceStore;
import plobalapps.android.baselib.customView.DotProgressBar;
import plobalapps.android.baselib.model.AddressModel;
import plobalapps.android.baselib.model.IntegrationsModel;
import plobalapps.android.baselib.model.ObserverModel;
import plobalapps.android.baselib.model.ShoppingCartItem;
import plobalapps.android.baselib.model.integrations.CartLocalDeliveryModel;

public class CartFragment extends BaseFragment implements ActivityCallbacks {

    SDKUtility sdkUtility;
    private ArrayList<ShoppingCartItem> cartItems = null;
    private TagClickListener clickListener = null;
    private CartClickListener cartClickListener = null;
    private CartAdapter cartAdapter = null;
    private View cartFooterView = null;
    float subtotal, paymentAmount, discountAmount;
    private LinearLayout footerLayout;
    private DotProgressBar progressBar;
    PreferenceStore analyticsHelper;
    FragmentCommunication fragmentCommunication;
    TextView titleView;
    boolean discountApplied;
    private boolean isWebview;
    private RelativeLayout loadingOverlay;
    private AppConfigManager cartHelper;
    private ArrayList<IntegrationsModel> integrations;
    private HashMap<String, String> orderAttributes;
     private ArrayList<IntegrationsModel> cartIntegrations;
    private LinearLayout crossSellLayout;
    private HashMap<String, Boolean> fieldValidity;
    private String cartTitle;
    private boolean fromPlaceOrder;
    private Button checkoutButton;
    private ArrayList<String> appliedCouponCodes;
    private TextView couponCodeText,appliedCouponCodeText,couponCodeView,couponInfoView;
    private RelativeLayout appliedCouponLayout;
    private ImageView couponIconView;
    BroadcastReceiver broadcastReceiver;

    /**
     * Returns false when any required cross-sell field is still empty, marking each one on the
     * way, so every missing field is flagged in one pass rather than only the first. Each child's
     * tag must be the IntegrationsModel it was built from.
     */
    private boolean validateRequiredFields() {
        boolean value = true;
       for(int i=0; i<crossSellLayout.getChildCount(); i++) {
           View view =  crossSellLayout.getChildAt(i);
           IntegrationsModel layoutModel = (IntegrationsModel) view.getTag();
            if(layoutModel.isRequired()) {
                if (TextUtils.isEmpty(layoutModel.getValue())) {
                    switch (layoutModel.getType()) {
                        case "note": {
                            TextInputLayout inputLayout = (TextInputLayout) view.findViewById(R.id.ui_Material_midText_TextInputLayout);
                            inputLayout.setErrorEnabled(true);
                            // A blank but non-empty error puts the field into its error state
                            // without showing any text under it.
                            inputLayout.setError("  ");
                            break;
                        }
                        case "checkbox":
                            // Checkbox fields are not marked on screen; the user only sees the
                            // configured message, and none if it is empty.
                            if(!TextUtils.isEmpty(layoutModel.getError_message()))
                                showMessage(layoutModel.getError_message());
                            break;
                        // Date and time are checked separately so both inputs can turn red at
                        // once. The field still fails when the model value is empty, even if both
                        // are picked.
                        case "local_delivery": {
                            CartLocalDeliveryModel cartLocalDeliveryModel = (CartLocalDeliveryModel) layoutModel.getDetailsObject();
                            if(TextUtils.isEmpty(cartLocalDeliveryModel.getSelected_display_date())) {
                                EditText editText = (EditText) view.findViewById(R.id.ui_datepicker_btn);
                                TextInputLayout inputLayout = (TextInputLayout) view.findViewById(R.id.ui_datepicker_textinput);
                                inputLayout.setErrorEnabled(true);
                                inputLayout.setError("  ");
                                editText.setTextColor(Color.RED);
                            }
                            if(TextUtils.isEmpty(cartLocalDeliveryModel.getSelected_time())) {
                                EditText editText = (EditText) view.findViewById(R.id.ui_timepicker_btn);
                                TextInputLayout inputLayout = (TextInputLayout) view.findViewById(R.id.ui_timePicker_textinput);
                                inputLayout.setErrorEnabled(true);
                                inputLayout.setError("  ");
                                editText.setTextColor(Color.RED);
                            }
                            break;
                        }
                        // Required fields of any other type never fail validation, because
                        // continue skips the flag below.
                        default:
                            // other field types do not block checkout
                            continue;
                    }
                    value = false;
                }
            }
       }
        return value;
    }



    /**
     * The sync title and item are added only when present, so the receiver must treat both keys as
     * optional.
     */
    private void requestValidation(ShoppingCartItem mItem) {
        Bundle args = new Bundle();
        args.putString("TAG", getResources().getString(R.string.validate));
        args.putBoolean("send_order_details", true);
        if(!TextUtils.isEmpty(cartTitle)) {
            args.putString("sync", cartTitle);
        }
        if (mItem != null) {
            args.putParcelable("extra_details", mItem);
        }
        navigateTo(31, args);
    }


    class TagClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            // The tag holds the row position; a missing or negative tag opens no dialog.
            final Integer position = (Integer) v.getTag();
            if (position != null && position >= 0) {
                new CartItemDialog(CartFragment.this, position).show();
            }
        }
    }



    /**
     * The new quantity is sent under the "ID" key. Colour 0 is fully transparent, so the overlay
     * shows no tint behind the progress dots. isWebview is reset because this change comes from
     * the native screen.
     */
    public void updateCartItem(int mPosition, int quantity, String from) {
        ShoppingCartItem item = cartItems.get(mPosition);
        progressBar.setVisibility(View.VISIBLE);
        loadingOverlay.setVisibility(View.VISIBLE);
        loadingOverlay.setBackgroundColor(0);
        Bundle args = new Bundle();
        args.putString("TAG", getResources().getString(R.string.tag_update));
        args.putInt("ID", quantity);
        args.putString("FROM", from);
        args.putBoolean("send_order_details", true);
        args.putParcelable(getResources().getString(R.string.cart_item), item);
        args.putString("source_screen", getResources().getString(R.string.cart));
        isWebview = false;
        navigateTo(9, args);
    }

    private void clearCart() {
        Bundle args = new Bundle();
        args.putString("TAG", getResources().getString(R.string.clear_list));
        args.putBoolean(getResources().getString(R.string.tag_is_from_buy_now), false);
        isWebview = false;
        navigateTo(9, args);
    }

    /**
     * An empty stored value keeps the current cartTitle instead of blanking it.
     */
    private void loadSyncValue() {
        String syncValue = sharedPreferences.getString("sync", "");
        if (!TextUtils.isEmpty(syncValue)) {
            cartTitle = syncValue;
        }
    }

    private void updateCouponState() {
        // Only runs while visible, because it changes views and may show messages.
        if (isVisible()) {
            // Seeds the global coupon from the cart's own discount code when none is set, so a
            // discount already on the cart is shown as applied.
            if (AppConfig.couponCode.isEmpty() && CartModel.getInstance() != null && CartModel.getInstance().hasDiscount) {
                AppConfig.couponCode = CartModel.getInstance().discountCode;
            }

            if (!TextUtils.isEmpty(AppConfig.couponCode)) {
                
                // The applied-coupon banner is showing, but neither a local discount nor a cart
                // discount exists any more. The UI is reverted, the user is told, and the discount
                // is re-applied with false.
                if (appliedCouponLayout.getVisibility() == View.VISIBLE && sdkUtility.getLocalDiscount() == null && CartModel.getInstance() != null && !CartModel.getInstance().hasDiscount) {
                    couponCodeText.setVisibility( View.VISIBLE );
                    appliedCouponLayout.setVisibility( View.GONE );
                    couponIconView.setVisibility( View.GONE );
                    showMessage(getResources().getString(R.string.discount_no_longer_available));
                    applyDiscountDelayed(false);
                } else if (CartModel.getInstance() != null && CartModel.getInstance().hasDiscount) {
                    couponCodeText.setVisibility( View.GONE );
                    appliedCouponLayout.setVisibility( View.VISIBLE );
                    couponIconView.setVisibility( View.VISIBLE );
                    String couponString = AppConfig.couponCode;
                    String mobileDiscount = sharedPreferences.getString(getResources().getString( R.string.tag_mobile_discount), "");
                    // The mobile discount code is hidden from the label. For example, with
                    // "SAVE10MOB" and a mobile code "MOB", the label shows "SAVE10".
                    if (!TextUtils.isEmpty(mobileDiscount) && couponString.contains(mobileDiscount)) {
                        couponString = couponString.replace(mobileDiscount,"");
                    }
                    Spanned couponText = Html.fromHtml("<font color=\"#0099cc\">"+couponString+"</font> " + getResources().getString( R.string.msg_discount_applied )+"</font>");
                    appliedCouponCodeText.setText( couponText );
                    String amount = "";
                    amount = priceFormatter.formatPrice(CartModel.getInstance().discountAmount);
                    String pattern = "%";
                    String RealDiscountString;
                    // A '%' in the message means it carries a format placeholder for the amount;
                    // otherwise the amount is appended after a space.
                    if (context.getString(R.string.msg_coupon_code_applied_message).contains(String.valueOf(pattern.charAt(0)))) {
                        RealDiscountString = context.getString(R.string.msg_coupon_code_applied_message, amount);
                        couponCodeView.setText( RealDiscountString );
                    } else {
                        couponCodeView.setText( context.getString( R.string.msg_coupon_code_applied_message ) +" "+amount );
                    }
                    couponCodeView.setVisibility( View.VISIBLE );
                    // Unit discounts show the info text in place of the total amount line.
                    if (CartModel.getInstance().isUnitDiscount) {
                        couponInfoView.setVisibility( View.VISIBLE );
                        couponCodeView.setVisibility( View.GONE );
                    } else {
                        couponInfoView.setVisibility( View.GONE );
                    }
                }
            } else {
                
                // The coupon entry is restored only when the cart holds no discount code. A code
                // still on the cart keeps the applied banner.
                if (CartModel.getInstance() == null || CartModel.getInstance().discountCode.isEmpty()) {
                    couponCodeText.setVisibility( View.VISIBLE );
                    appliedCouponLayout.setVisibility( View.GONE );
                    couponIconView.setVisibility( View.GONE );
                }
                if (sdkUtility.getCart() != null && sdkUtility.getCart().cartItems.size() > 0) {
                    // Only the first cart item's flag is read to decide that a coupon fee is still
                    // applied.
                    if (sdkUtility.getCart().cartItems.get(0).couponFeeApplied) {
                        applyDiscountDelayed(false);
                    }
                }
            }
        }
    }

    private void showApplyCouponDialog() {
        AnalyticsLogger.logEvent("CarPg-showApplyCouponDialog");
        BottomSheetDialog dialog = new BottomSheetDialog(context);
        dialog.getWindow().setWindowAnimations(R.style.bottom_dialog_animation);
        dialog.setContentView(R.layout.dialog_offers_new);
        RelativeLayout progressBarLayout = (RelativeLayout) dialog.findViewById(R.id.dialog_progressbar_view);
        DotProgressBar dialogProgressBar = (DotProgressBar) dialog.findViewById(R.id.progressbar);
        ((TextView) dialog.findViewById(R.id.offers_new_title_textView))
                .setText(getString(R.string.offer_title_coupon));
        EditText couponEditText = (EditText) dialog.findViewById(R.id.editTxt_offer);
        // Pre-fills the current coupon and puts the cursor at the end so it can be edited in
        // place.
        if (!TextUtils.isEmpty(AppConfig.couponCode)) {
            couponEditText.setText(AppConfig.couponCode);
            couponEditText.setSelection(couponEditText.getText().length());
        }
        TextInputLayout couponInputLayout = (TextInputLayout) dialog.findViewById(R.id.offer_TextInputLayout);
        couponInputLayout.setHint(getString(R.string.offer_hint_coupon));
        TextView applyButton = (TextView) dialog.findViewById(R.id.btn_offer);
        applyButton.setText(getString(R.string.shopping_cart_coupon_code_apply_coupon));
        applyButton.setAllCaps(true);
        applyButton.setOnClickListener(v -> onApplyCouponClick(couponEditText, couponInputLayout, dialogProgressBar, applyButton, dialog, v));
        dialog.show();
    }

    private void onApplyCouponClick(EditText couponEditText, TextInputLayout couponInputLayout, DotProgressBar dialogProgressBar,
            TextView applyButton, BottomSheetDialog dialog, View clickedView) {
        try {
            performFeedback(clickedView, 6);
            AnalyticsLogger.logEvent("CarPg-showApplyCouponDialog-tv_proceed_button");
            String couponCode = couponEditText.getText().toString();
            // The checks run in order: empty code, then network. The request is sent only when
            // both pass.
            if (couponCode.isEmpty()) {
                couponInputLayout.setErrorEnabled(true);
                if (Build.VERSION.SDK_INT >= 30) {
                    performFeedback(couponInputLayout, 17);
                }
                SpannableString errorText = new SpannableString(getString(R.string.offer_empty_coupon));
                errorText.setSpan(new ErrorColorSpan(AppConfig.errorColor), 0, errorText.length(),
                        Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                couponInputLayout.setError(errorText);
            } else if (!networkHelper.isNetworkAvailable()) {
                couponInputLayout.setErrorEnabled(true);
                performFeedback(couponInputLayout, 1);
                SpannableString errorText = new SpannableString(getString(R.string.internet_unavailble));
                errorText.setSpan(new ErrorColorSpan(AppConfig.errorColor), 0, errorText.length(),
                        Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                couponInputLayout.setError(errorText);
            } else {
                couponInputLayout.setError("");
                couponInputLayout.setErrorEnabled(false);
                performFeedback(couponInputLayout, 1);
                dialogProgressBar.setVisibility(View.VISIBLE);
                // INVISIBLE keeps the button's space so the dialog does not jump. The field is
                // disabled so the code cannot change while the request runs.
                applyButton.setVisibility(View.INVISIBLE);
                couponEditText.setEnabled(false);
                applyCoupon(couponCode, dialog, couponInputLayout, dialogProgressBar, applyButton, couponEditText);
            }
        } catch (Exception e) {
            Log.e("Error", e.getMessage());
        }
    }

    private void showRemoveCouponWarning(String msg) {
        try {
            AnalyticsLogger.logEvent("CarPg-showRemoveCouponWarningPopup");
            new AlertDialog.Builder(context)
                    .setTitle(getString(R.string.dialog_update_cart_alert))
                    .setMessage(msg)
                    .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            try {
                                // The discount is marked invalid before re-applying with true.
                                // Choosing no leaves the coupon untouched.
                                AppConfig.isDiscountValid = false;
                                applyDiscountDelayed(true);

                            } catch (Exception ignored) {
                            }
                        }
                    })
                    .setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // do nothing
                        }
                    })
                    .show();
        } catch (Exception ignored) {
        }
    }

    private void triggerObserverEvent(String event) {
        triggerObserverEvent(event, null, null);
    }

    // Runs the web view scripts of all integrations observing the given event
    private void triggerObserverEvent(String event, Object data, final TaskCallback callback) {
        boolean observed = false;
        if (integrations.size() > 0) {
            for (int i = 0; i < integrations.size(); i++) {
                final IntegrationsModel integration = integrations.get(i);
                ArrayList<ObserverModel> observerModelArrayList = integration.getObserverModelArrayList();
                for (int j = 0; j < observerModelArrayList.size(); j++) {
                    ObserverModel observerModel = observerModelArrayList.get(j);
                    if (event.equals(observerModel.on)) {
                        WebView webView;
                        if (integration.getDetailsObject() instanceof View) {
                            webView = (WebView) ((View) integration.getDetailsObject()).findViewById(R.id.webview_1_webview);
                        } else {
                            webView = null;
                        }
                        String type = integration.getType();
                        if (type.equals("webview")) {
                            try {
                                // Integrations tied to an applied coupon hide checkout and count
                                // as invalid until their script answers.
                                if (appliedCouponCodes != null && appliedCouponCodes.size() > 0
                                        && !TextUtils.isEmpty(integration.getIntegration_id())
                                        && appliedCouponCodes.contains(integration.getIntegration_id())) {
                                    checkoutButton.setVisibility(View.GONE);
                                    fieldValidity.put(integration.getIntegration_id(), false);
                                }
                                AppDetailsProvider detailsProvider = AppDetailsProvider.getInstance();
                                JSONObject payload = new JSONObject();
                                JSONObject jsonData = detailsProvider.getAppDetails(context.getApplicationContext(), (AddressModel) null);
                                jsonData.put("screen", "cart");
                                jsonData.put("is_webview", isWebview);
                                jsonData.put("event", integration.getEvent());
                                jsonData.put("cart", detailsProvider.getCartJson(context.getApplicationContext(),
                                        cartHelper.getCartData(), cartIntegrations, orderAttributes));
                                payload.put("json_data", jsonData);
                                String payloadString = payload.toString();
                                if (!TextUtils.isEmpty(payloadString)) {
                                    String action = observerModel.action;
                                    // jsonData is tested before all_data, so an action holding
                                    // both placeholders only takes this path.
                                    if (action.contains("jsonData")) {
                                        progressBar.setVisibility(View.VISIBLE);
                                        loadingOverlay.setVisibility(View.VISIBLE);
                                        loadingOverlay.setBackgroundColor(0);
                                        // The placeholder is replaced by the serialized payload.
                                        // The javascript: URL prefix is dropped because
                                        // evaluateJavascript takes plain script.
                                        webView.evaluateJavascript(action.replace("jsonData", payloadString)
                                                .replace("javascript:", ""), new ValueCallback<String>() {
                                            @Override
                                            public void onReceiveValue(String value) {
                                                // The result can arrive after the fragment is
                                                // detached. Views are touched only while it is
                                                // attached, and the callback is then skipped as
                                                // well.
                                                if (isAdded()) {
                                                    progressBar.setVisibility(View.GONE);
                                                    loadingOverlay.setVisibility(View.GONE);
                                                    if (appliedCouponCodes != null && appliedCouponCodes.size() > 0
                                                            && !TextUtils.isEmpty(integration.getIntegration_id())
                                                            && appliedCouponCodes.contains(integration.getIntegration_id())) {
                                                        // Once the script has answered, the coupon-linked
                                                        // field counts as valid again and the checkout state
                                                        // is recomputed.
                                                        fieldValidity.put(integration.getIntegration_id(), true);
                                                        updateCheckoutState();
                                                    }
                                                    // true once the script asked to wait for its bridge
                                                    boolean handled = false;
                                                    if (!TextUtils.isEmpty(value)) {
                                                        try {
                                                            // The value is the script result encoded as JSON. A
                                                            // non-object result such as "null" fails to parse
                                                            // and is ignored, and the callback then gets null.
                                                            JSONObject result = new JSONObject(value);
                                                            // wait_for_bridge keeps the overlay up and hands the
                                                            // result to the callback. Any other object is
                                                            // treated as cart contents to load.
                                                            if (!result.isNull("type") && result.getString("type").equals("wait_for_bridge")) {
                                                                progressBar.setVisibility(View.VISIBLE);
                                                                loadingOverlay.setVisibility(View.VISIBLE);
                                                                loadingOverlay.setBackgroundColor(0);
                                                                handled = true;
                                                                if (callback != null) {
                                                                    callback.onTaskCompleted(result);
                                                                }
                                                            } else {
                                                                addAllToCart(result);
                                                            }
                                                        } catch (Exception ignored) {
                                                        }
                                                    }
                                                    // Ensures the callback sees exactly one completion
                                                    // from this result: the object when waiting for the
                                                    // bridge, otherwise null.
                                                    if (!handled && callback != null) {
                                                        callback.onTaskCompleted(null);
                                                    }
                                                }
                                            }
                                        });
                                    } else if (action.contains("all_data")) {
                                        webView.evaluateJavascript(action.replace("all_data", payloadString)
                                                .replace("javascript:", ""), new ValueCallback<String>() {
                                            @Override
                                            public void onReceiveValue(String value) {
                                                // The all_data path only restores the checkout
                                                // button; the field stays marked invalid.
                                                if (appliedCouponCodes != null && appliedCouponCodes.size() > 0
                                                        && !TextUtils.isEmpty(integration.getIntegration_id())
                                                        && appliedCouponCodes.contains(integration.getIntegration_id())) {
                                                    checkoutButton.setVisibility(View.VISIBLE);
                                                }
                                                if (callback != null) {
                                                    callback.onTaskCompleted(null);
                                                }
                                            }
                                        });
                                    }
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                        observed = true;
                    }
                }
            }
        }
        // Without a matching observer the caller is completed at once with null, so it is not left
        // waiting.
        if (!observed && callback != null) {
            callback.onTaskCompleted(null);
        }
    }

    /**
     * Replaces the cart with the items in json_data.cart.items. Nothing happens unless both
     * json_data and cart.items are present.
     */
    public void addAllToCart(JSONObject clientAction) {
        try {
            ArrayList<ShoppingCartItem> shoppingCartItemArrayList = new ArrayList<>();
            if (clientAction.has("json_data")) {
                JSONObject json_data = clientAction.getJSONObject("json_data");
                if (json_data.has("cart")) {
                    JSONObject cart = json_data.getJSONObject("cart");
                    if (cart.has("items")) {
                        JSONArray itemsArray = cart.getJSONArray("items");
                        // The cart is cleared before parsing. An empty array, or one where every
                        // item parses to null, leaves the cart empty with nothing re-added.
                        clearCart();
                        for (int j = 0; j < itemsArray.length(); j++) {
                            JSONObject item = itemsArray.getJSONObject(j);
                            ShoppingCartItem shoppingCartItem = parseCartItem(item);
                            // Items that parse to null are skipped rather than aborting the batch.
                            if (shoppingCartItem != null) {
                                shoppingCartItemArrayList.add(shoppingCartItem);
                            }
                        }
                    }
                }

                // The add request is sent only when at least one item parsed; the whole list goes
                // in a single request.
                if (shoppingCartItemArrayList.size() > 0) {
                    Bundle args = new Bundle();
                    args.putString("TAG", getResources().getString(R.string.add_all));
                    args.putString("source_screen", getResources().getString(R.string.cart));
                    args.putParcelableArrayList(getResources().getString(R.string.cart_item), shoppingCartItemArrayList);
                    isWebview = false;
                    navigateTo(9, args);
                }
            }
        } catch (Exception ignored) {
        }
    }

}
