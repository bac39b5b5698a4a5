package ecommerce.plobalapps.preview.fragments;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Messenger;
import android.text.Html;
import android.text.Spanned;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.textfield.TextInputLayout;
import ecommerce.plobalapps.preview.R;
import ecommerce.plobalapps.preview.activities.OnePageCheckoutActivity;
import ecommerce.plobalapps.preview.cache.AnalyticsLogger;
import ecommerce.plobalapps.preview.cache.FragmentCommunication;

import java.util.ArrayList;
import java.util.HashMap;
import org.json.JSONObject;

import plobalapps.android.baselib.b.AppConfig;
import plobalapps.android.baselib.b.ErrorConstants;
import plobalapps.android.baselib.b.ErrorReportTask;
import plobalapps.android.baselib.customView.DotProgressBar;
import plobalapps.android.baselib.customView.FlowLayout;
import plobalapps.android.baselib.model.IntegrationsModel;
import plobalapps.android.baselib.model.PaymentOptionsModel;
import plobalapps.android.baselib.model.ShoppingCartItem;
import plobalapps.android.baselib.model.integrations.CartLocalDeliveryModel;

public class CartFragment2 extends BaseFragment {
    /**
     * Static, so the value is shared by every instance of this fragment.
     */
    private static Bundle savedArguments;
    private FragmentCommunication fragmentCommunication;
    private boolean hasInvalidItems;
    private RelativeLayout loaderLayout;
    private LinearLayout integrationsLayout;
    private ArrayList<IntegrationsModel> integrations;
    private String syncId;
    private String openedFrom;
    private RelativeLayout discountLayout;
    private TextView applyDiscountText;
    private TextView discountText;
    private ImageView discountIcon;
    private boolean isStandalone;
    private FlowLayout giftCardsLayout;
    private boolean showVariant;
    private Messenger messenger;
    private ArrayList<ShoppingCartItem> cartItems = null;
    private CartItemClickListener cartItemClickListener = null;
    private CartAdapter cartAdapter = null;
    private RecyclerView cartRecyclerView = null;
    private View rootView = null;
    private View priceDetailsView = null;
    private View headerView = null;
    private View bottomView = null;
    private LayoutInflater inflater = null;
    private final int layoutResId;
    float cartTotal;
    float paymentAmount;
    float discountAmount;
    private DotProgressBar progressBar;
    private String cartValid;

    /**
     * Logs the place-order analytics event with the cart amount, total quantity and product count.
     */
    private void logPlaceOrderEvent(long cartAmount, int quantity, int productCount) {
        try {
            JSONObject object = new JSONObject();
            object.put(getString(R.string.tag_analytics_feature_name),
                    getString(R.string.tag_analytics_cart));
            object.put(getString(R.string.tag_analytics_action),
                    getString(R.string.action_place_order));
            HashMap<String, Object> map = new HashMap<>();
            // Numeric values are stored as strings in the analytics map.
            map.put(getString(R.string.tag_analytics_macro_cart_amount), String.valueOf(cartAmount));
            map.put(getString(R.string.tag_analytics_macro_platform),
                    getString(R.string.tag_analytics_macro_value_platform));
            map.put(getString(R.string.tag_analytics_macro_ecom_platform),
                    getString(R.string.tag_analytics_macro_value_ecom_platform));
            map.put(getString(R.string.tag_analytics_macro_quantity), String.valueOf(quantity));
            map.put(getString(R.string.tag_analytics_macro_no_of_products), String.valueOf(productCount));
            analytics.logEvent(map, object);
            com.facebook.j.j();
        } catch (Exception e) {
            new ErrorReportTask(activity, e, ErrorConstants.ERROR_TYPE, ErrorConstants.ERROR_LEVEL,
                    activity.getClass().getSimpleName()).execute(new String[0]);
        }
    }

