/*
 * Builds the home screen's banner rows: a two-column staggered grid, a two-column vertical grid,
 * and a horizontally scrolling collection with page-indicator dots. Every banner image goes
 * through loadBannerImage, which makes a second, resized attempt and falls back to a placeholder
 * when both attempts fail. The populate methods clear and rebuild the holder's container views on
 * every call, so binding the same holder twice does not stack duplicate views. Each populate step
 * catches its own exceptions and hands them to ErrorReportTask at medium level instead of letting
 * binding crash. Row holders kept in adapterByPosition are refreshed together by refreshLayouts,
 * and incoming Handler messages are routed by code to separate handler methods.
 */
package ecommerce.plobalapps.preview.fragments;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import ecommerce.plobalapps.preview.R;
import ecommerce.plobalapps.preview.cache.AnalyticsTracker;
import ecommerce.plobalapps.preview.cache.AppDetailsProvider;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;
import org.json.JSONException;
import org.json.JSONObject;
import plobalapps.android.baselib.ResizeTransformation;
import plobalapps.android.baselib.customView.DotProgressBar;
import plobalapps.android.baselib.model.BannerModel;
import plobalapps.android.baselib.model.LayoutModel;
import plobalapps.android.baselib.model.ShoppingCartItem;
import plobalapps.android.baselib.reporting.ErrorConstants;
import plobalapps.android.baselib.reporting.ErrorReportTask;

/**
 * Fragment that turns LayoutModel rows into views; it relies on the inherited activity and
 * cartUtils fields, which must be set before any populate or indicator method runs.
 */
public class HomeLayoutFragment extends BaseFragment {
    boolean isLoading = false;
    public boolean isRefreshing = false;
    public boolean isEmpty = false;
    int bottomMargin = 0;
    private RelativeLayout relativeLayout;
    public ArrayList<LayoutModel> layoutModels;
    private com.g.b.t picasso;
    /**
     * LinkedHashMap keeps insertion order, so refreshLayouts notifies the row adapters in the
     * order they were stored.
     */
    private LinkedHashMap<String, LayoutAdapter.RowAdapterHolder> adapterByPosition;
    private AppDetailsProvider adapter;
    private boolean adEnabled;

