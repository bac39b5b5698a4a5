package ecommerce.plobalapps.preview.activities;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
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
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;
import com.g.b.ae;
import ecommerce.plobalapps.preview.R;
import ecommerce.plobalapps.preview.utils.EventLogger;
import ecommerce.plobalapps.preview.utils.ShareHelper;
import ecommerce.plobalapps.shopify.common.SDKUtility;
import ecommerce.plobalapps.shopify.data.product.ProductImageLoader;

import io.a.h_2;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import org.json.JSONException;
import org.json.JSONObject;
import plobalapps.android.baselib.callbacks.ActivityCallbacks;
import plobalapps.android.baselib.callbacks.TaskCallback;
import plobalapps.android.baselib.customView.FlowLayout;
import plobalapps.android.baselib.model.ImageInfo;
import plobalapps.android.baselib.model.ProductModel;
import plobalapps.android.baselib.model.Variant;
import plobalapps.android.baselib.utils.CurrencyFormatter;
import plobalapps.android.baselib.utils.Logger;

public class ProductDetailsActivity extends BaseActivity implements ActivityCallbacks {

    public static ProductDetailsActivity sInstance;
    public static boolean isActive;
    private ProductImagesAdapter thumbnailAdapter;
    private RecyclerView imagesList;
    private String thumbnailPosition = "";

    private Context context = null;
    private int errorCount;
    private RelativeLayout loadingLayout;
    private LayoutInflater layoutInflater;
    private HashMap<String, String> optionLabels;
    private ArrayList<ProductModel> relatedProducts;
    private ShopTheLookAdapter shopTheLookAdapter;
    private HashMap<String, Variant> selectedVariants;
    private TextView shopTheLookPrice;
    private boolean hasVariantsLoaded;
    private ViewPager imagePager;
     boolean hasRelatedLoader;
    RelativeLayout contentLayout2;

    int pageIndex = 0,retryCount = 0;

    private String selectedVariantId = "";
    private String productLabel = "";

    private ProductModel product = null;
    private Variant selectedVariant = null;
    private AddToCartClickListener addToCartClickListener = null;
    private ShareClickListener shareClickListener = null;
    private ImageView optionIcon1 = null;


    private boolean isTransparentBackground = false;
    private boolean showOutOfStock = true;

    private String thumbnailStyle ="";

    int selectedIndex = -1;
    private float totalPrice = 0;




    private int productIndex = 0;


    long lastUpdateTime = 0;


