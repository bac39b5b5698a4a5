/*
 * Builds the home page sections: banner rows, each of which can show a countdown to its start or
 * end time, and product-list rows filled from a network request. populateBanners inflates one view
 * per banner and sizes it from containerHeight and the screen metrics. It reads start and end
 * times to hide a banner, count down to it, or count down to its end, and rebuilds its whole row
 * when a start countdown finishes. loadProducts fetches the products for one layout, then requests
 * product details and prices. On every empty or failed path it hides the row and may advance the
 * shared emptyPositionCount. Both flows mutate the LayoutModel passed in, through its limit,
 * product list and request-sent flags.
 */
package ecommerce.plobalapps.preview.fragments;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import androidx.core.content.ContextCompat;
import com.shopify.buy3.Storefront;

import io.a.h_2;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;
import org.json.JSONObject;
import ecommerce.plobalapps.preview.R;
import plobalapps.android.baselib.ImageLoaderFactory;
import plobalapps.android.baselib.ResizeTransformation;
import plobalapps.android.baselib.callbacks.TaskCallback;
import plobalapps.android.baselib.model.BannerModel;
import plobalapps.android.baselib.model.LayoutModel;
import plobalapps.android.baselib.model.ProductModel;
import ecommerce.plobalapps.preview.cache.AnalyticsLogger;
import ecommerce.plobalapps.preview.cache.AppDetailsProvider;
import ecommerce.plobalapps.preview.cache.FragmentCommunication;
import ecommerce.plobalapps.shopify.api.request.ProductsRequest;

/**
 * Fields here are shared by the banner and product flows. context, containerHeight and
 * ImageLoaderFactory feed banner building, while metafieldIdentifiers, showItemsInline and
 * emptyPositionCount steer what happens after products arrive.
 */
public class HomeLayoutFragment extends BaseFragment {
    /**
     * Left null until populateBanners finds it empty and copies activity into it; it is then used
     * to obtain the LayoutInflater for banner views.
     */
    private Context context;
    private FragmentCommunication callback;

    private boolean adEnabled;
    private RelativeLayout containerLayout;

    boolean isLoading = false;
    /**
     * Prefix for AnalyticsLogger entries; handleProducts appends "_handleProductResponse" to it.
     */
    private String logTag = "HomPgNew-";

    /**
     * Height budget for a banner row. populateBanners halves it for image heights and subtracts
     * bottom-margin dimensions from it, so every banner height is derived from this value at the
     * time the row is built.
     */
    private int containerHeight;
    private AppDetailsProvider appDetailsProvider;
    /**
     * When true, a successful product load also calls loadProductPrices for the returned products.
     */
    private boolean showItemsInline;
    /**
     * When non-null and non-empty, handleProducts requests product details with these identifiers
     * and skips the second details request that utility.isProductDetailsEnabled would otherwise
     * trigger.
     */
    private ArrayList<Storefront.HasMetafieldsIdentifier> metafieldIdentifiers;
    public ArrayList<LayoutModel> layoutModels;
    public boolean isRefreshing = false;
    public boolean isEmpty = false;
    /**
     * Counts how many layout positions, starting at 0, have come back empty in sequence. It only
     * advances when the failing layout's position equals the current count, so positions 0 then 1
     * failing gives 2, but position 1 failing before position 0 is not counted.
     */
    private int emptyPositionCount = 0;

    /**
     * Closed by dismissDialogs, which handleProducts calls when the details request fails.
     */
    private ProgressDialog progressDialog = null;

    private AlertDialog alertDialog;
    int bottomMargin = 0;
    private com.g.b.t picasso;

    /**
     * message handler for handling layout list
     *
     */
    private class MessageHandler extends Handler {
        /**
         * Routes each message by its what code to the matching handler method; any code not listed
         * falls through to the default Handler behaviour.
         */
        @Override
        public void handleMessage(Message message) {
            switch (message.what) {
                case 10: {
                    handleCollectionMessage(message);
                    break;
                }
                case 55: {
                    handleLimespotMessage(message);
                    break;
                }
                case 59: {
                    handleProductListMessage(message);
                    break;
                }
                default: {
                    super.handleMessage(message);
                    break;
                }
            }
        }
    }

