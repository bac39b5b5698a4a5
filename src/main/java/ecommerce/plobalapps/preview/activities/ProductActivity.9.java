package ecommerce.plobalapps.preview.activities;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import androidx.recyclerview.widget.RecyclerView;

import ecommerce.plobalapps.preview.R;
import ecommerce.plobalapps.preview.cache.AnalyticsLogger;
import ecommerce.plobalapps.preview.cache.AnalyticsTracker;
import ecommerce.plobalapps.preview.cache.AppDetailsProvider;
import ecommerce.plobalapps.preview.filter.FilterBottomSheet;
import ecommerce.plobalapps.shopify.common.SDKUtility;
import ecommerce.plobalapps.shopify.common.Utility;

import java.util.ArrayList;
import plobalapps.android.baselib.utils.AppConfigManager;
import plobalapps.android.baselib.utils.AppConstants;
import plobalapps.android.baselib.utils.CartHelper;
import plobalapps.android.baselib.utils.ErrorConstants;
import plobalapps.android.baselib.utils.ErrorReportTask;
import plobalapps.android.baselib.callbacks.ApiResponseListener;
import plobalapps.android.baselib.model.LayoutModel;
import plobalapps.android.baselib.model.LocalCart;
import plobalapps.android.baselib.model.ProductModel;
import plobalapps.android.baselib.model.ShoppingCartItem;
import plobalapps.android.baselib.model.Variant;

