/*
 * Binds product cards for the home page's layout sections. Each ProductModel becomes one of four
 * things: a card with image, title, labels, prices, discount badge, reviews and configurable
 * action controls; a promo banner; a shop-the-look tile; or a trailing arrow tile. The fragment
 * holds the state every card reads: the AppDetailsProvider helper, the local cart, the review
 * config and the wishlist data manager. Each ProductAdapter belongs to one LayoutModel section and
 * its own products list. Positions stored as view tags during binding are read back by click
 * listeners to find the product again. Cart edits end in performCartAction with a Bundle of
 * analytics and position data, and taps open the product details or product list screen.
 */
package ecommerce.plobalapps.preview.fragments;

import android.app.ActivityOptions;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Messenger;
import android.text.Html;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import ecommerce.plobalapps.preview.R;
import ecommerce.plobalapps.preview.activities.ProductActivity;
import ecommerce.plobalapps.preview.activities.ProductDetailsActivity;
import ecommerce.plobalapps.preview.cache.AnalyticsLogger;
import ecommerce.plobalapps.preview.cache.AnalyticsTracker;
import ecommerce.plobalapps.preview.cache.AppDetailsProvider;
import ecommerce.plobalapps.preview.cache.FragmentCommunication;
import ecommerce.plobalapps.shopify.common.SDKUtility;
import ecommerce.plobalapps.shopify.common.Utility;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;
import plobalapps.android.baselib.helper.AppConfig;
import plobalapps.android.baselib.helper.AppConfigManager;
import plobalapps.android.baselib.helper.CartHelper;
import plobalapps.android.baselib.helper.ErrorConstants;
import plobalapps.android.baselib.helper.ErrorReportTask;
import plobalapps.android.baselib.model.ConfigModel;
import plobalapps.android.baselib.model.LayoutModel;
import plobalapps.android.baselib.model.LocalCart;
import plobalapps.android.baselib.model.ProductModel;
import plobalapps.android.baselib.model.ShoppingCartItem;
import plobalapps.android.baselib.model.Variant;

/**
 * Home fragment whose fields are shared by every nested ProductAdapter, so changing one of them
 * affects the cards of every section at once.
 */
public class HomeLayoutFragment extends BaseFragment {

    /**
     * Image loader passed to loadProductImage, showPromoBanner and showShopTheLook for every card
     * and banner drawn by the adapters.
     */
    private com.g.b.t picasso;
    boolean isLoading = false;
    private Context context;
    private LayoutAdapter adapter2;
    private View emptyView;
    private Button button;
    private TextView errorDescription;
    /**
     * When true, onBindViewHolder also calls loadProductPrices for each bound product, wrapping
     * the single product in a one-item list together with the card's price views.
     */
    private boolean showItemsInline;
    /**
     * Shared helper that supplies promo config per product, draws promo banners and shop-the-look
     * tiles, adds product labels, loads reviews and styles the price view.
     */
    private AppDetailsProvider adapter;
    private FragmentCommunication callback;

    /**
     * Review configuration handed to loadReviews; while it is null no card requests reviews and
     * the review views keep whatever they last showed.
     */
    private JSONObject configJson;
    public ArrayList<LayoutModel> layoutModels;
    /**
     * Cart snapshot read for the quantity shown in each stepper and for finding an existing line
     * by cart key; binding shows whatever this snapshot holds at that moment.
     */
    private LocalCart localCart;

    private boolean isUpdatePending = false;
    private boolean isDataLoaded = false;

    public boolean isRefreshing = false;
    public boolean isEmpty = false;

    private boolean adEnabled;
    private ProgressDialog progressDialog = null;
    private RelativeLayout containerLayout;
    int bottomMargin = 0;

    private final Messenger messenger = new Messenger(new IncomingHandler());
    /**
     * Consulted for wishlist membership when the favourite action is drawn, either by product
     * alone or by product plus first variant id.
     */
    private AppConfigManager dataManager;

    private RecyclerView recyclerView;
    private Gson gson = new Gson();
    /**
     * Height handed to the promo banner and shop-the-look helpers so those tiles can be sized to
     * the section.
     */
    private int containerHeight;
    /**
     * Prefix for every AnalyticsLogger entry written from card clicks, so the log lines from this
     * screen can be told apart.
     */
    private String logTag = "HomPgNew-";


    /**
     * Adapter for one home section, binding its products list under the section's layoutModel,
     * column count, actions JSON and price and discount switches. Holders of view type 1 show a
     * product card and type 2 an arrow tile that opens the full list. Listeners find their product
     * again through the position stored as a view tag, so a tag is only meaningful against the
     * products list as it was when the card was bound.
     */
    public class ProductAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        /**
         * Bitmap shown for the favourite action when the product is not in the wishlist; when null
         * the fav drawable is used instead.
         */
        private Bitmap likeBitmap = null;
        /**
         * Bitmap shown for the favourite action when the product is already in the wishlist; when
         * null the icon falls back to the fav drawable tagged "unlike".
         */
        private Bitmap defaultBitmap = null;
        private WishListClickListener clickListener = null;
        /**
         * Shared listener attached to the icon-style add-to-cart action and to the single
         * add-to-cart button; it reads the product from the tapped view's position tag.
         */
        private AddToCartListener addToCartListener = null;
        /**
         * One shared share listener for all cards; it works because each action wrapper view
         * carries its own position tag.
         */
        private ShareClickListener shareClickListener = null;
        private int cornerRadius = 0;
        /**
         * Products of this section; every position tag set during binding indexes into this list,
         * and cart and share handlers call get on it with that index.
         */
        private ArrayList<ProductModel> products;
        /**
         * Kept as a string; the value "2" switches cards to the compact two-column form: carousel
         * labels shrink, the discount moves to a corner slot, and action icons go into corner
         * slots.
         */
        private String columns = "1";
        private LayoutModel layoutModel;
        /**
         * JSON array text describing the card actions; each entry has "type" and "layout_id", with
         * optional "position" and "theme". When empty, no action views are built or cleared during
         * binding.
         */
        private String actionsJson;
        /**
         * When false, the discounted price view is hidden instead of being styled and filled.
         */
        private boolean showPrice = true;
        /**
         * When false, the struck-through original price is hidden, and in two-column cards without
         * a discount it is removed (GONE) instead of kept as invisible space.
         */
        private boolean showOriginalPrice = true;
        /**
         * When false, no percentage badge is added, whether in the discountPercent view or in a
         * corner slot.
         */
        private boolean showDiscount = true;
        /**
         * Text alignment passed to addProductLabels together with the column count.
         */
        private String alignment = "center";

