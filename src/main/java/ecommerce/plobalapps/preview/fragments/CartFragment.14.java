package ecommerce.plobalapps.preview.fragments;

import android.content.BroadcastReceiver;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.text.TextUtils;
import android.view.HapticFeedbackConstants;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import androidx.recyclerview.widget.RecyclerView;
import ecommerce.plobalapps.preview.R;
import ecommerce.plobalapps.preview.cache.AnalyticsLogger;
import ecommerce.plobalapps.preview.cache.AnalyticsTracker;
import ecommerce.plobalapps.preview.cache.AppDetailsProvider;
import ecommerce.plobalapps.preview.cache.FragmentCommunication;
import ecommerce.plobalapps.shopify.common.SDKUtility;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

import plobalapps.android.baselib.storage.PreferenceStore;
import plobalapps.android.baselib.callbacks.ActivityCallbacks;
import plobalapps.android.baselib.callbacks.TaskCallback;
import plobalapps.android.baselib.customView.DotProgressBar;
import plobalapps.android.baselib.model.ConfigModel;
import plobalapps.android.baselib.model.IntegrationsModel;
import plobalapps.android.baselib.model.ProductModel;
import plobalapps.android.baselib.model.ShoppingCartItem;

public class CartFragment extends BaseFragment implements ActivityCallbacks {

    private LinearLayout orderDetailsContainer;
    private RelativeLayout favoriteView;
    private FragmentCommunication communication;
    private AppDetailsProvider productLoader;
    private RelativeLayout loadingOverlay;
    private LinearLayout itemListLayout;
    private ArrayList<IntegrationsModel> integrations2;
    SDKUtility sdkUtility;
    private int lastIndex = -1;
    private int itemCount = 0;
    private ArrayList<ShoppingCartItem> cartItems = null;
    private RecyclerView cartRecyclerView = null;
    float widthFactor;
    float heightFactor;
    float scaleFactor;
    private DotProgressBar progressBar;
    PreferenceStore cartPreferences;
    TextView headerTextView;
    boolean isCartLoaded;
    View.OnClickListener clickListener2;
    private boolean hasQuantityLimit;
    long lastClickTime;

    private class CartAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        private com.g.b.t imageLoader;
        private int footerCount = 2;

        public class CartItemViewHolder extends RecyclerView.ViewHolder {
            RelativeLayout userImageLayout;
            RelativeLayout shippingChargesLayout;
            TextView shippingChargesValue;
            ImageView productImage;
            TextView productName;
            TextView subscriptionText;
            DotProgressBar productImageProgress;
            EditText quantityInput;
            ImageView minusButton;
            ImageView plusButton;
            RelativeLayout addToCartLayout;
            RelativeLayout soldOutLayout;
            TextView soldOutFavText;
            TextView soldOutRemoveText;
            TextView discountLabel;
            TextView priceMrp;
            TextView priceDiscounted;
            TextView discountPercent;
            TextView availabilityText;
            TextView variantOption1;
            TextView variantOption2;
            TextView variantOption3;
            TextView itemQtyValue;


