package ecommerce.plobalapps.preview.activities;

import android.content.Context;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import androidx.viewpager.widget.ViewPager;
import com.shopify.buy3.Storefront;
import ecommerce.plobalapps.preview.R;
import ecommerce.plobalapps.preview.adapters.SubscriptionSpinnerAdapter;
import ecommerce.plobalapps.preview.cache.AnalyticsHelper;
import ecommerce.plobalapps.preview.cache.AnalyticsLogger;
import java.util.ArrayList;
import java.util.List;
import org.json.JSONObject;
import plobalapps.android.baselib.callbacks.ActivityCallbacks;
import plobalapps.android.baselib.helpers.Logger;
import plobalapps.android.baselib.helpers.VariantIndexHelper;
import plobalapps.android.baselib.model.ImageInfo;
import plobalapps.android.baselib.model.ProductModel;
import plobalapps.android.baselib.model.ProductOptions;
import plobalapps.android.baselib.model.Variant;
import plobalapps.android.baselib.model.integrations.subscriptions.PriceAdjustmentModel;
import plobalapps.android.baselib.model.integrations.subscriptions.SellingPlanOptionModel;
import plobalapps.android.baselib.model.integrations.subscriptions.SubscriptionPlanModel;

public class ProductDetailsActivity extends BaseActivity implements ActivityCallbacks {
    public static boolean isActive = false;
    private ImagePagerAdapter imagePagerAdapter;
    private String[] selectedOptions;
    private boolean variantsReady;
    private ArrayList<ProductOptions> productOptions;
    private LinearLayout additionalLabelLayout;
    private TextView addToCartButton;
    private VariantIndexHelper variantHelper;
    private AnalyticsHelper analyticsHelper;
    private LinearLayout bundleLayout;
    private View subscriptionOptionsView;
    private JSONObject jsonData;
    private String currentVariantId;
    private LayoutInflater layoutInflater;
    RelativeLayout rootLayout;
    boolean isUpdating;
    private ViewPager imagePager;
    private Context context = null;
    int startIndex = 0;
    int endIndex = 0;
    private int optionIndex = 0;
    private String selectedVariantId = "";
    private String selectedPlanId = "";
    private String sellingPlanName = "";
    private String purchaseType = "0";
    private ProductModel product = null;
    private Variant selectedVariant = null;
    private boolean isVariantChanging = false;
    private boolean autoSelectFirstPage = false;
    private boolean fromPlpAddToCart = false;

    int selectedIndex = -1;
    long lastActionTime = 0L;

    private class HostWebViewClient extends WebViewClient {
        String host;

        HostWebViewClient(String host) {
            this.host = host;
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            Uri uri = Uri.parse(url);
            String urlHost = uri.getHost();
            if (urlHost.equals(host)) {
                return false;
            }
            return false;
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            view.setVisibility(View.VISIBLE);
            progressBar.setVisibility(View.GONE);
        }

        @Override
        public void onReceivedError(WebView view, WebResourceRequest request,
                                    WebResourceError error) {
            // This callback can fire for failed sub-resources too, so the progress bar may hide
            // while the page is still loading. The WebView stays hidden until onPageFinished.
            progressBar.setVisibility(View.GONE);
            super.onReceivedError(view, request, error);
        }
    }

    /**
     * A Handler built without a Looper uses the creating thread's looper, so these handlers run on
     * that thread. Unknown message codes go to the default handling.
     */
    private class MessageHandler extends Handler {
        @Override
        public void handleMessage(Message localMessage) {
            switch (localMessage.what) {
                case 10: {
                    handleRefreshResponse(localMessage);
                    break;
                }
                case 16: {
                    handleLoginResult(localMessage);
                    break;
                }
                case 31: {
                    handleValidateResponse(localMessage);
                    break;
                }
                case 43: {
                    startBuyNowCheckout(localMessage);
                    break;
                }
                case 50:
                    loadDescription(localMessage);
                    break;
                case 59:
                    showRelatedProducts(localMessage);
                    break;
                default:
                    super.handleMessage(localMessage);
                    break;
            }
        }
    }

