/*
 * Loads the rows of a home screen layout and fills them with products and banners. Each request
 * method puts the layout model into a bundle, adds a JSON list of metafield identifiers when there
 * are any, marks the model as sent and passes the bundle to sendRequest3 with a numeric code.
 * Answers come back as messages. MessageHandler routes each one by its what code to a handler,
 * which finds the row in rowHolders, updates or hides it and then calls checkLayoutsLoaded.
 * Limespot rows first need a token that has not expired; until one exists they wait in
 * pendingLayoutModels while a single shared token task runs. The code also builds a tabbed banner
 * pager, loads product images and decides from AppConfig whether variant options are shown.
 */
package ecommerce.plobalapps.preview.fragments;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import com.kcode.autoscrollviewpager.view.AutoScrollViewPager;
import com.shopify.buy3.Storefront;
import ecommerce.plobalapps.preview.R;
import ecommerce.plobalapps.preview.cache.AnalyticsLogger;
import ecommerce.plobalapps.shopify.api.limespot.LimespotApiTask;
import ecommerce.plobalapps.shopify.common.CartService;

import io.a.h_2;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import plobalapps.android.baselib.ResizeTransformation;
import plobalapps.android.baselib.callbacks.TaskCallback;
import plobalapps.android.baselib.customView.DotProgressBar;
import plobalapps.android.baselib.model.BannerModel;
import plobalapps.android.baselib.model.ImageInfo;
import plobalapps.android.baselib.model.LayoutModel;
import plobalapps.android.baselib.model.ProductModel;
import plobalapps.android.baselib.model.ProductOptions;
import plobalapps.android.baselib.model.Variant;
import plobalapps.android.baselib.utils.AppConfig;
import plobalapps.android.baselib.utils.Logger;

// Home page fragment: requests banner, collection and Limespot layout content and handles
// the responses that come back for those requests.
public class HomeLayoutFragment extends BaseFragment {

    /**
     * Identifiers for metafields. When the list is non-empty, every request bundle gets it as a
     * JSON string under "metafields", and Limespot product responses use it to call
     * loadMetafields.
     */
    private ArrayList<Storefront.HasMetafieldsIdentifier> metafieldIdentifiers;
    /**
     * Row holders keyed by the decimal string of a layout's position, for example "3" for position
     * 3. Response handlers look rows up with String.valueOf(getPosition()), so keys must be built
     * the same way.
     */
    private LinkedHashMap<String, LayoutAdapter.RowAdapterHolder> rowHolders;
    public ArrayList<LayoutModel> layoutModels;
    /**
     * Used by handleProductListMessage to load metafields for a row's products.
     */
    private ecommerce.plobalapps.preview.cache.AppDetailsProvider adapter;
    private Button button;
    private RelativeLayout relativeLayout;

    boolean isLoading = false;



    private CartService cartService;
    private boolean adEnabled;
    private String logTag="HomPgNew-";
    public boolean isRefreshing=false;
    public boolean isEmpty=false;
    /**
     * Counts rows that came back empty or failed, but only as an unbroken run starting at position
     * 0, because a row is counted only when its position equals the current count. For example,
     * empty responses for position 0 and then position 1 give 2. If position 1 arrives empty
     * before position 0, it is skipped, and position 0 then brings the count only to 1.
     */
    private int emptyPositionCount=0;
    /**
     * Limespot layouts waiting for a token. requestLimespotLayout adds to this list, and it is
     * drained in insertion order when the token task delivers a result.
     */
    private List<LayoutModel> pendingLayoutModels=new ArrayList<>();
    int currentIndex = 0;
    /**
     * Forwards a click on a tab banner page to handleBannerClick with the tab banner type tag.
     * Every pager adapter built in bindTabBanner receives this listener.
     */
    private com.kcode.autoscrollviewpager.view.b_2.a_2 bannerListener = new com.kcode.autoscrollviewpager.view.b_2.a_2() {
        @Override
        public void a(int position, BannerModel model) {
            handleBannerClick(getString(R.string.tag_type_banner), model, position);
        }
    };

