/*
 * Feeds a RecyclerView with a mixed list of layout rows: promo banner strips, group headers, and
 * category tiles or list rows. getItemViewType maps each row's type string and the screen's
 * category layout id to a view type number: 0 for a default category, 1 for a promo, 2 for a
 * header and 3 for a compact category. onCreateViewHolder inflates the matching layout for that
 * number, and onBindViewHolder casts the holder back and fills it. Styling comes from the shared
 * CategoryConfigModel and its theme, while image sizes and margins come from half the screen
 * width, computed once in the constructor. Category taps go to AppDetailsProvider; promo banner
 * views are built by addBannerViews and route taps through openBanner, which starts the matching
 * screen and then logs analytics.
 */
package ecommerce.plobalapps.preview.adapters;

import com.squareup.picasso.Callback;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.text.Html;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.browser.customtabs.CustomTabsIntent;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;
import androidx.core.graphics.drawable.RoundedBitmapDrawable;
import androidx.core.graphics.drawable.RoundedBitmapDrawableFactory;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.target.Target;
import com.bumptech.glide.request.transition.Transition;
import com.squareup.picasso.Picasso;

import ecommerce.plobalapps.preview.R;
import ecommerce.plobalapps.preview.activities.MainActivityContainer;
import ecommerce.plobalapps.preview.activities.ProductActivity;
import ecommerce.plobalapps.preview.activities.ProductDetailsActivity;
import ecommerce.plobalapps.preview.cache.AnalyticsLogger;
import ecommerce.plobalapps.preview.cache.AppDetailsProvider;
import ecommerce.plobalapps.preview.cache.CustomTabsHelper;
import ecommerce.plobalapps.shopify.common.PAEventLogger;

import java.util.ArrayList;

import org.json.JSONObject;

import plobalapps.android.baselib.ImageLoaderFactory;
import plobalapps.android.baselib.ResizeTransformation;
import plobalapps.android.baselib.model.BannerModel;
import plobalapps.android.baselib.model.CategoryConfigModel;
import plobalapps.android.baselib.model.CategoryModel;
import plobalapps.android.baselib.model.ImageInfo;
import plobalapps.android.baselib.model.LayoutModel;
import plobalapps.android.baselib.model.ThemeModel;
import plobalapps.android.baselib.utils.CartUtils;
import plobalapps.android.baselib.utils.CurrencyFormatter;
import plobalapps.android.baselib.utils.ErrorConstants;
import plobalapps.android.baselib.utils.ErrorReportTask;

/**
 * Keeps no per-row state of its own: every row is read from layoutModels by position, and the list
 * reference passed in is stored, not copied, so its current size is always the item count.
 */
