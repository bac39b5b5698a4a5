/*
 * Builds the home screen's banner and collection rows from LayoutModel data. Each populate method
 * inflates one image view per BannerModel that has a non-empty URL, sizes it from containerHeight
 * or the screen width, loads the image, and wires a click that passes the banner and its position
 * to handleBannerClick. Banner rows split the width evenly by weight and may nest child layouts
 * recursively, while collection rows cap the count at the model's limit and pick a template by
 * layout id. Image loading falls back from a first request to a ResizeTransformation retry and
 * then to a placeholder drawable. A MessageHandler routes incoming messages by code to the
 * product, collection and limespot handlers.
 */
package ecommerce.plobalapps.preview.fragments;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import ecommerce.plobalapps.preview.R;
import ecommerce.plobalapps.preview.cache.AppDetailsProvider;
import java.util.ArrayList;
import plobalapps.android.baselib.ImageLoaderFactory;
import plobalapps.android.baselib.ResizeTransformation;
import plobalapps.android.baselib.model.BannerModel;
import plobalapps.android.baselib.model.LayoutModel;

public class HomeFragment3 extends BaseFragment {


    /**
     * Message codes compared against Message.what in MessageHandler; any other code goes to the
     * base Handler.
     */
    private static final int HANDLE_PRODUCTS = 59;
    private static final int HANDLE_COLLECTIONS = 55;
    private static final int HANDLE_LIMESPOT = 10;
    private RelativeLayout containerLayout;
    public ArrayList<LayoutModel> layoutModels;

    /**
     * Base height in pixels for every image row; both populate methods read it, so it must be set
     * before they run, and a value of zero gives zero-height images.
     */
    private int containerHeight;

    boolean isLoading = false;

    public boolean isRefreshing = false;
    public boolean isEmpty = false;

    private boolean adEnabled;

    private AppDetailsProvider adapter;
    /**
     * Used to obtain the LayoutInflater, so it must be non-null before either populate method
     * runs.
     */
    private Context context;


    int containerMarginBottomValue = 0;


    /**
     * Dispatches on message.what to the matching handler method; unknown codes go to Handler's own
     * handleMessage, which does nothing by default.
     */
    private class MessageHandler extends Handler {
        @Override
        public void handleMessage(Message message) {
            switch (message.what) {
                case HANDLE_PRODUCTS:
                    handleProductListMessage(message);
                    break;
                case HANDLE_COLLECTIONS:
                    handleCollectionMessage(message);
                    break;
                case HANDLE_LIMESPOT:
                    handleLimespotMessage(message);
                    break;
                default:
                    super.handleMessage(message);
                    break;
            }
        }
    }