    /**
     * Routes responses by their what code. 55 is the code sent by requestCollectionProducts and 59
     * the code sent by requestLimespotModel. Any other code goes to the base Handler.
     */
    private class MessageHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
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
                    break;
            }
        }
    }

    /**
     * Replaces the holder's content with one tab banner: a row of tab titles above a square pager,
     * where choosing a tab loads that child layout's banners into the pager. The pager's tag holds
     * the index of the selected tab, and that tag links the title selectors, the page listener and
     * the caption. Any exception while building is sent to ErrorReportTask and nothing is added to
     * the holder. This includes a division by zero when the tab list is empty.
     */
    private void bindTabBanner(final LayoutAdapter.CollectionViewHolder holder, final LayoutModel tabLayout) {

        try {

            final ArrayList<LayoutModel> layoutList = tabLayout.getLayoutModels();

            holder.collectionsLayout.removeAllViews();
            View bannerLayout = getLayoutInflater().inflate(
                    R.layout.viewtype_tab_banner, null);
            final TextView titleTextView = (TextView) bannerLayout
                    .findViewById(R.id.tab_banner_title_textView);
            final TextView selectedBannerTitleTextView = (TextView) bannerLayout
                    .findViewById(R.id.tab_banner_selected_banner_title_textView);
            final LinearLayout itemTitleLL = (LinearLayout) bannerLayout
                    .findViewById(R.id.tab_banner_item_title_linearLayout);
            final AutoScrollViewPager viewPager = (AutoScrollViewPager) bannerLayout
                    .findViewById(R.id.tab_banner_item_viewPager);
            ViewGroup.LayoutParams params = viewPager.getLayoutParams();
            // The height is set to the screen width so the pager is square.
            params.height = displayHelper.getScreenWidth();
            final ImageView startArrowImageView = (ImageView) bannerLayout
                    .findViewById(R.id.tab_banner_item_start_imageView);
            final ImageView endArrowImageView = (ImageView) bannerLayout
                    .findViewById(R.id.tab_banner_item_end_imageView);

            // To MaintainZ Order
            startArrowImageView.bringToFront();
            endArrowImageView.bringToFront();

            titleTextView.setText(tabLayout.getName());

            // Each title's width is an equal share of the screen minus a margin. For example, a
            // 1080 px screen with 3 tabs and a 36 px margin gives 360 - 36 = 324. The integer
            // division runs first, then the float margin is subtracted and the result is cast back
            // to int.
            int textViewMaxWidth = (int)
                    ((displayHelper.getScreenWidth() / layoutList.size())
                            - getResources().getDimension(R.dimen.top_margin_12));

            for (int i = 0; i < layoutList.size(); i++) {

                final LayoutModel layoutModel = layoutList.get(i);
                View titleLayout = getLayoutInflater().inflate(
                        R.layout.text_title, null);
                RelativeLayout textTitleRL = (RelativeLayout) titleLayout
                        .findViewById(R.id.text_title_RelativeLayout);
                TextView titleTV = (TextView) titleLayout
                        .findViewById(R.id.text_title_textView);
                titleTV.setMaxWidth(textViewMaxWidth);
                final TextView selectorTV = (TextView) titleLayout
                        .findViewById(R.id.text_title_selector_textView);

                titleTV.setText(layoutModel.getName());
                // This index tag is later copied onto the pager, so the pager records which tab is
                // selected.
                titleLayout.setTag(i);

                final AutoScrollViewPager subViewPager = viewPager;

                titleLayout.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View view) {
                        // Builds a new adapter for the tapped tab's layout. The pager restarts at
                        // page 0 and the caption shows that layout's first banner.
                        com.kcode.autoscrollviewpager.view.b_2 pagerAdapter = new com.kcode.autoscrollviewpager.view.b_2(context, layoutModel, bannerListener) {
                            @Override
                            public void a(ImageView iv, int position, BannerModel bannerModel) {

                            }



                        };

                        // Hide the selector of the previously selected title
                        try {
                            // The pager's tag holds the index of the previously selected tab, and
                            // that tab's selector is hidden before the new one is shown. The
                            // bounds check and the catch keep a stale or bad tag from stopping the
                            // switch.
                            if (subViewPager.getTag() != null) {

                                int previousSelected = (Integer) subViewPager
                                        .getTag();
                                if (previousSelected < (itemTitleLL
                                        .getChildCount())) {
                                    final View child = itemTitleLL
                                            .getChildAt(previousSelected);
                                    TextView selectorTextView = (TextView)
                                            child.findViewById(R.id.text_title_selector_textView);
                                    selectorTextView.setVisibility(View.INVISIBLE);
                                }
                            }
                        } catch (Exception e) {
                        }

                        subViewPager.a(pagerAdapter, 0);
                        selectorTV.setVisibility(View.VISIBLE);
                        pagerAdapter.a();
                        // This must run after the old selector is hidden, because that step reads
                        // the previous tag.
                        subViewPager.setTag(view.getTag());

                        selectedBannerTitleTextView
                                .setText(layoutModel.getList().get(0)
                                        .getBanner_name());
                    }

                });

                // The first tab is loaded without a click, so the pager has content and a tag from
                // the start. The back arrow starts dimmed to 0.3 and disabled because page 0 has
                // nothing before it.
                if (i == 0) { // Initialization of First Indicator

                    com.kcode.autoscrollviewpager.view.b_2 pagerAdapter = new com.kcode.autoscrollviewpager.view.b_2(
                            context, layoutModel, bannerListener) {
                        @Override
                        public void a(ImageView target,
                                                            int position, BannerModel model) {

                        }


                    };

                    viewPager.a(pagerAdapter, 0);
                    selectorTV.setVisibility(View.VISIBLE);
                    pagerAdapter.a();
                    viewPager.setTag(titleLayout.getTag());
                    startArrowImageView.setAlpha((float) .3);
                    startArrowImageView.setEnabled(false);

                    selectedBannerTitleTextView.setText(layoutModel.getList()
                            .get(0).getBanner_name());
                }

                itemTitleLL.addView(titleLayout);
            }

            final AutoScrollViewPager subViewPager = viewPager;

            subViewPager.getViewPager().addOnPageChangeListener(new com.viewpagerindicator.a_2() {

                @Override
                public void onPageScrollStateChanged(int state) {

                }


                @Override
                public void onPageScrolled(int arg0, float arg1,
                                           int arg2) {

                }
                @Override
                public void onPageSelected(int curPos) {

                    try {

                        // Without a tag no tab is selected, so the page change is ignored.
                        if (subViewPager.getTag() != null) {

                            int subPos = (Integer) subViewPager
                                    .getTag();

                            if (subPos < layoutList.size()) {
                                LayoutModel layoutModel = layoutList
                                        .get(subPos);

                                // The back arrow is dimmed and disabled only on page 0 and is
                                // fully shown on every later page.
                                if (curPos == 0) {
                                    startArrowImageView.setAlpha((float) .3);
                                    startArrowImageView.setEnabled(false);
                                } else {
                                    startArrowImageView.setAlpha((float) 1.0);
                                    startArrowImageView.setEnabled(true);
                                }
                                // The page index is reduced modulo the layout's limit to pick the
                                // banner whose name is shown. For example, limit 5 and page 7 give
                                // banner 2. A limit of 0 or a list that is too short throws, and
                                // the catch below leaves the caption unchanged.
                                int curPosition = curPos
                                        % layoutModel.getLimit();
                                selectedBannerTitleTextView.setText(layoutModel
                                        .getList().get(curPosition).getBanner_name());
                            }
                        }
                    } catch (Exception e) {
                    }
                }

            });

            // Moves the pager one page back from its current item. This arrow is disabled on page
            // 0.
            startArrowImageView.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    subViewPager.getViewPager().setCurrentItem(
                            subViewPager.getViewPager().getCurrentItem() - 1,
                            true);
                }
            });

            // Moves the pager one page forward from its current item. Nothing here ever disables
            // this arrow.
            endArrowImageView.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    subViewPager.getViewPager().setCurrentItem(
                            subViewPager.getViewPager().getCurrentItem() + 1,
                            true);
                }
            });
            // The banner is added only after every listener is set, so an exception above leaves
            // the cleared holder empty.
            holder.collectionsLayout.addView(bannerLayout);
        } catch (Exception e) {
            new plobalapps.android.baselib.utils.ErrorReportTask(
                    context,
                    e,
                    plobalapps.android.baselib.utils.ErrorConstants.CATEGORY,
                    plobalapps.android.baselib.utils.ErrorConstants.SUB_CATEGORY,
                    getClass().getSimpleName()).execute();
        }
    }

    /**
     * Sends a click on a staggered banner image to handleBannerClick with the staggered type tag
     * and the banner's position.
     */
    private void bindBannerClick(ImageView view, final BannerModel model, final int position) {
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                handleBannerClick(getString(R.string.tag_type_staggered), model, position);
            }
        });
    }




    /**
     * Sends a products-by-ids request with code 56, unless caching is allowed and a request for
     * this layout has already gone out. Both sent flags are set before sending, so a second call
     * for the same model is skipped until is_api_request_sent is cleared again.
     */
    private void requestProductsByIds(final LayoutModel layoutModel) {
        if(layoutModel.isCache_disabled() || !layoutModel.isIs_api_request_sent()){
            Bundle bundle = new Bundle();
            bundle.putParcelable("layout_model", layoutModel);
            layoutModel.setIs_request_sent(true);
            layoutModel.setIs_api_request_sent(true);
            if (this.metafieldIdentifiers != null && this.metafieldIdentifiers.size() > 0) {
                bundle.putString("metafields", toMetafieldsJson(this.metafieldIdentifiers).toString());
            }
            sendRequest3(56, bundle);
            Logger.log(logTag,"sendProductsIdsRequest : "+layoutModel.getId());
        }
    }
    /**
     * Requests a collection's products with code 55; handleCollectionMessage handles the answer.
     * The request is sent only when caching is disabled or no request has gone out yet. That
     * handler clears the two flags set here again, but clears the API flag only on failure.
     */
    private void requestCollectionProducts(final LayoutModel layoutModel) {

        if(layoutModel.isCache_disabled() ||  !layoutModel.isIs_api_request_sent() ){
            Bundle map = new Bundle();
            map.putString("TAG", "0");
            map.putParcelable("layout_model", layoutModel);
            if (this.metafieldIdentifiers != null && this.metafieldIdentifiers.size() > 0) {
                map.putString("metafields", toMetafieldsJson(this.metafieldIdentifiers).toString());
            }
            layoutModel.setIs_request_sent(true);
            layoutModel.setIs_api_request_sent(true);
            sendRequest3(55, map);
            Logger.log(logTag,"sendCollectionProductsRequest : "+layoutModel.getId());
        }

    }
    /**
     * Requests a Limespot layout once a token is usable, and does nothing when Limespot is
     * disabled. A token counts only if it is non-empty and the current time is before the stored
     * expiry; an absent expiry reads as 0, so it always counts as expired. Otherwise the model is
     * queued and at most one token task is started. The shared in-progress flag in AppConfig
     * guards this, so later calls only add to the queue.
     */
    private void requestLimespotLayout(final LayoutModel layoutModel) {
       if(AppConfig.LimespotConfig.isEnabled){
          boolean isPendingTokenMsg=true;
           long currentTimeInMillis=System.currentTimeMillis();
           long expTime=preferences.getLong("LIMESPOTEXPIRE_DATE",0);
           if(!TextUtils.isEmpty(AppConfig.LimespotConfig.token)){
              if(currentTimeInMillis<expTime){
                  isPendingTokenMsg=false;
                  requestLimespotModel(layoutModel);
              }
           }
           // The model is queued even when a token task is already running, so that task's result
           // also serves it.
           if(isPendingTokenMsg){
                pendingLayoutModels.add(layoutModel);
                if(!AppConfig.LimespotConfig.isTokenRequestInProgress){
                    AppConfig.LimespotConfig.isTokenRequestInProgress=true;
                    new LimespotApiTask(context.getApplicationContext())
                            .getObservable()
                            .a(io.a.a.b.a_2.a())
                            .b(io.a.i.a_2.c())
                            .a(new h_2() {

                                @Override
                                public void onError(Throwable e) {
                                    // The flag is cleared so the next call can start a new task.
                                    // Queued models stay in the list and are requested after a
                                    // later task succeeds.
                                    AppConfig.LimespotConfig.isTokenRequestInProgress=false;
                                }

                                @Override
                                public void onComplete() {
                                }

                                @Override
                                public void onSubscribe(io.a.b.b_2 d) {

                                }

                                @Override
                                public void onNext(Object o) {
                                    handleResult((Bundle) o);
                                }

                                public void handleResult(Bundle resultData) {
                                    // This only acts while the fragment is attached, since
                                    // requestLimespotModel reads string resources through the
                                    // fragment.
                                    if(isAdded()){
                                        AppConfig.LimespotConfig.isTokenRequestInProgress=false;
                                        for(int i=0;i<pendingLayoutModels.size();i++){
                                            LayoutModel pendingModel=pendingLayoutModels.get(i);
                                            requestLimespotModel(pendingModel);
                                        }
                                        // The queue is cleared after the loop, so each queued
                                        // model is requested once.
                                        pendingLayoutModels.clear();
                                        // Once the queue is flushed, an intent named
                                        // limespot_apicall_broadcast is passed on through a_2.
                                        Intent intent = new Intent("limespot_apicall_broadcast");
                                        androidx.i.a.a_2.a(context).a(intent);
                                    }
                                }


                            });
                }
           }
       }
    }
    /**
     * Builds the Limespot request with code 59. It carries the layout's id and, when present, its
     * extra details under the type key; handleProductListMessage reads the type back from the
     * response under that same key. The same sent-flag guard as the other requests applies.
     */
    private void requestLimespotModel(final LayoutModel layoutModel) {
        if(layoutModel.isCache_disabled() ||  !layoutModel.isIs_api_request_sent() ){
            Bundle map = new Bundle();
            map.putString("TAG", "LIMESPOT");
            if (!TextUtils.isEmpty(layoutModel.getExtra_details())) {
                map.putString(getString(R.string.type), layoutModel.getExtra_details());
            }
            map.putString("ID", layoutModel.getId());
            if (this.metafieldIdentifiers != null && this.metafieldIdentifiers.size() > 0) {
                map.putString("metafields", toMetafieldsJson(this.metafieldIdentifiers).toString());
            }
            map.putParcelable("layout_model", layoutModel);
            layoutModel.setIs_request_sent(true);
            layoutModel.setIs_api_request_sent(true);
            // Marks the home screen as the source screen for analytics.
            map.putString(getString(R.string.tag_analytics_macro_source_screen), getString(R.string.source_screen_home));
            sendRequest3(59, map);
        }

    }

    /**
     * Turns each identifier into a one-key object that maps namespace to key, keeping list order.
     * For example, namespace "custom" with key "size" gives [{"custom":"size"}]. If put throws, an
     * empty object is still appended, so the array length always equals the list size.
     */
    private JSONArray toMetafieldsJson(ArrayList<Storefront.HasMetafieldsIdentifier> metafieldIdentifiers) {
        JSONArray metafields = new JSONArray();
        for (Storefront.HasMetafieldsIdentifier identifier : metafieldIdentifiers) {
            JSONObject newObject = new JSONObject();
            try {
                newObject.put(identifier.getNamespace(),identifier.getKey());
            } catch (JSONException e) {
                e.printStackTrace();
            }
            Log.d("pdpexception7",newObject.toString());
            metafields.put(newObject);
        }
        return metafields;
    }

    /**
     * Lists the variant's option values as lines of "option name : value", pairing the two lists
     * by index. For example, options Size and Color with values M and Red give "\nSize : M\nColor
     * : Red". Each line starts with a newline, so a non-empty result begins with one. The result
     * is an empty string when either list is null or empty.
     */
    private String buildVariantOptionsText(ProductModel model, Variant variant) {
        String variantOptionsText = "";
        ArrayList<ProductOptions> optionsList = model.getOptionList();
        ArrayList<ProductOptions> variantOptionList = variant.getOptionList();
        if (variantOptionList!=null && optionsList!=null && variantOptionList.size() > 0 && optionsList.size() > 0){
            for (int i = 0; i < variantOptionList.size(); i++) {
                variantOptionsText = variantOptionsText + "\n" + optionsList.get(i).getName()+" : "+variantOptionList.get(i).getName();
            }
        }

        return variantOptionsText;
    }

    /**
     * Decides from AppConfig.variantDisplaySettings whether a product's variant options are shown,
     * returning true when the settings are absent or the type is unknown. "hide" gives false.
     * "hide_listed_options" hides only when every product option name appears in option_list.
     * "hide_single_variant" hides unless there are at least two variants. Any exception, such as
     * an absent type key, keeps the value held so far.
     */
    private boolean shouldShowVariantOptions(ProductModel model) {
        boolean shouldShowVariantOptions=true;

        if (AppConfig.variantDisplaySettings!=null){
            try {
                String type= AppConfig.variantDisplaySettings.getString("variant_options_display_type");
                switch (type) {
                    case "hide":
                        shouldShowVariantOptions=false;
                        break;
                    case "hide_listed_options":
                        if(!AppConfig.variantDisplaySettings.isNull("option_list")) {
                            JSONArray Js=AppConfig.variantDisplaySettings.getJSONArray("option_list");
                            // An empty or null option_list leaves the default, so options are
                            // shown.
                            if(Js.length()>0) {
                                // Hidden only when every option of the product is listed
                                boolean shouldHide = true;
                                ArrayList<ProductOptions> modelOptionList = model.getOptionList();
                                // A product with no options keeps shouldHide true, so its options
                                // are hidden.
                                if (modelOptionList != null && modelOptionList.size() > 0) {
                                    // The label lets the first unlisted option end the whole
                                    // search at once. For example, option_list ["Size"] with
                                    // product options Size and Color leaves Color unlisted, so
                                    // options are shown.
                                    outerloop: {
                                        for (int i = 0; i < modelOptionList.size(); i++) {
                                            ProductOptions option = modelOptionList.get(i);
                                            boolean isListed = false;
                                            for (int j = 0; j < Js.length(); j++) {
                                                String optionName = Js.getString(j);
                                                if (optionName.equals(option.getName())) {
                                                    isListed = true;
                                                    break;
                                                }
                                            }
                                            if (!isListed) {
                                                shouldHide = false;
                                                break  outerloop ;
                                            }
                                        }
                                    }
                                }
                                if(!shouldHide){
                                    shouldShowVariantOptions=true;
                                } else {
                                    shouldShowVariantOptions=false;
                                }
                            }
                        }
                        break;
                    case "hide_single_variant":
                        if(model.getVariantList()!=null && model.getVariantList().size()>=2 ){
                            shouldShowVariantOptions=true;
                        } else {
                            shouldShowVariantOptions=false;
                        }
                        break;
                    default:
                        shouldShowVariantOptions= true;
                        break;
                }
            } catch (Exception e) {

            }
        }
        return shouldShowVariantOptions;
    }
    /**
     * Loads the image into the view at the home item height and hides the progress bar on success.
     * On failure it retries once with only the resize transformation, and only if the fragment is
     * still attached. A second failure or a null image shows the no-image icon. Design type "1"
     * keeps the view's background, while other types get the gray one.
     */
    private void loadProductImage(final com.g.b.t picasso,final ImageView imageView,
                                  final DotProgressBar dotProgressBar, final ImageInfo image, final String designType){

        if(image!=null){
            final int dimen= (int) context.getResources().getDimension(R.dimen.home_page_item_height);
            picasso.a(image.getSrc()).a(dimen,dimen).a(new ResizeTransformation(context.getApplicationContext(),dimen,dimen)).c().a(imageView, new com.g.b.e_2() {
                @Override
                public void onSuccess() {
                    dotProgressBar.setVisibility(View.GONE);
                }

                @Override
                public void onError() {
                    if(isAdded()){
                        picasso.a(image.getSrc())
                                .a(new ResizeTransformation(context.getApplicationContext(),dimen,dimen)).a(imageView, new com.g.b.e_2() {
                            @Override
                            public void onSuccess() {
                                dotProgressBar.setVisibility(View.GONE);
                            }
                            @Override
                            public void onError() {
                                // designType must be non-null here, because equals is called on
                                // it.
                                if(!designType.equals("1")){
                                    imageView.setBackgroundColor(getResources().getColor(R.color.image_background_gray));
                                }
                                dotProgressBar.setVisibility(View.GONE);
                                imageView.setImageResource(R.drawable.icon_product_no_image);
                            }

                        });
                    }
                }
            });
        } else{

            if(!designType.equals("1")){
                imageView.setBackgroundColor(getResources().getColor(R.color.image_background_gray));
            }
            imageView.setImageResource(R.drawable.icon_product_no_image);
            dotProgressBar.setVisibility(View.GONE);
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The cart service is released only if one was created.
        if(cartService!=null){
            cartService.clearService();
        }

    }
    @Override
    public void onDestroy() {

        // Both receivers are passed to a_2 inside a try whose errors are ignored, so
        // super.onDestroy always runs.
        try {
            AnalyticsLogger.log(logTag+"onDestroy");
            androidx.i.a.a_2.a(context).a(homeInitReceiver);
            androidx.i.a.a_2.a(context).a(apiCallReceiver);
        } catch (Exception e){

        }
        super.onDestroy();
    }





    /**
     * Handles Limespot responses. Only the types YouMayLike, Popular and NewArrival update a row,
     * which is found in rowHolders by the layout's position. On success the adapter gets the
     * returned model. Rows with products hide their spinner and, when metafield identifiers exist,
     * load metafields and refresh when that finishes; empty rows are hidden and counted. Any
     * exception, including a null type, is swallowed and skips checkLayoutsLoaded.
     */
    private void handleProductListMessage(Message msg) {
        try {
            Bundle resultData = msg.getData();
            final boolean didSuccess = resultData.getBoolean("REQUEST_STATUS");
            String type = resultData.getString(getString(R.string.type));
            switch (type) {
                case "YouMayLike":
                case "Popular":
                case "NewArrival":
                    LayoutModel layoutModel = resultData.getParcelable("layout_model");
                    final LayoutAdapter.RowAdapterHolder holder = rowHolders.get(String.valueOf(layoutModel.getPosition()));
                    if (didSuccess) {
                        AnalyticsLogger.log(logTag+"_handleProductResponse");
                        Logger.log(logTag,"Name : " + layoutModel.getName());
                        Logger.log(logTag,"Size : " + layoutModel.getProductModel().size());
                        holder.innerAdapter.setLayoutModel(layoutModel);
                        holder.innerAdapter.notifyDataSetChanged();

                        if (layoutModel.getProductModel() != null
                                && layoutModel.getProductModel().size() > 0) {
                            holder.progressBar.setVisibility(View.GONE);
                            if (this.metafieldIdentifiers != null && this.metafieldIdentifiers.size() > 0) {
                                adapter.loadMetafields(context.getApplicationContext(),
                                        layoutModel.getProductModel(), null,
                                        true, false, metafieldIdentifiers, new TaskCallback() {
                                    @Override
                                    public void onTaskCompleted(Object result) {
                                        // The adapter may be gone by the time metafields finish
                                        // loading, so it is checked before refreshing.
                                        if (holder.innerAdapter!=null){
                                            holder.innerAdapter.notifyDataSetChanged();
                                        }
                                    }

                                    @Override
                                    public void onTaskFailed(Object result) {

                                    }
                                });
                            }
                        } else {
                            // The row is counted only when it extends the run of empty rows from
                            // position 0.
                            if(layoutModel.getPosition()==emptyPositionCount){
                                emptyPositionCount++;
                            }
                            holder.contentLayout.setVisibility(View.GONE);
                        }
                        // Only the in-flight flag is cleared. is_api_request_sent stays set, so a
                        // later request for this model goes out only when caching is disabled.
                        layoutModel.setIs_request_sent(false);

                    } else {
                        // A failure clears both flags, so the next request call sends again.
                        layoutModel.setIs_request_sent(false);
                        layoutModel.setIs_api_request_sent(false);
                        if(layoutModel.getPosition()==emptyPositionCount){
                            emptyPositionCount++;
                        }
                        holder.contentLayout.setVisibility(View.GONE);
                    }
                    break;
                default:
                    break;
            }
            // This runs for every response type, not only the three that change a row.
            checkLayoutsLoaded(true);
        } catch (Exception E) {

        }

    }

    /**
     * Handles collection product responses with code 55 in the same way as Limespot rows, but
     * without loading metafields. It does nothing when the fragment is detached. Exceptions are
     * reported through ErrorReportTask instead of being ignored.
     */
    private void handleCollectionMessage(Message msg) {
        Logger.log(logTag,"_handleProductResponse");


        if (!isAdded()) {
            return;
        }
        try {
            Bundle resultData = msg.getData();
            LayoutModel layoutModel = resultData.getParcelable("layout_model");
            final LayoutAdapter.RowAdapterHolder holder = rowHolders.get(String.valueOf(layoutModel.getPosition()));
            final boolean didSuccess = resultData.getBoolean("REQUEST_STATUS");
            Logger.log(logTag,"didReceiveProductList : " + didSuccess);
            if (didSuccess) {
                AnalyticsLogger.log(logTag+"_handleProductResponse");
                Logger.log(logTag,"Name : " + layoutModel.getName());
                Logger.log(logTag,"Size : " + layoutModel.getProductModel().size());
                holder.innerAdapter.setLayoutModel(layoutModel);
                holder.innerAdapter.notifyDataSetChanged();
                if (layoutModel.getProductModel() != null
                        && layoutModel.getProductModel().size() > 0) {
                    holder.progressBar.setVisibility(View.GONE);

                } else {
                    if(layoutModel.getPosition()==emptyPositionCount){
                        emptyPositionCount++;
                    }
                    holder.contentLayout.setVisibility(View.GONE);
                }
                // Only the in-flight flag is cleared on success, so with caching on, the
                // collection is not fetched again.
                layoutModel.setIs_request_sent(false);

            } else {
                // A failure clears both flags, so requestCollectionProducts will send the request
                // again.
                layoutModel.setIs_request_sent(false);
                layoutModel.setIs_api_request_sent(false);
                if(layoutModel.getPosition()==emptyPositionCount){
                    emptyPositionCount++;
                }
                holder.contentLayout.setVisibility(View.GONE);
            }
            // This is called after every response that gets this far, success or failure, so the
            // loaded check sees each row settle.
            checkLayoutsLoaded(true);

        } catch (Exception e) {
            new plobalapps.android.baselib.utils.ErrorReportTask(
                    context,
                    e,
                    plobalapps.android.baselib.utils.ErrorConstants.CATEGORY,
                    plobalapps.android.baselib.utils.ErrorConstants.SUB_CATEGORY,
                    getClass().getSimpleName()).execute();
        }
    }


}