public class ProductActivity extends BaseActivity
        implements FilterBottomSheet.ResultListener, ApiResponseListener {

    TextView titleView = null;
    TextView subtitleView = null;
    FilterClickListener2 clickListener = null;
    AlertDialog dialog = null;
    private AppConfigManager baseHelper;
    public AppDetailsProvider productHelper;

    private ArrayList<ProductModel> products = null;
    /**
     * -1 means no wishlist click has been recorded yet.
     */
    private int clickedPosition = -1;
    String sourcePage = "";
    private LayoutModel layoutModel;
    /**
     * The shared cart instance is used to look up existing entries by key before deciding between
     * add, update and delete.
     */
    private final LocalCart localCart = LocalCart.getInstance();
    private TextView labelView;


    /**
     * Handler class used to communicate with main thread
     */
    private class MessageHandler extends Handler {

        @Override
        public void handleMessage(Message msg) {

            // Codes not listed here fall through to the default Handler behaviour.
            switch (msg.what) {

                case 10:
                    refreshProductItem(msg);
                    break;

                case 12:
                    handleFilterStatus(msg);
                    break;

                case 33:
                    handleFilterResponse(msg);
                    break;

                case 34:
                    handleProductsResponse(msg);
                    break;

                case 59:
                    applySortResponse(msg);
                    break;

                default:
                    super.handleMessage(msg);
            }
        }
    }

    public class ProductAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        private int headerCount, footerCount;
        /**
         * This is fixed at construction and cannot change for the adapter's lifetime.
         */
        final private int defaultViewType;
        private final Context context;

        public ProductAdapter(Context context, int defaultViewType) {
            this.context = context;
            this.defaultViewType = defaultViewType;
        }


        public class DummyViewHolder extends RecyclerView.ViewHolder {

            public DummyViewHolder(View view) {
                super(view);

                RelativeLayout dummy = (RelativeLayout) view.findViewById(R.id.home_dummy_layout);
                // The spacer row always spans the full width at the height of the top_margin_60
                // dimension, whatever the layout file sets.
                RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                        RelativeLayout.LayoutParams.MATCH_PARENT,
                        (int) getResources().getDimension(R.dimen.top_margin_60)
                );
                dummy.setLayoutParams(params);
            }
        }


        private static void doNothing(View view) {

        }

        private void showQuantityDialog(final TextView qty, final int pos, final int currentQuantity, final View view_temp) {
            try {
                final Dialog qtyDialog = new Dialog(context);
                qtyDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                qtyDialog.setContentView(R.layout.dialog_edit_qty);
                qtyDialog.setCancelable(true);
                final EditText qtyInput = qtyDialog.findViewById(R.id.editText_qty);
                final TextView submitButton = qtyDialog.findViewById(R.id.qty_dialog_button_submit);
                // The dialog starts with the row's current text, so an unchanged submit resends
                // the same quantity.
                qtyInput.setText(qty.getText().toString());
                submitButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Integer position = pos;

                        // Empty input shows an error and leaves the cart untouched.
                        if (TextUtils.isEmpty(qtyInput.getText().toString())) {
                            showErrorMessage(getString(R.string.cart_edit_quantity_empty));
                        } else if (null == position) {
                            //doNothing
                        } else {
                            if (connectionDetector.isConnected()) {
                                // The dialog closes only after the connection check passes.
                                // Offline or empty input keeps it open so the user can retry.
                                int quantity = Integer.parseInt(qtyInput.getText().toString());
                                qtyDialog.dismiss();
                                // A null or empty product list makes a submit do nothing after the
                                // dialog closes.
                                if (products != null && products.size() > 0) {

                                    ProductModel productModel = products.get(position);
                                    ShoppingCartItem cartItemReq = new ShoppingCartItem();

                                    cartItemReq.setProduct(productModel);
                                    cartItemReq.setQuantity(quantity);
                                    cartItemReq.setAvailableForSale(true);
                                    cartItemReq.setSelling_plan_id("");
                                    cartItemReq.setVariantIndex(0);
                                    // Only the first variant is used, so the product must have at
                                    // least one variant or this call throws. variantIdOf instead
                                    // falls back to "0".
                                    cartItemReq.setVariant_id(productModel.getVariantList().get(0).getVariants_Id());
                                    cartItemReq.setAvailQuantity(-1);

                                    String customAttributeKey = CartHelper.CartCounter.buildCartKey(cartItemReq.getVariant_id(), cartItemReq.getCustomAttributes(), cartItemReq.getProduct(), cartItemReq.getSelling_plan_id(), sharedPreferences.getString("excluded_attributes", null));
                                    Bundle bb1 = new Bundle();
                                    // A result of -1 means no local cart entry matches this key.
                                    // The key combines variant, custom attributes, product,
                                    // selling plan and the "excluded_attributes" preference, so a
                                    // change to any of these finds a different entry.
                                    int cartIndex = CartHelper.CartCounter.findCartItemIndex(localCart, customAttributeKey);
                                    // A product not yet in the local cart with a positive quantity
                                    // goes through here. If the row already showed a quantity, it
                                    // is sent as an update; otherwise it is sent as an add.
                                    if (cartIndex == -1 && quantity > 0) {
                                        int msg;
                                        boolean isUpdate;
                                        if(currentQuantity > 0){
                                            cartItemReq.setQuantity(currentQuantity);
                                            bb1.putString("TAG", getString(R.string.tag_update));
                                            bb1.putInt("ID", quantity);
                                            msg = R.string.tag_update;
                                            isUpdate = true;
                                        }else {
                                            bb1.putString("TAG", getString(R.string.add));
                                            msg = R.string.add;
                                            isUpdate = false;
                                        }
                                        bb1.putString(getString(R.string.tag_analytics_feature_name), getString(R.string.tag_analytics_productlisting));

                                        bb1.putParcelable(getString(R.string.cart_item), cartItemReq);

                                        // An empty sourcePage falls back to the category analytics
                                        // tag, so "SOURCE PAGE" is always present.
                                        if (TextUtils.isEmpty(sourcePage))
                                            bb1.putString("SOURCE PAGE", getString(R.string.tag_analytics_category));
                                        else
                                            bb1.putString("SOURCE PAGE", sourcePage);

                                        // "SOURCE" is added only for the layout type checked here
                                        // and only when extra details are non-empty. Otherwise the
                                        // key is absent from the bundle.
                                        if (layoutModel != null && layoutModel.getType().equals("limespot") && !TextUtils.isEmpty(layoutModel.getExtra_details())) {
                                            bb1.putString("SOURCE", String.valueOf(layoutModel.getExtra_details()));
                                        }
                                        bb1.putInt("product_position", position);
                                        updateCartItem(cartItemReq, msg, position, isUpdate, bb1);

                                    } else {
                                        // This branch covers an existing cart entry or a typed
                                        // quantity of zero or less. A positive quantity is an
                                        // update and anything else is a delete, and both are sent
                                        // with the update flag set to true.
                                        int msg;
                                        if (quantity > 0) {
                                            cartItemReq.setQuantity(quantity);
                                            bb1.putString("TAG", getString(R.string.tag_update));
                                            bb1.putInt("ID", currentQuantity);
                                            msg = R.string.tag_update;
                                        } else {
                                            bb1.putString("TAG", getString(R.string.delete));
                                            cartItemReq.setQuantity(quantity);
                                            msg = R.string.delete;
                                        }
                                        if (TextUtils.isEmpty(sourcePage))
                                            bb1.putString("SOURCE PAGE", getString(R.string.tag_analytics_category));
                                        else
                                            bb1.putString("SOURCE PAGE", sourcePage);
                                        if (layoutModel != null && layoutModel.getType().equals("limespot") && !TextUtils.isEmpty(layoutModel.getExtra_details())) {
                                            bb1.putString("SOURCE", String.valueOf(layoutModel.getExtra_details()));
                                        }
                                        bb1.putInt("product_position", position);
                                        // This replaces any "ID" written above, so the bundle
                                        // always carries the quantity the row showed before the
                                        // edit.
                                        bb1.putInt("ID", currentQuantity);
                                        // Only the existing-entry and removal path asks for order
                                        // details to be sent.
                                        bb1.putBoolean("send_order_details", true);
                                        bb1.putParcelable(getString(R.string.cart_item), cartItemReq);
                                        updateCartItem(cartItemReq, msg, position, true, bb1);

                                    }


                                }
                            } else {
                                showErrorMessage(getResources().getString(R.string.internet_unavailble));
                            }
                        }
                    }
                });
                qtyDialog.show();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        private void removeFromCart(final TextView quantity, final View view_temp) {
            AnalyticsLogger.log("PLPg-product_action_LinearLayout-removeCartLayout");
            try {
                // A row showing "0" is ignored, so the quantity never goes below zero from this
                // control.
                if (!quantity.getText().toString().equals("0")) {
                    // The clicked view's tag must hold the adapter position as an Integer. A
                    // missing tag does nothing.
                    final Integer pos = (Integer) view_temp.getTag();
                    if (null == pos) {
                        //doNothing
                    } else {
                        if (connectionDetector.isConnected()) {
                            int currentQuantity = Integer.parseInt(quantity.getText().toString());
                            // This removes one unit per click. A row showing 3 sends 2 as an
                            // update, with "ID" set to 3. A row showing 1 sends 0 and switches the
                            // message to delete.
                            int newQuantity = currentQuantity - 1;
                            if (products != null && products.size() > 0) {
                                ProductModel productModel = products.get(pos);
                                ShoppingCartItem cartItemReq = new ShoppingCartItem();
                                cartItemReq.setProduct(productModel);
                                cartItemReq.setAvailableForSale(true);
                                cartItemReq.setSelling_plan_id("");
                                cartItemReq.setQuantity(newQuantity);
                                cartItemReq.setVariantIndex(0);
                                cartItemReq.setVariant_id(productModel.getVariantList().get(0).getVariants_Id());
                                cartItemReq.setAvailQuantity(-1);
                                Bundle bb = new Bundle();

                                int msg = R.string.tag_update;
                                if (newQuantity > 0) {
                                    bb.putString("TAG", getString(R.string.tag_update));
                                    bb.putInt("ID", currentQuantity);
                                } else {
                                    bb.putString("TAG", getString(R.string.delete));
                                    msg = R.string.delete;
                                }

                                bb.putString(getString(R.string.tag_analytics_feature_name), getString(R.string.tag_analytics_productlisting));
                                bb.putParcelable(getString(R.string.cart_item), cartItemReq);
                                bb.putInt("product_position", pos);
                                updateCartItem(cartItemReq, msg, pos, true, bb);
                            }
                        } else {
                            showErrorMessage(getResources().getString(R.string.internet_unavailble));
                        }
                    }
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        private String variantIdOf(ProductModel productModel) {
            // "0" is returned when the variant list is null or empty, so callers always get a
            // non-null id.
            String variantId = "0";
            if (productModel.getVariantList() != null && productModel.getVariantList().size() > 0)
                variantId = productModel.getVariantList().get(0).getVariants_Id();
            return variantId;
        }

        public class BasicViewHolder extends RecyclerView.ViewHolder {

            public BasicViewHolder(View itemView) {
                super(itemView);
            }


        }

        @Override
        public int getItemCount() {
            // One slot beyond the products, headers and footers is always counted, so 10 products
            // with 1 header and 0 footers give 12. With a null or empty list the count is exactly
            // 1, never 0.
            int count;
            if (products != null && products.size() > 0) {
                count = products.size() + 1 + headerCount + footerCount;
            } else {
                count = 1;
            }
            return count;
        }


        public void toggleWishList(ProductModel productModel, ImageView imgLike) {
            AnalyticsLogger.log("PLPg-product_action_LinearLayout-WishListClickListener-id-" + productModel.getProduct_id());
            // When login is required, the wishlist changes only for a logged-in user with a
            // customer and a connection. Otherwise it goes through the local wishlist check below
            // with no connection check.
            if (AppConstants.Wishlist.requiresLogin) {
                if (connectionDetector.isConnected()) {
                    if (Utility.getInstance(context).IsUserLoggedIn() && SDKUtility.getCustomer() != null) {
                        Bundle b = new Bundle();
                        // The same "add" TAG is sent whether the product is being liked or
                        // unliked. Only the message shown to the user differs.
                        b.putString("TAG", getString(R.string.add));
                        b.putParcelable(getString(R.string.wish_list), productModel);
                        b.putString("VARIANT", productModel.getVariantList().get(0).getVariants_Id());
                        b.putString(getString(R.string.tag_analytics_feature_name), getString(R.string.tag_analytics_productlisting));
                        sendMessage(10, b);

                        // The icon's tag must already be "like" or "unlike". It is toggled here so
                        // the icon flips without waiting for the wishlist request.
                        String tag = imgLike.getTag().toString();
                        if (tag.equalsIgnoreCase("unlike")) {
                            imgLike.setTag("like");
                            imgLike.setImageBitmap(BitmapFactory.decodeResource(context.getResources(), R.drawable.like_icon_hover));
                            showErrorMessage(getResources().getString(R.string.adding_to_wishlist));

                        } else {
                            imgLike.setImageBitmap(BitmapFactory.decodeResource(context.getResources(), R.drawable.like_icon));
                            imgLike.setTag("unlike");
                            showErrorMessage(getResources().getString(R.string.remove_from_wishlist));

                        }

                    } else {
                        // A guest, or a logged-in user with no customer, is sent to log in with
                        // request code 201 instead of changing the wishlist.
                        Intent appRegister = new Intent(ProductActivity.this, LoginActivity.class);
                        appRegister.putExtra("is_guest_login", false);
                        appRegister.putExtra("isFromPlaceOrder", true);
                        appRegister.putExtra(getString(R.string.tag_analytics_macro_source_screen), getString(R.string.tag_analytics_productlisting));
                        startActivityForResult(appRegister, 201);
                        overridePendingTransition(R.anim.shopify_right_in, R.anim.shopify_left_out);
                    }
                } else {
                    showErrorMessage(getString(R.string.internet_unavailble));
                }
            } else {
                // The message is chosen from the wishlist state before the change is sent, so an
                // index other than -1 means this click removes the product.
                int wishListIndex = baseHelper.indexInWishList(productModel);
                if (wishListIndex != -1) {
                    showErrorMessage(getResources().getString(R.string.remove_from_wishlist));

                } else {
                    showErrorMessage(getResources().getString(R.string.adding_to_wishlist));

                }
                Bundle b = new Bundle();
                b.putString("TAG", getString(R.string.add));
                b.putParcelable(getString(R.string.wish_list), productModel);
                b.putString(getString(R.string.tag_analytics_feature_name), getString(R.string.tag_analytics_productlisting));
                sendMessage(10, b);
            }
        }

        private class ShareClickListener implements View.OnClickListener {
            @Override
            public void onClick(View v) {
                try {
                    // A click immediately re-enables nothing here. Errors while sharing are
                    // reported through ErrorReportTask instead of crashing the screen.
                    preventDoubleClick(v, 6);
                    Integer pos = (Integer) v.getTag();
                    final ProductModel productModel = products.get(pos);
                    AnalyticsLogger.log("PLPg-product_action_LinearLayout-ShareProductClickListener-id-" + productModel.getProduct_id());
                    AnalyticsTracker.INSTANCE.shareProduct(ProductActivity.this, productModel, getString(R.string.tag_analytics_productlisting));
                } catch (Exception e) {
                    new ErrorReportTask(ProductActivity.this, e, ErrorConstants.ERROR_TYPE, ErrorConstants.ERROR_SOURCE, getClass().getSimpleName()).
                            execute().execute();

                }
            }
        }

        /************* WishListClickListener ***********************/

        class WishListClickListener implements View.OnClickListener {
            @Override
            public void onClick(View view) {
                // The position is stored in the activity field rather than a local variable, so it
                // outlives this click, including the login detour below.
                clickedPosition = (Integer) view.getTag();
                ProductModel productModel = products.get(clickedPosition);
                AnalyticsLogger.log("PLPg-product_action_LinearLayout-WishListClickListener-id-" + productModel.getProduct_id());
                if (AppConstants.Wishlist.requiresLogin) {
                    if (connectionDetector.isConnected()) {
                        if (Utility.getInstance(context).IsUserLoggedIn() && SDKUtility.getCustomer() != null) {
                            Bundle b = new Bundle();
                            b.putString("TAG", getString(R.string.add));
                            b.putParcelable(getString(R.string.wish_list), productModel);
                            b.putString(getString(R.string.tag_analytics_feature_name), getString(R.string.tag_analytics_productlisting));
                            sendMessage(10, b);
                        } else {
                            Intent appRegister = new Intent(ProductActivity.this, LoginActivity.class);
                            appRegister.putExtra("is_guest_login", false);
                            appRegister.putExtra("isFromPlaceOrder", true);
                            appRegister.putExtra(getString(R.string.tag_analytics_macro_source_screen), getString(R.string.tag_analytics_productlisting));
                            startActivityForResult(appRegister, 201);
                            overridePendingTransition(R.anim.shopify_right_in, R.anim.shopify_left_out);
                        }
                    } else {
                        showErrorMessage(getString(R.string.internet_unavailble));
                    }
                } else {
                    Bundle b = new Bundle();
                    b.putString("TAG", getString(R.string.add));
                    b.putParcelable(getString(R.string.wish_list), productModel);
                    b.putString(getString(R.string.tag_analytics_feature_name), getString(R.string.tag_analytics_productlisting));
                    sendMessage(10, b);
                }
            }
        }


    }

}
