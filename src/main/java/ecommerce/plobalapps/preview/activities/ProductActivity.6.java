package ecommerce.plobalapps.preview.activities;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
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
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import androidx.recyclerview.widget.RecyclerView;

import com.g.b.t;
import com.google.gson.Gson;
import com.shopify.buy3.Storefront;

import ecommerce.plobalapps.preview.R;
import ecommerce.plobalapps.preview.cache.AnalyticsLogger;
import ecommerce.plobalapps.preview.cache.AppDetailsProvider;
import ecommerce.plobalapps.preview.cache.AnalyticsTracker;
import ecommerce.plobalapps.preview.filter.FilterBottomSheet;
import ecommerce.plobalapps.preview.fragments.VariantChooserFragment;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

import plobalapps.android.baselib.ImageLoaderFactory;
import plobalapps.android.baselib.utils.AppConfig;
import plobalapps.android.baselib.common.ErrorReportConfig;
import plobalapps.android.baselib.common.ErrorReportTask;
import plobalapps.android.baselib.customView.DotProgressBar;
import plobalapps.android.baselib.callbacks.ApiResponseListener;
import plobalapps.android.baselib.callbacks.TaskCallback;
import plobalapps.android.baselib.model.ConfigModel;
import plobalapps.android.baselib.model.LayoutModel;
import plobalapps.android.baselib.model.ProductModel;
import plobalapps.android.baselib.model.ProductOptions;
import plobalapps.android.baselib.model.ShoppingCartItem;
import plobalapps.android.baselib.model.Variant;

/**
 * Product listing screen. It receives service replies through MessageHandler and drives cart
 * actions, the variant chooser and sharing from the list rows.
 */
public class ProductActivity extends BaseActivity implements FilterBottomSheet.ResultListener, ApiResponseListener {

    public AppDetailsProvider productHelper;

    private Button cartButton;
    private TextView headerTitle;
    private DotProgressBar progressBar;
    private Messenger messenger;
    private AlertDialog progressDialog;
    private HashMap<Integer, JSONObject> collectionConfigs;
    private boolean hasHeader;
    private LinearLayout contentLayout = null;
    TextView titleText = null;
    TextView subtitleText = null;
    ClickListener clickListener = null;
    AlertDialog alertDialog = null;
    private ArrayList<ProductModel> products = null;
    private boolean showOutOfStock = true;
    public static boolean enabled;
    String sourcePage = "";
    private String layoutType = "1";
    private int gridAfter = -1;
    private boolean showPrice = true;
    private boolean hasFilterHeader = true;
    private boolean isFirstLoad = true;
    private LayoutModel layoutModel;
    private ArrayList<Storefront.HasMetafieldsIdentifier> metafieldIdentifiers;

