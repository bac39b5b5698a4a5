package ecommerce.plobalapps.preview.activities;

import android.content.Context;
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
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.core.graphics.drawable.RoundedBitmapDrawable;
import androidx.core.graphics.drawable.RoundedBitmapDrawableFactory;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.transition.Transition;
import com.chahinem.pageindicator.PageIndicator;
import com.g.b.ae;
import ecommerce.plobalapps.preview.R;
import ecommerce.plobalapps.preview.cache.AnalyticsLogger;
import ecommerce.plobalapps.preview.cache.AnalyticsTracker;
import ecommerce.plobalapps.shopify.common.SDKUtility;
import ecommerce.plobalapps.shopify.buy3.callbacks.ShopifyCallbacks;
import ecommerce.plobalapps.shopify.buy3.client.ShopifyClient;
import ecommerce.plobalapps.shopify.data.fetch.RelatedOptionsFetcher;
import ecommerce.plobalapps.shopify.data.fetch.RelatedProductsFetcher;

import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;
import java.util.ArrayList;
import org.json.JSONException;
import org.json.JSONObject;
import plobalapps.android.baselib.callbacks.ActivityCallbacks;
import plobalapps.android.baselib.customView.FlowLayout;
import plobalapps.android.baselib.model.ImageInfo;
import plobalapps.android.baselib.model.MetaFieldModel;
import plobalapps.android.baselib.model.ProductModel;
import plobalapps.android.baselib.model.Variant;

public class ProductDetailsActivity extends BaseActivity implements ActivityCallbacks {
    /**
     * This is static, so one flag is shared by every instance of this activity.
     */
    public static boolean isActive = false;

    private RelativeLayout loadingLayout;
    private LayoutInflater layoutInflater;
    RelativeLayout rootLayout;
    private int errorCount;
    private PageIndicator pageIndicator;

    private Context context = null;
    int pageIndex = 0, retryCount = 0;
    private String selectedVariantId = "";
    private String selectedOptionId = "";
    private ProductModel product = null;
    private Variant selectedVariant = null;
    private Bitmap blurredBitmap = null;
    private ClickListener wishlistClickListener = null;
    private boolean isTransparentBackground = false;
    private boolean isDescriptionExpanded = false;
    int selectedIndex = -1;
    long lastUpdateTime = 0;

    public class BlurTransformation implements ae {

        private RenderScript renderScript;

        public BlurTransformation(Context context) {
            // One RenderScript context is created per transformation and reused for every bitmap
            // it blurs.
            renderScript = RenderScript.create(context);
        }

        @Override
        public Bitmap a(Bitmap bitmap) {

            // The copy is mutable and ARGB_8888, matching Element.U8_4, so the blurred pixels can
            // be written back into it.
            Bitmap blurredBitmap = bitmap.copy(Bitmap.Config.ARGB_8888, true);

            // Allocate memory for Renderscript to work with
            Allocation input = Allocation.createFromBitmap(
                    renderScript,
                    blurredBitmap,
                    Allocation.MipmapControl.MIPMAP_FULL,
                    Allocation.USAGE_SHARED
            );
            // The output uses the input's type, so its size and format match blurredBitmap and
            // copyTo can fill it directly.
            Allocation output = Allocation.createTyped(renderScript, input.getType());

            // Load up an instance of the specific script that we want to use.
            ScriptIntrinsicBlur script = ScriptIntrinsicBlur.create(renderScript, Element.U8_4(renderScript));
            // The radius of 25 set below is the largest ScriptIntrinsicBlur accepts.
            script.setInput(input);

            // Set the blur radius
            script.setRadius(25f);

            // Start the ScriptIntrinisicBlur
            script.forEach(output);

            // Copy the output to the blurred bitmap
            output.copyTo(blurredBitmap);

            // The source bitmap is recycled after copying, so callers must not use the bitmap they
            // passed in once this returns.
            bitmap.recycle();

            return blurredBitmap;
        }

        @Override
        public String a() {
            return "blur";
        }
    }
    private class FileChooserChromeClient extends WebChromeClient {

        public FileChooserChromeClient() {
        }

        @Override
        public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, FileChooserParams fileChooserParams) {

            // Only one pending callback is held. An earlier one is answered with null, which
            // WebView treats as a cancelled chooser, before the new one takes its place.
            if (fileChooserCallback != null) {
                fileChooserCallback.onReceiveValue(null);
                fileChooserCallback = null;
            }

            fileChooserCallback = filePathCallback;

            // Returning true means this client owns the request. The stored callback must be
            // answered later, or WebView gets no result for it.
            return true;
        }
    }
