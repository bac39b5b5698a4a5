/*
 * Builds the home screen of a preview app from a list of LayoutModel sections. HomeAdapter turns
 * each section's type string into an int view type and inflates a matching layout and holder.
 * ProductAdapter's holders size and style single product cells from the adapter's layout id,
 * column count and alignment. Messages sent to the fragment's Messenger are routed by their what
 * code to limespot, collection and product-list handlers. Nested classes share fragment state:
 * bannerHeight is written by a measured product cell and read by arrow cells, and containerHeight
 * sizes product images when no width is given.
 */
package ecommerce.plobalapps.preview.fragments;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;
import android.os.Messenger;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;
import com.kcode.autoscrollviewpager.view.AutoScrollViewPager;
import java.util.ArrayList;
import ecommerce.plobalapps.preview.R;
import ecommerce.plobalapps.preview.cache.AnalyticsTracker;
import plobalapps.android.baselib.customView.DotProgressBar;
import plobalapps.android.baselib.customView.FlowLayout;
import plobalapps.android.baselib.model.LayoutModel;

public class HomeLayoutFragment extends BaseFragment {

    boolean isLoading = false;
    private ArrayList<LayoutModel> pendingLayouts;
    /**
     * Read by position in getItemViewType, so the order of this list is the top-to-bottom order of
     * sections on screen.
     */
    public ArrayList<LayoutModel> layoutModels;
    private HomeAdapter homeAdapter;
    public boolean isEmpty = false;
    /**
     * Used as the product image width when a product holder is built with width -1; no other code
     * here sets it.
     */
    private int containerHeight;
    private RelativeLayout relativeLayout;
    private boolean adEnabled;
    /**
     * Zero means not yet known. Set by the first ArrowViewHolder from its height argument, or by
     * the measured height of a horizontal_scroll item, and then reused as the arrow cell height so
     * arrow and products share one height.
     */
    private int bannerHeight = 0;
    /**
     * Handler is created with no looper argument, so messages run on the looper of the thread that
     * constructs the fragment.
     */
    private final Messenger messenger = new Messenger(new MessageHandler());

