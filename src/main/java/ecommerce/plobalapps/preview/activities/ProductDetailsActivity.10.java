package ecommerce.plobalapps.preview.activities;

import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import ecommerce.plobalapps.preview.cache.AnalyticsLogger;
import ecommerce.plobalapps.preview.fragments.WebDialogFragment;
import ecommerce.plobalapps.preview.fragments.container.UrlDialogFragment;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Set;
import org.json.JSONException;
import org.json.JSONObject;
import plobalapps.android.baselib.callbacks.ActivityCallbacks;
import plobalapps.android.baselib.customView.DotProgressBar;
import plobalapps.android.baselib.model.ImageInfo;
import plobalapps.android.baselib.model.IntegrationsModel;
import plobalapps.android.baselib.model.ProductModel;
import plobalapps.android.baselib.model.ProductOptions;
import plobalapps.android.baselib.model.Variant;

public class ProductDetailsActivity extends BaseActivity implements ActivityCallbacks {

    int pageIndex = 0;
    int retryCount = 0;
    boolean stateFlag;
    private String sellingPlanName = "";
    private ProductModel product = null;
    private Bitmap likeIcon = null;

    RelativeLayout contentLayout2;
    private RelativeLayout buttonLayout;

    private DotProgressBar progressBar;

    private Bitmap blurredBitmap = null;
    private ClickListener wishlistClickListener = null;
    private AddToCartClickListener addToCartClickListener = null;
    private LinearLayout contentLayout;

    private boolean showOutOfStock = true;

    private LinearLayout belowHeaderLayout;
    private LinearLayout belowImagesContainer;
    private LinearLayout belowImageGalleryLayout;
    private LinearLayout belowOptionsContainer;

    private ArrayList<IntegrationsModel> integrations2;
    private ArrayList<IntegrationsModel> crossSellIntegrations;

    private RelativeLayout loadingLayout;

    private class HostWebViewClient extends WebViewClient {
        String host;

        HostWebViewClient(String host) {
            this.host = host;
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            Uri uri = Uri.parse(url);
            String h = uri.getHost();
            if (h != null && h.equals(this.host)) {
            }
            // Returning false lets the WebView load every URL itself, whatever its host.
            return false;
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            view.setVisibility(View.VISIBLE);
            progressBar.setVisibility(View.GONE);
        }