            public CartItemViewHolder(View itemView, int width, int height) {
                super(itemView);
                userImageLayout = (RelativeLayout) itemView.findViewById(R.id.layout_user_image);
                shippingChargesLayout = (RelativeLayout) itemView.findViewById(R.id.shipping_charges_shopping_cart_relative_layout);
                productImage = (ImageView) itemView.findViewById(R.id.imgView_product_image);
                productName = (TextView) itemView.findViewById(R.id.txtview_product_name);
                subscriptionText = (TextView) itemView.findViewById(R.id.tvSubscriptionString);
                productImageProgress = (DotProgressBar) itemView.findViewById(R.id.imgView_product_image_pb);
                shippingChargesValue = (TextView) itemView.findViewById(R.id.shipping_charges_shopping_cart_value_textview);
                quantityInput = (EditText) itemView.findViewById(R.id.product_item_addtocart_total_quantity);
                soldOutLayout = (RelativeLayout) itemView.findViewById(R.id.shopping_cart_item_sold_out_RelativeLayout);
                addToCartLayout = (RelativeLayout) itemView.findViewById(R.id.product_item_addtocart_RelativeLayout);
                minusButton = (ImageView) itemView.findViewById(R.id.product_item_addtocart_minus);
                plusButton = (ImageView) itemView.findViewById(R.id.product_item_addtocart_plus);
                soldOutFavText = (TextView) itemView.findViewById(R.id.shopping_cart_item_sold_out_fav_TextView);
                soldOutRemoveText = (TextView) itemView.findViewById(R.id.shopping_cart_item_sold_out_remove_TextView);
                variantOption1 = (TextView) itemView.findViewById(R.id.shopping_cart_item_variant_option_1);
                variantOption2 = (TextView) itemView.findViewById(R.id.shopping_cart_item_variant_option_2);
                variantOption3 = (TextView) itemView.findViewById(R.id.shopping_cart_item_variant_option_3);
                itemQtyValue = (TextView) itemView.findViewById(R.id.txt_item_qty_value);
                priceDiscounted = itemView.findViewById(R.id.txt_price_discounted);
                priceMrp = itemView.findViewById(R.id.txt_price_mrp);
                discountPercent = itemView.findViewById(R.id.txt_discount_percent);
                availabilityText = itemView.findViewById(R.id.item_availability_textview);
                discountLabel = itemView.findViewById(R.id.item_discount_lable_textview);


                // A width of -1 keeps the layout's own image size. The height argument is applied
                // only together with a real width.
                if (width != -1) {
                    productImage.getLayoutParams().width = width;
                    productImage.getLayoutParams().height = height;
                }

                AnalyticsTracker.AnalyticsTracker.bindImage(context, productImage, productImageProgress);
            }
        }

        public class EmptyViewHolder extends RecyclerView.ViewHolder {
            public EmptyViewHolder(View itemView) {
                super(itemView);
            }
        }

        public class FavoriteViewHolder extends RecyclerView.ViewHolder {
            public FavoriteViewHolder(View itemView) {
                super(itemView);
                // Each new holder overwrites the fragment-level favoriteView and
                // orderDetailsContainer, so the fragment always refers to the most recently
                // created footer views.
                favoriteView = (RelativeLayout) itemView.findViewById(R.id.shopping_cart_faviorite_view);
                favoriteView.setOnClickListener(clickListener2);
                orderDetailsContainer = (LinearLayout) itemView.findViewById(R.id.shopping_cat_order_details_items_LinearLayout);
            }
        }

        public class ExtraMessageViewHolder extends RecyclerView.ViewHolder {

            TextView extraMessageView;

            public ExtraMessageViewHolder(View itemView) {
                super(itemView);
                extraMessageView = (TextView) itemView.findViewById(R.id.shopping_cart_extra_message_textview);
            }
        }

        @Override
        public long getItemId(int position) {
            // IDs equal positions, so a row's ID changes whenever rows above it are added or
            // removed.
            return position;
        }