    /**
     * Fills layout with one horizontal row per leaf LayoutModel. When the model has child layouts,
     * it recurses into each with isNestedBanner false and ignores its own list, so every child
     * adds its own row. The layout is not cleared first, so each call appends to what is already
     * there.
     */
    private void populateBannerLayout(LinearLayout layout, LayoutModel layoutModel, boolean isNestedBanner) {
        layout.setVisibility(View.VISIBLE);
        LayoutInflater inflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        int screenwidth = getResources().getDisplayMetrics().widthPixels;

        final com.g.b.t picasso = ImageLoaderFactory.getImageLoader(getContext());


        if (layoutModel.getLayoutModels() != null && layoutModel.getLayoutModels().size() > 0) {
            // Nested layouts are rendered one after another into the same container
            for (int i = 0; i < layoutModel.getLayoutModels().size(); i++) {
                populateBannerLayout(layout, (LayoutModel) layoutModel.getLayoutModels().get(i), false);

            }
        } else {

            // Integer division: with containerHeight 803, tempHeight is 200; a limit of 2 gives
            // 400 px, and a limit of zero or below keeps 200.
            int tempHeight = (containerHeight) / 4;
            int height = 0;
            if (layoutModel.getLimit() > 0) {
                height = tempHeight * layoutModel.getLimit();
            } else {
                height = tempHeight;
            }

            LinearLayout outLayout = new LinearLayout(hostContext);
            LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            outLayout.setLayoutParams(param);
            outLayout.setOrientation(LinearLayout.HORIZONTAL);

            ArrayList<BannerModel> bannerModels = layoutModel.getList();

            if (bannerModels != null && bannerModels.size() > 0) {
                // Each view gets weight 1 against a sum equal to the list size, so four banners
                // take a quarter of the width each; entries skipped for an empty URL still count
                // in that sum.
                outLayout.setWeightSum(bannerModels.size());
                for (int j = 0; j < bannerModels.size(); j++) {
                    final BannerModel model = bannerModels.get(j);

                    final String bannerUrl = model.getBanner_url();
                    // Banners without a URL get no view and no click handler.
                    if (!TextUtils.isEmpty(bannerUrl)) {
                        View view = inflater.inflate(R.layout.shelf_image_layout, null);
                        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                                LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                        layoutParams.weight = 1;

                        view.setLayoutParams(layoutParams);

                        final ImageView iv = (ImageView) view.findViewById(R.id.popular_offer_1);
                        final int imageHeight = height;
                        // The loop index is stored as the tag so the click listener can recover
                        // the banner's position.
                        view.setTag(j);
                        iv.getLayoutParams().height = imageHeight;
                        // Banners whose image type is gif go through the Glide chain with the
                        // placeholder drawable; all others go through the loader held in picasso
                        // with imageHeight passed along.
                        if (!TextUtils.isEmpty(model.getImage_type()) && model.getImage_type().equals("gif")) {
                            com.bumptech.glide.b_2.a(this)
                                    .a(bannerUrl)
                                    .c(30000)
                                    .b(R.drawable.icon_product_no_image)
                                    .a(com.bumptech.glide.load.b.j.e)
                                    .a(iv);
                        } else {
                            picasso.a(bannerUrl).a(0, imageHeight).a(iv, new com.g.b.e_2() {
                                @Override
                                public void onSuccess() {

                                }

                                @Override
                                public void onError() {
                                    // Retry with a resizing transformation before showing the placeholder
                                    if (isAdded()) {
                                        // isAdded guards the retry because this error callback can
                                        // arrive after the fragment has been detached, when
                                        // hostContext can no longer be relied on.
                                        picasso.a(bannerUrl).a(new ResizeTransformation(hostContext, screenwidth, imageHeight)).a(iv, new com.g.b.e_2() {
                                            @Override
                                            public void onSuccess() {

                                            }

                                            @Override
                                            public void onError() {
                                                // Both attempts failed, so the placeholder drawable
                                                // is shown instead.
                                                iv.setImageResource(R.drawable.icon_product_no_image);
                                            }
                                        });
                                    }
                                }
                            });
                        }

                        view.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                int index = 0;
                                try {
                                    // Reads back the index stored by setTag(j); model is captured
                                    // per iteration, so each view reports its own banner.
                                    index = Integer.parseInt(view.getTag().toString());
                                } catch (Exception ex) {
                                    // falls back to the first banner
                                }
                                handleBannerClick(getString(R.string.tag_type_promo), model, index);

                            }
                        });
                        // Nested banners skip the row and go straight into layout; the recursive
                        // call always passes false, so only an outside caller passing true reaches
                        // this branch.
                        if (isNestedBanner) {
                            layout.addView(view);
                        } else {
                            outLayout.addView(view);
                        }
                    }

                }
                if (!isNestedBanner) {
                    layout.addView(outLayout);
                }
            } else {

                // A leaf with no banners hides the whole layout, even if earlier siblings have
                // already added rows to it.
                layout.setVisibility(View.GONE);
            }
        }
    }


    /**
     * Fills layout with up to getLimit() collection tiles, clearing it first; a null or empty list
     * hides the layout and returns before anything is removed.
     */
    private void populateCollectionLayout(LinearLayout layout, LayoutModel layoutModel) {

        ArrayList<BannerModel> bannerModels = layoutModel.getList();
        if (bannerModels != null && bannerModels.size() > 0) {
            layout.setVisibility(View.VISIBLE);
        } else {
            layout.setVisibility(View.GONE);
            return;
        }

        layout.removeAllViews();

        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        int screenwidth = getResources().getDisplayMetrics().widthPixels;

        final com.g.b.t picasso = ImageLoaderFactory.getImageLoader(getContext());


        // Each tile's weight is 1/limit, so a limit of 3 gives about 0.333 each; with a limit of
        // zero or less the weight stays 0 and the loop below adds no tiles, even though the layout
        // is visible.
        float weight = 0;
        if (layoutModel.getLimit() > 0) {
            weight = 1.0f / layoutModel.getLimit();
        }
        // Stops at the smaller of limit and list size: limit 3 with 5 banners yields 3 tiles, and
        // limit 5 with 2 banners yields 2.
        for (int j = 0; j < layoutModel.getLimit() && j < bannerModels.size(); j++) {
            final BannerModel model = bannerModels.get(j);

            final String bannerUrl = model.getBanner_url();
            if (!TextUtils.isEmpty(bannerUrl)) {
                View view;
                    // Layout id "2" selects the circle template and shows the banner name;
                    // getLayout_id() is dereferenced directly, so it must not be null.
                    if (layoutModel.getLayout_id().equalsIgnoreCase("2")) {
                        view = inflater.inflate(R.layout.home_page_new_collection_image_layout_for_circle, null);
                    } else {
                        view = inflater.inflate(R.layout.home_page_new_collection_image_layout, null);
                    }

                    TextView textView = (TextView) view.findViewById(R.id.home_page_collection_image_layout_textView);
                    // Circle layout shows the banner name
                    if (layoutModel.getLayout_id().equalsIgnoreCase("2")) {
                        textView.setText(model.getBanner_name());
                        textView.setVisibility(View.VISIBLE);
                    }

                LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                layoutParams.weight = weight;   // with a limit of 1 the single collection takes the full width

                view.setLayoutParams(layoutParams);

                final ImageView iv = (ImageView) view.findViewById(R.id.popular_offer_1);
                view.setTag(j);
                // Default height is containerHeight minus the bottom-margin dimension, truncated
                // to int. It is set on the view only for id "1", but for every id other than
                // square it is still the height passed to the loaders.
                int height = containerHeight - (int) hostContext.getResources().getDimension(R.dimen.home_layout_2_margin_bottom);

                // If layout id = 1 then the height = container height - margin
                if (layoutModel.getLayout_id().equalsIgnoreCase("1")) {
                    iv.getLayoutParams().height = height;
                } else if (layoutModel.getLayout_id().equalsIgnoreCase("square")) {
                    // Square layout: height = screen width - both margins
                    int squareScreenHeight = screenwidth - ((int) hostContext.getResources().getDimension(R.dimen.home_layout_2_margin_bottom) + (int) hostContext.getResources().getDimension(R.dimen.home_layout_2_margin_bottom));
                    // If the margin dimension resolves to 24 px on a 1080 px wide screen, the
                    // square height is 1080 - (24 + 24) = 1032.
                    height = squareScreenHeight;
                    iv.getLayoutParams().height = squareScreenHeight;
                }
                // Copied into a final local so the loader error callbacks below can read it.
                final int imageHeight = height;
                if (!TextUtils.isEmpty(model.getImage_type()) && model.getImage_type().equals("gif")) {
                    com.bumptech.glide.b_2.a(this)
                            .a(bannerUrl)
                            .c(30000)
                            .b(R.drawable.icon_product_no_image)
                            .a(com.bumptech.glide.load.b.j.e)
                            .a(iv);
                } else {
                    // Same fallback as the banner rows: the first request, then a
                    // ResizeTransformation retry while the fragment is attached, then the
                    // placeholder drawable.
                    picasso.a(bannerUrl).a(0, imageHeight).a(iv, new com.g.b.e_2() {
                        @Override
                        public void onSuccess() {

                        }

                        @Override
                        public void onError() {
                            // Retry with a resizing transformation before showing the placeholder
                            if (isAdded()) {
                                picasso.a(bannerUrl).a(new ResizeTransformation(hostContext, screenwidth, imageHeight)).a(iv, new com.g.b.e_2() {
                                    @Override
                                    public void onSuccess() {

                                    }

                                    @Override
                                    public void onError() {
                                        iv.setImageResource(R.drawable.icon_product_no_image);
                                    }
                                });
                            }
                        }
                    });
                }

                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        int index = 0;
                        try {
                            index = Integer.parseInt(view.getTag().toString());
                        } catch (Exception ex) {
                            // falls back to the first banner
                        }
                        handleBannerClick(getString(R.string.tag_type_promo), model, index);

                    }
                });

                // Tiles with an empty URL are skipped, so fewer than limit tiles can appear while
                // each still keeps weight 1/limit.
                layout.addView(view);
            }

        }

    }
}
