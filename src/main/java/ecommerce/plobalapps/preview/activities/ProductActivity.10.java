package ecommerce.plobalapps.preview.activities;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialog;

import ecommerce.plobalapps.preview.R;
import ecommerce.plobalapps.preview.filter.FilterBottomSheet;
import ecommerce.plobalapps.preview.cache.AnalyticsLogger;
import ecommerce.plobalapps.preview.cache.AnalyticsTracker;
import ecommerce.plobalapps.preview.cache.AppDetailsProvider;

import java.util.ArrayList;

import plobalapps.android.baselib.errors.ErrorConstants;
import plobalapps.android.baselib.errors.ErrorReportTask;
import plobalapps.android.baselib.callbacks.ApiResponseListener;
import plobalapps.android.baselib.customView.DotProgressBar;
import plobalapps.android.baselib.customView.FlowLayout;
import plobalapps.android.baselib.model.CategoryModel;
import plobalapps.android.baselib.model.FilterModel;
import plobalapps.android.baselib.model.IntegrationsModel;
import plobalapps.android.baselib.model.ProductModel;
import plobalapps.android.baselib.model.SortItems;

/**
 * Product list screen. It receives filter results from FilterBottomSheet and API responses through
 * ApiResponseListener.
 */
public class ProductActivity extends BaseActivity implements FilterBottomSheet.ResultListener, ApiResponseListener {

    public AppDetailsProvider productHelper;
    TextView titleView = null;
    TextView subtitleView = null;
    FilterClickListener2 clickListener = null;
    AlertDialog dialog = null;
    private ArrayList<ProductModel> products = null;
    private CategoryModel category;
    private DotProgressBar progressBar;
    private IntegrationsModel integrations;
    private ArrayList<FilterModel> filters;
    private ArrayList<SortItems> sortItems = null;
    private BottomSheetDialog bottomSheetDialog;
    private LayoutInflater inflater;
    private TextView headerText;
    private int columnCount;
    /**
     * true selects the grid item layouts and false the list item layouts.
     */
    private boolean gridEnabled = true;
    /**
     * Empty means no sort order has been chosen.
     */
    private String sortOrder = "";
    private boolean transparentBackground = false;

    /**
     * "1" is the default. "2" switches grid items to the card style with corner actions.
     */
    private String layoutType = "1";

    public class ProductAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        private final Context context;
        private final int defaultViewType;
        private String contentAlignment;
        private int footerCount;

        public class DummyViewHolder extends RecyclerView.ViewHolder {