//invoke on click share product
    class ShareClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            // The share access request is made only from Android M onward. Tracking and logging
            // run on every version.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                requestShareAccess(v, 6);
            }
            // product must be non-null here, since both calls read it.
            AnalyticsTracker.instance.track(ProductDetailsActivity.this, product, getString(R.string.tag_analytics_pdp));
            AnalyticsLogger.log("PDPg-ShareProductClickListener-onClick-id-" + product.getProduct_id());
        }
    }
//routes handler messages to their responses
    private class MessageHandler extends Handler {
        @Override
        public void handleMessage(Message inputMessage) {
            switch (inputMessage.what) {
                case 10:
                    handleRefreshResponse(inputMessage);
                    break;
                case 16:
                    handleLoginResult(inputMessage);
                    break;
                case 31:
                    startBuyNowCheckout(inputMessage);
                    break;

                case 43:
                    loadDescription(inputMessage);
                    break;

                case 50:
                    handleValidateResponse(inputMessage);
                    break;
                case 59:
                    showRelatedProducts(inputMessage);
                    break;
                default:
                    // Codes not listed fall through to Handler's default, which does nothing.
                    super.handleMessage(inputMessage);
            }
        }


    }
//load products whose titles start like this product's title and show them as swatches
    private void loadRelatedProducts() {
        errorCount = 0;
        RelativeLayout action_product_related_option_RelativeLayout = findViewById(R.id.action_product_related_option_RelativeLayout);
        View line_product_related_option_FlowLayout = findViewById(R.id.line_product_related_option_FlowLayout);
        FlowLayout action_product_related_option_FlowLayout = findViewById(R.id.action_product_related_option_FlowLayout);
        action_product_related_option_FlowLayout.removeAllViews();
        action_product_related_option_RelativeLayout.setVisibility(View.GONE);
        if (isTransparentBackground) {
            action_product_related_option_RelativeLayout.setBackgroundColor(getResources().getColor(R.color.pdp_background_color_transparent));
        }
        // The return value is unused. The call is kept ahead of SDKUtility.graphClient() being
        // read.
        SDKUtility.getInstance(this);
        RelatedProductsFetcher relatedProductsFetcher = new RelatedProductsFetcher(SDKUtility.graphClient(), getApplicationContext());
        String title = product.getTitle();
        // Only the text before the first dash is kept, followed by "- ". For example,
        // "Shirt-Blue-XL" becomes "Shirt- ", "Shirt-" also becomes "Shirt- ", and "-Blue" becomes
        // "- ". A title without a dash is used whole.
        if (product.getTitle().contains("-")) {
            String[] titleArray = product.getTitle().split("-");
            title = titleArray[0] + "- ";//spliting Product Title with "-" to get the starting value of the title
        }
        action_product_related_option_RelativeLayout.setVisibility(View.VISIBLE);
        line_product_related_option_FlowLayout.setVisibility(View.GONE);

        // The fetch runs on the io scheduler, and results arrive on the main thread because
        // binding touches views.
        relatedProductsFetcher.fetchByTitle(title).b()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer() {

            @Override
            public void onNext(Object result) {
                bindRelatedList((ArrayList<ProductModel>) result);
            }

            public void bindRelatedList(ArrayList<ProductModel> orderResponse) {
                // Once any swatch has been added, isDescriptionExpanded is true, so later
                // emissions are ignored. Only the first non-empty list is bound until a swatch
                // click clears the flag.
                if (isDescriptionExpanded) {
                    return;
                }
                // A null or empty result hides the whole section.
                if (orderResponse != null && orderResponse.size() > 0) {
                    for (int i = 0; i < orderResponse.size(); i++) {
                        ProductModel products = orderResponse.get(i);
                        final String product_id = products.getProduct_id();

                        // The item is inflated with no parent, so its FlowLayout params are set
                        // explicitly below.
                        final View item = layoutInflater.inflate(R.layout.circular_xml, null);
                        final String designFormat = getSetting("related_products_design_format", "circle");

                        final RelativeLayout imageCipBorderLayout = item.findViewById(R.id.rlImageBorder);
                        final ImageView imageView = item.findViewById(R.id.circular_image);

                        FlowLayout.LayoutParams layoutParams = new FlowLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                        item.setLayoutParams(layoutParams);
                        item.setTag(product_id);

                        action_product_related_option_FlowLayout.addView(item);

                        isDescriptionExpanded = true;

                        item.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // A tap on the current product's own swatch does nothing. Any
                                // other tap replaces product with a model carrying only the id,
                                // and fetchProduct fills in the rest.
                                if (!product_id.equals(product.getProduct_id())) {
                                    // Clearing the flag lets the next related list bind.
                                    isDescriptionExpanded = false;
                                    loadingLayout.setVisibility(View.VISIBLE);
                                    selectedVariant = null;
                                    selectedVariantId = "";
                                    product = new ProductModel();
                                    product.setProduct_id(product_id);
                                    fetchProduct();
                                }
                            }
                        });
                        ArrayList<ImageInfo> images = products.getImageInfoList();
                        if (images != null && images.size() > 0) {
                            ImageInfo image = images.get(0);
                            if (image != null && !TextUtils.isEmpty(image.getSrc())) {

                                // The selection marker appears only on the current product's
                                // swatch, and only when that swatch has an image.
                                if (product_id.equals(product.getProduct_id())) {
                                    ((TextView) item.findViewById(R.id.selected_view)).setVisibility(View.VISIBLE);
                                }
                                // context is null until assigned, so it must be set before any
                                // result is bound.
                                Glide.with(context)
                                        .asBitmap()
                                        .load(image.getSrc())
                                        .placeholder(R.drawable.icon_product_no_image)
                                        .into(new com.bumptech.glide.request.target.CustomTarget<Bitmap>() {
                                            @Override
                                            public void onResourceReady(Bitmap resource, Transition<? super Bitmap> transition) {
                                                RoundedBitmapDrawable roundedBitmapDrawable = RoundedBitmapDrawableFactory.create(context.getResources(), resource);
                                                roundedBitmapDrawable.setCircular(true);
                                                imageView.setImageDrawable(roundedBitmapDrawable);
                                            }

                                            @Override
                                            public void onLoadCleared(@Nullable Drawable placeholder) {
                                                Bitmap bitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.new_no_img);
                                                RoundedBitmapDrawable roundedBitmapDrawable = RoundedBitmapDrawableFactory.create(context.getResources(), bitmap);
                                                roundedBitmapDrawable.setCircular(true);
                                                imageView.setImageDrawable(roundedBitmapDrawable);
                                            }
                                        });
                            }
                        }
                        // Any format other than "circle", compared ignoring case, gets square
                        // backgrounds. "circle" is the default.
                        if (!designFormat.equalsIgnoreCase("circle")) {
                            TextView selectTxtView = item.findViewById(R.id.selected_view);
                            imageCipBorderLayout.setBackground(androidx.core.content.ContextCompat.getDrawable(getApplicationContext(), R.drawable.related_swatch_square));
                            selectTxtView.setBackground(androidx.core.content.ContextCompat.getDrawable(getApplicationContext(), R.drawable.related_swatch_square_black_border));
                        } else {
                            TextView selectTxtView = item.findViewById(R.id.selected_view);
                            imageCipBorderLayout.setBackground(androidx.core.content.ContextCompat.getDrawable(getApplicationContext(), R.drawable.related_swatch_circle));
                            selectTxtView.setBackground(androidx.core.content.ContextCompat.getDrawable(getApplicationContext(), R.drawable.related_swatch_circle_black_border));
                        }
                    }
                    // The separator appears only after at least one swatch was added.
                    line_product_related_option_FlowLayout.setVisibility(View.VISIBLE);
                } else {
                    action_product_related_option_RelativeLayout.setVisibility(View.GONE);
                }
            }

            @Override
            public void onError(Throwable e) {
                // errorCount was reset at the start, so it counts failures of this fetch only.
                errorCount++;
                action_product_related_option_RelativeLayout.setVisibility(View.GONE);
            }

            @Override
            public void onComplete() {
            }

            @Override
            public void onSubscribe(Disposable d) {
            }

        });

    }
