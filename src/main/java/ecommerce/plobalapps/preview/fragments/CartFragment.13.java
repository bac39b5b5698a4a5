package ecommerce.plobalapps.preview.fragments;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import androidx.recyclerview.widget.RecyclerView;
import ecommerce.plobalapps.preview.R;
import ecommerce.plobalapps.preview.activities.ProductDetailsActivity;
import ecommerce.plobalapps.preview.cache.AnalyticsLogger;
import ecommerce.plobalapps.preview.cache.FragmentCommunication;
import ecommerce.plobalapps.shopify.common.SDKUtility;

import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

import plobalapps.android.baselib.ResizeTransformation;
import plobalapps.android.baselib.utils.AppConfigManager;
import plobalapps.android.baselib.utils.CurrencyFormatter;
import plobalapps.android.baselib.utils.ErrorConstants;
import plobalapps.android.baselib.utils.ErrorReportTask;
import plobalapps.android.baselib.utils.PreferenceStore;
import plobalapps.android.baselib.callbacks.ActivityCallbacks;
import plobalapps.android.baselib.customView.PicassoImageLoadedCallback;
import plobalapps.android.baselib.model.CartLineDetailsModel;
import plobalapps.android.baselib.model.ImageInfo;
import plobalapps.android.baselib.model.ProductModel;
import plobalapps.android.baselib.model.ProductOptions;
import plobalapps.android.baselib.model.ShoppingCartItem;
import plobalapps.android.baselib.model.Variant;

/**
 * Cart screen that lists cart items in a RecyclerView, followed by order details and an optional
 * message row.
 */
public class CartFragment extends BaseFragment implements ActivityCallbacks {

    // Cleared when a cart item has no quantity limit (available quantity of -1)
    private boolean hasLimitedStock;

    private AppConfigManager cartHelper;
    private FragmentCommunication fragmentCommunication;

    private String extraMessage, bottomMessageColor;
    private int lastIndex = -1;
    private ArrayList<ShoppingCartItem> cartItems = null;
    float subtotal;
    float paymentAmount;
    float discountAmount;

    private boolean isOriginalPriceVisible, isPercentageVisible;
    private HashMap<String, String> itemMessages;
    SDKUtility sdkUtility;
    PreferenceStore analyticsHelper;
    TextView titleView;
    boolean discountApplied;
    BroadcastReceiver cartUpdateReceiver;
    long lastClickTime;
    View.OnClickListener clickListener2;
    private LinearLayout footerLayout;


    // Opens the cart item dialog for the position stored in the clicked view's tag
    class ItemTagClickListener implements View.OnClickListener {
        @Override
        public void onClick(View view) {
            Integer tag = (Integer) view.getTag();
            if (tag != null && tag >= 0) {
                new CartItemDialog(CartFragment.this, tag).show();
            }
        }
    }


