package ecommerce.plobalapps.preview.activities;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.renderscript.Allocation;
import android.renderscript.Element;
import android.renderscript.RenderScript;
import android.renderscript.ScriptIntrinsicBlur;
import android.text.Html;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import com.g.b.ae;
import com.shopify.buy3.Storefront;
import ecommerce.plobalapps.preview.R;
import ecommerce.plobalapps.preview.cache.AnalyticsLogger;
import ecommerce.plobalapps.preview.cache.AnalyticsTracker;
import ecommerce.plobalapps.preview.cache.AppDetailsProvider;
import ecommerce.plobalapps.shopify.buy3.callbacks.ShopifyCallbacks;
import ecommerce.plobalapps.shopify.buy3.client.ShopifyClient;
import ecommerce.plobalapps.shopify.buy3.requests.ProductByIdRequest;
import ecommerce.plobalapps.shopify.buy3.requests.ShopifyBuyHelper;
import ecommerce.plobalapps.shopify.common.SDKUtility;
import ecommerce.plobalapps.shopify.loaders.ShopTheLookFetcher;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import org.json.JSONObject;
import plobalapps.android.baselib.customView.DotProgressBar;
import plobalapps.android.baselib.callbacks.ActivityCallbacks;
import plobalapps.android.baselib.model.ConfigModel;
import plobalapps.android.baselib.model.ImageInfo;
import plobalapps.android.baselib.model.ProductModel;
import plobalapps.android.baselib.model.ProductOptions;
import plobalapps.android.baselib.model.Variant;
import plobalapps.android.baselib.utils.AppConfig;
import plobalapps.android.baselib.utils.ErrorConstants;
import plobalapps.android.baselib.utils.ErrorReportTask;
import plobalapps.android.baselib.utils.VariantIndexHelper;

public class ProductDetailsActivity extends BaseActivity implements ActivityCallbacks {
    public static boolean isActive = false;
    private ProductModel product = null;
    private boolean isTransparentBackground = false;
    private boolean dataLoaded = false;
    private boolean showOutOfStock = true;
    private boolean showDescription = true;
    private boolean showDescriptionBody = true;
    private JSONObject layoutConfig;
    RelativeLayout contentLayout2;
    private RelativeLayout descriptionLayout2;
    private JSONObject reviewsConfig;
    private TextView reviewCountText;
    private RatingBar ratingBar;
    private AppDetailsProvider analyticsHelper;
    private Context context = null;
    private RelativeLayout loadingLayout;
    private DotProgressBar progressBar;
    int pageIndex = 0, retryCount = 0;
    private boolean basicInfoReady;
    private JSONObject jsonData;
    /**
     * Keyed by product id; each value maps a variant to the option values chosen for it.
     */
    private HashMap<String, HashMap<Variant, String[]>> savedVariantSelections;
    private HashMap<String, Variant> selectedVariants;
    private HashMap<String, String> optionLabels;
    private String selectedVariantId = "";
    private String currentVariantId;
    private String pendingVariantId = "";
    private ArrayList<String> attributeNames;
    /**
     * -1 is passed through to the fetch calls unchanged.
     */
    int selectedIndex = -1;
    private Variant selectedVariant = null;
    private HashMap<String, ArrayList<ImageInfo>> imageInfoByVariant;
    private int selectedOptionIndex = 0;
    private ArrayList<ProductModel> relatedProducts;
    private ArrayList<ProductOptions> productOptions;
    private String[] selectedOptions;
    // running sum of the first variant prices of the shop-the-look products
    private float lookTotalPrice = 0;
    private VariantIndexHelper variantHelper;
    private LinearLayout additionalLabelLayout;
    private ArrayList<Storefront.HasMetafieldsIdentifier> metafieldIdentifiers;
    private TextView shopTheLookPrice;
    private boolean shopTheLookShown;

    /**
     * Blurs bitmaps with RenderScript.
     */
    public class BlurTransformation implements ae {

        private RenderScript rs;

