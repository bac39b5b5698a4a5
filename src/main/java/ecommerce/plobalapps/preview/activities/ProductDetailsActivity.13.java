package ecommerce.plobalapps.preview.activities;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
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
import android.view.View;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import androidx.viewpager.widget.ViewPager;

import com.chahinem.pageindicator.PageIndicator;
import com.g.b.ae;
import ecommerce.plobalapps.preview.R;
import ecommerce.plobalapps.preview.cache.AnalyticsLogger;
import ecommerce.plobalapps.preview.cache.AnalyticsTracker;
import ecommerce.plobalapps.preview.cache.AppDetailsProvider;
import ecommerce.plobalapps.shopify.common.CartService;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import org.json.JSONObject;

import plobalapps.android.baselib.callbacks.ActivityCallbacks;
import plobalapps.android.baselib.customView.DotProgressBar;
import plobalapps.android.baselib.helpers.AppConfig;
import plobalapps.android.baselib.helpers.CartHelper;
import plobalapps.android.baselib.helpers.ErrorConstants;
import plobalapps.android.baselib.helpers.ErrorReportTask;
import plobalapps.android.baselib.helpers.VariantIndexHelper;
import plobalapps.android.baselib.model.LocalCart;
import plobalapps.android.baselib.model.ProductModel;
import plobalapps.android.baselib.model.ProductOptions;
import plobalapps.android.baselib.model.ShoppingCartItem;
import plobalapps.android.baselib.model.Variant;

public class ProductDetailsActivity extends BaseActivity implements ActivityCallbacks {

    private ImagePagerAdapter imagePagerAdapter;
    private VariantIndexHelper variantHelper;
    private LinearLayout additionalLabelLayout;
    private ViewPager.OnPageChangeListener pageChangeListener;
    private ViewPager imagePager;
    private PageIndicator pageIndicator;
    private ProductModel product = null;
    private Variant selectedVariant = null;
    private DotProgressBar progressBar2;
    private RelativeLayout loadingLayout;
    private boolean autoSelectFirstPage = false;

    private String currentImageUrl = "";
    private JSONObject cartJson;
    private JSONObject confirmationPopupConfig;
    private String sourcePage = "";

    private String[] selectedOptions;
    private CartService cartService;
    private LinkedHashMap<String, String> customAttributes;
    private final LocalCart localCart = LocalCart.getInstance();

    private AppDetailsProvider analyticsHelper;

    private boolean isCartLoaded;

    RelativeLayout containerLayout;
    boolean isActive;
    /**
     * Holds the index of the matched variant, or -1 when none matched.
     */
    int retryCount = 0;
    private int currentImageIndex = 0;
    private String selectedVariantId = "";
    int selectedPosition = -1;

    /**
     * Empty means no selling plan is chosen; the subscription line and the popup check both rely
     * on that.
     */
    private String sellingPlanId = "";
    private String sellingPlanName = "";
    private String purchaseType ="0";

    private class HostWebViewClient extends WebViewClient {
        String host;

        HostWebViewClient(String host) {
            this.host = host;
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            if (Uri.parse(url).getHost().equals(host)) {
            }
            // Returning false lets the WebView load every URL itself, whatever its host.
            return false;
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            // The WebView is shown and the spinner hidden only once a page finishes loading.
            view.setVisibility(View.VISIBLE);
            progressBar.setVisibility(View.GONE);
        }

        @Override
        public void onReceivedError(final WebView view, WebResourceRequest request, WebResourceError error) {
            progressBar.setVisibility(View.GONE);
            super.onReceivedError(view, request, error);
        }
    }