    private class MessageHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            // Replies are routed by message code. Any code not listed here goes to the base
            // Handler.
            switch (msg.what) {
                case 10:
                    refreshProductItem(msg);
                    break;
                case 12:
                    applySortResponse(msg);
                    break;
                case 33:
                    handleFilterResponse(msg);
                    break;
                case 34:
                    handleFilterStatus(msg);
                    break;
                case 59:
                    handleProductsResponse(msg);
                    break;
                default:
                    super.handleMessage(msg);
            }
        }
    }

    BroadcastReceiver refreshReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The config is reloaded first, then the settings are reapplied.
            loadConfig();
            reloadSettings();
        }
    };

    /**
     * Click listener that adds a product to the cart or opens the variant chooser.
     */
    class AddToCartClickListener implements View.OnClickListener {
        /**
         * When true, the click adds a product. When false, the click updates the quantity already
         * in the cart.
         */
        boolean addAction = false;
        /**
         * The quantity currently in the cart. It is only used when addAction is false and the
         * value is above zero.
         */
        private int quantity;

        public AddToCartClickListener(boolean add) {
            addAction = add;
        }

        public void setQuantity(int quantity) {
            this.quantity = quantity;
        }

        @Override
        public void onClick(View v) {
            // The view's tag must be an index into products. Views without a tag do nothing.
            final Integer position = (Integer) v.getTag();
            if (position != null) {
                if (networkHelper.isConnected()) {
                    if (products != null && products.size() > 0) {

                        final ProductModel product = products.get(position);
                        AnalyticsLogger.log("PLPg-product_action_LinearLayout-AddToCartClickListener-id-" + product.getProduct_id());

                        String selectedVariantOption = "";
                        if (product.getVariantList() != null && product.getVariantList().size() > 0) {
                            Variant selectedVariant = product.getVariantList().get(0);
                            ArrayList<ProductOptions> options = product.getOptionList();
                            ArrayList<ProductOptions> variantoptionlist = selectedVariant.getOptionList();

                            if(variantoptionlist != null && options != null && variantoptionlist.size() > 0 && options.size() > 0){
                                for (int i=0; i < variantoptionlist.size(); i++){
                                    // Names are paired by index, so the product's option list must
                                    // be at least as long as the selected variant's list.
                                    selectedVariantOption += "\n" + options.get(i).getName() + " : " + variantoptionlist.get(i).getName();
                                }
                            }
                        }
                        // Non-add clicks are forced to the default title. This makes the check
                        // below always take the direct cart path.
                        if (!addAction) {
                            selectedVariantOption = getResources().getString(R.string.default_title_value);
                        }

                        boolean showProductVariantDialog = true;
                        // With no variant config, the variant dialog stays enabled.
                        if (AppConfig.variantOptionsConfig != null) {
                            try {
                                String action = AppConfig.variantOptionsConfig.getString("variant_options_display_type");
                                switch (action) {
                                    case "hide_single_variant":
                                        // The dialog is shown only when the product has two or
                                        // more variants.
                                        if (product.getVariantList() != null && product.getVariantList().size() >= 2) {
                                            showProductVariantDialog = true;
                                        } else {
                                            showProductVariantDialog = false;
                                        }
                                        break;
                                    // The dialog is hidden only when every product option name
                                    // appears in option_list. An empty option_list leaves the
                                    // dialog shown. A product with no options hides it.
                                    case "hide_listed_options":
                                        if (!AppConfig.variantOptionsConfig.isNull("option_list")) {
                                            boolean isContained = true;
                                            JSONArray hideOptionArray = AppConfig.variantOptionsConfig.getJSONArray("option_list");
                                            if (hideOptionArray.length() > 0) {
                                                ArrayList<ProductOptions> productOptions = product.getOptionList();
                                                if (productOptions != null && productOptions.size() > 0) {
                                                    boolean matched;
                                                    for (int i = 0; i < productOptions.size(); i++) {
                                                        matched = false;
                                                        for (int j = 0; j < hideOptionArray.length(); j++) {
                                                            final String hiddenOptionName = hideOptionArray.getString(j);
                                                            final String productOptionName = productOptions.get(i).getName();
                                                            if (hiddenOptionName.equals(productOptionName)) {
                                                                matched = true;
                                                                break;
                                                            }
                                                        }
                                                        if (!matched) {
                                                            isContained = false;
                                                            break;
                                                        }
                                                    }
                                                }
                                                showProductVariantDialog = !isContained;
                                            }
                                        }
                                        break;
                                    case "hide":
                                        showProductVariantDialog = false;
                                        break;
                                    default:
                                        showProductVariantDialog = true;
                                        break;
                                }
                            } catch (Exception e) {
                                showProductVariantDialog = true;
                            }
                        }

                        // A default-titled variant, or a hidden dialog, sends the product straight
                        // to the cart without the chooser.
                        if (selectedVariantOption.contains(getResources().getString(R.string.default_title_value)) ||
                                !showProductVariantDialog) {

                            // A single in-stock variant with a subscription plan still needs the
                            // chooser, so the customer can pick the plan.
                            if (isSubscriptionShown() && product.getVariantList().size() == 1 && !product.isOutOfStock && product.getVariantList().get(0).getVariantSubscriptionPlanModel() != null ) {
                                VariantChooserFragment variantChooserFragment = new VariantChooserFragment();
                                Bundle arg = new Bundle();
                                arg.putParcelable("TAG", product);
                                arg.putBoolean(getString(R.string.json_key_show_out_of_stock_products), showOutOfStock);
                                variantChooserFragment.setArguments(arg);
                                variantChooserFragment.show(getSupportFragmentManager(), variantChooserFragment.getTag());
                                return;
                            }

                            ShoppingCartItem item = new ShoppingCartItem();
                            item.setProduct(product);
                            item.setSelling_plan_id("");
                            item.setAvailableForSale(true);
                            item.setAvailQuantity(-1);
                            item.setQuantity(1);
                            item.setVariantIndex(0);
                            // The direct path always uses the first variant.
                            item.setVariant_id(product.getVariantList().get(0).getVariants_Id());
                            int titleId = R.string.add;
                            boolean isUpdate = false;

                            Bundle bundle = new Bundle();
                            bundle.putString("TAG", getString(R.string.add));

                            // Updates send the cart quantity plus one. For example, 2 in the cart
                            // becomes 3, and the old count travels as "ID".
                            if (!addAction && quantity > 0) {
                                item.setQuantity(quantity + 1);
                                titleId = R.string.tag_update;
                                bundle.putString("TAG", getString(R.string.tag_update));
                                bundle.putInt("ID", quantity);
                                isUpdate = true;
                            }

                            bundle.putString(getString(R.string.tag_analytics_feature_name), getString(R.string.tag_analytics_productlisting));
                            bundle.putParcelable(getString(R.string.cart_item), item);

                            // The pending item is saved as JSON in preferences before the cart
                            // update is issued.
                            preferences.edit()
                                    .putString(AppConfig.AppFlags.CART_ITEM, new Gson().toJson(item))
                                    .apply();

                            // An empty sourcePage falls back to the category analytics tag.
                            if (TextUtils.isEmpty(sourcePage)) {
                                bundle.putString("SOURCE PAGE", getString(R.string.tag_analytics_category));
                            } else {
                                bundle.putString("SOURCE PAGE", sourcePage);
                            }

                            // Only "limespot" layouts with non-empty extra details add a "SOURCE"
                            // entry.
                            if (layoutModel != null && layoutModel.getType().equals("limespot")) {
                                if (!TextUtils.isEmpty(layoutModel.getExtra_details())) {
                                    bundle.putString("SOURCE", String.valueOf(layoutModel.getExtra_details()));
                                }
                            }

                            bundle.putInt("product_position", position);

                            updateCartItem(item, titleId, position, isUpdate, bundle);

                        } else {
                            if (product.isOutOfStock) {
                                showMessage(getString(R.string.no_quantity));

                            } else if (!product.isAllDetailsAvailable()) {
                                // The progress dialog stays up while the details are fetched. Both
                                // callbacks dismiss it.
                                progressDialog.show();
                                ConfigModel configModel = new ConfigModel();
                                configModel.object1 = metafieldIdentifiers;
                                productHelper.fetchProductDetails(getApplicationContext(), product, configModel, getString(R.string.tag_analytics_plp), new TaskCallback() {
                                    @Override
                                    public void onTaskCompleted(Object result) {
                                        if (progressDialog != null || progressDialog.isShowing()) {
                                            progressDialog.dismiss();
                                        }
                                        // A null result ends the flow without opening the chooser.
                                        if (result == null) {
                                            return;
                                        }

                                        if (result instanceof ProductModel) {
                                            ProductModel productModel = (ProductModel) result;
                                            productModel.setIsAllDetailsAvailable(true);
                                            // The chooser opens only if the fetched product has
                                            // options. Otherwise the click ends quietly.
                                            if (productModel.getOptionList() != null && productModel.getOptionList().size() > 0) {
                                                // The fuller model replaces the list entry at the
                                                // same index, so row positions stay aligned with
                                                // products.
                                                products.remove(product);
                                                products.add(position, productModel);
                                                VariantChooserFragment objVariantChooserFragment = new VariantChooserFragment();
                                                Bundle argument = new Bundle();
                                                argument.putString("SOURCE PAGE", getString(R.string.tag_analytics_plp));
                                                argument.putParcelable("TAG", productModel);
                                                argument.putBoolean(getString(R.string.json_key_show_out_of_stock_products), showOutOfStock);
                                                objVariantChooserFragment.setArguments(argument);
                                                objVariantChooserFragment.show(getSupportFragmentManager(), objVariantChooserFragment.getTag());
                                            }
                                        }

                                    }

                                    @Override
                                    public void onTaskFailed(Object errorMessage) {
                                        if (progressDialog != null || progressDialog.isShowing()) {
                                            progressDialog.dismiss();
                                        }
                                    }
                                });

                            } else {
                                // The details are treated as complete here, so the block below can
                                // open the chooser right away.
                                product.setIsAllDetailsAvailable(true);
                            }

                            // This runs synchronously. On the fetch path the flag is still false,
                            // so only the callback opens the chooser.
                            if (product != null && product.isAllDetailsAvailable()) {
                                if (product.getOptionList() != null && product.getOptionList().size() > 0) {
                                    VariantChooserFragment objVariantChooserFragment = new VariantChooserFragment();
                                    Bundle argument = new Bundle();
                                    argument.putBoolean(getString(R.string.json_key_show_out_of_stock_products), showOutOfStock);
                                    argument.putParcelable("TAG", product);
                                    argument.putString("SOURCE PAGE", getString(R.string.tag_analytics_plp));
                                    objVariantChooserFragment.setArguments(argument);
                                    objVariantChooserFragment.show(getSupportFragmentManager(), objVariantChooserFragment.getTag());
                                }
                            }

                        }
                    }
                } else {
                    showMessage(getResources().getString(R.string.internet_unavailble));
                }
            }
        }
    }

    /**
     * Row view types: 0 is the header, 1 is a product, 2 is the footer, 3 is the periodic grid
     * row, and 4 is a collection entry.
     */
    public class ProductAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        private WishListClickListener actionListener = null;
        private ShareClickListener shareListener = null;
        private final Context context;
        private final int defaultViewType = 1;
        private String contentAlignment = "center";
        private int headerCount = 0;
        private int footerCount = 0;
        private final View dummyView;
        private t imageLoader;
        private Bitmap likeBitmap = null;
        private Bitmap likeHoverBitmap = null;
        private String actionsJson;

        private AddToCartClickListener addToCartListener = null;

        public ProductAdapter(View header, Context context) {
            this.context = context;
            dummyView = header;
            // The like bitmaps are decoded once per adapter, not once per row.
            imageLoader = ImageLoaderFactory.getImageLoader(context);
            likeBitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.like_icon);
            likeHoverBitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.like_icon_hover);
            actionListener = new WishListClickListener();
            addToCartListener = new AddToCartClickListener(true);
            shareListener = new ShareClickListener();
            // With no saved actions, this is an empty string.
            actionsJson = preferences.getString(getString(R.string.product_actions_plp), "");
            // Each setting is read only when its key is present and not null. A parse error keeps
            // the field's current value.
            if (AppConfig.productListingConfig != null) {
                if (AppConfig.productListingConfig.gridConfigJsonObject != null && !AppConfig.productListingConfig.gridConfigJsonObject.isNull("layout_id")) {
                    try {
                        layoutType = AppConfig.productListingConfig.gridConfigJsonObject.getString("layout_id");
                    } catch (Exception e) {
                    }
                }
                if (AppConfig.productListingConfig.gridConfigJsonObject != null && !AppConfig.productListingConfig.gridConfigJsonObject.isNull("content_alignment")) {
                    try {
                        contentAlignment = AppConfig.productListingConfig.gridConfigJsonObject.getString("content_alignment");
                    } catch (Exception e) {
                    }
                }
                if (AppConfig.productListingConfig.percentageConfigJsonObject != null && !AppConfig.productListingConfig.percentageConfigJsonObject.isNull("show")) {
                    try {
                        // isFirstLoad takes the percentage config's "show" flag.
                        isFirstLoad = AppConfig.productListingConfig.percentageConfigJsonObject.getBoolean("show");
                    } catch (Exception e) {
                    }
                }
                if (AppConfig.productListingConfig.originalPriceConfigJsonObject != null && !AppConfig.productListingConfig.originalPriceConfigJsonObject.isNull("show")) {
                    try {
                        // hasFilterHeader takes the original-price config's "show" flag.
                        hasFilterHeader = AppConfig.productListingConfig.originalPriceConfigJsonObject.getBoolean("show");
                    } catch (Exception e) {
                    }
                }
                if (AppConfig.productListingConfig.priceConfigJsonObject != null && !AppConfig.productListingConfig.priceConfigJsonObject.isNull("show")) {
                    try {
                        showPrice = AppConfig.productListingConfig.priceConfigJsonObject.getBoolean("show");
                    } catch (Exception e) {
                    }
                }
            }

            if (hasHeader) {
                // The header takes exactly one slot at position 0.
                headerCount = 1;
            }
            if (collectionConfigs != null && collectionConfigs.size() > 0) {
                // footerCount counts the collection entries, not the footer row itself.
                footerCount = collectionConfigs.size();
            }
        }

        public boolean isHeaderPosition(int pos) {
            // This is true only for position 0, and only when a header is present.
            if (hasHeader && pos == 0) {
                return true;
            }
            return false;
        }

        public boolean isFooterPosition(int position) {
            if (products != null && products.size() > 0) {
                // The footer comes after every product, the header and the collection entries. For
                // example, 10 products, a header and 2 collections put it at 13. With no products,
                // position 0 is the footer unless a header claims it first.
                if (position == products.size() + headerCount + footerCount) {
                    return true;
                }
            } else {
                if (position == 0) {
                    return true;
                }
            }
            return false;
        }

        /**
         * The checks run in priority order: header, then footer, then either the grid row or the
         * content type.
         */
        @Override
        public int getItemViewType(int position) {
            if (isHeaderPosition(position)) {
                return 0;
            } else if (isFooterPosition(position)) {
                return 2;
            } else {
                // A gridAfter of -1 turns off the periodic grid rows.
                if (gridAfter == -1) {
                    return getContentViewType(position);
                } else {
                    // The position is converted to a 1-based count. The header is removed, and
                    // footerCount is removed for rows that are not collections. Every (gridAfter +
                    // 1)th row becomes type 3. For example, with gridAfter 4 and no header or
                    // collections, positions 4, 9 and 14 get type 3.
                    int currentPosition = position + 1;
                    if (hasHeader) {
                        currentPosition--;
                    }
                    if (collectionConfigs != null && collectionConfigs.size() > 0) {
                        if (!collectionConfigs.containsKey(position)) {
                            currentPosition -= footerCount;
                        }
                    }
                    if (currentPosition % (gridAfter + 1) == 0) {
                        return 3;
                    } else {
                        return getContentViewType(position);
                    }
                }
            }
        }

        /**
         * Type 4 for positions that hold a collection entry, else the default product type.
         */
        private int getContentViewType(int position) {
            // Collection keys are adapter positions, not indexes into products.
            if (collectionConfigs != null && collectionConfigs.containsKey(position)) {
                return 4;
            }
            return defaultViewType;
        }

        /**
         * Click Listener for sharing the product
         */
        private class ShareClickListener implements View.OnClickListener {

            @Override
            public void onClick(View v) {
                try {
                    // The click animation runs before the product lookup.
                    animateClick(v, 6);
                    Integer position = (Integer) v.getTag();
                    ProductModel product = products.get(position);
                    AnalyticsLogger.log("PLPg-product_action_LinearLayout-ShareProductClickListener-id-" + product.getProduct_id());

                    AnalyticsTracker.Companion.shareProduct(ProductActivity.this, product, getString(R.string.tag_analytics_productlisting));
                } catch (Exception e) {
                    (new ErrorReportTask(ProductActivity.this, e, ErrorReportConfig.ERROR_SOURCE, ErrorReportConfig.ERROR_TYPE, getClass().getSimpleName())).execute().execute();
                }
            }
        }

        public class DummyViewHolder extends RecyclerView.ViewHolder {

            public DummyViewHolder(View itemView) {
                super(itemView);

                RelativeLayout dummyLayout = (RelativeLayout) itemView.findViewById(R.id.home_dummy_layout);
                // The header is full width, with a fixed height taken from the top_margin_60
                // dimension.
                RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, (int) getResources().getDimension(R.dimen.top_margin_60));
                dummyLayout.setLayoutParams(params);
            }
        }
    }
}