    /**
     * Collects the variants whose quantity check flag is not set.
     */
    private List<Variant> getAvailableVariants() {
        List<Variant> variantList = product.getVariantList();

        // variants collected so far, without duplicates
        List<Variant> filteredVariants = new ArrayList<>();

        // Every pass scans the whole variant list. The contains check keeps repeated passes from
        // adding a variant twice.
        for (int j = 0; j < selectedOptions.length; j++) {
            String selectedOption = selectedOptions[j];
            if (variantList != null && variantList.size() > 0) {

                // iterate over all available variants
                for (Variant variant : variantList) {

                    // iterate over the options of the variants
                    List<ProductOptions> optionList = variant.getOptionList();

                    if (optionList != null && optionList.size() > 0 && j < optionList.size()) {
                        optionList.get(j).getName();
                    } else {
                        Log.d("PDPg-", "isOptionStockAvailable: options not available");
                    }

                    if (!variant.isQuantityCheck()) {
                        // check if the filtered variant list already contains the checked variant
                        if (!filteredVariants.contains(variant)) {
                            filteredVariants.add(variant);
                        }
                    }
                }
            }
        }
        return filteredVariants;
    }

    /**
     * Option names are compared case-insensitively across every option of every given variant. An
     * empty list gives false.
     */
    private boolean containsOption(String name, List<Variant> filteredOptions) {
        if (filteredOptions.size() > 0) {
            for (Variant filtered : filteredOptions) {
                for (ProductOptions options: filtered.getOptionList())
                    if (options.getName().equalsIgnoreCase(name)) {
                        return true;
                    }
            }
        }
        return false;
    }