//load related products from the collection that the product's metafields name in the related_products setting
    private void loadRelatedOptions() {
        errorCount = 0;
        RelativeLayout action_product_related_option_RelativeLayout = findViewById(R.id.action_product_related_option_RelativeLayout);
        if (isTransparentBackground) {
            action_product_related_option_RelativeLayout.setBackgroundColor(getResources().getColor(R.color.pdp_background_color_transparent));
        }
        View line_product_related_option_FlowLayout = findViewById(R.id.line_product_related_option_FlowLayout);
        FlowLayout action_product_related_option_FlowLayout = findViewById(R.id.action_product_related_option_FlowLayout);
        // A null metafield list is treated as empty, so no handle is found and collectionHandle
        // remains "".
        ArrayList<MetaFieldModel> metaFieldModelArrayList = product.getMetaFieldModelArrayList();
        if (metaFieldModelArrayList == null) {
            metaFieldModelArrayList = new ArrayList<>();
        }
        // The setting read here has this shape:
        // {"type":"metafields_based","limit":N,"image_config":{"crop_type":...},"metafields":{"namespace":...,"key":...,"type":"collection_based"}}.
        // A collection handle is found only when every level matches.
        String relatedProductSetting = getSetting("related_products", "");
        String cropType = "", type = "";
        String collectionHandle = "";
        int limit = -1;

        if (!relatedProductSetting.isEmpty()) {
            try {
                JSONObject jsonObject = new JSONObject(relatedProductSetting);
                if (jsonObject.has("image_config")) {
                    JSONObject imageConfigObj = jsonObject.getJSONObject("image_config");
                    if (imageConfigObj.has("crop_type")) {
                        cropType = imageConfigObj.getString("crop_type");
                    }
                }
                if (jsonObject.has("type")) {
                    type = jsonObject.getString("type");
                    // optInt yields 0 when "limit" is missing or not a number, so a setting with
                    // "type" but no "limit" ends with limit 0, not -1. limit stays -1 only when
                    // "type" itself is absent.
                    limit = jsonObject.optInt("limit");
                    if (type.equalsIgnoreCase("metafields_based")) {
                        if (jsonObject.has("metafields")) {
                            JSONObject metafields = jsonObject.getJSONObject("metafields");
                            if (metafields.has("namespace")) {
                                // getString("type") throws if the metafields object has no "type".
                                // The catch below then runs, collectionHandle stays "", and any
                                // crop type and limit read so far are kept.
                                if (metafields.getString("type").equals("collection_based")) {
                                    String key = metafields.getString("key");
                                    String namespace = metafields.getString("namespace");
                                    if (metaFieldModelArrayList != null) {
                                        for (MetaFieldModel metaFieldModel : metaFieldModelArrayList) {
                                            // The first metafield matching both namespace and key
                                            // wins, and later duplicates are ignored.
                                            if (metaFieldModel.namespace.equals(namespace) && metaFieldModel.key.equals(key)) {
                                                collectionHandle = metaFieldModel.value;
                                                break;
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        action_product_related_option_RelativeLayout.setVisibility(View.VISIBLE);
        line_product_related_option_FlowLayout.setVisibility(View.GONE);
        final String finalCropType = cropType;
        // configured limit capped at 250, or 250 when none is set
        int collectionLimit = 250;

        // Worked values: limit 100 gives 100, limit 400 gives 250, limit -1 gives 250, and a type
        // with no limit (0) gives 0.
        if (limit != -1) {
            collectionLimit = Math.min(collectionLimit, limit);
        }

        RelatedOptionsFetcher RelatedOptionsFetcher = new RelatedOptionsFetcher(SDKUtility.graphClient(), getApplicationContext(), ShopifyClient.getInstance(), getString(R.string.source_screen_pdp),false,collectionLimit);
        RelatedOptionsFetcher.fetch(collectionHandle, finalCropType, new ShopifyCallbacks.OrderCallback() {

            @Override
            public void onResponse(Object orders) {
                bindOptionList((ArrayList<ProductModel>)orders);
            }

            // Errors change nothing, so the section stays visible with its separator hidden, as
            // set before the fetch.
            @Override
            public void onError(Throwable e) {
            }

            public void bindOptionList(ArrayList<ProductModel> orderResponse) {
                if (orderResponse != null && orderResponse.size() > 0) {
                    // Old swatches are removed only when a non-empty result arrives. An empty or
                    // null result hides the section and leaves the previous children in place.
                    action_product_related_option_FlowLayout.removeAllViews();
                    for (int i = 0; i < orderResponse.size(); i++) {
                        ProductModel products = orderResponse.get(i);
                        final String product_id = products.getProduct_id();

                        final View item = layoutInflater.inflate(R.layout.circular_xml, null);
                        final String designFormat = getSetting("related_products_design_format", "circle");

                        final RelativeLayout imageCipBorderLayout = item.findViewById(R.id.rlImageBorder);
                        final ImageView imageView = item.findViewById(R.id.circular_image);

                        FlowLayout.LayoutParams layoutParams = new FlowLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                        item.setLayoutParams(layoutParams);
                        item.setTag(product_id);

                        action_product_related_option_FlowLayout.addView(item);
                        item.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // Unlike the related-products swatches, a tap here always
                                // refetches, even when the tapped product is the one already
                                // shown.
                                loadingLayout.setVisibility(View.VISIBLE);
                                selectedVariant = null;
                                selectedVariantId = "";
                                product = new ProductModel();
                                product.setProduct_id(product_id);
                                fetchProduct();
                                // After the reset above, product's id equals the tapped
                                // product_id. This loop therefore marks only the tapped swatch and
                                // hides the marker on the rest. INVISIBLE keeps each marker's
                                // space so the swatches do not shift.
                                try {
                                    if (action_product_related_option_FlowLayout != null){
                                        View child;

                                        for (int j = 0; j < action_product_related_option_FlowLayout.getChildCount(); j++) {
                                            child = action_product_related_option_FlowLayout.getChildAt(j);
                                            if (child.getTag().equals(product.getProduct_id())){
                                                (((TextView)child.findViewById(R.id.selected_view))).setVisibility(View.VISIBLE);
                                            }else     (((TextView)child.findViewById(R.id.selected_view))).setVisibility(View.INVISIBLE);

                                        }

                                    }
                                }catch (Exception e){
                                        e.printStackTrace();
                                }
                            }
                        });
                        ArrayList<ImageInfo> images = products.getImageInfoList();
                        if (images != null && images.size() > 0) {
                            ImageInfo image = images.get(0);
                            if (image != null && !TextUtils.isEmpty(image.getSrc())) {

                                if (product_id.equals(product.getProduct_id())) {
                                    ((TextView) item.findViewById(R.id.selected_view)).setVisibility(View.VISIBLE);
                                }
                                Glide.with(context)
                                        .asBitmap()
                                        .load(image.getSrc())
                                        .placeholder(R.drawable.icon_product_no_image)
                                        .into(new com.bumptech.glide.request.target.CustomTarget<Bitmap>() {
                                            @Override
                                            public void onResourceReady(Bitmap resource, Transition<? super Bitmap> transition) {
                                                RoundedBitmapDrawable roundedBitmapDrawable = RoundedBitmapDrawableFactory.create(context.getResources(), resource);
                                                // setCircular(false) leaves a rounded drawable with
                                                // no corner radius, so square designs show the image
                                                // unclipped.
                                                if (designFormat.equalsIgnoreCase("circle"))
                                                    roundedBitmapDrawable.setCircular(true);
                                                else roundedBitmapDrawable.setCircular(false);
                                                imageView.setImageDrawable(roundedBitmapDrawable);
                                            }

                                            @Override
                                            public void onLoadCleared(@Nullable Drawable placeholder) {
                                                Bitmap bitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.new_no_img);
                                                RoundedBitmapDrawable roundedBitmapDrawable = RoundedBitmapDrawableFactory.create(context.getResources(), bitmap);
                                                if (designFormat.equalsIgnoreCase("circle"))
                                                    roundedBitmapDrawable.setCircular(true);
                                                else roundedBitmapDrawable.setCircular(false);
                                                imageView.setImageDrawable(roundedBitmapDrawable);
                                            }
                                        });
                            } else {

                                // An image entry with no src still gets the fallback. A product
                                // with no image list keeps the layout's own drawable.
                                Bitmap bitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.new_no_img);
                                RoundedBitmapDrawable roundedBitmapDrawable = RoundedBitmapDrawableFactory.create(context.getResources(), bitmap);
                                if (designFormat.equalsIgnoreCase("circle"))
                                    roundedBitmapDrawable.setCircular(true);
                                else roundedBitmapDrawable.setCircular(false);
                                imageView.setImageDrawable(roundedBitmapDrawable);
                            }
                        }
                        if (!designFormat.equalsIgnoreCase("circle")) {
                            TextView selectTxtView = item.findViewById(R.id.selected_view);
                            imageCipBorderLayout.setBackground(androidx.core.content.ContextCompat.getDrawable(getApplicationContext(), R.drawable.related_swatch_square));
                            selectTxtView.setBackground(androidx.core.content.ContextCompat.getDrawable(getApplicationContext(), R.drawable.related_swatch_square_black_border));
                        } else {
                            TextView selectTxtView = item.findViewById(R.id.selected_view);
                            imageCipBorderLayout.setBackground(androidx.core.content.ContextCompat.getDrawable(getApplicationContext(), R.drawable.related_swatch_circle));
                            selectTxtView.setBackground(androidx.core.content.ContextCompat.getDrawable(getApplicationContext(), R.drawable.related_swatch_circle_black_border));
                        }
                    }
                    line_product_related_option_FlowLayout.setVisibility(View.VISIBLE);
                } else {
                    action_product_related_option_RelativeLayout.setVisibility(View.GONE);
                }
            }

        });

    }

}
