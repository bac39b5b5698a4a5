/*
 * Home-screen fragment that takes replies through a Messenger and turns layout sections into
 * product lists. MessageHandler routes each incoming Message by its what code to a handler method
 * on the fragment. ProductAdapter reads the global AppConfig.productConfig once, when it is built.
 * It then sizes every view holder from the fragment's shared imageConfig and containerHeight. When
 * a layout has a positive limit, one arrow footer card appears at that position, and all footers
 * share the fragment's bannerHeight, which the first footer sets.
 */
package ecommerce.plobalapps.preview.fragments;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Message;
import android.os.Messenger;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;
import ecommerce.plobalapps.preview.R;
import ecommerce.plobalapps.preview.cache.AnalyticsLogger;
import ecommerce.plobalapps.preview.cache.AnalyticsTracker;
import ecommerce.plobalapps.preview.cache.AppDetailsProvider;
import java.util.ArrayList;
import plobalapps.android.baselib.utils.AppConfig;
import plobalapps.android.baselib.common.ErrorConstants;
import plobalapps.android.baselib.common.ErrorReportTask;
import plobalapps.android.baselib.model.ImageConfigModel;
import plobalapps.android.baselib.model.LayoutModel;
import plobalapps.android.baselib.model.ProductModel;

public class HomeLayoutFragment extends BaseFragment {

    /**
     * Set and read outside the code shown here; nothing in this class changes it.
     */
    private boolean adEnabled;
    /**
     * Base size for the layout id "1" cards: their width is this value minus the bottom-margin
     * dimension.
     */
    private int containerHeight;
    private RelativeLayout containerLayout;
    /**
     * When null, every layout falls back to its default item layout, and fixed heights are only
     * computed when it is present.
     */
    private ImageConfigModel imageConfig;

    /**
     * Created in the messenger field initializer, so the no-argument Handler constructor binds it
     * to the Looper of the thread that constructs the fragment.
     */
    private class MessageHandler extends Handler {
        private MessageHandler() {
        }

        @Override
        public void handleMessage(Message message) {
            // Each code goes to exactly one fragment method; any other code goes to Handler's
            // default, which does nothing.
            switch (message.what) {
                case 10:
                    HomeLayoutFragment.this.handleLimespotMessage(message);
                    return;
                case 55:
                    HomeLayoutFragment.this.handleCollectionMessage(message);
                    return;
                case 59:
                    HomeLayoutFragment.this.handleProductListMessage(message);
                    return;
                default:
                    super.handleMessage(message);
                    return;
            }
        }
    }

    /**
     * Builds one horizontal or vertical product strip from a single LayoutModel, choosing the item
     * layout and pixel size from the layout id, the image view type and the column setting.
     */
    public class ProductAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        private AddToCartListener addToCartListener = null;
        private String alignment = "center";
        /**
         * Kept as a string and only ever compared with "2"; any other value selects the
         * single-column layouts.
         */
        private String columns = "1";
        /**
         * Stays 0 unless the two-argument constructor supplies a value.
         */
        private int cornerRadius = 0;
        private Bitmap defaultBitmap = null;
        private Bitmap likeBitmap = null;
        private ShareClickListener shareClickListener = null;
        private boolean showDiscount = true;
        private boolean showOriginalPrice = true;
        private boolean showPrice = true;
        private String actionsJson;
        private WishListClickListener clickListener = null;
        private LayoutModel layoutModel;
        /**
         * The list returned by model.getProductModel(); adapter positions and the share button's
         * view tag both index into it.
         */
        private ArrayList<ProductModel> products;

        public class ArrowViewHolder extends RecyclerView.ViewHolder {
            ImageView arrowImage;
            RelativeLayout gridItemLayout;

            /**
             * bannerHeight belongs to the fragment, so only the first footer built while it is
             * below 1 sets it, and every later footer reuses that height even if its own height
             * differs. The width gets one extra pixel, so width 300 with height 300 gives a 301 by
             * 300 layout when bannerHeight is still unset.
             */
            public ArrowViewHolder(View view, int width, int height) {
                super(view);
                this.arrowImage = (ImageView) view.findViewById(R.id.home_viewtype_collectionproduct_arrow_imageView);
                // The application context is used to resolve the tint colour.
                this.arrowImage.setColorFilter(ContextCompat.getColor(HomeLayoutFragment.this.context.getApplicationContext(), R.color.register_button_color));
                this.gridItemLayout = (RelativeLayout) view.findViewById(R.id.product_grid_item_LinearLayout);
                if (HomeLayoutFragment.this.bannerHeight < 1) {
                    HomeLayoutFragment.this.bannerHeight = height;
                }
                FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(width + 1, HomeLayoutFragment.this.bannerHeight);
                this.gridItemLayout.setLayoutParams(params);
            }
        }