    private void changeImageOnVariantSelection() {
        AnalyticsLogger.log("PDPg-changeImageOnVarientSelection");
        // Without variants, selectedVariant stays null. The rest of the method is then skipped,
        // including the subscription setup and the variant_change event.
        if (product.getVariantList() != null && product.getVariantList().size() > 0) {
            selectedVariant = variantHelper.findVariant(product, selectedVariantId);
        } else {
            selectedVariant = null;
        }
        if (selectedVariant != null) {
            updateLikeButton();

            // video in gallery:
            // 1. select the video attached to the selected variant
            // 2. if none found and the variant is the current one, select the first video with image id "0"
            int galleryIndex = -1;
            boolean videoInGallery = false;
            // Videos are searched only on a variant change with no jsonData. Otherwise only the
            // image matching below applies.
            if (autoSelectFirstPage && jsonData == null) { // when variant changes
                List<ImageInfo> images = product.getImageInfoList();
                // test for video only if images are there
                if (images != null) {
                    for (int i = 0; i < images.size(); i++) {
                        ImageInfo img = images.get(i);
                        if (!TextUtils.isEmpty(img.getType()) && (img.getType().equals("video") || img.getType().equals("youtube") || img.getType().equals("vimeo"))) {
                            // A variant's video is found by an image id equal to the selected
                            // variant id, compared case-insensitively.
                            if (selectedVariantId.equalsIgnoreCase(img.getImageId())) {
                                galleryIndex = i;
                                break;
                            }
                        }
                    }
                    // if no video found
                    if (galleryIndex == -1 && selectedVariant.getVariants_Id().equals(currentVariantId)) {
                        for (int i = 0; i < images.size(); i++) {
                            ImageInfo img = images.get(i);
                            if (!TextUtils.isEmpty(img.getType()) && (img.getType().equals("video") || img.getType().equals("youtube") || img.getType().equals("vimeo"))) {
                                if (img.getImageId().equals("0")) {
                                    galleryIndex = i;
                                    break;
                                }
                            }
                        }
                    }
                }

                // now select the item
                if (galleryIndex != -1) {
                    // Moving the pager to a video skips the image matching below.
                    imagePager.setCurrentItem(galleryIndex);
                    videoInGallery = true;
                }
            }

            // no video selected: select the variant's image instead
            if (!videoInGallery) {
                if (jsonData == null) {
                    ArrayList<ImageInfo> images = selectedVariant.getImageInfoArrayList();
                    if (images != null && images.size() > 0) {
                        String id = images.get(0).getImageId();
                        ArrayList<ImageInfo> productImages = product.getImageInfoList();
                        int index = -1;
                        // Images are matched first by exact image id, ignoring case, against the
                        // product gallery.
                        for (int i = 0; i < productImages.size(); i++) {
                            if (id.equalsIgnoreCase(productImages.get(i).getImageId())) {
                                index = i;
                                break;
                            }
                        }
                        // If no id matches, the last path segment of the source URL is compared
                        // instead. For example, ".../files/shirt_red.jpg" matches any gallery
                        // image whose URL ends in "shirt_red.jpg".
                        if (index == -1) {
                            try {
                                Uri uri = Uri.parse(images.get(0).getSrc());
                                String resource = uri.getLastPathSegment();

                                if (!TextUtils.isEmpty(resource)) {
                                    // now compare with parent images
                                    for (int i = 0; i < productImages.size(); i++) {
                                        ImageInfo imageInfo = productImages.get(i);
                                        // Gallery entries with a type set are skipped, so only
                                        // untyped images can match by file name.
                                        if (imageInfo.getType() != null) {
                                            continue;
                                        } else {
                                            Uri uri2 = Uri.parse(imageInfo.getSrc());
                                            String parentResource = uri2.getLastPathSegment();
                                            if (resource.equalsIgnoreCase(parentResource)) {
                                                index = i;
                                                break;
                                            }
                                        }
                                    }

                                }
                            } catch (Exception e) {
                                // leave the index as not found
                            }
                        }
                        if (index != -1) {
                            imagePager.setCurrentItem(index);
                        }
                    }
                    analyticsHelper.bind(this, getString(R.string.tag_analytics_pdp), additionalLabelLayout, selectedVariant, product, "", "");
                } else if (jsonData != null && isVariantChanging) {
                    // The flag is cleared first, so a repeated call with the same jsonData
                    // rebuilds the pager instead of repositioning it.
                    isVariantChanging = false;
                    ArrayList<ImageInfo> images = selectedVariant.getImageInfoArrayList();
                    if (images != null && images.size() > 0) {
                        String id = images.get(0).getImageId();
                        ArrayList<ImageInfo> productImages = product.getImageInfoList();
                        int index = -1;
                        for (int i = 0; i < productImages.size(); i++) {
                            if (id.equalsIgnoreCase(productImages.get(i).getImageId())) {
                                index = i;
                                break;
                            }
                        }
                        if (index == -1) {
                            try {
                                Uri uri = Uri.parse(images.get(0).getSrc());
                                String resource = uri.getLastPathSegment();

                                if (!TextUtils.isEmpty(resource)) {
                                    // now compare with parent images
                                    for (int i = 0; i < productImages.size(); i++) {
                                        ImageInfo imageInfo = productImages.get(i);
                                        if (imageInfo.getType() != null) {
                                            continue;
                                        } else {
                                            Uri uri2 = Uri.parse(imageInfo.getSrc());
                                            String parentResource = uri2.getLastPathSegment();
                                            if (resource.equalsIgnoreCase(parentResource)) {
                                                index = i;
                                                break;
                                            }
                                        }
                                    }

                                }
                            } catch (Exception e) {
                                // leave the index as not found
                            }
                        }
                        if (index != -1) {
                            imagePager.setCurrentItem(index);
                        }
                        // With jsonData present, the adapter is told to redraw after the position
                        // change.
                        imagePager.getAdapter().notifyDataSetChanged();
                    }
                    analyticsHelper.bind(this, getString(R.string.tag_analytics_pdp), additionalLabelLayout, selectedVariant, product, "", "");
                } else {
                    // jsonData is set and no variant change is pending, so the pager and
                    // thumbnails are built again from scratch.
                    initImagePager();
                    refreshThumbnails();
                }
            }

            // Subscription options depend on selectedVariant, so they are refreshed only after it
            // is resolved above.
            setupSubscriptionOptions();

            // notify the variant change
            triggerEvent("variant_change");
        }
    }

    private class FileChooserChromeClient extends WebChromeClient {

        /**
         * Any callback still pending must be answered with null before it is replaced. Otherwise
         * the earlier chooser request never completes, and the WebView stops opening new choosers.
         */
        public FileChooserChromeClient() {
        }

