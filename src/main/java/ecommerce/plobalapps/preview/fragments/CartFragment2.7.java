package ecommerce.plobalapps.preview.fragments;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.webkit.JavascriptInterface;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.android.material.textfield.TextInputLayout;

import ecommerce.plobalapps.preview.R;
import ecommerce.plobalapps.preview.adapters.ProductListAdapter;
import ecommerce.plobalapps.preview.cache.AnalyticsLogger;
import ecommerce.plobalapps.preview.cache.AppDetailsProvider;
import ecommerce.plobalapps.preview.cache.BaseListItem;
import ecommerce.plobalapps.preview.view.ErrorColorSpan;
import ecommerce.plobalapps.shopify.service.GiftCardValidator;

import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;

import java.util.ArrayList;
import java.util.HashMap;
import org.json.JSONObject;

import plobalapps.android.baselib.ImageLoaderFactory;
import plobalapps.android.baselib.callbacks.TaskCallback;
import plobalapps.android.baselib.utils.AppConfig;
import plobalapps.android.baselib.common.ErrorConstants;
import plobalapps.android.baselib.common.ErrorReportTask;
import plobalapps.android.baselib.customView.DotProgressBar;
import plobalapps.android.baselib.model.ImageConfigModel;
import plobalapps.android.baselib.model.ProductModel;
import plobalapps.android.baselib.model.ProductOptions;
import plobalapps.android.baselib.model.ShoppingCartItem;
import plobalapps.android.baselib.model.Variant;

/**
 * Cart screen. It shows cart items with a details row and optional messages, edits quantities,
 * takes messages and quantity changes from page JavaScript, and applies gift cards.
 */
public class CartFragment2 extends BaseFragment {
    private static Bundle savedBundle;
    private String cartNote;
    private ArrayList<ShoppingCartItem> cartItems = null;
    private CartAdapter cartAdapter = null;
    private RecyclerView cartRecyclerView = null;
    private boolean isLoading;
    private ImageConfigModel imageConfig;
    private View rootView = null;
    private View emptyView = null;
    private View checkoutView = null;
    private View footerView = null;
    float touchSlop;
    float paymentAmount;
    float cartTotal;
    private AppDetailsProvider cartManager2;
    private final int layoutResId;
    private String cartFooterColor;
    private String cartFooterMessage;

    View.OnClickListener itemClickListener;

    /**
     * Lists the cart items followed by a details row and a placeholder row. An extra message row
     * is added last when cartFooterMessage is non-empty.
     */
    private class CartAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        private com.g.b.t imageLoader;

        public class PlaceholderViewHolder extends RecyclerView.ViewHolder {

            public PlaceholderViewHolder(View itemView) {
                super(itemView);
            }
        }

        public class ExtraMessageViewHolder extends RecyclerView.ViewHolder {
            TextView extraMessageText;

            public ExtraMessageViewHolder(View itemView) {
                super(itemView);
                extraMessageText = itemView.findViewById(R.id.shopping_cart_extra_message_textview);
            }
        }

        public class DetailsViewHolder extends RecyclerView.ViewHolder {
            public DetailsViewHolder(View itemView) {
                super(itemView);
                // The favorite view is always hidden in the details row.
                favoriteLayout = itemView.findViewById(R.id.shopping_cart_faviorite_view);
                favoriteLayout.setVisibility(View.GONE);
                orderDetailsLayout = itemView.findViewById(R.id.shopping_cat_order_details_items_LinearLayout);
            }
        }

        private static final int TYPE_ITEM = 1;
        private static final int TYPE_DETAILS = 2;
        private static final int TYPE_PLACEHOLDER = 3;
        private static final int TYPE_EXTRA_MESSAGE = 4;
        // number of rows shown after the cart items
        private int defaultViewType = 2;

        public CartAdapter(boolean isLoading) {
            CartFragment2.this.isLoading = isLoading;
        }

        CartAdapter() {
            imageLoader = ImageLoaderFactory.getImageLoader(getContext());
        }