    private class MessageHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            // Code 10 goes to the limespot handler, 55 to collections and 59 to product lists. Any
            // other code goes to Handler's default, which does nothing with it.
            switch (msg.what) {
                case 10:
                    handleLimespotMessage(msg);
                    break;
                case 55:
                    handleCollectionMessage(msg);
                    break;
                case 59:
                    handleProductListMessage(msg);
                    break;
                default:
                    super.handleMessage(msg);
            }
        }
    }
    /**
     * Holders of this adapter read layoutModel, columns and align in their constructors. These
     * must therefore be set before the first holder is created, and changing them later has no
     * effect on holders already built.
     */
    public class ProductAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        private  Bitmap defaultBitmap = null;
        /**
         * Compared only against "2". Any other value, including this default, takes the
         * single-column sizing paths below.
         */
        private String columns = "1";
        private boolean showPrice = true;
        private LayoutModel layoutModel;
        /**
         * Any value other than "center" gives two-column layout id 1 cells start gravity for
         * title, prices and labels.
         */
        private String align = "center";

        public class ArrowViewHolder extends RecyclerView.ViewHolder {
            ImageView arrowImage;
            RelativeLayout gridItemLayout;

            /**
             * bannerHeight is filled from height only while it is still below 1, so the first
             * known height wins and later arrow cells reuse it. The extra pixel of width matches
             * the width+1 given to horizontal product cells. Example: width 300 with bannerHeight
             * already 480 from a measured scroll item gives a 301 x 480 arrow cell, whatever
             * height is passed.
             */
            public ArrowViewHolder(View itemView, int width, int height) {
                super(itemView);
                arrowImage = (ImageView) itemView.findViewById(R.id.home_viewtype_collectionproduct_arrow_imageView);
                // Tint is resolved through the application context, so the arrow takes the app's
                // register_button_color.
                arrowImage.setColorFilter(ContextCompat.getColor(context.getApplicationContext(), R.color.register_button_color));
                gridItemLayout = (RelativeLayout) itemView.findViewById(R.id.product_grid_item_LinearLayout);
                if (bannerHeight < 1) {
                    bannerHeight = height;
                }
                FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(width + 1, bannerHeight);
                gridItemLayout.setLayoutParams(layoutParams);
            }
        }

        public class ProductViewHolder extends RecyclerView.ViewHolder {
            int position;
            ImageView productImage;
            TextView productName;
            TextView discountedPrice;
            TextView mrpPrice;
            LinearLayout ratingLayout;
            LinearLayout itemLayout;
            LinearLayout labelLayout;

            LinearLayout actionLayout;
            LinearLayout topLeftActions;
            LinearLayout topRightActions;
            LinearLayout bottomLeftActions;
            LinearLayout bottomRightActions;
            ImageView removeIcon;
            TextView outOfStockText;
            ImageView playIcon;
            TextView discountPercent;
            DotProgressBar imageProgress;
            Button addToCartButton;
            View rootView;

            RelativeLayout promoBannerLayout;
            RelativeLayout shopTheLookLayout;
            ImageView promoBannerImage;
            ImageView shopTheLookImage;
            DotProgressBar promoBannerProgress;
            DotProgressBar shopTheLookProgress;
            TextView shopTheLookButton;

            LinearLayout stickerLayout;
            ImageView stickerImage;
            DotProgressBar stickerProgress;

            TextView stickerTitle;
            RatingBar ratingBar;
            TextView reviewCountText;


            /**
             * Binds views by id, then adapts sizes and styles to layoutModel's layout id and to
             * columns. A width or height of -1 means no size was given, and the matching sizing
             * steps are skipped.
             */
            public ProductViewHolder(View itemView, int width, int height) {
                super(itemView);
                rootView = itemView;
                imageProgress = (DotProgressBar) itemView.findViewById(R.id.product_grid_item_image_progressBar);
                discountedPrice = (TextView) itemView.findViewById(R.id.txt_price_discounted);
                mrpPrice = (TextView) itemView.findViewById(R.id.txt_price_mrp);
                ratingLayout = (LinearLayout) itemView.findViewById(R.id.product_review_ratingbar_LinearLayout);
                labelLayout = (LinearLayout) itemView.findViewById(R.id.layout_addtional_lable);

                // Layout id 1 and the three horizontal ids use the grid item's view ids. Every
                // other id takes the list ids in the else branch, and there itemLayout and the
                // promo and shop-the-look views stay null.
                if (layoutModel.getLayout_id().equalsIgnoreCase("1") ||
                        layoutModel.getLayout_id().equals("horizontal_scroll") || layoutModel.getLayout_id().equals("horizontal_grid") || layoutModel.getLayout_id().equals("horizontal_carousel")) {

                    productName = (TextView) itemView.findViewById(R.id.txt_product_title);
                    productImage = (ImageView) itemView.findViewById(R.id.imageview_product);
                    removeIcon = (ImageView) itemView.findViewById(R.id.imageview_wish_icon);
                    itemLayout = (LinearLayout) itemView.findViewById(R.id.product_grid_item_LinearLayout);

                    // Two-column layout id 1 grids get four corner action slots, an even card
                    // margin and alignment handling for title and prices.
                    if (columns.equals("2") && layoutModel.getLayout_id().equalsIgnoreCase("1") ) {

                        topLeftActions = (LinearLayout) itemView.findViewById(R.id.product_action_top_left_linearLayout);
                        topRightActions = (LinearLayout) itemView.findViewById(R.id.product_action_top_right_linearLayout);
                        bottomLeftActions = (LinearLayout) itemView.findViewById(R.id.product_action_bottom_left_linearLayout);
                        bottomRightActions = (LinearLayout) itemView.findViewById(R.id.product_action_bottom_right_linearLayout);


                        if (layoutModel.getLayout_id().equalsIgnoreCase("1")) {
                            CardView cardView = (CardView) itemView.findViewById(R.id.product_grid_item_cardview);

                            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                            // The same top_margin_1 dimension is used on all four sides, so
                            // neighbouring cards in both columns are spaced evenly.
                            params.setMargins((int) context.getResources().getDimension(R.dimen.top_margin_1),
                                    (int) context.getResources().getDimension(R.dimen.top_margin_1),
                                    (int) context.getResources().getDimension(R.dimen.top_margin_1),
                                    (int) context.getResources().getDimension(R.dimen.top_margin_1));
                            cardView.setLayoutParams(params);
                        }

                        FlowLayout priceLayout = (FlowLayout) itemView.findViewById(R.id.flow_layout_price);
                        // Start alignment moves title, price row, price flow and labels to the
                        // left edge and lays prices out side by side. Labels are stretched to full
                        // width first so their gravity has room to act.
                        if (!align.equals("center")) {
                            LinearLayout titleLinear = (LinearLayout) itemView.findViewById(R.id.linear_layout_product_title);
                            LinearLayout priceLinear = (LinearLayout) itemView.findViewById(R.id.linear_layout_price);

                            titleLinear.setGravity(Gravity.START);
                            priceLinear.setGravity(Gravity.START);
                            priceLinear.setOrientation(LinearLayout.HORIZONTAL);
                        priceLayout.setGravity(Gravity.START);

                            FlowLayout.LayoutParams priceParams = (FlowLayout.LayoutParams) mrpPrice.getLayoutParams();
                            mrpPrice.setLayoutParams(priceParams);
                            if (labelLayout != null) {
                                LinearLayout.LayoutParams labelParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                                labelLayout.setLayoutParams(labelParams);
                                labelLayout.setGravity(Gravity.START);
                            }
                        } else {
                            priceLayout.setGravity(Gravity.CENTER);
                        }
                        // The rating row stays centred in both alignment modes.
                        ratingLayout.setGravity(Gravity.CENTER_HORIZONTAL);
                    }

                    promoBannerLayout = (RelativeLayout) itemView.findViewById(R.id.product_grid_item_promo_banner_LinearLayout);
                    shopTheLookLayout = (RelativeLayout) itemView.findViewById(R.id.product_grid_item_shop_the_look_LinearLayout);

                    promoBannerImage = (ImageView) itemView.findViewById(R.id.imageview_product_promo_banner);
                    shopTheLookImage = (ImageView) itemView.findViewById(R.id.imageview_product_shop_the_look);
                    shopTheLookButton = (TextView) itemView.findViewById(R.id.btn_shopthelook);

                    promoBannerProgress = (DotProgressBar) itemView.findViewById(R.id.product_grid_item_image_promo_banner_progressBar);
                    shopTheLookProgress = (DotProgressBar) itemView.findViewById(R.id.product_grid_item_image_shop_the_look_progressBar);

                    // Corner action slots are bound for every two-column cell of the grid-style
                    // ids, not only for layout id 1.
                    if (columns.equals("2")) {

                        topLeftActions = (LinearLayout) itemView.findViewById(R.id.product_action_top_left_linearLayout);
                        topRightActions = (LinearLayout) itemView.findViewById(R.id.product_action_top_right_linearLayout);
                        bottomLeftActions = (LinearLayout) itemView.findViewById(R.id.product_action_bottom_left_linearLayout);
                        bottomRightActions = (LinearLayout) itemView.findViewById(R.id.product_action_bottom_right_linearLayout);
                    }

                    // The promo banner is made taller than the product image by the top_margin_50
                    // dimension. For example, height 400 with that dimension resolving to 150 px
                    // gives a 550 px banner, while shop-the-look keeps exactly 400.
                    if (height!=-1) {
                        promoBannerImage.getLayoutParams().height = (int) getResources().getDimension(R.dimen.top_margin_50) + height;
                        promoBannerLayout.getLayoutParams().height = (int) getResources().getDimension(R.dimen.top_margin_50) + height;
                        shopTheLookProgress.getLayoutParams().height = height;
                        shopTheLookImage.getLayoutParams().height = height;

                    }
                    // Promo and shop-the-look widths match the product cell, so all variants
                    // occupy the same slot in a row.
                    if (width!=-1) {
                        promoBannerImage.getLayoutParams().width = width;
                        promoBannerLayout.getLayoutParams().width = width;
                        shopTheLookLayout.getLayoutParams().width = width;
                    }
                } else {
                    // List-style cells use different ids for name, image and remove icon.
                    productName = (TextView) itemView.findViewById(R.id.txtView_product_name);
                    productImage = (ImageView) itemView.findViewById(R.id.imgView_product_image);
                    removeIcon = (ImageView) itemView.findViewById(R.id.imgView_remove_product);
                }

                // These views are looked up for every layout id. Any id missing from the inflated
                // layout leaves its field null.
                stickerLayout = (LinearLayout) itemView.findViewById(R.id.layout_sticker);
                stickerImage = (ImageView) itemView.findViewById(R.id.pdp_image_sticker);
                stickerTitle = (TextView) itemView.findViewById(R.id.txt_sticker_title);
                stickerProgress = (DotProgressBar) itemView.findViewById(R.id.progressbar_pdp_image_sticker);

                outOfStockText = (TextView) itemView.findViewById(R.id.out_of_stock);
                actionLayout = (LinearLayout) itemView.findViewById(R.id.product_action_linearLayout);

                ratingBar = (RatingBar) itemView.findViewById(R.id.product_review_ratingbar);
                reviewCountText = (TextView) itemView.findViewById(R.id.product_review_TextView);
                playIcon = (ImageView) itemView.findViewById(R.id.imageView_video_play);
                discountPercent = (TextView) itemView.findViewById(R.id.txt_discount_percent);

                addToCartButton = (Button) itemView.findViewById(R.id.btn_add_to_cart);

                try {

                    // With a width, the image gets a fixed width x height. With -1, only the width
                    // changes, taking containerHeight, and the height stays as inflated. Any
                    // exception here is caught so that holder creation still completes.
                    if (width != -1) {
                        productImage.getLayoutParams().width = width;
                        productImage.getLayoutParams().height = height;
                    } else {
                        productImage.getLayoutParams().width = containerHeight;
                    }
                } catch (Exception e) {
                    e.getMessage();
                }

                // Scroll items are one pixel wider than requested and fill the row's height.
                if (layoutModel.getLayout_id().equals("horizontal_scroll")) {
                    FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(width + 1, FrameLayout.LayoutParams.MATCH_PARENT);
                    itemLayout.setLayoutParams(layoutParams);
                    // The measured item height is reused for the arrow cell
                    itemLayout.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                        @Override
                        public void onGlobalLayout() {
                            // The listener removes itself on its first call, so each holder writes
                            // bannerHeight once, after its first full layout pass.
                            itemLayout.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                            itemLayout.getMeasuredWidth();
                            // Shared field: each scroll item that lays out overwrites it, so arrow
                            // cells created afterwards use the most recent measured height.
                            bannerHeight = itemLayout.getMeasuredHeight();
                        }
                    });
                    // Two-column scroll rows shrink text to 12 sp for the name and discounted
                    // price and 10 sp for the list price. Each label's txt_discount_message
                    // becomes a single 9 sp line.
                    if (columns.equals("2")) {
                        productName.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
                        mrpPrice.setTextSize(TypedValue.COMPLEX_UNIT_SP, 10);

                        discountedPrice.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
                        int childCount = labelLayout.getChildCount();
                        for (int i = 0; i < childCount; i++) {
                            TextView labelText = (TextView) labelLayout.getChildAt(i).findViewById(R.id.txt_discount_message);
                            labelText.setLines(1);
                            labelText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 9);
                        }
                    }
                }else if (layoutModel.getLayout_id().equalsIgnoreCase("1")) {

                    // Two-column cells fill their frame in both directions. Single-column cells
                    // fill the width and wrap their height.
                    if (columns.equals("2")) {
                        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                                FrameLayout.LayoutParams.MATCH_PARENT);
                        itemLayout.setLayoutParams(layoutParams);

                    }else{
                        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                        itemLayout.setLayoutParams(layoutParams);
                    }
                }else if ((layoutModel.getLayout_id().equals("horizontal_carousel") || layoutModel.getLayout_id().equals("horizontal_grid"))) {
                    // With start alignment configured, labels get full width, a 10 px left margin
                    // and start gravity.
                    if(appConfig.isStartAligned()&&labelLayout!=null){
                        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                                LinearLayout.LayoutParams.WRAP_CONTENT);
                        layoutParams.setMargins(10, 0, 0, 0);
                        labelLayout.setLayoutParams(layoutParams);
                        labelLayout.setGravity(Gravity.START);
                    }
                    if(ratingLayout!=null){
                        // Fixing the rating row to the top_margin_15 height keeps it the same
                        // height in every cell.
                        ratingLayout.getLayoutParams().height = (int) getResources().getDimension(R.dimen.top_margin_15);
                    }
                    // Width gets one extra pixel, as in the scroll layout, to match the arrow
                    // cell.
                    FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(width+1, FrameLayout.LayoutParams.MATCH_PARENT);
                    itemLayout.setLayoutParams(layoutParams);
                    // Same text shrinking as two-column scroll rows, and both prices are also
                    // limited to one line.
                    if (columns.equals("2")) {
                        productName.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);

                        mrpPrice.setTextSize(TypedValue.COMPLEX_UNIT_SP, 10);
                        mrpPrice.setLines(1);
                        discountedPrice.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
                        discountedPrice.setLines(1);

                        int childCount = labelLayout.getChildCount();
                        for (int i = 0; i < childCount; i++) {
                             TextView labelText = (TextView) labelLayout.getChildAt(i).findViewById(R.id.txt_discount_message);
                            labelText.setLines(1);
                            labelText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 9);
                        }
                    }
                    // The shop-the-look label is set to 7 sp. Any exception thrown here is
                    // ignored.
                    try{
                        if(shopTheLookButton!=null){
                            shopTheLookButton.setTextSize(TypedValue.COMPLEX_UNIT_SP, 7);
                        }
                    }catch (Exception e){

                    }

                }

                // Runs for every layout id, after the image has been sized.
                AnalyticsTracker.attach(context, productImage, imageProgress);
            }
        }
    }

    /**
     * getItemViewType and onCreateViewHolder must agree on these ints. A type added to one needs a
     * matching case in the other, or its holder falls to the default branch.
     */
    public class HomeAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        public class StaggeredViewHolder extends RecyclerView.ViewHolder {
            LinearLayout staggeredLayout;

            public StaggeredViewHolder(View itemView) {
                super(itemView);
                staggeredLayout = (LinearLayout) itemView.findViewById(R.id.home_staggered_view_horizontal_LinearLayout);
            }
        }

        /**
         * Holds no view references, so the search bar layout is shown without any per-item
         * changes.
         */
        public class SearchBarViewHolder extends RecyclerView.ViewHolder {
            public SearchBarViewHolder(View itemView) {
                super(itemView);
            }
        }

        /**
         * Shared by most section types, which differ only in the layout they inflate: rectangular
         * promo or circle promo.
         */
        public class PromoViewHolder extends RecyclerView.ViewHolder {
            LinearLayout collectionsLayout;
            LinearLayout indicatorLayout;
            RelativeLayout viewAllLayout;
            TextView viewAllText;
            RelativeLayout bannerLayout;

            public PromoViewHolder(View itemView) {
                super(itemView);
                collectionsLayout = (LinearLayout) itemView.findViewById(R.id.home_screen_collections_LinearLayout);
                indicatorLayout = (LinearLayout) itemView.findViewById(R.id.indicator);
                viewAllLayout = (RelativeLayout) itemView.findViewById(R.id.view_all_layout);
                viewAllText = (TextView) itemView.findViewById(R.id.txt_view_all);
                bannerLayout = (RelativeLayout) itemView.findViewById(R.id.banner_main_relative_layout);
            }
        }

        /**
         * rootView is kept along with the pager, its indicator row and the surrounding banner
         * layout.
         */
        public class BannerViewHolder extends RecyclerView.ViewHolder {
            View rootView;
            AutoScrollViewPager viewPager;
            RelativeLayout bannerLayout;
            LinearLayout indicatorLayout;

            public BannerViewHolder(View itemView) {
                super(itemView);
                rootView = itemView;
                viewPager = (AutoScrollViewPager) itemView.findViewById(R.id.pager);
                bannerLayout = (RelativeLayout) itemView.findViewById(R.id.banner_main_relative_layout);
                indicatorLayout = (LinearLayout) itemView.findViewById(R.id.indicator);
            }
        }
        private int currentPosition = 0;

        @Override
        public int getItemViewType(int position) {
            // The type string of the section at this position decides the view type. Layout id
            // only matters for promo.
            LayoutModel model = layoutModels.get(position);
            String type = model.getType();
            switch (type) {
                case "banner_grid":
                    return 16;
                case "data_source_api":
                    return 18;
                case "animated_promo":
                    return 7;
                case "banner":
                    return 2;
                case "banner_dynamic_shelf":
                    return 12;
                case "products":
                    return 4;
                case "tab_banner":
                    return 13;
                case "productcollection":
                    return 3;
                case "nosto":
                    return 19;
                // Promo with layout id 1 or square, compared without case so "SQUARE" also
                // matches, gets 0, the rectangular banner. Any other id, for example "circle",
                // gets 1, the circle layout.
                case "promo":
                    if (model.getLayout_id().equalsIgnoreCase("1")) {
                        return 0;
                    }
                    if (model.getLayout_id().equalsIgnoreCase("square")) {
                        return 0;
                    }
                    return 1;
                case "card_banner":
                    return 14;
                case "HOME_DUMMY_SEARCH_BAR":
                    return 9;
                case "dynamic_shelf":
                    return 10;
                case "announcement_promo":
                    return 6;
                case "limespot":
                    return 8;
                case "webview":
                    return 11;
                case "staggered":
                    return 5;
                // Unrecognised types render as a rectangular promo banner (0) rather than being
                // dropped.
                default:
                    return 0;
            }
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // Every layout is inflated with a null parent, so the layout_ attributes on each XML
            // root are not applied at inflate time.
            switch (viewType) {
                case 0:
                    {
                        View view = LayoutInflater.from(parent.getContext())
                                .inflate(R.layout.home_viewtype_promobanner, null);
                        return new PromoViewHolder(view);
                    }
                case 1:
                    {
                        View view = LayoutInflater.from(parent.getContext())
                                .inflate(R.layout.home_viewtype_promobanner_circle, null);
                        return new PromoViewHolder(view);
                    }
                // banner and banner_dynamic_shelf share the auto-scrolling pager holder.
                case 2:
                case 12:
                    {
                        View view = LayoutInflater.from(parent.getContext())
                                .inflate(R.layout.home_viewtype_banner, null);
                        return new BannerViewHolder(view);
                    }
                // productcollection, products, limespot and nosto share the collection product row
                // holder.
                case 3:
                case 4:
                case 8:
                case 19:
                    {
                        View view = LayoutInflater.from(parent.getContext())
                                .inflate(R.layout.home_viewtype_collectionproducts, null);
                        return new CollectionViewHolder(view);
                    }
                case 5:
                    {
                        View view = LayoutInflater.from(parent.getContext())
                                .inflate(R.layout.home_staggred_view_horizontal_main, null);
                        return new StaggeredViewHolder(view);
                    }
                // announcement_promo, animated_promo, dynamic_shelf, webview, tab_banner,
                // card_banner, banner_grid and data_source_api all use the rectangular promo
                // layout with a PromoViewHolder.
                case 6:
                    {
                        View view = LayoutInflater.from(parent.getContext())
                                .inflate(R.layout.home_viewtype_promobanner, null);
                        return new PromoViewHolder(view);
                    }
                case 7:
                    {
                        View view = LayoutInflater.from(parent.getContext())
                                .inflate(R.layout.home_viewtype_promobanner, null);
                        return new PromoViewHolder(view);
                    }
                case 9:
                    {
                        View view = LayoutInflater.from(parent.getContext())
                                .inflate(R.layout.home_dummy_search_layout, null);
                        return new SearchBarViewHolder(view);
                    }
                case 10:
                    {
                        View view = LayoutInflater.from(parent.getContext())
                                .inflate(R.layout.home_viewtype_promobanner, null);
                        return new PromoViewHolder(view);
                    }
                case 11:
                    {
                        View view = LayoutInflater.from(parent.getContext())
                                .inflate(R.layout.home_viewtype_promobanner, null);
                        return new PromoViewHolder(view);
                    }
                case 13:
                case 14:
                    {
                        View view = LayoutInflater.from(parent.getContext())
                                .inflate(R.layout.home_viewtype_promobanner, null);
                        return new PromoViewHolder(view);
                    }
                case 16:
                    {
                        View view = LayoutInflater.from(parent.getContext())
                                .inflate(R.layout.home_viewtype_promobanner, null);
                        return new PromoViewHolder(view);
                    }
                case 18:
                    {
                        View view = LayoutInflater.from(parent.getContext())
                                .inflate(R.layout.home_viewtype_promobanner, null);
                        return new PromoViewHolder(view);
                    }
                // Only 15 and 17 reach here among the gaps in the numbering, and getItemViewType
                // never returns them.
                default:
                    return null;
            }
        }
    }
}