        public BlurTransformation(Context context) {
            // Each instance creates its own RenderScript context.
            rs = RenderScript.create(context);
        }

        @Override
        public Bitmap a(Bitmap bitmap) {
            // A mutable ARGB_8888 copy is needed because the result is written back into it with
            // copyTo. Its 4 bytes per pixel match the U8_4 element the blur script uses.
            Bitmap blurredBitmap = bitmap.copy(Bitmap.Config.ARGB_8888, true);

            // Allocate memory for Renderscript to work with
            Allocation input = Allocation.createFromBitmap(rs, blurredBitmap, Allocation.MipmapControl.MIPMAP_FULL, Allocation.USAGE_SHARED);
            Allocation output = Allocation.createTyped(rs, input.getType());

            // Load up an instance of the specific script that we want to use.
            ScriptIntrinsicBlur script = ScriptIntrinsicBlur.create(rs, Element.U8_4(rs));
            script.setInput(input);

            // Set the blur radius
            script.setRadius(25.0f);

            // Start the ScriptIntrinisicBlur
            script.forEach(output);

            // Copy the output to the blurred bitmap
            output.copyTo(blurredBitmap);

            // The source bitmap is recycled here, so the caller must not draw or reuse it after
            // this returns.
            bitmap.recycle();

            return blurredBitmap;
        }

        @Override
        public String a() {
            return "blur";
        }
    }