        /**
         * Only one instance exists per adapter, so it reads the clicked position from the view's
         * tag instead of holding it.
         */
        private class ShareClickListener implements View.OnClickListener {
            private ShareClickListener() {
            }

            @Override
            public void onClick(View v) {
                // A missing or non-Integer tag, or a position outside products, throws here. The
                // error is sent to ErrorReportTask instead of crashing the click.
                try {
                    ProductModel product = (ProductModel) ProductAdapter.this.products.get(((Integer) v.getTag()).intValue());
                    String logNote = HomeLayoutFragment.this.logTag + "product_action_LinearLayout-ShareProductClickListener-id-" + product.getProduct_id();
                    AnalyticsLogger.log(logNote);
                    AnalyticsTracker.Companion.shareProduct(HomeLayoutFragment.this.context, product, HomeLayoutFragment.this.getString(R.string.tag_analytics_home));
                } catch (Exception e) {
                    new ErrorReportTask(HomeLayoutFragment.this.context, e, ErrorConstants.CATEGORY, ErrorConstants.ACTION, getClass().getSimpleName()).execute(new String[0]);
                }
            }
        }

        /**
         * Decodes both like bitmaps once per adapter, not once per item. The wishlist listener is
         * bound to the layout's position on the page. After that, each product-config value
         * replaces its field default only when its JSON object exists and the key is present and
         * not null. A getString or getBoolean failure is swallowed and leaves the default in
         * place.
         */
        public ProductAdapter(LayoutModel model) {
            this.products = model.getProductModel();
            this.layoutModel = model;
            this.likeBitmap = BitmapFactory.decodeResource(HomeLayoutFragment.this.context.getResources(), R.drawable.like_icon);
            this.defaultBitmap = BitmapFactory.decodeResource(HomeLayoutFragment.this.context.getResources(), R.drawable.like_icon_hover);
            this.clickListener = new WishListClickListener(model.getPosition());
            this.addToCartListener = new AddToCartListener(model, true);
            this.shareClickListener = new ShareClickListener();
            // Falls back to an empty string when the preference has never been saved.
            this.actionsJson = HomeLayoutFragment.this.preferences.getString(HomeLayoutFragment.this.getString(R.string.product_actions_home), "");
            if (AppConfig.productConfig != null) {
                // Layout id "2" is the vertical list layout, so it keeps the default columns and
                // alignment. The discount and price flags below apply to every layout.
                if (!model.getLayout_id().equals("2")) {
                    if (!(AppConfig.productConfig.gridConfigJsonObject == null || AppConfig.productConfig.gridConfigJsonObject.isNull("layout_id"))) {
                        try {
                            this.columns = AppConfig.productConfig.gridConfigJsonObject.getString("layout_id");
                        } catch (Exception e) {
                        }
                    }
                    if (!(AppConfig.productConfig.gridConfigJsonObject == null || AppConfig.productConfig.gridConfigJsonObject.isNull("content_alignment"))) {
                        try {
                            this.alignment = AppConfig.productConfig.gridConfigJsonObject.getString("content_alignment");
                        } catch (Exception e) {
                        }
                    }
                }
                if (!(AppConfig.productConfig.percentageConfigJsonObject == null || AppConfig.productConfig.percentageConfigJsonObject.isNull("show"))) {
                    try {
                        this.showDiscount = AppConfig.productConfig.percentageConfigJsonObject.getBoolean("show");
                    } catch (Exception e2) {
                    }
                }
                if (!(AppConfig.productConfig.originalPriceConfigJsonObject == null || AppConfig.productConfig.originalPriceConfigJsonObject.isNull("show"))) {
                    try {
                        this.showOriginalPrice = AppConfig.productConfig.originalPriceConfigJsonObject.getBoolean("show");
                    } catch (Exception e3) {
                    }
                }
                if (!(AppConfig.productConfig.priceConfigJsonObject == null || AppConfig.productConfig.priceConfigJsonObject.isNull("show"))) {
                    try {
                        this.showPrice = AppConfig.productConfig.priceConfigJsonObject.getBoolean("show");
                    } catch (Exception e4) {
                    }
                }
            }
        }

        /**
         * Runs the full configuration in the one-argument constructor first, then overrides only
         * the corner radius.
         */
        public ProductAdapter(LayoutModel model, int cornerRadius) {
            this(model);
            this.cornerRadius = cornerRadius;
        }

