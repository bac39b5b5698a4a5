/*
 * Renders the home screen as a RecyclerView of LayoutModel rows. Each row's view type picks how
 * LayoutAdapter binds it: collection strips, web content, auto-scrolling banners, product lists in
 * five arrangements, grids, sections, tab and collection banners, and rows fetched from a URL.
 * Binding reads the row's limit, colour, layout_id and extra_details, then sets visibility,
 * margins and orientation. Product rows then start their own loads through fragment methods, whose
 * replies reach MessageHandler and are routed by `what`. Binding shares state through
 * layoutModels, emptyPositionCount, adapterByPosition, containerHeight and bottomMargin, and
 * product headers open ProductActivity.
 */
package ecommerce.plobalapps.preview.fragments;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import com.kcode.autoscrollviewpager.view.AutoScrollViewPager;
import com.yarolegovich.discretescrollview.DSVOrientation;
import ecommerce.plobalapps.preview.R;
import ecommerce.plobalapps.preview.activities.ProductActivity;
import ecommerce.plobalapps.preview.cache.AppDetailsProvider;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import org.json.JSONObject;
import plobalapps.android.baselib.utils.AppConfig;
import plobalapps.android.baselib.model.BannerModel;
import plobalapps.android.baselib.model.LayoutModel;

// Home screen fragment that shows the configured layout rows.
public class HomeLayoutFragment extends BaseFragment {

    /**
     * Written while binding product rows (view types 3, 8, 19 and 4): the holder whose
     * innerAdapter was just set, keyed by String.valueOf of the adapter position. Rebinding a
     * position replaces its entry, and a row with an unknown layout_id stores nothing. put is
     * called on it directly, so it must be non-null before any such row binds.
     */
    private LinkedHashMap<String, LayoutAdapter.RowAdapterHolder> adapterByPosition;
    /**
     * Base pixel height for banner pagers. Plain banners use it whole, and dynamic shelves use a
     * quarter of it times the shelf multiplier.
     */
    private int containerHeight;
    private RelativeLayout containerLayout;
    private boolean adEnabled;
    /**
     * Rows in display order, read by adapter position in onBindViewHolder. The horizontal_grid
     * header click reads it again at click time through the holder's binding position.
     */
    public ArrayList<LayoutModel> layoutModels;
    private AppDetailsProvider appDetailsProvider;
    private LayoutAdapter adapter2;
    boolean isLoading = false;
    public boolean isRefreshing = false;
    public boolean isEmpty = false;
    // index of the first visible row; rows with limit 0 at the top move it forward
    private int emptyPositionCount = 0;
    /**
     * Pixel gap placed under most rows, passed straight into setMargins. It starts at 0, so rows
     * touch until it is assigned.
     */
    int bottomMargin = 0;

    /**
     * One callback shared by every banner adapter built during binding. It forwards the tapped
     * BannerModel and its position to handleBannerClick, tagged with the banner-type string
     * resource, so all banner taps take a single path.
     */
    private com.kcode.autoscrollviewpager.view.b_2.a_2 bannerListener = new com.kcode.autoscrollviewpager.view.b_2.a_2() {
        @Override
        public void a(int position, BannerModel bannerModel) {
            handleBannerClick(getString(R.string.tag_type_banner), bannerModel, position);
        }
    };

    /**
     * Routes messages on msg.what: 10 to handleProductListMessage, 55 to handleCollectionMessage
     * and 59 to handleLimespotMessage. Any other code falls through to the base Handler. Handling
     * runs on the thread whose Looper the handler is bound to.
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
     * Binding switches on holder.getItemViewType(), and each case casts the holder to a fixed
     * class. CollectionViewHolder serves types 0, 1, 6, 7, 10, 11, 13, 14, 16 and 18;
     * BannerViewHolder serves 2 and 12; RowAdapterHolder serves 3, 4, 8 and 19; GridHolder serves
     * 5. A holder of another class throws ClassCastException, which is caught only in cases 11 and
     * 18.
     */
    public class LayoutAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        private int cellPosition = 0;