    private void hideShopTheLook() {
        AnalyticsLogger.log("PDPg-productDetailsFetchFails");
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(getResources().getString(R.string.product_fetch_fail))
                .setPositiveButton(getString(R.string.tryagain), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        try {
                            // A transparent loading overlay covers the screen while the product
                            // config is fetched again.
                            loadingLayout.setVisibility(View.VISIBLE);
                            loadingLayout.setBackgroundColor(Color.TRANSPARENT);
                            loadProductConfig();
                        } catch (Exception e) {
                            new ErrorReportTask(ProductDetailsActivity.this, e, ErrorConstants.ERROR_TYPE, ErrorConstants.ERROR_TAG, getClass().getSimpleName()).execute();
                        }
                    }
                }).setNegativeButton(getString(R.string.btn_close), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
                finish();
            }
        });
        AlertDialog dialog = builder.create();
        // Not cancelable, so the user must either retry loading or close the screen.
        dialog.setCancelable(false);
        dialog.show();
    }

    /**
     * Returns the index of the first option that is not selected yet, or -1.
     * Also looks up the variant matching the selected options.
     */
    private int findUnselectedOptionIndex() {
        String option = "";
        // retryCount is reused as the matched variant's index in the variant list and is stored as
        // the cart item's variant index. Resetting both values here means a failed lookup leaves
        // -1 and an empty id, never the previous selection.
        retryCount = -1;
        selectedVariantId = "";
        for (int i = 0; i < selectedOptions.length; i++) {
            if (TextUtils.isEmpty(selectedOptions[i])) {
                ArrayList<Variant> variants = product.getVariantList();
                if (variants != null) {
                    for (int index = 0; index < variants.size(); index++) {
                        Variant item2 = variants.get(index);
                        String option2 = "";
                        ArrayList<ProductOptions> list2 = item2.getOptionList();
                        for (int j = 0; j < list2.size(); j++) {
                            String productName=list2.get(j).getName();
                            // Translated option names replace the plain ones only when language
                            // settings are on, a language with a namespace is selected, and the
                            // translation is non-empty. selectedOptions must hold names in that
                            // same form or nothing matches.
                            if ((AppConfig.LanguageSettings.enabled)&& AppConfig.settings.getSelectedLanguage()!=null && !TextUtils.isEmpty(AppConfig.settings.getSelectedLanguage().getLanguage_namespace())) {
                                if(!TextUtils.isEmpty(list2.get(j).getTranslated_name())) {
                                    productName=list2.get(j).getTranslated_name();
                                }
                            }
                            option2 += productName;
                        }

                        // Options match by plain concatenation, ignoring case. For example,
                        // selected {"Red", "Large"} gives "RedLarge", which matches a variant
                        // whose option names are "red" and "large". Here only the options before
                        // the first gap are joined, and a variant matching that prefix returns -1
                        // instead of i.
                        if (option.equalsIgnoreCase(option2)) {
                            retryCount = index;
                            selectedVariantId = item2.getVariants_Id();
                            return -1;
                        }
                    }
                }
                return i;
            }
            option += selectedOptions[i];
        }
        // All options are selected here. This pass reads the variant list without a null check, so
        // the product must carry one.
        ArrayList<Variant> variants = product.getVariantList();
        for (int i = 0; i < variants.size(); i++) {
            Variant item2 = variants.get(i);
            String option2 = "";
            ArrayList<ProductOptions> list2 = item2.getOptionList();
            for (int j = 0; j < list2.size(); j++) {
                String productName=list2.get(j).getName();
                if ((AppConfig.LanguageSettings.enabled)&& AppConfig.settings.getSelectedLanguage()!=null && !TextUtils.isEmpty(AppConfig.settings.getSelectedLanguage().getLanguage_namespace())) {
                    if(!TextUtils.isEmpty(list2.get(j).getTranslated_name())) {
                        productName=list2.get(j).getTranslated_name();
                    }
                }
                option2 += productName;
            }

            if (option.equalsIgnoreCase(option2)) {
                retryCount = i;
                selectedVariantId = item2.getVariants_Id();
                return -1;
            }
        }
        // A -1 return does not by itself mean a variant was found. Callers must check
        // selectedVariantId, which stays empty when nothing matched.
        return -1;
    }



    private void initImagePager() {

        analyticsHelper.showAdditionalLabels(this,getString(R.string.tag_analytics_pdp), additionalLabelLayout, selectedVariant, product,"", "");
        progressBar2.setVisibility(View.GONE);
        imagePagerAdapter = new ImagePagerAdapter(ProductDetailsActivity.this);
        imagePager.setAdapter(imagePagerAdapter);
        pageIndicator.a(imagePager);

        if (autoSelectFirstPage) {
            // ViewPager does not report its initial page to an OnPageChangeListener, so page 0 is
            // sent by hand after one second. This is skipped if the user has already moved off
            // page 0, and any failure is ignored.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    try {
                        if (currentImageIndex == 0) {
                            pageChangeListener.onPageSelected(0);
                        }
                    } catch (Exception e) {
                    }
                }
            }, 1000);
        }
    }


    private void addToCart2(final int quantity, final boolean isBuyNow,final boolean status) {
        String variantsSelected = "";
        String variantsTranslatedSelected = "";



        boolean addToCart = true;
        Variant variant = null;
        if (product.getVariantList() != null && product.getVariantList().size() > 0) {
            variant = variantHelper.getVariantById(product, selectedVariantId);
            if (variant != null && variant.isAddedToCart() && !isBuyNow) {
                //go to cart
                try {
                    JSONObject obj = new JSONObject();
                    obj.put("feature_name", ConfigHelper.getFeatureName(getString(R.string.config_shop_cart)));
                    obj.put("container_id", "2");
                    Intent intent = new Intent(getApplicationContext(), MainActivityContainer.class);
                    intent.putExtra("feature_details", obj.toString());
                    startActivity(intent);
                    // The variant is already in the cart and this is not buy-now, so the cart
                    // screen opens instead. The add only continues when the product is both
                    // subscription-enabled and subscription-only.
                    addToCart = product.isSubscriptionEnabled() && product.isSubscriptionOnly();
                } catch (Exception e) {
                    new ErrorReportTask(ProductDetailsActivity.this, e, ErrorConstants.ERROR_TYPE, ErrorConstants.ERROR_TAG, getClass().getSimpleName()).execute();
                }
            } else if (variant == null) {
                // This default title text is what the subscription check further down looks for.
                variantsSelected = getString(R.string.default_title_value);
            } else {
                ArrayList<ProductOptions> seletedOptions = product.getOptionList();
                ArrayList<ProductOptions> selectedVariantOptions = variant.getOptionList();
                // Option names are paired by index, so the product's option list must be at least
                // as long as the variant's.
                for (int i = 0; i < selectedVariantOptions.size(); i++) {
                    variantsSelected += "\n" + seletedOptions.get(i).getName() + " : " + "" + Html.fromHtml(selectedVariantOptions.get(i).getName());
                    if ((AppConfig.LanguageSettings.enabled)&& AppConfig.settings.getSelectedLanguage()!=null && !TextUtils.isEmpty(AppConfig.settings.getSelectedLanguage().getLanguage_namespace()) && !TextUtils.isEmpty(seletedOptions.get(i).getTranslated_name())) {
                        variantsTranslatedSelected += "\n" + seletedOptions.get(i).getTranslated_name() + " : " + "" + Html.fromHtml(selectedVariantOptions.get(i).getTranslated_name());
                    }
                }
            }
        }


        if (addToCart) {
            boolean showConfirmationPopup = true;

            // "never" shows the popup, "always" hides it, and "single_variant" shows it only when
            // more than one filtered variant exists. Unknown values and read errors leave it
            // shown.
            if (confirmationPopupConfig != null && !confirmationPopupConfig.isNull("hide")) {
                try {
                    String showPopup = confirmationPopupConfig.getString("hide");
                    switch (showPopup) {
                        case "never":
                            showConfirmationPopup = true;
                            break;
                        case "single_variant":
                            ArrayList<Variant> variantList = getFilteredVariants();
                            showConfirmationPopup = variantList != null && variantList.size() > 1;
                            break;
                        case "always":
                            showConfirmationPopup = false;
                            break;
                    }
                } catch (Exception e){
                    showConfirmationPopup = true;
                }
            }

            // The cart setting can only turn the popup off. A missing key throws and is ignored,
            // which keeps the earlier decision.
            if(showConfirmationPopup && (cartJson != null)){
                try {
                    String type = cartJson.getString("variant_options_display_type");
                    switch (type){
                        case "hide":
                            showConfirmationPopup = false;
                            break;
                        case "hide_single_variant":
                            showConfirmationPopup = !(product.getVariantList() == null || product.getVariantList().size() < 2);
                            break;
                    }
                }catch (Exception ignore){

                }
            }


            // This applies only to products without a chosen variant. With subscriptions enabled,
            // subscription-only products always confirm, while an empty selling plan skips the
            // popup.
            if (showConfirmationPopup && variantsSelected.contains(getResources().getString(R.string.default_title_value))) {
                boolean isSubscriptionEnabled = CacheHelper.getBoolean(getString(R.string.tag_analytics_pdp)+"EnabledSubscription",false);

                if(isSubscriptionEnabled && product.isSubscriptionOnly()){
                    showConfirmationPopup = true;
                } else if(isSubscriptionEnabled && sellingPlanId.isEmpty()){
                    showConfirmationPopup = false;
                }
            }

            if (showConfirmationPopup) {
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setCancelable(false);
                String title = "";
                String currentVariantsSelected = variantsSelected;
                // When any translated text was built, it replaces the untranslated lines in the
                // dialog.
                if (!TextUtils.isEmpty(variantsTranslatedSelected)) {
                    currentVariantsSelected = variantsTranslatedSelected;
                }
                title = getResources().getString(R.string.add_to_cart_alert_msg) + " " + currentVariantsSelected;
                // Products without variants carry the literal "Default Title", which is shown as
                // the product title instead.
                title = title.replace("Default Title", product.getTitle());
                // The quantity line is added only once the cart has loaded.
                if (isCartLoaded) {
                    if (!TextUtils.isEmpty(title))
                        title += "\n";
                    title += String.format(getString(R.string.msg_quantity), String.valueOf(quantity));
                }

                if (!TextUtils.isEmpty(sellingPlanId)) {
                    if (!TextUtils.isEmpty(title))
                        title += "\n";
                    title += getString(R.string.txt_subscription) + " : " + sellingPlanName;
                }

                builder.setMessage(title).setPositiveButton(getString(R.string.confirm_first_cap), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        if (!isBuyNow) {
                            loadingLayout.setVisibility(View.VISIBLE);
                            loadingLayout.setBackgroundColor(Color.TRANSPARENT);
                            ShoppingCartItem item = new ShoppingCartItem();
                            item.setProduct(product);
                            item.setQuantity(quantity);
                            item.setVariantIndex(retryCount);
                            // The variant id comes from selectedVariant, while the index comes
                            // from the lookup in retryCount. Both must refer to the same variant.
                            item.setVariant_id(selectedVariant.getVariants_Id());
                            item.setSelling_plan_id(sellingPlanId);
                            item.setSelling_plan_name(sellingPlanName);
                            item.setSubscriptionOnly(purchaseType);
                            // The "ID" extra is sent only when this returns a positive id for an
                            // existing cart line.
                            int cartId = CartHelper.INSTANCE.getCartItemId(localCart, product,retryCount);
                            // -1 is the value sent for available quantity, and the item is marked
                            // available for sale.
                            item.setAvailQuantity(-1);
                            item.setAvailableForSale(true);
                            if (item.getSelling_plan_id() == null) {
                                item.setSelling_plan_id("");
                            }

                            // customAttributes must already be non-null here. Attributes are
                            // attached only when there is at least one.
                            if(customAttributes.size()>0) {
                                item.setCustomAttributes(customAttributes);
                            }
                            Bundle bundle = new Bundle();
                            if (cartId > 0) {
                                bundle.putInt("ID", cartId);
                            }
                            bundle.putString("TAG", getString(R.string.add));
                            if (TextUtils.isEmpty(sourcePage)) {
                                bundle.putString("SOURCE PAGE", getString(R.string.tag_analytics_pdp));
                            } else {
                                bundle.putString("SOURCE PAGE", sourcePage);
                            }
                            if (!TextUtils.isEmpty(currentImageUrl))
                                bundle.putString("SOURCE", currentImageUrl);
                            bundle.putParcelable(getString(R.string.cart_item), item);
                            // status true marks the bundle as not yet added and starts buy-now
                            // with false. buyNow always receives the negation of status.
                            if(status){
                                bundle.putBoolean("is_added_to_cart",false);
                            }

                            addItemToCart(item, bundle);
                        } else {
                            if(status) {
                                buyNow(false);
                            }else{
                                buyNow(true);
                            }
                        }
                        // The dialog is closed only after the add or buy-now call has been
                        // started.
                        dialog.cancel();
                    }
                }).setNegativeButton(getString(R.string.btn_change), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                    }
                });
                builder.create().show();
            } else {
                // This branch does the same work as the confirm button above, just without asking
                // first.
                if (!isBuyNow) {
                    loadingLayout.setVisibility(View.VISIBLE);
                    loadingLayout.setBackgroundColor(Color.TRANSPARENT);
                    ShoppingCartItem item = new ShoppingCartItem();
                    item.setProduct(product);
                    item.setQuantity(quantity);
                    item.setVariantIndex(retryCount);
                    item.setVariant_id(selectedVariant.getVariants_Id());
                    item.setSelling_plan_id(sellingPlanId);
                    item.setSelling_plan_name(sellingPlanName);
                    item.setSubscriptionOnly(purchaseType);
                    int cartId = CartHelper.INSTANCE.getCartItemId(localCart, product,retryCount);
                    item.setAvailQuantity(-1);
                    item.setAvailableForSale(true);

                    if (item.getSelling_plan_id() == null) {
                        item.setSelling_plan_id("");
                    }
                    if(customAttributes.size()>0) {
                        item.setCustomAttributes(customAttributes);
                    }
                    Bundle bundle = new Bundle();
                    bundle.putString("TAG", getString(R.string.add));
                    if (cartId > 0) {
                        bundle.putInt("ID", cartId);
                    }

                    if (TextUtils.isEmpty(sourcePage)) {
                        bundle.putString("SOURCE PAGE", getString(R.string.tag_analytics_pdp));
                    } else {
                        bundle.putString("SOURCE PAGE", sourcePage);
                    }

                    if (!TextUtils.isEmpty(currentImageUrl))
                        bundle.putString("SOURCE", currentImageUrl);
                    if(status){
                        bundle.putBoolean("is_added_to_cart",false);
                    }
                    bundle.putParcelable(getString(R.string.cart_item), item);

                    addItemToCart(item, bundle);
                } else {
                    if(status) {
                        buyNow(false);
                    }else{
                        buyNow(true);
                    }
                }

            }
        }
    }

    private void addItemToCart(ShoppingCartItem item, Bundle bundle) {
        // The item is prepared against the local cart, with the cached excluded attributes, before
        // the database write. handleAddToCartResponse then gets the write's result and the current
        // image URL.
        CartHelper.INSTANCE.prepareCartItem(localCart, item, false, CacheHelper.getString("excluded_attributes", null));

        handleAddToCartResponse(item, bundle, cartService.performDBOperation(item, R.string.add, item.getQuantity()), currentImageUrl);
    }

    /**
     * Created without a Looper argument, so messages run on the looper of the thread that builds
     * it. Unlisted codes go to the default Handler behavior.
     */
    private class MessageHandler extends Handler {

        @Override
        public void handleMessage(Message msg) {

            switch (msg.what) {
                case 10:
                    handleMessage10(msg);
                    break;
                case 16:
                    handleMessage16(msg);
                    break;
                case 31:
                    handleMessage31(msg);
                    break;
                case 43:
                    handleMessage43(msg);
                    break;
                case 50:
                    handleMessage50(msg);
                    break;
                case 59:
                    handleMessage59(msg);
                    break;
                default:
                    super.handleMessage(msg);
                    break;
            }

        }
    }

    /**
     * Blurs a bitmap with RenderScript.
     */
    public class BlurTransformation implements ae {

        private RenderScript renderScript;

        public BlurTransformation(Context c) {
            renderScript = RenderScript.create(c);
        }

        @Override
        public Bitmap a(Bitmap source) {

            // Copied to a mutable ARGB_8888 bitmap because the blur works on four 8-bit channels
            // and writes its result back into this copy.
            Bitmap bitmapOriginal = source.copy(Bitmap.Config.ARGB_8888, true);
            Allocation aIn = Allocation.createFromBitmap(renderScript, bitmapOriginal, Allocation.MipmapControl.MIPMAP_FULL, Allocation.USAGE_SHARED);
            Allocation aOut = Allocation.createTyped(renderScript, aIn.getType());

            ScriptIntrinsicBlur blurScript
                    = ScriptIntrinsicBlur.create(renderScript, Element.U8_4(renderScript));
            blurScript.setInput(aIn);
            // 25 is the largest radius ScriptIntrinsicBlur accepts.
            blurScript.setRadius(25.f);
            blurScript.forEach(aOut);
            aOut.copyTo(bitmapOriginal);

            // The source is recycled after copying, so callers must not use it again.
            source.recycle();

            return bitmapOriginal;
        }

        @Override
        public String a() {
            return "blur";
        }
    }

    class ShareClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            // Runtime permissions exist only from API 23. Share tracking below runs straight after
            // the request, without waiting for its result.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                requestPermission(v, 6);
            }
            //Share product Analytics code
            AnalyticsTracker.INSTANCE.trackShare(ProductDetailsActivity.this,  product, getString(R.string.tag_analytics_pdp));
            AnalyticsLogger.log("PDPg-ShareProductClickListener-onClick-id-" + product.getProduct_id());
        }
    }

    int pageIndex = 0;

}