    /**
     * Offers to retry loading the customer account details after that request failed.
     */
    private void showCustomerDetailFailDialog() {
        androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(getActivity());
        builder.setMessage(getResources().getString(R.string.customer_account_detail_fail))
                .setPositiveButton(getString(R.string.tryagain), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        try {
                            Bundle bundle = new Bundle();
                            bundle.putString("ID", CartFragment2.this.getString(R.string.get_view_type));
                            CartFragment2.this.sendToService(16, bundle);
                            CartFragment2.this.loaderLayout.setVisibility(View.VISIBLE);
                            // Color 0 is fully transparent, so the loader blocks input without
                            // covering the cart.
                            CartFragment2.this.loaderLayout.setBackgroundColor(0);
                        } catch (Exception e) {
                            new ErrorReportTask(CartFragment2.this.getActivity(), e, ErrorConstants.ERROR_TYPE,
                                    ErrorConstants.ERROR_LEVEL, getClass().getSimpleName()).execute(new String[0]);
                        }
                    }
                }).setNegativeButton(getString(R.string.btn_close), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
        androidx.appcompat.app.AlertDialog dialog = builder.create();
        // Not cancelable, so the dialog can be closed only through one of its two buttons.
        dialog.setCancelable(false);
        dialog.show();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        try {
            AnalyticsLogger.log("CarPg-onActivityResult-requestCode" + requestCode);
            if (requestCode == 201) {
                if (data != null) {
                    // A login result of 10 asks the service for the view type again, and only when
                    // a connection is available.
                    if (data.getIntExtra("login", 0) == 10) {
                        if (networkUtil.isConnected()) {
                            loaderLayout.setVisibility(View.VISIBLE);
                            loaderLayout.setBackgroundColor(0);
                            Bundle bundle = new Bundle();
                            bundle.putString("ID", getString(R.string.get_view_type));
                            sendToService(16, bundle);
                        } else {
                            showMessage(getString(R.string.check_internet));
                        }
                    } else if (data.hasExtra(getString(R.string.cartValid))
                            && (cartValid = data.getStringExtra(getString(R.string.cartValid)))
                            .equalsIgnoreCase("false")) {
                        ArrayList validateList = data.getExtras()
                                .getParcelableArrayList(getString(R.string.validate_list));
                        // An empty or missing validation list leaves hasInvalidItems and the
                        // adapter untouched.
                        if (validateList != null && validateList.size() > 0) {
                            hasInvalidItems = true;
                            CartAdapter adapter = this.cartAdapter;
                            if (adapter != null) {
                                adapter.setItems(validateList, showVariant);
                                refreshCartDetails();
                            } else {
                                CartAdapter newAdapter = this.cartAdapter = new CartAdapter(showVariant);
                                cartRecyclerView.setAdapter(newAdapter);
                            }
                        }
                    }
                }
            } else if (requestCode == 300) {
                // Same handling as the non-login result of request 201: a list of invalid items
                // replaces the adapter contents.
                if (data != null && data.hasExtra(getString(R.string.cartValid))
                        && (cartValid = data.getStringExtra(getString(R.string.cartValid)))
                        .equalsIgnoreCase("false")) {
                    ArrayList validateList = data.getExtras()
                            .getParcelableArrayList(getString(R.string.validate_list));
                    if (validateList != null && validateList.size() > 0) {
                        hasInvalidItems = true;
                        CartAdapter adapter = this.cartAdapter;
                        if (adapter != null) {
                            adapter.setItems(validateList, showVariant);
                            refreshCartDetails();
                        } else {
                            CartAdapter newAdapter = this.cartAdapter = new CartAdapter(showVariant);
                            cartRecyclerView.setAdapter(newAdapter);
                        }
                    }
                }
            } else if (requestCode == 301 && data != null && data.hasExtra("url")) {
                // Continue the checkout in a web view with the "other" payment option
                Intent checkoutIntent = new Intent(activity, OnePageCheckoutActivity.class);
                checkoutIntent.putExtra("payment_amount", paymentAmount);
                ArrayList<IntegrationsModel> list = integrations;
                // Integrations are passed on only when at least one is present.
                if (list != null && list.size() > 0) {
                    checkoutIntent.putExtra(getString(R.string.integrations), integrations);
                }
                Bundle bundle = new Bundle();
                PaymentOptionsModel model = new PaymentOptionsModel();
                model.setName("Other");
                model.setId("other");
                bundle.putParcelable(getString(R.string.tag_payment_model), model);
                bundle.putBoolean(getString(R.string.tag_is_from_buy_now), false);
                checkoutIntent.putExtra(getString(R.string.type), "checkout_type_webview");
                checkoutIntent.putExtra("EXTRA", bundle);
                // The checkout is started with request code 300, so a failed validation coming
                // back from it is handled by the 300 branch above.
                startActivityForResult(checkoutIntent, 300);
            }
        } catch (Exception e) {
            new ErrorReportTask(activity, e, ErrorConstants.ERROR_TYPE, ErrorConstants.ERROR_LEVEL,
                    getClass().getSimpleName()).execute(new String[0]);
        }
    }

    /**
     * Shows a validation message in a dialog that can only be closed with its OK button.
     */
    private void showValidationFailedPopup(String message) {
        try {
            AnalyticsLogger.log("CarPg-showValidationFailedPopup");
            AlertDialog.Builder builder = new AlertDialog.Builder(activity);
            builder.setTitle(getString(R.string.dialog_update_cart_alert));
            builder.setCancelable(false);
            builder.setMessage(message);
            builder.setPositiveButton(getString(R.string.Ok), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });
            builder.create().show();
        } catch (Exception e) {
            new ErrorReportTask(activity, e, ErrorConstants.ERROR_TYPE, ErrorConstants.ERROR_LEVEL,
                    getClass().getSimpleName()).execute(new String[0]);
        }
    }

    /**
     * Hides the cart list, prices and order button and shows the empty-cart screen whose button
     * leads back to shopping.
     */
    void showEmptyCart() {
        ((RelativeLayout) rootView.findViewById(R.id.layout_item_rupees)).setVisibility(View.GONE);
        // The recycler view may not be bound yet when the cart turns out to be empty, so it is
        // looked up here.
        if (cartRecyclerView == null) {
            cartRecyclerView = (RecyclerView) rootView.findViewById(R.id.layout_shopping_cart_items);
        }
        cartRecyclerView.setVisibility(View.GONE);
        ((RelativeLayout) priceDetailsView.findViewById(R.id.layout_price_details)).setVisibility(View.GONE);
        ((RelativeLayout) rootView.findViewById(R.id.layout_place_order)).setVisibility(View.GONE);
        ((RelativeLayout) rootView.findViewById(R.id.shopping_cart_page_empty_RelativeLayout))
                .setVisibility(View.VISIBLE);
        ImageView imageView = (ImageView) rootView.findViewById(R.id.error_screen_purpose_image);
        Button button = (Button) rootView.findViewById(R.id.error_screen_retry_btn);
        button.getLayoutParams().width = (int) getResources().getDimension(R.dimen.home_page_item_height);
        button.setText(getString(R.string.continue_shopping));
        TextView descriptionText = (TextView) rootView.findViewById(R.id.error_screen_description);
        imageView.setColorFilter(ContextCompat.getColor(activity, R.color.error_screen_image_color));
        imageView.setImageResource(R.drawable.new_error_empty_cart);
        descriptionText.setText(getString(R.string.shopping_cart_is_empty));
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    AnalyticsLogger.log("CarPg-shopNowButton-setOnClickListener");
                    // A null openedFrom makes this switch throw; the catch below reports it and
                    // the button does nothing.
                    switch (CartFragment2.this.openedFrom) {
                        case "secondary":
                            CartFragment2.this.activity.finish();
                            // The transition is applied right after finish so the closing screen
                            // slides out with these animations.
                            CartFragment2.this.activity.overridePendingTransition(R.anim.shopify_left_in,
                                    R.anim.shopify_right_out);
                            break;
                        case "drawer":
                            // A standalone cart has no tabs to switch to, so it closes the
                            // activity instead of calling fragmentCommunication.
                            if (!CartFragment2.this.isStandalone) {
                                CartFragment2.this.fragmentCommunication.changeTab(
                                        CartFragment2.this.activity.getString(R.string.config_shop_home),
                                        CartFragment2.this.openedFrom);
                            } else {
                                CartFragment2.this.activity.finish();
                            }
                            break;
                        default:
                            if (!CartFragment2.this.isStandalone) {
                                // Any value other than "secondary" or "drawer" lands here and asks
                                // for the home tab with the fixed "change_tab_to_home" source.
                                CartFragment2.this.fragmentCommunication.changeTab(
                                        CartFragment2.this.activity.getString(R.string.config_shop_home),
                                        "change_tab_to_home");
                            } else {
                                CartFragment2.this.activity.finish();
                            }
                            break;
                    }
                } catch (Exception e) {
                    new ErrorReportTask(CartFragment2.this.activity, e, ErrorConstants.ERROR_TYPE,
                            ErrorConstants.ERROR_LEVEL, CartFragment2.this.getContext().getClass().getSimpleName())
                            .execute(new String[0]);
                }
            }
        });
    }

    public void deleteCartItem(int position, TextView outOfStockText) {
        try {
            // The lookup comes before the loader is shown, so an invalid position is reported
            // without leaving the loader visible.
            ShoppingCartItem item = cartItems.get(position);
            progressBar.setVisibility(View.VISIBLE);
            loaderLayout.setVisibility(View.VISIBLE);
            loaderLayout.setBackgroundColor(0);
            Bundle bundle = new Bundle();
            bundle.putBoolean("send_order_details", true);
            bundle.putString("TAG", getString(R.string.delete));
            // The out-of-stock flag is sent only when the row currently shows its out-of-stock
            // text; the key and the value are the same string.
            if (outOfStockText.getVisibility() == View.VISIBLE) {
                bundle.putString(getString(R.string.outOfStock), getString(R.string.outOfStock));
            }
            bundle.putParcelable(getString(R.string.cart_item), item);
            bundle.putString("source_screen", getString(R.string.cart));
            sendToService(9, bundle);
        } catch (Exception e) {
            new ErrorReportTask(getActivity(), e, ErrorConstants.ERROR_TYPE, ErrorConstants.ERROR_LEVEL,
                    getClass().getSimpleName()).execute(new String[0]);
        }
    }

    /**
     * Asks for confirmation before deleting; only the yes button sends the delete request.
     */
    private void confirmDeleteItem(int position, TextView outOfStockText) {
        androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(getActivity());
        builder.setMessage(R.string.should_remove_item_cart)
                .setPositiveButton(getString(R.string.yes_button), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        CartFragment2.this.deleteCartItem(position, outOfStockText);
                    }
                }).setNegativeButton(getResources().getString(R.string.cancel_btn),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    }
                });
        builder.create().show();
    }

    /**
     * Marks every required field that has no value and returns false if any of the blocking types
     * is missing one.
     */
    private boolean validateIntegrations() {
        boolean valid = true;
        for (int i = 0; i < integrationsLayout.getChildCount(); i++) {
            View view = integrationsLayout.getChildAt(i);
            // Every child of integrationsLayout must carry an IntegrationsModel as its tag; a
            // child without one makes isRequired throw here.
            IntegrationsModel integrationsModel = (IntegrationsModel) view.getTag();
            if (integrationsModel.isRequired() && TextUtils.isEmpty(integrationsModel.getValue())) {
                switch (integrationsModel.getType()) {
                    case "note": {
                        TextInputLayout textInputLayout = view.findViewById(R.id.ui_Material_midText_TextInputLayout);
                        textInputLayout.setErrorEnabled(true);
                        // The two-space error text keeps the error state and its highlight on
                        // without showing a message; TextInputLayout hides the error when given an
                        // empty string.
                        textInputLayout.setError("  ");
                        break;
                    }
                    case "checkbox":
                        String msg = integrationsModel.getError_message();
                        if (!TextUtils.isEmpty(msg)) {
                            showMessage(msg);
                        }
                        break;
                    case "local_delivery": {
                        // For the local_delivery type the details object must be a
                        // CartLocalDeliveryModel, or this cast throws.
                        CartLocalDeliveryModel cartLocalDeliveryModel = (CartLocalDeliveryModel) integrationsModel.getDetailsObject();
                        if (TextUtils.isEmpty(cartLocalDeliveryModel.getSelected_display_date())) {
                            EditText dateTextView = view.findViewById(R.id.ui_datepicker_btn);
                            TextInputLayout dateTextInputLayout = view.findViewById(R.id.ui_datepicker_textinput);
                            dateTextInputLayout.setErrorEnabled(true);
                            dateTextInputLayout.setError("  ");
                            dateTextView.setTextColor(Color.RED);
                        }
                        if (TextUtils.isEmpty(cartLocalDeliveryModel.getSelected_time())) {
                            EditText timeTextView = view.findViewById(R.id.ui_timepicker_btn);
                            TextInputLayout timeTextInputLayout = view.findViewById(R.id.ui_timePicker_textinput);
                            timeTextInputLayout.setErrorEnabled(true);
                            timeTextInputLayout.setError("  ");
                            timeTextView.setTextColor(Color.RED);
                        }
                        break;
                    }
                    default:
                        // other field types do not block the checkout
                        continue;
                }
                // Reached only for the note, checkbox and local_delivery types, because the
                // default branch continues past it, so only those types can make validation fail.
                valid = false;
            }
        }
        return valid;
    }

    private void validateCart() {
        Bundle bundle = new Bundle();
        bundle.putString("TAG", getString(R.string.validate));
        bundle.putBoolean("send_order_details", true);
        // The sync id is sent only when one has been loaded; otherwise the key is left out.
        if (!TextUtils.isEmpty(syncId)) {
            bundle.putString("sync", syncId);
        }
        sendToService(31, bundle);
    }

    public void updateCartItem(int position, int quantity, String from) {
        // Unlike deleteCartItem, nothing here catches an invalid position, so the
        // IndexOutOfBoundsException reaches the caller after nothing has been shown.
        ShoppingCartItem item = cartItems.get(position);
        progressBar.setVisibility(View.VISIBLE);
        loaderLayout.setVisibility(View.VISIBLE);
        loaderLayout.setBackgroundColor(0);
        Bundle bundle = new Bundle();
        bundle.putString("TAG", getString(R.string.tag_update));
        // The new quantity travels under the "ID" key.
        bundle.putInt("ID", quantity);
        bundle.putString("FROM", from);
        bundle.putBoolean("send_order_details", true);
        bundle.putParcelable(getString(R.string.cart_item), item);
        bundle.putString("source_screen", getString(R.string.cart));
        sendToService(9, bundle);
    }

    private void clearCart() {
        Bundle bundle = new Bundle();
        bundle.putString("TAG", getString(R.string.clear_list));
        // Clearing always targets the regular cart, never a buy-now order.
        bundle.putBoolean(getString(R.string.tag_is_from_buy_now), false);
        sendToService(9, bundle);
    }

    private void loadSyncId() {
        String sync = preferences.getString("sync", "");
        // An empty preference keeps whatever syncId was set before instead of clearing it.
        if (!TextUtils.isEmpty(sync)) {
            syncId = sync;
        }
    }

    /**
     * Shows either the applied discount code or the prompt to apply one, depending on
     * AppConfig.discountCode.
     */
    private void updateDiscountView() {
        // With no discount code, the apply prompt is shown and the applied-code row and icon are
        // hidden.
        if (!TextUtils.isEmpty(AppConfig.discountCode)) {
            applyDiscountText.setVisibility(View.GONE);
            discountLayout.setVisibility(View.VISIBLE);
            discountIcon.setVisibility(View.VISIBLE);
            String discountCode = AppConfig.discountCode;
            // Every occurrence of the mobile discount text is removed from the shown code, for
            // example code "AXBX" with mobile discount "X" displays as "AB"; the full code is
            // shown when the preference is empty or not contained.
            String mobileDiscount = preferences.getString(getString(R.string.tag_mobile_discount), "");
            // the mobile discount part is hidden from the shown code
            Spanned spanned = Html.fromHtml("<font color=\"#0099cc\">"
                    + (!TextUtils.isEmpty(mobileDiscount) && discountCode.contains(mobileDiscount)
                    ? discountCode.replace(mobileDiscount, "") : discountCode) + "</font> "
                    + getString(R.string.msg_discount_applied) + "</font>");
            discountText.setText(spanned);
        } else {
            applyDiscountText.setVisibility(View.VISIBLE);
            discountLayout.setVisibility(View.GONE);
            discountIcon.setVisibility(View.GONE);
        }
    }

    /**
     * Rebuilds the gift card chips from AppConfig.giftCards, each with its own remove button,
     * followed by an add tile.
     */
    private void updateGiftCards() {
        // Old chips are cleared first so repeated calls do not stack duplicate cards.
        this.giftCardsLayout.removeAllViews();
        if (AppConfig.giftCards != null && AppConfig.giftCards.size() > 0) {
            this.giftCardsLayout.setVisibility(View.VISIBLE);
            for (int i = 0; i < AppConfig.giftCards.size(); i++) {
                View view = inflater.inflate(R.layout.payment_options_gift_card_item_flow_layout, null);
                TextView nameText = (TextView) view.findViewById(R.id.payment_options_gift_name);
                ((ImageView) view.findViewById(R.id.payment_options_gift_remove_iv))
                        .setColorFilter(ContextCompat.getColor(activity, R.color.green));
                String giftCard = AppConfig.giftCards.get(i);
                // only the last four characters of the card are shown
                nameText.setText("****" + giftCard.substring(giftCard.length() - 4));
                // A copy of the loop index is taken so each remove button keeps the position of
                // its own card.
                int index = i;
                ((RelativeLayout) view.findViewById(R.id.payment_options_gift_remove))
                        .setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View removeView) {
                                // Removing a card needs a connection; offline, only a message is
                                // shown.
                                if (CartFragment2.this.networkUtil.isConnected()) {
                                    CartFragment2.this.removeGiftCard(index, giftCard);
                                } else {
                                    CartFragment2.this.showMessage(
                                            CartFragment2.this.getString(R.string.check_internet));
                                }
                            }
                        });
                // -2 is WRAP_CONTENT for both width and height.
                FlowLayout.LayoutParams params = new FlowLayout.LayoutParams(-2, -2);
                params.rightMargin = (int) getResources().getDimension(R.dimen.top_margin_10);
                view.setLayoutParams(params);
                this.giftCardsLayout.addView(view);
            }
            // The add tile is appended after the cards so it always sits last, and it only appears
            // when at least one card exists.
            View addView = getLayoutInflater().inflate(R.layout.payment_options_gift_card_add_sing, null);
            addView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    CartFragment2.this.showAddGiftCardDialog();
                }
            });
            int height = (int) getResources().getDimension(R.dimen.top_margin_26);
            FlowLayout.LayoutParams params = new FlowLayout.LayoutParams(-2, height);
            params.rightMargin = 1;
            addView.setLayoutParams(params);
            this.giftCardsLayout.addView(addView);
        } else {
            // With no gift cards the whole row is hidden, including the add tile.
            this.giftCardsLayout.setVisibility(View.GONE);
        }
    }
}