        @Override
        public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
            // Only the progress bar is hidden on error; the WebView's visibility is left as it is.
            progressBar.setVisibility(View.GONE);
            super.onReceivedError(view, request, error);
        }
    }

    private void bindProduct2(ProductModel product) {
        // Filtering runs first, so every later step sees the pruned image list and option values.
        if (!showOutOfStock) {
            hideOutOfStockProducts();
        }
        initImagePager();
        populateData();
        refreshThumbnails();
        loadLocalizedProduct();
        trackProductView(product);
        // The containers are cleared before views are added, so binding again does not stack
        // duplicate integration views.
        contentLayout.removeAllViews();
        belowImageGalleryLayout.removeAllViews();
        belowImagesContainer.removeAllViews();
        belowOptionsContainer.removeAllViews();
        belowHeaderLayout.removeAllViews();

        if (crossSellIntegrations != null && crossSellIntegrations.size() > 0) {
            addIntegrationViews();
        }

        if (integrations2 != null && integrations2.size() > 0) {
            contentLayout.setVisibility(View.VISIBLE);
            loadDetailSections();
        }
        boolean isRelatedProductEnabled = false;
        String relatedProductType = "";
        // A missing or unparsable "related_products" setting leaves related products disabled.
        String relatedProductData = sharedPrefs.getString("related_products", "");
        if (!relatedProductData.isEmpty()) {
            try {
                JSONObject object = new JSONObject(relatedProductData);
                if (object.has("enabled")) {
                    isRelatedProductEnabled = object.getBoolean("enabled");
                }
                if (object.has("type")) {
                    relatedProductType = object.getString("type");
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        if (isRelatedProductEnabled) {
            // An empty or unrecognised type falls back to populateRelatedProducts.
            if (!relatedProductType.isEmpty()) {
                switch (relatedProductType) {
                    case "title_based": {
                        loadRelatedProducts();
                        break;
                    }
                    case "metafields_based": {
                        loadRelatedOptions();
                        break;
                    }
                    default: {
                        populateRelatedProducts();
                    }
                }
            } else {
                populateRelatedProducts();
            }
        }

        // The loading overlay is hidden only after every section has been set up.
        loadingLayout.setVisibility(View.GONE);
    }

    private void hideOutOfStockProducts() {
        AnalyticsLogger.log("PDPg-hideOutOfStockProducts");
        if (product.getVariantList() != null && product.getVariantList().size() > 0) {
            try {
                // image id -> 0: seen, 1: used by an available variant, -1: to be removed
                HashMap<String, Integer> imageList = new HashMap<>();
                ArrayList<String> values;
                // Only the first option is filtered. Variants are matched to its values by their
                // first option's name, ignoring case.
                ProductOptions option = (ProductOptions) product.getOptionList().get(0);
                values = option.getValues();
                ArrayList<String> availableValues = new ArrayList<>();
                for (int index = 0; index < values.size(); index++) {
                    String valueTemp = values.get(index);
                    ArrayList<Variant> variantList = product.getVariantList();
                    ArrayList<Variant> newvList = new ArrayList<>();
                    for (int varCount = 0; varCount < variantList.size(); varCount++) {
                        Variant varinat = variantList.get(varCount);
                        ArrayList<ProductOptions> oList = varinat.getOptionList();
                        if (oList.size() > 0) {
                            if (valueTemp.equalsIgnoreCase(oList.get(0).getName())) {
                                boolean isAvailable = true;
                                // Stock counts only when the variant has quantity checking on.
                                // Such a variant with a quantity of 0 or less is unavailable.
                                if ((varinat.isQuantityCheck()) && varinat.getQuantity() < 1) {
                                    isAvailable = false;
                                }
                                String imageId = "";
                                if (varinat.getImageInfoArrayList() != null &&
                                        varinat.getImageInfoArrayList().size() > 0 &&
                                        !TextUtils.isEmpty(((ImageInfo) varinat.getImageInfoArrayList().get(0)).getImageId())) {
                                    imageId = ((ImageInfo) varinat.getImageInfoArrayList().get(0)).getImageId();
                                    if (!imageList.containsKey(imageId)) {
                                        imageList.put(imageId, 0);
                                    }
                                }
                                if (isAvailable) {
                                    if (!TextUtils.isEmpty(imageId)) {
                                        imageList.put(imageId, 1);
                                    }
                                    newvList.add(variantList.get(varCount));
                                } else {
                                    ArrayList<ImageInfo> imageInfoList = product.getImageInfoList();
                                    for (int ii = 0; ii < imageInfoList.size(); ii++) {
                                        if (!TextUtils.isEmpty(imageId) && imageId.equalsIgnoreCase(imageInfoList.get(ii).getImageId())) {
                                            boolean addToRemoveList = true;
                                            // An image already at 1 stays at 1, so an out-of-stock
                                            // variant cannot remove an image an earlier in-stock
                                            // variant uses. For example, if "Red" at qty 3 and
                                            // "Blue" at qty 0 share image A, A stays.
                                            if (!imageList.containsKey(imageId) || imageList.get(imageId) == 1) {
                                                addToRemoveList = false;
                                            }
                                            if (addToRemoveList) {
                                                imageList.put(imageId, -1);
                                            }
                                            break;
                                        }
                                    }
                                }
                            }
                        }
                    }
                    // A value is kept when at least one matching variant is in stock. A value with
                    // no matching variants is dropped.
                    if (newvList.size() > 0) {
                        availableValues.add(values.get(index));
                    }
                }
                Set<String> keys = imageList.keySet();
                for (String key : keys) {
                    if (imageList.get(key) == -1) {
                        int index = -1;
                        ArrayList<ImageInfo> imageInfoList = product.getImageInfoList();
                        // Only the first image whose id matches, ignoring case, is removed for
                        // each key.
                        for (int ii = 0; ii < imageInfoList.size(); ii++) {
                            if (key.equalsIgnoreCase(imageInfoList.get(ii).getImageId())) {
                                index = ii;
                                break;
                            }
                        }
                        if (index != -1) {
                            product.getImageInfoList().remove(index);
                        }
                    }
                }

                option.setValues(availableValues);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private void showWebPage(String url, boolean showfullscreen) {
        WebDialogFragment webDialog = new WebDialogFragment();
        Bundle args = new Bundle();
        args.putString("url", url);
        args.putString("response", "");
        args.putBoolean("showfullscreen", showfullscreen);
        webDialog.setArguments(args);
        webDialog.showDialog(getSupportFragmentManager(), webDialog.getTag());
    }

    private void showUrlPage(String url) {
        UrlDialogFragment urlDialog = new UrlDialogFragment();
        Bundle args = new Bundle();
        args.putString("url", url);
        urlDialog.setArguments(args);
        urlDialog.showDialog(getSupportFragmentManager(), urlDialog.getTag());
    }

}