        @Override
        public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, FileChooserParams fileChooserParams) {
            if (fileChooserCallback != null) {
                fileChooserCallback.onReceiveValue(null);
                fileChooserCallback = null;
            }
            fileChooserCallback = filePathCallback;
            // Returning true tells the WebView this activity will deliver the result through
            // fileChooserCallback later.
            return true;
        }
    }

    private void setupSubscriptionOptions() {
        try {
            // The options view is inflated once and reused across variant changes. It is inflated
            // without a parent, so it is not attached here.
            if (subscriptionOptionsView == null) {
                subscriptionOptionsView = layoutInflater.inflate(R.layout.subscription_options_layout, null);
            }

            bundleLayout = subscriptionOptionsView.findViewById(R.id.llPurchaseOption);
            TextView tvPurchaseOption = subscriptionOptionsView.findViewById(R.id.tvPurchaseOption);
            RadioGroup rgOptions = bundleLayout.findViewById(R.id.rgPurchaseOption);
            RadioButton dummyRadioButton = bundleLayout.findViewById(R.id.rbDummy);
            RadioButton rbOneTime = bundleLayout.findViewById(R.id.rbOneTime);
            RadioButton rbSellingPlan = bundleLayout.findViewById(R.id.rbSellingPlan);
            TextView tvSellingPlan = bundleLayout.findViewById(R.id.tvSellingPlan);
            Spinner frequencySpinner = bundleLayout.findViewById(R.id.spinnerFrequencies);
            LinearLayout llSpinner = bundleLayout.findViewById(R.id.llSpinner);

            List<SellingPlanOptionModel> sellingPlans = selectedVariant.getVariantSubscriptionPlanModel();

            if (sellingPlans != null) {
                // One entry per selling plan of the selected variant, in the variant's order.
                // Index 0 is the default plan shown on the radio button and the static label.
                final List<SubscriptionPlanModel> plans = new ArrayList<SubscriptionPlanModel>();

                final String[] name = {""};
                for (SellingPlanOptionModel sellingPlan : selectedVariant.getVariantSubscriptionPlanModel()) {
                    name[0] = sellingPlan.getFrequencies().getName();

                    String fName = ((Storefront.SellingPlanOption) sellingPlan.getFrequencies().getOptions().get(0)).getName();
                    if (sellingPlan.getPriceAdjustment() != null) {
                        sellingPlan.getPriceAdjustment().getCurrency();
                    }
                    String planId = sellingPlan.getId().toString();
                    planId = planId.replace("gid://shopify/SellingPlan/", "");
                    String value = sellingPlan.getValue();
                    SubscriptionPlanModel plan = new SubscriptionPlanModel(planId, name[0], fName, value, sellingPlan.getPriceAdjustment());
                    plans.add(plan);
                }

                Typeface defaultTypeface = dummyRadioButton.getTypeface();

                // Disable the spinner initially if the bundle option is not selected
                frequencySpinner.setEnabled(rgOptions.getCheckedRadioButtonId() == rbSellingPlan.getId());

                String priceLabel = "";
                PriceAdjustmentModel priceAdjustmentModel = plans.get(0).getPriceAdjustmentModel();
                if (priceAdjustmentModel != null) {
                    if (!priceAdjustmentModel.getCurrency().equalsIgnoreCase("USD")) {
                        priceAdjustmentModel.getCurrency();
                    }

                    String factor;
                    // fixed price or amount discounts are shown as money, others as percent
                    if (priceAdjustmentModel.getDiscountType().equalsIgnoreCase("fixedPrice") || priceAdjustmentModel.getDiscountType().equalsIgnoreCase("fixedAmount")) {
                        factor = "$";
                    } else {
                        factor = "%";
                    }
                    String discountAmount = priceAdjustmentModel.getDiscountValue();
                    String discount;
                    if (factor.equalsIgnoreCase("%")) {
                        discount = discountAmount + factor;
                    } else {
                        discount = priceFormatter.format(String.valueOf(discountAmount), "product.price");
                    }
                    String value = priceFormatter.format(String.valueOf(priceAdjustmentModel.getPrice()), "product.price");
                    if (discountAmount.equalsIgnoreCase("0")) {
                        priceLabel = ": " + value;
                    } else {
                        priceLabel = "(" + discount + " Off): " + value;
                    }
                }
                rbSellingPlan.setText(plans.get(0).getPlanName() + priceLabel);
                tvSellingPlan.setText(plans.get(0).getPlanName() + priceLabel);
                rbOneTime.setText("One Time purchase: " + priceFormatter.format(String.valueOf(selectedVariant.getPrice()), "product.price"));

                rbSellingPlan.setTypeface(defaultTypeface, Typeface.NORMAL);
                tvSellingPlan.setTypeface(defaultTypeface, Typeface.NORMAL);
                rbOneTime.setTypeface(defaultTypeface, Typeface.NORMAL);

                // Clear any existing listeners and reset the selection to avoid holding the old listener
                rgOptions.setOnCheckedChangeListener(null);
                rgOptions.clearCheck();

                // Subscription-only products hide both radio buttons and show the plan as static
                // text with the spinner open. purchaseType becomes "1" only on this path.
                if (product.isSubscriptionOnly()) {
                    rbOneTime.setVisibility(View.GONE);
                    rbSellingPlan.setVisibility(View.GONE);
                    tvSellingPlan.setVisibility(View.VISIBLE);
                    rbSellingPlan.setChecked(true);
                    frequencySpinner.setEnabled(true);
                    llSpinner.setVisibility(View.VISIBLE);
                    rbSellingPlan.setTypeface(defaultTypeface, Typeface.BOLD);
                    tvSellingPlan.setTypeface(defaultTypeface, Typeface.BOLD);
                    LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) llSpinner.getLayoutParams();
                    layoutParams.setMarginStart(0);
                    llSpinner.setLayoutParams(layoutParams);
                    purchaseType = "1";
                } else if (fromPlpAddToCart) {
                    tvPurchaseOption.setVisibility(View.VISIBLE);
                    rbOneTime.setVisibility(View.VISIBLE);
                    rbSellingPlan.setVisibility(View.VISIBLE);
                    tvSellingPlan.setVisibility(View.GONE);
                    llSpinner.setVisibility(View.VISIBLE);
                    rbSellingPlan.setChecked(true);
                    frequencySpinner.setEnabled(true);
                    rbSellingPlan.setTypeface(defaultTypeface, Typeface.BOLD);
                    selectedPlanId = plans.get(0).getPlanId();
                    purchaseType = "0";
                    fromPlpAddToCart = false;
                } else {
                    // Default to "One Time Purchase" and disable spinner
                    llSpinner.setVisibility(View.GONE);
                    tvPurchaseOption.setVisibility(View.VISIBLE);
                    rbOneTime.setVisibility(View.VISIBLE);
                    rbSellingPlan.setVisibility(View.VISIBLE);
                    tvSellingPlan.setVisibility(View.GONE);
                    rbOneTime.setChecked(true);
                    frequencySpinner.setEnabled(false);
                    rbOneTime.setTypeface(defaultTypeface, Typeface.BOLD);
                    selectedPlanId = "";
                    purchaseType = "0";
                }

                if (!plans.isEmpty()) {
                    bundleLayout.setVisibility(View.VISIBLE);

                    // The subscription type is read from preferences under the analytics tag plus
                    // "SubscriptionType", with "native" when unset.
                    String subscriptionType = preferences.getString(getString(R.string.tag_analytics_pdp) + "SubscriptionType", "native");

                    SubscriptionSpinnerAdapter spinnerAdapter = new SubscriptionSpinnerAdapter(context, plans, subscriptionType);
                    frequencySpinner.setAdapter(spinnerAdapter);

                    // The anonymous listener needs an effectively final copy. It keeps the first
                    // plan's label so one-time selection can restore it.
                    String finalPriceLabel = priceLabel;
                    rgOptions.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
                                                             @Override
                                                             public void onCheckedChanged(RadioGroup group, int checkedId) {
                                                                 if (checkedId == rbSellingPlan.getId()) {
                                                                     // Enable the spinner and show the frequencies when "Subscription Bundle" is selected
                                                                     frequencySpinner.setEnabled(true);
                                                                     llSpinner.setVisibility(View.VISIBLE);
                                                                     rbSellingPlan.setTypeface(defaultTypeface, Typeface.BOLD);
                                                                     rbOneTime.setTypeface(defaultTypeface, Typeface.NORMAL);
                                                                     selectedPlanId = plans.get(0).getPlanId();
                                                                     sellingPlanName = plans.get(0).getPlanValue();
                                                                     updateAddToCart();
                                                                 } else if (checkedId == rbOneTime.getId()) {
                                                                     // Disable the spinner and hide the frequencies when "One Time Purchase" is selected
                                                                     frequencySpinner.setEnabled(false);
                                                                     llSpinner.setVisibility(View.GONE);

                                                                     // The spinner is reset to position 0 just below, so
                                                                     // the labels go back to the first plan's text.
                                                                     rbSellingPlan.setText(plans.get(0).getPlanName() + finalPriceLabel);
                                                                     tvSellingPlan.setText(plans.get(0).getPlanName() + finalPriceLabel);
                                                                     rbSellingPlan.setTypeface(defaultTypeface, Typeface.NORMAL);
                                                                     rbOneTime.setTypeface(defaultTypeface, Typeface.BOLD);

                                                                     // Reset the spinner selection to the first item
                                                                     frequencySpinner.setSelection(0);

                                                                     selectedPlanId = "";
                                                                     sellingPlanName = "";
                                                                     updateAddToCart();
                                                                 } else {
                                                                     // No option selected: disable the spinner and clear the plan
                                                                     frequencySpinner.setEnabled(false);
                                                                     llSpinner.setVisibility(View.GONE);
                                                                     rbSellingPlan.setTypeface(defaultTypeface, Typeface.NORMAL);
                                                                     rbOneTime.setTypeface(defaultTypeface, Typeface.NORMAL);
                                                                     selectedPlanId = "";
                                                                     sellingPlanName = "";
                                                                 }
                                                             }
                                                         }
                    );

                    frequencySpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                        @Override
                        public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                            // The label is rebuilt from the plan at the chosen position, using the
                            // same rules as the default label above.
                            String priceLabel = "";
                            PriceAdjustmentModel priceAdjustmentModel = plans.get(position).getPriceAdjustmentModel();
                            if (priceAdjustmentModel != null) {
                                if (!priceAdjustmentModel.getCurrency().equalsIgnoreCase("USD")) {
                                    priceAdjustmentModel.getCurrency();
                                }

                                String factor;
                                // fixed price or amount discounts are shown as money, others as percent
                                if (priceAdjustmentModel.getDiscountType().equalsIgnoreCase("fixedPrice") || priceAdjustmentModel.getDiscountType().equalsIgnoreCase("fixedAmount")) {
                                    factor = "$";
                                } else {
                                    factor = "%";
                                }
                                String discountAmount = priceAdjustmentModel.getDiscountValue();
                                if (factor.equalsIgnoreCase("$")) {

                                }
                                String value = priceFormatter.format(priceAdjustmentModel.getPrice(), "product.price");
                                String discount;
                                if (factor.equalsIgnoreCase("%")) {
                                    discount = discountAmount + factor;
                                } else {
                                    discount = priceFormatter.format(String.valueOf(discountAmount), "product.price");
                                }
                                if (discountAmount.equalsIgnoreCase("0")) {
                                    priceLabel = ": " + value;
                                } else {
                                    priceLabel = "(" + discount + " Off): " + value;
                                }
                            }
                            rbSellingPlan.setText(plans.get(position).getPlanName() + priceLabel);
                            tvSellingPlan.setText(plans.get(position).getPlanName() + priceLabel);

                            // Ensure selection is only updated if "Subscription Bundle" is selected
                            if (rgOptions.getCheckedRadioButtonId() == R.id.rbSellingPlan) {
                                selectedPlanId = plans.get(position).getPlanId();
                                sellingPlanName = plans.get(position).getPlanValue();
                            } else {
                                selectedPlanId = "";
                                sellingPlanName = "";
                            }
                            updateAddToCart();
                        }

                        @Override
                        public void onNothingSelected(AdapterView<?> parent) {
                            // Clear the selected plan
                            selectedPlanId = "";
                            sellingPlanName = "";
                        }
                    });
                } else {
                    frequencySpinner.setVisibility(View.GONE);
                    selectedPlanId = "";
                    sellingPlanName = "";
                    Logger.d("PDPg-", "No frequencies found!");
                }
            } else {
                selectedPlanId = "";
                sellingPlanName = "";

                // bundleLayout is looked up again from subscriptionOptionsView at the start of
                // every call, so clearing it here loses nothing.
                if (bundleLayout != null) {
                    bundleLayout.setVisibility(View.GONE);
                    bundleLayout = null;
                }

                Logger.d("PDPg-", "No Plan associated with this variant");
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void updateAddToCart() {
        // The localized out-of-stock text on the button marks an unavailable variant. In that case
        // the button is left untouched.
        if (!addToCartButton.getText().toString().equalsIgnoreCase(getString(R.string.outOfStock))) {
            // Clearing the flag lets updateCartButtons show the add state again after the purchase
            // option changes.
            selectedVariant.setAddedToCart(false);
            updateCartButtons(selectedVariant);
        }
    }
}
