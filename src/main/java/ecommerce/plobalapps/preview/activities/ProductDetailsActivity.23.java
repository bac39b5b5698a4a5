package ecommerce.plobalapps.preview.activities;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.renderscript.Allocation;
import android.renderscript.Element;
import android.renderscript.RenderScript;
import android.renderscript.ScriptIntrinsicBlur;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;
import com.g.b.ae;
import com.pierfrancescosoffritti.androidyoutubeplayer.core.activity.YoutubeFullScreenActivity;
import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.views.YouTubePlayerView;

import ecommerce.plobalapps.preview.MyApplication;
import ecommerce.plobalapps.preview.R;
import ecommerce.plobalapps.preview.cache.AnalyticsLogger;
import ecommerce.plobalapps.preview.cache.AnalyticsTracker;
import ecommerce.plobalapps.preview.cache.BaseListItem;
import ecommerce.plobalapps.preview.view.CustomVideoPlayer;
import ecommerce.plobalapps.shopify.common.SDKUtility;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import org.json.JSONObject;

import plobalapps.android.baselib.ImageLoaderFactory;
import plobalapps.android.baselib.ResizeTransformation;
import plobalapps.android.baselib.customView.DotProgressBar;
import plobalapps.android.baselib.callbacks.ActivityCallbacks;
import plobalapps.android.baselib.callbacks.TaskCallback;
import plobalapps.android.baselib.model.ImageInfo;
import plobalapps.android.baselib.model.ProductModel;
import plobalapps.android.baselib.model.Variant;

public class ProductDetailsActivity extends BaseActivity implements ActivityCallbacks {

    RelativeLayout contentLayout;

    private ImageView backgroundImageView;

    private HashMap<String, ArrayList<ImageInfo>> imageInfoByVariant;

    private ViewPager imagePager;

    int firstPosition = 0;
    int secondPosition = 0;

    private int currentImageIndex = 0;

    SDKUtility sdkUtility;

    boolean isLoading;

    private String selectedVariantId = "";

    private String variantTitle = "";

    private ProductModel product = null;

    private Variant selectedVariant = null;

    private String thumbnailStyle = "";

    private RelativeLayout indicatorLayout;
    int selectedIndex = -1;

    /**
     * Created lazily when the first YouTube player is ready.
     */
    private HashMap<Integer, com.pierfrancescosoffritti.androidyoutubeplayer.core.a.a_2> youtubePlayers;

    private boolean autoPlay;

    private DotProgressBar progressBar;

    private HashMap<String, String> orderAttributes;

    /**
     * Static, so it is shared by every instance of this activity.
     */
    public static boolean isActive = false;

    public class BlurTransformation implements ae {
        private RenderScript renderScript;

        public BlurTransformation(Context context) {
            // One RenderScript context is created per transformation and reused for every bitmap
            // it processes.
            renderScript = RenderScript.create(context);
        }

        @Override
        public Bitmap a(Bitmap bitmap) {
            // Create another bitmap that will hold the results of the filter.
            Bitmap blurredBitmap = bitmap.copy(Bitmap.Config.ARGB_8888, true);

            // Allocate memory for Renderscript to work with
            Allocation input = Allocation.createFromBitmap(
                    renderScript,
                    blurredBitmap,
                    Allocation.MipmapControl.MIPMAP_FULL,
                    Allocation.USAGE_SHARED);
            // The output allocation reuses the input's type, so size and element format match for
            // copyTo.
            Allocation output = Allocation.createTyped(renderScript, input.getType());

            // Load up an instance of the specific script that we want to use.
            ScriptIntrinsicBlur script = ScriptIntrinsicBlur.create(renderScript, Element.U8_4(renderScript));
            script.setInput(input);

            // Set the blur radius
            script.setRadius(25f);

            // Start the ScriptIntrinisicBlur
            script.forEach(output);

            // Copy the output to the blurred bitmap
            output.copyTo(blurredBitmap);

            // The source bitmap is recycled here, so the caller must not draw or reuse it after
            // this returns; only the returned copy stays valid.
            bitmap.recycle();

            return blurredBitmap;
        }