        /**
         * Exactly one position can be the footer. With limit 6, positions 0 to 5 are products and
         * position 6 is the footer; a limit of 0 or less never produces one.
         */
        public boolean isLimitReached(int position) {
            return this.layoutModel.getLimit() > 0 && position == this.layoutModel.getLimit();
        }

        @Override
        public int getItemViewType(int position) {
            // View type 2 builds an ArrowViewHolder and type 1 builds a ProductViewHolder;
            // onCreateViewHolder depends on this pairing.
            if (isLimitReached(position)) {
                return 2;
            }
            return 1;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View v;
            int width;
            int height;
            switch (viewType) {
                case 1:
                    v = null;
                    width = -1;
                    // Turns the layout id string into a small index so the sizing switch below can
                    // group the three horizontal styles together.
                    String layout_id = this.layoutModel.getLayout_id();
                    int layoutType;
                    switch (layout_id) {
                        case "1":
                            layoutType = 0;
                            break;
                        case "2":
                            layoutType = 1;
                            break;
                        case "horizontal_grid":
                            layoutType = 2;
                            break;
                        case "horizontal_scroll":
                            layoutType = 3;
                            break;
                        case "horizontal_carousel":
                            layoutType = 4;
                            break;
                        default:
                            layoutType = -1;
                            break;
                    }
                    switch (layoutType) {
                        case 0:
                            // Both sizes derive from containerHeight. With containerHeight 400, a
                            // bottom margin of 20 and item_margin 8, vertical gives width 380 and
                            // height 570 - 20 = 550, because (int)(8 * 2.5) is 20.
                            if (HomeLayoutFragment.this.imageConfig != null) {
                                String image_view_type = HomeLayoutFragment.this.imageConfig.getImage_view_type();
                                if (image_view_type.equals("vertical")) {
                                    int marginBottom = (int) HomeLayoutFragment.this.context.getResources().getDimension(R.dimen.home_layout_2_margin_bottom);
                                    width = HomeLayoutFragment.this.containerHeight - marginBottom;
                                    height = (int) ((HomeLayoutFragment.this.containerHeight - marginBottom) * 1.5) - (int) (HomeLayoutFragment.this.getResources().getDimension(R.dimen.item_margin) * 2.5);
                                    v = this.columns.equals("2")
                                            ? LayoutInflater.from(parent.getContext()).inflate(R.layout.product_grid_item_2, null)
                                            : LayoutInflater.from(parent.getContext()).inflate(R.layout.product_grid_item_1, null);
                                } else if (image_view_type.equals("square")) {
                                    // Square uses the same width, minus the same 2.5 item margins,
                                    // so the numbers above give 380 by 360.
                                    width = HomeLayoutFragment.this.containerHeight - (int) HomeLayoutFragment.this.context.getResources().getDimension(R.dimen.home_layout_2_margin_bottom);
                                    height = width - (int) (HomeLayoutFragment.this.getResources().getDimension(R.dimen.item_margin) * 2.5);
                                    v = this.columns.equals("2")
                                            ? LayoutInflater.from(parent.getContext()).inflate(R.layout.product_grid_item_2, null)
                                            : LayoutInflater.from(parent.getContext()).inflate(R.layout.product_grid_item_1, null);
                                } else {
                                    v = this.columns.equals("2")
                                            ? LayoutInflater.from(parent.getContext()).inflate(R.layout.product_grid_item_2, null)
                                            : LayoutInflater.from(parent.getContext()).inflate(R.layout.product_grid_item, null);
                                    // Other image types keep width at -1, and this -1 height is
                                    // passed on to ProductViewHolder unchanged.
                                    height = -1;
                                }
                                // Only leaves the case when imageConfig is set; otherwise control
                                // continues to the default layout choice below.
                                break;
                            }
                            v = this.columns.equals("2")
                                    ? LayoutInflater.from(parent.getContext()).inflate(R.layout.product_grid_item_2, null)
                                    : LayoutInflater.from(parent.getContext()).inflate(R.layout.product_grid_item, null);
                            height = -1;
                            break;
                        case 1:
                            // The list layout takes its width from the product_listitem_width
                            // dimension, not from containerHeight.
                            if (HomeLayoutFragment.this.imageConfig != null) {
                                String image_view_type = HomeLayoutFragment.this.imageConfig.getImage_view_type();
                                if (image_view_type.equals("vertical")) {
                                    width = (int) HomeLayoutFragment.this.getResources().getDimension(R.dimen.product_listitem_width);
                                    // A 120 px width gives a 180 px height.
                                    height = (int) (width * 1.5);
                                    v = LayoutInflater.from(parent.getContext()).inflate(R.layout.product_list_item_1, null);
                                } else {
                                    if (image_view_type.equals("square")) {
                                        width = (int) HomeLayoutFragment.this.getResources().getDimension(R.dimen.product_listitem_width);
                                        v = LayoutInflater.from(parent.getContext()).inflate(R.layout.product_list_item_1, null);
                                    } else {
                                        v = LayoutInflater.from(parent.getContext()).inflate(R.layout.product_list_item, null);
                                    }
                                    // For square this makes the item square. For any other image
                                    // type width is still -1, so height also becomes -1.
                                    height = width;
                                }
                                break;
                            }
                            v = LayoutInflater.from(parent.getContext()).inflate(R.layout.product_list_item, null);
                            height = -1;
                            break;
                        case 2:
                        case 3:
                        case 4:
                            // All three horizontal styles share one fixed width taken from the
                            // item_grid_original_height dimension.
                            width = (int) HomeLayoutFragment.this.getResources().getDimension(R.dimen.item_grid_original_height);
                            if (HomeLayoutFragment.this.imageConfig != null) {
                                String image_view_type = HomeLayoutFragment.this.imageConfig.getImage_view_type();
                                if (image_view_type.equals("vertical")) {
                                    // With width 200 and item_margin 8, height is 300 - 20 = 280.
                                    // Square gives 200 - 20 = 180, and other types or no
                                    // imageConfig give 200.
                                    height = (int) (width * 1.5) - (int) (HomeLayoutFragment.this.context.getResources().getDimension(R.dimen.item_margin) * 2.5);
                                } else if (image_view_type.equals("square")) {
                                    height = width - (int) (HomeLayoutFragment.this.context.getResources().getDimension(R.dimen.item_margin) * 2.5);
                                } else {
                                    height = width;
                                }
                            } else {
                                height = width;
                            }
                            v = this.columns.equals("2")
                                    ? LayoutInflater.from(parent.getContext()).inflate(R.layout.product_grid_item_2, null)
                                    : LayoutInflater.from(parent.getContext()).inflate(R.layout.product_grid_card_item, null);
                            break;
                        // An unrecognised layout id leaves v null and both sizes at -1 when the
                        // holder is built.
                        default:
                            height = -1;
                            break;
                    }
                    return new ProductViewHolder(v, width, height);
                case 2:
                    // Footer item shown once the layout's product limit is reached
                    width = (int) HomeLayoutFragment.this.getResources().getDimension(R.dimen.item_grid_original_height);
                    // Uses the same sizing as the horizontal product cards, so the footer lines up
                    // with them. Only the height depends on image type; the inflated layout is
                    // always the same footer card.
                    if (HomeLayoutFragment.this.imageConfig != null) {
                        String image_view_type = HomeLayoutFragment.this.imageConfig.getImage_view_type();
                        if (image_view_type.equals("vertical")) {
                            height = (int) (width * 1.5) - (int) (HomeLayoutFragment.this.context.getResources().getDimension(R.dimen.item_margin) * 2.5);
                            v = LayoutInflater.from(parent.getContext()).inflate(R.layout.product_grid_footer_card_item, null);
                        } else if (image_view_type.equals("square")) {
                            height = width - (int) (HomeLayoutFragment.this.context.getResources().getDimension(R.dimen.item_margin) * 2.5);
                            v = LayoutInflater.from(parent.getContext()).inflate(R.layout.product_grid_footer_card_item, null);
                        } else {
                            v = LayoutInflater.from(parent.getContext()).inflate(R.layout.product_grid_footer_card_item, null);
                            height = width;
                        }
                    } else {
                        v = LayoutInflater.from(parent.getContext()).inflate(R.layout.product_grid_footer_card_item, null);
                        height = width;
                    }
                    return new ArrowViewHolder(v, width, height);
                // getItemViewType only ever returns 1 or 2, so this branch is not reached through
                // that method.
                default:
                    return null;
            }
        }

    }

    private AppDetailsProvider appDetailsProvider;
    private LayoutAdapter adapter2;
    /**
     * Public so code outside the fragment can read or replace the page's sections.
     */
    public ArrayList<LayoutModel> layoutModels;
    /**
     * Wraps MessageHandler, so any Message sent to this Messenger is dispatched by its what code
     * on the handler's thread.
     */
    private final Messenger messenger = new Messenger(new MessageHandler());

    /**
     * These flags start false, and bottomMargin starts at 0; nothing in this class changes them.
     */
    boolean isLoading = false;
    public boolean isRefreshing = false;
    public boolean isEmpty = false;
    int bottomMargin = 0;
}