    /**
     * Routes incoming messages to their handlers by message code.
     */
    private class MessageHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            // Unknown codes go to the base Handler. Code 50 is also the one bindDescription passes
            // to showSection.
            switch (msg.what) {
                case 10:
                    startBuyNowCheckout(msg);
                    break;
                case 16:
                    handleValidateResponse(msg);
                    break;
                case 31:
                    showRelatedProducts(msg);
                    break;
                case 43:
                    handleLoginResult(msg);
                    break;
                case 50:
                    loadDescription(msg);
                    break;
                case 59:
                    handleRefreshResponse(msg);
                    break;
                default:
                    super.handleMessage(msg);
            }
        }
    }

    class ShareClickListener implements View.OnClickListener {

        @Override
        public void onClick(View view) {
            // The animation runs only on API 23 and above; tracking and logging run on every
            // version.
            if (Build.VERSION.SDK_INT >= 23)
                animateView(view, 6);
            AnalyticsTracker.INSTANCE.track(ProductDetailsActivity.this, product, getString(R.string.tag_analytics_pdp));
            AnalyticsLogger.log("PDPg-ShareProductClickListener-onClick-id-" + product.getProduct_id());
        }
    }

    /**
     * Only the first variant's price is added, not the selected one, and products without variants
     * add nothing. The total only ever grows here, so adding the same product twice counts it
     * twice. For example, 20.0 and 5.5 give "25.5", which is then formatted, and the label shows
     * only while the total is above 0.
     */
    private void addToLookTotal(ProductModel p) {
      if (p.getVariantList().size() > 0) {
            Variant selectedVariant = p.getVariantList().get(0);
            lookTotalPrice+=selectedVariant.getPrice();
        }
        if (lookTotalPrice>0) {
            shopTheLookPrice.setText(getString(R.string.shop_the_look) + " " + "-" + " " + ConfigHelper.formatPrice(String.valueOf(lookTotalPrice)));
            shopTheLookPrice.setVisibility(View.VISIBLE);
        } else
            shopTheLookPrice.setVisibility(View.GONE);
    }

    private void fetchProduct() {
        if (product != null) {
            if (!TextUtils.isEmpty(product.getProduct_id())) {

                //fetch by product id
                ConfigModel configModel = new ConfigModel();
                configModel.object1 = metafieldIdentifiers;
                // Fetch by id when one is present, otherwise fall back to the product handle
                // below. The metafield identifiers travel in object1.
                new ProductByIdRequest(ShopifyClient.getClient(), SDKUtility.graphClient(), context, getString(R.string.tag_analytics_pdp)).fetchById(product.getProduct_id(), configModel, selectedIndex, new ShopifyCallbacks.OrderCallback() {

                    @Override
                    public void onResponse(Object data) {
                        ProductModel p1 = (ProductModel) data;
                        handleProduct(p1);
                    }

                    public void handleProduct(ProductModel p){
                        try {
                            ConfigModel configModel = analyticsHelper.buildConfig(ProductDetailsActivity.this, p);

                            // Once shopTheLookShown is set, later responses for this activity bind
                            // the product normally instead of showing shop-the-look again.
                            // "shop_the_look_regular_product" also needs object2 to be non-null,
                            // while "shop_the_look" does not check it.
                            if (shopTheLookShown || configModel.object1 == null || TextUtils.isEmpty((String) configModel.object4)) {
                                bindProduct(true, p);
                            } else {
                                if (configModel.object4.toString().equalsIgnoreCase("shop_the_look")) {
                                    showShopTheLook((HashMap) configModel.object2);
                                    shopTheLookShown = true;
                                } else if (configModel.object4.toString().equalsIgnoreCase("shop_the_look_regular_product") && configModel.object2 != null) {
                                    showShopTheLook((HashMap) configModel.object2);
                                    shopTheLookShown = true;
                                }
                            }
                        } catch (Exception e) {
                        }
                    }

                    @Override
                    public void onError(Throwable error) {
                        try {
                            bindProduct(false, null);
                        } catch (Exception ex) {
                            ErrorReportTask errorReportTask = new ErrorReportTask(context, ex, AppConfig.current.getApp_id(), "", getClass().getSimpleName());
                            errorReportTask.execute();
                        }
                    }
                });
            }else {
                //fetch by product handle
                ConfigModel configModel = new ConfigModel();
                configModel.object1 = metafieldIdentifiers;
                new ShopifyBuyHelper(ShopifyClient.getClient(), SDKUtility.graphClient(), context, getString(R.string.tag_analytics_pdp)).fetchByHandle(product.getProductHandle(), configModel, selectedIndex, new ShopifyCallbacks.OrderCallback() {

                    @Override
                    public void onResponse(Object data) {
                        ProductModel p = (ProductModel) data;
                        handleProduct(p);
                    }

                    public void handleProduct(ProductModel p){
                        try {
                            ConfigModel configModel = analyticsHelper.buildConfig(ProductDetailsActivity.this, p);

                            if (shopTheLookShown || configModel.object1 == null || TextUtils.isEmpty((String) configModel.object4)) {
                                // Before a normal bind, the shop-the-look views and all cached
                                // selections are cleared. bindProduct then finds no saved variant
                                // and falls back to the stock rules.
                                findViewById(R.id.action_product_shop_the_look_RelativeLayout).setVisibility(View.GONE);
                                shopTheLookPrice.setVisibility(View.GONE);
                                if (savedVariantSelections != null && savedVariantSelections.size() > 0)
                                    savedVariantSelections.clear();
                                if (selectedVariants != null && selectedVariants.size() > 0)
                                    selectedVariants.clear();
                                if (optionLabels != null && optionLabels.size() > 0)
                                    optionLabels.clear();
                                if (relatedProducts != null && relatedProducts.size() > 0)
                                    relatedProducts.clear();
                                bindProduct(true, p);
                            } else {
                                shopTheLookShown = true;
                                if (configModel.object4.toString().equalsIgnoreCase("shop_the_look")) {
                                    showShopTheLook((HashMap) configModel.object2);
                                } else if (configModel.object4.toString().equalsIgnoreCase("shop_the_look_regular_product") && configModel.object2 != null) {
                                    showShopTheLook((HashMap) configModel.object2);
                                }
                            }
                        } catch (Exception e) {
                        }
                    }

                    @Override
                    public void onError(Throwable error) {
                        try {
                            bindProduct(false, null);
                        } catch (Exception ex) {
                            ErrorReportTask errorReportTask = new ErrorReportTask(context, ex, AppConfig.current.getApp_id(), "", getClass().getSimpleName());
                            errorReportTask.execute();
                        }
                    }
                });
            }
        }
    }

    private void bindProduct(boolean success, ProductModel p) {
        try {
            // On failure the current product is kept and only the loading and shop-the-look views
            // are hidden.
            loadingLayout.setVisibility(View.GONE);
            if (!success) {
                loadingLayout.setVisibility(View.GONE);
                hideShopTheLook();
            } else {
                product = p;
                ArrayList<Variant> variantList = p.getVariantList();

                // take the first saved variant of this product, if any
                try {
                    if(savedVariantSelections!=null) {
                        // Only the first variant in the saved map is used. HashMap order is
                        // unspecified, so with several saved variants for one product which one
                        // wins is not fixed. Product ids are matched ignoring case.
                        for (Map.Entry<String, HashMap<Variant, String[]>> varSelections : savedVariantSelections.entrySet()) {
                            if (product.getProduct_id().equalsIgnoreCase(varSelections.getKey())) {
                                Iterator<Variant> variants = varSelections.getValue().keySet().iterator();
                                if (variants.hasNext()) {
                                    selectedVariantId = variants.next().getVariants_Id();
                                }
                                break;
                            }
                        }
                    }
                } catch (Exception e) {
                }

                if (variantList != null || variantList.size() == 1) {
                    int inStockIndex = 0;
                    if (!showOutOfStock) {
                        // keep the selected variant only if it is not stock-tracked,
                        // otherwise fall back to the first variant that is in stock
                        boolean searchInStock = true;
                        // A saved variant that is stock-tracked is dropped even when it has stock;
                        // the search below may still pick it again if it is the first one with
                        // quantity of at least 1.
                        if (!TextUtils.isEmpty(selectedVariantId)) {
                            boolean found = false;
                            for (int i = 0; i < variantList.size(); i++) {
                                Variant variant = variantList.get(i);
                                if (selectedVariantId.equals(variant.getVariants_Id())) {
                                    found = true;
                                    if (!variant.isQuantityCheck()) {
                                        searchInStock = false;
                                    } else {
                                        selectedVariantId = "";
                                    }
                                    break;
                                }
                            }
                            if (!found) {
                                selectedVariantId = "";
                            }
                        }
                        if (searchInStock) {
                            // If no variant is untracked or has stock, inStockIndex stays 0 and
                            // the first variant is selected even though it is out of stock.
                            for (int i = 0; i < variantList.size(); i++) {
                                Variant variant = variantList.get(i);
                                if (!(variant.isQuantityCheck()) || variant.getQuantity() >= 1) {
                                    inStockIndex = i;
                                    break;
                                }
                            }
                        }
                    }
                    if (TextUtils.isEmpty(selectedVariantId)) {
                        selectedVariantId = variantList.get(inStockIndex).getVariants_Id();
                    }
                }

                if (TextUtils.isEmpty(selectedVariantId) && variantList != null && variantList.size() > 0) {
                    selectedVariantId = variantList.get(0).getVariants_Id();
                }

                // Snapshot of the variant chosen at bind time.
                currentVariantId = selectedVariantId;

                initBasicInfo();
                // Without jsonData the product is shown at once. Otherwise it is shown only after
                // the image fetch ends, on success or on error, so a failed image fetch never
                // blocks the page.
                if(jsonData!=null) {
                    new ShopTheLookFetcher(getApplicationContext(), p, jsonData).fetch()
                            .b(io.a.i.a_2.b())
                            .a(io.a.a.b.a_2.a())
                            .c(new io.a.f.a_2() {
                                @Override
                                public void onNext(Object data) {
                                    HashMap<String, ArrayList<ImageInfo>> imagesByVariants = (HashMap<String, ArrayList<ImageInfo>>) data;
                                    handleImages(imagesByVariants);
                                }

                                public void handleImages(HashMap<String, ArrayList<ImageInfo>> imagesByVariants) {
                                    // Replaced only on success; on error the previous map is kept.
                                    imageInfoByVariant = imagesByVariants;
                                    displayProduct(p);
                                }

                                @Override
                                public void onError(Throwable error) {
                                    displayProduct(p);
                                }

                                @Override
                                public void onComplete() {

                                }
                            });
                }else{
                    displayProduct(p);
                }
            }
            // Runs on both the success and the failure path. On failure `product` is still the one
            // the activity started with. The tag records which product id the rating count was
            // requested for.
            if (reviewsConfig != null) {
                ConfigModel ratingConfig = new ConfigModel();
                ratingConfig.object3 = reviewCountText;
                ratingConfig.object4 = ratingBar;
                reviewCountText.setTag(product.getProduct_id());
                analyticsHelper.loadRatings(getApplicationContext(), product, reviewsConfig, ratingConfig);
            }
        } catch (Exception ex) {
            ErrorReportTask errorReportTask = new ErrorReportTask(this, ex, ErrorConstants.errorTitle, ErrorConstants.errorMessage, getClass().getSimpleName());
            errorReportTask.execute();
        }
        // Set on every path, including failure and a caught exception, so it means that loading
        // finished, not that it succeeded.
        dataLoaded = true;
    }

    private void initBasicInfo() {
        try {
            AnalyticsLogger.log("PDPg-initBasicInfo");

            if (!TextUtils.isEmpty(product.getTitle())) {
                setTitleText(Html.fromHtml(product.getTitle()));
            } else {
                setTitle("");
            }

            productOptions = product.getOptionList();

            if (productOptions != null) {
                selectedOptionIndex = 0;
                if (attributeNames != null) {
                    attributeNames.clear();
                }
                // One empty entry per product option, e.g. 3 options give {"", "", ""}, until a
                // saved selection replaces it.
                selectedOptions = new String[productOptions.size()];
                Arrays.fill(selectedOptions, "");
            }
            try {
                if (savedVariantSelections != null) {
                    for (Map.Entry<String, HashMap<Variant, String[]>> varSelections : savedVariantSelections.entrySet()) {
                        if (product.getProduct_id().equalsIgnoreCase(varSelections.getKey())) {
                            for (Map.Entry<Variant, String[]> variant : varSelections.getValue().entrySet()) {
                                if (selectedVariantId.equalsIgnoreCase(variant.getKey().getVariants_Id())) {
                                    // This keeps a reference to the saved array rather than a
                                    // copy, so later edits to selectedOptions also change the
                                    // saved selection.
                                    selectedOptions = variant.getValue();
                                }
                            }
                        }
                    }
                }
            } catch (Exception e) {
            }
            // Set even when the product has no options or variants.
            basicInfoReady = true;
            if (product.getVariantList() != null && product.getVariantList().size() > 0) {
                selectedVariant = variantHelper.findVariant(product, selectedVariantId);
                // The variant helper must find a variant for selectedVariantId. Exceptions are
                // swallowed by the outer catch, so the option names are then not loaded.
                selectedVariant.setDefaultSelected(true);
                loadOptionNames();
            }
        } catch (Exception e) {

        }
    }

    private void populateData() {
        AnalyticsLogger.log("PDPg-populateData");

        bindTitle();
        refreshDetails();
        renderOptions();
        bindDescription();
        bindProductInfo();
        loadImageStickers();
        updateVariantSelection(false);
    }

    private void bindProductInfo() {
        TextView txtProductCode = (TextView) findViewById(R.id.txt_product_code);
        TextView text_product_sold_by = (TextView) findViewById(R.id.txt_product_sold_by);
        TextView text_supplied_by = (TextView) findViewById(R.id.txt_supplied_by);
        TextView txt_product_tax = (TextView) findViewById(R.id.txt_tax);
        TextView text_phone_number = (TextView) findViewById(R.id.txt_phone_number);

        RelativeLayout product_details_more_header_relativeLayout = (RelativeLayout) findViewById(R.id.product_details_more_header_relativeLayout);
        ImageView img_more_info = ((ImageView) findViewById(R.id.img_more_info));
        applyLayoutConfig(product_details_more_header_relativeLayout, img_more_info);

        // The barcode is preferred; the product id is the fallback when no variant is selected or
        // the barcode is empty.
        if (selectedVariant != null && !TextUtils.isEmpty(selectedVariant.getBarcode())) {
            txtProductCode.setText(String.format("%s %s", getString(R.string.product_code), selectedVariant.getBarcode()));
        } else {

            txtProductCode.setText(String.format("%s %s", getString(R.string.product_code), product.getProduct_id()));
        }
        if (!TextUtils.isEmpty(product.getVendor())) {
            text_product_sold_by.setText(String.format("%s %s", getString(R.string.product_sold_by), product.getVendor()));
        } else {
            text_product_sold_by.setVisibility(View.GONE);
        }
        // These two rows are always hidden regardless of product data.
        text_supplied_by.setVisibility(View.GONE);
        txt_product_tax.setVisibility(View.GONE);
    }

    private void bindDescription() {
        if (showDescription) {
            descriptionLayout2.setVisibility(View.VISIBLE);
            if (isTransparentBackground)
                descriptionLayout2.setBackgroundColor(getResources().getColor(R.color.pdp_background_color_transparent));
            TextView txtDescription = (TextView) findViewById(R.id.txt_description);
            ImageView img_description = (ImageView) findViewById(R.id.img_description);
            // Hiding the body keeps the header visible, and the description section is still
            // requested below.
            if (!showDescriptionBody) {
                txtDescription.setVisibility(View.GONE);
                img_description.setVisibility(View.GONE);
            } else {
                RelativeLayout product_description_header_relativeLayout = (RelativeLayout) findViewById(R.id.product_description_header_relativeLayout);
                applyLayoutConfig(product_description_header_relativeLayout, img_description);
            }

            Bundle d = new Bundle();
            d.putParcelable("product", product);
            showSection(50, d);
        } else {
            findViewById(R.id.line_description).setVisibility(View.GONE);
            descriptionLayout2.setVisibility(View.GONE);
        }
    }

    private void bindTitle() {
        TextView textViewTitle = (TextView) findViewById(R.id.txt_product_title);

        String finalTitle = product.getTitle();
        // The translated title is used only when language settings are on, the language call has
        // run for this product, and the translated title is non-empty.
        if (AppConfig.LanguageSettings.enabled && product.language_api_called && !TextUtils.isEmpty(product.product_selected_lang_title))
            finalTitle = product.product_selected_lang_title;

        if (!TextUtils.isEmpty(finalTitle)) {
            textViewTitle.setText(Html.fromHtml(finalTitle));
        } else {
            textViewTitle.setText("");
        }
        if (layoutConfig != null && layoutConfig.has("position")) {
            try {
                // Title and extra labels are centered together. An exception while reading the
                // config leaves the default start alignment, possibly with only the title moved.
                if (layoutConfig.getString("position").equals("center")) {
                    RelativeLayout.LayoutParams txtProductTitleLayout = (RelativeLayout.LayoutParams) textViewTitle.getLayoutParams();
                    // removeRule needs API 17 or higher.
                    txtProductTitleLayout.removeRule(RelativeLayout.ALIGN_PARENT_START);
                    txtProductTitleLayout.addRule(RelativeLayout.CENTER_HORIZONTAL);
                    textViewTitle.setLayoutParams(txtProductTitleLayout);
                    textViewTitle.setGravity(Gravity.CENTER_HORIZONTAL);

                    RelativeLayout.LayoutParams additionalLabelLayoutParam = (RelativeLayout.LayoutParams) additionalLabelLayout.getLayoutParams();
                    additionalLabelLayoutParam.removeRule(RelativeLayout.ALIGN_PARENT_START);
                    additionalLabelLayoutParam.addRule(RelativeLayout.CENTER_IN_PARENT);
                    additionalLabelLayout.setLayoutParams(additionalLabelLayoutParam);
                    additionalLabelLayout.setGravity(Gravity.CENTER_HORIZONTAL);
                }
            } catch (Exception e) {
            }
        }
    }
}