        public void setItems(ArrayList<ShoppingCartItem> items, boolean isLoading) {
            // Keeps the caller's list reference as the fragment's cartItems and redraws every row.
            cartItems = items;
            CartFragment2.this.isLoading = isLoading;
            notifyDataSetChanged();
        }

        @Override
        public int getItemViewType(int position) {
            // Row layout depends on defaultViewType, which is refreshed only in getItemCount. For
            // example, 3 items and no footer message give 5 rows: 0-2 items, 3 details, 4
            // placeholder. With a footer message there are 6 rows: 3 details, 4 placeholder, 5
            // extra message.
            int itemSize = cartItems != null ? cartItems.size() + defaultViewType : 0;
            if (TextUtils.isEmpty(cartFooterMessage)) {
                if (position == itemSize - 1)
                    return TYPE_PLACEHOLDER;
                if (position == itemSize - 2)
                    return TYPE_DETAILS;
                return TYPE_ITEM;
            } else {
                if (position == itemSize - 1)
                    return TYPE_EXTRA_MESSAGE;
                if (position == itemSize - 2)
                    return TYPE_PLACEHOLDER;
                if (position == itemSize - 3)
                    return TYPE_DETAILS;
                return TYPE_ITEM;
            }
        }

        @Override
        public int getItemCount() {
            // A null or empty list yields no rows at all, so the details, placeholder and message
            // rows vanish with the items.
            if (cartItems != null && cartItems.size() > 0) {
                if (TextUtils.isEmpty(cartFooterMessage)) {
                    defaultViewType = 2;
                } else {
                    defaultViewType = 3;
                }
                return cartItems.size() + defaultViewType;
            }
            return 0;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            RecyclerView.ViewHolder vh = null;
            switch (viewType) {
                case TYPE_ITEM:
                    int itemHeight = -1;
                    int itemWidth = -1;
                    if (imageConfig != null) {
                        // When imageConfig is set, its view type must be non-null, since a switch
                        // on a null String throws. Any type other than "square" or "vertical"
                        // leaves both sizes at -1.
                        switch (imageConfig.getImage_view_type()) {
                            case "square":
                                itemWidth = (int) activity.getResources().getDimension(R.dimen.product_listitem_width);
                                itemHeight = itemWidth;
                                break;
                            case "vertical":
                                itemWidth = (int) activity.getResources().getDimension(R.dimen.product_listitem_width);
                                // Vertical images are 1.5 times as tall as they are wide,
                                // truncated to int. For example, a width of 101 px gives a height
                                // of 151 px.
                                itemHeight = (int) (itemWidth * 1.5);
                                break;
                        }
                    }
                    View newView = LayoutInflater.from(parent.getContext()).inflate(R.layout.shopping_cart_item_42, null);
                    vh = new ItemViewHolder(newView, itemWidth, itemHeight);
                    break;
                case TYPE_PLACEHOLDER:

                    // Wraps the fragment's single footerView instead of inflating a new view. The
                    // details row below does the same with emptyView.
                    vh = new PlaceholderViewHolder(footerView);
                    break;

                case TYPE_DETAILS:
                    vh = new DetailsViewHolder(emptyView);
                    break;

                case TYPE_EXTRA_MESSAGE:
                    View footer = LayoutInflater.from(parent.getContext()).inflate(R.layout.shopping_cart_footer_message, null);
                    vh = new ExtraMessageViewHolder(footer);
                    break;
            }
            return vh;
        }
    }


    /**
     * Dialog for changing the quantity of the cart item at itemPosition. Accepted changes go
     * through fragment.updateCartItem.
     */
    public class EditItemDialog extends Dialog {
        int itemPosition = 0;
        CartFragment2 fragment;

        public EditItemDialog(CartFragment2 fragment, int itemPosition) {
            super(getActivity());
            this.fragment = fragment;
            this.itemPosition = itemPosition;
        }

        EditText quantityInput = null;
        Variant selectedVariant = null;

        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            requestWindowFeature(Window.FEATURE_NO_TITLE);
            setContentView(R.layout.shopping_cart_edit_item);

            populateItem();
        }

        private void populateItem() {
            try {
                // itemPosition indexes cartItems directly. An out-of-range index throws, and the
                // exception is reported by the catch below, leaving the dialog without its
                // content.
                ShoppingCartItem cartItemEdit = cartItems.get(itemPosition);
                ProductModel model = cartItemEdit.getProduct();

                // Title
                TextView productTitle = findViewById(R.id.txt_product_title);
                if (!TextUtils.isEmpty(model.getTitle()))
                    productTitle.setText(Html.fromHtml(model.getTitle()));
                else
                    productTitle.setText("");

                // Default variant selected
                if (model.getVariantList() != null && model.getVariantList().size() > 0) {
                    // Defaults to the first variant, then switches to the variant whose id matches
                    // the cart item's id, ignoring case. If several match, the last one wins; if
                    // none match, the first stays selected.
                    selectedVariant = model.getVariantList().get(0);
                    ArrayList<Variant> variants = model.getVariantList();
                    for (int inc = 0; inc < variants.size(); inc++) {
                        if (!TextUtils.isEmpty(variants.get(inc).getVariants_Id()) && !TextUtils.isEmpty(cartItemEdit.getVariant_id())) {
                            String variant_id = variants.get(inc).getVariants_Id();
                            if (cartItemEdit.getVariant_id().equalsIgnoreCase(variant_id))
                                selectedVariant = variants.get(inc);
                        }
                    }
                }

                // Options
                if (model.getOptionList() != null && selectedVariant != null) {
                    TextView variant_option_name = findViewById(R.id.txt_product_variant_option_1);
                    String strVariantOptions = "";

                    ArrayList<ProductOptions> options = selectedVariant.getOptionList();
                    for (int inc = 0; inc < options.size(); inc++) {
                        if (options.get(inc).getName() != null && !TextUtils.isEmpty(options.get(inc).getName())) {
                            // Options whose name contains the default title string are left out of
                            // the summary.
                            if (!options.get(inc).getName().contains(getResources().getString(R.string.default_title_value))) {
                                // String concatenation keeps only the plain text of the parsed
                                // HTML, so any styling spans are dropped.
                                strVariantOptions += Html.fromHtml(options.get(inc).getName());
                                if (inc < options.size() - 1)
                                    strVariantOptions += " / ";
                            }

                        }
                    }

                    if (!TextUtils.isEmpty(strVariantOptions)) {
                        variant_option_name.setVisibility(View.VISIBLE);
                        variant_option_name.setText(strVariantOptions);
                    } else
                        variant_option_name.setVisibility(View.GONE);
                } else
                    findViewById(R.id.layout_product_info).setVisibility(View.GONE);


                quantityInput = findViewById(R.id.spinner_product_quantity);
                quantityInput.setText(String.valueOf(cartItems.get(itemPosition).getQuantity()));
                quantityInput.setSelection(quantityInput.getText().length());
                Button editDialogAddCartBtn = (Button) findViewById(R.id.btn_add_edited_item);
                editDialogAddCartBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (!TextUtils.isEmpty(quantityInput.getText().toString())) {
                            // parseInt throws on non-digit or out-of-int-range text.
                            int modified_quantity_value = Integer.parseInt(quantityInput.getText().toString());
                            AnalyticsLogger.log("CarPg-btn_add_edited_item-setOnClickListener-quantity-" + modified_quantity_value);
                            // Zero and negative quantities are rejected with a message, and the
                            // dialog stays open.
                            if (modified_quantity_value < 1)
                                showMessage(getString(R.string.cart_edit_quantity));
                            else {
                                // An unchanged quantity closes the dialog without calling
                                // updateCartItem. "FROM_USER_ACTION" distinguishes this path from
                                // the bridge's "FROM_CODE".
                                if (modified_quantity_value != cartItems.get(itemPosition).getQuantity()) {
                                    fragment.updateCartItem(itemPosition, modified_quantity_value, "FROM_USER_ACTION");
                                    dismiss();
                                } else {
                                    dismiss();
                                }
                            }
                        } else
                            showMessage(getString(R.string.cart_edit_quantity_empty));
                    }
                });
                Button editDialogCancelBtn = (Button) findViewById(R.id.btn_cancel_edit_item);
                editDialogCancelBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dismiss();
                    }
                });

            } catch (Exception e) {
                new ErrorReportTask(getActivity(), e, ErrorConstants.TAG, ErrorConstants.MESSAGE, this.getClass().getSimpleName()).execute();
            }
        }
    }

    class CartItemClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            // The clicked view's tag must be an Integer cart index. A null or negative tag opens
            // nothing.
            Integer position = (Integer) v.getTag();
            if (position != null && position >= 0) {
                new EditItemDialog(CartFragment2.this, position).show();
            }
        }

    }

    /**
     * Maps a line item unique id to a JSON string holding "message" and, when given, "color".
     */
    private HashMap<String, String> lineItemMessages;

    public class CartWebBridge extends BaseListItem {
        private Context context;

        public CartWebBridge(Context context) {

            super(context);
            this.context = context;
        }

        @JavascriptInterface
        public void validateData(String s) throws NoSuchFieldException, IllegalArgumentException, IllegalAccessException {
            try {
                // only shown when it parses as JSON
                new JSONObject(s);
                CartFragment2.this.showMessage(s);

            } catch (Exception e) {

            }
        }

        @JavascriptInterface
        public void setMessage(String value) throws NoSuchFieldException, IllegalArgumentException, IllegalAccessException {
            try {
                // Expected input is a JSON object with "type" and "message". "line_item" also
                // needs "line_item_id"; "cart" also needs "position" ("top" or "bottom"); "color"
                // is optional. A missing required key makes getString throw, and the call is
                // ignored.
                JSONObject returnObj = new JSONObject(value);
                String type = returnObj.getString("type");
                String message = returnObj.getString("message");
                if (message == null) {
                    message = "";
                }
                if (type.equals("line_item")) {
                    String line_item_id = returnObj.getString("line_item_id");
                    if (!TextUtils.isEmpty(line_item_id)) {
                        final String lineMessage = message;
                        // line_item_id is captured here, and the matching runs on the UI thread,
                        // where cartItems and cartAdapter are used. Only the first item with a
                        // matching unique id gets the message.
                        CartFragment2.this.activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    if (cartItems != null && cartItems.size() > 0) {
                                        for (int index = 0; index < cartItems.size(); index++) {
                                            ShoppingCartItem item = cartItems.get(index);
                                            if (item.getLine_item_unique_id().equals(line_item_id)) {
                                                JSONObject messageObj = new JSONObject();
                                                messageObj.put("message", lineMessage);
                                                if (!returnObj.isNull("color")) {
                                                    String color1 = returnObj.getString("color");
                                                    if (!TextUtils.isEmpty(color1))
                                                        messageObj.put("color", color1);
                                                }
                                                // There is one entry per line item id, and a later
                                                // message replaces the earlier one. An empty message
                                                // is stored too, as {"message":""}.
                                                lineItemMessages.put(line_item_id, messageObj.toString());
                                                cartAdapter.notifyDataSetChanged();
                                                break;
                                            }
                                        }
                                    }
                                } catch (Exception e) {

                                }
                            }
                        });

                    }
                } else if (type.equals("cart")) {
                    // Position values other than "top" and "bottom" match no case and change
                    // nothing.
                    switch (returnObj.getString("position")) {
                        case "top":
                            RelativeLayout messageView = rootView.findViewById(R.id.shopping_cart_extra_message);
                            TextView messageTextView = rootView.findViewById(R.id.shopping_cart_extra_message_textview);
                            if (!TextUtils.isEmpty(message)) {
                                if (!returnObj.isNull("color")) {
                                    String color = returnObj.getString("color");
                                    if (!TextUtils.isEmpty(color))
                                        messageTextView.setTextColor(Color.parseColor(color));
                                }
                                messageView.setVisibility(View.VISIBLE);
                                messageTextView.setText(message);
                            } else {
                                messageView.setVisibility(View.GONE);
                            }
                            break;
                        case "bottom":
                            if (!TextUtils.isEmpty(message)) {
                                if (!returnObj.isNull("color")) {
                                    String color = returnObj.getString("color");
                                    if (!TextUtils.isEmpty(color))
                                        cartFooterColor = color;
                                }
                                // A bottom message only updates the fields and does not notify the
                                // adapter. The extra message row appears or disappears when the
                                // adapter next counts and binds rows. A color from an earlier call
                                // is kept if this call has none or an empty one.
                                cartFooterMessage = message;
                            } else {
                                cartFooterMessage = "";
                            }
                            break;
                    }
                }

            } catch (Exception e) {
            }
        }

        @JavascriptInterface
        public void setQuantity(String value) throws NoSuchFieldException, IllegalArgumentException, IllegalAccessException {
            try {
                JSONObject returnObj = new JSONObject(value);
                if (returnObj.has("quantity")) {
                    String quantity = returnObj.getString("quantity");
                    String line_item_id = returnObj.getString("line_item_id");
                    if (!TextUtils.isEmpty(quantity)
                            && !TextUtils.isEmpty(line_item_id)) {

                        // The quantity is parsed before posting to the UI thread, so non-numeric
                        // or out-of-int-range text drops the whole call. Unlike the edit dialog,
                        // values below 1 are passed through unchanged.
                        int quantityInteger = Integer.parseInt(quantity);
                        CartFragment2.this.activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    if (cartItems != null && cartItems.size() > 0) {
                                        for (int index = 0; index < cartItems.size(); index++) {
                                            ShoppingCartItem item = cartItems.get(index);
                                            if (item.getLine_item_unique_id().equals(line_item_id)) {
                                                // Only the first item whose unique id matches is
                                                // updated, tagged "FROM_CODE".
                                                CartFragment2.this.updateCartItem(index, quantityInteger, "FROM_CODE");
                                                break;
                                            }
                                        }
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

    }

    private void showGiftCouponDialog() {
        AnalyticsLogger.log("CarPg-showGiftCouponDialog");
        final BottomSheetDialog dialog = new BottomSheetDialog(activity);
        dialog.getWindow().setWindowAnimations(R.style.bottom_dialog_animation);
        dialog.setContentView(R.layout.dialog_offers_new);
        final RelativeLayout loading_view = dialog.findViewById(R.id.dialog_progressbar_view);
        final DotProgressBar progress_bar = (DotProgressBar) dialog.findViewById(R.id.progressBar);
        final TextView title = (TextView) dialog.findViewById(R.id.offers_new_title_textView);
        title.setText(getString(R.string.msg_offer_title_gift));
        final EditText coupon = (EditText) dialog.findViewById(R.id.editTxt_offer);
        final TextInputLayout coupon_textInputLayout = (TextInputLayout) dialog.findViewById(R.id.offer_TextInputLayout);
        coupon_textInputLayout.setHint(getString(R.string.add_gift_card_code));
        final TextView sign_in_to_see_all_offersButton = (TextView) dialog.findViewById(R.id.btn_offer);
        sign_in_to_see_all_offersButton.setText(getString(R.string.offer_button_gift));
        sign_in_to_see_all_offersButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AnalyticsLogger.log("CarPg-showGiftCouponDialog-tv_proceed_button");
                String couponCode = coupon.getText().toString().trim();
                if (couponCode.isEmpty()) {
                    coupon_textInputLayout.setErrorEnabled(true);
                    SpannableString ss1 = new SpannableString(getString(R.string.offer_empty_gift));
                    // The error color span covers the whole message, from 0 to its length.
                    ss1.setSpan(new ErrorColorSpan(AppConfig.ERROR_COLOR), 0, ss1.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    coupon_textInputLayout.setError(ss1);
                } else if (!networkUtils.isNetworkAvailable()) {
                    coupon_textInputLayout.setErrorEnabled(true);
                    SpannableString ss1 = new SpannableString(getString(R.string.internet_unavailble));
                    ss1.setSpan(new ErrorColorSpan(AppConfig.ERROR_COLOR), 0, ss1.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    coupon_textInputLayout.setError(ss1);
                } else if (AppConfig.appliedGiftCards.contains(couponCode)) {
                    coupon_textInputLayout.setErrorEnabled(true);
                    SpannableString ss1 = new SpannableString(getString(R.string.gift_card_already_applied));
                    ss1.setSpan(new ErrorColorSpan(AppConfig.ERROR_COLOR), 0, ss1.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    coupon_textInputLayout.setError(ss1);
                } else {
                    coupon_textInputLayout.setErrorEnabled(false);
                    coupon_textInputLayout.setError("");
                    // While validation is pending, the button is hidden and the field disabled so
                    // the same code cannot be submitted twice. onError restores both.
                    progress_bar.setVisibility(View.VISIBLE);
                    sign_in_to_see_all_offersButton.setVisibility(View.INVISIBLE);
                    coupon.setEnabled(false);

                    GiftCardValidator giftCardValidator = new GiftCardValidator(activity.getApplicationContext());
                    giftCardValidator.validate(couponCode).b(io.a.i.a_2.b()).a(AndroidSchedulers.mainThread()).a(new Observer() {

                        @Override
                        public void onSubscribe(Disposable disposable) {

                        }

                        @Override
                        public void onNext(Object giftCardCode) {
                            // The validator must emit a String, or this cast throws.
                            handleGiftCardCode((String) giftCardCode);
                        }

                        public void handleGiftCardCode(String giftCardCode) {
                            // The code returned by the validator is what gets stored, not the
                            // typed text. An empty result closes the dialog without adding
                            // anything.
                            if (!TextUtils.isEmpty(giftCardCode)) {
                                AppConfig.appliedGiftCards.add(giftCardCode);
                                populateGiftCards();
                            }
                            if (dialog != null)
                                dialog.dismiss();
                        }

                        @Override
                        public void onError(Throwable e) {
                            if (coupon_textInputLayout != null) {
                                SpannableString ss1 = new SpannableString(getString(R.string.offer_invalid_gift));
                                ss1.setSpan(new ErrorColorSpan(AppConfig.ERROR_COLOR), 0, ss1.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                                coupon_textInputLayout.setError(ss1);
                                coupon_textInputLayout.setErrorEnabled(true);
                            }
                            progress_bar.setVisibility(View.GONE);
                            sign_in_to_see_all_offersButton.setVisibility(View.VISIBLE);
                            coupon.setEnabled(true);
                        }

                        @Override
                        public void onComplete() {

                        }
                    });
                }
            }
        });
        dialog.show();
    }

    /**
     * position is an index into AppConfig.appliedGiftCards. The card is removed only after the
     * user confirms, and choosing "no" leaves the list as it is.
     */
    private void removeGiftCard(final int position, String code) {
        try {

            AnalyticsLogger.log("CarPg-showRemoveGiftCardWarningPopup");
            AlertDialog.Builder alert = new AlertDialog.Builder(activity);
            alert.setTitle(getString(R.string.dialog_update_cart_alert));
            alert.setMessage(getString(R.string.msg_are_you_sure_gift));
            alert.setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int whichButton) {
                    try {
                        // A position that is no longer valid throws here, and the exception is
                        // swallowed without changing the list.
                        AppConfig.appliedGiftCards.remove(position);
                        populateGiftCards();
                    } catch (Exception e) {

                    }

                }
            });
            alert.setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int whichButton) {
                }
            });
            alert.show();
        } catch (Exception e) {

        }

    }

    /**
     * Reloads the given products through cartManager2 and redraws the adapter only on success. On
     * failure the adapter is left as it was.
     */
    private void refreshProducts(ArrayList<ProductModel> latestModelProducts, final ProductListAdapter adapter) {
        cartManager2.loadProducts(activity.getApplicationContext(), latestModelProducts, "", null, true, true, new TaskCallback() {
            @Override
            public void onTaskCompleted(Object o) {
                if (adapter != null)
                    adapter.notifyDataSetChanged();
            }

            @Override
            public void onTaskFailed(Object o) {

            }
        });
    }

}
