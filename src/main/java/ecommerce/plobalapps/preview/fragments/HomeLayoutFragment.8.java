/*
 * Backs a home-screen layout in which each row lists products and lets the shopper share a
 * product, toggle it in a wishlist, or add it to the cart. The nested ProductAdapter reads its
 * products from a LayoutModel, and its click listeners find a product by the Integer position
 * stored in the clicked view's tag. Wishlist and cart actions send bundles through sendRequest3 or
 * performCartAction. Replies come back as Messages to MessageHandler, which routes them by code.
 * Products without full details are fetched through the AppDetailsProvider before the variant
 * chooser opens.
 */
package ecommerce.plobalapps.preview.fragments;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Messenger;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import androidx.recyclerview.widget.RecyclerView;
import com.shopify.buy3.Storefront;

import ecommerce.plobalapps.preview.R;
import ecommerce.plobalapps.preview.activities.LoginActivity;
import ecommerce.plobalapps.preview.cache.AnalyticsLogger;
import ecommerce.plobalapps.preview.cache.AnalyticsTracker;
import ecommerce.plobalapps.preview.cache.AppDetailsProvider;
import ecommerce.plobalapps.shopify.common.SDKUtility;
import ecommerce.plobalapps.shopify.common.Utility;
import java.util.ArrayList;
import plobalapps.android.baselib.callbacks.TaskCallback;
import plobalapps.android.baselib.helper.AppConfigManager;
import plobalapps.android.baselib.helper.DataManager;
import plobalapps.android.baselib.helper.ErrorConstants;
import plobalapps.android.baselib.helper.ErrorReportTask;
import plobalapps.android.baselib.model.ConfigModel;
import plobalapps.android.baselib.model.LayoutModel;
import plobalapps.android.baselib.model.ProductModel;
import plobalapps.android.baselib.model.ShoppingCartItem;
import plobalapps.android.baselib.model.Variant;

/**
 * Holds the state that the adapter and its listeners share: the last selected row, the dialogs
 * shown while cart work runs, and the flags set as wishlist actions happen.
 */
public class HomeLayoutFragment extends BaseFragment {
    private AlertDialog alertDialog;
    private LayoutAdapter adapter2;
    boolean isLoading = false;
    /**
     * Passed as object1 of the ConfigModel that goes to fetchProductDetails, so the detail fetch
     * asks for these metafields.
     */
    private ArrayList<Storefront.HasMetafieldsIdentifier> metafieldIdentifiers;
    private RelativeLayout relativeLayout;
    private boolean isLoaded;
    private DataManager dataManager;
    private Button button;
    /**
     * Starts at -1, meaning no row has been chosen yet; both wishlist paths overwrite it with the
     * clicked position before they index into products.
     */
    private int lastSelectedPosition = -1;
    /**
     * Prefix for every AnalyticsLogger line, followed by the action name and the product id.
     */
    private String logTag = "HomPgNew-";
    public boolean isRefreshing = false;
    public boolean isEmpty = false;
    /**
     * Forwarded to every VariantChooserFragment under the show-out-of-stock key, and true unless
     * something sets it otherwise.
     */
    private boolean showOutOfStock = true;

    /**
     * Shown with no null check on the direct add-to-cart path, so it must be created before such a
     * click arrives.
     */
    private ProgressDialog progressDialog = null;
    /**
     * Set to true after each wishlist toast, whether the item was being added or removed.
     */
    private boolean isPrefetchDone = false;
    /**
     * The no-argument Handler binds to the looper of the thread that builds the fragment, so
     * replies run on that thread.
     */
    private final Messenger messenger = new Messenger(new MessageHandler());