        /**
         * Plus tap. The new quantity is one more than the number typed in the field, not the
         * stored quantity. An update is sent only when the result differs from the stored
         * quantity. For example, with 5 stored and 4 typed, a tap gives 5 and nothing is sent.
         */
        private void incrementQuantity(CartItemViewHolder mCartItemViewHolder, int position, View v) {
            // HapticFeedbackConstants.CONTEXT_CLICK exists only from API 23, so older devices get
            // no haptic here.
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
                performHaptic(v, HapticFeedbackConstants.CONTEXT_CLICK);
            }
            itemCount = 0;
            // When offline or the field is empty, a toast is shown and the cart is left unchanged.
            if (networkUtils.isConnected()) {
                if (!TextUtils.isEmpty(mCartItemViewHolder.quantityInput.getText().toString())) {
                    int q = Integer.parseInt(mCartItemViewHolder.quantityInput.getText().toString());
                    q += 1;
                    AnalyticsLogger.log("CarPg-plus_ImageView-setOnClickListener-quantity-" + q);
                    if (q != cartItems.get(position).getQuantity()) {
                        updateCartItem(position, q, "FROM_USER_ACTION");
                    }
                } else {
                    showToast(getString(R.string.cart_edit_quantity_empty));
                }

            } else {
                showToast(getString(R.string.internet_unavailble));
            }
        }

        /**
         * Minus tap. It works like incrementQuantity but steps down from the typed value. A field
         * showing 1 becomes 0, which removes the line item.
         */
        private void decrementQuantity(CartItemViewHolder mCartItemViewHolder, int position, View v) {
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
                performHaptic(v, HapticFeedbackConstants.CONTEXT_CLICK);
            }
            itemCount = 0;
            if (networkUtils.isConnected()) {
                if (!TextUtils.isEmpty(mCartItemViewHolder.quantityInput.getText().toString())) {
                    int q = Integer.parseInt(mCartItemViewHolder.quantityInput.getText().toString());
                    AnalyticsLogger.log("CarPg-minus_ImageView-setOnClickListener-quantity-" + q);
                    --q;
                    // Dropping below one removes the line item instead of updating it
                    if (q < 1) {
                        removeCartItem(position, mCartItemViewHolder.availabilityText);
                    } else if (q != cartItems.get(position).getQuantity()) {
                        updateCartItem(position, q, "FROM_USER_ACTION");
                    }
                } else {
                    showToast(getString(R.string.cart_edit_quantity_empty));
                }

            } else {
                showToast(getString(R.string.internet_unavailble));
            }
        }

        /**
         * Hides a row's quantity selector according to the "hide_lineitem_cta" preference JSON.
         * The selector is hidden only when hide_quantity_selector is true, "conditions" is a
         * non-empty array, productModel is non-null and matchesConditions accepts it. With no
         * preference, a false flag or empty conditions, visibility is not touched.
         */
        private void applyHideQuantityRule(ProductModel productModel, CartItemViewHolder mCartItemViewHolder) {
            // A malformed preference or any other exception is caught, so the row still binds with
            // its views as they were.
            try {
                String items = preferenceStore.getString("hide_lineitem_cta", "");
                if (!TextUtils.isEmpty(items)) {
                    JSONObject jsonCTA = new JSONObject(items);
                    if (jsonCTA.has("hide_quantity_selector") && jsonCTA.getBoolean("hide_quantity_selector")) {
                        if (!jsonCTA.isNull("conditions")) {
                            JSONArray conditionArray = jsonCTA.getJSONArray("conditions");
                            if (conditionArray.length() > 0 && productModel != null) {
                                ConfigModel config = new ConfigModel();
                                config.object2 = productModel;
                                boolean isValid = productLoader.matchesConditions(conditionArray, config);
                                if (isValid) {
                                    mCartItemViewHolder.addToCartLayout.setVisibility(View.GONE);

                                    // hide_pdp_action is read only when the selector is being
                                    // hidden.
                                    if (jsonCTA.has("hide_pdp_action") && jsonCTA.getBoolean("hide_pdp_action")) {
                                        mCartItemViewHolder.userImageLayout.setEnabled(false);
                                    }

                                } else {
                                    // A non-matching product shows the selector again, since a
                                    // recycled holder may still carry GONE from an earlier row.
                                    mCartItemViewHolder.addToCartLayout.setVisibility(View.VISIBLE);
                                }
                            }
                        }
                    }
                }
            } catch (Exception e) {
                e.getMessage();
            }

        }

    }


    class CartClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            performHaptic(v, 16);
            AnalyticsLogger.log("CarPg-PlaceOrderClickListener-onClick");
            // Ignore repeated taps within one second
            if (SystemClock.elapsedRealtime() - lastClickTime < 1000) {
                return;
            }
            // The time is stored before the network check, so an offline tap also starts a new
            // one-second window.
            lastClickTime = SystemClock.elapsedRealtime();
            if (networkUtils.isConnected()) {

                if (checkErrors()) {
                    // Checkout continues only when hasOutOfStockItems() returns false. A true
                    // result falls through to the failure popup below.
                    boolean isCartValid = hasOutOfStockItems();
                    // A quantity limit blocks checkout before stock or required fields are looked
                    // at.
                    if (hasQuantityLimit) {
                        showValidationFailedPopup(getString(R.string.cart_fail_validation_message));
                        return;

                    } else if (!isCartValid) {
                        boolean isAllRequiredFilledUp = true;
                        // Required fields are validated only when integrations are present. With
                        // none, the check counts as passed.
                        if (null != integrations2 && integrations2.size() > 0) {
                            isAllRequiredFilledUp = CartFragment.this.validateRequiredFields();

                            if (!isAllRequiredFilledUp)
                                cartRecyclerView.c(cartItems.size() + 1);
                        }

                        if (isAllRequiredFilledUp) {
                            try {
                                progressBar.setVisibility(View.VISIBLE);
                                loadingOverlay.setVisibility(View.VISIBLE);
                                // Color 0 is fully transparent, so the overlay appears without
                                // tinting the cart.
                                loadingOverlay.setBackgroundColor(0);

                                JSONObject object = new JSONObject();
                                object.put("type", "place_order");

                                dispatchEvent("cta_click", object, new TaskCallback() {
                                    @Override
                                    public void onTaskCompleted(Object data) {

                                        // A returned ShoppingCartItem is tracked and passed on to
                                        // requestValidation.
                                        if (data != null && data instanceof ShoppingCartItem) {

                                            ShoppingCartItem calledFrom = (ShoppingCartItem) data;
                                            trackCartItems();
                                            requestValidation(calledFrom);

                                        } else if (data == null || !(data instanceof JSONObject)) {
                                            trackCartItems();
                                            requestValidation(null);
                                        }

                                    }

                                    @Override
                                    public void onTaskFailed(Object errorMessage) {
                                        // On failure, the retry popup replaces the checkout flow.
                                        loadingOverlay.setVisibility(View.GONE);
                                        showValidationRetryPopup(getString(R.string.cart_valiaton_failed));
                                    }
                                });
                            } catch (Exception e) {

                            }
                        }
                    } else {
                        showValidationFailedPopup(getString(R.string.cart_fail_validation_message));
                        return;
                    }
                }

            } else {
                showValidationRetryPopup(getString(R.string.internet_unavailble));
            }

        }
    }

    class TagClickListener implements View.OnClickListener {
        @Override
        public void onClick(View arg0) {

            // The clicked view's tag must hold an Integer position. A missing or negative tag
            // opens no dialog.
            Integer pos = (Integer) arg0.getTag();
            if (pos == null || pos < 0) {
                return;
            }
            CartFragment.this.new CartItemDialog(CartFragment.this, pos).show();

        }
    }

    BroadcastReceiver cartUpdateReceiver;

    private class CartMessageHandler extends Handler {

        @Override
        public void handleMessage(Message msg) {
            // Messages are routed by their what code. Codes without a case are ignored.
            switch (msg.what) {
                case 8:
                    handleCartUpdate(msg);
                    break;

                case 9:
                    // Progress is hidden before the error handler runs, so the error is not shown
                    // under a spinner.
                    hideProgress();
                    handleCartError(msg);
                    break;

                case 10:
                    handleCartDetails(msg);
                    break;

                case 16:
                    handleFavoriteResponse(msg);
                    break;

                case 27:
                    // As with code 9, progress is cleared before the handler runs.
                    hideProgress();
                    handleUpdateError(msg);
                    break;

                case 31:
                    handleShippingResponse(msg);
                    break;

                case 34:
                    handleDiscountResponse(msg);
                    break;

                case 35:
                    handleItemRemoval(msg);
                    // After a removal, the cart is reloaded so the remaining rows and totals match
                    // the server state.
                    refreshCart();
                    break;

                case 43:
                    handleCheckoutResponse(msg);
                    break;

                case 59:
                    handleCartValidation(msg);
                    break;

                default:
                    break;
            }
        }
    }


}