        @Override
        public String a() {
            return "blur";
        }
    }

    /**
     * Replies are routed by msg.what, so the codes must match what senders put there; unknown
     * codes go to Handler's default handling. The no-argument Handler constructor binds to the
     * Looper of the thread that creates it.
     */
    private class MessageHandler extends Handler {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {

                case 10:
                    loadDescription(msg);
                    break;

                case 16:
                    handleRefreshResponse(msg);
                    break;

                case 31:
                    showRelatedProducts(msg);
                    break;

                case 43:
                    handleLoginResult(msg);
                    break;

                case 50:
                    startBuyNowCheckout(msg);
                    break;

                case 59:
                    handleValidateResponse(msg);
                    break;

                default:
                    super.handleMessage(msg);
                    break;
            }
        }
    }

    /**
     * this javascript bridge class
     */
    public class JsBridge extends BaseListItem {

        @JavascriptInterface
        public void openFileChooser() throws NoSuchFieldException, IllegalArgumentException, IllegalAccessException {
            showBrowseDialog();
        }

        @JavascriptInterface
        public void openAR(String gltfUrl) throws NoSuchFieldException, IllegalArgumentException, IllegalAccessException {
            // A null or empty URL does nothing. The intent is pinned to the Google app package,
            // and any failure, such as that app being absent, is swallowed.
            try {
                if (!TextUtils.isEmpty(gltfUrl)) {
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.setData(Uri.parse("https://arvr.google.com/scene-viewer/1.0?file=" + gltfUrl));
                    intent.setPackage("com.google.android.googlequicksearchbox");
                    startActivity(intent);
                }

            } catch (Exception e) {
            }
        }

        @JavascriptInterface
        public void addOrderAttributeProperty(String jsonData) throws NoSuchFieldException, IllegalArgumentException, IllegalAccessException {
            // Every top-level key in the JSON goes into orderAttributes, and a repeated key
            // overwrites the earlier value. Invalid JSON drops the whole call. A value that
            // getString rejects is skipped while the other keys are still stored.
            try {
                JSONObject data = new JSONObject(jsonData);
                Iterator<String> keys = data.keys();

                while (keys.hasNext()) {
                    String key = keys.next();
                    try {
                        String value = data.getString(key);
                        orderAttributes.put(key, value);

                    } catch (Exception e) {

                    }
                }
            } catch (Exception e) {

            }
        }

        @JavascriptInterface
        public void removeOrderAttributeProperty(String key) throws NoSuchFieldException, IllegalArgumentException, IllegalAccessException {
            // Unknown keys are ignored.
            if (orderAttributes.containsKey(key)) {
                orderAttributes.remove(key);
                if (orderAttributes.size() == 0) {
                    // Once the last key is gone, the map is replaced by a new LinkedHashMap, so
                    // later additions iterate in insertion order.
                    orderAttributes = new LinkedHashMap<String, String>();
                }
            }
        }

        @JavascriptInterface
        public void redirectTo(String appFeatureConfig) throws NoSuchFieldException, IllegalArgumentException, IllegalAccessException {
            // Only "app_feature_id" is read. A missing key leaves an empty id that matches no
            // case, and malformed JSON is ignored.
            try {
                JSONObject appFeature = new JSONObject(appFeatureConfig);
                String appFeatureId = "";
                if (appFeature.has("app_feature_id")) {
                    appFeatureId = appFeature.getString("app_feature_id");
                }

                switch (appFeatureId) {

                    case "loginscreen":
                        // The login screen opens only when the user is not already logged in.
                        if (!MyApplication.getInstance().handleCustomLogin(ProductDetailsActivity.this)) {
                            Intent intent = new Intent(ProductDetailsActivity.this, LoginActivity.class);
                            intent.putExtra("is_guest_login", false);
                            intent.putExtra("isFromPlaceOrder", true);
                            intent.putExtra(getString(R.string.tag_analytics_macro_source_screen), getString(R.string.tag_source_screen_my_profile));
                            startActivity(intent);
                            overridePendingTransition(R.anim.shopify_right_in, R.anim.shopify_left_out);
                        }
                        break;

                    case "registerscreen":
                        Intent intent = new Intent(ProductDetailsActivity.this, LoginRegisterActivity.class);
                        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        startActivity(intent);
                        overridePendingTransition(R.anim.shopify_right_in, R.anim.shopify_left_out);
                        break;

                    case "previousmenu":
                        finish();
                        break;
                }

            } catch (Exception e) {

            }
        }

    }

    /**
     * this is class for handling webview
     */
    private class HostWebViewClient extends WebViewClient {

        String host;

        HostWebViewClient(String host) {
            this.host = host;
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            Uri uri = Uri.parse(url);
            if (!TextUtils.equals(uri.getHost(), host)) {
                return false;
            }
            return false;
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            // The WebView is made visible only after a page finishes, and an error alone does not
            // make it visible.
            view.setVisibility(View.VISIBLE);
            progressBar.setVisibility(View.GONE);
        }

        @Override
        public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
            // onReceivedError also fires for failed subresources, so the bar can hide before the
            // main page ends.
            progressBar.setVisibility(View.GONE);
            super.onReceivedError(view, request, error);
        }
    }

    /**
     * this is class for handling image slider
     */
    class ImagePagerAdapter extends PagerAdapter {
        Context context;
        LayoutInflater inflater;
        private com.g.b.t imageLoader;
        ArrayList<ImageInfo> images = null;

        /**
         * The image list is fixed when the adapter is built. It comes from the entry for
         * selectedVariantId when the variant map has entries, otherwise from the product list. An
         * empty or null result falls back to the product list. If that is still empty, a single
         * entry with an empty src is used, so getCount is never 0. A later change of variant needs
         * a new adapter.
         */
        public ImagePagerAdapter(Context context) {
            this.context = context;
            inflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            imageLoader = ImageLoaderFactory.create(this.context);
            //get selected images from list from selected variant
            if (imageInfoByVariant != null && imageInfoByVariant.size() > 0) {
                images = imageInfoByVariant.get(selectedVariantId);
            } else {
                images = product.getImageInfoList();
            }

            //if images list is null or empty take from default product image list
            if (images == null || images.size() == 0) {
                images = product.getImageInfoList();
            }

            //set blank image to show no image section
            if (images == null || images.size() == 0) {
                ImageInfo imageInfo = new ImageInfo();
                imageInfo.setSrc("");
                images = new ArrayList<>();
                images.add(imageInfo);
            }

            // The indicator is hidden for a single image when no thumbnail style is set.
            // "image_thumbnails" always hides it, and any other style leaves its visibility
            // unchanged.
            if (TextUtils.isEmpty(thumbnailStyle)) {
                if (images.size() == 1) {
                    indicatorLayout.setVisibility(View.INVISIBLE);
                } else {
                    indicatorLayout.setVisibility(View.VISIBLE);
                }
            } else if (!TextUtils.isEmpty(thumbnailStyle)) {
                if (thumbnailStyle.equalsIgnoreCase("image_thumbnails")) {
                    indicatorLayout.setVisibility(View.INVISIBLE);
                }
            }
        }

        @Override
        public int getCount() {
            return images.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == ((View) object);
        }

        /**
         * The layout is chosen by type. "vimeo" is matched ignoring case, but "video" and
         * "youtube" must match exactly. Each needs a non-empty video URL, and anything else,
         * including "Video", becomes an image page.
         */
        @Override
        public Object instantiateItem(ViewGroup container, final int position) {
            View imageLayout = null;
            final ImageInfo imageInfo = images.get(position);
            if (!TextUtils.isEmpty(imageInfo.getType()) && imageInfo.getType().equalsIgnoreCase("vimeo") && !TextUtils.isEmpty(imageInfo.getVideoUrl())) {
                imageLayout = inflater.inflate(R.layout.exo_player_item, container, false);
                imageLayout.setBackgroundColor(Color.BLACK);
                final View videoView = imageLayout;
                // The view is only touched inside runOnUiThread, so the callback may arrive on any
                // thread. The result's string form becomes the player source and is also written
                // back into the shared ImageInfo. On failure the page stays black.
                fetchImageFromUrl(imageInfo.getVideoUrl(), new TaskCallback() {
                    @Override
                    public void onTaskCompleted(Object result) {
                        try {
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    try {
                                        String videoId = result.toString();
                                        imageInfo.setId(videoId);
                                        CustomVideoPlayer exoPlayer = videoView.findViewById(R.id.customVideoPlayer);
                                        exoPlayer.setSource(videoId).setMuted(true).setAutoPlay(autoPlay).setShowController(false).prepare();
                                        exoPlayer.setRepeatMode(true);
                                    } catch (Exception e) {

                                    }
                                }
                            });
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onTaskFailed(Object result) {

                    }
                });
            } else if (!TextUtils.isEmpty(imageInfo.getType()) && imageInfo.getType().equals("video") && !TextUtils.isEmpty(imageInfo.getVideoUrl())) {
                imageLayout = inflater.inflate(R.layout.exo_player_item, container, false);
                CustomVideoPlayer customVideoPlayer = imageLayout.findViewById(R.id.customVideoPlayer);
                customVideoPlayer.setSource(imageInfo.getVideoUrl()).setMuted(true).setAutoPlay(autoPlay).setShowController(false).prepare();
                customVideoPlayer.setRepeatMode(true);
            } else if (!TextUtils.isEmpty(imageInfo.getType()) && imageInfo.getType().equals("youtube") && !TextUtils.isEmpty(imageInfo.getVideoUrl())) {
                imageLayout = inflater.inflate(R.layout.youtube_item, container, false);
                YouTubePlayerView youTubePlayerView = imageLayout.findViewById(R.id.youtube_player_view);
                getLifecycle().a(youTubePlayerView);

                // This per-page object receives the player when it is ready and each reported
                // second below. It is shared by the resume, reload and full-screen paths.
                final com.pierfrancescosoffritti.androidyoutubeplayer.core.a.a_2 youTubePlayerState =
                        new com.pierfrancescosoffritti.androidyoutubeplayer.core.a.a_2();
                youTubePlayerView.a(new com.pierfrancescosoffritti.androidyoutubeplayer.core.player.a.a_2() {
                    @Override
                    public void a(com.pierfrancescosoffritti.androidyoutubeplayer.core.player.b_2 youTubePlayer) {
                        if (youtubePlayers == null) {
                            youtubePlayers = new HashMap<>();
                        }
                        youTubePlayerState.a = youTubePlayer;
                        // Players are keyed by pager position, so a page instantiated again at the
                        // same position replaces the earlier entry.
                        youtubePlayers.put(position, youTubePlayerState);

                        // Only the page currently shown loads its video at the stored second;
                        // other pages skip loading and are only muted.
                        if (currentImageIndex == position) {
                            if (autoPlay) {
                                com.pierfrancescosoffritti.androidyoutubeplayer.core.player.c.e_2.a(youTubePlayer,
                                        getLifecycle(), imageInfo.getVideoUrl(), youTubePlayerState.b);
                            } else {
                                com.pierfrancescosoffritti.androidyoutubeplayer.core.player.c.e_2.a(youTubePlayer,
                                        autoPlay, imageInfo.getVideoUrl(), youTubePlayerState.b);
                            }
                        }

                        youTubePlayer.setVolume(0);
                        if (autoPlay) {
                            youTubePlayer.a();
                        } else {
                            youTubePlayer.b();
                        }
                    }

                    @Override
                    public void a(com.pierfrancescosoffritti.androidyoutubeplayer.core.player.b_2 youTubePlayer, float currentSecond) {
                        super.a(youTubePlayer, currentSecond);
                        youTubePlayerState.b = currentSecond;
                    }

                    @Override
                    public void b(com.pierfrancescosoffritti.androidyoutubeplayer.core.player.b_2 youTubePlayer, float duration) {
                        super.b(youTubePlayer, duration);
                    }

                    @Override
                    public void a(com.pierfrancescosoffritti.androidyoutubeplayer.core.player.b_2 youTubePlayer,
                            com.pierfrancescosoffritti.androidyoutubeplayer.core.player.a_2.d_2 state) {
                        super.a(youTubePlayer, state);
                        // On ENDED the same helper is called again with a start second of 0.0F.
                        if (state.equals(com.pierfrancescosoffritti.androidyoutubeplayer.core.player.a_2.d_2.ENDED)) {
                            com.pierfrancescosoffritti.androidyoutubeplayer.core.player.c.e_2.a(youTubePlayer,
                                    getLifecycle(), imageInfo.getVideoUrl(), 0.0F);
                        }

                        // A page that reports PLAYING while it is not the current one gets b(),
                        // the same call used above when autoPlay is off.
                        if (state.equals(com.pierfrancescosoffritti.androidyoutubeplayer.core.player.a_2.d_2.PLAYING)
                                && currentImageIndex != position) {
                            youTubePlayer.b();
                        }
                    }
                });
                youTubePlayerView.a(new com.pierfrancescosoffritti.androidyoutubeplayer.core.player.a.c_2() {
                    @Override
                    public void a() {
                        // The "position" extra here is the last playback second stored by the
                        // progress callback, a float, not a pager index as in the image
                        // full-screen intent.
                        Intent intent = new Intent(ProductDetailsActivity.this, YoutubeFullScreenActivity.class);
                        intent.putExtra("url", imageInfo.getVideoUrl());
                        intent.putExtra("position", youTubePlayerState.b);
                        startActivity(intent);
                    }
                });
            } else {
                imageLayout = inflater.inflate(R.layout.pager_item, container, false);
                final ImageView imageView = (ImageView) imageLayout
                        .findViewById(R.id.pager_item_imageView);
                final DotProgressBar progressBar = (DotProgressBar) imageLayout
                        .findViewById(R.id.pager_item_progressBar);

                AnalyticsTracker.INSTANCE.prepareImageView(ProductDetailsActivity.this, imageView, progressBar);
                if (imageInfo != null) {
                    if (!TextUtils.isEmpty(imageInfo.getSrc())) {
                        final String url = imageInfo.getSrc();
                        // Any URL containing ".gif", even in its query, takes the Glide path. The
                        // bar is hidden right away, not when loading finishes.
                        if (!TextUtils.isEmpty(url) && url.contains(".gif")) {
                            com.bumptech.glide.b_2.b(context).a(url).c(30 * 1000).b(R.drawable.icon_product_no_image)
                                    .a(com.bumptech.glide.load.b.j.e).a(imageView);
                            progressBar.setVisibility(View.GONE);
                        } else {
                            imageView.setImageResource(0);
                            final int pageWidth = getResources().getDisplayMetrics().widthPixels;
                            final int pageHeight = (int) getResources().getDimension(R.dimen.pdp_img_height);
                            // The square target edge is ceil(sqrt(width * height)). For example,
                            // 1080 px by 900 px gives sqrt(972000) = 985.9, so 986 by 986 is
                            // requested before the resize transformation.
                            int targetSizeForBlurImage = (int) Math.ceil(Math.sqrt(pageWidth * pageHeight));

                            // With the "image_thumbnails" style, binding any image page hides the
                            // shared background view.
                            if (!TextUtils.isEmpty(thumbnailStyle)) {
                                if (thumbnailStyle.equalsIgnoreCase("image_thumbnails")) {
                                    backgroundImageView.setVisibility(View.GONE);
                                }
                            }

                            // The first load uses the square target size and the resize
                            // transformation. On error it retries with the resize transformation
                            // only, and if that also fails it shows the no-image drawable. The
                            // progress bar is hidden in all three outcomes.
                            imageLoader.a(url).a(targetSizeForBlurImage, targetSizeForBlurImage).a(new ResizeTransformation(context, pageWidth, pageHeight))
                                    .c().a(imageView, new com.g.b.e_2() {
                                @Override
                                public void onSuccess() {
                                    progressBar.setVisibility(View.GONE);
                                }

                                @Override
                                public void onError() {
                                    imageLoader.a(url).a(new ResizeTransformation(context, pageWidth, pageHeight)).a(imageView, new com.g.b.e_2() {
                                        @Override
                                        public void onSuccess() {
                                            progressBar.setVisibility(View.GONE);
                                        }

                                        @Override
                                        public void onError() {
                                            progressBar.setVisibility(View.GONE);
                                            imageView.setImageResource(R.drawable.icon_product_no_image);
                                        }
                                    });
                                }
                            });
                        }
                    } else {
                        progressBar.setVisibility(View.GONE);
                        imageView.setImageResource(R.drawable.icon_product_no_image);
                    }
                }

                imageView.setTag(position);
                imageView.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View view) {
                        // Only entries with a null type, meaning plain images, are offered full
                        // screen. The original source is preferred, then src, and entries with
                        // neither are skipped.
                        ArrayList<String> imageUrls = new ArrayList<String>();
                        for (int i = 0; i < images.size(); i++) {
                            if (images.get(i).getType() == null) {
                                String url = images.get(i)
                                        .getOriginalSrc();
                                if (!TextUtils.isEmpty(url)) {
                                    imageUrls.add(url);
                                } else {
                                    url = images.get(i).getSrc();
                                    if (!TextUtils.isEmpty(url)) {
                                        imageUrls.add(url);
                                    }
                                }
                            }
                        }
                        AnalyticsLogger.log("PDPg-ViewPagerAdapter-onClick-image-position-" + position);
                        // With no plain image URLs the click does nothing.
                        if (imageUrls.size() > 0) {
                            // The selected index is looked up by URL, not taken from the pager
                            // position, because video pages are left out of imageUrls and the
                            // indices differ. The lookup is case-insensitive, the last match wins,
                            // and with no match it stays 0. It reads imagePager.getCurrentItem(),
                            // not the clicked position.
                            String imageUrl = images
                                    .get(imagePager.getCurrentItem()).getOriginalSrc();
                            if (TextUtils.isEmpty(imageUrl)) {
                                imageUrl = images
                                        .get(imagePager.getCurrentItem()).getSrc();
                            }

                            int selectedIndex = 0;
                            if (!TextUtils.isEmpty(imageUrl)) {
                                for (int i = 0; i < imageUrls.size(); i++) {
                                    if (!TextUtils.isEmpty(imageUrls.get(i))
                                            && imageUrls.get(i).equalsIgnoreCase(imageUrl)) {
                                        selectedIndex = i;
                                    }
                                }
                            }
                            // The zoom preference defaults to 0 when unset and is passed through
                            // as scalePer.
                            int scalePer = preferences.getInt("image_zoom_in", 0);
                            Intent intent = new Intent(ProductDetailsActivity.this, ProductFullScreenActivity.class);
                            intent.putExtra("position", selectedIndex);
                            intent.putStringArrayListExtra("imageUrls", imageUrls);
                            intent.putExtra("scalePer", scalePer);
                            startActivity(intent);
                            overridePendingTransition(R.anim.shopify_left_in, R.anim.shopify_right_out);
                        }
                    }
                });
            }

            // The root view is the pager's key object, and isViewFromObject matches it by
            // identity.
            imageLayout.setTag(position);
            container.addView(imageLayout);
            return imageLayout;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }
    }

    /**
     * this is a class for implementing share click listener
     *
     */
    class ShareClickListener implements View.OnClickListener {
        @Override
        public void onClick(View view) {
            // Haptic feedback is only requested on API 23 and above.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                performHapticFeedback(view, 6);
            }
            AnalyticsTracker.INSTANCE.shareProduct(ProductDetailsActivity.this, product, getString(R.string.tag_analytics_pdp));
            // product must be non-null when the share button is clicked.
            AnalyticsLogger.log("PDPg-ShareProductClickListener-onClick" + "-id-" + product.getProduct_id());
        }
    }

}