public class HomeLayoutAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * categoryLayoutId picks the header and compact category view types and the banner card
     * styling; source is passed unchanged to the category open calls; thumbnailType chooses
     * between circular and plain category images.
     */
    private String categoryLayoutId, source, thumbnailType;
    private Context context;
    /**
     * Half the screen width in pixels, set once in the constructor; it sizes grid tiles and banner
     * heights.
     */
    private int halfScreenWidth;
    private CategoryConfigModel categoryConfig;
    private PAEventLogger eventLogger;
    private Picasso imageLoader;
    /**
     * Used here only to read the screen width in the constructor.
     */
    private CurrencyFormatter configHelper;
    private ArrayList<LayoutModel> layoutModels;
    /**
     * True when the list shows root categories; it selects the root or children thumbnail flag and
     * the larger list image sizes.
     */
    private boolean isRoot;

    /**
     * Stores the inputs and derives per-adapter settings once. categoryConfig must be non-null,
     * since its thumbnail type is read straight away and its theme is read on every create and
     * bind.
     */
    public HomeLayoutAdapter(Context context,
                             ArrayList<LayoutModel> layoutModels, boolean isRoot,
                             CategoryConfigModel categoryConfig, String categoryLayoutId,
                             String source) {
        this.context = context;
        this.layoutModels = layoutModels;
        this.categoryConfig = categoryConfig;
        this.isRoot = isRoot;
        this.categoryLayoutId = categoryLayoutId;
        this.source = source;
        eventLogger = PAEventLogger.getInstance(context);
        imageLoader = ImageLoaderFactory.getImageLoader(this.context);
        thumbnailType = "square";
        // An empty or null thumbnail type in the config keeps the square default.
        if (!TextUtils.isEmpty(categoryConfig.getThumbnail_type())) {
            thumbnailType = categoryConfig.getThumbnail_type();
        }
        configHelper = CurrencyFormatter.getInstance(context.getApplicationContext());
        // Example: a 1080-pixel-wide screen gives 540; integer division drops the odd pixel, so
        // 1081 also gives 540.
        halfScreenWidth = configHelper.getScreenWidth() / 2;
    }

    /**
     * Builds a holder for the number returned by getItemViewType: 2 gives a header, 1 a promo
     * strip, 3 a compact category row, and anything else (0) a category tile chosen by the theme
     * layout type and thumbnail view type. Types 3 and 0 both produce a CategoryViewHolder, which
     * is why onBindViewHolder binds them in one branch.
     */
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        switch (viewType) {
            case 2:
                // header layout for group
                return new HeaderViewHolder(LayoutInflater
                        .from(parent.getContext())
                        .inflate(R.layout.list_group_recycle, null));
            case 1:
                return new PromoBannerViewHolder(LayoutInflater
                        .from(parent.getContext())
                        .inflate(R.layout.home_viewtype_promobanner, null));
            case 3:
                return new CategoryViewHolder(
                        LayoutInflater.from(parent.getContext()).inflate
                                (R.layout.category_viewtype_item_44, parent, false));
            default:
                // The grid layout type uses one tile layout for every default row; any other
                // layout type gets list rows, whose image padding depends on the thumbnail view
                // type.
                if (categoryConfig.getThemeModel().getLayout_type().equals("grid")) {
                    View categoryItemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.category_grid_item, parent, false);
                    return new CategoryViewHolder(categoryItemView);
                } else {
                    View categoryItemView;
                    // Only the exact value no_padding selects the edge-to-edge image row; an empty
                    // value or any other value uses the padded one.
                    if (!TextUtils.isEmpty(categoryConfig.getThumbnail_view_type()) && categoryConfig.getThumbnail_view_type().equals("no_padding")) {
                        categoryItemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.category_viewtype_category_no_padding_image, parent, false);
                    } else {
                        categoryItemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.category_viewtype_category, parent, false);
                    }

                    return new CategoryViewHolder(categoryItemView);
                }

        }
    }

    /**
     * Maps a row to a holder kind. Every promo row gives 1, whatever its layout id. A category row
     * gives 2 or 3 only when categoryLayoutId matches the category 3 or category 4 layout id
     * string resource, ignoring case. Otherwise it gets the base adapter's default of 0, as does
     * any other row type.
     */
    @Override
    public int getItemViewType(int position) {

        LayoutModel layoutModel = layoutModels.get(position);
        switch (layoutModel.getType()) {
            case "promo":
                if (layoutModel.getLayout_id().equalsIgnoreCase("1")) {
                    return 1;
                } else if (layoutModel.getLayout_id().equalsIgnoreCase("square")) {
                    return 1;
                }
                return 1;
            case "category":
                if (TextUtils.isEmpty(categoryLayoutId)) {
                    return super.getItemViewType(position);
                } else if (!TextUtils.isEmpty(categoryLayoutId) && categoryLayoutId.equalsIgnoreCase(context.getString(R.string.layout_id_category_3))) {
                    return 2;
                } else if (!TextUtils.isEmpty(categoryLayoutId) && categoryLayoutId.equalsIgnoreCase(context.getString(R.string.layout_id_category_4))) {
                    return 3;
                } else {
                    return super.getItemViewType(position);
                }
            default:
                return super.getItemViewType(position);
        }
    }

    /**
     * Fills a recycled holder for the row at this position. The switch is on the holder's own view
     * type, which getItemViewType produced for this position, so each cast matches the holder
     * class that onCreateViewHolder built. Any exception not caught inside, such as a missing
     * category model on a category row, is handed to ErrorReportTask, and the row is left as bound
     * so far instead of crashing the list.
     */
    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder viewHolder, final int position) {

        try {
            LayoutModel layoutModel = layoutModels.get(position);
            // Read for every row but used only by the category and header branches; promo rows
            // bind from layoutModel alone.
            final CategoryModel categoryModel = layoutModel.getCategoryModel();

            switch (viewHolder.getItemViewType()) {
                // Default rows (0) and compact rows (3) share this branch; later checks on type 3
                // turn off the image and subtitle for compact rows.
                case 0:
                case 3:
                    final String title = categoryModel.getCategory_name();
                    String resourceId = categoryModel.getParent_id();
                    final AppDetailsProvider appDetailsProvider = AppDetailsProvider.getInstance();
                    CategoryViewHolder categoryHolder = (CategoryViewHolder) viewHolder;
                    // The subtitle shows only when the config allows it and the category has a
                    // non-empty subtitle. Every other case hides it, so a recycled view does not
                    // keep an earlier row's subtitle.
                    if (categoryConfig.isShow_sub_title()) {
                        if (!TextUtils.isEmpty(categoryModel.getSub_title())) {
                            categoryHolder.subTitleView.setVisibility(View.VISIBLE);
                            categoryHolder.subTitleView.setText(categoryModel.getSub_title());

                        } else {
                            categoryHolder.subTitleView.setVisibility(View.GONE);
                        }
                    } else {
                        categoryHolder.subTitleView.setVisibility(View.GONE);
                    }
                    // set values to react throug config
                    boolean isShowImage = false;
                    int imageSize = 0;
                    if (categoryConfig != null) {
                        // Each theme color is optional and applied only when set. Color.parseColor
                        // throws IllegalArgumentException on an unparseable string; this inner
                        // catch swallows it, so one bad color skips itself and any later colors in
                        // the block without failing the bind.
                        try {
                            ThemeModel theme_model = categoryConfig.getThemeModel();
                            if (!TextUtils.isEmpty(theme_model.getBg_color())) {
                                int bg_color = Color.parseColor(theme_model.getBg_color());
                                categoryHolder.mainLayout.setBackgroundColor(bg_color);
                            }
                            if (!TextUtils.isEmpty(theme_model.getText_color())) {
                                int text_color = Color.parseColor(theme_model.getText_color());
                                categoryHolder.titleView.setTextColor(text_color);
                            }
                            if (!TextUtils.isEmpty(theme_model.getSecondary_text_color())) {
                                int secondary_text_color = Color.parseColor(theme_model.getSecondary_text_color());
                                categoryHolder.subTitleView.setTextColor(secondary_text_color);
                            }
                            if (!TextUtils.isEmpty(theme_model.getIcon_color())) {
                                int icon_color = Color.parseColor(theme_model.getIcon_color());
                                categoryHolder.groupImageView.setColorFilter(icon_color);
                            }
                        } catch (Exception e) {
                        }
                        // Grid tiles, never compact rows, always show an image sized to half the
                        // screen less a margin. For example, with halfScreenWidth 540 and
                        // top_margin_15 resolving to 15 pixels, the square image is 525 pixels.
                        if (categoryConfig.getThemeModel().getLayout_type().equals("grid") && viewHolder.getItemViewType() != 3) {
                            isShowImage = true;
                            int width = halfScreenWidth - (int) context.getResources().getDimension(R.dimen.top_margin_15);
                            imageSize = width;
                            // Alternates margins by position so the two columns mirror each other
                            // when even positions sit in the left column. Odd positions (1, 3, 5)
                            // get the wider 10 margin on the right, and even positions (0, 2, 4)
                            // get it on the left, with 5 on the other edges.
                            if (((position + 1) % 2) == 0) {
                                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                                        LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                                params.setMargins((int) context.getResources().getDimension(R.dimen.top_margin_5), (int) context.getResources().getDimension(R.dimen.top_margin_5), (int) context.getResources().getDimension(R.dimen.top_margin_10), (int) context.getResources().getDimension(R.dimen.top_margin_5));
                                categoryHolder.mainLayout.setLayoutParams(params);
                            } else {
                                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                                        LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                                params.setMargins((int) context.getResources().getDimension(R.dimen.top_margin_10), (int) context.getResources().getDimension(R.dimen.top_margin_5), (int) context.getResources().getDimension(R.dimen.top_margin_5), (int) context.getResources().getDimension(R.dimen.top_margin_5));
                                categoryHolder.mainLayout.setLayoutParams(params);
                            }

                            int title_max_line = categoryConfig.getTitle_max_line_count();
                            // Only a count above 1 fixes the title to exactly that many lines; 0
                            // or 1 leaves the layout's own line setting.
                            if (title_max_line > 1) {
                                categoryHolder.titleView.setLines(categoryConfig.getTitle_max_line_count());
                            }
                        } else {
                            // List rows: root rows use the 60 dimension, or 80 with no_padding;
                            // child rows use 50, or 70 with no_padding. Whether the image shows
                            // follows the root or the children thumbnail flag.
                            imageSize = (int) context.getResources().getDimension(R.dimen.top_margin_60);
                            if (!TextUtils.isEmpty(categoryConfig.getThumbnail_view_type()) && categoryConfig.getThumbnail_view_type().equals("no_padding")) {
                                imageSize = (int) context.getResources().getDimension(R.dimen.top_margin_80);
                            }
                            if (isRoot) {
                                isShowImage = categoryConfig.isShow_thumbnail_on_root();
                            } else {
                                isShowImage = categoryConfig.isShow_thumbnail_on_children();
                                imageSize = (int) context.getResources().getDimension(R.dimen.top_margin_50);
                                if (!TextUtils.isEmpty(categoryConfig.getThumbnail_view_type()) && categoryConfig.getThumbnail_view_type().equals("no_padding")) {
                                    imageSize = (int) context.getResources().getDimension(R.dimen.top_margin_70);
                                }
                            }
                        }
                    }
                    // Compact rows never show an image or subtitle, overriding whatever the config
                    // chose above.
                    if ((viewHolder != null) && (viewHolder.getItemViewType() == 3)) {
                        isShowImage = false;
                        categoryHolder.subTitleView.setVisibility(View.GONE);

                    }
                    // Cancels any Glide load still pending from this holder's previous row, so a
                    // slow earlier image cannot land in the reused view after the new one is set.
                    Glide.with(context).clear(categoryHolder.imageTarget);
                    if (isShowImage) {
                        // Forces a square image of imageSize pixels on the existing layout params.
                        categoryHolder.imageView.getLayoutParams().width = imageSize;
                        categoryHolder.imageView.getLayoutParams().height = imageSize;
                        ImageInfo imageInfo = categoryModel.getImageInfo();
                        if ((imageInfo != null) && (!TextUtils.isEmpty(imageInfo.getSrc()))) {
                            // Loads as a Bitmap so the result can be wrapped in a circular
                            // drawable when the thumbnail type is circle.
                            RequestBuilder requestBuilder = (RequestBuilder) Glide.with(context)
                                    .asBitmap()
                                    .load(imageInfo.getSrc())
                                    .placeholder(R.drawable.new_no_img);

                            // The returned target is kept on the holder so the next bind can clear
                            // it through the clear call above.
                            categoryHolder.imageTarget = requestBuilder.into(new CustomTarget<Bitmap>() {
                                @Override
                                public void onResourceReady(Bitmap bitmap, Transition<? super Bitmap> transition) {
                                    // Only the exact string circle gives a round crop; square or
                                    // any other value shows the bitmap as is.
                                    if (thumbnailType.equals("circle")){
                                        RoundedBitmapDrawable imageDrawable  = RoundedBitmapDrawableFactory.create( context.getResources(), bitmap);
                                        imageDrawable.setCircular(true);
                                        categoryHolder.imageView.setImageDrawable(imageDrawable);
                                    } else{
                                        categoryHolder.imageView.setImageBitmap(bitmap);
                                    }
                                }

                                @Override
                                public void onLoadCleared(Drawable drawable) {

                                }

                                @Override
                                public void onLoadFailed(Drawable errorDrawable) {
                                    super.onLoadFailed(errorDrawable);
                                    if (thumbnailType.equals("circle")) {
                                        Bitmap bitmap = BitmapFactory.decodeResource(context.getResources(),
                                                R.drawable.new_no_img);
                                        RoundedBitmapDrawable imageDrawable = RoundedBitmapDrawableFactory.create(context.getResources(), bitmap);
                                        imageDrawable.setCircular(true);
                                        categoryHolder.imageView.setImageDrawable(imageDrawable);
                                    }else{
                                        categoryHolder.imageView.setImageResource(R.drawable.new_no_img);

                                    }
                                }
                            });
                        } else {
                            // With no image URL, shows the same fallback as a failed load without
                            // starting a request.
                            if (thumbnailType.equals("circle")){
                                Bitmap bitmap =BitmapFactory.decodeResource(context.getResources(),
                                        R.drawable.new_no_img);
                                RoundedBitmapDrawable imageDrawable  = RoundedBitmapDrawableFactory.create( context.getResources(), bitmap);
                                imageDrawable.setCircular(true);
                                categoryHolder.imageView.setImageDrawable(imageDrawable);
                            } else{
                                categoryHolder.imageView.setImageResource(R.drawable.new_no_img);
                            }
                        }
                    } else {
                        categoryHolder.imageView.setVisibility(View.GONE);
                    }
                    if (categoryConfig.isShow_title()) {
                        // Category names are rendered as HTML, so entities and simple tags in a
                        // name show formatted.
                        categoryHolder.titleView.setText(Html.fromHtml(title));
                    } else {
                        categoryHolder.titleView.setVisibility(View.GONE);
                    }


                    // A per-category text color, when set, is applied after the config theme color
                    // and so overrides it for this row's title. Unlike the config colors, a bad
                    // value here is not caught locally and reaches the outer catch.
                    ThemeModel theme_model = categoryModel.getThemeModel();
                    if ((theme_model != null) && (!TextUtils.isEmpty(theme_model.getText_color()))) {
                        int text_color = Color.parseColor(theme_model.getText_color());
                        categoryHolder.titleView.setTextColor(text_color);
                    }

                    // Each bind installs a new listener that captures this row's category model,
                    // so a recycled holder opens the row it currently shows.
                    categoryHolder.setClickListener(new OnItemClickListener() {
                        @Override
                        public void onItemClick(View v, int pos, boolean isNew) {
                            AnalyticsLogger.log("CtgPg-RecyclerviewAdapterCategory-setClickListener" + "-" + "name" + "-" + categoryModel.getCategory_name());
                            // With subcategories on the product list enabled, gathers every
                            // category row whose category type equals the category string
                            // resource, in list order, and opens the tapped one together with
                            // those siblings. Otherwise only the tapped category is opened. Promo
                            // rows are never gathered, because only rows typed category are
                            // checked.
                            if (categoryConfig.isIs_Subcategories_on_plp()) {
                                ArrayList<CategoryModel> categoryModels = new ArrayList<>();
                                LayoutModel layoutModel;
                                for (int i = 0; i < layoutModels.size(); i++) {
                                    layoutModel = layoutModels.get(i);
                                    switch (layoutModel.getType()) {
                                        case "category":
                                            if (layoutModel.getCategoryModel().getCategoryType().equalsIgnoreCase(context.getString(R.string.category))){
                                                categoryModels.add(layoutModel.getCategoryModel());
                                            }

                                            break;
                                    }
                                }
                                appDetailsProvider.openCategoryWithSiblings(context, categoryModel, categoryConfig, categoryLayoutId, "", source, categoryModels);
                            } else {
                                appDetailsProvider.openCategoryLink(context, categoryModel, categoryConfig, categoryLayoutId, "", source);
                            }
                        }
                    });
                    break;

                // header layout for group
                case 2:
                    // Header rows show the category name as HTML and open that category directly,
                    // with no sibling list.
                    HeaderViewHolder headerHolder = (HeaderViewHolder) viewHolder;
                    String headerTitle = categoryModel.getCategory_name();
                    final AppDetailsProvider headerDetailsProvider = AppDetailsProvider.getInstance();
                    headerHolder.headerView.setText(Html.fromHtml(headerTitle));
                    headerHolder.setClickListener(new OnItemClickListener() {
                        @Override
                        public void onItemClick(View v, int pos, boolean isNew) {
                            AnalyticsLogger.log("CtgPg-RecyclerviewAdapterCategory-setClickListener" + "-" + "name" + "-" + categoryModel.getCategory_name());
                            headerDetailsProvider.openCategoryLink(context, categoryModel, categoryConfig, categoryLayoutId, "", source);
                        }
                    });
                    break;

                case 1:
                    PromoBannerViewHolder bannerViewHolder = (PromoBannerViewHolder) viewHolder;
                    // A limit of 0 hides the whole strip. Otherwise, layout id 2 lays the banners
                    // out side by side and any other id stacks them.
                    if (layoutModel.getLimit() == 0) {
                        bannerViewHolder.collectionLayout.setVisibility(View.GONE);
                    } else {
                        if (layoutModel.getLayout_id().equalsIgnoreCase("2")) {
                            bannerViewHolder.collectionLayout.setOrientation(LinearLayout.HORIZONTAL);
                        } else {
                            bannerViewHolder.collectionLayout.setOrientation(LinearLayout.VERTICAL);
                        }
                        // addBannerViews still hides the strip when the banner list is null or
                        // empty.
                        addBannerViews(bannerViewHolder.collectionLayout, layoutModel);
                    }
                    break;
            }
        } catch (final Exception e) {
            new ErrorReportTask(context, e, ErrorConstants.ERROR_TYPE, ErrorConstants.ERROR_SUB_TYPE, getClass().getSimpleName()).execute();
        }
    }

    @Override
    public int getItemCount() {
        // Counts every layout row alike: promo, header and category.
        return layoutModels.size();
    }

    /**
     * Holds the LinearLayout that addBannerViews clears and refills on each bind.
     */
    public class PromoBannerViewHolder extends RecyclerView.ViewHolder {
        LinearLayout collectionLayout;

        public PromoBannerViewHolder(View v) {
            super(v);
            collectionLayout = v.findViewById(R.id.home_screen_collections_LinearLayout);
        }
    }


    /**
     * Holds the views of default and compact category rows. Every layout inflated for types 0 and
     * 3 is expected to contain these ids, because binding uses each field without a null check.
     */
    public class CategoryViewHolder extends RecyclerView.ViewHolder implements
            android.view.View.OnClickListener {
        private TextView titleView, subTitleView;
        private ImageView imageView;
        private ConstraintLayout mainLayout;
        private ImageView groupImageView;
        private OnItemClickListener clickListener;
        /**
         * The Glide target of this holder's current image load, cleared at the start of each bind.
         */
        private Target<?> imageTarget;

        public CategoryViewHolder(View v) {
            super(v);
            titleView = v.findViewById(R.id.viewtype_category_title_textview);
            subTitleView = v.findViewById(R.id.viewtype_category_sub_title_textview);
            mainLayout = v.findViewById(R.id.viewtype_category_main_relativeLayout);
            groupImageView = v.findViewById(R.id.viewtype_category_title_group_imageView);
            imageView = v.findViewById(R.id.viewtype_category_imageView);
            v.setOnClickListener(this);
        }

        /**
         * Forwards the tap with getPosition, the holder's adapter position at tap time, and false
         * for the long-click flag. Taps before a listener is set do nothing.
         */
        @Override
        public void onClick(View v) {
            if (clickListener != null) {
                clickListener.onItemClick(v, getPosition(), false);
            }
        }

        public void setClickListener(OnItemClickListener clickListener) {
            this.clickListener = clickListener;
        }

    }


    /**
     * Callback a holder invokes on tap. The listeners in this adapter ignore the view and position
     * and act on the model captured at bind time.
     */
    public interface OnItemClickListener {
        void onItemClick(View view, int position, boolean isLongClick);
    }

    // inner class to hold a reference to each item of RecyclerView
    public class HeaderViewHolder extends RecyclerView.ViewHolder implements
            android.view.View.OnClickListener {
        private OnItemClickListener clickListener;
        private TextView headerView, shadowView;

        /**
         * Registers itself as the click listener of the whole header view.
         */
        public HeaderViewHolder(View v) {
            super(v);
            headerView = v.findViewById(R.id.txtListHeader);
            shadowView = v.findViewById(R.id.textview_shadow);
            v.setOnClickListener(this);
        }

        /**
         * Same forwarding as in CategoryViewHolder: position at tap time, false for the long-click
         * flag, and nothing without a listener.
         */
        @Override
        public void onClick(View v) {
            if (clickListener != null) {
                clickListener.onItemClick(v, getPosition(), false);
            }
        }

        public void setClickListener(OnItemClickListener clickListener) {
            this.clickListener = clickListener;
        }
    }

    /**
     * Rebuilds the strip's child views from the row's banner list on each bind. It first removes
     * all existing children, so recycled holders never stack banners from earlier rows. It then
     * inflates one view per banner that has a URL, sizes its image, starts the image load and
     * wires the tap to openBanner. A null or empty list hides the strip instead.
     */
    private void addBannerViews(LinearLayout collectionLayout, final LayoutModel layoutModel) {

        ArrayList<BannerModel> list = layoutModel.getList();
        if ((list != null) && (list.size() > 0)) {
            collectionLayout.setVisibility(View.VISIBLE);
            collectionLayout.removeAllViews();
            LayoutInflater inflater = (LayoutInflater) this.context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);


            DisplayMetrics dm = this.context.getResources().getDisplayMetrics();
            final int screenWidth = dm.widthPixels;

            // Each banner gets an equal share of the strip; for example, a limit of 4 gives each
            // view a weight of 0.25. The guard avoids dividing by zero or by a negative limit.
            float weight = 0;
            if (layoutModel.getLimit() > 0) {
                weight = 1.0f / layoutModel.getLimit();
            }

            // The loop runs up to the layout's limit, capped at the list size. Banners with an empty URL
            // are skipped but still count toward the limit. In that case fewer views share weights
            // that add up to less than 1.
            for (int i = 0; i < layoutModel.getLimit() && i < list.size(); i++) {

                // Stored as the view's tag, which the click handler parses back into the banner
                // index for analytics.
                final int position = i;

                final BannerModel model = list.get(position);
                final String bannerUrl = model.getBanner_url();
                if (!TextUtils.isEmpty(bannerUrl)) {

                    View view;
                    // Layout id 2 uses the circular image layout, with the banner name shown in
                    // its text view.
                    if (layoutModel.getLayout_id().equalsIgnoreCase("2")) {
                        view = inflater.inflate(R.layout.home_page_new_collection_image_layout_for_circle, null);
                        TextView imageTextview = view.findViewById(R.id.home_page_collection_image_layout_textView);
                        if (layoutModel.getLayout_id().equalsIgnoreCase("2")) {
                            imageTextview.setText(model.getBanner_name());
                            imageTextview.setVisibility(View.VISIBLE);

                        }
                    } else {
                        view = inflater.inflate(R.layout.home_page_new_collection_image_layout, null);
                    }

                    // Wrap-content size with the shared weight; in a horizontal strip the weight
                    // splits the leftover width between banners.
                    LinearLayout.LayoutParams linearLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                    linearLayoutParams.weight = weight;
                    view.setLayoutParams(linearLayoutParams);

                    final ImageView imageView = view.findViewById(R.id.popular_offer_1);


                    view.setTag(position);

                    // The default image height is half the screen minus a bottom margin; for
                    // example, 540 less a 10-pixel margin gives 530.
                    int height = halfScreenWidth - (int) context.getResources().getDimension(R.dimen.home_layout_2_margin_bottom);
                    // For the category 4 layout, the card gets a white background and that margin
                    // below it, and the height becomes the full half screen width, such as 540.
                    if (!TextUtils.isEmpty(categoryLayoutId) && categoryLayoutId.equalsIgnoreCase(context.getString(R.string.layout_id_category_4))) {
                        RelativeLayout relativeLayout = view.findViewById(R.id.home_page_collection_image_RelativeLayout);
                        relativeLayout.setBackgroundColor(ContextCompat.getColor(context, R.color.white));
                        ((RelativeLayout.LayoutParams) relativeLayout.getLayoutParams()).setMargins(0, 0, 0, (int) this.context.getResources().getDimension(R.dimen.home_layout_2_margin_bottom));
                        height = halfScreenWidth;
                    }

                    // Layout id 1 uses that height. Square uses the full screen width less the
                    // margin twice, for example 1080 - 10 - 10 = 1060. Any other id keeps the
                    // layout's own image height, while the computed height is still used for the
                    // load below.
                    if (layoutModel.getLayout_id().equalsIgnoreCase("1")) {
                        imageView.getLayoutParams().height = height;

                    } else if (layoutModel.getLayout_id().equalsIgnoreCase("square")) {
                        int square_height = ((screenWidth) - (int) this.context.getResources().getDimension(R.dimen.home_layout_2_margin_bottom)
                                - (int) this.context.getResources().getDimension(R.dimen.home_layout_2_margin_bottom));
                        height = square_height;
                        imageView.getLayoutParams().height = height;


                    }
                    final int imageHeight = height;
                    // GIF banners load through Glide with a 30-second timeout and the no-image
                    // drawable on error; all other images go through Picasso.
                    if (!TextUtils.isEmpty(model.getImage_type()) && model.getImage_type().equals("gif")) {
                        ((RequestBuilder) ((RequestBuilder) ((RequestBuilder) Glide.with(context).load(bannerUrl).timeout(30000))
                                .error(R.drawable.icon_product_no_image))
                                .diskCacheStrategy(com.bumptech.glide.load.engine.DiskCacheStrategy.AUTOMATIC))
                                .into(imageView);

                    } else {
                        // resize(0, imageHeight) scales the image to the target height and keeps
                        // its aspect ratio, because a zero width lets Picasso derive it.
                        imageLoader.load(bannerUrl)
                                .resize(0, imageHeight).into(imageView, new Callback() {
                            @Override
                            public void onSuccess() {

                            }

                            @Override
                            public void onError(Exception error) {
                                try {
                                    imageLoader.load(bannerUrl)
                                            .transform(new ResizeTransformation(context, screenWidth, imageHeight))
                                            .into(imageView, new Callback() {
                                                @Override
                                                public void onSuccess() {
                                                }

                                                @Override
                                                public void onError(Exception e) {
                                                    imageView.setImageResource(R.drawable.icon_product_no_image);
                                                }
                                            });
                                } catch (Exception e) {

                                }
                            }
                        });

                    }

                    view.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Reads the index back from the tag. A missing or non-numeric tag
                            // leaves 0, since both the null toString and the parse failure are
                            // caught here.
                            int position = 0;
                            try {
                                position = Integer.parseInt(v.getTag().toString());
                            } catch (Exception e) {
                            }
                            // The promo tag type string is passed through as the analytics type
                            // for this tap.
                            openBanner(context.getString(R.string.tag_type_promo), model, position);
                        }
                    });


                    // Views are added in list order, and skipped banners add nothing, so they
                    // leave no gap.
                    collectionLayout.addView(view);

                }
            }
        } else {
            collectionLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Routes a banner tap by its type_of_banner, compared ignoring case against string resources:
     * webview, external webview, product, category, sub categories, all products and browser. An
     * unmatched type opens nothing but still sends analytics, as does a web banner whose URL is
     * empty or the literal text null. Any exception, such as a null banner type, goes to
     * ErrorReportTask and skips the analytics call.
     */
    private void openBanner(String type, BannerModel bannerModel, int position) {

        try {

            AppDetailsProvider appDetailsProvider = AppDetailsProvider.getInstance();
            if (bannerModel.getType_of_banner().equalsIgnoreCase(context.getString(R.string.webview))) {

                // The literal text null is treated like an empty URL, so such banners open nothing
                // on tap.
                if ((!TextUtils.isEmpty(bannerModel.getWeb_url())) && !bannerModel.getWeb_url().equalsIgnoreCase("null")) {

                    // Builds the feature description passed to MainActivityContainer as the
                    // feature_details extra. It holds a name (a single space when the banner has
                    // none), container_id 4, the app details, and the URL nested under
                    // elements_json.
                    JSONObject jsonObject = new JSONObject();

                    if (!TextUtils.isEmpty(bannerModel.getBanner_name())) {
                        jsonObject.put("feature_name", bannerModel.getBanner_name());
                    } else {
                        jsonObject.put("feature_name", " ");
                    }
                    jsonObject.put("container_id", "4");

                    jsonObject.put("app_details", appDetailsProvider.getAppDetails(context));
                    JSONObject jsonObject1 = new JSONObject();
                    jsonObject1.put("webview_url", bannerModel.getWeb_url());
                    jsonObject.put("elements_json", jsonObject1);

                    Intent openMainActivityContainer = new Intent(context, MainActivityContainer.class);
                    openMainActivityContainer.putExtra("feature_details", jsonObject.toString());
                    context.startActivity(openMainActivityContainer);
                }
            } else if (bannerModel.getType_of_banner().equalsIgnoreCase(context.getString(R.string.external_webview))) {
                if ((!TextUtils.isEmpty(bannerModel.getWeb_url())) && !bannerModel.getWeb_url().equalsIgnoreCase("null")) {

                    // Opens the URL in a Custom Tab styled with the app theme color, the page
                    // title, the back arrow drawable as the close button, and a default share menu
                    // item.
                    Uri uri = Uri.parse(bannerModel.getWeb_url());
                    CustomTabsIntent.Builder builder = new CustomTabsIntent.Builder();
                    builder.setToolbarColor(CartUtils.getInstance(context).getThemeColor());
                    builder.setShowTitle(true);

                    Bitmap back = BitmapFactory.decodeResource(context.getResources(), R.drawable.back_arrow);
                    builder.setCloseButtonIcon(back);

                    builder.addDefaultShareMenuItem();
                    CustomTabsIntent customTabServiceIntent = builder.build();
                    customTabServiceIntent.launchUrl(context, uri);
                }


            } else if (bannerModel.getType_of_banner().equalsIgnoreCase(context.getString(R.string.product))) {
                // Product banners open product details with ID 0 and a product that
                // AppDetailsProvider builds from the banner.
                Intent productsActivity = new Intent(context, ProductDetailsActivity.class);
                productsActivity.putExtra("TAG", appDetailsProvider.getProductFromBanner(bannerModel));
                productsActivity.putExtra("ID", 0);
                context.startActivity(productsActivity);


            } else if (bannerModel.getType_of_banner().equalsIgnoreCase(context.getString(R.string.category))) {
                // Category, sub categories and all products banners each open ProductActivity with
                // the same three extras: the banner id, the banner name as title, and the banner's
                // category model.
                Intent productsActivity = new Intent(context, ProductActivity.class);
                productsActivity.putExtra("ID", bannerModel.getBanner_id());
                productsActivity.putExtra(context.getString(R.string.title), bannerModel.getBanner_name());
                productsActivity.putExtra(context.getString(R.string.categorymodel), bannerModel.getCategoryModel());

                context.startActivity(productsActivity);

            } else if (bannerModel.getType_of_banner().equalsIgnoreCase(context.getString(R.string.sub_categories))) {
                Intent productsActivity = new Intent(context, ProductActivity.class);
                productsActivity.putExtra("ID", bannerModel.getBanner_id());
                productsActivity.putExtra(context.getString(R.string.title), bannerModel.getBanner_name());
                productsActivity.putExtra(context.getString(R.string.categorymodel), bannerModel.getCategoryModel());

                context.startActivity(productsActivity);

            } else if (bannerModel.getType_of_banner().equalsIgnoreCase(context.getString(R.string.all_products))) {
                Intent productsActivity = new Intent(context, ProductActivity.class);
                productsActivity.putExtra("ID", bannerModel.getBanner_id());
                productsActivity.putExtra(context.getString(R.string.title), bannerModel.getBanner_name());
                productsActivity.putExtra(context.getString(R.string.categorymodel), bannerModel.getCategoryModel());

                context.startActivity(productsActivity);

            } else if (bannerModel.getType_of_banner().equalsIgnoreCase(context.getString(R.string.browser))) {
                // Browser banners hand the web URL straight to CustomTabsHelper.
                CustomTabsHelper.INSTANCE.openUrl(context, bannerModel.getWeb_url());
            }

            // Sent after any navigation has started, with the tapped banner's index within its
            // strip.
            eventLogger.sendBannerPromoAnalytics(context, type, bannerModel, position);

        } catch (Exception e) {
            new ErrorReportTask(context, e, ErrorConstants.ERROR_TYPE, ErrorConstants.ERROR_SUB_TYPE, getClass().getSimpleName()).execute();
        }
    }


}
