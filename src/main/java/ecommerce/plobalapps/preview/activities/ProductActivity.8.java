package ecommerce.plobalapps.preview.activities;

import android.app.ActivityOptions;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Messenger;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import androidx.recyclerview.widget.RecyclerView;

import com.g.b.t;

import ecommerce.plobalapps.preview.R;
import ecommerce.plobalapps.preview.cache.AnalyticsLogger;
import ecommerce.plobalapps.preview.cache.AnalyticsTracker;
import ecommerce.plobalapps.preview.cache.AppDetailsProvider;
import ecommerce.plobalapps.preview.filter.FilterBottomSheet;
import ecommerce.plobalapps.shopify.common.SDKUtility;
import ecommerce.plobalapps.shopify.common.Utility;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

import plobalapps.android.baselib.utils.AppConfig;
import plobalapps.android.baselib.utils.AppConfigManager;
import plobalapps.android.baselib.utils.CartHelper;
import plobalapps.android.baselib.utils.ErrorConstants;
import plobalapps.android.baselib.utils.ErrorReportTask;
import plobalapps.android.baselib.utils.Logger;
import plobalapps.android.baselib.callbacks.ApiResponseListener;
import plobalapps.android.baselib.customView.DotProgressBar;
import plobalapps.android.baselib.model.ConfigModel;
import plobalapps.android.baselib.model.LayoutModel;
import plobalapps.android.baselib.model.LocalCart;
import plobalapps.android.baselib.model.ProductModel;
import plobalapps.android.baselib.model.Variant;

/**
 * Product listing screen. It binds the product grid or list and receives filter, sort and product
 * results as Handler messages.
 */
public class ProductActivity extends BaseActivity implements FilterBottomSheet.ResultListener, ApiResponseListener {


    public static boolean enabled = false;
    public AppDetailsProvider productHelper;
    private LayoutModel layoutModel;
    private DotProgressBar progressBar;
    private TextView emptyText;
    TextView headerTitle = null;
    TextView headerSubtitle = null;
    OptionsAdapter optionsAdapter = null;
    AlertDialog alertDialog = null;
    private LinearLayout topBarLayout = null;
    private LinearLayout bottomBarLayout = null;
    private int selectedIndex = -1;

    /**
     * Gates the discount percentage text and corner badge in onBindViewHolder; while false,
     * neither is drawn.
     */
    private boolean isFirstLoad = true;
    private boolean showPrice = true;
    private boolean hasFilterHeader = true;
    private boolean gridEnabled = true;
    private boolean hasHeader;
    private int columnCount;
    private String appSource = "";
    /**
     * "2" selects the grid-list look, with action icons in the image corners. List mode treats it
     * as "1" for discount display.
     */
    private String layoutType = "1";
    private final LocalCart localCart = LocalCart.getInstance();
    /**
     * Set by a wishlist tap to the products index of that row before toggleWishList runs.
     */
    private int clickedPosition = -1;
    private AppConfigManager baseHelper;
    private JSONObject extraData;
    private Messenger messenger;
    private ArrayList<ProductModel> products = null;
    private HashMap<Integer, JSONObject> collectionConfigs;