    /**
     * Dispatches on msg.what to the product-list, collection and Limespot handlers; any other code
     * falls through to the default Handler behaviour, which does nothing with it.
     */
    private class MessageHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 10:
                    handleProductListMessage(msg);
                    break;
                case 55:
                    handleCollectionMessage(msg);
                    break;
                case 59:
                    handleLimespotMessage(msg);
                    break;
                default:
                    super.handleMessage(msg);
            }
        }
    }

    /**
     * The first request sizes by (0, height) only; if it fails, a second request reshapes the
     * image with ResizeTransformation to the caller's exact width and height.
     */
    public void loadBannerImage(String banner_url, final ImageView imageView, final DotProgressBar progressBar, final int width, final int height) {
        picasso.a(banner_url)
                .a(0, height)
                .a(imageView,
                        new com.g.b.e_2() {
                            @Override
                            public void onSuccess() {
                                // The progress bar is only hidden, never removed, so the slot
                                // keeps its size.
                                progressBar.setVisibility(View.INVISIBLE);
                            }

                            @Override
                            public void onError() {

                                // The retry runs only while the fragment is still attached; a
                                // failure that arrives after detaching leaves the progress bar
                                // showing and the image empty.
                                if (isAdded()) {
                                    picasso.a(banner_url)
                                            .a(new ResizeTransformation(activity, width, height))
                                            .a(imageView, new com.g.b.e_2() {
                                                @Override
                                                public void onSuccess() {
                                                    progressBar.setVisibility(View.INVISIBLE);
                                                }

                                                @Override
                                                public void onError() {
                                                    // Both attempts failed, so the no-image placeholder
                                                    // fills the slot instead of leaving it blank.
                                                    progressBar.setVisibility(View.INVISIBLE);
                                                    imageView.setImageResource(R.drawable.icon_product_no_image);
                                                }
                                            });
                                }

                            }
                        });
    }

    /**
     * Asks each stored row's inner adapter to rebind, then hands over to checkLayoutsLoaded(true);
     * any exception along the way is reported rather than thrown.
     */
    public void refreshLayouts() {
        try {
            for (Map.Entry<String, LayoutAdapter.RowAdapterHolder> holder : adapterByPosition.entrySet()) {
                holder.getValue().innerAdapter.notifyDataSetChanged();
            }
            checkLayoutsLoaded(true);
        } catch (Exception e) {
            new ErrorReportTask(activity, e,
                    ErrorConstants.ERROR_TYPE_CAUGHT,
                    ErrorConstants.LEVEL_MEDIUM,
                    getClass().getSimpleName()).execute();
        }

    }

    /**
     * Reads the cart item, the "product_position" int and the string stored under the R.string.add
     * key, and passes them with R.string.add as the action to handleCartResult; the resource
     * lookups need the fragment to be attached.
     */
    public void onCartBundleReceived(Bundle bundle) {
        ShoppingCartItem product = bundle.getParcelable(getString(R.string.cart_item));
        handleCartResult(product, R.string.add,
                bundle.getInt("product_position"),
                bundle.getString(getString(R.string.add)), bundle);
    }

    /**
     * Rebuilds all size dots on every call, and only the dot at index position gets the primary
     * colour; for example size 4, position 1 highlights the second dot, while a position outside
     * 0..size-1 (such as -1) highlights none.
     */
    public void addPageIndicators(LinearLayout indicatorLayout, int size, int position) {
        indicatorLayout.removeAllViews();
        for (int i = 0; i < size; i++) {
            ImageView bullet = new ImageView(activity.getApplicationContext());
            // Each dot is a square sized from the banner_circular_indicator dimension, and its
            // left margin of 12 is in raw pixels.
            LinearLayout.LayoutParams layoutparams = new LinearLayout.LayoutParams((int) activity.getResources().getDimension(R.dimen.banner_circular_indicator), (int) activity.getResources().getDimension(R.dimen.banner_circular_indicator));
            layoutparams.leftMargin = 12;
            bullet.setLayoutParams(layoutparams);
            if (i == position) {
                int color = cartUtils.getPrimaryColor();
                Drawable circle = new GradientDrawable();
                ((GradientDrawable) circle).setColor(color);
                ((GradientDrawable) circle).setShape(GradientDrawable.OVAL);
                bullet.setBackground(circle);
            } else {
                // Every dot other than the selected one gets the same fixed colour.
                int color = Color.parseColor("#FFBBBBBB");
                Drawable circle = new GradientDrawable();
                ((GradientDrawable) circle).setColor(color);
                ((GradientDrawable) circle).setShape(GradientDrawable.OVAL);
                bullet.setBackground(circle);
            }
            indicatorLayout.addView(bullet);
        }
    }

    /**
     * Each child LayoutModel of the row becomes one column; the weight sum of 2 with weight 1 per
     * column splits the row into two equal halves. Sizes come from the full display width: with
     * width 1080, "full" is 540 by 540 plus the adjust dimension, "horizantal_large" is 540x270,
     * "normal" is 270x270 and "vertical_large" is 270x540. A view_type matching none of these adds
     * nothing.
     */
    private void populateStaggeredLayout(LayoutAdapter.GridHolder holder, LayoutModel row) {
        try {
            int width = Resources.getSystem().getDisplayMetrics().widthPixels;
            ArrayList<LayoutModel> layoutModels = row.getLayoutModels();
            holder.horizontalLayout.removeAllViews();
            holder.horizontalLayout.setWeightSum(2);
            for (int i = 0; i < layoutModels.size(); i++) {
                ArrayList<BannerModel> bannerModelArrayList = layoutModels.get(i).getList();

                LinearLayout linearLayoutVertical = (LinearLayout) activity.getLayoutInflater().inflate(R.layout.home_staggred_view_vertical, null);
                // Column height equals a "full" banner's height, so a column holding one full
                // banner and a column holding two stacked 270-high rows line up.
                LinearLayout.LayoutParams linearLayoutParams = new LinearLayout.LayoutParams(width / 2, (int) (width / 2 + getContext().getResources().getDimension(R.dimen.home_staggered_adjust_full)));
                linearLayoutParams.weight = 1;
                linearLayoutVertical.setLayoutParams(linearLayoutParams);
                for (int j = 0; j < bannerModelArrayList.size(); j++) {
                    BannerModel item = bannerModelArrayList.get(j);
                    String viewtype = item.getView_type();
                    int imageWidth = 0;
                    int imageHeight = 0;

                    // The view_type strings are compared without regard to case, but otherwise
                    // must match exactly as spelled, including "horizantal_large".
                    if (viewtype.equalsIgnoreCase("full")) {
                        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                        imageWidth = width / 2;
                        imageHeight = (int) (width / 2 + getContext().getResources().getDimension(R.dimen.home_staggered_adjust_full));
                        layoutParams.width = imageWidth;
                        layoutParams.height = imageHeight;
                        View view = (View) activity.getLayoutInflater().inflate(R.layout.home_staggered_normal, null);
                        DotProgressBar progressBar = (DotProgressBar) view.findViewById(R.id.home_staggered_normal_ProgressBar);
                        ImageView imageViewBanner = (ImageView) view.findViewById(R.id.home_staggered_normal_ImageView);
                        imageViewBanner.setLayoutParams(layoutParams);
                        bindBannerClick(imageViewBanner, item, j);
                        AnalyticsTracker.Companion.prepareImageView(activity, imageViewBanner, progressBar);
                        loadBannerImage(item.getBanner_url(), imageViewBanner, progressBar,
                                imageWidth, imageHeight);
                        linearLayoutVertical.addView(view);
                    } else if (viewtype.equalsIgnoreCase("horizantal_large")) {
                        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                        imageWidth = width / 2;
                        imageHeight = width / 4;
                        layoutParams.width = imageWidth;
                        layoutParams.height = imageHeight;
                        View view = (View) activity.getLayoutInflater().inflate(R.layout.home_staggered_normal, null);
                        DotProgressBar progressBar = (DotProgressBar) view.findViewById(R.id.home_staggered_normal_ProgressBar);
                        ImageView imageViewBanner = (ImageView) view.findViewById(R.id.home_staggered_normal_ImageView);
                        imageViewBanner.setLayoutParams(layoutParams);
                        bindBannerClick(imageViewBanner, item, j);
                        AnalyticsTracker.Companion.prepareImageView(activity, imageViewBanner, progressBar);
                        loadBannerImage(item.getBanner_url(), imageViewBanner, progressBar,
                                imageWidth, imageHeight);
                        linearLayoutVertical.addView(view);

                    } else if (viewtype.equalsIgnoreCase("normal")) {

                        //add horizontal layout
                        LinearLayout linearLayoutHorizontal = (LinearLayout) activity.getLayoutInflater().inflate(R.layout.home_staggred_view_horizontal, null);
                        // A weight sum of 2 with weight 1 per child lets two "normal" banners
                        // share the row equally.
                        linearLayoutHorizontal.setWeightSum(2);
                        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                        imageWidth = width / 4;
                        imageHeight = width / 4;
                        layoutParams.width = imageWidth;
                        layoutParams.height = imageHeight;
                        View view = (View) activity.getLayoutInflater().inflate(R.layout.home_staggered_normal, null);
                        DotProgressBar progressBar = (DotProgressBar) view.findViewById(R.id.home_staggered_normal_ProgressBar);
                        ImageView imageViewBanner = (ImageView) view.findViewById(R.id.home_staggered_normal_ImageView);
                        imageViewBanner.setLayoutParams(layoutParams);
                        LinearLayout.LayoutParams layoutParamsLinearLayout = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                        layoutParamsLinearLayout.weight = 1.0f;
                        view.setLayoutParams(layoutParamsLinearLayout);
                        bindBannerClick(imageViewBanner, item, j);
                        AnalyticsTracker.Companion.prepareImageView(activity, imageViewBanner, progressBar);
                        loadBannerImage(item.getBanner_url(), imageViewBanner, progressBar,
                                imageWidth, imageHeight);
                        linearLayoutHorizontal.addView(view);


                        // a following "normal" banner shares the same row
                        if ((j + 1) < bannerModelArrayList.size()) {
                            BannerModel item1 = bannerModelArrayList.get(j + 1);
                            if (item1.getView_type().equalsIgnoreCase("normal")) {
                                RelativeLayout.LayoutParams layoutParams1 = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                                imageWidth = width / 4;
                                imageHeight = width / 4;
                                layoutParams1.width = imageWidth;
                                layoutParams1.height = imageHeight;
                                View view1 = (View) activity.getLayoutInflater().inflate(R.layout.home_staggered_normal, null);
                                DotProgressBar progressBar1 = (DotProgressBar) view1.findViewById(R.id.home_staggered_normal_ProgressBar);
                                ImageView imageViewBanner1 = (ImageView) view1.findViewById(R.id.home_staggered_normal_ImageView);
                                imageViewBanner1.setLayoutParams(layoutParams1);
                                LinearLayout.LayoutParams layoutParamsLinearLayout1 = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                                layoutParamsLinearLayout1.weight = 1.0f;
                                view1.setLayoutParams(layoutParamsLinearLayout1);
                                bindBannerClick(imageViewBanner1, item1, j);
                                AnalyticsTracker.Companion.prepareImageView(activity, imageViewBanner1, progressBar1);
                                loadBannerImage(item1.getBanner_url(), imageViewBanner1, progressBar1,
                                        imageWidth, imageHeight);
                                linearLayoutHorizontal.addView(view1);
                                j++;
                            }

                        }

                        linearLayoutVertical.addView(linearLayoutHorizontal);
                    } else if (viewtype.equalsIgnoreCase("vertical_large")) {
                        // "vertical_large" banners pair the same way as "normal" ones: two
                        // consecutive ones share one horizontal row, and a lone one stands by
                        // itself.
                        LinearLayout linearLayoutHorizontal = (LinearLayout) activity.getLayoutInflater().inflate(R.layout.home_staggred_view_horizontal, null);
                        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                        imageWidth = width / 4;
                        imageHeight = width / 2;
                        layoutParams.width = imageWidth;
                        layoutParams.height = imageHeight;
                        View view = (View) activity.getLayoutInflater().inflate(R.layout.home_staggered_normal, null);
                        DotProgressBar progressBar = (DotProgressBar) view.findViewById(R.id.home_staggered_normal_ProgressBar);
                        ImageView imageViewBanner = (ImageView) view.findViewById(R.id.home_staggered_normal_ImageView);
                        imageViewBanner.setLayoutParams(layoutParams);
                        bindBannerClick(imageViewBanner, item, j);
                        AnalyticsTracker.Companion.prepareImageView(activity, imageViewBanner, progressBar);
                        loadBannerImage(item.getBanner_url(), imageViewBanner, progressBar,
                                imageWidth, imageHeight);
                        linearLayoutHorizontal.addView(view);


                        // The j++ below consumes the second banner so it is not laid out again on
                        // the next pass of the loop.
                        if ((j + 1) < bannerModelArrayList.size()) {
                            BannerModel item1 = bannerModelArrayList.get(j + 1);
                            if (item1.getView_type().equalsIgnoreCase("vertical_large")) {
                                RelativeLayout.LayoutParams layoutParams1 = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                                imageWidth = width / 4;
                                imageHeight = width / 2;
                                layoutParams1.width = imageWidth;
                                layoutParams1.height = imageHeight;
                                View view1 = (View) activity.getLayoutInflater().inflate(R.layout.home_staggered_normal, null);
                                DotProgressBar progressBar1 = (DotProgressBar) view1.findViewById(R.id.home_staggered_normal_ProgressBar);
                                ImageView imageViewBanner1 = (ImageView) view1.findViewById(R.id.home_staggered_normal_ImageView);
                                imageViewBanner1.setLayoutParams(layoutParams1);
                                bindBannerClick(imageViewBanner1, item1, j);
                                AnalyticsTracker.Companion.prepareImageView(activity, imageViewBanner1, progressBar1);
                                loadBannerImage(item1.getBanner_url(), imageViewBanner1, progressBar1,
                                        imageWidth, imageHeight);
                                linearLayoutHorizontal.addView(view1);
                                j++;
                            }
                        }

                        linearLayoutVertical.addView(linearLayoutHorizontal);
                    }
                }

                // The column is attached only after all its banners are added; an exception midway
                // through skips this step, so a partly built column is never shown.
                holder.horizontalLayout.addView(linearLayoutVertical);
            }

        } catch (Exception e) {
            new ErrorReportTask(activity, e,
                    ErrorConstants.ERROR_TYPE_CAUGHT,
                    ErrorConstants.LEVEL_MEDIUM,
                    getClass().getSimpleName()).execute();
        }
    }

    /**
     * Like the staggered grid, but every banner is stacked as a width/2 by width/4 tile whatever
     * its view_type, so the banners in a column always line up.
     */
    private void populateVerticalGrid(LayoutAdapter.GridHolder holder, LayoutModel row) {
        try {
            int width = Resources.getSystem().getDisplayMetrics().widthPixels;
            ArrayList<LayoutModel> layoutModels = row.getLayoutModels();
            holder.horizontalLayout.removeAllViews();
            holder.horizontalLayout.setWeightSum(2);
            for (int i = 0; i < layoutModels.size(); i++) {
                ArrayList<BannerModel> bannerModelArrayList = layoutModels.get(i).getList();

                LinearLayout linearLayoutVertical = (LinearLayout) activity.getLayoutInflater().inflate(R.layout.home_staggred_view_vertical, null);
                // This local value, which hides the field of the same name, is the column height
                // before the adjust dimension: width 1080 with 3 banners gives 270 * 3 = 810.
                float bottomMargin = (float) (width / 4) * bannerModelArrayList.size();
                LinearLayout.LayoutParams linearLayoutParams = new LinearLayout.LayoutParams(width / 2, (int) (bottomMargin + getContext().getResources().getDimension(R.dimen.home_staggered_adjust_full)));
                linearLayoutParams.weight = 1;
                linearLayoutVertical.setLayoutParams(linearLayoutParams);

                for (int j = 0; j < bannerModelArrayList.size(); j++) {
                    BannerModel item = bannerModelArrayList.get(j);
                    String viewtype = item.getView_type();
                    int imageWidth = 0;
                    int imageHeight = 0;
                    RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                    imageWidth = width / 2;
                    imageHeight = width / 4;
                    layoutParams.width = imageWidth;
                    layoutParams.height = imageHeight;
                    View view = (View) activity.getLayoutInflater().inflate(R.layout.home_staggered_normal, null);
                    DotProgressBar progressBar = (DotProgressBar) view.findViewById(R.id.home_staggered_normal_ProgressBar);
                    ImageView imageViewBanner = (ImageView) view.findViewById(R.id.home_staggered_normal_ImageView);
                    imageViewBanner.setLayoutParams(layoutParams);
                    bindBannerClick(imageViewBanner, item, j);
                    AnalyticsTracker.Companion.prepareImageView(activity, imageViewBanner, progressBar);
                    loadBannerImage(item.getBanner_url(), imageViewBanner, progressBar,
                            imageWidth, imageHeight);
                    linearLayoutVertical.addView(view);
                }

                holder.horizontalLayout.addView(linearLayoutVertical);
            }


        } catch (Exception e) {
            new ErrorReportTask(activity, e,
                    ErrorConstants.ERROR_TYPE_CAUGHT,
                    ErrorConstants.LEVEL_MEDIUM,
                    getClass().getSimpleName()).execute();
        }
    }


    /**
     * Trims the row to its limit, reads the row's extra details and configuration JSON, and then
     * builds a horizontal RecyclerView with optional page dots that follow scrolling.
     */
    private void populateCollection(final LayoutAdapter.CollectionViewHolder holder, LayoutModel row) {
        try {

            ArrayList<BannerModel> featureitemModelArrayList = row.getList();

            int limitSize = featureitemModelArrayList.size();
            // Keeps only the first getLimit() items, so 10 items with limit 6 become 6; a limit of
            // 0 or less leaves an empty list.
            if (limitSize > row.getLimit()) {
                ArrayList temp = new ArrayList();
                for (int i = 0; i < row.getLimit(); i++)
                    temp.add(featureitemModelArrayList.get(i));
                limitSize = temp.size();
                featureitemModelArrayList = temp;
            }
            // Returns before touching the holder, so views from an earlier bind of this holder
            // stay as they were.
            if (limitSize <= 0)
                return;
            String indicator_position_value = "";
            // Any parse error in extra_details is swallowed; indicator_position then stays empty
            // and view-all gets no click listener.
            if (!TextUtils.isEmpty(row.getExtra_details())) {
                try {
                    JSONObject jsonObject = new JSONObject(row.getExtra_details());
                    if (jsonObject.has("indicator_position")) {
                        indicator_position_value = jsonObject.getString("indicator_position");
                    }

                    final JSONObject finalJsonObject = jsonObject;
                    holder.viewAllText.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // The link is wrapped in a new BannerModel typed "feature_link", so it
                            // takes the same path as a tapped banner, with event "no_event" and
                            // position 0.
                            if (finalJsonObject.has("feature_link")) {
                                String url = null;
                                try {
                                    url = finalJsonObject.getString("feature_link");
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                                if (!TextUtils.isEmpty(url)) {
                                    BannerModel bunnerModel = new BannerModel();
                                    bunnerModel.setBanner_id(url);
                                    bunnerModel.setType_of_banner("feature_link");
                                    handleBannerClick("no_event", bunnerModel, 0);
                                }
                            }
                        }
                    });
                } catch (Exception e) {
                }
            }

            String corner_value = "";
            String ratio_value = "";
            boolean view_all_show_value = false;
            // getString and getBoolean throw when a key holds the wrong type, which lands in the
            // outer catch and hides the whole collection.
            if (row.getConfigurationBanner() != null) {
                JSONObject payload = row.getConfigurationBanner();
                if (payload != null) {
                    if (payload.has("corner")) {
                        corner_value = payload.getString("corner");
                    }
                    if (payload.has("ratio")) {
                        ratio_value = payload.getString("ratio");
                    }
                    if (payload.has("view_all_show")) {
                        view_all_show_value = payload.getBoolean("view_all_show");
                    }
                    // View-all visibility is only set when a configuration exists; without one it
                    // keeps whatever state the holder already had.
                    if (view_all_show_value) {
                        holder.viewAllLayout.setVisibility(View.VISIBLE);
                    } else {
                        holder.viewAllLayout.setVisibility(View.GONE);
                    }
                }
            }

            holder.collectionsLayout.removeAllViews();

            // Base item width is half the screen less the top_margin_9 dimension;
            // currentVisibleItemPadding is the offset used for the first scroll position.
            int imageWidth = cartUtils.getScreenWidth() / 2 - (int) getResources().getDimension(R.dimen.top_margin_9);
            int currentVisibleItemPadding = (int) getResources().getDimension(R.dimen.top_margin_100);
            float ratio_height = 1f;
            float ratio_width = 1f;


            // A ratio "a:b" sets ratio_height to a and ratio_width to b; if the string is
            // malformed, the parse stops there and any value not yet parsed keeps its default of
            // 1.
            if (!TextUtils.isEmpty(ratio_value)) {
                try {
                    String[] ratio_value_float_array = ratio_value.split(":");
                    ratio_height = Float.parseFloat(ratio_value_float_array[0]);
                    ratio_width = Float.parseFloat(ratio_value_float_array[1]);

                    // 2:1 collections use narrower items and a smaller start offset
                    if (ratio_value.equals("2:1")) {
                        // For example, a base width of 400 becomes 300 here.
                        imageWidth = (int) (imageWidth * 0.75);
                        try {
                            currentVisibleItemPadding = (int) getResources().getDimension(R.dimen.top_margin_50);
                        } catch (Exception e) {

                        }

                    }
                } catch (Exception e) {

                }
            }

            // The chained assignment sets the container's height and also keeps it for the
            // adapter; for "2:1" with imageWidth 300, this is 1 * 300 = 300.
            int collectionHeight = holder.collectionsLayout.getLayoutParams().height = (int) (ratio_width * imageWidth);

            // A new RecyclerView is inflated on every bind, so scroll listeners added below never
            // build up on a reused one.
            View recyclerview_view = getLayoutInflater().inflate(R.layout.recyclerview_1, null);
            RecyclerView product_recycler_view = (RecyclerView) recyclerview_view.findViewById(R.id.product_recyclerview);
            LinearLayoutManager linearLayoutManager = new LinearLayoutManager(activity, LinearLayoutManager.HORIZONTAL, false);
            // Set before the adapter is attached, this position is held and applied on the first
            // layout, so the list opens on item 1 offset by the padding.
            linearLayoutManager.scrollToPositionWithOffset(1, currentVisibleItemPadding);
            product_recycler_view.setLayoutManager(linearLayoutManager);
            product_recycler_view.setHasFixedSize(true);
            // The adapter gets the trimmed list, the corner value, the height minus 30, and
            // imageWidth times the first ratio number (300 * 2 = 600 for "2:1").
            ProductRowAdapter productRowAdapter = new ProductRowAdapter(featureitemModelArrayList, corner_value, collectionHeight - 30, (int) (imageWidth * ratio_height));
            product_recycler_view.setAdapter(productRowAdapter);
            holder.collectionsLayout.addView(recyclerview_view);


            // "bottom_overlap" pins the dots over the bottom edge of the collection, centred, with
            // a top_margin_10 gap; "bottom" leaves them in the holder's own position and brings
            // them to the front.
            if (!TextUtils.isEmpty(indicator_position_value)) {
                switch (indicator_position_value) {
                    case "bottom_overlap":
                        holder.indicatorLayout.setVisibility(View.VISIBLE);
                        RelativeLayout.LayoutParams params =
                                new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                        params.removeRule(RelativeLayout.BELOW);
                        params.bottomMargin = (int) activity.getResources().getDimension(R.dimen.top_margin_10);
                        params.addRule(RelativeLayout.ALIGN_BOTTOM, holder.collectionsLayout.getId());
                        params.addRule(RelativeLayout.CENTER_HORIZONTAL);
                        holder.indicatorLayout.setLayoutParams(params);
                        // Index 1 is highlighted first to match the initial scroll to item 1.
                        addPageIndicators(holder.indicatorLayout, limitSize, 1);
                        break;
                    case "bottom":
                        holder.indicatorLayout.setVisibility(View.VISIBLE);
                        addPageIndicators(holder.indicatorLayout, limitSize, 1);
                        holder.indicatorLayout.bringToFront();
                }
                // Any non-empty indicator value, even one matching neither case, resets
                // bannerLayout to full width with no margins.
                RelativeLayout.LayoutParams params =
                        new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                params.setMargins(0, 0, 0, 0);
                holder.bannerLayout.setLayoutParams(params);
            }


            // The check reads the view's current state, so dots made visible by an earlier bind of
            // this holder also get the listener.
            if (holder.indicatorLayout.getVisibility() == View.VISIBLE) {

                // The effectively final copy lets the anonymous listener capture the trimmed size.
                int finalLimitSize = limitSize;

                product_recycler_view.addOnScrollListener(new RecyclerView.OnScrollListener() {
                    @Override
                    public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                        super.onScrollStateChanged(recyclerView, newState);
                        if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                            // When scrolling stops, the last fully visible item is highlighted; if
                            // no item is fully visible, the result is -1 and no dot is lit.
                            int currentVisibleItem = ((LinearLayoutManager) recyclerView.getLayoutManager()).findLastCompletelyVisibleItemPosition();

                            addPageIndicators(holder.indicatorLayout, finalLimitSize, currentVisibleItem);
                        }
                    }

                    @Override
                    public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                        super.onScrolled(recyclerView, dx, dy);

                    }
                });
            }

        } catch (Exception e) {
            // On any failure, both the collection and its dots are hidden so a half-built row is
            // not shown.
            holder.collectionsLayout.setVisibility(View.GONE);
            holder.indicatorLayout.setVisibility(View.GONE);
            new ErrorReportTask(activity, e,
                    ErrorConstants.ERROR_TYPE_CAUGHT,
                    ErrorConstants.LEVEL_MEDIUM,
                    getClass().getSimpleName()).execute();
        }
    }
}