        /**
         * Share handler; the tapped view's tag holds the product position within the products
         * list.
         */
        private class ShareClickListener implements View.OnClickListener {
            @Override
            public void onClick(View v) {

                try {

                    // The tag comes from wrapperView.setTag(position) during binding. A view
                    // without an Integer tag throws on this cast, and the catch below reports that
                    // failure instead of crashing the click.
                    int position = (int) v.getTag();
                    ProductModel product = products.get(position);
                    AnalyticsLogger.log(logTag + "product_action_LinearLayout-ShareProductClickListener-id-" + product.getProduct_id());
                    // Hands the product to the analytics tracker's share flow, tagged with the
                    // home analytics label as the source screen.
                    AnalyticsTracker.AnalyticsTracker.shareProduct(activity, product, getString(R.string.tag_analytics_home));
                } catch (Exception e1) {

                    // Any failure while sharing is sent as an error report carrying this
                    // listener's simple class name, and the tap then does nothing further.
                    new ErrorReportTask(activity, e1, ErrorConstants.ERROR_TYPE,
                            ErrorConstants.ERROR_LEVEL,
                            getClass().getSimpleName()
                    ).execute();
                }
            }
        }



        /**
         * Holder for the arrow tile at the end of a section; its size is fixed once, here in the
         * constructor, rather than on each bind.
         */
        public class ArrowViewHolder extends RecyclerView.ViewHolder {
            ImageView arrowImage;
            RelativeLayout gridItemLayout;

            public ArrowViewHolder(View itemView, int width, int height) {
                super(itemView);
                arrowImage = (ImageView) itemView.findViewById(R.id.home_viewtype_collectionproduct_arrow_imageView);
                // Tints the arrow with the register button colour so it matches the app theme
                // regardless of the drawable's own colour.
                arrowImage.setColorFilter(ContextCompat.getColor(activity.getApplicationContext(), R.color.register_button_color));
                gridItemLayout = (RelativeLayout) itemView.findViewById(R.id.product_grid_item_LinearLayout);
                // bannerHeight is adopted from the first holder built while it is still below 1,
                // so every later arrow tile reuses that same height instead of its own.
                if (bannerHeight < 1)
                    bannerHeight = height;
                // The tile takes the given width plus one pixel and the shared bannerHeight.
                FrameLayout.LayoutParams cardViewLayoutParams = new FrameLayout.LayoutParams(width + 1, bannerHeight);
                gridItemLayout.setLayoutParams(cardViewLayoutParams);
            }
        }