        @Override
        public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {

            // Final because the click listeners created below capture it and read it later, when
            // the user taps.
            final LayoutModel layout = layoutModels.get(position);
            switch (holder.getItemViewType()) {
                // Everything in this case runs inside the try, so a wrong holder class, a cast of
                // the layout params or a failure in addWebView leaves the row half-bound instead
                // of ending the bind.
                case 11:
                    try {
                        CollectionViewHolder collectionViewHolder = (CollectionViewHolder) holder;
                        if (layout.getLimit() == 0) {
                            collectionViewHolder.collectionsLayout.setVisibility(View.GONE);
                            if (layout.getPosition() == emptyPositionCount)
                                emptyPositionCount++;
                        } else {
                            RelativeLayout.LayoutParams param = (RelativeLayout.LayoutParams) collectionViewHolder.collectionsLayout.getLayoutParams();
                            // The first visible row gets the home_layout_2_margin_bottom dimension
                            // as top margin; other rows get only bottomMargin beneath.
                            if (position == emptyPositionCount)
                                param.setMargins(0, (int) context.getResources().getDimension(R.dimen.home_layout_2_margin_bottom), 0, bottomMargin);
                            else
                                param.setMargins(0, 0, 0, bottomMargin);
                            collectionViewHolder.collectionsLayout.setLayoutParams(param);
                            collectionViewHolder.collectionsLayout.setOrientation(LinearLayout.VERTICAL);
                            // Children are cleared before addWebView, so a reused holder does not
                            // keep views built for an earlier row.
                            collectionViewHolder.collectionsLayout.removeAllViews();
                            addWebView(collectionViewHolder.collectionsLayout, layout, false);
                        }
                    } catch (Exception e) {
                        e.getMessage();
                    }
                    break;
                // Color.parseColor throws IllegalArgumentException for a string it cannot read,
                // and this case has no try, so a bad bg_color ends the bind here. An empty or null
                // colour keeps the current background.
                case 10:
                    CollectionViewHolder collectionViewHolder = (CollectionViewHolder) holder;
                    if (layout.getBg_color() != null && !TextUtils.isEmpty(layout.getBg_color())) {
                        collectionViewHolder.collectionsLayout.setBackgroundColor(Color.parseColor(layout.getBg_color()));
                    }
                    if (layout.getLimit() == 0) {
                        collectionViewHolder.collectionsLayout.setVisibility(View.GONE);
                        if (layout.getPosition() == emptyPositionCount)
                            emptyPositionCount++;
                    } else {
                        RelativeLayout.LayoutParams param = (RelativeLayout.LayoutParams) collectionViewHolder.collectionsLayout.getLayoutParams();
                        // Unlike the other strips, the first visible row here gets the dimension
                        // both above and below, rather than bottomMargin below.
                        if (position == emptyPositionCount)
                            param.setMargins(0, (int) context.getResources().getDimension(R.dimen.home_layout_2_margin_bottom), 0, (int) context.getResources().getDimension(R.dimen.home_layout_2_margin_bottom));
                        else
                            param.setMargins(0, 0, 0, bottomMargin);
                        collectionViewHolder.collectionsLayout.setLayoutParams(param);
                        collectionViewHolder.collectionsLayout.setOrientation(LinearLayout.VERTICAL);
                        // The old children are removed first, so populateBannerLayout always
                        // starts from an empty vertical LinearLayout.
                        collectionViewHolder.collectionsLayout.removeAllViews();
                        populateBannerLayout(collectionViewHolder.collectionsLayout, layout, true);
                    }
                    break;
                // Types 0, 1 and 7 share one binding and differ only in what
                // populateCollectionLayout does with the row. Only the first visible row gets its
                // params rewritten; other rows keep the params they already had.
                case 0:
                case 1:
                case 7:
                    CollectionViewHolder collectionHolder = (CollectionViewHolder) holder;
                    if (layout.getBg_color() != null && !TextUtils.isEmpty(layout.getBg_color())) {
                        collectionHolder.collectionsLayout.setBackgroundColor(Color.parseColor(layout.getBg_color()));
                    }
                    if (layout.getLimit() == 0) {
                        collectionHolder.collectionsLayout.setVisibility(View.GONE);
                        if (layout.getPosition() == emptyPositionCount)
                            emptyPositionCount++;
                    } else {
                        if (position == emptyPositionCount) {
                            RelativeLayout.LayoutParams param = (RelativeLayout.LayoutParams) collectionHolder.collectionsLayout.getLayoutParams();
                            // layout_id "2" gets the dimension on all four sides and a horizontal
                            // strip. Any other id gets a top margin only and a vertical strip.
                            // equalsIgnoreCase is called on the id, so a null layout_id throws
                            // here.
                            if (layout.getLayout_id().equalsIgnoreCase("2")) {
                                param.setMargins((int) context.getResources().getDimension(R.dimen.home_layout_2_margin_bottom),
                                        (int) context.getResources().getDimension(R.dimen.home_layout_2_margin_bottom),
                                        (int) context.getResources().getDimension(R.dimen.home_layout_2_margin_bottom),
                                        (int) context.getResources().getDimension(R.dimen.home_layout_2_margin_bottom));
                            } else {
                                param.setMargins(0, (int) context.getResources().getDimension(R.dimen.home_layout_2_margin_bottom), 0, 0);
                            }
                            collectionHolder.collectionsLayout.setLayoutParams(param);
                        }
                        if (layout.getLayout_id().equalsIgnoreCase("2")) {
                            collectionHolder.collectionsLayout.setOrientation(LinearLayout.HORIZONTAL);
                        } else {
                            collectionHolder.collectionsLayout.setOrientation(LinearLayout.VERTICAL);
                        }
                        populateCollectionLayout(collectionHolder.collectionsLayout, layout);
                    }
                    break;
                // Both banner types bind the same way; only a layout type of
                // "banner_dynamic_shelf" changes the sizing.
                case 2:
                case 12:
                    final BannerViewHolder bannerViewHolder = (BannerViewHolder) holder;
                    // Marking the holder non-recyclable keeps it, and the page listener added
                    // below, bound to this one row.
                    bannerViewHolder.setIsRecyclable(false);
                    if (layout.getBg_color() != null && !TextUtils.isEmpty(layout.getBg_color())) {
                        bannerViewHolder.bannerLayout.setBackgroundColor(Color.parseColor(layout.getBg_color()));
                    } else {
                        bannerViewHolder.bannerLayout.setBackgroundColor(ContextCompat.getColor(context, R.color.white_color));
                    }
                    // A zero limit hides only the pager and its dots. The bannerLayout keeps its
                    // background and still takes space from its own params.
                    if (layout.getLimit() == 0) {
                        bannerViewHolder.bannerPager.setVisibility(LinearLayout.GONE);
                        bannerViewHolder.indicatorLayout.setVisibility(View.GONE);
                        if (layout.getPosition() == emptyPositionCount)
                            emptyPositionCount++;
                    } else {
                        if (layout.getType().equals("banner_dynamic_shelf")) {
                            // Integer division sizes the shelf. Example: containerHeight 800 and
                            // shelf_multiplier 2 give 800 / 4 = 200 and then 400 pixels; 803 would
                            // also give 200 before scaling. The limit is non-zero here, so the
                            // multiplier applies to any positive limit, and a negative limit keeps
                            // the plain quarter height.
                            int height = containerHeight / 4;
                            if (layout.getLimit() > 0) {
                                height = height * layout.getShelf_multiplier();
                            }
                            bannerViewHolder.bannerPager.getLayoutParams().height = height;
                        } else {
                            // A "square" banner takes the display width in pixels as its height.
                            // Every other id uses containerHeight unchanged.
                            if (layout.getLayout_id().equalsIgnoreCase("square")) {
                                DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
                                int displayWidth = displayMetrics.widthPixels;
                                bannerViewHolder.bannerPager.getLayoutParams().height = displayWidth;
                            } else {
                                bannerViewHolder.bannerPager.getLayoutParams().height = containerHeight;
                            }
                        }
                        // extra_details is parsed as JSON. indicator_position "none" hides the
                        // dots. "bottom_overlap" gives the dots fresh wrap-content params that
                        // align them with the pager's bottom edge, centred, lifted by
                        // top_margin_2. Any other value, or a missing key, leaves the dots as they
                        // are, and malformed JSON is caught and dropped.
                        if (!TextUtils.isEmpty(layout.getExtra_details())) {
                            try {
                                JSONObject jsonObject = new JSONObject(layout.getExtra_details());
                                if (!jsonObject.isNull("indicator_position")) {
                                    switch (jsonObject.getString("indicator_position")) {
                                        case "none":
                                            bannerViewHolder.indicatorLayout.setVisibility(View.GONE);
                                            break;
                                        case "bottom_overlap":
                                            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                                            layoutParams.removeRule(RelativeLayout.BELOW);
                                            layoutParams.bottomMargin = (int) context.getResources().getDimension(R.dimen.top_margin_2);
                                            layoutParams.addRule(RelativeLayout.ALIGN_BOTTOM, bannerViewHolder.bannerPager.getId());
                                            layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
                                            bannerViewHolder.indicatorLayout.setLayoutParams(layoutParams);
                                            break;
                                    }
                                }
                            } catch (Exception e) {
                                e.getMessage();
                            }
                        }
                        // The timer string becomes an int. An empty string or one that
                        // Integer.parseInt rejects gives 0. The value is multiplied by 1000 before
                        // it reaches the pager, so "5" becomes 5000.
                        int timer;
                        if (!TextUtils.isEmpty(layout.getTimer())) {
                            try {
                                timer = Integer.parseInt(layout.getTimer());
                            } catch (Exception e) {
                                e.getMessage();
                                timer = 0;
                            }
                        } else {
                            timer = 0;
                        }

                        // New params replace whatever bannerLayout had: full width, wrap height
                        // and bottomMargin underneath, on every bind with a non-zero limit.
                        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                        params.setMargins(0, 0, 0, bottomMargin);
                        bannerViewHolder.bannerLayout.setLayoutParams(params);
                        // A new adapter is built on every bind from the context, this row and the
                        // shared bannerListener. Its single overridden method has an empty body.
                        com.kcode.autoscrollviewpager.view.b_2 bannerAdapter = new com.kcode.autoscrollviewpager.view.b_2(HomeLayoutFragment.this.context, layout, bannerListener) {
                            @Override
                            public void a(ImageView imageView, int layoutSize, BannerModel model) {
                            }

                        };
                        bannerViewHolder.bannerPager.a(bannerAdapter, timer * 1000);

                        bannerAdapter.a();


                        // The dots are first drawn as limit dots with the first one selected; a
                        // negative limit skips this.
                        if (layout.getLimit() > 0) {
                            updateIndicator(bannerViewHolder.indicatorLayout, layout.getLimit(), 0);
                        }

                        bannerAdapter.a.addOnPageChangeListener(new com.viewpagerindicator.a_2() {
                            @Override
                            public void onPageSelected(int position) {
                                // The selected dot is the page position modulo limit, so with a
                                // limit of 3, page 7 selects dot 1. A new listener is added on
                                // each bind of this row.
                                updateIndicator(bannerViewHolder.indicatorLayout, layout.getLimit(), position % layout.getLimit());
                            }

                            @Override
                            public void onPageScrollStateChanged(int state) {
                            }

                            @Override
                            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                            }
                        });
                    }
                    // The holder is stored as the root view's tag, so code holding only the view
                    // can get the holder back.
                    bannerViewHolder.rootView.setTag(bannerViewHolder);
                    break;
                // Types 3, 8 and 19 bind the same header, arrangement and progress state. They
                // differ only in the click extras and in which load call runs at the end.
                case 3:
                case 8:
                case 19:

                    RowAdapterHolder rowAdapterHolder = (RowAdapterHolder) holder;
                    if (layout.getBg_color() != null && !TextUtils.isEmpty(layout.getBg_color())) {
                        rowAdapterHolder.contentLayout.setBackgroundColor(Color.parseColor(layout.getBg_color()));
                    }
                    if (layout.getLimit() == 0) {
                        rowAdapterHolder.contentLayout.setVisibility(View.GONE);
                        if (layout.getPosition() == emptyPositionCount)
                            emptyPositionCount++;
                    } else {
                        // An empty or null name hides the title and leaves the header to the
                        // view-all label.
                        if (!TextUtils.isEmpty(layout.getName())) {
                            rowAdapterHolder.titleText.setVisibility(View.VISIBLE);
                            rowAdapterHolder.titleText.setText(layout.getName());
                        } else {
                            rowAdapterHolder.titleText.setVisibility(View.GONE);
                        }
                        // The label text comes from the "lable" key, spelled as stored. A blank
                        // label hides the view-all text, and a missing key leaves its visibility
                        // unchanged. A row with no extra_details object always shows the view-all
                        // text.
                        if (layout.getExtra_details_object() != null) {
                            try {
                                JSONObject jsonObject = layout.getExtra_details_object();
                                if (jsonObject.has("lable")) {
                                    if (!TextUtils.isEmpty(jsonObject.getString("lable"))) {
                                        rowAdapterHolder.viewAllText.setVisibility(View.VISIBLE);
                                        rowAdapterHolder.viewAllText.setText(jsonObject.getString("lable"));
                                    } else {
                                        rowAdapterHolder.viewAllText.setVisibility(View.GONE);
                                    }
                                }
                            } catch (Exception e) {
                                e.getMessage();
                            }
                        } else {
                            rowAdapterHolder.viewAllText.setVisibility(View.VISIBLE);
                        }
                        // The header row collapses only when there is neither a title nor a
                        // visible label. Nothing in this case sets it visible again.
                        if (TextUtils.isEmpty(layout.getName()) && rowAdapterHolder.viewAllText.getVisibility() == View.GONE) {
                            rowAdapterHolder.titleLayout.setVisibility(View.GONE);
                        }

                        // The first visible row gets the dimension on left, top and right, with
                        // bottomMargin below. The "1" and horizontal branches below replace
                        // contentLayout's params, so this margin lasts only for layout_id "2" and
                        // unknown ids.
                        if (position == emptyPositionCount) {
                            RelativeLayout.LayoutParams param = (RelativeLayout.LayoutParams) rowAdapterHolder.contentLayout.getLayoutParams();
                            int dimen = (int) context.getResources().getDimension(R.dimen.home_layout_2_margin_bottom);
                            param.setMargins(dimen, dimen, dimen, bottomMargin);
                            rowAdapterHolder.contentLayout.setLayoutParams(param);
                        }
                        // The view-more tap opens ProductActivity with the row's category model,
                        // name and ID, using the right-in/left-out transition. For view type 8 it
                        // also adds a tag, the source page and a new LayoutModel copied field by
                        // field. That copy carries limit, type, original limit, id, layout id,
                        // name, extra details, category model, position and timer, but not the
                        // product list or the colour.
                        rowAdapterHolder.viewMoreLayout.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                Intent intent = new Intent(context, ProductActivity.class);
                                intent.putExtra(getString(R.string.categorymodel), layout.getCategoryModel());
                                intent.putExtra(getString(R.string.title), layout.getName());
                                intent.putExtra("ID", layout.getId());
                                if (holder.getItemViewType() == 8) {
                                    intent.putExtra("TAG", "LIMESPOT");
                                    final LayoutModel layout1 = new LayoutModel();
                                    layout1.setLimit(layout.getLimit());
                                    layout1.setType(layout.getType());
                                    layout1.setOriginalLimit(layout.getOriginalLimit());
                                    layout1.setId(layout.getId());
                                    layout1.setLayout_id(layout.getLayout_id());
                                    layout1.setName(layout.getName());
                                    layout1.setExtra_details(layout.getExtra_details());
                                    layout1.setCategoryModel(layout.getCategoryModel());
                                    layout1.setPosition(layout.getPosition());
                                    layout1.setTimer(layout.getTimer());
                                    intent.putExtra("LIMESPOT", layout1);
                                    intent.putExtra("SOURCE PAGE", getString(R.string.tag_analytics_home));
                                }
                                startActivity(intent);
                                getActivity().overridePendingTransition(R.anim.shopify_right_in, R.anim.shopify_left_out);
                            }
                        });
                        // Clearing the product list sends cache-disabled rows to the null branch
                        // of the progress check below. That branch shows the spinner and content
                        // while the request runs.
                        if (layout.isCache_disabled()) {
                            layout.setProductModel(null);
                        }
                        // layout_id selects the arrangement. "1" is a two-column grid, "2" a
                        // single column, "horizontal_scroll" a horizontal list, "horizontal_grid"
                        // a horizontal grid with rowCount rows, and "horizontal_carousel" the
                        // centre-zoom scroller instead of the RecyclerView. Each branch stores its
                        // adapter in the holder and in adapterByPosition. An unknown id leaves the
                        // holder's previous setup in place.
                        switch (layout.getLayout_id()) {
                            case "1":
                                final ProductAdapter innerProductAdapter = new ProductAdapter(layout);
                                final GridLayoutManager gridLayoutManager = new GridLayoutManager(getActivity(), 2);
                                rowAdapterHolder.productRecyclerView.setLayoutManager(gridLayoutManager);
                                rowAdapterHolder.productRecyclerView.setHasFixedSize(true);
                                // Locale layout direction is applied only when a language is
                                // selected; the horizontal arrangements always force
                                // left-to-right.
                                if (AppConfig.configModel.getSelectedLanguage() != null) {
                                    rowAdapterHolder.productRecyclerView.setLayoutDirection(View.LAYOUT_DIRECTION_LOCALE);
                                }
                                rowAdapterHolder.productRecyclerView.setAdapter(innerProductAdapter);
                                rowAdapterHolder.centerZoomRecyclerView.setVisibility(View.GONE);
                                rowAdapterHolder.productRecyclerView.setVisibility(View.VISIBLE);
                                rowAdapterHolder.viewAllText.setVisibility(View.GONE);
                                rowAdapterHolder.viewAllLayout.setVisibility(View.VISIBLE);
                                // This branch checks the label again so it can also toggle
                                // viewMoreLayout. With no extra_details, view-more is shown while
                                // the label text stays hidden from the line above.
                                if (layout.getExtra_details_object() != null) {
                                    try {
                                        JSONObject jsonObject = layout.getExtra_details_object();
                                        if (jsonObject.has("lable")) {
                                            if (!TextUtils.isEmpty(jsonObject.getString("lable"))) {
                                                rowAdapterHolder.viewAllText.setVisibility(View.VISIBLE);
                                                rowAdapterHolder.viewMoreLayout.setVisibility(View.VISIBLE);
                                                rowAdapterHolder.viewAllText.setText(jsonObject.getString("lable"));
                                            } else {
                                                rowAdapterHolder.viewMoreLayout.setVisibility(View.GONE);
                                                rowAdapterHolder.viewAllText.setVisibility(View.GONE);
                                            }
                                        }
                                    } catch (Exception e) {
                                        e.getMessage();
                                    }
                                } else {
                                    rowAdapterHolder.viewMoreLayout.setVisibility(View.VISIBLE);
                                }
                                rowAdapterHolder.titleText.setTypeface(rowAdapterHolder.titleText.getTypeface(), Typeface.NORMAL);
                                RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                                rowAdapterHolder.productRecyclerView.setLayoutParams(params);

                                // Fresh params give the content the dimension on both sides, zero
                                // top and bottomMargin below. This drops any first-row top margin
                                // set earlier.
                                RelativeLayout.LayoutParams contentLayoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                                contentLayoutParams.setMargins((int) getResources().getDimension(R.dimen.home_layout_2_margin_bottom), 0, (int) getResources().getDimension(R.dimen.home_layout_2_margin_bottom), bottomMargin);
                                rowAdapterHolder.contentLayout.setLayoutParams(contentLayoutParams);


                                rowAdapterHolder.innerAdapter = innerProductAdapter;
                                adapterByPosition.put(String.valueOf(position), rowAdapterHolder);
                                break;
                            case "2":
                                rowAdapterHolder.centerZoomRecyclerView.setVisibility(View.GONE);
                                rowAdapterHolder.productRecyclerView.setVisibility(View.VISIBLE);
                                final ProductAdapter innerAdapter = new ProductAdapter(layout);
                                final GridLayoutManager layoutManager = new GridLayoutManager(getActivity(), 1);
                                rowAdapterHolder.productRecyclerView.setLayoutManager(layoutManager);
                                rowAdapterHolder.productRecyclerView.setHasFixedSize(true);
                                if (AppConfig.configModel.getSelectedLanguage() != null) {
                                    rowAdapterHolder.productRecyclerView.setLayoutDirection(View.LAYOUT_DIRECTION_LOCALE);
                                }
                                rowAdapterHolder.viewAllText.setVisibility(View.GONE);
                                rowAdapterHolder.productRecyclerView.setAdapter(innerAdapter);
                                rowAdapterHolder.innerAdapter = innerAdapter;
                                rowAdapterHolder.titleText.setTypeface(rowAdapterHolder.titleText.getTypeface(), Typeface.NORMAL);
                                adapterByPosition.put(String.valueOf(position), rowAdapterHolder);
                                break;
                            case "horizontal_scroll":
                                rowAdapterHolder.centerZoomRecyclerView.setVisibility(View.GONE);
                                rowAdapterHolder.productRecyclerView.setVisibility(View.VISIBLE);
                                final ProductAdapter horizontalProductAdapter = new ProductAdapter(layout, 1);
                                final LinearLayoutManager horizontalLayoutManager = new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false);
                                rowAdapterHolder.productRecyclerView.setLayoutManager(horizontalLayoutManager);
                                rowAdapterHolder.productRecyclerView.setHasFixedSize(true);
                                rowAdapterHolder.productRecyclerView.setLayoutDirection(View.LAYOUT_DIRECTION_LTR);
                                rowAdapterHolder.productRecyclerView.setAdapter(horizontalProductAdapter);
                                rowAdapterHolder.titleText.setTypeface(rowAdapterHolder.titleText.getTypeface(), Typeface.NORMAL);
                                rowAdapterHolder.viewAllText.setVisibility(View.GONE);
                                // The horizontal list wraps its width and gets top_margin_10 on
                                // the left and bottom and top_margin_5 on the right.
                                RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                                layoutParams.setMargins((int) context.getResources().getDimension(R.dimen.top_margin_10), 0, (int) context.getResources().getDimension(R.dimen.top_margin_5), (int) context.getResources().getDimension(R.dimen.top_margin_10));
                                rowAdapterHolder.productRecyclerView.setLayoutParams(layoutParams);

                                rowAdapterHolder.innerAdapter = horizontalProductAdapter;

                                rowAdapterHolder.viewAllLayout.setVisibility(View.GONE);
                                rowAdapterHolder.viewMoreLayout.setVisibility(View.GONE);

                                // Horizontal rows drop the side margins and keep only
                                // bottomMargin. When no colour is given, they set an explicit
                                // white background so a reused holder does not keep an earlier
                                // row's colour.
                                RelativeLayout.LayoutParams contendLayoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                                contendLayoutParams.setMargins(0, 0, 0, bottomMargin);
                                rowAdapterHolder.contentLayout.setLayoutParams(contendLayoutParams);
                                if (layout.getBg_color() != null && !TextUtils.isEmpty(layout.getBg_color())) {
                                    rowAdapterHolder.contentLayout.setBackgroundColor(Color.parseColor(layout.getBg_color()));
                                } else {
                                    rowAdapterHolder.contentLayout.setBackgroundColor(ContextCompat.getColor(context, R.color.white_color));
                                }

                                adapterByPosition.put(String.valueOf(position), rowAdapterHolder);

                                break;

                            case "horizontal_grid":
                                rowAdapterHolder.centerZoomRecyclerView.setVisibility(View.GONE);
                                rowAdapterHolder.productRecyclerView.setVisibility(View.VISIBLE);
                                final ProductAdapter horizontalProductAdapter_2 = new ProductAdapter(layout);
                                // The row count becomes the number of grid rows stacked along the
                                // horizontal scroll. Any value of 1 or less, including 0 or a
                                // negative one, gives a single row, while 3 gives three.
                                int rowCount = 1;
                                if (layout.getRowCount() > 1) {
                                    rowCount = layout.getRowCount();
                                }
                                final GridLayoutManager horizontalLayoutManager_2 = new GridLayoutManager(context, rowCount, LinearLayoutManager.HORIZONTAL, false);
                                rowAdapterHolder.productRecyclerView.setLayoutManager(horizontalLayoutManager_2);
                                rowAdapterHolder.productRecyclerView.setHasFixedSize(true);
                                rowAdapterHolder.productRecyclerView.setLayoutDirection(View.LAYOUT_DIRECTION_LTR);
                                rowAdapterHolder.productRecyclerView.setAdapter(horizontalProductAdapter_2);
                                RelativeLayout.LayoutParams layoutParams_2 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                                layoutParams_2.setMargins((int) context.getResources().getDimension(R.dimen.top_margin_10), 0, (int) context.getResources().getDimension(R.dimen.top_margin_5), (int) context.getResources().getDimension(R.dimen.top_margin_10));
                                rowAdapterHolder.productRecyclerView.setLayoutParams(layoutParams_2);

                                // Horizontal grid and carousel titles are bold, and the other
                                // arrangements set the title style to NORMAL.
                                rowAdapterHolder.titleText.setTypeface(rowAdapterHolder.titleText.getTypeface(), Typeface.BOLD);

                                rowAdapterHolder.innerAdapter = horizontalProductAdapter_2;

                                rowAdapterHolder.viewAllLayout.setVisibility(View.GONE);
                                rowAdapterHolder.viewMoreLayout.setVisibility(View.GONE);

                                RelativeLayout.LayoutParams contendLayoutParams_2 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                                contendLayoutParams_2.setMargins(0, 0, 0, bottomMargin);
                                rowAdapterHolder.contentLayout.setLayoutParams(contendLayoutParams_2);
                                if (layout.getBg_color() != null && !TextUtils.isEmpty(layout.getBg_color())) {
                                    rowAdapterHolder.contentLayout.setBackgroundColor(Color.parseColor(layout.getBg_color()));
                                } else {
                                    rowAdapterHolder.contentLayout.setBackgroundColor(ContextCompat.getColor(context, R.color.white_color));
                                }

                                // Unlike the other listeners, this one looks up the model again
                                // through getBindingAdapterPosition at tap time, so it follows
                                // whichever row the holder shows when tapped. The extras are built
                                // the same way as in the view-more listener.
                                rowAdapterHolder.titleLayout.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {

                                        LayoutModel collectionViewModel = layoutModels.get(holder.getBindingAdapterPosition());
                                        Intent intent = new Intent(context, ProductActivity.class);
                                        intent.putExtra(getString(R.string.categorymodel), collectionViewModel.getCategoryModel());
                                        intent.putExtra(getString(R.string.title), collectionViewModel.getName());
                                        intent.putExtra("ID", collectionViewModel.getId());
                                        if (holder.getItemViewType() == 8) {
                                            intent.putExtra("TAG", "LIMESPOT");
                                            final LayoutModel layout1 = new LayoutModel();
                                            layout1.setLimit(collectionViewModel.getLimit());
                                            layout1.setType(collectionViewModel.getType());
                                            layout1.setOriginalLimit(collectionViewModel.getOriginalLimit());
                                            layout1.setId(collectionViewModel.getId());
                                            layout1.setLayout_id(collectionViewModel.getLayout_id());
                                            layout1.setName(collectionViewModel.getName());
                                            layout1.setExtra_details(collectionViewModel.getExtra_details());
                                            layout1.setCategoryModel(collectionViewModel.getCategoryModel());
                                            layout1.setPosition(collectionViewModel.getPosition());
                                            layout1.setTimer(collectionViewModel.getTimer());
                                            intent.putExtra("LIMESPOT", layout1);
                                            intent.putExtra("SOURCE PAGE", getString(R.string.tag_analytics_home));
                                        }
                                        startActivity(intent);
                                        getActivity().overridePendingTransition(R.anim.shopify_right_in, R.anim.shopify_left_out);
                                    }
                                });

                                adapterByPosition.put(String.valueOf(position), rowAdapterHolder);

                                break;

                            case "horizontal_carousel":

                                final ProductAdapter carouselProductAdapter = new ProductAdapter(layout);
                                // The carousel swaps visibility so that only the centre-zoom
                                // scroller shows. Items move with a 150 ms transition, and the
                                // initial item comes from the row's selected position.
                                rowAdapterHolder.productRecyclerView.setVisibility(View.GONE);
                                rowAdapterHolder.centerZoomRecyclerView.setVisibility(View.VISIBLE);
                                rowAdapterHolder.titleText.setTypeface(rowAdapterHolder.titleText.getTypeface(), Typeface.BOLD);
                                rowAdapterHolder.centerZoomRecyclerView.setOrientation(DSVOrientation.HORIZONTAL);
                                rowAdapterHolder.centerZoomRecyclerView.setLayoutDirection(View.LAYOUT_DIRECTION_LTR);
                                rowAdapterHolder.centerZoomRecyclerView.setAdapter(carouselProductAdapter);
                                rowAdapterHolder.centerZoomRecyclerView.setItemTransitionTimeMillis(150);
                                rowAdapterHolder.centerZoomRecyclerView.setItemTransformer(new com.yarolegovich.discretescrollview.a.c_2.a_2()
                                        .a(0.8f)
                                        .a());
                                rowAdapterHolder.centerZoomRecyclerView.c(layout.getSelected_postion());

                                RelativeLayout.LayoutParams layoutParams_3 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);

                                rowAdapterHolder.productRecyclerView.setLayoutParams(layoutParams_3);

                                rowAdapterHolder.innerAdapter = carouselProductAdapter;

                                rowAdapterHolder.viewAllLayout.setVisibility(View.GONE);
                                rowAdapterHolder.viewMoreLayout.setVisibility(View.GONE);

                                RelativeLayout.LayoutParams contendLayoutParams_3 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                                contendLayoutParams_3.setMargins(0, 0, 0, bottomMargin);
                                rowAdapterHolder.contentLayout.setLayoutParams(contendLayoutParams_3);
                                if (layout.getBg_color() != null && !TextUtils.isEmpty(layout.getBg_color())) {
                                    rowAdapterHolder.contentLayout.setBackgroundColor(Color.parseColor(layout.getBg_color()));
                                } else {
                                    rowAdapterHolder.contentLayout.setBackgroundColor(ContextCompat.getColor(context, R.color.white_color));
                                }
                                // The whole header opens ProductActivity for the carousel, using
                                // the row captured at bind time rather than a fresh lookup.
                                rowAdapterHolder.titleLayout.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        Intent intent = new Intent(context, ProductActivity.class);
                                        intent.putExtra(getString(R.string.categorymodel), layout.getCategoryModel());
                                        intent.putExtra(getString(R.string.title), layout.getName());
                                        intent.putExtra("ID", layout.getId());
                                        if (holder.getItemViewType() == 8) {
                                            intent.putExtra("TAG", "LIMESPOT");
                                            final LayoutModel layout1 = new LayoutModel();
                                            layout1.setLimit(layout.getLimit());
                                            layout1.setType(layout.getType());
                                            layout1.setOriginalLimit(layout.getOriginalLimit());
                                            layout1.setId(layout.getId());
                                            layout1.setLayout_id(layout.getLayout_id());
                                            layout1.setName(layout.getName());
                                            layout1.setExtra_details(layout.getExtra_details());
                                            layout1.setCategoryModel(layout.getCategoryModel());
                                            layout1.setPosition(layout.getPosition());
                                            layout1.setTimer(layout.getTimer());
                                            intent.putExtra("LIMESPOT", layout1);
                                            intent.putExtra("SOURCE PAGE", getString(R.string.tag_analytics_home));
                                        }
                                        startActivity(intent);
                                        getActivity().overridePendingTransition(R.anim.shopify_right_in, R.anim.shopify_left_out);
                                    }
                                });
                                adapterByPosition.put(String.valueOf(position), rowAdapterHolder);
                                break;
                            default:
                                break;
                        }
                        // Progress state follows the product list. An empty list shows the
                        // spinner, and a non-empty one hides it and shows the content. A null list
                        // changes the view only when caching is off, showing both spinner and
                        // content; otherwise earlier visibility stays.
                        if (layout.getProductModel() != null) {
                            if (layout.getProductModel().size() == 0) {
                                rowAdapterHolder.progressBar.setVisibility(View.VISIBLE);
                            } else {
                                rowAdapterHolder.progressBar.setVisibility(View.GONE);
                                rowAdapterHolder.contentLayout.setVisibility(View.VISIBLE);
                            }
                        } else {
                            if (layout.isCache_disabled()) {
                                rowAdapterHolder.progressBar.setVisibility(View.VISIBLE);
                                rowAdapterHolder.contentLayout.setVisibility(View.VISIBLE);
                            }
                        }
                        // A load is started on every bind, including when a row scrolls back into
                        // view. Type 8 goes to requestLimespotLayout. Type 19 goes to loadProducts
                        // with the holder and also hides view-more, overriding earlier settings.
                        // Everything else in this case, type 3, goes to requestCollectionProducts.
                        if (holder.getItemViewType() == 8) {
                            requestLimespotLayout(layout);
                        } else if (holder.getItemViewType() == 19) {
                            loadProducts(layout, rowAdapterHolder);
                            rowAdapterHolder.viewMoreLayout.setVisibility(View.GONE);

                        } else {
                            requestCollectionProducts(layout);
                        }
                    }
                    break;
                // Type 4 shares the holder with the product rows but always shows the name as the
                // title with view-more hidden. It has no colour, label or click setup, and ends
                // with requestProductsByIds.
                case 4:
                    rowAdapterHolder = (RowAdapterHolder) holder;
                    if (layout.getLimit() == 0) {
                        rowAdapterHolder.contentLayout.setVisibility(View.GONE);
                        if (layout.getPosition() == emptyPositionCount)
                            emptyPositionCount++;
                    } else {
                        if (position == emptyPositionCount) {
                            RelativeLayout.LayoutParams param = (RelativeLayout.LayoutParams) rowAdapterHolder.contentLayout.getLayoutParams();
                            int dimen = (int) context.getResources().getDimension(R.dimen.home_layout_2_margin_bottom);
                            param.setMargins(dimen, dimen, dimen, bottomMargin);
                            rowAdapterHolder.contentLayout.setLayoutParams(param);
                        }
                        rowAdapterHolder.titleText.setText(layout.getName());
                        rowAdapterHolder.viewMoreLayout.setVisibility(View.GONE);
                        // One adapter is built before the switch and used by "1", "2" and
                        // "horizontal_scroll"; the grid and carousel branches build their own.
                        ProductAdapter productAdapter = new ProductAdapter(layout);
                        switch (layout.getLayout_id()) {
                            case "1":
                                final GridLayoutManager gridLayoutManager = new GridLayoutManager(getActivity(), 2);
                                rowAdapterHolder.productRecyclerView.setLayoutManager(gridLayoutManager);
                                rowAdapterHolder.productRecyclerView.setHasFixedSize(true);
                                rowAdapterHolder.centerZoomRecyclerView.setVisibility(View.GONE);
                                rowAdapterHolder.productRecyclerView.setVisibility(View.VISIBLE);
                                rowAdapterHolder.viewAllText.setVisibility(View.GONE);
                                rowAdapterHolder.viewAllLayout.setVisibility(View.VISIBLE);
                                RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                                rowAdapterHolder.productRecyclerView.setLayoutParams(params);
                                RelativeLayout.LayoutParams contentLayoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                                contentLayoutParams.setMargins((int) getResources().getDimension(R.dimen.home_layout_2_margin_bottom), 0, (int) getResources().getDimension(R.dimen.home_layout_2_margin_bottom), bottomMargin);
                                rowAdapterHolder.contentLayout.setLayoutParams(contentLayoutParams);
                                // Rows for "1", "2" and "horizontal_scroll" are flagged as
                                // decorated on the model before their adapter is attached.
                                layout.setIs_item_decorated(true);
                                rowAdapterHolder.productRecyclerView.setAdapter(productAdapter);
                                rowAdapterHolder.innerAdapter = productAdapter;
                                adapterByPosition.put(String.valueOf(position), rowAdapterHolder);
                                break;
                            case "2":
                                rowAdapterHolder.centerZoomRecyclerView.setVisibility(View.GONE);
                                rowAdapterHolder.productRecyclerView.setVisibility(View.VISIBLE);
                                rowAdapterHolder.viewAllText.setVisibility(View.GONE);
                                final GridLayoutManager layoutManager = new GridLayoutManager(getActivity(), 1);
                                rowAdapterHolder.productRecyclerView.setLayoutManager(layoutManager);
                                rowAdapterHolder.productRecyclerView.setHasFixedSize(true);
                                layout.setIs_item_decorated(true);
                                rowAdapterHolder.productRecyclerView.setAdapter(productAdapter);
                                rowAdapterHolder.innerAdapter = productAdapter;
                                adapterByPosition.put(String.valueOf(position), rowAdapterHolder);
                                break;
                            // Unlike type 3, no locale direction is applied in this case;
                            // horizontal arrangements force left-to-right.
                            case "horizontal_scroll":
                                rowAdapterHolder.centerZoomRecyclerView.setVisibility(View.GONE);
                                rowAdapterHolder.productRecyclerView.setVisibility(View.VISIBLE);
                                LinearLayoutManager horizontalLayoutManager = new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false);
                                rowAdapterHolder.productRecyclerView.setLayoutManager(horizontalLayoutManager);
                                rowAdapterHolder.productRecyclerView.setHasFixedSize(true);
                                rowAdapterHolder.productRecyclerView.setLayoutDirection(View.LAYOUT_DIRECTION_LTR);
                                rowAdapterHolder.viewAllText.setVisibility(View.GONE);
                                layout.setIs_item_decorated(true);
                                RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                                layoutParams.setMargins((int) context.getResources().getDimension(R.dimen.top_margin_10), 0, (int) context.getResources().getDimension(R.dimen.top_margin_5), (int) context.getResources().getDimension(R.dimen.top_margin_10));
                                rowAdapterHolder.productRecyclerView.setLayoutParams(layoutParams);
                                rowAdapterHolder.productRecyclerView.setAdapter(productAdapter);
                                rowAdapterHolder.innerAdapter = productAdapter;
                                rowAdapterHolder.viewAllLayout.setVisibility(View.GONE);
                                RelativeLayout.LayoutParams contentLayoutParams_2 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                                contentLayoutParams_2.setMargins(0, 0, 0, bottomMargin);
                                rowAdapterHolder.contentLayout.setLayoutParams(contentLayoutParams_2);
                                if (layout.getBg_color() != null && !TextUtils.isEmpty(layout.getBg_color())) {
                                    rowAdapterHolder.contentLayout.setBackgroundColor(Color.parseColor(layout.getBg_color()));
                                } else {
                                    rowAdapterHolder.contentLayout.setBackgroundColor(ContextCompat.getColor(context, R.color.white_color));
                                }
                                adapterByPosition.put(String.valueOf(position), rowAdapterHolder);
                                break;
                            case "horizontal_grid":
                                rowAdapterHolder.centerZoomRecyclerView.setVisibility(View.GONE);
                                rowAdapterHolder.productRecyclerView.setVisibility(View.VISIBLE);
                                final ProductAdapter horizontalProductAdapter_2 = new ProductAdapter(layout);
                                int rowCount = 1;
                                if (layout.getRowCount() > 1) {
                                    rowCount = layout.getRowCount();
                                }
                                final GridLayoutManager horizontalLayoutManager_2 = new GridLayoutManager(context, rowCount, LinearLayoutManager.HORIZONTAL, false);
                                rowAdapterHolder.productRecyclerView.setLayoutManager(horizontalLayoutManager_2);
                                rowAdapterHolder.productRecyclerView.setHasFixedSize(true);
                                rowAdapterHolder.productRecyclerView.setLayoutDirection(View.LAYOUT_DIRECTION_LTR);
                                rowAdapterHolder.productRecyclerView.setAdapter(horizontalProductAdapter_2);
                                rowAdapterHolder.viewAllText.setVisibility(View.GONE);
                                RelativeLayout.LayoutParams layoutParams_2 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                                layoutParams_2.setMargins((int) context.getResources().getDimension(R.dimen.top_margin_10), 0, (int) context.getResources().getDimension(R.dimen.top_margin_5), (int) context.getResources().getDimension(R.dimen.top_margin_10));
                                rowAdapterHolder.productRecyclerView.setLayoutParams(layoutParams_2);

                                rowAdapterHolder.titleText.setTypeface(rowAdapterHolder.titleText.getTypeface(), Typeface.BOLD);

                                rowAdapterHolder.innerAdapter = horizontalProductAdapter_2;

                                rowAdapterHolder.viewAllLayout.setVisibility(View.GONE);
                                rowAdapterHolder.viewMoreLayout.setVisibility(View.GONE);

                                RelativeLayout.LayoutParams contendLayoutParams_3 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                                contendLayoutParams_3.setMargins(0, 0, 0, bottomMargin);
                                rowAdapterHolder.contentLayout.setLayoutParams(contendLayoutParams_3);
                                if (layout.getBg_color() != null && !TextUtils.isEmpty(layout.getBg_color())) {
                                    rowAdapterHolder.contentLayout.setBackgroundColor(Color.parseColor(layout.getBg_color()));
                                } else {
                                    rowAdapterHolder.contentLayout.setBackgroundColor(ContextCompat.getColor(context, R.color.white_color));
                                }
                                adapterByPosition.put(String.valueOf(position), rowAdapterHolder);
                                break;
                            case "horizontal_carousel":
                                final ProductAdapter carouselProductAdapter = new ProductAdapter(layout);
                                rowAdapterHolder.productRecyclerView.setVisibility(View.GONE);
                                rowAdapterHolder.centerZoomRecyclerView.setVisibility(View.VISIBLE);
                                rowAdapterHolder.viewAllText.setVisibility(View.GONE);
                                rowAdapterHolder.centerZoomRecyclerView.setLayoutDirection(View.LAYOUT_DIRECTION_LTR);
                                rowAdapterHolder.titleText.setTypeface(rowAdapterHolder.titleText.getTypeface(), Typeface.BOLD);
                                rowAdapterHolder.centerZoomRecyclerView.setOrientation(DSVOrientation.HORIZONTAL);
                                rowAdapterHolder.centerZoomRecyclerView.setAdapter(carouselProductAdapter);
                                rowAdapterHolder.centerZoomRecyclerView.setItemTransitionTimeMillis(150);
                                rowAdapterHolder.centerZoomRecyclerView.setItemTransformer(new com.yarolegovich.discretescrollview.a.c_2.a_2()
                                        .a(0.8f)
                                        .a());
                                RelativeLayout.LayoutParams layoutParams_3 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);

                                layoutParams_3.setMargins((int) context.getResources().getDimension(R.dimen.top_margin_10), 0, (int) context.getResources().getDimension(R.dimen.top_margin_5), (int) context.getResources().getDimension(R.dimen.top_margin_10));

                                rowAdapterHolder.productRecyclerView.setLayoutParams(layoutParams_3);

                                rowAdapterHolder.innerAdapter = carouselProductAdapter;

                                rowAdapterHolder.viewAllLayout.setVisibility(View.GONE);
                                rowAdapterHolder.viewMoreLayout.setVisibility(View.GONE);

                                RelativeLayout.LayoutParams contendLayoutParams_2 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                                contendLayoutParams_2.setMargins(0, 0, 0, bottomMargin);
                                rowAdapterHolder.contentLayout.setLayoutParams(contendLayoutParams_2);
                                if (layout.getBg_color() != null && !TextUtils.isEmpty(layout.getBg_color())) {
                                    rowAdapterHolder.contentLayout.setBackgroundColor(Color.parseColor(layout.getBg_color()));
                                } else {
                                    rowAdapterHolder.contentLayout.setBackgroundColor(ContextCompat.getColor(context, R.color.white_color));
                                }

                                adapterByPosition.put(String.valueOf(position), rowAdapterHolder);
                                break;
                            default:
                                break;
                        }
                        // Only a non-null product list changes the progress state here. There is
                        // no cache-disabled branch as in type 3.
                        if (layout.getProductModel() != null) {
                            if (layout.getProductModel().size() == 0) {
                                rowAdapterHolder.progressBar.setVisibility(View.VISIBLE);
                            } else {
                                rowAdapterHolder.progressBar.setVisibility(View.GONE);
                                rowAdapterHolder.contentLayout.setVisibility(View.VISIBLE);
                            }
                        }
                        requestProductsByIds(layout);
                    }
                    break;
                // A zero-limit grid still advances emptyPositionCount but is not hidden; the
                // populate methods receive it as is.
                case 5:
                    GridHolder gridHolder = (GridHolder) holder;
                    if (layout.getBg_color() != null && !TextUtils.isEmpty(layout.getBg_color())) {
                        gridHolder.horizontalLayout.setBackgroundColor(Color.parseColor(layout.getBg_color()));
                    }
                    if (layout.getLimit() == 0 && layout.getPosition() == emptyPositionCount) {
                        emptyPositionCount++;
                    }
                    // The id is matched exactly and case-sensitively, with the spelling
                    // "horizantal_large"; every other id, including a differently spelled one,
                    // gets the staggered grid.
                    if (layout.getLayout_id().equals("horizantal_large")) {
                        populateHorizontalLargeGrid(gridHolder, layout);
                    } else {
                        populateStaggeredGrid(gridHolder, layout);
                    }
                    break;
                // For the first visible row, layout_id "2" gets a top margin only, while other ids
                // also get bottomMargin below.
                case 6:
                    collectionViewHolder = (CollectionViewHolder) holder;
                    if (layout.getBg_color() != null && !TextUtils.isEmpty(layout.getBg_color())) {
                        collectionViewHolder.collectionsLayout.setBackgroundColor(Color.parseColor(layout.getBg_color()));
                    }
                    if (layout.getLimit() == 0) {
                        collectionViewHolder.collectionsLayout.setVisibility(View.GONE);
                        if (layout.getPosition() == emptyPositionCount)
                            emptyPositionCount++;
                    } else {
                        if (position == emptyPositionCount) {
                            RelativeLayout.LayoutParams param = (RelativeLayout.LayoutParams) collectionViewHolder.collectionsLayout.getLayoutParams();
                            if (layout.getLayout_id().equalsIgnoreCase("2")) {
                                param.setMargins(0, (int) context.getResources().getDimension(R.dimen.home_layout_2_margin_bottom), 0, 0);
                            } else {
                                param.setMargins(0, (int) context.getResources().getDimension(R.dimen.home_layout_2_margin_bottom), 0, bottomMargin);
                            }
                            collectionViewHolder.collectionsLayout.setLayoutParams(param);
                        }
                        // Any exception from populateSectionLayout is dropped, leaving the section
                        // as far as it got.
                        try {
                            populateSectionLayout(collectionViewHolder.collectionsLayout, layout);
                        } catch (Exception e) {
                        }
                    }
                    break;
                // Nested grids always get the dimension as bottom margin and no top margin,
                // whatever their position.
                case 16:
                    collectionViewHolder = (CollectionViewHolder) holder;
                    if (layout.getLimit() == 0) {
                        collectionViewHolder.collectionsLayout.setVisibility(View.GONE);
                        if (layout.getPosition() == emptyPositionCount)
                            emptyPositionCount++;
                    } else {
                        RelativeLayout.LayoutParams param = (RelativeLayout.LayoutParams) collectionViewHolder.collectionsLayout.getLayoutParams();
                        param.setMargins(0, 0, 0, (int) context.getResources().getDimension(R.dimen.home_layout_2_margin_bottom));
                        collectionViewHolder.collectionsLayout.setLayoutParams(param);
                        populateNestedGrid(collectionViewHolder, layout);
                    }
                    break;
                // A zero-limit tab banner is not hidden, and bindTabBanner runs for every row
                // regardless of its limit. This reverses the usual rule: the first visible row
                // gets no top margin, and later rows get the dimension above.
                case 13:
                    collectionViewHolder = (CollectionViewHolder) holder;
                    if (layout.getBg_color() != null && !TextUtils.isEmpty(layout.getBg_color())) {
                        collectionViewHolder.collectionsLayout.setBackgroundColor(Color.parseColor(layout.getBg_color()));
                    }
                    if (layout.getLimit() == 0) {
                        if (layout.getPosition() == emptyPositionCount)
                            emptyPositionCount++;
                    } else {
                        RelativeLayout.LayoutParams param = (RelativeLayout.LayoutParams) collectionViewHolder.collectionsLayout.getLayoutParams();
                        if (position == emptyPositionCount)
                            param.setMargins(0, 0, 0, bottomMargin);
                        else
                            param.setMargins(0, (int) context.getResources().getDimension(R.dimen.home_layout_2_margin_bottom), 0, bottomMargin);
                    }
                    bindTabBanner(collectionViewHolder, layout);
                    break;
                // For layout_id "2", the first visible row gets the dimension on all sides and a
                // horizontal strip; other ids get it above and below and a vertical strip. The
                // main banner area falls back to white when there is no colour.
                case 14:
                    collectionViewHolder = (CollectionViewHolder) holder;
                    if (layout.getLimit() == 0) {
                        collectionViewHolder.collectionsLayout.setVisibility(View.GONE);
                        if (layout.getPosition() == emptyPositionCount)
                            emptyPositionCount++;
                    } else {
                        if (position == emptyPositionCount) {
                            RelativeLayout.LayoutParams param = (RelativeLayout.LayoutParams) collectionViewHolder.collectionsLayout.getLayoutParams();
                            if (layout.getLayout_id().equalsIgnoreCase("2")) {
                                param.setMargins((int) context.getResources().getDimension(R.dimen.home_layout_2_margin_bottom),
                                        (int) context.getResources().getDimension(R.dimen.home_layout_2_margin_bottom),
                                        (int) context.getResources().getDimension(R.dimen.home_layout_2_margin_bottom),
                                        (int) context.getResources().getDimension(R.dimen.home_layout_2_margin_bottom));
                            } else {
                                param.setMargins(0, (int) context.getResources().getDimension(R.dimen.home_layout_2_margin_bottom),
                                        0, (int) context.getResources().getDimension(R.dimen.home_layout_2_margin_bottom));
                            }
                            collectionViewHolder.collectionsLayout.setLayoutParams(param);
                        }
                        if (layout.getLayout_id().equalsIgnoreCase("2")) {
                            collectionViewHolder.collectionsLayout.setOrientation(LinearLayout.HORIZONTAL);
                        } else {
                            collectionViewHolder.collectionsLayout.setOrientation(LinearLayout.VERTICAL);
                        }
                        if (layout.getBg_color() != null && !TextUtils.isEmpty(layout.getBg_color())) {
                            collectionViewHolder.mainBannerLayout.setBackgroundColor(Color.parseColor(layout.getBg_color()));
                        } else {
                            collectionViewHolder.mainBannerLayout.setBackgroundColor(ContextCompat.getColor(context, R.color.white_color));
                        }
                        bindCollectionBanner(collectionViewHolder, layout);
                    }
                    break;
                // Any exception here, from the cast, the network check or the load, is dropped and
                // the row stays empty.
                case 18:
                    try {
                        collectionViewHolder = (CollectionViewHolder) holder;
                        // load the row from its url only when a connection is available
                        if (networkChecker.isNetworkAvailable()) {
                            loadLayoutFromUrl(layout.getUrl(), position, collectionViewHolder);
                        } else {
                            // Offline, onLayoutsLoaded is called with null instead of a fetched
                            // result.
                            onLayoutsLoaded(null);
                        }
                    } catch (Exception e) {
                    }
                    break;
                default:
                    break;


            }
        }

        /**
         * Looks up five views by id. findViewById gives null for an id the inflated layout lacks,
         * so a case that uses such a field, such as mainBannerLayout in type 14, would throw on
         * that layout.
         */
        public class CollectionViewHolder extends RecyclerView.ViewHolder {
            LinearLayout collectionsLayout, indicatorLayout;
            RelativeLayout viewAllLayout;
            TextView viewAllText;
            RelativeLayout mainBannerLayout;

            public CollectionViewHolder(View v) {
                super(v);
                collectionsLayout = (LinearLayout) v.findViewById(R.id.home_screen_collections_LinearLayout);
                indicatorLayout = (LinearLayout) v.findViewById(R.id.indicator);
                viewAllLayout = (RelativeLayout) v.findViewById(R.id.view_all_layout);
                viewAllText = (TextView) v.findViewById(R.id.txt_view_all);
                mainBannerLayout = (RelativeLayout) v.findViewById(R.id.banner_main_relative_layout);
            }
        }

        /**
         * Holds only the strip whose background type 5 colours; the grid populate methods receive
         * the whole holder.
         */
        public class GridHolder extends RecyclerView.ViewHolder {
            LinearLayout horizontalLayout;

            public GridHolder(View v) {
                super(v);
                horizontalLayout = (LinearLayout) v.findViewById(R.id.home_staggered_view_horizontal_LinearLayout);
            }
        }

        /**
         * Holds no views. onBindViewHolder never casts to it, so any row given this holder must
         * carry a view type that reaches the default branch.
         */
        public class EmptyViewHolder extends RecyclerView.ViewHolder {
            public EmptyViewHolder(View v) {
                super(v);
            }
        }

        /**
         * rootView is kept for setTag, and bannerPager's id anchors the bottom_overlap indicator
         * rule.
         */
        public class BannerViewHolder extends RecyclerView.ViewHolder {
            View rootView;
            AutoScrollViewPager bannerPager;
            RelativeLayout bannerLayout;
            LinearLayout indicatorLayout;

            public BannerViewHolder(View view) {
                super(view);
                rootView = view;
                bannerPager = (AutoScrollViewPager) view.findViewById(R.id.pager);
                bannerLayout = (RelativeLayout) view.findViewById(R.id.banner_main_relative_layout);
                indicatorLayout = (LinearLayout) view.findViewById(R.id.indicator);

            }
        }
    }

}