    /**
     * Dispatches messages by their what code. Unknown codes fall through to the default Handler
     * behaviour.
     */
    private class MessageHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 10:
                    handleMessageWhat10(msg);
                    break;
                case 16:
                    handleMessageWhat16(msg);
                    break;
                case 31:
                    handleMessageWhat31(msg);
                    break;
                case 43:
                    handleMessageWhat43(msg);
                    break;
                case 50:
                    handleMessageWhat50(msg);
                    break;
                case 59:
                    handleMessageWhat59(msg);
                    break;
                default:
                    super.handleMessage(msg);
                    break;
            }
        }
    }

    class ShareClickListener implements View.OnClickListener {
        @Override
        public void onClick(View view) {
            // The haptic call is guarded to API 23 and above.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                performHapticFeedback(view, 6);
            }
            ShareHelper shareHelper = ShareHelper.INSTANCE;
            shareHelper.shareProduct(ProductDetailsActivity.this, product,
                    getString(R.string.tag_analytics_pdp));
            // Logs the id of whichever product is loaded at click time, so product must be
            // non-null when the button is tapped.
            EventLogger.log("PDPg-ShareProductClickListener-onClick-id-" + product.getProduct_id());
        }
    }

    private class HostWebViewClient extends WebViewClient {

        String host;

        HostWebViewClient(String host) {
            this.host = host;
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Every link is loaded inside this WebView, whatever its host
            if (Uri.parse(url).getHost().equals(this.host)) {
            }

            return false;
        }


        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            // The WebView and the shared progress bar are switched only once a page finishes.
            view.setVisibility(View.VISIBLE);

            progressBar.setVisibility(View.GONE);
        }

        @Override
        public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
            // A failed load also hides the progress bar, so the spinner does not stay up after an
            // error.
            progressBar.setVisibility(View.GONE);
            super.onReceivedError(view, request, error);
        }
    }

    /**
     * Keeps a single pending file-chooser callback. A previous one is completed with null before
     * being replaced, because WebView will not open another chooser while a callback is still
     * unanswered.
     */
    private class FileChooserChromeClient extends WebChromeClient {

        public FileChooserChromeClient() {
        }

        @Override
        public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback,
                                         WebChromeClient.FileChooserParams fileChooserParams) {
            if (fileChooserCallback != null) {
                fileChooserCallback.onReceiveValue(null);
                fileChooserCallback = null;
            }

            fileChooserCallback = filePathCallback;

            // Returning true tells WebView the app handles the chooser and will complete
            // fileChooserCallback itself.
            return true;
        }

    }
    /**
     * Blurs a copy of the image and recycles the original. Callers must not use the bitmap they
     * passed in afterwards.
     */
    public class BlurTransformation implements ae {

        private RenderScript renderScript;

        @Override
        public Bitmap a(Bitmap bitmap) {
            // Create another bitmap that will hold the results of the filter.
            Bitmap blurredBitmap = bitmap.copy(Bitmap.Config.ARGB_8888, true);

            // Allocate memory for Renderscript to work with

            Allocation input = Allocation.createFromBitmap(renderScript,
                    blurredBitmap,
                    Allocation.MipmapControl.MIPMAP_FULL,
                    Allocation.USAGE_SHARED);

            // The output uses the input's type, so copyTo writes back into a bitmap of the same
            // size and config.
            Allocation output = Allocation.createTyped(renderScript,
                    input.getType());

            // Load up an instance of the specific script that we want to use.
            ScriptIntrinsicBlur scriptIntrinsicBlur = ScriptIntrinsicBlur.create(renderScript,
                    Element.U8_4(renderScript));

            scriptIntrinsicBlur.setInput(input);

            // Set the blur radius
            scriptIntrinsicBlur.setRadius(25);

            // Start the ScriptIntrinisicBlur
            scriptIntrinsicBlur.forEach(output);

            // Copy the output to the blurred bitmap
            output.copyTo(blurredBitmap);

            bitmap.recycle();

            return blurredBitmap;
        }

        public BlurTransformation(Context context) {
            super();
            // One RenderScript context is created per transformation instance.
            renderScript = RenderScript.create(context);
        }

        @Override
        public String a() {
            return "blur";
        }
    }

    /**
     * Builds one swatch per product tag that carries the configured prefix, with the prefix
     * removed to give the handle of a related product. Any exception abandons the build, leaving
     * whatever swatches were added so far.
     */
    private void populateRelatedProducts() {

        try {
            errorCount = 0;
            RelativeLayout optionLayout = (RelativeLayout) findViewById(R.id.action_product_related_option_RelativeLayout);
            FlowLayout flowLayout = (FlowLayout) findViewById(R.id.action_product_related_option_FlowLayout);
            // Old swatches are cleared and the section is hidden first. It reappears only when a
            // swatch image binds, so a product without related tags never shows stale swatches.
            flowLayout.removeAllViews();
            optionLayout.setVisibility(View.GONE);
            if (isTransparentBackground){
                optionLayout.setBackgroundColor(getResources().getColor(R.color.pdp_background_color_transparent));
            }

            String productTags = product.getTags();
            // No tags means no related products; the section stays hidden.
            if (TextUtils.isEmpty(productTags)){
                Logger.log("PDPg-","productTags IS EMPTY OR NULL <<");
                return;
            }



            boolean boolShowRelProducts = true;
            String prodTagPrefix = "";
            String cropType = "";
            int limit = -1;
            try {
                String config = showWebPage("related_products", "");
                JSONObject jsonObject = new JSONObject(config);
                prodTagPrefix = jsonObject.optString("tag_format");
                limit = jsonObject.optInt("limit");
                boolShowRelProducts = jsonObject.optBoolean("enabled");
                jsonObject.optString("design_format");
                JSONObject imageConfig = jsonObject.optJSONObject("image_config");
                cropType = imageConfig != null ? imageConfig.optString("crop_type", "center") : "center";

            } catch (JSONException ex) {
                ex.printStackTrace();
            }

            // Tags are split on commas without trimming, so a tag with a leading space does not
            // match the prefix. For example, tags "rel-red,sale,rel-blue" with prefix "rel-" and
            // no limit give related handles "red" and "blue".
            String[] tagArr = productTags.split(",");
            ArrayList<String> relatedProductTag = new ArrayList<String>();

            for (String tag : tagArr) {
                // A missing "limit" key yields 0 from optInt, which admits no tags at all; only -1
                // means unlimited. The loop continues rather than breaks, so once the limit is
                // reached the remaining tags are still visited but none are added.
                if (limit != -1 && relatedProductTag.size() >= limit){
                    Logger.log("PDPg-","related product limit restricted " + limit);
                    continue;
                }
                // An empty prefix or a disabled flag rejects every tag, so the section stays
                // hidden. A missing "tag_format" or "enabled" key, or a config that fails to
                // parse, leaves these at "" and false.
                if (prodTagPrefix.isEmpty() || !boolShowRelProducts) {
                    Logger.log("PDPg-","showRelProducts >> " + boolShowRelProducts + " prodTagPrefix >> " + prodTagPrefix);
                    continue;
                }
                if (tag.toLowerCase().startsWith(prodTagPrefix.toLowerCase())){
                    tag = tag.replaceFirst(prodTagPrefix, "");
                    relatedProductTag.add(tag);
                }

            }

            // A one-element array so the image observer below can read the flag set in this loop.
            // Once a swatch matches the saved handle, bindImage does not mark the current
            // product's swatch as a second selection.
            final boolean[] isRelatedLabelSelected = {false};
            if (relatedProductTag.size() > 0) {

                for (int i = 0; i < relatedProductTag.size(); i++) {
                    final String optionLabel = relatedProductTag.get(i);
                    final View option = layoutInflater.inflate(R.layout.circular_xml, null);
                    final String designFormat = showWebPage("related_products_design_format", "circle");
                    final ImageView imageView = option.findViewById(R.id.circular_image);
                    final RelativeLayout bg_dashboard = option.findViewById(R.id.rlImageBorder);

                    FlowLayout.LayoutParams layoutParams = new FlowLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                    option.setLayoutParams(layoutParams);
                    option.setTag(optionLabel);
                    flowLayout.addView(option);
                    if (!TextUtils.isEmpty(getSelectedHandle()) && getSelectedHandle().equalsIgnoreCase(optionLabel)) {
                        TextView tvIconSelected = option.findViewById(R.id.selected_view);
                        tvIconSelected.setVisibility(View.VISIBLE);
                        isRelatedLabelSelected[0] = true;
                        try {
                            // When the saved handle is the product already shown, its images are
                            // copied into the shop-the-look entry instead of waiting for a fetch.
                            if (optionLabel.equalsIgnoreCase(product.getProductHandle())) {
                                if (relatedProducts != null && !hasVariantsLoaded) {
                                    hasVariantsLoaded = true;
                                    relatedProducts.get(productIndex).setImageInfo(product.getImageInfo());
                                    shopTheLookAdapter.notifyDataSetChanged();
                                }
                            }
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }

                    }


                    option.setOnClickListener(view -> selectRelatedProduct(optionLabel, view));


                    // Load the first image of the related product into its swatch
                    SDKUtility.getInstance(this);
                    // Each swatch fetches its own product images. An error or a null list removes
                    // the swatch, so handles that fail to load never appear.
                    ProductImageLoader productVariant = new ProductImageLoader(SDKUtility.graphClient(), this.getApplicationContext());
                    productVariant.loadProductImages(optionLabel, showOutOfStock, cropType).b().b(io.a.i.a_2.b()).a(io.a.a.b.a_2.a()).a(new h_2<Object>() {

                        @Override
                        public void onSubscribe(io.a.b.b_2 disposable) {

                        }

                        @Override
                        public void onNext(Object o) {
                            bindImage((ArrayList<ImageInfo>) o);
                        }

                        @Override
                        public void onError(Throwable e) {
                            flowLayout.removeView(option);
                        }

                        @Override
                        public void onComplete() {

                        }
                        public void bindImage(ArrayList<ImageInfo> imageInfo) {
                            if (imageInfo == null) {
                                flowLayout.removeView(option);
                            } else {
                                if (imageInfo != null && imageInfo.size() > 0) {
                                    final ImageInfo img = imageInfo.get(0);
                                    if (img != null && !TextUtils.isEmpty(img.getSrc())) {
                                        // Fallback selection: when no swatch matched the saved
                                        // handle, the swatch for the product now on screen is
                                        // marked, and its handle is remembered under the related
                                        // product at productIndex.
                                        if (!isRelatedLabelSelected[0] && optionLabel.equalsIgnoreCase(product.productHandle)){
                                            TextView tvIconSelected = option.findViewById(R.id.selected_view);
                                            tvIconSelected.setVisibility(View.VISIBLE);
                                            if (relatedProducts != null && relatedProducts.size() > 0) {
                                                optionLabels.put(relatedProducts.get(productIndex).getProduct_id(), optionLabel);
                                                try {
                                                    // hasVariantsLoaded ensures the related product's
                                                    // images are replaced only once per loaded product.
                                                    // selectRelatedProduct clears it before fetching the
                                                    // next product.
                                                    if (!hasVariantsLoaded) {
                                                        hasVariantsLoaded = true;
                                                        relatedProducts.get(productIndex).setImageInfo(img);
                                                        shopTheLookAdapter.notifyDataSetChanged();
                                                    }
                                                } catch (Exception ex) {
                                                }
                                            }

                                        }
                                        ((com.bumptech.glide.i) com.bumptech.glide.b_2.b(context).h().a(img.getSrc()).a(R.drawable.new_no_img))
                                                .a(new com.bumptech.glide.f.a.c_2<Bitmap>() {
                                                    @Override
                                                    public void a(Bitmap bitmap, com.bumptech.glide.f.b.b_2<? super Bitmap> transition) {
                                                        androidx.core.graphics.drawable.b_2 roundedBitmapDrawable =
                                                                androidx.core.graphics.drawable.d_2.a(context.getResources(), bitmap);
                                                        if (designFormat.equalsIgnoreCase("circle")) {
                                                            roundedBitmapDrawable.a(true);
                                                        } else {
                                                            roundedBitmapDrawable.a(false);
                                                        }
                                                        imageView.setImageDrawable(roundedBitmapDrawable);
                                                    }

                                                    @Override
                                                    public void a(Drawable placeholder) {

                                                    }

                                                    @Override
                                                    public void c(Drawable errorDrawable) {
                                                        super.c(errorDrawable);
                                                        // On load failure, the bundled no-image drawable is
                                                        // shown with the same circle or square treatment as
                                                        // a loaded image.
                                                        Bitmap icon = BitmapFactory.decodeResource(context.getResources(),
                                                                R.drawable.new_no_img);

                                                        androidx.core.graphics.drawable.b_2 roundedBitmapDrawable =
                                                                androidx.core.graphics.drawable.d_2.a(context.getResources(), icon);

                                                        if (designFormat.equalsIgnoreCase("circle")) {
                                                            roundedBitmapDrawable.a(true);
                                                        } else {
                                                            roundedBitmapDrawable.a(false);
                                                        }
                                                        imageView.setImageDrawable(roundedBitmapDrawable);

                                                    }
                                                });
                                    }

                                } else {
                                    ((com.bumptech.glide.i) com.bumptech.glide.b_2.b(context).a(Integer.valueOf(R.drawable.new_no_img)).h()).a(imageView);
                                }
                                // The section becomes visible as soon as any swatch gets a
                                // non-null image list, including an empty one that shows the
                                // placeholder.
                                optionLayout.setVisibility(View.VISIBLE);
                            }
                        }
                    });

                    // Any design format other than "circle" (case-insensitive) gets the square
                    // swatch and square selection border.
                    if (!designFormat.equalsIgnoreCase("circle")) {
                        TextView tvIconSelected = option.findViewById(R.id.selected_view);
                        bg_dashboard.setBackground(androidx.core.content.a_2.a(this.getApplicationContext(), R.drawable.related_swatch_square));
                        tvIconSelected.setBackground(androidx.core.content.a_2.a(this.getApplicationContext(), R.drawable.related_swatch_square_black_border));
                    } else {
                        TextView tvIconSelected = option.findViewById(R.id.selected_view);
                        bg_dashboard.setBackground(androidx.core.content.a_2.a(this.getApplicationContext(), R.drawable.related_swatch_circle));
                        tvIconSelected.setBackground(androidx.core.content.a_2.a(this.getApplicationContext(), R.drawable.related_swatch_circle_black_border));
                    }
                }
            } else {
                optionLayout.setVisibility(View.GONE);
            }
        }catch (Exception ex){
            ex.printStackTrace();
        }
    }

    /**
     * Tapping the swatch of the product already shown does nothing. Otherwise the chosen handle is
     * saved under the related product at productIndex, so getSelectedHandle can restore the
     * selection when the swatches are rebuilt.
     */
    private void selectRelatedProduct(String optionLabel, View view) {
        if (!optionLabel.equals(product.productHandle)) {
            loadingLayout.setVisibility(View.VISIBLE);
            if (relatedProducts != null && relatedProducts.size() > 0) {
                optionLabels.put(relatedProducts.get(productIndex).getProduct_id(), optionLabel);
            }
            hasVariantsLoaded = false;
            selectedVariant = null;
            selectedVariantId = "";
            // The product is replaced by a stub carrying only the handle. The selection state is
            // cleared above, so nothing from the previous product leaks into the fetch.
            product = new ProductModel();
            product.setProductHandle(optionLabel);
            fetchProduct();
        }
    }

    /**
     * Thumbnails exist only for the "image_thumbnails" style. A fresh adapter is built each time
     * the product changes.
     */
    public void refreshThumbnails() {
        if (!TextUtils.isEmpty(thumbnailStyle) && thumbnailStyle.equalsIgnoreCase("image_thumbnails") && product != null) {
            layoutThumbnails();
            imagesList.setHasFixedSize(true);
            thumbnailAdapter = new ProductImagesAdapter(getApplicationContext());
            imagesList.setAdapter(thumbnailAdapter);
            // Posted 50 ms later so it runs after the new adapter has been attached; any exception
            // is ignored.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    try {
                        imagesList.c(0);
                    } catch (Exception e) {
                    }
                }
            }, 50);

        }

        // This also runs right after the block above, syncing the list with the pager's current
        // page.
        if (!TextUtils.isEmpty(thumbnailStyle) && thumbnailStyle.equalsIgnoreCase("image_thumbnails") && thumbnailAdapter != null) {
            imagesList.c(imagePager.getCurrentItem());
            thumbnailAdapter.notifyDataSetChanged();

        }

    }

    public void layoutThumbnails() {
        RelativeLayout.LayoutParams listParmas = (RelativeLayout.LayoutParams) imagesList.getLayoutParams();
        RelativeLayout.LayoutParams contentParams = (RelativeLayout.LayoutParams) contentLayout2.getLayoutParams();
        Resources resources = context.getResources();
        // totalViewsHeight is the fixed vertical chrome: top margin plus twice the pager padding
        // plus twice the scroll padding. If these dimensions resolve to 60, 5 and 10 px, that is
        // 60 + 10 + 20 = 90, and a 1920 px screen gives selectedIndex 1830.
        Float topHeight = resources.getDimension(R.dimen.top_margin_60);
        Float imageViewPagerPadding = resources.getDimension(R.dimen.top_margin_5) * 2;
        Float scrollViewPagerPadding = resources.getDimension(R.dimen.top_margin_10) * 2;
        Float totalViewsHeight = topHeight + imageViewPagerPadding + scrollViewPagerPadding;
        // "left" keeps the layout rules from XML and only sets a vertical list. Any other unknown
        // position changes nothing.
        if (thumbnailPosition.equalsIgnoreCase("left")) {
            LinearLayoutManager layoutManager = new LinearLayoutManager(getApplicationContext(),
                    LinearLayoutManager.VERTICAL, false);
            imagesList.setLayoutManager(layoutManager);
            selectedIndex = CurrencyFormatter.getInstance(getApplicationContext()).getScreenHeight() - totalViewsHeight.intValue();
        } else if (thumbnailPosition.equalsIgnoreCase("right")) {
            // "right" mirrors the default: content is anchored left of the list, and the list
            // moves to the parent's right edge.
            contentParams.removeRule(RelativeLayout.RIGHT_OF);
            contentParams.removeRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            contentParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
            contentParams.addRule(RelativeLayout.LEFT_OF, imagesList.getId());
            listParmas.removeRule(RelativeLayout.ALIGN_PARENT_LEFT);
            listParmas.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            contentLayout2.setLayoutParams(contentParams);
            imagesList.setLayoutParams(listParmas);
            LinearLayoutManager layoutManager = new LinearLayoutManager(getApplicationContext(),
                    LinearLayoutManager.VERTICAL, false);
            imagesList.setLayoutManager(layoutManager);
            selectedIndex = CurrencyFormatter.getInstance(getApplicationContext()).getScreenHeight() - totalViewsHeight.intValue();
        } else if (thumbnailPosition.equalsIgnoreCase("bottom")) {
            // "bottom" puts a full-width, horizontally scrolling strip below the content, and
            // resets selectedIndex to -1.
            contentParams.removeRule(RelativeLayout.RIGHT_OF);
            listParmas.width = RelativeLayout.LayoutParams.MATCH_PARENT;
            listParmas.height = RelativeLayout.LayoutParams.WRAP_CONTENT;
            listParmas.removeRule(RelativeLayout.ALIGN_PARENT_TOP);
            listParmas.addRule(RelativeLayout.BELOW, contentLayout2.getId());
            imagesList.setLayoutParams(listParmas);
            contentLayout2.setLayoutParams(contentParams);
            LinearLayoutManager layoutManager = new LinearLayoutManager(getApplicationContext(),
                    LinearLayoutManager.HORIZONTAL, false);
            imagesList.setLayoutManager(layoutManager);
            selectedIndex = -1;
        }
    }



    private void fetchImageFromUrl(String imageUrl, TaskCallback callback) {
        URI uri = null;
        try {
            uri = new URI(imageUrl);
        } catch (URISyntaxException e) {
            e.printStackTrace();
        }
        String path = uri.getPath();
        // The file name is the last path segment: "/media/clip.mp4" gives "clip.mp4". A path
        // ending in '/' gives "", and the full URL is then used instead.
        final String fileName = path.substring(path.lastIndexOf('/') + 1);


        // Both lookups are started from the UI thread. The callback is completed exactly once per
        // lookup, and not at all when both the file name and the URL are empty.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (!TextUtils.isEmpty(fileName)) {
                    com.h.a.c_2.a().a(fileName, null, new com.h.a.a_2() {
                        @Override
                        public void a(com.h.a.g result) {
                            // Only the "540p" entry of the result is passed on. A failure reports
                            // an empty string rather than the error.
                            String url = (String) result.a().get("540p");
                            callback.onTaskCompleted(url);
                        }

                        @Override
                        public void a(Throwable e) {
                            callback.onTaskFailed("");
                        }
                    });
                } else if (!TextUtils.isEmpty(imageUrl)) {
                    com.h.a.c_2.a().b(imageUrl, null, new com.h.a.a_2() {
                        @Override
                        public void a(com.h.a.g result) {
                            String url = (String) result.a().get("540p");
                            callback.onTaskCompleted(url);
                        }

                        @Override
                        public void a(Throwable e) {
                            callback.onTaskFailed("");
                        }
                    });
                }

            }
        });

    }

    /**
     * Total = each related product's selected variant price, or its first variant's price when
     * nothing is selected for it. For example, a selected variant at 20.0 plus an unselected
     * product whose first variant is 15.0 gives 35.0.
     */
    private void updateShopTheLookPrice() {
        totalPrice = 0;
        int selectedCount = 0;

        try {
            for (int i = 0; i < relatedProducts.size(); i++) {
                if (selectedVariants != null && selectedVariants.size() > 0 && selectedVariants.containsKey(relatedProducts.get(i).getProduct_id())) {
                    for (Map.Entry<String, Variant> entry : selectedVariants.entrySet()) {
                        if (relatedProducts.get(i).getProduct_id().equalsIgnoreCase(entry.getKey())) {
                            totalPrice += entry.getValue().getPrice();
                            selectedCount++;
                            break;
                        } else {
                            if (relatedProducts.get(i).getVariantList().size() > 0) {
                                for (int j = 0; j < relatedProducts.get(i).getVariantList().size(); j++) {
                                    if (entry.getValue().getVariants_Id().equalsIgnoreCase(((Variant) relatedProducts.get(i).getVariantList().get(j)).getVariants_Id())) {
                                        selectedCount++;
                                        totalPrice += ((Variant) relatedProducts.get(i).getVariantList().get(j)).getPrice();
                                        break;
                                    }
                                }
                            }
                        }
                    }

                } else {
                    selectedCount++;
                    // An empty variant list throws here. The catch ends the whole pass and leaves
                    // the label as it was last set.
                    totalPrice += ((Variant) relatedProducts.get(i).getVariantList().get(0)).getPrice();
                }
                // The label is shown only when every related product contributed a price and the
                // total is positive. Because this check runs on every pass, the last product
                // decides the final visibility.
                if (selectedCount == relatedProducts.size() && totalPrice > 0) {
                    shopTheLookPrice.setText(getString(R.string.shop_the_look) + " - " + ConfigHelper.formatPrice(String.valueOf(totalPrice)));
                    shopTheLookPrice.setVisibility(View.VISIBLE);
                } else {
                    shopTheLookPrice.setVisibility(View.GONE);
                }
            }
        } catch (Exception ex) {
        }
    }

    /**
     * Returns the handle saved for the related product at productIndex. It returns "" when nothing
     * is saved, or when any exception occurs, such as relatedProducts being null.
     */
    private String getSelectedHandle() {
        String optionLabel = "";
        try {
            if (optionLabels != null && optionLabels.size() > 0) {
                for (Map.Entry<String, String> entry : optionLabels.entrySet()) {
                    if (relatedProducts.get(productIndex).getProduct_id().equalsIgnoreCase(entry.getKey())) {
                        optionLabel = entry.getValue();
                        break;
                    }
                }

            }
        } catch (Exception ex) {
        }
        return optionLabel;
    }

    /**
     * Returns whatever sInstance holds; the field starts as null.
     */
    public static ProductDetailsActivity getInstance() {
        return sInstance;
    }



}