        /**
         * Fills a recycled holder for a position. Type 1 builds a product card, or swaps in a
         * promo banner or shop-the-look tile for horizontal layouts when the promo config asks for
         * it. Type 2 wires the arrow tile to open the full product list. Since holders are reused,
         * every view that one product might hide or fill is reset here. Any exception is printed
         * and leaves the card partly bound.
         */
        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {

            try {

                // Promo banners and shop-the-look tiles replace the regular product card in horizontal layouts.
                boolean showNormal = true;

                // View type 1 means a ProductViewHolder and 2 an ArrowViewHolder; any other type
                // binds nothing.
                switch (holder.getItemViewType()) {
                    case 1:

                        ProductViewHolder productViewHolder = (ProductViewHolder) holder;
                        final ProductModel product = products.get(position);
                        // Promo replacement is considered only for the horizontal layout family:
                        // id "1", horizontal_scroll, horizontal_grid and horizontal_carousel.
                        // Vertical sections always show the normal card.
                        if (layoutModel.getLayout_id().equalsIgnoreCase("1")
                                || layoutModel.getLayout_id().equals("horizontal_scroll")
                                || layoutModel.getLayout_id().equals("horizontal_grid")
                                || layoutModel.getLayout_id().equals("horizontal_carousel")) {

                            // The returned ConfigModel decides the tile. object1 set with object4
                            // null gives a promo banner; object4 equal to "shop_the_look" gives a
                            // shop-the-look tile; any other object4 value leaves the normal card.
                            ConfigModel configModel = adapter.getPromoConfig(activity, product);

                            if (configModel.object1 != null) {
                                if (configModel.object4 == null) {

                                    // Hides the product card before the banner is drawn so the
                                    // recycled holder never shows both at once.
                                    productViewHolder.itemLayout.setVisibility(View.GONE);
                                    productViewHolder.promoBannerLayout.setVisibility(View.VISIBLE);
                                    showNormal = false;
                                    adapter.showPromoBanner(activity, configModel, product, productViewHolder.promoBannerLayout,
                                            productViewHolder.promoBannerImage, productViewHolder.promoBannerProgree, containerHeight, picasso);

                                } else {

                                    if (configModel.object4.toString().equalsIgnoreCase("shop_the_look")) {
                                        showNormal = false;

                                        productViewHolder.itemLayout.setVisibility(View.GONE);
                                        productViewHolder.shopTheLookLayout.setVisibility(View.VISIBLE);
                                        // The shop-the-look button is optional in the layout, so
                                        // it is touched only when this holder's view has one.
                                        if (productViewHolder.shopTheLookButton != null) {

                                            productViewHolder.shopTheLookButton.setVisibility(View.VISIBLE);
                                        }
                                        productViewHolder.shopTheLookProgress.setVisibility(View.VISIBLE);

                                        adapter.showShopTheLook(activity, configModel, product, productViewHolder.shopTheLookLayout,
                                                productViewHolder.shopTheLookImage, productViewHolder.shopTheLookProgress, containerHeight, picasso);
                                    }
                                }

                            }
                        }
                        // Runs for every normal card, because a holder reused from a promo or
                        // shop-the-look position still has its card hidden and those layouts
                        // visible.
                        if (showNormal) {

                            // Failures while restoring visibility are swallowed so the rest of the
                            // card still binds.
                            try {
                                productViewHolder.shopTheLookLayout.setVisibility(View.GONE);
                                productViewHolder.promoBannerLayout.setVisibility(View.GONE);
                                productViewHolder.itemLayout.setVisibility(View.VISIBLE);
                                if (productViewHolder.shopTheLookButton != null) {

                                    productViewHolder.shopTheLookButton.setVisibility(View.GONE);
                                }
                            } catch (Exception e1) {

                            }
                            // The layout's own add-to-cart button is always hidden; cart controls
                            // come only from the actions JSON further down.
                            if (productViewHolder.addToCartButton != null) {

                                productViewHolder.addToCartButton.setVisibility(View.GONE);
                            }
                            // Labels are added into labelLayout by the shared helper, which is
                            // given the column count and alignment so it can size them.
                            adapter.addProductLabels(activity, getString(R.string.tag_analytics_home), productViewHolder.labelLayout, null, product, columns, alignment);
                            // In a two-column carousel each label's discount message is forced to
                            // one line at 9sp. This assumes every label child contains
                            // txt_discount_message.
                            if (layoutModel.getLayout_id().equals("horizontal_carousel") && columns.equals("2")) {
                                int childCount = productViewHolder.labelLayout.getChildCount();
                                for (int i = 0; i < childCount; i++) {
                                    TextView discountView = productViewHolder.labelLayout.getChildAt(i).findViewById(R.id.txt_discount_message);
                                    discountView.setLines(1);
                                    discountView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 9.0f);
                                }
                            }
                            // Out-of-stock products get a half-transparent image and the
                            // out-of-stock text. The else branch resets both, since the holder may
                            // have shown an out-of-stock product before.
                            boolean isOutOfStock = product.isOutOfStock();
                            if (isOutOfStock) {
                                productViewHolder.productImage.setAlpha(0.5f);
                                productViewHolder.outOfStockText.setVisibility(View.VISIBLE);
                            } else {
                                productViewHolder.productImage.setAlpha(1.0f);
                                productViewHolder.outOfStockText.setVisibility(View.GONE);
                            }
                            // Titles are parsed as HTML, so tags in the title render rather than
                            // show; an empty or null title clears the text left by a previous
                            // product.
                            if (!TextUtils.isEmpty(product.getTitle())) {
                                productViewHolder.productName.setText(Html.fromHtml(product.getTitle()));
                            } else {
                                productViewHolder.productName.setText("");
                            }
                            if (showItemsInline) {
                                ArrayList<ProductModel> itemList = new ArrayList<>();
                                itemList.add(product);
                                loadProductPrices(itemList, this, false, productViewHolder.discountedPrice, productViewHolder.mrpPrice);
                            }

                            // The formatter runs after the raw title is set and receives the
                            // TextView, so its result is what the card finally shows.
                            formatter.formatTitle(product, productViewHolder.productName);
                            if (configJson != null) {

                                try {
                                    // The review count view is tagged with the product id, and
                                    // both review views travel to loadReviews in ConfigModel slots
                                    // object3 and object4.
                                    productViewHolder.reviewCountText.setTag(product.getProduct_id());
                                    ConfigModel configModel = new ConfigModel();
                                    configModel.object3 = productViewHolder.reviewCountText;
                                    configModel.object4 = productViewHolder.ratingBar;
                                    adapter.loadReviews(activity.getApplicationContext(), product, configJson, configModel);
                                } catch (Exception e1) {

                                }
                            }
                            // The overlay is brought to the front after the other views are
                            // filled, so it stays drawn above them.
                            if (productViewHolder.overlayView != null) {
                                productViewHolder.overlayView.bringToFront();
                            }
                            // The section's layout id is passed along so the image loader can
                            // choose how to size or crop for that layout.
                            loadProductImage(picasso, productViewHolder.productImage, productViewHolder.imageProgress, product.getImageInfo(), layoutModel.getLayout_id());
                            // The strike-through flag is ORed in, so other paint flags already on
                            // the view are kept.
                            productViewHolder.mrpPrice.setPaintFlags(productViewHolder.mrpPrice.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
                            // Corner action slots are emptied because a recycled holder still
                            // carries the badges and icons added for its previous product; only
                            // layouts that have these slots get cleared.
                            if (productViewHolder.bottomLeftActions != null) {
                                productViewHolder.bottomLeftActions.removeAllViews();
                                productViewHolder.bottomRightActions.removeAllViews();
                                productViewHolder.topRightActions.removeAllViews();
                                productViewHolder.topLeftActions.removeAllViews();
                            }

                            try {

                                // Sticker, prices and discount all come from the first variant
                                // only. A product with no variants skips this block and keeps
                                // whatever these views held before.
                                if (product.getVariantList() != null && product.getVariantList().size() > 0) {

                                    Variant variant = product.getVariantList().get(0);

                                    try {
                                        // A failing sticker is ignored so prices still render.
                                        applyProductSticker(productViewHolder.stickerLayout, productViewHolder.stickerImage, productViewHolder.stickerTitle,
                                                variant, product, productViewHolder.productImage, productViewHolder.stickerProgress
                                        );
                                    } catch (Exception e1) {}
                                    final float total_discount = variant.getTotal_discount();
                                    final float price = variant.getPrice();
                                    final float original_price = variant.getOriginal_price();
                                    // An original price of 0 or less means there is nothing to
                                    // strike through, so the view is hidden; for example 0.0 hides
                                    // it, while 49.0 is shown via formatOriginalPrice("49.0").
                                    if (showOriginalPrice && original_price > 0.0F) {
                                        productViewHolder.mrpPrice.setVisibility(View.VISIBLE);
                                        String originalText = formatter.formatOriginalPrice(String.valueOf(original_price));
                                        productViewHolder.mrpPrice.setText(originalText);
                                    } else {
                                        productViewHolder.mrpPrice.setVisibility(View.GONE);
                                    }
                                    if (showPrice) {

                                        // The price view is styled from the variant before its
                                        // text is set; the price goes through formatPrice with the
                                        // "product.price" key.
                                        adapter.applyPriceStyle(activity, productViewHolder.discountedPrice, variant, product);
                                        String priceString = formatter.formatPrice(String.valueOf(price), "product.price");
                                        productViewHolder.discountedPrice.setText(priceString);
                                    } else {
                                        productViewHolder.discountedPrice.setVisibility(View.GONE);
                                    }
                                    // The discount goes to a corner slot instead of the
                                    // discountPercent view when discounts are off, the card has
                                    // two columns, or the holder has no discountPercent view. Of
                                    // those cases only two-column cards do anything below.
                                    if (!showDiscount || columns.equals("2") || productViewHolder.discountPercent == null) {
                                        if (columns.equals("2")) {


                                            if (total_discount > 0.0F) {
                                                // Corner placement needs the theme's grid config to
                                                // have "discount_percentage" with a "position". For
                                                // example a 20.0 discount with position "top-left"
                                                // adds an inflated badge to topLeftActions. An
                                                // unknown position adds nothing.
                                                if (showDiscount && AppConfig.ThemeConfig.gridConfigJsonObject.has("discount_percentage")) {
                                                    JSONObject jsonObject = AppConfig.ThemeConfig.gridConfigJsonObject.getJSONObject("discount_percentage");
                                                    if (jsonObject.has("position")) {
                                                        View discountView = activity.getLayoutInflater().inflate(R.layout.discount_textview, null);
                                                        TextView textView = discountView.findViewById(R.id.txt_discount_percent);
                                                        // The discount number is formatted first and then
                                                        // inserted into the msg_percentage_off string.
                                                        String discount = formatter.formatDiscount(String.valueOf(total_discount));
                                                        textView.setText(String.format(getString(R.string.msg_percentage_off), discount));
                                                        String discountPosition = jsonObject.getString("position");
                                                        switch (discountPosition) {
                                                            case "top-right":
                                                                if (productViewHolder.topRightActions != null) {
                                                                    productViewHolder.topRightActions.addView(discountView);
                                                                }
                                                                break;
                                                            case "top-left":
                                                                if (productViewHolder.topLeftActions != null) {
                                                                    productViewHolder.topLeftActions.addView(discountView);
                                                                }
                                                                break;
                                                            case "bottom-right":
                                                                if (productViewHolder.bottomRightActions != null) {
                                                                    productViewHolder.bottomRightActions.addView(discountView);
                                                                }
                                                                break;
                                                            case "bottom-left":
                                                                if (productViewHolder.bottomLeftActions != null) {
                                                                    productViewHolder.bottomLeftActions.addView(discountView);
                                                                }
                                                                break;
                                                        }
                                                    }
                                                }
                                            } else if (showOriginalPrice) {
                                                productViewHolder.mrpPrice.setVisibility(View.INVISIBLE);
                                            } else {
                                                productViewHolder.mrpPrice.setVisibility(View.GONE);
                                            }
                                        }
                                    }
                                   else{
                                        // Single-column cards write the percentage into their own
                                        // discountPercent view. A zero discount hides both that
                                        // view and the original price, overriding the visibility
                                        // chosen above.
                                        if(total_discount > 0.0F){
                                            String discount = formatter.formatDiscount(String.valueOf(total_discount));
                                            productViewHolder.discountPercent.setVisibility(View.VISIBLE);
                                            productViewHolder.discountPercent.setText(String.format(getString(R.string.msg_percentage_off), discount));
                                        }
                                            else {
                                            productViewHolder.mrpPrice.setVisibility(View.GONE);
                                            productViewHolder.discountPercent.setVisibility(View.GONE);
                                        }



                                    }
                                }
                            } catch (Exception e1) {

                            }
                            // Actions are rebuilt only when this section has an actions JSON;
                            // actionLayout is cleared first because recycled holders keep their
                            // old action views.
                            if (!TextUtils.isEmpty(actionsJson)) {
                                try {
                                    productViewHolder.actionLayout.removeAllViews();
                                    if (!TextUtils.isEmpty(actionsJson)) {
                                        JSONArray jsonArray = new JSONArray(actionsJson);
                                        LayoutInflater inflater = activity.getLayoutInflater();
                                        // Two columns in any horizontal layout puts icon actions
                                        // into the card corners instead of the action row. The
                                        // name mentions carousel but the check covers all four
                                        // horizontal layout ids.
                                        boolean isTwoColumnHorizontalCarousel = columns.equals("2") && (
                                                layoutModel.getLayout_id().equals("1") ||
                                                        layoutModel.getLayout_id().equals("horizontal_scroll")
                                                        || layoutModel.getLayout_id().equals("horizontal_grid")
                                                        || layoutModel.getLayout_id().equals("horizontal_carousel")
                                        );
                                        for (int i = 0; i < jsonArray.length(); i++) {
                                            JSONObject jsonObject = jsonArray.getJSONObject(i);
                                            String type = jsonObject.getString("type");
                                            boolean actionLayoutVisible = true;
                                            View wrapperView = null;
                                            String layoutId = jsonObject.getString("layout_id");

                                            // Action layout_id "1" is an icon action (favourite,
                                            // share or add to cart); any other id is a cart
                                            // control, either a quantity stepper for "2" or a
                                            // single button.
                                            if (layoutId.equals("1")) {
                                                wrapperView = inflater.inflate(R.layout.product_action_item, null);
                                                if (isTwoColumnHorizontalCarousel) {
                                                    // In the two-column horizontal case the compact item
                                                    // layout replaces the one inflated just above.
                                                    wrapperView = inflater.inflate(R.layout.product_action_item_2, null);
                                                }
                                                ImageView iconImageView = wrapperView.findViewById(R.id.product_action_item_imgView);
                                                // Action types are matched against string resources,
                                                // so the JSON values must equal those resource
                                                // strings exactly.
                                                if (type.equals(getString(R.string.product_action_fav))) {
                                                    boolean alreadyLiked = false;
                                                    // With wishlist sync on, a product counts as liked
                                                    // only for a logged-in user with a customer record
                                                    // whose wishlist holds the first variant's id.
                                                    // Otherwise a local lookup by product is enough.
                                                    if (AppConfig.ConfigFlags.isWishlistSyncEnabled) {
                                                        alreadyLiked = Utility.getInstance(activity).IsUserLoggedIn() && SDKUtility.getCustomer() != null
                                                                && dataManager.getWishlistIndex(product, product.getVariantList().get(0).getVariants_Id()) != -1;
                                                    } else {
                                                        alreadyLiked = dataManager.getWishlistIndex(product) != -1;
                                                    }
                                                    Bitmap imageBitmap = null;
                                                    // Liked products show defaultBitmap and others
                                                    // likeBitmap. The "like" or "unlike" tag records the
                                                    // state shown, so the wishlist handler can see it
                                                    // from the icon it receives.
                                                    imageBitmap = alreadyLiked ? defaultBitmap : likeBitmap;
                                                    if (alreadyLiked) {
                                                        iconImageView.setTag("like");
                                                    } else {
                                                        iconImageView.setTag("unlike");
                                                    }
                                                    if (imageBitmap != null)
                                                        iconImageView.setImageBitmap(imageBitmap);
                                                    else {
                                                        iconImageView.setImageResource(R.drawable.fav);
                                                        iconImageView.setTag("unlike");
                                                    }
                                                    // The handler gets the card position, the section's
                                                    // position and the icon view, so it can find the
                                                    // product and update the icon it was given.
                                                    wrapperView.setOnClickListener(new View.OnClickListener() {
                                                        @Override
                                                        public void onClick(View v) {

                                                            onWishListClick(position, layoutModel.getPosition(), iconImageView);
                                                        }
                                                    });
                                                } else if (type.equals(getString(R.string.product_action_share))) {

                                                    iconImageView.setImageResource(R.drawable.share);
                                                    // One shared listener serves every card; it reads
                                                    // the position tag set on this wrapper below.
                                                    wrapperView.setOnClickListener(shareClickListener);
                                                } else if (type.equals(getString(R.string.product_action_addtocart))) {

                                                    iconImageView.setImageResource(R.drawable.add_to_cart_icon_listing);
                                                    wrapperView.setOnClickListener(addToCartListener);
                                                } else {
                                                    // Unrecognised action types are still inflated but
                                                    // never added to the card.
                                                    actionLayoutVisible = false;
                                                }

                                                // The last entry in the JSON hides its divider so
                                                // the action row does not end with a separator, even
                                                // when that last entry is not added.
                                                if (jsonArray.length() - 1 == i) {
                                                    TextView divider = wrapperView.findViewById(R.id.product_action_item_divider);
                                                    divider.setVisibility(View.GONE);
                                                }
                                                // The position tag is what the shared share and
                                                // add-to-cart listeners read to find the product in
                                                // products.
                                                wrapperView.setTag(position);
                                                if (actionLayoutVisible) {
                                                    if (!isTwoColumnHorizontalCarousel) {
                                                        productViewHolder.actionLayout.addView(wrapperView);
                                                    } else {
                                                        // Corner icons drop their divider and get a fixed
                                                        // small square size with equal top_margin_3 margins
                                                        // on every side. Entries without a "position" are
                                                        // not added anywhere.
                                                        TextView divider = wrapperView.findViewById(R.id.product_action_item_divider);
                                                        divider.setVisibility(View.GONE);

                                                        RelativeLayout.LayoutParams textlp = new RelativeLayout.LayoutParams((int) activity.getResources().getDimension(R.dimen.wish_icon_small_size),
                                                                (int) activity.getResources().getDimension(R.dimen.wish_icon_small_size));
                                                        textlp.setMargins((int) activity.getResources().getDimension(R.dimen.top_margin_3),

                                                                (int) activity.getResources().getDimension(R.dimen.top_margin_3),
                                                                (int) activity.getResources().getDimension(R.dimen.top_margin_3),
                                                                (int) activity.getResources().getDimension(R.dimen.top_margin_3));
                                                        iconImageView.setLayoutParams(textlp);
                                                        if (jsonObject.has("position")) {
                                                            String actionPosition = jsonObject.getString("position");

                                                            switch (actionPosition) {
                                                                case "top-right":
                                                                    if (productViewHolder.topRightActions != null) {
                                                                        productViewHolder.topRightActions.addView(wrapperView);
                                                                    }
                                                                    break;
                                                                case "top-left":
                                                                    if (productViewHolder.topLeftActions != null) {
                                                                        productViewHolder.topLeftActions.addView(wrapperView);
                                                                    }
                                                                    break;
                                                                case "bottom-right":
                                                                    if (productViewHolder.bottomRightActions != null) {
                                                                        productViewHolder.bottomRightActions.addView(wrapperView);
                                                                    }
                                                                    break;
                                                                case "bottom-left":
                                                                    if (productViewHolder.bottomLeftActions != null) {
                                                                        productViewHolder.bottomLeftActions.addView(wrapperView);
                                                                    }
                                                                    break;
                                                            }
                                                        }
                                                    }
                                                }
                                            } else {
                                                // Cart controls clear actionLayout again, so any
                                                // action views added earlier from this same array
                                                // are removed and the cart control replaces them.
                                                productViewHolder.actionLayout.setVisibility(View.VISIBLE);
                                                productViewHolder.actionLayout.removeAllViews();
                                                // Left-to-right direction keeps the minus, quantity
                                                // and plus order fixed even under a right-to-left
                                                // locale.
                                                productViewHolder.actionLayout.setLayoutDirection(View.LAYOUT_DIRECTION_LTR);
                                                if (layoutId.equals("2")) {
                                                    // The quantity shown comes from the local cart
                                                    // snapshot as it is when the card is bound.
                                                    int quantity = CartHelper.INSTANCE.getCartQuantity(localCart, product, 0);
                                                    // The grid stepper layout is the default; sections
                                                    // with layout id "2" use the list version instead.
                                                    View addToCartGroupLayout = inflater.inflate(R.layout.product_action_grid_addtocart_layout_2, null);
                                                    if (layoutModel.getLayout_id().equalsIgnoreCase("2")) {
                                                        addToCartGroupLayout = inflater.inflate(R.layout.product_action_addtocart_layout_2, null);
                                                    }
                                                    ImageView plusImage = addToCartGroupLayout.findViewById(R.id.product_item_addtocart_plus);
                                                    ImageView minusImage = addToCartGroupLayout.findViewById(R.id.product_item_addtocart_minus);
                                                    final TextView quantitytTextView = addToCartGroupLayout.findViewById(R.id.product_item_addtocart_total_quantity);
                                                    // Layouts other than "1" and "2" give the quantity
                                                    // text a fixed top_margin_40 width.
                                                    if (!(layoutModel.getLayout_id().equals("1") || layoutModel.getLayout_id().equals("2"))) {
                                                        quantitytTextView.getLayoutParams().width = (int) getResources().getDimension(R.dimen.top_margin_40);
                                                    }
                                                    // Both buttons carry the product position; the minus
                                                    // handler reads it back from its own tag.
                                                    plusImage.setTag(position);
                                                    minusImage.setTag(position);
                                                    quantitytTextView.setText(String.valueOf(quantity));
                                                    // Plus gets its own listener bound to this section's
                                                    // layoutModel, separate from the adapter's shared
                                                    // addToCartListener.
                                                    AddToCartListener addToCartListener = new AddToCartListener(layoutModel, false);
                                                    plusImage.setOnClickListener(addToCartListener);
                                                    addToCartListener.setPosition(quantity);
                                                    // An empty listener makes the action row clickable,
                                                    // so taps between the stepper buttons are consumed
                                                    // there and do not reach the card's click that opens
                                                    // product details.
                                                    productViewHolder.actionLayout.setOnClickListener(new View.OnClickListener() {
                                                        @Override
                                                        public void onClick(View v) {


                                                        }
                                                    });
                                                    // Tapping the quantity opens a dialog where the
                                                    // buyer types an exact quantity instead of stepping
                                                    // by one.
                                                    quantitytTextView.setOnClickListener(new View.OnClickListener() {
                                                        @Override
                                                        public void onClick(View view) {
                                                            try {

                                                                final Dialog dialog = new Dialog(activity);
                                                                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                                                                dialog.setContentView(R.layout.dialog_edit_qty);
                                                                dialog.setCancelable(true);
                                                                final EditText text = (EditText) dialog.findViewById(R.id.editText_qty);
                                                                final TextView submit = (TextView) dialog.findViewById(R.id.qty_dialog_button_submit);

                                                                // The dialog is prefilled with the quantity
                                                                // currently shown on the card.
                                                                text.setText(quantitytTextView.getText().toString());
                                                                submit.setOnClickListener(new View.OnClickListener() {
                                                                    @Override
                                                                    public void onClick(View view) {

                                                                        // Empty input shows a message and leaves the dialog
                                                                        // open; offline submission shows the no-internet
                                                                        // message.
                                                                        if (!TextUtils.isEmpty(text.getText().toString())) {
                                                                            Integer productPosition = position;
                                                                            if (productPosition != null) {
                                                                                if (connectionDetector.isConnected()) {

                                                                                    // The dialog is dismissed once the number is read
                                                                                    // and before the cart item is built, so it closes
                                                                                    // even if the products list turns out to be empty.
                                                                                    int requestedQuantity = Integer.parseInt(text.getText().toString());
                                                                                    dialog.dismiss();
                                                                                    if (products != null && products.size() > 0) {
                                                                                        // The product is fetched again from products by
                                                                                        // position rather than taken from the bound
                                                                                        // variable.
                                                                                        final ProductModel product = products.get(productPosition);
                                                                                        ShoppingCartItem shoppingCartItem = new ShoppingCartItem();
                                                                                        // The item is built as available with an unknown
                                                                                        // stock level of -1, always for the first variant.
                                                                                        shoppingCartItem.setAvailQuantity(-1);
                                                                                        shoppingCartItem.setAvailableForSale(true);
                                                                                        // A null selling plan becomes an empty string before
                                                                                        // the cart key is built, because the key includes
                                                                                        // the selling plan.
                                                                                        if (shoppingCartItem.getSelling_plan_id() == null) {
                                                                                            shoppingCartItem.setSelling_plan_id("");
                                                                                        }
                                                                                        shoppingCartItem.setProduct(product);
                                                                                        shoppingCartItem.setQuantity(requestedQuantity);
                                                                                        boolean isUpdate = false;
                                                                                        shoppingCartItem.setVariantIndex(0);
                                                                                        shoppingCartItem.setVariant_id(product.getVariantList().get(0).getVariants_Id());
                                                                                        // The key combines variant id, custom attributes,
                                                                                        // product, selling plan and the
                                                                                        // "excluded_attributes" preference, so it finds the
                                                                                        // same cart line the cart itself uses.
                                                                                        String cartKey = CartHelper.INSTANCE.buildCartKey(shoppingCartItem.getVariant_id(),
                                                                                                shoppingCartItem.getCustomAttributes(),
                                                                                                shoppingCartItem.getProduct(),
                                                                                                shoppingCartItem.getSelling_plan_id(),
                                                                                                sharedPreferences.getString("excluded_attributes", null)
                                                                                        );
                                                                                        Bundle properties = new Bundle();
                                                                                        int cartIndex = CartHelper.INSTANCE.findItemIndex(localCart, cartKey);
                                                                                        int resuourceId = R.string.tag_update;
                                                                                        // A line not yet in the cart with a positive request
                                                                                        // is an add. For example, a card showing 0 and input
                                                                                        // 3 sends TAG add with isUpdate false. If the card
                                                                                        // showed a quantity above 0 but the key was not
                                                                                        // found, the same request is sent as an update.
                                                                                        if (cartIndex == -1 && requestedQuantity > 0) {
                                                                                            int addResourceId;
                                                                                            if (quantity > 0) {
                                                                                                shoppingCartItem.setQuantity(requestedQuantity);
                                                                                                properties.putString("TAG", getString(R.string.tag_update));
                                                                                                properties.putInt("ID", quantity);
                                                                                                isUpdate = true;
                                                                                                addResourceId = R.string.tag_update;
                                                                                            } else {
                                                                                                properties.putString("TAG", getString(R.string.add));
                                                                                                addResourceId = R.string.add;
                                                                                            }
                                                                                            properties.putString(getString(R.string.tag_analytics_feature_name), getString(R.string.tag_analytics_home));
                                                                                            properties.putParcelable(getString(R.string.cart_item), shoppingCartItem);
                                                                                            properties.putString("SOURCE PAGE", getString(R.string.tag_analytics_home));
                                                                                            // Limespot sections pass their extra details as
                                                                                            // "SOURCE" so the cart action can attribute the add.
                                                                                            if (layoutModel != null && layoutModel.getType().equals("limespot")) {
                                                                                                if (!TextUtils.isEmpty(layoutModel.getExtra_details())) {
                                                                                                    properties.putString("SOURCE", String.valueOf(layoutModel.getExtra_details()));
                                                                                                }

                                                                                            }
                                                                                            // Section and product positions let the cart result
                                                                                            // find and refresh this exact card.
                                                                                            properties.putInt("adapter_position", layoutModel.getPosition());
                                                                                            properties.putInt("product_position", productPosition);
                                                                                            performCartAction(shoppingCartItem, addResourceId, productPosition, isUpdate, properties, requestedQuantity);
                                                                                        } else {
                                                                                            // An existing line, or a request of 0 or less, is an
                                                                                            // update or delete. For example, input 5 on a line
                                                                                            // holding 2 sends TAG update with ID 2. Input 0
                                                                                            // sends TAG delete with the item quantity set to the
                                                                                            // current cart quantity.
                                                                                            if (requestedQuantity > 0) {
                                                                                                shoppingCartItem.setQuantity(requestedQuantity);
                                                                                                properties.putString("TAG", getString(R.string.tag_update));
                                                                                                properties.putInt("ID", quantity);
                                                                                            } else {
                                                                                                properties.putString("TAG", getString(R.string.delete));
                                                                                                shoppingCartItem.setQuantity(CartHelper.INSTANCE.getCartQuantity(localCart, product, 0));
                                                                                                resuourceId = R.string.delete;
                                                                                            }
                                                                                            // "ID" always ends up holding the quantity the card
                                                                                            // showed when bound, whatever branch ran above.
                                                                                            properties.putInt("ID", quantity);
                                                                                            properties.putBoolean("send_order_details", true);
                                                                                            properties.putParcelable(getString(R.string.cart_item), shoppingCartItem);
                                                                                            properties.putInt("product_position", productPosition);
                                                                                            properties.putInt("adapter_position", layoutModel.getPosition());
                                                                                            // This path always passes isUpdate true and asks for
                                                                                            // order details to be sent with the action.
                                                                                            performCartAction(shoppingCartItem, resuourceId, productPosition, true, properties, requestedQuantity);
                                                                                        }
                                                                                    }
                                                                                } else {
                                                                                    showMessage(getResources().getString(R.string.internet_unavailble));
                                                                                }
                                                                            }
                                                                        } else {
                                                                            showMessage(getString(R.string.cart_edit_quantity_empty));
                                                                        }
                                                                    }
                                                                });
                                                                dialog.show();
                                                            } catch (Exception e1) {

                                                            }

                                                        }
                                                    });
                                                    // Minus lowers the shown quantity by one; a card
                                                    // already showing "0" ignores the tap.
                                                    minusImage.setOnClickListener(new View.OnClickListener() {
                                                        @Override
                                                        public void onClick(View v) {
                                                            try {

                                                                AnalyticsLogger.log(logTag + "product_action_LinearLayout-removeCartLayout");
                                                                if (!quantitytTextView.getText().toString().equals("0")) {
                                                                    // The position comes from the tag set on minusImage,
                                                                    // not from the bound position variable.
                                                                    final Integer position = (Integer) v.getTag();

                                                                    if (position != null) {


                                                                        if (connectionDetector.isConnected()) {
                                                                            // The new quantity is derived from the text on
                                                                            // screen. For example, "3" gives 2 and sends an
                                                                            // update with ID 3, while "1" gives 0 and sends a
                                                                            // delete.
                                                                            final int oldquantity = Integer.parseInt(quantitytTextView.getText().toString());
                                                                            final int requestedQuantity = oldquantity - 1;
                                                                            if (products != null && products.size() > 0) {

                                                                                final ProductModel product = products.get(position);
                                                                                // The progress dialog is shown before the cart
                                                                                // action starts; performCartAction is not called
                                                                                // here when offline or when products is empty.
                                                                                progressDialog.setMessage(getResources().getString(
                                                                                        R.string.please_wait));
                                                                                progressDialog.show();

                                                                                ShoppingCartItem shoppingCartItem = new ShoppingCartItem();
                                                                                shoppingCartItem.setProduct(product);
                                                                                shoppingCartItem.setAvailQuantity(-1);
                                                                                shoppingCartItem.setAvailableForSale(true);
                                                                                if (shoppingCartItem.getSelling_plan_id() == null) {
                                                                                    shoppingCartItem.setSelling_plan_id("");
                                                                                }

                                                                                shoppingCartItem.setQuantity(requestedQuantity);
                                                                                shoppingCartItem.setVariantIndex(0);
                                                                                // The minus path always targets the first variant
                                                                                // and builds no cart key, unlike the quantity
                                                                                // dialog.
                                                                                shoppingCartItem.setVariant_id(product.getVariantList().get(0).getVariants_Id());

                                                                                Bundle properties = new Bundle();
                                                                                int resourceId = R.string.tag_update;

                                                                                if (requestedQuantity > 0) {
                                                                                    properties.putString("TAG", getString(R.string.tag_update));
                                                                                    properties.putInt("ID", oldquantity);
                                                                                } else {
                                                                                    properties.putString("TAG", getString(R.string.delete));
                                                                                    resourceId = R.string.delete;
                                                                                }
                                                                                properties.putString(getString(R.string.tag_analytics_feature_name), getString(R.string.tag_analytics_home));
                                                                                properties.putParcelable(getString(R.string.cart_item), shoppingCartItem);
                                                                                properties.putInt("adapter_position", layoutModel.getPosition());
                                                                                properties.putInt("product_position", position);
                                                                                // Minus always goes through the update path with
                                                                                // isUpdate true, with the tag choosing between
                                                                                // update and delete.
                                                                                performCartAction(shoppingCartItem, resourceId, position, true, properties, requestedQuantity);


                                                                            }
                                                                        } else {
                                                                            // Offline taps dismiss any open dialogs before
                                                                            // showing the no-internet message.
                                                                            dismissDialogs();
                                                                            showMessage(getResources().getString(R.string.internet_unavailble));
                                                                        }
                                                                    }
                                                                }
                                                            } catch (Exception e1) {

                                                                // Any failure in the minus handler dismisses dialogs
                                                                // so a progress dialog is not left on screen.
                                                                dismissDialogs();
                                                            }
                                                        }
                                                    });
                                                    productViewHolder.actionLayout.addView(addToCartGroupLayout);
                                                } else {
                                                    // Other cart layout ids show a single add-to-cart
                                                    // button handled by the shared addToCartListener.
                                                    View productCartLayout = inflater.inflate(R.layout.product_action_grid_addtocart_button_layout, null);
                                                    if (jsonObject.has("theme")) {
                                                        JSONObject ThemeJsonObject = jsonObject.getJSONObject("theme");
                                                        RelativeLayout mainLayout = productCartLayout.findViewById(R.id.product_item_main_relative_layout);
                                                        TextView countText = productCartLayout.findViewById(R.id.product_item_addtocart_textView);

                                                        // Theme colours are parsed from "bg_color" and
                                                        // "title_color"; a malformed colour throws, and the
                                                        // catch below then stops building the remaining
                                                        // actions for this card.
                                                        mainLayout.setBackgroundColor(Color.parseColor(ThemeJsonObject.getString("bg_color")));

                                                        countText.setTextColor(Color.parseColor(ThemeJsonObject.getString("title_color")));
                                                    }
                                                    // The position tag lets the shared addToCartListener
                                                    // find this card's product.
                                                    productCartLayout.setTag(position);
                                                    productCartLayout.setOnClickListener(addToCartListener);
                                                    productViewHolder.actionLayout.addView(productCartLayout);
                                                }
                                            }
                                        }
                                    }
                                } catch (Exception e1) {
                                    // A failure in the actions JSON only loses the card's actions;
                                    // prices and text bound above stay as they are.
                                    e1.printStackTrace();
                                }
                            }
                            final ProductModel productModel = product;
                            // Tapping the card opens product details with the product under "TAG"
                            // and "ID" 0, scaling up from the tapped card's bounds.
                            productViewHolder.rootView.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    AnalyticsLogger.log(logTag + "gridItemHolder-setOnClickListener-id-" + productModel.getProduct_id());
                                    Intent intent = new Intent(activity.getApplicationContext(), ProductDetailsActivity.class);
                                    intent.putExtra("TAG", productModel);
                                    // Only limespot sections add their extra details as "TYPE"
                                    // plus the home page as "SOURCE PAGE".
                                    if (layoutModel.getType().equals("limespot")) {
                                        if (!TextUtils.isEmpty(layoutModel.getExtra_details()))
                                            intent.putExtra("TYPE", String.valueOf(layoutModel.getExtra_details()));
                                        intent.putExtra("SOURCE PAGE", getString(R.string.tag_analytics_home));
                                    }
                                    intent.putExtra("ID", 0);
                                    ActivityOptions options = ActivityOptions.makeScaleUpAnimation(view, 0, 0, view.getWidth(), view.getHeight());
                                    Bundle bundle = options.toBundle();
                                    activity.startActivity(intent, bundle);
                                }
                            });

                            // The holder records its position and is stored as the root view's
                            // tag, so code holding only the root view can get back to the holder.
                            productViewHolder.unusedIndex = position;
                            productViewHolder.rootView.setTag(productViewHolder);
                        }
                        break;