    /**
     * Turns incoming Message codes into calls to the matching handle method. Each case returns at
     * once, so exactly one handler runs per message.
     */
    private class MessageHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            // Codes with no case fall back to the base Handler, which does nothing with them.
            switch (msg.what) {
                case 10:
                    handleLimespotMessage(msg);
                    return;
                case 55:
                    handleCollectionMessage(msg);
                    return;
                case 59:
                    handleProductListMessage(msg);
                    return;
                default:
                    super.handleMessage(msg);
                    return;
            }
        }
    }

    /**
     * Serves one layout's products to a RecyclerView and owns the click listeners for share,
     * wishlist and add-to-cart. Each listener indexes the same products list.
     */
    public class ProductAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        private ArrayList<ProductModel> products;
        private LayoutModel layoutModel;
        /**
         * Cached bitmaps for the wishlist icon, null until assigned.
         */
        private Bitmap          likeBitmap              = null;
        private Bitmap          defaultBitmap           = null;
        private ShareClickListener shareClickListener = null;
        /**
         * Added to the layout limit in getItemCount; at 0 the count equals the limit.
         */
        private int  cornerRadius = 0;
        /**
         * Alignment value, set to "center" by default.
         */
        private String alignment = "center";

        /**
         * Takes the product list from the layout. After this call, the listeners index into that
         * list.
         */
        public void setProducts(LayoutModel layout) {

            this.products = layout.getProductModel();

        }

        /**
         * Reports zero rows for a null or empty list. Otherwise the count is the layout limit plus
         * cornerRadius, so a limit of 6 with cornerRadius 0 gives 6 rows.
         */
        @Override
        public int getItemCount() {
            if (products == null || products.size() == 0) {
                return 0;
            }
            return (layoutModel.getLimit() + cornerRadius);
        }

        /**
         * Handles a wishlist tap from a row. position picks the product and becomes
         * lastSelectedPosition, while listposition is sent on as the adapter position so the reply
         * can find the row. There are two modes: a customer wishlist that needs the network and a
         * signed-in customer, and a device wishlist that needs neither.
         */
        public void onWishListClick(int position, int listposition, ImageView imgWish) {
            lastSelectedPosition = position;
            ProductModel product = products.get(lastSelectedPosition);
            AnalyticsLogger.log(logTag + "product_action_LinearLayout-WishListClickListener-id-" + product.getProduct_id());
            // Customer-wishlist mode. With no network it only shows the offline toast and sends
            // nothing.
            if (((AppConfigManager.AppConfig) null).isCustomerWishlist) {
                if (networkHelper.isNetworkAvailable()) {
                    // If either the login flag or the SDK customer is missing, the login screen
                    // opens with request code 201 and no wishlist request is sent, so the tap has
                    // no effect until the user signs in.
                    if (!Utility.getInstance(activity).IsUserLoggedIn() || SDKUtility.getCustomer() == null) {
                        Intent intent = new Intent(activity, LoginActivity.class);
                        intent.putExtra("is_guest_login", false);
                        intent.putExtra("isFromPlaceOrder", true);
                        intent.putExtra(getString(R.string.tag_analytics_macro_source_screen), getString(R.string.tag_analytics_home));
                        startActivityForResult(intent, 201);
                        activity.overridePendingTransition(R.anim.shopify_right_in, R.anim.shopify_left_out);
                    } else {
                        // The request always carries TAG "add", whether the item is being added or
                        // removed. VARIANT takes the first variant's id, so the product must have
                        // at least one variant.
                        Bundle bundle = new Bundle();
                        bundle.putString("TAG", getString(R.string.add));
                        bundle.putInt("adapter_position", listposition);
                        bundle.putInt("product_position", lastSelectedPosition);
                        bundle.putParcelable(getString(R.string.wish_list), product);
                        bundle.putString(getString(R.string.tag_analytics_feature_name), getString(R.string.tag_analytics_home));
                        bundle.putString("VARIANT", product.getVariantList().get(0).getVariants_Id());
                        sendRequest3(10, bundle);
                        // The icon and its "like"/"unlike" tag flip at once, before any reply
                        // comes back. The view's tag must be set, or toString fails.
                        if (imgWish.getTag().toString().equalsIgnoreCase("unlike")) {
                            imgWish.setTag("like");
                            imgWish.setImageBitmap(BitmapFactory.decodeResource(activity.getResources(), R.drawable.like_icon_hover));
                            showToast(getResources().getString(R.string.adding_to_wishlist));
                            isPrefetchDone = true;
                        } else {
                            imgWish.setImageBitmap(BitmapFactory.decodeResource(activity.getResources(), R.drawable.like_icon));
                            imgWish.setTag("unlike");
                            showToast(getResources().getString(R.string.remove_from_wishlist));
                            isPrefetchDone = true;
                        }
                    }
                } else {
                    showToast(getString(R.string.internet_unavailble));
                }
            } else {
                // Device-wishlist mode. A position of -1 means the product is not yet saved, so
                // the toast says adding; any other position means it is being removed. The request
                // sent after this has no VARIANT key.
                if (dataManager.getWishlistPosition(product) != -1) {
                    showToast(getResources().getString(R.string.remove_from_wishlist));
                    isPrefetchDone = true;
                } else {
                    showToast(getResources().getString(R.string.adding_to_wishlist));
                    isPrefetchDone = true;
                }

                Bundle bundle = new Bundle();
                bundle.putString("TAG", getString(R.string.add));
                bundle.putInt("adapter_position", listposition);
                bundle.putInt("product_position", lastSelectedPosition);
                bundle.putParcelable(getString(R.string.wish_list), product);
                bundle.putString(getString(R.string.tag_analytics_feature_name), getString(R.string.tag_analytics_home));
                sendRequest3(10, bundle);
            }
        }

        /**
         * Logs the share action and passes the tapped product to AnalyticsTracker.shareProduct. A
         * missing or non-Integer tag, or an index past the list, is caught and sent through
         * ErrorReportTask, so the tap fails quietly.
         */
        private class ShareClickListener implements View.OnClickListener {
            @Override
            public void onClick(View v) {
                try {
                    int position = (Integer) v.getTag();
                    ProductModel product = products.get(position);
                    AnalyticsLogger.log(logTag + "product_action_LinearLayout-ShareProductClickListener-id-" + product.getProduct_id());
                    AnalyticsTracker.Companion.shareProduct(activity, product, getString(R.string.tag_analytics_home));
                } catch (Exception ex) {
                    new ErrorReportTask(activity, ex, ErrorConstants.ERROR_CATEGORY, ErrorConstants.ERROR_SUB_CATEGORY, getClass().getSimpleName()).execute(new String[0]);
                }
            }
        }

        /**
         * Same wishlist flow as onWishListClick. Here the row position fixed at construction is
         * sent as adapter_position, and the product index is read from the view tag.
         */
        class WishListClickListener implements View.OnClickListener {
            int position;

            public WishListClickListener(int position1) {
                position = position1;
            }

            @Override
            public void onClick(View v) {
                // Unlike onWishListClick, this path never changes the icon or shows a toast in
                // customer mode; it only sends the request.
                lastSelectedPosition = (Integer) v.getTag();
                ProductModel product = products.get(lastSelectedPosition);
                AnalyticsLogger.log(logTag + "product_action_LinearLayout-WishListClickListener-id-" + product.getProduct_id());
                if (((AppConfigManager.AppConfig) null).isCustomerWishlist) {
                    if (networkHelper.isNetworkAvailable()) {
                        if (!Utility.getInstance(activity).IsUserLoggedIn() || SDKUtility.getCustomer() == null) {
                            Intent intent = new Intent(activity, LoginActivity.class);
                            intent.putExtra("is_guest_login", false);
                            intent.putExtra("isFromPlaceOrder", true);
                            intent.putExtra(getString(R.string.tag_analytics_macro_source_screen), getString(R.string.tag_analytics_home));
                            startActivityForResult(intent, 201);
                            activity.overridePendingTransition(R.anim.shopify_right_in, R.anim.shopify_left_out);
                        } else {
                            Bundle bundle = new Bundle();
                            bundle.putString("TAG", getString(R.string.add));
                            bundle.putInt("adapter_position", position);
                            bundle.putInt("product_position", lastSelectedPosition);
                            bundle.putParcelable(getString(R.string.wish_list), product);
                            bundle.putString(getString(R.string.tag_analytics_feature_name), getString(R.string.tag_analytics_home));
                            bundle.putString("VARIANT", product.getVariantList().get(0).getVariants_Id());
                            sendRequest3(10, bundle);
                        }
                    } else {
                        showToast(getString(R.string.internet_unavailble));
                    }
                } else {
                    if (dataManager.getWishlistPosition(product) != -1) {
                        showToast(getResources().getString(R.string.remove_from_wishlist));
                        isPrefetchDone = true;
                    } else {
                        showToast(getResources().getString(R.string.adding_to_wishlist));
                        isPrefetchDone = true;
                    }

                    Bundle bundle = new Bundle();
                    bundle.putString("TAG", getString(R.string.add));
                    bundle.putInt("adapter_position", position);
                    bundle.putInt("product_position", lastSelectedPosition);
                    bundle.putParcelable(getString(R.string.wish_list), product);
                    bundle.putString(getString(R.string.tag_analytics_feature_name), getString(R.string.tag_analytics_home));
                    sendRequest3(10, bundle);
                }
            }
        }

        /**
         * Decides on a tap whether a product can go straight into the cart or needs the variant
         * chooser. If it needs the chooser but lacks full details, it fetches them first.
         */
        class AddToCartListener implements View.OnClickListener {

            private LayoutModel layout;
            private int currentPosition;
            int adapterPosition;
            boolean useVariantTitle;

            /**
             * Captures the layout's position once as adapterPosition; the selectable flag decides
             * whether the variant options text becomes the variant title.
             */
            public AddToCartListener(LayoutModel layout, boolean selectable) {
                adapterPosition = layout.getPosition();
                this.layout = layout;
                useVariantTitle = selectable;
            }

            /**
             * Sets the value that turns a plain add into a quantity update in onClick.
             */
            public void setPosition(int currentPosition) {
                this.currentPosition = currentPosition;
            }

            @Override
            public void onClick(View v) {
                // Views with no Integer tag are ignored, and so are empty product lists.
                Integer position = (Integer) v.getTag();
                if (position != null) {
                    if (networkHelper.isNetworkAvailable()) {
                        if (products != null && products.size() > 0) {
                            ProductModel product = products.get(position);
                            AnalyticsLogger.log(logTag + "product_action_LinearLayout-AddToCartClickListener-id-" + product.getProduct_id());
                            String variantID = "";
                            String variantOptions = "";
                            // Only the first variant is looked at. With no variants, variantID and
                            // variantOptions stay empty, so the direct-add test can pass only
                            // through a missing hasOptions.
                            if (product.getVariantList() != null && product.getVariantList().size() > 0) {
                                Variant smartVariants = product.getVariantList().get(0);
                                if (smartVariants.getVariants_Id() != null) {
                                    variantID = smartVariants.getVariants_Id();
                                }
                                variantOptions = buildVariantOptionsText(product, smartVariants);
                            }


                            String variantTitle;
                            // When the title is not taken from the options, the default title
                            // string is used, which makes the contains test below true.
                            if (useVariantTitle) {
                                variantTitle = variantOptions;
                            } else {
                                variantTitle = getResources().getString(R.string.default_title_value);
                            }

                            boolean hasOptions = shouldShowVariantOptions(product);
                            // Add straight to the cart when there is no variant to choose
                            if ((!TextUtils.isEmpty(variantID) && variantTitle.contains(getResources().getString(R.string.default_title_value))) || !hasOptions) {
                                progressDialog.setMessage(getResources().getString(R.string.please_wait));
                                progressDialog.show();

                                boolean isUpdate = false;
                                ShoppingCartItem item = new ShoppingCartItem();
                                item.setProduct(product);
                                item.setQuantity(1);
                                // The item always starts as the first variant with quantity 1,
                                // available quantity -1 and for-sale true; a missing selling plan
                                // becomes an empty string.
                                item.setAvailQuantity(-1);
                                item.setAvailableForSale(true);
                                if (item.getSelling_plan_id() == null) {
                                    item.setSelling_plan_id("");
                                }
                                item.setVariantIndex(0);
                                // This reads variant 0 directly, so a product with no variants
                                // that reaches here through the missing-options case must still
                                // have one variant.
                                item.setVariant_id(product.getVariantList().get(0).getVariants_Id());
                                Bundle bundle = new Bundle();
                                int type;
                                bundle.putString("TAG", getString(R.string.add));
                                int messageId = R.string.add;
                                // Example: with useVariantTitle false and currentPosition 2, type
                                // becomes 3, the quantity is set to 3, TAG becomes the update tag
                                // with ID 2, and isUpdate is true. If currentPosition is 0, type
                                // stays 1 and the request is a plain add.
                                if (!useVariantTitle && currentPosition > 0) {
                                    type = currentPosition + 1;
                                    bundle.putString("TAG", getString(R.string.tag_update));
                                    bundle.putInt("ID", currentPosition);
                                    item.setQuantity(type);
                                    messageId = R.string.tag_update;
                                    isUpdate = true;
                                } else {
                                    type = 1;
                                }

                                bundle.putString(getString(R.string.tag_analytics_feature_name), getString(R.string.tag_analytics_home));
                                bundle.putParcelable(getString(R.string.cart_item), item);
                                bundle.putString("SOURCE PAGE", getString(R.string.tag_analytics_home));
                                // Limespot layouts add their extra details as SOURCE, so the cart
                                // request keeps where the product came from; blank details are
                                // left out.
                                if (layout != null && layout.getType().equals("limespot") && !TextUtils.isEmpty(layout.getExtra_details())) {
                                    bundle.putString("SOURCE", String.valueOf(layout.getExtra_details()));
                                }
                                bundle.putInt("adapter_position", adapterPosition);
                                bundle.putInt("product_position", position);
                                // Hands the finished item, the message id, the row positions and
                                // the quantity type to the shared cart action.
                                performCartAction(item, messageId, position, isUpdate, bundle, type);
                            } else {
                                // Chooser branch. An out-of-stock product only gets a toast and
                                // does not start a fetch.
                                if (product.isOutOfStock) {
                                    showToast(getString(R.string.no_quantity));
                                } else {
                                    // Incomplete products show alertDialog, unless the activity is
                                    // finishing, and request full details. Errors from showing the
                                    // dialog are printed and then ignored.
                                    if (!product.isAllDetailsAvailable()) {//show progress bar to download remaining data
                                        if (!requireActivity().isFinishing()) {
                                            try {
                                                alertDialog.show();
                                            } catch (Exception e) {
                                                e.printStackTrace();
                                            }
                                        }
                                        ConfigModel configModel = new ConfigModel();
                                        configModel.object1 = metafieldIdentifiers;
                                        // The callback swaps the fetched product into the list at
                                        // the same position and opens the chooser only if it has
                                        // options. A non-product result just closes the dialogs.
                                        adapter.fetchProductDetails(activity, product, configModel, getString(R.string.tag_analytics_home), new TaskCallback() {
                                            @Override
                                            public void onTaskCompleted(Object object) {
                                                if (alertDialog != null || alertDialog.isShowing()) {
                                                    alertDialog.dismiss();
                                                }

                                                if (progressDialog != null || progressDialog.isShowing()) {
                                                    progressDialog.dismiss();
                                                }
                                                if (object != null && (object instanceof ProductModel)) {
                                                    ProductModel productNew = (ProductModel) object;
                                                    productNew.setIsAllDetailsAvailable(true);
                                                    if (productNew.getOptionList() != null && productNew.getOptionList().size() > 0) {
                                                        // Removing by object and then inserting at position
                                                        // keeps the row order, so later taps on this row
                                                        // read the complete product.
                                                        products.remove(product);
                                                        products.add(position, productNew);
                                                        if (alertDialog != null || alertDialog.isShowing()) {
                                                            alertDialog.dismiss();
                                                        }
                                                        if (productNew.getOptionList() != null && productNew.getOptionList().size() > 0) {
                                                            VariantChooserFragment smartVariantsFragment = new VariantChooserFragment();
                                                            Bundle bundle = new Bundle();
                                                            bundle.putString("SOURCE PAGE", getString(R.string.tag_analytics_home));
                                                            bundle.putBoolean(getString(R.string.json_key_show_out_of_stock_products), showOutOfStock);
                                                            bundle.putParcelable("TAG", productNew);
                                                            smartVariantsFragment.setArguments(bundle);
                                                            smartVariantsFragment.show(activity.getSupportFragmentManager(), smartVariantsFragment.getTag());
                                                        }
                                                    }
                                                }
                                            }

                                            @Override
                                            public void onTaskFailed(Object object) {
                                                // On failure only the dialogs close; the product
                                                // stays incomplete, so the next tap fetches again.
                                                dismissDialogs();
                                            }
                                        });
                                    } else {
                                        // Already complete, so the check below opens the chooser
                                        // at once, without a fetch.
                                        product.setIsAllDetailsAvailable(true);
                                    }

                                }

                                // Runs right after the fetch has started. A product still being
                                // fetched is incomplete here, so only products that were already
                                // complete open the chooser at this point.
                                if (product != null && product.isAllDetailsAvailable()) {
                                    dismissDialogs();
                                    if (product.getOptionList() != null && product.getOptionList().size() > 0) {
                                        VariantChooserFragment smartVariantsFragment = new VariantChooserFragment();
                                        Bundle bundle = new Bundle();
                                        bundle.putBoolean(getString(R.string.json_key_show_out_of_stock_products), showOutOfStock);
                                        bundle.putParcelable("TAG", product);
                                        bundle.putString("SOURCE PAGE", getString(R.string.tag_analytics_home));
                                        smartVariantsFragment.setArguments(bundle);
                                        smartVariantsFragment.show(activity.getSupportFragmentManager(), smartVariantsFragment.getTag());

                                    }
                                }
                            }

                        }
                    } else {
                        // With no network, any open dialogs close and the offline toast shows;
                        // nothing is added.
                        dismissDialogs();
                        showToast(getResources().getString(R.string.internet_unavailble));
                    }
                }
            }


        }
    }

    /**
     * Source of full product details for incomplete products; this is a separate field from the
     * adapter2 list adapter.
     */
    private AppDetailsProvider adapter;

}