    /**
     * Any broadcast it receives reloads config and then settings; the intent's contents are never
     * read.
     */
    BroadcastReceiver refreshReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            loadConfig();
            reloadSettings();
        }
    };
    /**
     * Routes each message code to one handler. Other codes go to Handler's default handleMessage,
     * which does nothing.
     */
    private class MessageHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 33:
                    handleFilterStatus(msg);
                    break;
                case 34:
                    handleFilterResponse(msg);
                    break;
                case 59:
                    handleProductsResponse(msg);
                    break;
                case 10:
                    refreshProductItem(msg);
                    break;
                case 12:
                    applySortResponse(msg);
                    break;

                default:
                    super.handleMessage(msg);
            }
        }
    }

    /**
     * View types 1 and 3 are product rows and 4 is a collection block. Other types bind nothing
     * here.
     */
    public class ProductAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        private final Context context;
        private  final View dummyView;
        private final int defaultViewType;
        private int headerCount;
        private int footerCount;
        private Bitmap likeBitmap,likeHoverBitmap;
        private t imageLoader;
        private String actionsJson;
        private AddToCartClickListener addToCartListener;
        private ShareClickListener shareListener;
        private String contentAlignment;

        public class BasicViewHolder extends RecyclerView.ViewHolder {
            public BasicViewHolder(View view) {
                super(view);
            }
        }

        /**
         * Gives the placeholder row full width and a fixed height of the top_margin_60 dimension.
         */
        public class DummyViewHolder extends RecyclerView.ViewHolder {
            public DummyViewHolder(View view) {
                super(view);
                RelativeLayout dummyLayout = (RelativeLayout) view.findViewById(R.id.home_dummy_layout);
                RelativeLayout.LayoutParams dummyLp = new RelativeLayout.LayoutParams(
                        RelativeLayout.LayoutParams.MATCH_PARENT,
                        (int) getResources().getDimension(R.dimen.top_margin_60));

                dummyLayout.setLayoutParams(dummyLp);
            }
        }

        /**
         * Holders are recycled, so every branch sets visibility, listeners and child views
         * explicitly. Otherwise values from an earlier product would stay on screen.
         */
        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

            int type = holder.getItemViewType();
            switch (type) {
                case 1:
                case 3: {
                    // Maps the adapter position to a products index by dropping one for the header
                    // and then footerCount. For example, with a header and footerCount 0, adapter
                    // position 5 reads products[4].
                    position = hasHeader ? position - 1 : position;
                    position = position - footerCount;
                    if (holder instanceof ProductViewHolder) {
                        final ProductViewHolder itemHolder = (ProductViewHolder) holder;
                        final ProductModel pModel = products.get(position);
                        Logger.log("Product list size..",String.valueOf(products.size()));
                        // List mode always shows the plain product row. Grid mode shows it only
                        // when no promotion replaces the cell.
                        boolean showList = !gridEnabled;
                        if (gridEnabled) {
                            ConfigModel configModel =
                                    productHelper.getPromotionConfig(ProductActivity.this, pModel);
                            // A promotion with no object4 shows a banner, "shop_the_look" shows
                            // that layout, and any other object4 falls back to the product row.
                            if (configModel.object1 != null) {
                                if (configModel.object4 == null) {
                                    itemHolder.itemLayout.setVisibility(View.GONE);
                                    itemHolder.promoBannerLayout.setVisibility(View.VISIBLE);
                                    productHelper.showPromoBanner(ProductActivity.this, configModel, pModel,
                                            itemHolder.promoBannerLayout, itemHolder.promoBannerImage,
                                            itemHolder.promoBannerProgress, columnCount, imageLoader);
                                } else if (configModel.object4.toString().equalsIgnoreCase("shop_the_look")) {
                                    itemHolder.itemLayout.setVisibility(View.GONE);
                                    itemHolder.shopTheLookLayout.setVisibility(View.VISIBLE);
                                    if (itemHolder.shopTheLookButton != null) {
                                        itemHolder.shopTheLookButton.setVisibility(View.VISIBLE);
                                    }
                                    productHelper.showShopTheLook(ProductActivity.this, configModel, pModel,
                                            itemHolder.shopTheLookLayout, itemHolder.shopTheLookImage,
                                            itemHolder.shopTheLookProgress, columnCount, imageLoader);
                                } else {
                                    showList = true;
                                }
                            } else {
                                showList = true;
                            }
                        }
                        // Restores the product row and hides promo views, since this holder may
                        // last have shown a banner or shop-the-look cell.
                        if (showList) {
                            try {
                                if (itemHolder.shopTheLookButton != null) {
                                    itemHolder.shopTheLookButton.setVisibility(View.GONE);
                                }
                                itemHolder.promoBannerLayout.setVisibility(View.GONE);
                                itemHolder.shopTheLookLayout.setVisibility(View.GONE);
                                itemHolder.itemLayout.setVisibility(View.VISIBLE);
                            } catch (Exception e) {
                            }
                            if (itemHolder.addToCartButton != null) {
                                itemHolder.addToCartButton.setVisibility(View.GONE);
                            }
                            productHelper.showAdditionalLabels(ProductActivity.this,
                                    getString(R.string.tag_analytics_plp),
                                    itemHolder.additionalLabelLayout,
                                    null, pModel, layoutType, contentAlignment);

                            // Out-of-stock items are drawn at half opacity. In grid mode the label
                            // stays INVISIBLE rather than GONE so cells keep equal height.
                            if (pModel.isOutOfStock()) {
                                itemHolder.productImage.setAlpha(0.5f);
                                itemHolder.outOfStockText.setVisibility(View.VISIBLE);
                            } else {
                                itemHolder.productImage.setAlpha(1f);
                                if (gridEnabled) {
                                    itemHolder.outOfStockText.setVisibility(View.INVISIBLE);
                                } else {
                                    itemHolder.outOfStockText.setVisibility(View.GONE);
                                }
                            }
                            if (!TextUtils.isEmpty(pModel.getTitle())) {
                                itemHolder.titleText.setText(Html.fromHtml(pModel.getTitle()));
                            } else {
                                itemHolder.titleText.setText("");
                            }
                            if (itemHolder.wishIcon != null) {
                                // Keeps the wishlist icon drawn above the product image.
                                itemHolder.wishIcon.bringToFront();
                            }

                            // Reviews load only when extraData exists. The review text is tagged
                            // with the product id and handed to loadReviews in object3, with the
                            // rating bar in object4.
                            if (extraData != null) {
                                try {
                                    itemHolder.reviewText.setTag(pModel.getProduct_id());
                                    ConfigModel configModel = new ConfigModel();
                                    configModel.object3 = itemHolder.reviewText;
                                    configModel.object4 = itemHolder.ratingBar;
                                    productHelper.loadReviews(getApplicationContext(), pModel, extraData, configModel);
                                } catch (Exception e) {
                                }
                            }
                            textHelper.applyTitleStyle(pModel, itemHolder.titleText);
                            // View type 3 uses loadOriginalImage; every other product type uses
                            // loadImage.
                            if (holder.getItemViewType() != 3) {
                                loadImage(imageLoader, itemHolder.productImage, itemHolder.imageProgress, pModel.getImageInfo(), gridEnabled);
                            } else {
                                loadOriginalImage(imageLoader, itemHolder.productImage, itemHolder.imageProgress, pModel.getImageInfo(), gridEnabled);
                            }
                            // ORs the strike-through into the existing flags, so binding the same
                            // holder again changes nothing.
                            itemHolder.mrpText.setPaintFlags(itemHolder.mrpText.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
                            try {
                                // The four corner containers are treated as all present or all
                                // absent, and only bottomLeftActions is checked. Clearing them
                                // stops badges and icons from piling up across rebinds.
                                if (itemHolder.bottomLeftActions != null) {
                                    itemHolder.bottomLeftActions.removeAllViews();
                                    itemHolder.bottomRightActions.removeAllViews();
                                    itemHolder.topRightActions.removeAllViews();
                                    itemHolder.topLeftActions.removeAllViews();
                                }
                                if (pModel.getVariantList() != null && pModel.getVariantList().size() > 0) {
                                    // The first variant alone drives stickers, price and discount
                                    // for the row.
                                    Variant mVariant = pModel.getVariantList().get(0);
                                    float price = mVariant.getPrice();
                                    if (mVariant != null) {
                                        applyProductStickers(itemHolder.stickerLayout, itemHolder.stickerImage, itemHolder.stickerTitle,
                                                mVariant, pModel, itemHolder.productImage, itemHolder.stickerProgress);
                                    }
                                    if (showPrice) {
                                        productHelper.applyPriceStyle(ProductActivity.this,
                                                itemHolder.discountedPriceText, mVariant, pModel);
                                        itemHolder.discountedPriceText.setText(textHelper.formatPrice(
                                                String.valueOf(price), "product.price"));
                                    } else {
                                        itemHolder.discountedPriceText.setVisibility(View.GONE);
                                    }
                                    float discount = mVariant.getTotal_discount();
                                    // A positive total discount shows the compare-at price only
                                    // with the filter header on and a compare price above zero.
                                    if (discount > 0.0f) {
                                        String type1 = layoutType;
                                        float comparePrice = mVariant.getOriginal_price();
                                        if (hasFilterHeader && comparePrice > 0) {
                                            itemHolder.mrpText.setVisibility(View.VISIBLE);
                                            itemHolder.mrpText.setText(textHelper.formatPrice(
                                                    String.valueOf(comparePrice), "product.compare_at_price"));
                                        } else {
                                            itemHolder.mrpText.setVisibility(View.GONE);
                                        }
                                        // List mode always counts as layout "1" here, so it uses
                                        // the inline percentage text even when layoutType is "2".
                                        if (!gridEnabled) {
                                            type1 = "1";
                                        }
                                        if (isFirstLoad && !type1.equals("2") && itemHolder.discountPercentText != null) {
                                            String percentage = textHelper.formatPercentage(String.valueOf(discount));
                                            itemHolder.discountPercentText.setVisibility(View.VISIBLE);
                                            itemHolder.discountPercentText.setText(String.format(context.getString(R.string.msg_percentage_off), percentage));
                                        } else if (gridEnabled && layoutType.equals("2") && isFirstLoad &&
                                                AppConfig.appSettings.gridConfigJsonObject.has("discount_percentage")) {
                                            JSONObject discountJson = AppConfig.appSettings.gridConfigJsonObject.getJSONObject("discount_percentage");
                                            if (discountJson.has("position")) {
                                                View inflatedView = LayoutInflater.from(context).inflate(R.layout.discount_textview, null);
                                                TextView discountText = (TextView) inflatedView.findViewById(R.id.txt_discount_percent);
                                                String percentage = textHelper.formatPercentage(String.valueOf(discount));
                                                discountText.setText(String.format(context.getString(R.string.msg_percentage_off), percentage));
                                                String discountPosition = discountJson.getString("position");
                                                // An unknown position value, or a missing corner
                                                // container, leaves the badge unattached.
                                                switch (discountPosition) {
                                                    case "top-left":
                                                        if (itemHolder.topLeftActions != null) {
                                                            itemHolder.topLeftActions.addView(inflatedView);
                                                        }
                                                        break;
                                                    case "top-right":
                                                        if (itemHolder.topRightActions != null) {
                                                            itemHolder.topRightActions.addView(inflatedView);
                                                        }
                                                        break;
                                                    case "bottom-right":
                                                        if (itemHolder.bottomRightActions != null) {
                                                            itemHolder.bottomRightActions.addView(inflatedView);
                                                        }
                                                        break;
                                                    case "bottom-left":
                                                        if (itemHolder.bottomLeftActions != null) {
                                                            itemHolder.bottomLeftActions.addView(inflatedView);
                                                        }
                                                        break;
                                                }
                                            }
                                        }
                                    } else {
                                        // INVISIBLE keeps the space of the percentage text so rows
                                        // with and without a discount line up.
                                        itemHolder.mrpText.setVisibility(View.GONE);
                                        if (itemHolder.discountPercentText != null) {
                                            itemHolder.discountPercentText.setVisibility(View.INVISIBLE);
                                        }
                                    }
                                }
                            } catch (Exception e) {
                                new ErrorReportTask(ProductActivity.this, e, ErrorConstants.CATEGORY,
                                        ErrorConstants.SUB_CATEGORY, getClass().getSimpleName()).execute();
                            }

                            try {
                                // The action row is rebuilt from actionsJson on every bind. An
                                // empty or missing string leaves it empty.
                                itemHolder.actionLayout.removeAllViews();
                                if (!TextUtils.isEmpty(actionsJson)) {
                                    boolean isGridList = layoutType.equals("2") && gridEnabled;
                                    JSONArray jsonArray = new JSONArray(actionsJson);
                                    final LayoutInflater inflater = getLayoutInflater();
                                    // Every entry needs "type" and "layout_id". A missing key
                                    // throws, and the catch below then skips all later entries.
                                    for (int index = 0; index < jsonArray.length(); index++) {
                                        JSONObject jsonObject = jsonArray.getJSONObject(index);
                                        String element = jsonObject.getString("type");
                                        String type1 = jsonObject.getString("layout_id");
                                        // layout_id "1" adds an icon action; any other id replaces the row with add-to-cart controls
                                        if (!type1.equals("1")) {
                                            itemHolder.actionLayout.setVisibility(View.VISIBLE);
                                            // This clears whatever earlier entries added, so among
                                            // entries that are not "1" only the last one remains.
                                            itemHolder.actionLayout.removeAllViews();
                                            // Forces left-to-right so the plus and minus controls
                                            // keep their order in right-to-left locales.
                                            itemHolder.actionLayout.setLayoutDirection(View.LAYOUT_DIRECTION_LTR);
                                            if (type1.equals("2")) {
                                                int inCart = CartHelper.INSTANCE.getQuantity(localCart, pModel, 0);
                                                View mainLayoutView = inflater.inflate(R.layout.product_action_grid_addtocart_layout_2, null);
                                                // List mode replaces the grid stepper layout with
                                                // the list version.
                                                if (!gridEnabled) {
                                                    mainLayoutView = inflater.inflate(R.layout.product_action_addtocart_layout_2, null);
                                                }
                                                ImageView plus = (ImageView) mainLayoutView.findViewById(R.id.product_item_addtocart_plus);
                                                ImageView deleteCart = (ImageView) mainLayoutView.findViewById(R.id.product_item_addtocart_minus);
                                                final TextView cartCount = (TextView) mainLayoutView.findViewById(R.id.product_item_addtocart_total_quantity);
                                                // Tags hold the products index so click handlers can
                                                // look up the product.
                                                plus.setTag(position);
                                                deleteCart.setTag(position);
                                                cartCount.setText(String.valueOf(inCart));
                                                AddToCartClickListener listener = new AddToCartClickListener(false);
                                                plus.setOnClickListener(listener);
                                                // The listener is given the quantity read at bind
                                                // time, not at click time.
                                                listener.setQuantity(inCart);
                                                // Giving the row its own click listener makes it
                                                // clickable, so taps between the buttons stop here
                                                // instead of reaching the item container.
                                                itemHolder.actionLayout.setOnClickListener(v -> doNothing(v));
                                                // A copy is needed because position is reassigned
                                                // above and a lambda can only capture an effectively
                                                // final value.
                                                int finalPosition = position;
                                                cartCount.setOnClickListener(view -> showQuantityDialog(cartCount, finalPosition, inCart, view));
                                                deleteCart.setOnClickListener(view -> removeFromCart(cartCount, view));
                                                itemHolder.actionLayout.addView(mainLayoutView);
                                            } else {
                                                View plcAddToCartButton = inflater.inflate(R.layout.product_action_grid_addtocart_button_layout, null);
                                                // Theme colors must be strings that Color.parseColor
                                                // accepts. A bad value throws, and no later actions
                                                // are added for this row.
                                                if (jsonObject.has("theme")) {
                                                    JSONObject jsonObject1 = jsonObject.getJSONObject("theme");
                                                    RelativeLayout mainLayout = (RelativeLayout) plcAddToCartButton.findViewById(R.id.product_item_main_relative_layout);
                                                    TextView titleTextView = (TextView) plcAddToCartButton.findViewById(R.id.product_item_addtocart_textView);
                                                    mainLayout.setBackgroundColor(Color.parseColor(jsonObject1.getString("bg_color")));
                                                    titleTextView.setTextColor(Color.parseColor(jsonObject1.getString("title_color")));
                                                }
                                                plcAddToCartButton.setTag(position);
                                                plcAddToCartButton.setOnClickListener(addToCartListener);
                                                itemHolder.actionLayout.addView(plcAddToCartButton);
                                            }
                                        } else {
                                            View view1 = inflater.inflate(R.layout.product_action_item, null);
                                            if (isGridList) {
                                                view1 = inflater.inflate(R.layout.product_action_item_2, null);
                                            }
                                            boolean isAdded = true;
                                            final ImageView actionImage = (ImageView) view1.findViewById(R.id.product_action_item_imgView);
                                            // Action types are matched against string resources,
                                            // so the config values must equal those strings.
                                            if (element.equals(getString(R.string.product_action_fav))) {
                                                actionImage.setTag("unlike");
                                                int wish = -1;
                                                // With variant wishlists, the lookup runs only for a
                                                // logged-in user with a customer, and it uses the
                                                // first variant's id. Otherwise wish stays -1 and
                                                // the icon shows as not liked.
                                                if (baseHelper.variantWishListEnabled) {
                                                    if (Utility.getInstance(getApplicationContext()).IsUserLoggedIn()
                                                            && SDKUtility.getCustomer() != null) {
                                                        wish = baseHelper.findWishListIndex(pModel,
                                                                pModel.getVariantList().get(0).getVariants_Id());
                                                    }
                                                } else wish = baseHelper.findWishListIndex(pModel);
                                                Bitmap bitmapToSet;
                                                // The "like" or "unlike" tag mirrors the icon shown.
                                                // The fallback drawable is always tagged "unlike".
                                                if (wish != -1) {
                                                    bitmapToSet = likeHoverBitmap;
                                                    actionImage.setTag("like");
                                                } else {
                                                    bitmapToSet = likeBitmap;
                                                    actionImage.setTag("unlike");
                                                }
                                                if (bitmapToSet != null) {
                                                    actionImage.setImageBitmap(bitmapToSet);
                                                } else {
                                                    actionImage.setImageResource(R.drawable.fav);
                                                    actionImage.setTag("unlike");
                                                }
                                                final int pos = position;
                                                view1.setOnClickListener(new View.OnClickListener() {
                                                    @Override
                                                    public void onClick(View v) {
                                                        // The index is recorded before toggling so later
                                                        // handling knows which row changed.
                                                        clickedPosition = pos;
                                                        toggleWishList(products.get(pos), actionImage);
                                                    }
                                                });
                                            } else if (element.equals(getString(R.string.product_action_share))) {
                                                actionImage.setImageResource(R.drawable.share);
                                                view1.setOnClickListener(shareListener);
                                            } else if (element.equals(getString(R.string.product_action_addtocart))) {
                                                actionImage.setImageResource(R.drawable.add_to_cart_icon_listing);
                                                view1.setOnClickListener(addToCartListener);
                                            } else {
                                                // Unknown action types are built but never attached.
                                                isAdded = false;
                                            }
                                            // The last configured entry hides its divider even if
                                            // it is not attached.
                                            if (jsonArray.length() - 1 == index) {
                                                TextView divider = (TextView) view1.findViewById(R.id.product_action_item_divider);
                                                divider.setVisibility(View.GONE);
                                            }

                                            // Share and add-to-cart listeners read the products
                                            // index from this tag.
                                            view1.setTag(position);

                                            if (isAdded) {
                                                // Outside grid-list mode, icons line up in the
                                                // action row. In grid-list mode each icon goes
                                                // small, without a divider, into the corner named by
                                                // "position".
                                                if (!isGridList) {
                                                    itemHolder.actionLayout.addView(view1);
                                                } else {
                                                    TextView divider = (TextView) view1.findViewById(R.id.product_action_item_divider);
                                                    divider.setVisibility(View.GONE);
                                                    RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams((int) getResources().getDimension(R.dimen.wish_icon_small_size), (int) getResources().getDimension(R.dimen.wish_icon_small_size));
                                                    params.setMargins((int) getResources().getDimension(R.dimen.top_margin_3),
                                                            (int) getResources().getDimension(R.dimen.top_margin_3),
                                                            (int) getResources().getDimension(R.dimen.top_margin_3),
                                                            (int) getResources().getDimension(R.dimen.top_margin_3));
                                                    actionImage.setLayoutParams(params);
                                                    // An entry without "position", or with an unknown
                                                    // one, is not shown in grid-list mode.
                                                    if (jsonObject.has("position")) {
                                                        String actionPosition = jsonObject.getString("position");
                                                        switch (actionPosition) {
                                                            case "top-left":
                                                                if (itemHolder.topLeftActions != null) {
                                                                    itemHolder.topLeftActions.addView(view1);
                                                                }
                                                                break;
                                                            case "top-right":
                                                                if (itemHolder.topRightActions != null) {
                                                                    itemHolder.topRightActions.addView(view1);
                                                                }
                                                                break;
                                                            case "bottom-left":
                                                                if (itemHolder.bottomLeftActions != null) {
                                                                    itemHolder.bottomLeftActions.addView(view1);
                                                                }
                                                                break;
                                                            case "bottom-right":
                                                                if (itemHolder.bottomRightActions != null) {
                                                                    itemHolder.bottomRightActions.addView(view1);
                                                                }
                                                                break;
                                                        }
                                                    }
                                                }
                                            }
                                        }
                                    }
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            itemHolder.itemContainer.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    AnalyticsLogger.log("PLPg-gridItemHolder-setOnClickListener-id-" + pModel.getProduct_id());
                                    Intent product_details = new Intent(context, ProductDetailsActivity.class);
                                    product_details.putExtra("TAG", pModel);
                                    // The limespot extra details are forwarded as TYPE only when
                                    // appSource is set and the layout type is "limespot".
                                    if (!TextUtils.isEmpty(appSource) && layoutModel != null
                                            && layoutModel.getType().equals("limespot")
                                            && !TextUtils.isEmpty(layoutModel.getExtra_details())) {
                                        product_details.putExtra("TYPE", String.valueOf(layoutModel.getExtra_details()));
                                    }
                                    product_details.putExtra("ID", variantIdOf(pModel));
                                    product_details.putExtra("SOURCE PAGE", getString(R.string.tag_analytics_productlisting));

                                    // The details screen scales up from the bounds of the tapped
                                    // cell.
                                    Bundle bundle = ActivityOptions.makeScaleUpAnimation(
                                            v,
                                            0,
                                            0,
                                            v.getWidth(),
                                            v.getHeight())
                                            .toBundle();
                                    context.startActivity(product_details, bundle);
                                }
                            });
                            // The holder keeps its products index and serves as the container's
                            // tag.
                            itemHolder.position = position;
                            itemHolder.itemContainer.setTag(itemHolder);
                        }
                    }
                    break;
                }
                case 4: {
                    CollectionViewHolder collectionHolder = (CollectionViewHolder) holder;
                    // The raw adapter position is the key here, with no header or footer offset. A
                    // missing key passes null to renderMetaFields.
                    JSONObject collectionObj = collectionConfigs.get(position);
                    renderMetaFields(collectionHolder.collectionsLayout, collectionObj);
                    break;
                }
            }
        }

        /**
         * Expects the clicked view's tag to be an Integer products index. A bad tag or index is
         * reported, not thrown.
         */
        private class ShareClickListener implements View.OnClickListener {

            @Override
            public void onClick(View v) {
                try {
                    // Runs the shared action handling with code 6 before the product is looked up,
                    // so it happens even if the lookup then fails.
                    onProductActionClick(v, 6);
                    int position = (int) v.getTag();
                    ProductModel productModel = products.get(position);
                    AnalyticsLogger.log("PLPg-product_action_LinearLayout-ShareProductClickListener-id-" + productModel.getProduct_id());
                    AnalyticsTracker.INSTANCE.shareProduct(ProductActivity.this, productModel, getString(R.string.tag_analytics_productlisting));
                } catch (Exception e) {
                    new ErrorReportTask(ProductActivity.this, e, ErrorConstants.CATEGORY,
                            ErrorConstants.SUB_CATEGORY, getClass().getSimpleName()).execute();
                }
            }

        }
        public class CollectionViewHolder extends RecyclerView.ViewHolder {
            LinearLayout collectionsLayout;

            public CollectionViewHolder(View view) {
                super(view);
                collectionsLayout = (LinearLayout) view.findViewById(R.id.home_screen_collections_LinearLayout);
            }
        }

    }
}