                    case 2:
                        ArrowViewHolder arrowViewHolder = (ArrowViewHolder) holder;
                        // The arrow tile opens the section's full list with its category, title
                        // and id.
                        arrowViewHolder.gridItemLayout.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {

                                Intent intent = new Intent(activity, ProductActivity.class);
                                intent.putExtra(getString(R.string.categorymodel),
                                        layoutModel.getCategoryModel());
                                intent.putExtra(getString(R.string.title), layoutModel.getName());
                                intent.putExtra("ID", layoutModel.getId());
                                // For limespot sections a fresh LayoutModel is filled field by
                                // field from this section's values and sent as "LIMESPOT", with
                                // "TAG" set to "LIMESPOT" and the home page as the source.
                                if (layoutModel.getType().equals("limespot")) {

                                    intent.putExtra("TAG", "LIMESPOT");
                                    LayoutModel layout_model = new LayoutModel();
                                    layout_model.setLimit(layoutModel.getLimit());
                                    layout_model.setType(layoutModel.getType());
                                    layout_model.setOriginalLimit(layoutModel.getOriginalLimit());
                                    layout_model.setId(layoutModel.getId());
                                    layout_model.setLayout_id(layoutModel.getLayout_id());
                                    layout_model.setName(layoutModel.getName());
                                    layout_model.setExtra_details(layoutModel.getExtra_details());
                                    layout_model.setCategoryModel(layoutModel.getCategoryModel());
                                    layout_model.setPosition(layoutModel.getPosition());
                                    layout_model.setTimer(layoutModel.getTimer());
                                    intent.putExtra("LIMESPOT", layout_model);
                                    intent.putExtra("SOURCE PAGE", getString(R.string.tag_analytics_home));
                                }


                                startActivity(intent);
                                // Replaces the default activity transition with a right-in,
                                // left-out slide.
                                getActivity().overridePendingTransition(R.anim.shopify_right_in,
                                        R.anim.shopify_left_out);

                            }
                        });
                        break;
                }
            } catch (Exception e1) {
                // Bind failures are printed instead of thrown, so one bad product leaves a partly
                // filled card rather than crashing the list.
                e1.printStackTrace();
            }
        }

    }

}
