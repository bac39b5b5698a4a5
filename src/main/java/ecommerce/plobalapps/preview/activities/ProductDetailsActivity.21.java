package ecommerce.plobalapps.preview.activities;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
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
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import androidx.core.graphics.drawable.RoundedBitmapDrawable;
import androidx.core.graphics.drawable.RoundedBitmapDrawableFactory;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;
import com.g.b.ae;
import ecommerce.plobalapps.preview.R;
import ecommerce.plobalapps.preview.cache.BaseListItem;
import ecommerce.plobalapps.preview.common.ImageUtils;
import ecommerce.plobalapps.shopify.common.SDKUtility;
import java.util.ArrayList;
import java.util.HashMap;

import plobalapps.android.baselib.ImageLoaderProvider;
import plobalapps.android.baselib.callbacks.ActivityCallbacks;
import plobalapps.android.baselib.customView.DotProgressBar;
import plobalapps.android.baselib.model.ImageInfo;
import plobalapps.android.baselib.model.ProductModel;
import plobalapps.android.baselib.model.Variant;

public class ProductDetailsActivity extends BaseActivity implements
        ActivityCallbacks {
    /**
     * There is one entry per option slot, and an empty string marks a slot as unchosen.
     */
    private String[] selectedOptions;
    private RelativeLayout loadingLayout;
    RelativeLayout contentLayout;
    private DotProgressBar secondaryProgressBar;
    private ShopTheLookAdapter shopTheLookAdapter;
    private ArrayList<ProductModel> relatedProducts;
    boolean  hasRelatedLoader;
    private HashMap<String, ArrayList<ImageInfo>> imageInfoByVariant;
    private ValueCallback<Uri[]> fileChooserCallback;
    SDKUtility sdkUtility;

    /**
     * This is keyed by product id. Each value holds a single entry that pairs the saved variant
     * with the options chosen for it.
     */
    private HashMap<String, HashMap<Variant, String[]>> savedVariantSelections;


    private Context context = null;


    int pageIndex = 0;

    int retryCount = 0;

    int selectedPosition = -1;

    /**
     * This is the row in the shop-the-look list that is bordered and bound as the displayed
     * product.
     */
    private int productIndex = 0;

    long lastTimestamp = 0L;

    private ViewPager imagePager;
    private Dialog optionDialog;
    private ImageView backgroundImageView;

    // key into imageInfoByVariant for the images to show
    private String selectedVariantId = "";
    private String selectedProductHandle = "";

    // product being displayed
    private ProductModel product = null;
    private Variant selectedVariant = null;

    // WebView client that hides the progress bar once loading ends
    private class HostWebViewClient extends WebViewClient {
        String host;

        HostWebViewClient(String host) {
            this.host = host;
        }

        /**
         * Both branches return false, so every URL, whether or not it matches host, loads inside
         * this WebView.
         */
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            String host = Uri.parse(url).getHost();
            if (host != null && host.equals(this.host)) {
                return false;
            }
            return false;
        }

        @Override
        public void onPageFinished(WebView view, final String url) {
            super.onPageFinished(view, url);
            // The WebView is made visible only once a page finishes. After an error, only the
            // progress bar is hidden.
            view.setVisibility(View.VISIBLE);
            progressBar.setVisibility(View.GONE);
        }

        @Override
        public void onReceivedError(WebView view, WebResourceRequest request,
                                    WebResourceError error) {
            progressBar.setVisibility(View.GONE);
            super.onReceivedError(view, request, error);
        }
    }

    private ImageView optionIcon = null;
    private String thumbnailStyle="";
    private String thumbnailPosition="";


    /**
     * This lists related products. The row at productIndex is drawn with a 3px black stroke.
     */
    private class ShopTheLookAdapter extends RecyclerView.Adapter {

        private ArrayList<ProductModel> products;

        public ShopTheLookAdapter(ArrayList<ProductModel> products){
            this.products = products;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return inflateViewHolder(parent,viewType);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            bindShopLookItem((ShopTheLookViewHolder) holder, position);
        }

        @Override
        public int getItemCount() {
            return this.products.size();
        }

        @Override
        public int getItemViewType(int position) {
            return 0;
        }

        public class ShopTheLookViewHolder extends RecyclerView.ViewHolder {
            ImageView thumbnail;
            LinearLayout thumbnailContainer;

            public ShopTheLookViewHolder(View itemView) {
                super(itemView);
                this.thumbnail = itemView.findViewById(R.id.circular_image);
                this.thumbnailContainer = itemView.findViewById(R.id.shop_the_look_layout);
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                params.rightMargin =(int) getResources().getDimension(R.dimen.top_margin_10);
                this.thumbnailContainer.setLayoutParams(params);
            }

        }
        public ShopTheLookViewHolder inflateViewHolder(ViewGroup parent, int viewType) {
            // Inflating with a null parent drops the root layout params from the XML, so the view
            // holder sets its own WRAP_CONTENT params and right margin.
            View viewRow = LayoutInflater.from(parent.getContext()).inflate(R.layout.items_shop_the_look, null);
            ShopTheLookViewHolder viewHolder = new ShopTheLookViewHolder(viewRow);
            return viewHolder;
        }

        public void bindShopLookItem(final ShopTheLookViewHolder viewHolder, int position) {
            final ProductModel currentProduct = this.products.get(position);
            try {
                if (currentProduct.getImageInfo() != null && currentProduct.getImageInfo().getSrc()!=null && !TextUtils.isEmpty(currentProduct.getImageInfo().getSrc())){
                    ImageUtils.Companion.loadImage(ProductDetailsActivity.this,viewHolder.thumbnail,currentProduct.getImageInfo().getSrc());
                }
                viewHolder.itemView.setTag(currentProduct.getProduct_id());
                // Binding the row at productIndex also calls bindProduct, so the displayed product
                // changes whenever that row is rebound, not only on a click. After the click
                // handler changes productIndex, notifyDataSetChanged rebinds every row, which
                // moves the border and loads the new product.
                if(ProductDetailsActivity.this.productIndex == position){
                    GradientDrawable gradientDrawable = new GradientDrawable();
                    gradientDrawable.setStroke(3, Color.parseColor("#000000"));
                    viewHolder.thumbnailContainer.setBackground(gradientDrawable);
                    ProductDetailsActivity.this.bindProduct(true, currentProduct);
                }else{
                    viewHolder.thumbnailContainer.setBackground(null);
                }
                viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The tag holds the row's product id, so tapping the product already shown
                        // does nothing and keeps the current variant state.
                        if (!viewHolder.itemView.getTag().equals(ProductDetailsActivity.this.product.getProduct_id())) {
                            loadingLayout.setVisibility(View.VISIBLE);
                            // The current variant and its options are saved under the current
                            // product id before switching. A later save for the same id replaces
                            // the earlier entry, so each product keeps only its last selection.
                            if (relatedProducts != null && relatedProducts.size() > 0) {
                                HashMap<Variant, String[]> variantSelection = new HashMap();
                                variantSelection.put(selectedVariant, selectedOptions);
                                savedVariantSelections.put(product.getProduct_id(), variantSelection);
                            }
                            retryCount = -1;
                            // The variant is cleared so the next product does not inherit a
                            // variant or image key that belongs to the previous one.
                            selectedVariantId = "";
                            selectedVariant = null;
                            ProductDetailsActivity.this.productIndex = position;
                            // This must come after productIndex is updated, because the rebind is
                            // what triggers bindProduct for the new position.
                            shopTheLookAdapter.notifyDataSetChanged();
                        }
                    }
                });
            }catch (Exception e){
                return;
            }
        }
    }


    private class ProductImagesAdapter extends RecyclerView.Adapter {

       Context context;
       ArrayList<ImageInfo> images;

       // Falls back to the product's own images, then to a single empty placeholder
       public ProductImagesAdapter(Context context){
           this.context = context;
           // A variant id with no entry in the map yields null. The checks below then fall back to
           // the product's own images, which means product must be non-null here.
           if(ProductDetailsActivity.this.imageInfoByVariant != null && ProductDetailsActivity.this.imageInfoByVariant.size() > 0){
               images = ProductDetailsActivity.this.imageInfoByVariant.get(ProductDetailsActivity.this.selectedVariantId);
           }else{
               images = ProductDetailsActivity.this.product.getImageInfoList();
           }
           if(images == null || images.size() == 0){
               images = ProductDetailsActivity.this.product.getImageInfoList();
           }
           // This guarantees at least one item, so getItemCount is never zero. The placeholder has
           // an empty src, so it takes the no-image branch when bound.
           if(images == null|| images.size() == 0){
               ImageInfo imageInfo = new ImageInfo();
               imageInfo.setSrc("");
               images = new ArrayList<>();
               images.add(imageInfo);
           }

       }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return inflateImageViewHolder(parent, viewType);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            bindImageItem((ProductImageViewHolder) holder, position);
        }

        @Override
        public int getItemCount() {
            return this.images.size();
        }

        @Override
        public int getItemViewType(int position) {
            return 0;
        }

        public class ProductImageViewHolder extends RecyclerView.ViewHolder {

            RelativeLayout borderLayout;
            ImageView productImage, playIcon;
            DotProgressBar progressBar;

            public ProductImageViewHolder(View itemView) {
                super(itemView);
                this.productImage = (ImageView)itemView.findViewById(R.id.product_image);
                this.playIcon = (ImageView)itemView.findViewById(R.id.product_image_player);
                this.borderLayout = (RelativeLayout) itemView.findViewById(R.id.relativeLayout_border);
                this.progressBar = (DotProgressBar) itemView.findViewById(R.id.product_item_image_progressBar);
            }
        }

        public ProductImageViewHolder inflateImageViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.product_item_images,null);
            ProductImagesAdapter.ProductImageViewHolder viewHolder = new ProductImagesAdapter.ProductImageViewHolder(view);
            return viewHolder;
        }

        public void bindImageItem(final ProductImagesAdapter.ProductImageViewHolder holder, int position) {
            try {
                final ImageInfo imageInfo = this.images.get(position);
                // Only the thumbnail that matches the pager's current page gets the black stroke.
                // Its padding equals the stroke width, so the image does not paint over the
                // border.
                if (position == ProductDetailsActivity.this.imagePager.getCurrentItem()) {
                    GradientDrawable gradientDrawable = new GradientDrawable();
                    gradientDrawable.setShape(GradientDrawable.RECTANGLE);
                    int bSize = (int) ProductDetailsActivity.this.getResources().getDimensionPixelSize(R.dimen.top_margin_1);
                    gradientDrawable.setStroke(bSize, Color.parseColor("#000000"));
                    gradientDrawable.setColor(Color.parseColor("#FFFFFF"));
                    holder.productImage.setPadding(bSize, bSize, bSize, bSize);
                    holder.productImage.setBackground(gradientDrawable);

                        // With the "image_thumbnails" style, the current image is also loaded
                        // blurred into the background view. If the current image has no src, the
                        // border set just above is replaced by a plain white background.
                        if(!TextUtils.isEmpty(thumbnailStyle) && thumbnailStyle.equalsIgnoreCase("image_thumbnails")) {
                        if (imageInfo.getSrc() != null && !TextUtils.isEmpty(imageInfo.getSrc())) {
                            try {
                                ImageLoaderProvider.getImageLoader(ProductDetailsActivity.this)
                                      .a(imageInfo.getSrc())
                                      .a(new BlurTransformation(ProductDetailsActivity.this))
                                        .a(ProductDetailsActivity.this.backgroundImageView, new com.g.b.e_2() {
                                      @Override
                                      public void onSuccess() {

                                      }
                                      @Override
                                      public void onError() {
                                      }
                                  });
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        } else {
                            GradientDrawable gradientDrawable1 = new GradientDrawable();
                            gradientDrawable1.setShape(GradientDrawable.RECTANGLE);
                            int bSize1 = (int) ProductDetailsActivity.this.getResources().getDimensionPixelSize(R.dimen.top_margin_0);
                            gradientDrawable1.setColor(Color.parseColor("#FFFFFF"));
                            holder.productImage.setPadding(bSize1, bSize1, bSize1, bSize1);
                            holder.productImage.setBackground(gradientDrawable1);
                        }
                    }
                    } else {
                        GradientDrawable gradientDrawable = new GradientDrawable();
                        gradientDrawable.setShape(GradientDrawable.RECTANGLE);
                        int bSize = (int) ProductDetailsActivity.this.getResources().getDimensionPixelSize(R.dimen.top_margin_0);
                        gradientDrawable.setColor(Color.parseColor("#FFFFFF"));
                        holder.productImage.setPadding(bSize, bSize, bSize, bSize);
                        holder.productImage.setBackground(gradientDrawable);
                    }

                // The vimeo, video and youtube branches behave the same way. If there is a poster
                // (originalSrc), it is loaded and the play icon is shown on success. With a video
                // URL but no poster, a rounded play_video_icon is shown. Without a video URL, the
                // no-image drawable is shown.
                if (imageInfo.getType() != null && imageInfo.getType().equals("vimeo")) {
                    if (imageInfo.getVideoUrl() != null) {
                        if (imageInfo.getOriginalSrc() != null) {
                            // The position is stored as the tag before the load starts, so the
                            // click handler can read it even while the image is still loading.
                            holder.productImage.setTag(position);
                            ImageLoaderProvider.getImageLoader(ProductDetailsActivity.this).a(imageInfo.getOriginalSrc()).a(holder.productImage, new com.g.b.e_2() {
                                @Override
                                public void onSuccess() {
                                    holder.progressBar.setVisibility(View.GONE);
                                    holder.playIcon.setVisibility(View.VISIBLE);
                                }

                                @Override
                                public void onError() {
                                    holder.productImage.setImageResource(R.drawable.icon_product_no_image);
                                    holder.progressBar.setVisibility(View.GONE);
                                }
                            });
                        } else {
                            holder.progressBar.setVisibility(View.GONE);
                            Bitmap image = BitmapFactory.decodeResource(ProductDetailsActivity.this.context.getResources(), R.drawable.play_video_icon);
                            RoundedBitmapDrawable roundDrawable = RoundedBitmapDrawableFactory.create(ProductDetailsActivity.this.context.getResources(), image);
                            holder.productImage.setImageDrawable(roundDrawable);
                            holder.productImage.setTag(position);
                        }
                    } else {
                        holder.progressBar.setVisibility(View.GONE);
                        holder.productImage.setImageResource(R.drawable.icon_product_no_image);
                        holder.progressBar.setVisibility(View.GONE);
                        holder.productImage.setTag(position);

                    }

                } else if (imageInfo.getType() != null && imageInfo.getType().equals("video")) {
                    if (imageInfo.getVideoUrl() != null) {
                        if (imageInfo.getOriginalSrc() != null) {
                            holder.productImage.setTag(position);
                            ImageLoaderProvider.getImageLoader(ProductDetailsActivity.this).a(imageInfo.getOriginalSrc()).a(holder.productImage, new com.g.b.e_2() {
                                @Override
                                public void onSuccess() {
                                    holder.progressBar.setVisibility(View.GONE);
                                    holder.playIcon.setVisibility(View.VISIBLE);
                                }

                                @Override
                                public void onError() {
                                    holder.productImage.setImageResource(R.drawable.icon_product_no_image);
                                    holder.progressBar.setVisibility(View.GONE);
                                }
                            });
                        } else {
                            holder.progressBar.setVisibility(View.GONE);
                            Bitmap image = BitmapFactory.decodeResource(ProductDetailsActivity.this.context.getResources(), R.drawable.play_video_icon);
                            RoundedBitmapDrawable roundDrawable = RoundedBitmapDrawableFactory.create(ProductDetailsActivity.this.context.getResources(), image);
                            holder.productImage.setImageDrawable(roundDrawable);
                            holder.productImage.setTag(position);
                        }
                    } else {
                        holder.progressBar.setVisibility(View.GONE);
                        holder.productImage.setImageResource(R.drawable.icon_product_no_image);
                        holder.progressBar.setVisibility(View.GONE);
                        holder.productImage.setTag(position);

                    }

                } else if (imageInfo.getType() != null && imageInfo.getType().equals("youtube")) {
                    if (imageInfo.getVideoUrl() != null) {
                        if (imageInfo.getOriginalSrc() != null) {
                            holder.productImage.setTag(position);
                            ImageLoaderProvider.getImageLoader(ProductDetailsActivity.this).a(imageInfo.getOriginalSrc()).a(holder.productImage, new com.g.b.e_2() {
                                @Override
                                public void onSuccess() {
                                    holder.progressBar.setVisibility(View.GONE);
                                    holder.playIcon.setVisibility(View.VISIBLE);
                                }

                                @Override
                                public void onError() {
                                    holder.productImage.setImageResource(R.drawable.icon_product_no_image);
                                    holder.progressBar.setVisibility(View.GONE);
                                }
                            });
                        } else {
                            holder.progressBar.setVisibility(View.GONE);
                            Bitmap image = BitmapFactory.decodeResource(ProductDetailsActivity.this.context.getResources(), R.drawable.play_video_icon);
                            RoundedBitmapDrawable roundDrawable = RoundedBitmapDrawableFactory.create(ProductDetailsActivity.this.context.getResources(), image);
                            holder.productImage.setImageDrawable(roundDrawable);
                            holder.productImage.setTag(position);
                        }
                    } else {
                        holder.progressBar.setVisibility(View.GONE);
                        holder.productImage.setImageResource(R.drawable.icon_product_no_image);
                        holder.progressBar.setVisibility(View.GONE);
                        holder.productImage.setTag(position);
                    }
                } else {
                    if (imageInfo.getSrc() != null && !TextUtils.isEmpty(imageInfo.getSrc())) {
                        // Rows are recycled, so a view that last showed a video may still have its
                        // play icon visible. It is hidden here for plain images.
                        holder.playIcon.setVisibility(View.GONE);
                        ImageLoaderProvider.getImageLoader(ProductDetailsActivity.this).a(imageInfo.getSrc()).a(holder.productImage, new com.g.b.e_2() {
                            @Override
                            public void onSuccess() {
                                holder.progressBar.setVisibility(View.GONE);
                            }

                            @Override
                            public void onError() {
                                holder.productImage.setImageResource(R.drawable.icon_product_no_image);
                                holder.progressBar.setVisibility(View.GONE);
                            }
                        });
                    } else {
                        holder.progressBar.setVisibility(View.GONE);
                        holder.productImage.setImageResource(R.drawable.icon_product_no_image);
                        holder.progressBar.setVisibility(View.GONE);
                    }
                    holder.productImage.setTag(position);

                }
                holder.productImage.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        try {
                            // The tag is the Integer position set during binding. If the tag is
                            // missing, the comparison below fails when unboxing null, the catch
                            // swallows it, and the tap is ignored.
                            Integer pageIndex = (Integer) v.getTag();
                            if (ProductDetailsActivity.this.imagePager
                                    .getCurrentItem()
                                    != pageIndex) {
                                ProductDetailsActivity.this.imagePager
                                        .setCurrentItem(pageIndex);
                            }
                            return;
                        } catch (Exception ex) {
                            return;
                        }
                    }
                });
                // Any thumbnailPosition other than left, right or bottom leaves both margins at
                // zero.
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                // A side strip uses the larger top margin to separate items vertically. The bottom
                // strip swaps the two margins to separate items horizontally.
                if (ProductDetailsActivity.this.thumbnailPosition.equalsIgnoreCase("left") || ProductDetailsActivity.this.thumbnailPosition.equalsIgnoreCase("right")) {
                    params.rightMargin = (int) getResources().getDimension(R.dimen.top_margin_2);
                    params.topMargin = (int) getResources().getDimension(R.dimen.top_margin_8);
                } else if (ProductDetailsActivity.this.thumbnailPosition.equalsIgnoreCase("bottom")) {
                    params.topMargin = (int)getResources().getDimension(R.dimen.top_margin_2);
                    params.rightMargin = (int) getResources().getDimension(R.dimen.top_margin_8);
                }
                holder.itemView.setLayoutParams(params);
            }catch (Exception e){
                e.printStackTrace();
            }
        }


    }
    /**
     * A new instance is built on every bind of the current thumbnail, and each one creates its own
     * RenderScript context.
     */
    public class BlurTransformation implements ae {

        private RenderScript renderScript;

        public BlurTransformation(Context context) {
            renderScript = RenderScript.create(context);
        }

        @Override
        public Bitmap a(Bitmap bitmap) {

            // The blur works on a mutable 4-byte-per-pixel copy, which matches the U8_4 element
            // used by the script and receives the result at the end.
            Bitmap blurredBitmap = bitmap.copy(Bitmap.Config.ARGB_8888, true);

            // Allocate memory for Renderscript to work with
            Allocation input = Allocation.createFromBitmap(
                    renderScript,
                    blurredBitmap,
                    Allocation.MipmapControl.MIPMAP_FULL,
                    Allocation.USAGE_SHARED
            );
            // The output allocation has the same type as the input, so copyTo can write it back
            // into a bitmap of the same size.
            Allocation output = Allocation.createTyped(renderScript, input.getType());

            // Load up an instance of the specific script that we want to use.
            ScriptIntrinsicBlur scriptIntrinsicBlur = ScriptIntrinsicBlur.create(renderScript, Element.U8_4(renderScript));
            // The radius set below, 25, is the largest value ScriptIntrinsicBlur accepts. Anything
            // above it throws.
            scriptIntrinsicBlur.setInput(input);

            // Set the blur radius
            scriptIntrinsicBlur.setRadius(25f);

            // Start the ScriptIntrinisicBlur
            scriptIntrinsicBlur.forEach(output);

            // Copy the output to the blurred bitmap
            output.copyTo(blurredBitmap);

            // The incoming bitmap is recycled here, so only the returned copy may be used
            // afterwards.
            bitmap.recycle();

            return blurredBitmap;
        }

        @Override
        public String a() {
            return "blur";
        }
    }

    /**
     * Each row is one value for the option slot at selectedIndex. Picking a value clears that slot
     * and every later one.
     */
    private class VariantOptionsAdapter extends RecyclerView.Adapter {

        ArrayList<String> options ;
        int selectedIndex = 0;
        Context context;

        public VariantOptionsAdapter(Context context, ArrayList<String> options, int selectedOptionIndex) {
            this.context = context;
            this.options = options;
            // This is the option slot being edited, not a row position. It indexes selectedOptions
            // and must be less than its length.
            this.selectedIndex = selectedOptionIndex;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return inflateSpinnerRow(parent, viewType);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            bindSpinnerRow((VariantOptionsAdapter.VariantOptionViewHolder) holder, position);
        }

        @Override
        public int getItemCount() {
            return options.size();
        }

        public class VariantOptionViewHolder extends RecyclerView.ViewHolder {
            TextView optionLabel;
            VariantOptionViewHolder(View itemView) {
                super(itemView);
                optionLabel = (TextView) itemView.findViewById(R.id.spinnerText);
            }
        }

        public VariantOptionViewHolder inflateSpinnerRow(ViewGroup parent, int viewType) {
            // Unlike the other adapters, this inflates against the parent without attaching, so
            // the row keeps the layout params declared in its XML.
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.spinner_row,parent,false);
            VariantOptionsAdapter.VariantOptionViewHolder viewHolder = new VariantOptionsAdapter.VariantOptionViewHolder(view);
            return viewHolder;
        }

        public void bindSpinnerRow(VariantOptionViewHolder holder, final int position) {
            holder.optionLabel.setText(options.get(position));
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Clear this option and every later one before applying the choice
                    for (int i = selectedIndex; i < ProductDetailsActivity.this.selectedOptions.length; i++) {
                        ProductDetailsActivity.this.selectedOptions[i] = "";
                    }
                    ProductDetailsActivity.this.selectedOptions[selectedIndex] = options.get(position);
                    // The option views are redrawn first, then the variant is resolved, then
                    // thumbnails and stickers are refreshed. The dialog closes last, so if any
                    // step throws it stays open.
                    renderOptions();
                    updateVariantSelection(true);
                    refreshThumbnails();
                    loadImageStickers();
                    optionDialog.dismiss();
                }
            });
        }
    }


    // Routes incoming messages to their handlers by message code
    private class MessageHandler extends Handler {

        @Override
        public void handleMessage(Message msg) {

            switch (msg.what) {

                case 10:
                    ProductDetailsActivity.this.loadDescription(msg);
                    break;
                case 16:
                    ProductDetailsActivity.this.showRelatedProducts(msg);
                    break;
                case 31:
                    ProductDetailsActivity.this.startBuyNowCheckout(msg);
                    break;
                case 43:
                    ProductDetailsActivity.this.handleRefreshResponse(msg);
                    break;
                case 50:
                    ProductDetailsActivity.this.handleLoginResult(msg);
                    break;
                case 59:
                    ProductDetailsActivity.this.handleValidateResponse(msg);
                    break;
                default:
                    // Codes not listed above go to the default Handler, which does nothing with
                    // them.
                    super.handleMessage(msg);
                    break;
            }

        }

    }

    public class JsBridge extends BaseListItem {
        private Context context;

        public JsBridge(Context cntxt) {
            super(cntxt);
            context = cntxt;
        }

    }

    private class FileChooserChromeClient extends WebChromeClient {

        public FileChooserChromeClient() {
        }

        /**
         * A pending callback is completed with null before it is replaced, because each callback
         * expects exactly one onReceiveValue call. Returning true means the chooser is handled
         * here, and the stored callback must still receive a value later.
         */
        @Override
        public boolean onShowFileChooser(WebView mWebView, ValueCallback<Uri[]> filePathCallback, WebChromeClient.FileChooserParams fileChooserparams) {
            if (fileChooserCallback != null) {
                fileChooserCallback.onReceiveValue(null);
                fileChooserCallback = null;
            }

            fileChooserCallback = filePathCallback;

            return true;
        }

    }
}