    /**
     * Binds three row kinds: 1 for a cart item, 2 for order details and 4 for the extra message.
     * Any other type binds nothing.
     */
    private class CartAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        private int footerCount = 2;


        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
            int viewType = holder.getItemViewType();
            switch (viewType) {
                // cart item
                case 1:
                    try {
                        final CartItemViewHolder itemHolder = (CartItemViewHolder) holder;
                        // cartItems is indexed by the raw adapter position, so cart item rows must
                        // occupy positions 0 to size-1, ahead of the footer rows.
                        final ShoppingCartItem item = cartItems.get(position);
                        // The stored value is read as JSON with an optional boolean "show". An
                        // empty value, a missing key or malformed JSON all leave show false, which
                        // hides selling-plan lines further down.
                        String subscription = sharedPreferences.getString(getString(R.string.tag_analytics_pdp) + "subscription", "");
                        boolean show = false;
                        if (!TextUtils.isEmpty(subscription)) {
                            try {
                                JSONObject product = new JSONObject(subscription);
                                if (product.has("show")) {
                                    show = product.getBoolean("show");
                                }
                            } catch (Exception e) {
                                show = false;
                            }
                        }
                        if (!show && !TextUtils.isEmpty(item.getSelling_plan_id())) {
                            itemHolder.subscriptionText.setVisibility(View.GONE);
                            itemHolder.subscriptionText.setText("");
                        } else if (!TextUtils.isEmpty(item.getSubscriptionString())) {
                            itemHolder.subscriptionText.setVisibility(View.VISIBLE);
                            itemHolder.subscriptionText.setTextColor(Color.BLACK);
                            String subscriptionString = item.getSubscriptionString();
                            // The subscription JSON must hold planName, price, currencyStr and
                            // discountStr. A missing key throws and jumps to the outer catch,
                            // which leaves the rest of this row unbound and only reports the
                            // error.
                            JSONObject subscriptionStringObject = new JSONObject(subscriptionString);
                            String planName = subscriptionStringObject.getString("planName");
                            String price = subscriptionStringObject.getString("price");
                            subscriptionStringObject.getString("currencyStr");
                            String discountStr = subscriptionStringObject.getString("discountStr");
                            String first = item.getSelling_plan_name();

                            String subscriptionType = sharedPreferences.getString(getString(R.string.tag_analytics_pdp) + "SubscriptionType", "native");
                            // native_recharge is true only for "native", case-insensitive, which
                            // is also the default when nothing is stored. Every branch strips "$"
                            // and "USD" from discountStr the same way.
                            boolean native_recharge;
                            if (subscriptionType.equalsIgnoreCase("recharge")) {
                                discountStr = discountStr.replace("$", "");
                                discountStr = discountStr.replace("USD", "");
                                native_recharge = false;
                            } else if (subscriptionType.equalsIgnoreCase("native")) {
                                discountStr = discountStr.replace("$", "");
                                discountStr = discountStr.replace("USD", "");
                                native_recharge = true;

                            } else {
                                discountStr = discountStr.replace("$", "");
                                discountStr = discountStr.replace("USD", "");
                                native_recharge = false;
                            }
                            // The selling plan name is appended after planName only for the
                            // "native" type and only when it differs from planName. Otherwise the
                            // text has a double space, e.g. "Monthly  (10% Off) : " followed by
                            // the formatted price.
                            if (planName.equalsIgnoreCase(first)) {
                                first = "";
                            }
                            if (!native_recharge) {
                                first = "";
                            }
                            // A percentage discount stays as written. Any other value is treated
                            // as an amount and passed through formatPrice.
                            if (!discountStr.contains("%")) {
                                discountStr = currencyFormatter.formatPrice((discountStr), "product.price");
                            }
                            // A price of "0" in the subscription JSON falls back to the variant
                            // price at item.getVariantIndex(), so that index must be valid for the
                            // product's variant list.
                            if (price.equalsIgnoreCase("0")) {
                                price = String.valueOf(item.getProduct().getVariantList().get(item.getVariantIndex()).getPrice());

                            }
                            price = currencyFormatter.formatPrice((price), "product.price");
                            // The zero checks compare the already formatted text. So the "(… Off)"
                            // part is dropped only when the discount reads exactly "0%" or "$0"
                            // after formatting.
                            if (!discountStr.equalsIgnoreCase("0%") && !discountStr.equalsIgnoreCase("$0")) {
                                subscription = planName + " " + first + " (" + discountStr + " Off) : " + price;
                            } else {
                                subscription = planName + " " + first + " :  " + price;
                            }
                            // The line is rendered as HTML, so markup inside planName or the plan
                            // name is interpreted, not shown literally.
                            itemHolder.subscriptionText.setText(Html.fromHtml(subscription));
                        } else {
                            itemHolder.subscriptionText.setText("");
                            itemHolder.subscriptionText.setVisibility(View.GONE);
                        }

                        String variantId = item.getVariant_id();
                        final ProductModel product = item.getProduct();
                        if ((product.getImageInfoList() != null)
                                && product.getImageInfoList().size() > 0) {
                            ImageInfo imageInfo = null;
                            ImageInfo variantImageInfo = null;
                            String imageId = "";
                            if ((product.getVariantList() != null)
                                    && product.getVariantList().size() > 0) {
                                ArrayList<Variant> variantList = product.getVariantList();
                                // The loop does not break, so the last variant with a matching id
                                // and at least one image wins, and only its first image is used.
                                for (int i = 0; i < variantList.size(); i++) {
                                    if (!TextUtils.isEmpty(variantList.get(i).getVariants_Id())
                                            && !TextUtils.isEmpty(variantId)
                                            && variantId.equalsIgnoreCase(variantList.get(i)
                                            .getVariants_Id())
                                            && (variantList.get(i).getImageInfoArrayList() != null)
                                            && variantList.get(i).getImageInfoArrayList().size() > 0) {
                                        ArrayList<ImageInfo> list = variantList.get(i).getImageInfoArrayList();
                                        if (list.size() > 0) {
                                            imageId = list.get(0).getImageId();
                                            variantImageInfo = list.get(0);
                                        }
                                    }
                                }
                            }
                            // This sits inside the image-list check, so the hide-quantity rule is
                            // applied only to products with at least one image.
                            applyHideQuantityRule(product, itemHolder);
                            // With no variant image id, the product's first image is used.
                            if (!TextUtils.isEmpty(imageId)) {
                                ArrayList<ImageInfo> variantImages = product
                                        .getImageInfoList();
                                for (int i = 0; i < variantImages.size(); i++) {
                                    String id = variantImages.get(i).getImageId();
                                    if (!TextUtils.isEmpty(id)
                                            && id.equalsIgnoreCase(imageId)) {
                                        imageInfo = product.getImageInfoList().get(i);
                                        break;
                                    }
                                }
                            } else {
                                imageInfo = product.getImageInfoList().get(0);
                            }
                            // Fallback when no image id matched: compare the last URL path segment
                            // against images whose type is null. The query string is ignored, so
                            // ".../shirt.jpg?v=2" matches ".../shirt.jpg". Any exception here is
                            // swallowed and the placeholder is used.
                            if (imageInfo == null && variantImageInfo != null) {
                                try {
                                    final String imageSrc = variantImageInfo.getSrc();
                                    ArrayList<ImageInfo> variantImages = product.getImageInfoList();
                                    Uri uri_variant = Uri.parse(imageSrc);
                                    String firstname_variant = uri_variant.getLastPathSegment();
                                    if (!TextUtils.isEmpty(firstname_variant)) {
                                        for (int i = 0; i < variantImages.size(); i++) {
                                            if (variantImages.get(i).getType() == null) {
                                                Uri uri2 = Uri.parse(variantImages.get(i).getSrc());
                                                String firstname2 = uri2.getLastPathSegment();
                                                if (firstname_variant.equalsIgnoreCase(firstname2)) {
                                                    imageInfo = variantImages.get(i);
                                                    break;
                                                }
                                            }
                                        }
                                    }
                                } catch (Exception e) {
                                }
                            }
                            if (imageInfo != null && !TextUtils.isEmpty(imageInfo.getSrc())) {

                                try {
                                    final String url = imageInfo.getSrc();
                                    final int width = (int) getResources().getDimension(R.dimen.product_listitem_width);
                                    final int height = (int) getResources().getDimension(R.dimen.product_listitem_height);
                                    if (!TextUtils.isEmpty(url)) {
                                        // First load at the list-item dimensions. On failure it
                                        // retries once without the explicit size, then falls back
                                        // to the no-image placeholder.
                                        imageLoader.a(url)
                                                .a(width, (int) getResources().getDimension(R.dimen.product_listitem_height))
                                                .a(new ResizeTransformation(hostActivity, width, height))
                                                .c()
                                                .a(itemHolder.productImage, new PicassoImageLoadedCallback(itemHolder.productImageProgress) {
                                                    @Override
                                                    public void onSuccess() {
                                                        // This hides the fragment's progressBar. The row's
                                                        // own spinner is handed to the callback constructor
                                                        // instead.
                                                        if (isAdded()) {
                                                            if (progressBar != null) {
                                                                progressBar.setVisibility(View.GONE);
                                                            }
                                                        }
                                                    }

                                                    @Override
                                                    public void onError() {
                                                        if (isAdded()) {
                                                            if (progressBar != null) {
                                                                progressBar.setVisibility(View.GONE);
                                                            }
                                                            imageLoader.a(url)
                                                                    .a(new ResizeTransformation(hostActivity, width, height))
                                                                    .a(itemHolder.productImage, new PicassoImageLoadedCallback(itemHolder.productImageProgress) {
                                                                        @Override
                                                                        public void onSuccess() {

                                                                        }

                                                                        @Override
                                                                        public void onError() {
                                                                            // isAdded guards getResources, which throws once the
                                                                            // fragment is detached. Image callbacks can arrive
                                                                            // after that happens.
                                                                            if (isAdded()) {
                                                                                itemHolder.productImage.setBackgroundColor(getResources().getColor(R.color.image_background_gray));
                                                                                itemHolder.productImage.setImageResource(R.drawable.icon_product_no_image);
                                                                            }
                                                                        }
                                                                    });
                                                        }
                                                    }
                                                });
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                    new ErrorReportTask(getActivity(), e, ErrorConstants.ERROR_TYPE, ErrorConstants.ERROR_SOURCE, getClass().getSimpleName()).execute();
                                }
                            } else {
                                itemHolder.productImage
                                        .setBackgroundColor(getResources().getColor(
                                                R.color.image_background_gray));
                                itemHolder.productImageProgress.setVisibility(View.GONE);
                                itemHolder.productImage
                                        .setImageResource(R.drawable.icon_product_no_image);
                            }
                        } else {
                            itemHolder.productImage
                                    .setBackgroundColor(getResources().getColor(
                                            R.color.image_background_gray));
                            itemHolder.productImage
                                    .setImageResource(R.drawable.icon_product_no_image);
                            itemHolder.productImageProgress.setVisibility(View.GONE);
                        }

                        // This is a second scan with no image requirement. The last variant with a
                        // case-insensitive matching id wins. If variant stays null, prices,
                        // options and messages are skipped and shipping is hidden.
                        Variant variant = null;
                        if ((product.getVariantList() != null) && product.getVariantList().size() > 0) {
                            ArrayList<Variant> variantList = product.getVariantList();
                            for (int i = 0; i < variantList.size(); i++) {
                                if (!TextUtils.isEmpty(variantList.get(i).getVariants_Id())
                                        && !TextUtils.isEmpty(variantId)
                                        && variantId
                                        .equalsIgnoreCase(variantList.get(i).getVariants_Id())) {
                                    variant = variantList.get(i);
                                }
                            }
                        }

                        if (!TextUtils.isEmpty(product.getTitle())) {
                            itemHolder.productName.setText(Html.fromHtml(product.getTitle()));
                        } else {
                            itemHolder.productName.setText("");
                        }
                        currencyFormatter.bindProductLabels(product, itemHolder.productName, variant,
                                itemHolder.variantOption1);
                        // An available quantity of -1 means no limit. It also clears the
                        // fragment-wide hasLimitedStock flag, which nothing here sets back to
                        // true.
                        boolean isStockLimited = false;
                        if (item.getAvailQuantity() == -1) {
                            isStockLimited = false;
                            hasLimitedStock = false;
                        } else {
                            isStockLimited = true;
                        }

                        if (item.isAvailableForSale() && variant != null) {
                            if (isStockLimited) {
                                // Zero stock also marks the model itself as out of stock through
                                // setIsOutOfStock. That change outlives this bind.
                                if (item.getAvailQuantity() == 0) {
                                    itemHolder.itemQtyValue.setText(String.format(getString(
                                            R.string.msg_quantity), String.valueOf(item.getQuantity())));
                                    itemHolder.itemQtyValue.setPaintFlags(itemHolder.priceMrp.getPaintFlags()
                                            | Paint.STRIKE_THRU_TEXT_FLAG);
                                    itemHolder.availabilityText
                                            .setVisibility(View.VISIBLE);
                                    itemHolder.availabilityText.setText(R.string.outOfStock);
                                    item.setIsOutOfStock(true);
                                    itemHolder.availabilityText.setTextColor(getResources().getColor(R.color.product_discount_color));
                                } else {
                                    itemHolder.itemQtyValue
                                            .setText(String.format(
                                                    hostActivity.getString(R.string.msg_quantity),
                                                    String.valueOf(item.getQuantity())));
                                    itemHolder.itemQtyValue.setPaintFlags(itemHolder.priceMrp.getPaintFlags()
                                            | Paint.STRIKE_THRU_TEXT_FLAG);
                                    itemHolder.availabilityText
                                            .setVisibility(View.VISIBLE);
                                    itemHolder.availabilityText
                                            .setText(String
                                                    .format(hostActivity
                                                                    .getString(R.string.msg_only_product_available),
                                                            item.getAvailQuantity()));
                                    itemHolder.availabilityText.setTextColor(getResources().getColor(R.color.orange_color));
                                }
                            } else {
                                itemHolder.itemQtyValue.setText(String.format(getString(R.string.msg_quantity), String.valueOf(item.getQuantity())));
                                itemHolder.availabilityText.setVisibility(View.GONE);
                                // The strike-through is cleared explicitly because recycled rows
                                // may still carry it from an earlier item.
                                itemHolder.itemQtyValue.setPaintFlags(itemHolder.itemQtyValue.getPaintFlags()
                                        & (~Paint.STRIKE_THRU_TEXT_FLAG));
                            }
                        } else {
                            itemHolder.itemQtyValue.setText(String.format(getString(R.string.msg_quantity), String.valueOf(item.getQuantity())));
                            itemHolder.itemQtyValue.setPaintFlags(itemHolder.priceMrp.getPaintFlags()
                                    | Paint.STRIKE_THRU_TEXT_FLAG);
                            itemHolder.availabilityText.setVisibility(View.VISIBLE);
                            itemHolder.availabilityText
                                    .setText(R.string.product_not_available_onstore);
                            itemHolder.availabilityText.setTextColor(getResources().getColor(R.color.product_discount_color));
                        }
                        // Editing controls appear only when stock is non-zero and the item is for
                        // sale. -1 (unlimited) counts as non-zero.
                        if (item.getAvailQuantity() != 0 && item.isAvailableForSale()) {

                            itemHolder.soldOutLayout.setVisibility(View.GONE);
                            itemHolder.quantityInput.setText(CurrencyFormatter.formatNumber(String.valueOf(item.getQuantity())));
                            itemHolder.quantityInput.setSelection(itemHolder.quantityInput.getText().length());
                            itemHolder.quantityInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
                                @Override
                                public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                                    if (actionId == EditorInfo.IME_ACTION_DONE) {
                                        if (networkUtils.isNetworkAvailable()) {
                                            if (!TextUtils.isEmpty(itemHolder.quantityInput.getText().toString())) {
                                                int value = Integer.parseInt(itemHolder.quantityInput.getText().toString());
                                                AnalyticsLogger.log("CarPg-plus_ImageView-setOnClickListener-quantity-" + value);
                                                // Any entered value below 1, e.g. 0, removes the
                                                // line instead of updating it.
                                                if (value < 1) {
                                                    CartFragment.this.removeCartItem(position, itemHolder.availabilityText);
                                                } else if (value != cartItems.get(position).getQuantity()) {
                                                    CartFragment.this.updateCartItem(position,
                                                            value, "FROM_USER_ACTION");
                                                }
                                                ((InputMethodManager) getActivity()
                                                        .getSystemService(
                                                                Activity.INPUT_METHOD_SERVICE))
                                                        .hideSoftInputFromWindow(
                                                                getActivity()
                                                                        .getCurrentFocus()
                                                                        .getWindowToken(), 0);
                                            } else {
                                                showMessage(getString(R.string.cart_edit_quantity_empty));
                                            }
                                        } else {
                                            showMessage(getString(R.string.internet_unavailble));
                                        }
                                        // Done is consumed even when offline or empty. Other
                                        // actions return false so the default editor handling
                                        // still runs.
                                        return true;
                                    }
                                    return false;
                                }
                            });
                            // The listeners capture the adapter position at bind time. Every row
                            // must be rebound after items are added or removed, or these buttons
                            // act on the wrong cart line.
                            itemHolder.plusButton.setOnClickListener(view -> incrementQuantity(itemHolder, position, view));
                            itemHolder.minusButton.setOnClickListener(view -> decrementQuantity(itemHolder, position, view));
                        } else {
                            itemHolder.addToCartLayout.setVisibility(View.GONE);
                            itemHolder.soldOutLayout.setVisibility(View.VISIBLE);
                            itemHolder.soldOutRemoveText.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    if (networkUtils.isNetworkAvailable()) {
                                        CartFragment.this.removeCartItem(position,
                                                itemHolder.availabilityText);
                                    } else {
                                        showMessage(getString(R.string.internet_unavailble));
                                    }
                                }
                            });
                            itemHolder.soldOutFavText.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    if (networkUtils.isNetworkAvailable()) {
                                        // The ripple feedback is applied only on API 23 and above.
                                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                                            applyRippleFeedback(v, 6);
                                        }
                                        // The cart line is removed before the wishlist step. The
                                        // wishlist entry uses the product's first variant, not the
                                        // variant that was in the cart.
                                        CartFragment.this.removeCartItem(position, itemHolder.availabilityText);
                                        String variantID = "";
                                        try {
                                            // An empty variant list throws here and is caught.
                                            // variantID then stays empty and no VARIANT extra is
                                            // added.
                                            if (!TextUtils.isEmpty(item.getProduct().getVariantList().get(0).getVariants_Id())) {
                                                variantID = item.getProduct().getVariantList().get(0).getVariants_Id();
                                            }
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                        item.getProduct().selectedVariantId = variantID;
                                        int index = cartHelper.getWishlistIndex(item.getProduct());
                                        // Navigation happens only when getWishlistIndex returns
                                        // -1, so a product already in the wishlist is only removed
                                        // from the cart.
                                        if (index == -1) {
                                            Bundle bundle = new Bundle();
                                            bundle.putString("TAG", getString(R.string.add));
                                            try {
                                                if (!TextUtils.isEmpty(variantID)) {
                                                    bundle.putString("VARIANT", variantID);
                                                }
                                            } catch (Exception e) {
                                                e.printStackTrace();
                                            }
                                            bundle.putParcelable(getString(R.string.wish_list), item.getProduct());
                                            navigateTo(10, bundle);
                                        }
                                    } else {
                                        showMessage(getString(R.string.internet_unavailble));
                                    }

                                }
                            });
                        }
                        // This runs after the stock block on purpose. For a selling-plan item
                        // while "show" is false, it overrides whatever that block set: it forces
                        // the unavailable text and the sold-out layout, and replaces both sold-out
                        // listeners.
                        if (!TextUtils.isEmpty(item.getSelling_plan_id()) && !show) {
                            itemHolder.availabilityText.setVisibility(View.VISIBLE);
                            itemHolder.availabilityText.setText(R.string.product_not_available_onstore);
                            itemHolder.availabilityText.setTextColor(getResources().getColor(R.color.product_discount_color));
                            itemHolder.soldOutLayout.setVisibility(View.VISIBLE);
                            itemHolder.addToCartLayout.setVisibility(View.GONE);
                            itemHolder.soldOutRemoveText.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {

                                    if (networkUtils.isNetworkAvailable()) {
                                        CartFragment.this.removeCartItem(position,
                                                itemHolder.availabilityText);
                                    } else {
                                        showMessage(getString(R.string.internet_unavailble));
                                    }

                                }
                            });
                            itemHolder.soldOutFavText.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    if (networkUtils.isNetworkAvailable()) {
                                        CartFragment.this.removeCartItem(position, itemHolder.availabilityText);
                                        String variantID = "";
                                        try {
                                            if (!TextUtils.isEmpty(item.getProduct().getVariantList().get(0).getVariants_Id())) {
                                                variantID = item.getProduct().getVariantList().get(0).getVariants_Id();
                                            }
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                        item.getProduct().selectedVariantId = variantID;
                                        int index = cartHelper.getWishlistIndex(item.getProduct());
                                        if (index == -1) {
                                            Bundle bundle = new Bundle();
                                            bundle.putString("TAG", getString(R.string.add));
                                            try {
                                                if (!TextUtils.isEmpty(variantID)) {
                                                    bundle.putString("VARIANT", variantID);
                                                }
                                            } catch (Exception e) {
                                                e.printStackTrace();
                                            }
                                            bundle.putParcelable(getString(R.string.wish_list), item.getProduct());
                                            navigateTo(10, bundle);
                                        }
                                    } else {
                                        showMessage(getString(R.string.internet_unavailble));
                                    }
                                }
                            });
                        } else if (TextUtils.isEmpty(item.getSelling_plan_id()) && item.getSubscriptionOnly().equals("1")) {
                            itemHolder.availabilityText.setVisibility(View.VISIBLE);
                            itemHolder.availabilityText.setText(R.string.product_not_available_onstore_subscription_only);
                            itemHolder.availabilityText.setTextColor(getResources().getColor(R.color.product_discount_color));
                            itemHolder.soldOutLayout.setVisibility(View.VISIBLE);
                            itemHolder.addToCartLayout.setVisibility(View.GONE);
                            itemHolder.soldOutRemoveText.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {

                                    if (networkUtils.isNetworkAvailable()) {
                                        CartFragment.this.removeCartItem(position,
                                                itemHolder.availabilityText);
                                    } else {
                                        showMessage(getString(R.string.internet_unavailble));
                                    }

                                }
                            });
                            itemHolder.soldOutFavText.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    if (networkUtils.isNetworkAvailable()) {
                                        CartFragment.this.removeCartItem(position, itemHolder.availabilityText);
                                        // Unlike the other wishlist paths, this one sets no
                                        // selectedVariantId and passes no VARIANT extra.
                                        int index = cartHelper.getWishlistIndex(item.getProduct());
                                        if (index == -1) {
                                            Bundle bundle = new Bundle();
                                            bundle.putString("TAG", getString(R.string.add));
                                            bundle.putParcelable(getString(R.string.wish_list), item.getProduct());
                                            navigateTo(10, bundle);
                                        }
                                    } else {
                                        showMessage(getString(R.string.internet_unavailble));
                                    }
                                }
                            });
                        }
                        if (variant != null) {
                            String optionString = "", attributes = "";
                            ArrayList<ProductOptions> optionList = variant
                                    .getOptionList();
                            if (optionList != null) {
                                for (int i = 0; i < optionList.size(); i++) {
                                    String name = optionList.get(i).getName();
                                    if (!name.contains(getResources().getString(
                                            R.string.default_title_value))) {
                                        optionString = optionString + name;
                                        if (i < optionList.size() - 1) {
                                            optionString = optionString + " / ";
                                        }
                                    }
                                }
                            }
                            // hide_from_display must be a JSON array of attribute keys to hide.
                            // Malformed JSON throws into the outer catch. That key and
                            // pa_linked_products are never displayed themselves.
                            if ((item.getCustomAttributes() != null) && item.getCustomAttributes().size() > 0) {
                                HashMap<String, String> customAttributes = item.getCustomAttributes();
                                ArrayList<String> listHidden = new ArrayList<>();
                                if (customAttributes.containsKey("hide_from_display")) {
                                    String hideStr = customAttributes.get("hide_from_display");
                                    JSONArray jsonArray = new JSONArray(hideStr);
                                    for (int i = 0; i < jsonArray.length(); i++) {
                                        listHidden.add(jsonArray.getString(i));
                                    }
                                }
                                // HashMap iteration order is unspecified, so the displayed
                                // attribute order can differ between items.
                                Iterator iterator = customAttributes.entrySet().iterator();
                                while (iterator.hasNext()) {
                                    Map.Entry pair = (Map.Entry) iterator.next();
                                    String keyVal = (String) pair.getKey();
                                    if (keyVal.equals("pa_linked_products")
                                            || keyVal.equals("hide_from_display")) {
                                        // do not do anything
                                    } else if (listHidden.contains(keyVal)) {
                                    } else {
                                        // Keys and values are concatenated into HTML without
                                        // escaping, so markup in them is interpreted.
                                        attributes = attributes + "<font color='#000000'><strong>"
                                                + keyVal
                                                + " : </strong></font><br/>"
                                                + (String) pair.getValue()
                                                + "<br/>";
                                    }
                                }
                            }
                            if (TextUtils.isEmpty(optionString)
                                    && TextUtils.isEmpty(attributes)) {
                                itemHolder.variantOption1.setVisibility(View.GONE);

                            } else {
                                itemHolder.variantOption1.setVisibility(View.VISIBLE);
                                // "<br/>" is always inserted between options and attributes, even
                                // when one of them is empty.
                                String options = optionString + "<br/>" + attributes;
                                itemHolder.variantOption1
                                        .setText(Html.fromHtml(options));
                            }
                            // itemMessages maps a variant id to JSON with "message" and an
                            // optional "color". A color that Color.parseColor rejects throws
                            // before the text is set, and the swallowed exception leaves
                            // variantOption2 as it was last bound.
                            if (!TextUtils.isEmpty(item.getVariant_id())
                                    && itemMessages.containsKey(item.getVariant_id())) {
                                try {
                                    String messageValue = itemMessages.get(item.getVariant_id());
                                    JSONObject messageJsonObj = new JSONObject(messageValue);
                                    if (!messageJsonObj.isNull("message")) {
                                        String message = messageJsonObj.getString("message");
                                        if (!messageJsonObj.isNull("color")) {
                                            String color = messageJsonObj.getString("color");
                                            int colorL = Color.parseColor(color);
                                            itemHolder.variantOption2.setTextColor(colorL);
                                        }
                                        itemHolder.variantOption2.setVisibility(View.VISIBLE);
                                        itemHolder.variantOption2.setText(Html.fromHtml(message));
                                    } else {
                                        itemHolder.variantOption2.setVisibility(View.GONE);
                                    }
                                } catch (Exception e) {
                                }
                            } else {
                                itemHolder.variantOption2.setVisibility(View.GONE);
                            }
                            float priceMRP = variant.getOriginal_price();
                            float priceDiscounted = variant.getPrice();
                            float discountPercent = 0.0f;
                            // Each line discount becomes its own text line. The title is
                            // URL-decoded and the amount is shown negated, e.g. "Summer (-" plus
                            // the formatted amount plus ")".
                            if ((item.getCartLineDetailsModel() != null) && item.getCartLineDetailsModel().size() > 0) {
                                String data = "";
                                for (int i = 0; i < item.getCartLineDetailsModel().size(); i++) {
                                    CartLineDetailsModel lineDetailsModel = item.getCartLineDetailsModel().get(i);
                                    itemHolder.discountLabel.setVisibility(View.VISIBLE);
                                    String discountString = URLDecoder.decode(lineDetailsModel.getDiscountTile()) + " (-" + currencyFormatter.formatPrice(String.valueOf(lineDetailsModel.getDiscountedAmount()), "product.compare_at_price") + ")";
                                    data = data + discountString;
                                    if (i < (item.getCartLineDetailsModel().size() - 1)) {
                                        data = data + "\n";
                                    }
                                }
                                itemHolder.discountLabel.setText(data);
                                itemHolder.discountLabel.setTextColor(getResources().getColor(R.color.dark_green));
                            }

                            // Set Original price of Product Card
                            if (isOriginalPriceVisible && priceMRP > 0) {
                                itemHolder.priceMrp.setVisibility(View.VISIBLE);
                                itemHolder.priceMrp.setText(currencyFormatter.formatPrice(
                                        String.valueOf(priceMRP), "product.compare_at_price"));
                            } else {
                                itemHolder.priceMrp.setVisibility(View.GONE);
                            }
                            // set Selling price (Discounted price) of Product Card
                            itemHolder.priceDiscounted.setText(currencyFormatter.formatPrice(
                                    String.valueOf(priceDiscounted), "product.price"));

                            // Calculate and Set Discount percentage for Product Card
                            if (priceMRP != 0) {
                                discountPercent = variant.getTotal_discount();
                            }
                            if (discountPercent > 0) {
                                if (isPercentageVisible) {
                                    String customDiscountPercent = currencyFormatter.formatDiscountPercent(String.valueOf(discountPercent));
                                    itemHolder.discountPercent.setVisibility(View.VISIBLE);
                                    itemHolder.discountPercent.setText(String
                                            .format(getString(R.string.msg_percentage_off),
                                                    customDiscountPercent));
                                } else {
                                    itemHolder.discountPercent.setVisibility(View.GONE);
                                }
                            } else {
                                itemHolder.priceMrp.setVisibility(View.GONE);
                                itemHolder.discountPercent.setVisibility(View.GONE);
                            }
                            // Strike line through the original price
                            itemHolder.priceMrp.setPaintFlags(itemHolder.priceMrp.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);

                            if (variant.isShippingRequires()) {
                                itemHolder.shippingChargesLayout.setVisibility(View.VISIBLE);

                                // A positive charge is formatted as a price. Zero or less shows
                                // the generic shipping-applicable text.
                                if (variant.getShippingCharges() > 0) {
                                    itemHolder.shippingChargesValue.setText(currencyFormatter
                                            .formatPrice(String.valueOf(variant.getShippingCharges()),
                                                    "display_price_type_shipping_rate"));
                                } else {
                                    itemHolder.shippingChargesValue.setText(getResources().getString(R.string.shipping_applicable));
                                }
                            } else {
                                itemHolder.shippingChargesLayout.setVisibility(View.GONE);
                            }

                        } else {
                            itemHolder.shippingChargesLayout.setVisibility(View.GONE);
                        }

                        itemHolder.userImageLayout.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                AnalyticsLogger.log("CarPg-cartViewHolder-mainRelativeLayout-setOnClickListener-id-" + product.getProduct_id());
                                // The details screen receives a ProductModel with only the id and
                                // title set, plus the cart line's variant id under "ID".
                                Intent intent = new Intent(getActivity(), ProductDetailsActivity.class);
                                ProductModel pdt = new ProductModel();
                                pdt.setProduct_id(product.getProduct_id());
                                pdt.setTitle(product.getTitle());
                                intent.putExtra("TAG", pdt);
                                intent.putExtra("ID", item.getVariant_id());
                                startActivity(intent);
                                getActivity().overridePendingTransition(R.anim.shopify_right_in, R.anim.shopify_left_out);
                            }
                        });
                    } catch (Exception e) {
                        // Any failure while binding a cart row is reported here. The row stays
                        // partially bound and is not retried.
                        new ErrorReportTask(getActivity(), e, ErrorConstants.ERROR_TYPE, ErrorConstants.ERROR_SOURCE, getClass().getSimpleName()).execute();
                    }
                    break;

                // order details
                case 2:
                    displayOrderDetails();
                    break;

                // extra message text
                case 4:
                    // The color is applied only if it parses. Otherwise the view keeps its
                    // previous color, which on a recycled view may come from an earlier bind.
                    ExtraMessageViewHolder extraMessageViewHolder = (ExtraMessageViewHolder) holder;
                    if (!TextUtils.isEmpty(extraMessage)) {
                        if (!TextUtils.isEmpty(bottomMessageColor)) {
                            try {
                                int color = Color.parseColor(bottomMessageColor);
                                extraMessageViewHolder.extraMessageView.setTextColor(color);
                            } catch (Exception e) {
                            }
                        }
                        extraMessageViewHolder.extraMessageView.setText(extraMessage);
                    } else {
                        extraMessageViewHolder.extraMessageView.setText("");
                    }

                    break;

                default:
                    break;
            }
        }


        public class ExtraMessageViewHolder extends RecyclerView.ViewHolder {
            TextView extraMessageView;

            public ExtraMessageViewHolder(View view) {
                super(view);
                extraMessageView = (TextView) view.findViewById(R.id.shopping_cart_extra_message_textview);
            }
        }


        public class EmptyViewHolder extends RecyclerView.ViewHolder {
            public EmptyViewHolder(View view) {
                super(view);
            }
        }

        /**
         * This writes favoriteView and orderDetailsContainer on the enclosing instance rather than
         * on the holder, so the most recently created holder replaces them.
         */
        public class FavoriteViewHolder extends RecyclerView.ViewHolder {
            public FavoriteViewHolder(View view) {
                super(view);
                favoriteView = (RelativeLayout) view.findViewById(R.id.shopping_cart_faviorite_view);
                favoriteView.setOnClickListener(clickListener2);
                orderDetailsContainer = (LinearLayout) view.findViewById(R.id.shopping_cat_order_details_items_LinearLayout);
            }
        }


        private com.g.b.t imageLoader;
    }

}