            /**
             * A spacer row spanning the full width, top_margin_60 tall.
             */
            public DummyViewHolder(View itemView) {
                super(itemView);
                RelativeLayout dummyLayout = (RelativeLayout) itemView.findViewById(R.id.home_dummy_layout);
                dummyLayout.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, (int) getResources().getDimension(R.dimen.top_margin_60)));
            }
        }

        public class EmptyViewHolder extends RecyclerView.ViewHolder {

            public EmptyViewHolder(View itemView) {
                super(itemView);
            }
        }

        public class CollectionViewHolder extends RecyclerView.ViewHolder {
            LinearLayout collectionsLayout;

            public CollectionViewHolder(View itemView) {
                super(itemView);
                collectionsLayout = itemView.findViewById(R.id.home_screen_collections_LinearLayout);
            }
        }

        public class BasicViewHolder extends RecyclerView.ViewHolder {
            View itemView;
            TextView discountedPriceText;
            TextView mrpText;
            LinearLayout ratingLayout;
            LinearLayout additionalLabelLayout;
            DotProgressBar promoBannerProgress;
            DotProgressBar shopTheLookProgress;
            RelativeLayout promoBannerLayout;
            RelativeLayout shopTheLookLayout;
            ImageView shopTheLookImage;
            ImageView promoBannerImage;
            TextView shopTheLookButton;
            LinearLayout itemLayout;
            TextView titleText;
            ImageView productImage;
            ImageView wishIcon;
            LinearLayout topLeftActions;
            LinearLayout topRightActions;
            LinearLayout bottomLeftActions;
            LinearLayout bottomRightActions;
            Button addToCartButton;
            LinearLayout stickerLayout;
            ImageView stickerImage;
            TextView stickerTitle;
            int position;
            DotProgressBar imageProgress;
            DotProgressBar stickerProgress;
            RatingBar ratingBar;
            TextView reviewText;
            TextView outOfStockText;
            LinearLayout actionLayout;
            ImageView shareIcon;
            ImageView videoPlayIcon;
            TextView discountPercentText;

            /**
             * Holders read gridEnabled, transparentBackground, layoutType, columnCount and
             * contentAlignment when they are built, so holders that already exist keep their old
             * look after those fields change. A width or height of -1 means no promo banner size
             * was given.
             */
            public BasicViewHolder(View itemView, int promoBannerWidth, int promoBannerHeight) {
                super(itemView);
                this.itemView = itemView;
                discountedPriceText = itemView.findViewById(R.id.txt_price_discounted);
                mrpText = itemView.findViewById(R.id.txt_price_mrp);
                ratingLayout = itemView.findViewById(R.id.product_review_ratingbar_LinearLayout);
                additionalLabelLayout = itemView.findViewById(R.id.layout_addtional_lable);

                // The grid and list layouts use different view ids. Fields set in only one branch
                // stay null in the other: addToCartButton is null in grid mode, and the promo
                // banner and shop-the-look views are null in list mode.
                if (gridEnabled) {
                    promoBannerProgress = (DotProgressBar) itemView.findViewById(R.id.product_grid_item_image_promo_banner_progressBar);
                    shopTheLookProgress = (DotProgressBar) itemView.findViewById(R.id.product_grid_item_image_shop_the_look_progressBar);
                    promoBannerLayout = itemView.findViewById(R.id.product_grid_item_promo_banner_LinearLayout);
                    shopTheLookLayout = itemView.findViewById(R.id.product_grid_item_shop_the_look_LinearLayout);
                    shopTheLookImage = itemView.findViewById(R.id.imageview_product_shop_the_look);
                    promoBannerImage = itemView.findViewById(R.id.imageview_product_promo_banner);
                    if (transparentBackground) {
                        shopTheLookImage.setBackgroundColor(getResources().getColor(R.color.grid_item_background_color_transparent));
                        promoBannerImage.setBackgroundColor(getResources().getColor(R.color.grid_item_background_color_transparent));
                    }
                    shopTheLookButton = itemView.findViewById(R.id.btn_shopthelook);
                    itemLayout = itemView.findViewById(R.id.product_grid_item_LinearLayout);
                    titleText = itemView.findViewById(R.id.txt_product_title);
                    productImage = itemView.findViewById(R.id.imageview_product);
                    if (transparentBackground) {
                        productImage.setBackgroundColor(getResources().getColor(R.color.grid_item_background_color_transparent));
                    }
                    wishIcon = itemView.findViewById(R.id.imageview_wish_icon);
                    if (promoBannerWidth != -1) {
                        promoBannerImage.getLayoutParams().width = promoBannerWidth;
                        shopTheLookImage.getLayoutParams().width = promoBannerWidth;
                    } else {
                        // With no banner width, columnCount is used as the pixel width as it
                        // stands.
                        productImage.getLayoutParams().width = columnCount;
                        shopTheLookImage.getLayoutParams().width = columnCount;
                    }
                    // The banner image, its layout and its progress bar are taller than
                    // shop-the-look by top_margin_60. For example, a height of 300 px with a 60 px
                    // margin gives 360.
                    if (promoBannerHeight != -1) {
                        shopTheLookImage.getLayoutParams().height = promoBannerHeight;
                        shopTheLookProgress.getLayoutParams().height = promoBannerHeight;
                        promoBannerImage.getLayoutParams().height = promoBannerHeight + (int) getResources().getDimension(R.dimen.top_margin_60);
                        promoBannerLayout.getLayoutParams().height = promoBannerHeight + (int) getResources().getDimension(R.dimen.top_margin_60);
                        promoBannerProgress.getLayoutParams().height = promoBannerHeight + (int) getResources().getDimension(R.dimen.top_margin_60);
                    }


                    // Only layoutType "2" gets the corner action slots and card styling.
                    // contentAlignment must be non-null before such holders are built.
                    if (layoutType.equals("2")) {
                        topLeftActions = itemView.findViewById(R.id.product_action_top_left_linearLayout);
                        topRightActions = itemView.findViewById(R.id.product_action_top_right_linearLayout);
                        bottomLeftActions = itemView.findViewById(R.id.product_action_bottom_left_linearLayout);
                        bottomRightActions = itemView.findViewById(R.id.product_action_bottom_right_linearLayout);
                        FlowLayout flowLayout = itemView.findViewById(R.id.flow_layout_price);
                        // Any alignment other than "center" left-aligns the title, price row and
                        // labels.
                        if (!contentAlignment.equals("center")) {
                            LinearLayout layoutOne = itemView.findViewById(R.id.linear_layout_product_title);
                            LinearLayout layoutTwo = itemView.findViewById(R.id.linear_layout_price);
                            layoutOne.setGravity(Gravity.START);
                            layoutTwo.setGravity(Gravity.START);
                            layoutTwo.setOrientation(LinearLayout.HORIZONTAL);
                            flowLayout.setGravity(Gravity.START);

                            FlowLayout.LayoutParams params = (FlowLayout.LayoutParams) mrpText.getLayoutParams();
                            mrpText.setLayoutParams(params);
                            // Not every item layout has the additional label row.
                            if (additionalLabelLayout != null) {
                                LinearLayout.LayoutParams labelParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                                        LinearLayout.LayoutParams.WRAP_CONTENT);
                                additionalLabelLayout.setLayoutParams(labelParams);
                                additionalLabelLayout.setGravity(Gravity.START);
                            }
                        } else {
                            flowLayout.setGravity(Gravity.CENTER);
                        }

                        CardView cardView = (CardView) itemView.findViewById(R.id.product_grid_item_cardview);
                        // The card and its inner layout take the same colour, so a transparent
                        // background shows through both.
                        cardView.setBackgroundColor(getResources().getColor(transparentBackground ? R.color.grid_item_background_color_transparent : R.color.grid_item_background_color));
                        itemLayout.setBackgroundColor(getResources().getColor(transparentBackground ? R.color.grid_item_background_color_transparent : R.color.grid_item_background_color));

                        RelativeLayout.LayoutParams cardviewParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                        // Uses the same top_margin_1 inset on all four sides.
                        cardviewParams.setMargins((int) getResources().getDimension(R.dimen.top_margin_1), (int) getResources().getDimension(R.dimen.top_margin_1), (int) getResources().getDimension(R.dimen.top_margin_1), (int) getResources().getDimension(R.dimen.top_margin_1));

                        cardView.setLayoutParams(cardviewParams);

                        ratingLayout.setGravity(Gravity.CENTER_HORIZONTAL);
                    }
                } else {
                    titleText = itemView.findViewById(R.id.txtView_product_name);
                    productImage = itemView.findViewById(R.id.imgView_product_image);
                    if (transparentBackground) {
                        productImage.setBackgroundColor(getResources().getColor(R.color.grid_item_background_color_transparent));
                    }
                    wishIcon = itemView.findViewById(R.id.imgView_remove_product);
                    addToCartButton = itemView.findViewById(R.id.btn_add_to_cart);
                }
                stickerLayout = itemView.findViewById(R.id.layout_sticker);
                stickerImage = itemView.findViewById(R.id.pdp_image_sticker);
                stickerTitle = itemView.findViewById(R.id.txt_sticker_title);
                // This runs after the grid/list branch, so it overrides the grid widths set above.
                // The height is copied along with the width.
                if (promoBannerWidth != -1) {
                    productImage.getLayoutParams().width = promoBannerWidth;
                    productImage.getLayoutParams().height = promoBannerHeight;
                }
                imageProgress = (DotProgressBar) itemView.findViewById(R.id.product_grid_item_image_progressBar);
                stickerProgress = (DotProgressBar) itemView.findViewById(R.id.progressbar_pdp_image_sticker);
                ratingBar = (RatingBar) itemView.findViewById(R.id.product_review_ratingbar);
                reviewText = (TextView) itemView.findViewById(R.id.product_review_TextView);
                outOfStockText = (TextView) itemView.findViewById(R.id.out_of_stock);
                actionLayout = (LinearLayout) itemView.findViewById(R.id.product_action_linearLayout);
                shareIcon = itemView.findViewById(R.id.imageview_share_icon);
                videoPlayIcon = itemView.findViewById(R.id.imageView_video_play);
                discountPercentText = itemView.findViewById(R.id.txt_discount_percent);
                // The image and its progress bar are set up together so the progress bar can
                // follow the image load.
                AnalyticsTracker.instance.setupImageView(context, productImage, imageProgress);
            }
        }
    }

    /**
     * Dispatches on msg.what. Any code not listed falls through to the default Handler behaviour.
     */
    private class MessageHandler extends Handler {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {

                case 10:
                    refreshProductItem(msg);
                    break;

                case 12:
                    handleProductsResponse(msg);
                    break;

                case 33:
                    handleFilterResponse(msg);
                    break;

                case 34:
                    handleFilterStatus(msg);
                    break;

                case 59:
                    applySortResponse(msg);
                    break;

                default:
                    super.handleMessage(msg);
                    break;
            }
        }

    }

    /**
     * Checks the network first and shows a message when offline. Which filter screen opens depends
     * on the "filter_version" preference.
     */
    private class FilterClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            AnalyticsLogger.log("PLPg-FilterOnClickListener-onClick");
            Intent intent;
            if (userSession.isNetworkAvailable()) {
                try {
                    // Created when missing so the list extra sent below is never null.
                    if (filters == null) {
                        filters = new ArrayList<>();
                    }
                    try {
                        intent = null;
                        String filterVersion = preferences.getString("filter_version", "");
                        // "filter_v1.0" opens FilterActivity2 and "filter_v1.2" shows the in-place
                        // sheet. Any other value, including an empty one, opens FilterActivity3.
                        if (!TextUtils.isEmpty(filterVersion) && filterVersion.equalsIgnoreCase("filter_v1.0")) {
                            intent = new Intent(v.getContext(), FilterActivity2.class);
                        } else if (!TextUtils.isEmpty(filterVersion) && filterVersion.equalsIgnoreCase("filter_v1.2")) {
                            showFilterSheet();
                        } else {
                            intent = new Intent(v.getContext(), FilterActivity3.class);
                        }
                        // intent stays null only for the sheet, which needs no activity result.
                        if (intent != null) {
                            intent.putExtra(getString(R.string.list), filters);
                            if (integrations != null) {
                                intent.putExtra(getString(R.string.integrations), integrations);
                            }
                            intent.putExtra(getString(R.string.categorymodel), category);
                            intent.putExtra("SOURCE PAGE", getString(R.string.tag_analytics_plp));
                            // An empty sortOrder means no sort is chosen, so the extra is omitted.
                            if (!TextUtils.isEmpty(sortOrder)) {
                                intent.putExtra("sort_order", sortOrder);
                            }
                            // Request code 101 marks the filter result when it comes back to this
                            // activity.
                            startActivityForResult(intent, 101);
                            overridePendingTransition(R.anim.shopify_right_in, R.anim.shopify_left_out);
                        }
                    } catch (Exception e) {
                        // Errors are reported and then swallowed, so a failed click leaves the
                        // screen as it was.
                        new ErrorReportTask(ProductActivity.this, e, ErrorConstants.ERROR_TYPE, ErrorConstants.ERROR_SUBTYPE, this.getClass().getSimpleName()).execute();
                    }
                } catch (Exception e) {
                    // Catches failures outside the inner block, which are reported the same way.
                    new ErrorReportTask(ProductActivity.this, e, ErrorConstants.ERROR_TYPE, ErrorConstants.ERROR_SUBTYPE, this.getClass().getSimpleName()).execute();
                }
            } else {
                showMessage(getString(R.string.internet_unavailble));
            }
        }
    }

    /**
     * Opens sort options only when both sortItems and products are non-empty. sortItems must be
     * non-null here, since size() is called on it unchecked.
     */
    private class FilterClickListener2 implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            AnalyticsLogger.log("PLPg-SortOnClickListener-onClick");
            if ((sortItems.size() > 0) && (products != null) && (products.size() > 0)) {
                String sortLayoutId = preferences.getString("sorting_layout_id", "");
                // "version_1" uses the dialog. Any other value, including empty, uses the bottom
                // sheet.
                if (!TextUtils.isEmpty(sortLayoutId) && sortLayoutId.equalsIgnoreCase("version_1")) {
                    showSortDialog();
                } else {
                    // A new sheet is built on every click and replaces the previous reference.
                    bottomSheetDialog = new BottomSheetDialog(ProductActivity.this);
                    bottomSheetDialog.getWindow().setWindowAnimations(R.style.bottom_dialog_animation);
                    // Inflated without a parent because the dialog supplies the container.
                    View sheetView = inflater.inflate(R.layout.item_recyclerview_view, null);
                    RecyclerView optionList = (RecyclerView) sheetView.findViewById(R.id.option_listview);

                    bottomSheetDialog.setContentView(sheetView);

                    // Show the sort options sheet fully expanded
                    bottomSheetDialog.setOnShowListener(new DialogInterface.OnShowListener() {
                        @Override
                        public void onShow(DialogInterface dialog) {
                            BottomSheetDialog d = (BottomSheetDialog) dialog;

                            // design_bottom_sheet is the container id the Material bottom sheet
                            // uses, so its behaviour can be looked up from it.
                            BottomSheetBehavior.from(d.findViewById(R.id.design_bottom_sheet)).setState(BottomSheetBehavior.STATE_EXPANDED);
                        }
                    });

                    // Names are added in sortItems order, so row i in the sheet is
                    // sortItems.get(i).
                    ArrayList<String> sortOptionsDisplay = new ArrayList<>();
                    for (int i = 0; i < sortItems.size(); i++) {
                        sortOptionsDisplay.add(sortItems.get(i).getName());
                    }

                    optionList.setLayoutManager(new LinearLayoutManager(ProductActivity.this, LinearLayoutManager.VERTICAL, false));
                    // The option list's size does not depend on its contents, so the fixed-size
                    // hint holds.
                    optionList.setHasFixedSize(true);
                    optionList.setAdapter(new SortAdapter(sortOptionsDisplay));

                    bottomSheetDialog.show();
                }
            }
        }
    }
}