    /**
     * populates banner layout
     *
     */
	private void populateBanners(final LinearLayout bannerLayout, final LayoutModel sp_layout_model) {
        // A null or empty banner list hides the whole row; nothing is inflated in that case.
        ArrayList<BannerModel> bannerModels = sp_layout_model.getList();
        if (bannerModels != null && bannerModels.size() > 0) {
            bannerLayout.setVisibility(View.VISIBLE);
            // The inflater below needs a Context, so the host activity stands in when the field
            // was never set.
            if (context == null) {
                context = activity;
            }
            // Clearing first makes the method safe to call again on the same row, which the
            // start-countdown onFinish does; without it the rebuilt banners would be appended
            // after the old ones.
            bannerLayout.removeAllViews();
            final LayoutInflater inflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            DisplayMetrics metrics = getResources().getDisplayMetrics();
            final int width = metrics.widthPixels;
            // Shared by the "fit" layouts and the non-fit image height; for example a
            // containerHeight of 400 px gives 200 px.
            final int halfHeight = containerHeight / 2;
            final com.g.b.t loader = ImageLoaderFactory.getInstance(getContext());
            // Splits the row evenly among the banners: a limit of 2 gives each view weight 0.5, a
            // limit of 4 gives 0.25. A limit of 0 leaves weight at 0, and the loop below then does
            // not run.
            float weight = 0;
            if (sp_layout_model.getLimit() > 0)
                weight = (float) (((float) 1) / ((float) sp_layout_model.getLimit()));
            // The loop runs getLimit() times and reads bannerModels by that same index, so it
            // relies on the list holding at least getLimit() entries.
            for (int i = 0; i < sp_layout_model.getLimit(); i++) {
                final BannerModel item = bannerModels.get(i);
                final String banner_url = item.getBanner_url();
                // A banner with no URL gets no view, no timer and no click handler, so it simply
                // leaves a gap in the count of added children.
                if (!TextUtils.isEmpty(banner_url)) {

                    View view = null;
                    // Layout id "2" uses the second announcement layout; every other id, including
                    // unknown ones, uses the first.
                    if (sp_layout_model.getLayout_id().equalsIgnoreCase("2")) {
                        view = inflater.inflate(R.layout.home_page_announcement_2_layout, null);
                    } else {
                        view = inflater.inflate(R.layout.home_page_announcement_1_layout, null);
                    }

                    final ImageView imageView = (ImageView) view.findViewById(R.id.popular_offer_1);
                    final TextView dayTextView1 = (TextView) view.findViewById(R.id.home_page_announcement_inner_day_1_textView);
                    final TextView dayTextView2 = (TextView) view.findViewById(R.id.home_page_announcement_inner_day_2_textView);
                    final TextView hrTextView1 = (TextView) view.findViewById(R.id.home_page_announcement_inner_hr_1_textView);
                    final TextView hrTextView2 = (TextView) view.findViewById(R.id.home_page_announcement_inner_hr_2_textView);
                    final TextView minTextView1 = (TextView) view.findViewById(R.id.home_page_announcement_inner_min_1_textView);
                    final TextView minTextView2 = (TextView) view.findViewById(R.id.home_page_announcement_inner_min_2_textView);
                    final TextView secTextView1 = (TextView) view.findViewById(R.id.home_page_announcement_inner_sec_1_textView);
                    final TextView secTextView2 = (TextView) view.findViewById(R.id.home_page_announcement_inner_sec_2_textView);
                    final TextView textTextView = (TextView) view.findViewById(R.id.home_page_announcement_inner_title_textView);
                    String layout_alignment_type ="";
                    // An absent or unparsable extra-details JSON leaves layout_alignment_type
                    // empty, which sends the banner down the non-"fit" sizing paths below.
                    if (!TextUtils.isEmpty(sp_layout_model.getExtra_details())) {
                        try {
                            JSONObject extra = new JSONObject(sp_layout_model.getExtra_details());
                            if (extra.has("layout_alignment_type")) {
                                layout_alignment_type = extra.getString("layout_alignment_type");
                            }
                        } catch (Exception e) {

                        }
                    }
                    // On screens of density 2 or lower, both layouts get top_margin_5 margins on
                    // the inner RelativeLayout. Layout 1 also gets a bottom margin on its title
                    // text.
                    if(metrics.density<=2){
                        if (sp_layout_model.getLayout_id().equalsIgnoreCase("2")) {
                            RelativeLayout relativeLayout = (RelativeLayout) view
                                    .findViewById(R.id.home_page_announcement_inner_layout_RelativeLayout);
                            ViewGroup.LayoutParams imageParams = relativeLayout.getLayoutParams();
                            // This cast requires that in layout 2 the inner RelativeLayout sits
                            // inside a LinearLayout. In layout 1 the same view id is cast to
                            // RelativeLayout params instead, so the two XML layouts must keep
                            // those parents.
                            LinearLayout.LayoutParams textViewLayoutParams = (LinearLayout.LayoutParams) imageParams;
                            textViewLayoutParams.setMargins((int) getResources()
                                            .getDimension(R.dimen.top_margin_5), (int) getResources()
                                            .getDimension(R.dimen.top_margin_5), (int) getResources()
                                            .getDimension(R.dimen.top_margin_5),
                                    (int) getResources().getDimension(R.dimen.top_margin_5));
                            relativeLayout.setLayoutParams(textViewLayoutParams);
                        } else {
                            ViewGroup.MarginLayoutParams textParams = (ViewGroup.MarginLayoutParams) textTextView.getLayoutParams();
                            RelativeLayout.LayoutParams textViewLayoutParams = (RelativeLayout.LayoutParams) textParams;
                            textViewLayoutParams.setMargins(0,0,0,(int) getResources()
                                    .getDimension(R.dimen.top_margin_5));
                            textTextView.setLayoutParams(textViewLayoutParams);
                            RelativeLayout relativeLayout = (RelativeLayout) view
                                    .findViewById(R.id.home_page_announcement_inner_layout_RelativeLayout);
                            ViewGroup.LayoutParams imageParams = relativeLayout.getLayoutParams();
                            RelativeLayout.LayoutParams textViewLayoutParams1 = (RelativeLayout.LayoutParams) imageParams;
                            textViewLayoutParams1.setMargins((int) getResources()
                                            .getDimension(R.dimen.top_margin_5), (int) getResources()
                                            .getDimension(R.dimen.top_margin_5), (int) getResources()
                                            .getDimension(R.dimen.top_margin_5),
                                    (int) getResources().getDimension(R.dimen.top_margin_5));
                            relativeLayout.setLayoutParams(textViewLayoutParams1);
                        }


                    }else {
                        // On denser screens only a layout 1 banner with the "fit" alignment gets
                        // margins, the larger top_margin_12 on every side; all other combinations
                        // keep the XML margins.
                        if (layout_alignment_type.equals("fit")&&sp_layout_model.getLayout_id().equalsIgnoreCase("1")) {
                            RelativeLayout relativeLayout = (RelativeLayout) view
                                    .findViewById(R.id.home_page_announcement_inner_layout_RelativeLayout);
                            ViewGroup.LayoutParams imageParams = relativeLayout.getLayoutParams();
                            RelativeLayout.LayoutParams textViewLayoutParams = (RelativeLayout.LayoutParams) imageParams;
                            textViewLayoutParams.setMargins((int) getResources()
                                            .getDimension(R.dimen.top_margin_12), (int) getResources()
                                            .getDimension(R.dimen.top_margin_12), (int) getResources()
                                            .getDimension(R.dimen.top_margin_12),
                                    (int) getResources().getDimension(R.dimen.top_margin_12));
                            relativeLayout.setLayoutParams(textViewLayoutParams);
                        }
                    }
                    // The index is read back in the click listener as the banner's position.
                    view.setTag(i);
                    LinearLayout.LayoutParams bannerParams = null;
                    // Starts at the full container height; only the non-fit branch reduces it. The
                    // reduced value is also the height used when loading the image.
                    int height = containerHeight;
                    bannerParams = new LinearLayout.LayoutParams(
                            ViewGroup.LayoutParams.WRAP_CONTENT,
                            ViewGroup.LayoutParams.WRAP_CONTENT);
                    // Width and height wrap their content, so the row's division of space comes
                    // from the weight computed above.
                    bannerParams.weight = weight;
                    // "fit" banners get a white background and a top_margin_9 bottom margin on
                    // their inner layout, and their image is set to half the container height.
                    if(layout_alignment_type.equals("fit")) {
                        if (sp_layout_model.getLayout_id().equalsIgnoreCase("2")) {
                            LinearLayout innerLayout = (LinearLayout) view.findViewById(R.id.home_page_announcement_layout);
                            innerLayout.setBackgroundColor(ContextCompat.getColor(
                                    activity, R.color.white));
                            ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) innerLayout.getLayoutParams();
                            RelativeLayout.LayoutParams textViewLayoutParams = (RelativeLayout.LayoutParams) params;
                            textViewLayoutParams.setMargins(0,0,0,(int) getResources()
                                    .getDimension(R.dimen.top_margin_9));
                            innerLayout.setLayoutParams(textViewLayoutParams);
                            // For layout 2 both the inner layout and the image are half the
                            // container height, for example 200 px each from 400 px.
                            innerLayout.getLayoutParams().height = halfHeight;

                            imageView.getLayoutParams().height = halfHeight;
                        } else {
                            imageView.getLayoutParams().height = halfHeight;
                            RelativeLayout innerLayout = (RelativeLayout) view.findViewById(R.id.home_page_announcement_layout);
                            innerLayout.setBackgroundColor(ContextCompat.getColor(
                                    activity, R.color.white));
                            ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) innerLayout.getLayoutParams();
                            RelativeLayout.LayoutParams textViewLayoutParams = (RelativeLayout.LayoutParams) params;
                            textViewLayoutParams.setMargins(0,0,0,(int) getResources()
                                    .getDimension(R.dimen.top_margin_9));
                            innerLayout.setLayoutParams(textViewLayoutParams);
                            // For layout 1 the image is half height while its inner layout keeps
                            // the full container height, leaving the lower half for the countdown
                            // and title.
                            innerLayout.getLayoutParams().height = height;


                        }
                    } else {
                        // Non-fit sizing subtracts margins from the half height. If top_margin_2
                        // resolved to 4 px and containerHeight were 400, imageHeight would be 196.
                        int imageHeight = halfHeight
                                - (int) activity
                                .getResources().getDimension(
                                        R.dimen.top_margin_2);
                        height = height
                                - (int) activity
                                .getResources().getDimension(
                                        R.dimen.home_layout_2_margin_bottom);
                        // Layout 2 subtracts top_margin_2 once more, so the container and image
                        // would both be 192 in that example. Layout 1 uses imageHeight for the
                        // image and the reduced full height for its inner layout.
                        if (sp_layout_model.getLayout_id().equalsIgnoreCase("2")) {
                            LinearLayout imagesContainer = (LinearLayout) view
                                    .findViewById(R.id.home_page_announcement_layout);
                            imagesContainer.getLayoutParams().height = imageHeight
                                    - (int) activity.getResources().getDimension(
                                    R.dimen.top_margin_2);
                            imageView.getLayoutParams().height = imageHeight
                                    - (int) activity.getResources().getDimension(
                                    R.dimen.top_margin_2);
                        } else {
                            imageView.getLayoutParams().height = imageHeight;
                            RelativeLayout relativeLayout = (RelativeLayout) view.findViewById(R.id.home_page_announcement_layout);
                            relativeLayout.getLayoutParams().height = height;
                        }
                    }
                    // Params are applied before the view is added, so the weight takes effect when
                    // it joins bannerLayout.
                    view.setLayoutParams(bannerParams);
                    final String url = banner_url;
                    final int finalHeight = height;
                    // Loads banner_url into the image with the computed height. Only the error
                    // callback does work: it retries once with a ResizeTransformation sized to
                    // screen width and finalHeight, then shows the no-image drawable if that also
                    // fails.
                    loader
                            .a(url)
                            .a(0, height)
                            .a(imageView, new com.g.b.e_2() {
                                @Override
                                public void onSuccess() {

                                }

                                @Override
                                public void onError() {
                                    // The retry is skipped once the fragment is detached, since
                                    // activity and its resources may no longer be usable.
                                    if(isAdded()){
                                        ResizeTransformation resizeTransformation = new ResizeTransformation(activity, width, finalHeight);
                                        loader.a(url).a(resizeTransformation).a(imageView,
                                                new com.g.b.e_2() {
                                                    @Override
                                                    public void onSuccess() {

                                                    }

                                                    @Override
                                                    public void onError() {
                                                        imageView.setImageResource(R.drawable.icon_product_no_image);
                                                    }
                                                });
                                    }

                                }

                            });

                    // Timing applies only when both start and end are present; a banner with only
                    // one of them is shown with no countdown.
                    if ((!TextUtils.isEmpty(item.getStart_time())) && (!TextUtils.isEmpty(item.getEnd_time()))) {


                        try {
                            // Times are expected as epoch milliseconds in string form. Formatting
                            // them in GMT and parsing them back yields Dates truncated to whole
                            // seconds.
                            DateFormat dateFormat = new SimpleDateFormat(
                                    "MM/dd/yyyy HH:mm:ss");
                            TimeZone timeZone = TimeZone.getTimeZone("GMT");
                            dateFormat.setTimeZone(timeZone);
                            Date startDate = dateFormat.parse(dateFormat.format(Long.parseLong(item.getStart_time())));
                            Date endDate = dateFormat.parse(dateFormat.format(Long.parseLong(item.getEnd_time())));
                            // Current time as a Date; the GMT calendar does not change the
                            // instant, only how it would be displayed.
                            Calendar c = Calendar.getInstance(timeZone);
                            Date currentDate = c.getTime();
                            // Each timed banner falls into one of three cases. It has ended and is
                            // skipped before being added. It has not started yet and counts down
                            // to the start. Or it is running and counts down to the end.
                            if (currentDate.after(endDate)) {
                                // expired banners are not shown
                                continue;
                            }else if (startDate.after(currentDate)) {
                                // Milliseconds until the start; the timer ticks every second
                                // across that span.
                                long diff = startDate.getTime() - currentDate.getTime();
                                CountDownTimer countDownTimer = new CountDownTimer(diff, 1000) {

                                    public void onTick(final long millisUntilFinished) {


                                        final long days = millisUntilFinished / 86400000; // 1 Day is equal to 86400 Seconds which is equal to 86400000 milliseconds
                                        final long hours = (millisUntilFinished % 86400000) / 3600000; // 1 Hour is equal to 3600 Seconds which is equal to 3600000 milliseconds.
                                        // For example 90061000 ms remaining yields 1 day, 1 hour,
                                        // 1 minute and 1 second.
                                        final long minutes = ((millisUntilFinished % 86400000) % 3600000) / 60000;
                                        final long seconds = (((millisUntilFinished % 86400000) % 3600000) % 60000) / 1000;

                                        // Each unit is shown as two single-digit views: a value of
                                        // two or more digits is split into its first two
                                        // characters (45 shows "4","5"), and a single digit gets a
                                        // leading "0" (7 shows "0","7"). A zero unit writes "0"
                                        // only to the second view.
                                        if (days != 0) {
                                            String daystr = String.valueOf(days);
                                            if (daystr.length() > 1) {
                                                String d1 = String.valueOf(daystr.charAt(0));
                                                String d2 = String.valueOf(daystr.charAt(1));
                                                dayTextView1.setText(d1);
                                                dayTextView2.setText(d2);
                                            } else {
                                                dayTextView1.setText("0");
                                                dayTextView2.setText(daystr);
                                            }


                                        } else {
                                            dayTextView2.setText("0");
                                        }
                                        if (hours != 0) {
                                            String hourstr = String.valueOf(hours);
                                            if (hourstr.length() > 1) {
                                                String h1 = String.valueOf(hourstr.charAt(0));
                                                String h2 = String.valueOf(hourstr.charAt(1));
                                                hrTextView1.setText(h1);
                                                hrTextView2.setText(h2);

                                            } else {
                                                hrTextView1.setText("0");
                                                hrTextView2.setText(hourstr);
                                            }


                                        } else {
                                            hrTextView2.setText("0");
                                        }
                                        if (minutes != 0) {
                                            String minutestr = String.valueOf(minutes);
                                            if (minutestr.length() > 1) {
                                                String m1 = String.valueOf(minutestr.charAt(0));
                                                String m2 = String.valueOf(minutestr.charAt(1));
                                                minTextView1.setText(m1);
                                                minTextView2.setText(m2);
                                            } else {
                                                minTextView1.setText("0");
                                                minTextView2.setText(minutestr);
                                            }


                                        } else {
                                            minTextView2.setText("0");
                                        }
                                        if (seconds != 0) {
                                            String secondstr = String.valueOf(seconds);
                                            if (secondstr.length() > 1) {
                                                String s1 = String.valueOf(secondstr.charAt(0));
                                                String s2 = String.valueOf(secondstr.charAt(1));
                                                secTextView1.setText(s1);
                                                secTextView2.setText(s2);
                                            } else {
                                                secTextView1.setText("0");
                                                secTextView2.setText(secondstr);
                                            }


                                        } else {
                                            secTextView2.setText("0");
                                        }

                                    }

                                    @Override
                                    public void onFinish() {
                                        // When the start arrives the whole row is rebuilt, so this
                                        // banner is re-classified as running and gets an end
                                        // countdown. The rebuild only happens while the fragment
                                        // is attached, and any exception from it is swallowed.
                                        try {
                                            if(isAdded()){
                                                populateBanners(bannerLayout, sp_layout_model);
                                            }

                                        } catch (Exception e) {

                                        }


                                    }
                                }.start();
                            } else if (endDate.after(currentDate)) {
                                // Only running banners get the "sale ends in" title; banners
                                // waiting to start keep the title from their XML layout.
                                textTextView.setText(getString(R.string.sale_ends_in));
                                long diff = endDate.getTime() - currentDate.getTime();

                                // Captured so that onFinish can remove exactly this banner's view
                                // from the row.
                                final View finalView = view;
                                CountDownTimer countDownTimer = new CountDownTimer(diff, 1000) {

                                    public void onTick(final long millisUntilFinished) {


                                        final long days = millisUntilFinished / 86400000; // 1 Day is equal to 86400 Seconds which is equal to 86400000 milliseconds
                                        final long hours = (millisUntilFinished % 86400000) / 3600000; // 1 Hour is equal to 3600 Seconds which is equal to 3600000 milliseconds.
                                        final long minutes = ((millisUntilFinished % 86400000) % 3600000) / 60000;
                                        final long seconds = (((millisUntilFinished % 86400000) % 3600000) % 60000) / 1000;

                                        if (days != 0) {
                                            String daystr = String.valueOf(days);
                                            if (daystr.length() > 1) {
                                                String d1 = String.valueOf(daystr.charAt(0));
                                                String d2 = String.valueOf(daystr.charAt(1));
                                                dayTextView1.setText(d1);
                                                dayTextView2.setText(d2);
                                            } else {
                                                dayTextView1.setText("0");
                                                dayTextView2.setText(daystr);
                                            }


                                        } else {
                                            dayTextView2.setText("0");
                                        }
                                        if (hours != 0) {
                                            String hourstr = String.valueOf(hours);
                                            if (hourstr.length() > 1) {
                                                String h1 = String.valueOf(hourstr.charAt(0));
                                                String h2 = String.valueOf(hourstr.charAt(1));
                                                hrTextView1.setText(h1);
                                                hrTextView2.setText(h2);

                                            } else {
                                                hrTextView1.setText("0");
                                                hrTextView2.setText(hourstr);
                                            }


                                        } else {
                                            hrTextView2.setText("0");
                                        }
                                        if (minutes != 0) {
                                            String minutestr = String.valueOf(minutes);
                                            if (minutestr.length() > 1) {
                                                String m1 = String.valueOf(minutestr.charAt(0));
                                                String m2 = String.valueOf(minutestr.charAt(1));
                                                minTextView1.setText(m1);
                                                minTextView2.setText(m2);
                                            } else {
                                                minTextView1.setText("0");
                                                minTextView2.setText(minutestr);
                                            }


                                        } else {
                                            minTextView2.setText("0");
                                        }
                                        if (seconds != 0) {
                                            String secondstr = String.valueOf(seconds);
                                            if (secondstr.length() > 1) {
                                                String s1 = String.valueOf(secondstr.charAt(0));
                                                String s2 = String.valueOf(secondstr.charAt(1));
                                                secTextView1.setText(s1);
                                                secTextView2.setText(s2);
                                            } else {
                                                secTextView1.setText("0");
                                                secTextView2.setText(secondstr);
                                            }


                                        } else {
                                            secTextView2.setText("0");
                                        }

                                    }

                                    @Override
                                    public void onFinish() {

                                        // When the sale ends the banner's view is removed without
                                        // rebuilding the rest of the row.
                                        bannerLayout.removeView(finalView);

                                    }
                                }.start();

                            }


                        } catch (Exception e) {
                            // A number or date parse failure lands here. The banner is still added
                            // below, just without a countdown.
                            e.getMessage();

                        }
                    }


                    // Expired banners never reach this point because of the continue above, so
                    // only shown banners are clickable.
                    final BannerModel bannerModel = item;
                    View.OnClickListener gridOnclickListener = new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            int pos = 0;
                            try {
                                // Falls back to position 0 if the tag is missing or not numeric.
                                pos = Integer.parseInt(v.getTag().toString());

                            } catch (Exception e) {

                            }
                            // Every banner click is reported with the announcement tag type and
                            // the clicked banner's model.
                            handleBannerClick(getString(R.string.tag_type_announcement), bannerModel, pos);
                        }
                    };
                    view.setOnClickListener(gridOnclickListener);
                    bannerLayout.addView(view);
                }
            }

        } else {
            // Hidden only when there is no list at all. A list whose entries all have empty URLs
            // or have all expired keeps the row visible but empty.
            bannerLayout.setVisibility(View.GONE);
        }
    }

    /**
     * load products for product list
     *
     * @param sp_layout_model
     */
    private void loadProducts(final LayoutModel sp_layout_model, final LayoutAdapter.RowAdapterHolder holder) {
        // Without a connection no request is made, and the row is treated as empty: the flags are
        // reset, the count may advance and the content is hidden.
        if (networkChecker.isConnected()) {
            // Requests up to the layout's current limit of products for the layout's id; the limit
            // is passed as a string.
            ProductsRequest productsRequest = new ProductsRequest(activity, new Bundle(), "", "", sp_layout_model.getId(), String.valueOf(sp_layout_model.getLimit()));
            // The request's result is delivered to the observer below. Only onNext and onError do
            // work; onSubscribe and onComplete are empty.
            productsRequest.execute().b(io.a.i.a_2.b()).a(io.a.a.b.a_2.a())
                    .a(new h_2() {

                        @Override
                        public void onComplete() {

                        }

                        @Override
                        public void onSubscribe(io.a.b.b_2 d) {

                        }

                        @Override
                        public void onNext(Object response) {
                            // The response is assumed to be an ArrayList of ProductModel. A null
                            // list fails inside handleProducts and takes its catch path.
                            handleProducts((ArrayList<ProductModel>) response);
                        }

                        /**
                         * handles the product list response
                         *
                         * @param productModels
                         */
                        private void handleProducts(ArrayList<ProductModel> productModels) {
                            try {
                                // An empty or null result, or any exception while handling it,
                                // resets both request flags, may advance emptyPositionCount and
                                // hides the row.
                                if (productModels.size() > 0) {
                                    AnalyticsLogger.log(logTag + "_handleProductResponse");
                                    sp_layout_model.setProductModel(productModels);
                                    // The limit is overwritten with the number actually returned.
                                    // If 10 were requested and 6 came back, later readers of
                                    // getLimit see 6.
                                    sp_layout_model.setLimit(productModels.size());
                                    // The adapter is handed the whole layout model, so it reads
                                    // the products and limit just stored on it.
                                    holder.innerAdapter.setProducts(sp_layout_model);
                                    holder.innerAdapter.notifyDataSetChanged();
                                    if (sp_layout_model.getProductModel() != null && sp_layout_model.getProductModel().size() > 0) {
                                        holder.progressBar.setVisibility(View.GONE);
                                        boolean loadCollection = true;
                                        // Metafield identifiers take priority. That request runs
                                        // with its own flags, and loadCollection is cleared so
                                        // that the collection-flagged request below is not also
                                        // sent.
                                        if (metafieldIdentifiers != null && metafieldIdentifiers.size() > 0) {
                                            appDetailsProvider.loadProductDetails(activity.getApplicationContext(), productModels, null, true, false, metafieldIdentifiers, new TaskCallback() {
                                                @Override
                                                public void onTaskCompleted(Object result) {
                                                    if (holder.innerAdapter != null)
                                                        holder.innerAdapter.notifyDataSetChanged();
                                                }

                                                @Override
                                                public void onTaskFailed(Object error) {

                                                }
                                            });
                                            loadCollection = false;
                                        }
                                        // Runs only when no metafield request was made and product
                                        // details are enabled; its failure closes any open dialog.
                                        if (loadCollection && utility.isProductDetailsEnabled()) {
                                            appDetailsProvider.loadProductDetails(activity.getApplicationContext(), productModels, null, true, true, metafieldIdentifiers, new TaskCallback() {
                                                @Override
                                                public void onTaskCompleted(Object result) {
                                                    if (holder.innerAdapter != null)
                                                        holder.innerAdapter.notifyDataSetChanged();
                                                }

                                                @Override
                                                public void onTaskFailed(Object error) {
                                                    dismissDialogs();
                                                }
                                            });
                                        }
                                        // Prices are loaded only for rows configured to show items
                                        // inline, using the same product list.
                                        if (showItemsInline) {
                                            loadProductPrices(productModels, holder.innerAdapter, true, null, null);
                                        }
                                    } else {
                                        // The else branch mirrors the empty-response handling even
                                        // though the size was already checked above.
                                        if (sp_layout_model.getPosition() == emptyPositionCount) {
                                            emptyPositionCount++;
                                        }
                                        holder.contentLayout.setVisibility(View.GONE);
                                    }
                                    // On success only is_request_sent is cleared;
                                    // is_api_request_sent keeps its value, whereas every failure
                                    // path clears both flags.
                                    sp_layout_model.setIs_request_sent(false);
                                } else {
                                    sp_layout_model.setIs_request_sent(false);
                                    sp_layout_model.setIs_api_request_sent(false);
                                    if (sp_layout_model.getPosition() == emptyPositionCount) {
                                        emptyPositionCount++;
                                    }
                                    holder.contentLayout.setVisibility(View.GONE);
                                }
                            } catch (Exception e) {
                                sp_layout_model.setIs_request_sent(false);
                                sp_layout_model.setIs_api_request_sent(false);
                                if (sp_layout_model.getPosition() == emptyPositionCount) {
                                    emptyPositionCount++;
                                }
                                holder.contentLayout.setVisibility(View.GONE);
                            }
                        }

                        @Override
                        public void onError(Throwable e) {
                            // Errors that arrive after the fragment is detached are ignored, so
                            // the flags on the model stay set in that case.
                            if(isAdded()){
                                sp_layout_model.setIs_request_sent(false);
                                sp_layout_model.setIs_api_request_sent(false);
                                if (sp_layout_model.getPosition() == emptyPositionCount) {
                                    emptyPositionCount++;
                                }
                                holder.contentLayout.setVisibility(View.GONE);
                            }
                        }

                    });
        } else {
            sp_layout_model.setIs_request_sent(false);
            sp_layout_model.setIs_api_request_sent(false);
            if (sp_layout_model.getPosition() == emptyPositionCount) {
                emptyPositionCount++;
            }
            holder.contentLayout.setVisibility(View.GONE);

        }


    }

    /**
     * dismiss dialogs
     *
     */
    final void dismissDialogs() {
        // Each dialog is dismissed only if it exists and is showing, so the method can be called
        // at any time, even when no dialog was ever created.
        if (alertDialog != null && alertDialog.isShowing()) {
            alertDialog.dismiss();
        }
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

}
