package ecommerce.plobalapps.preview.fragments;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Messenger;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.android.material.textfield.TextInputLayout;
import com.google.gson.Gson;
import ecommerce.plobalapps.preview.R;
import ecommerce.plobalapps.preview.cache.FragmentCommunication;
import ecommerce.plobalapps.preview.view.ErrorColorSpan;
import ecommerce.plobalapps.shopify.buy3.model.CartModel;
import ecommerce.plobalapps.shopify.common.SDKUtility;
import ecommerce.plobalapps.shopify.parsers.ProductListParser;
import ecommerce.plobalapps.shopify.tasks.ApplyDiscountTask;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

import plobalapps.android.baselib.callbacks.ActivityCallbacks;
import plobalapps.android.baselib.callbacks.TaskCallback;
import plobalapps.android.baselib.customView.DotProgressBar;
import plobalapps.android.baselib.model.ImageInfo;
import plobalapps.android.baselib.model.IntegrationsModel;
import plobalapps.android.baselib.model.ProductModel;
import plobalapps.android.baselib.model.ProductOptions;
import plobalapps.android.baselib.model.ShoppingCartItem;
import plobalapps.android.baselib.model.Variant;
import plobalapps.android.baselib.utils.GlobalData;
import plobalapps.android.baselib.utils.Logger;
import plobalapps.android.baselib.utils.PreferenceStore;

public class CartFragment extends BaseFragment implements ActivityCallbacks {

    private Messenger messenger;
    private FragmentCommunication communication;
    private Context context;
    private HashMap<String, String> errorMessages;
    private HashMap<String, String> orderAttributes;
    private boolean currencyChanged;
    private RelativeLayout loadingOverlay;
    private LinearLayout footerLayout;
    private ArrayList<IntegrationsModel> integrations;
    private HashMap<String, String> hooks;
    private HashMap<String, Boolean> fieldValidity;
    private Button checkoutButton;
    SDKUtility sdkUtility;
    private int itemCount = 0;
    private CartFragment.TagClickListener clickListener = null;
    private CartClickListener cartClickListener = null;
    private RecyclerView recyclerView = null;
    float subtotal;
    float paymentAmount;
    float discountAmount;
    private DotProgressBar progressBar;
    PreferenceStore preferenceStore;
    private boolean buyNowMode;
    boolean discountApplied;
    BroadcastReceiver cartUpdateReceiver;

    class TagClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            Integer position = (Integer) v.getTag();
            if (position != null && position >= 0) {
                new CartItemDialog(CartFragment.this, position).show();
            }
        }
    }

    public ShoppingCartItem parseCartItem(JSONObject obj) {
        ShoppingCartItem cart_item = new ShoppingCartItem();
        ProductModel model = new ProductModel();

        try {
            String type;
            if (obj.has("type")) type = obj.getString("type");
            else type = "";

            Gson gson = new Gson();

            if (TextUtils.isEmpty(type)) {
                ArrayList<ProductOptions> optionsList = new ArrayList<>();
                if (obj.has("optionList")) {
                    JSONArray optionArray = obj.getJSONArray("optionList");
                    for (int i = 0; i < optionArray.length(); i++) {
                        JSONObject productOption = optionArray.getJSONObject(i);
                        ProductOptions options = new ProductOptions();
                        if (productOption.has("position"))
                            options.setPosition(productOption.getInt("position"));
                        if (productOption.has("name"))
                            options.setName(productOption.getString("name"));
                        optionsList.add(options);
                    }
                }

                JSONArray jsonArray = obj.getJSONArray("variantList");
                ArrayList<Variant> variantArrayList = new ArrayList<>();

                for (int j = 0; j < jsonArray.length(); j++) {
                    JSONObject variantItem = jsonArray.getJSONObject(j);
                    Variant variant = new Variant();
                    //populate the variant model
                    if (variantItem.has("title"))
                        variant.setTitle(variantItem.getString("title"));
                    if (variantItem.has("variants_Id"))
                        variant.setVariants_Id(variantItem.getString("variants_Id"));
                    if (variantItem.has("price"))
                        variant.setPrice(Float.parseFloat(variantItem.getString("price")));
                    if (variantItem.has("original_price"))
                        variant.setOriginal_price(Float.parseFloat(variantItem.getString("original_price")));
                    if (variantItem.has("discounted_price"))
                        variant.setTotal_discount(Float.parseFloat(variantItem.getString("discounted_price")));

                    if (!variantItem.isNull("optionList")) {
                        ArrayList<ProductOptions> options = new ArrayList<>();
                        JSONArray optionArray = variantItem.getJSONArray("optionList");
                        for (int optioncount = 0; optioncount < optionArray.length(); optioncount++) {
                            ProductOptions productOptions = new ProductOptions();
                            JSONObject option = optionArray.getJSONObject(optioncount);
                            if (option.has("position"))
                                productOptions.setPosition(option.getInt("position"));
                            else
                                productOptions.setPosition(0);

                            productOptions.setName(option.getString("name"));
                            options.add(productOptions);
                        }
                        variant.setOptionList(options);
                    }

                    if (!variantItem.isNull("imageInfoArray")) {
                        JSONArray imageArrayin = variantItem.getJSONArray("imageInfoArray");
                        ArrayList<ImageInfo> imageInfoArrayList = new ArrayList<>();
                        for (int imagecount = 0; imagecount < imageArrayin.length(); imagecount++) {
                            JSONObject array = imageArrayin.getJSONObject(imagecount);
                            ImageInfo imageInfo = new ImageInfo();
                            if (array.has("src"))
                                imageInfo.setSrc(array.getString("src"));
                            if (array.has("image_id"))
                                imageInfo.setImageId(array.getString("image_id"));
                            imageInfoArrayList.add(imageInfo);
                        }
                        variant.setImageInfoArrayList(imageInfoArrayList);
                    }
                    variant.setQuantityCheck(false);
                    variantArrayList.add(variant);
                }

                if (obj.has("excludeProperties"))
                    model.setExcludeProperties(obj.getString("excludeProperties"));
                //populate the custom attribute
                LinkedHashMap<String, String> attributes = new LinkedHashMap<>();
                if (obj.has("properties")) {
                    JSONObject property = obj.getJSONObject("properties");
                    Iterator<String> propertyKeys = property.keys();

                    while (propertyKeys.hasNext()) {
                        String key = propertyKeys.next();
                        String value = property.getString(key);
                        attributes.put(key, value);
                    }
                }

                ImageInfo imageinfo = new ImageInfo();
                ArrayList<ImageInfo> imageInfoArrayList = new ArrayList<>();

                if (obj.has("imageInfoList")) {
                    JSONArray imageArrayin = obj.getJSONArray("imageInfoList");
                    for (int i = 0; i < imageArrayin.length(); i++) {
                        JSONObject array = imageArrayin.getJSONObject(i);
                        ImageInfo imageInfo = new ImageInfo();
                        if (array.has("created_at"))
                            imageInfo.setCreated_at(array.getString("created_at"));
                        if (array.has("updated_at"))
                            imageInfo.setUpdated_at(array.getString("updated_at"));
                        if (array.has("originalSrc"))
                            imageInfo.setOriginalSrc(array.getString("originalSrc"));
                        if (array.has("src"))
                            imageInfo.setSrc(array.getString("src"));
                        if (array.has("videoUrl"))
                            imageInfo.setVideoUrl(array.getString("videoUrl"));
                        if (array.has("id"))
                            imageInfo.setId(array.getString("id"));
                        if (array.has("imageId"))
                            imageInfo.setImageId(array.getString("imageId"));
                        imageInfoArrayList.add(imageInfo);
                    }
                } else if (obj.has("imageInfoArray")) {
                    JSONArray imageArrayin = obj.getJSONArray("imageInfoArray");
                    for (int i = 0; i < imageArrayin.length(); i++) {
                        JSONObject array = imageArrayin.getJSONObject(i);
                        ImageInfo imageInfo = new ImageInfo();
                        if (array.has("src")) imageInfo.setSrc(array.getString("src"));
                        if (array.has("image_id"))
                            imageInfo.setImageId(array.getString("image_id"));
                        imageInfoArrayList.add(imageInfo);
                    }
                }


                if (obj.has("imageInfo")) {
                    JSONObject array = obj.getJSONObject("imageInfo");
                    if (array.has("created_at"))
                        imageinfo.setCreated_at(array.getString("created_at"));
                    if (array.has("updated_at"))
                        imageinfo.setUpdated_at(array.getString("updated_at"));
                    if (array.has("originalSrc"))
                        imageinfo.setOriginalSrc(array.getString("originalSrc"));
                    if (array.has("src"))
                        imageinfo.setSrc(array.getString("src"));
                    if (array.has("videoUrl"))
                        imageinfo.setVideoUrl(array.getString("videoUrl"));
                    if (array.has("id"))
                        imageinfo.setId(array.getString("id"));
                    if (array.has("imageId"))
                        imageinfo.setImageId(array.getString("imageId"));
                }

                if (obj.has("title")) model.setTitle(obj.getString("title"));
                if (obj.has("id")) model.setProduct_id(obj.getString("id"));
                if (obj.has("vendor")) model.setVendor(obj.getString("vendor"));
                if (obj.has("description"))
                    model.setDescription(obj.getString("description"));
                if (obj.has("created_at"))
                    model.setCreated_at(obj.getString("created_at"));
                if (obj.has("updated_at"))
                    model.setUpdated_at(obj.getString("updated_at"));
                if (obj.has("published_at"))
                    model.setPublished_at(obj.getString("published_at"));
                if (obj.has("tags")) model.setTags(obj.getString("tags"));
                if (obj.has("productHandle"))
                    model.setProductHandle(obj.getString("productHandle"));
                if (obj.has("tags")) model.setTags(obj.getString("tags"));

                if (obj.has("productURL")) model.setProductURL(obj.getString("productURL"));
                model.setVariantList(variantArrayList);
                model.setImageInfo(imageinfo);
                model.setImageInfoList(imageInfoArrayList);
                model.setOptionList(optionsList);
                model.setJsonObject(gson.toJson(model));

                cart_item.setProduct(model);
                if (obj.has("selected_variant_id"))
                    cart_item.setVariant_id(obj.getString("selected_variant_id"));
                if (obj.has("quantity"))
                    cart_item.setQuantity(obj.getInt("quantity"));
                if (obj.has("available_quantity"))
                    cart_item.setAvailQuantity(obj.getInt("available_quantity"));
                else
                    cart_item.setAvailQuantity(-1);
                if (obj.has("selling_plan_id"))
                    cart_item.setSelling_plan_id(obj.getString("selling_plan_id"));
                else
                    cart_item.setSelling_plan_id("");

                if (obj.has("selling_plan_name"))
                    cart_item.setSelling_plan_name(obj.getString("selling_plan_name"));
                else
                    cart_item.setSelling_plan_name("");

                if (obj.has("subscription_string"))
                    cart_item.setSubscriptionString(obj.getString("subscription_string"));
                else
                    cart_item.setSubscriptionString("");

                if (obj.has("subscription_only"))
                    cart_item.setSubscriptionOnly(obj.getString("subscription_only"));
                else
                    cart_item.setSubscriptionOnly("0");

                cart_item.setIsOutOfStock(false);
                cart_item.setCustomAttributes(attributes);

            } else {
                if (obj.has("product_id")) model.setProduct_id(obj.getString("product_id"));
                if (obj.has("type")) model.setProduct_type(obj.getString("type"));
                if (obj.has("quantity")) cart_item.setQuantity(obj.getInt("quantity"));
                if (obj.has("variant_id")) {
                    String vid = obj.getString("variant_id");
                    cart_item.setVariant_id(vid);
                    ArrayList<Variant> varaintList = new ArrayList<>();
                    Variant variant = new Variant();
                    variant.setVariants_Id(vid);
                    if (obj.has("price"))
                        variant.setPrice(Float.parseFloat(obj.getString("price")));
                    varaintList.add(variant);
                    model.setVariantList(varaintList);
                }
                model.setJsonObject(obj.toString());
                cart_item.setProduct(model);
                cart_item.setIsOutOfStock(false);
            }

            if (obj.has("cart_line_item_id"))
                cart_item.setCartLineItemId(obj.getString("cart_line_item_id"));

            if (obj.has("is_available_for_sale"))
                cart_item.setAvailableForSale(obj.getBoolean("is_available_for_sale"));
            else cart_item.setAvailableForSale(true);

            if (obj.has("cart_line_detail_model")) {
                cart_item.setCartLineDetailsModel(new ProductListParser(activity.getApplicationContext())
                        .parseCartLineDetails(new JSONArray(obj.getString("cart_line_detail_model"))));
            }

            if (obj.has("has_discount_allocation")) {
                cart_item.setHas_discount_allocation(obj.getInt("has_discount_allocation"));
            }


        } catch (Exception e) {
            e.printStackTrace();
        }
        return cart_item;
    }

    private void showWebViewDialog(String url) {
        final Dialog dialog = new Dialog(activity);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.webview_integrations);
        dialog.setCancelable(true);
        WebView webView = (WebView) dialog.findViewById(R.id.webview_1_webview);
        DotProgressBar progressBar = (DotProgressBar) dialog.findViewById(R.id.webview_1_progressBar);
        progressBar.setVisibility(View.GONE);
        webView.setVisibility(View.VISIBLE);
        webView.setWebViewClient(new WebViewClient());

        // Load the page URL
        webView.loadUrl(url);
        WebView.setWebContentsDebuggingEnabled(
                (activity.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0);

        // Enable JavaScript in the WebView settings
        webView.getSettings().setJavaScriptEnabled(true);
        // Enable local storage
        webView.getSettings().setDomStorageEnabled(true);
        webView.addJavascriptInterface(new CartWebBridge(activity, dialog), "AndroidBridge");

        // Show the dialog
        dialog.show();
    }

    public void updateCheckoutState() {
        if (fieldValidity != null && fieldValidity.size() > 0) {
            boolean isEvaluationFinished = true;

            // Loop through the map to check each field's validity
            for (Map.Entry<String, Boolean> entry : fieldValidity.entrySet()) {
                if (!entry.getValue()) {
                    isEvaluationFinished = false;
                    break;
                }
            }
            progressBar.setVisibility(View.GONE);
            loadingOverlay.setVisibility(View.GONE);
            if (isEvaluationFinished) {
                checkoutButton.setVisibility(View.VISIBLE);
            } else {
                checkoutButton.setVisibility(View.GONE);
            }
        } else {
            progressBar.setVisibility(View.GONE);
            loadingOverlay.setVisibility(View.GONE);

        }
    }

    // Shows all collected error messages; returns true when there are none
    private boolean hasNoErrors() {
        if (errorMessages.size() > 0) {
            Iterator<String> keys = errorMessages.keySet().iterator();
            new ArrayList<>();
            String message = "";
            while (keys.hasNext()) {
                String key = keys.next();
                if (!TextUtils.isEmpty(message)) {
                    message = message + "<br/>";
                }
                message = message + errorMessages.get(key);
            }
            if (!TextUtils.isEmpty(message)) {
                showErrorMessage(message);
                return false;
            }
        }
        return true;
    }

    public void showCheckoutSheet(String isUserLogedIn) {
        CheckoutSheetFragment checkoutSheet = new CheckoutSheetFragment();
        Bundle args = new Bundle();
        if (orderAttributes.size() != 0) {
            args.putSerializable("order_attributes", orderAttributes);
        }
        args.putString("source_screen", getString(R.string.tag_analytics_cart));
        if (hooks.containsKey("setCheckoutBehaviourWithAddress")) {
            args.putSerializable("hooks", hooks);
        }
        if (integrations != null && integrations.size() > 0) {
            args.putSerializable(getString(R.string.integrations), integrations);
        }
        args.putBoolean(getString(R.string.tag_is_from_buy_now), false);
        args.putFloat("payment_amount", paymentAmount);
        args.putString(getString(R.string.is_user_loged_in), isUserLogedIn);
        checkoutSheet.setArguments(args);
        checkoutSheet.show(activity.getSupportFragmentManager(), checkoutSheet.getTag());
    }

    private void applyDiscountDelayed(final Boolean needToRemoveDiscount) {
        if (needToRemoveDiscount) GlobalData.pendingDiscountRemoval = false;
        new Handler().postDelayed(new Runnable() {
            public void run() {
                if (!isAdded()) {
                    return;
                }
                String cartId = preferenceStore.getString(activity.getApplicationContext(),
                        activity.getApplicationContext().getPackageName(), activity.getApplicationContext().getResources().getString(R.string.cart_id), "");
                if (cartId != null && !cartId.isEmpty()) {
                    Bundle b = new Bundle();
                    b.putSerializable("TAG", context.getString(R.string.tag_apply));
                    b.putString(context.getString(R.string.tag_code), "");
                    b.putBoolean(context.getString(R.string.need_to_remove_discount), needToRemoveDiscount);
                    new ApplyDiscountTask(-1, null,
                            activity.getApplicationContext(), b,
                            new TaskCallback() {
                                @Override
                                public void onTaskCompleted(Object o) {
                                    Logger.log("AppliedCouponCode.R", (CartModel.getInstance() + "..." + sdkUtility.getLocalDiscount()));
                                    openProductList();
                                    updateCouponState();
                                    progressBar.setVisibility(View.GONE);
                                    loadingOverlay.setVisibility(View.GONE);
                                    GlobalData.pendingDiscountRemoval = false;
                                }

                                @Override
                                public void onTaskFailed(Object o) {
                                    progressBar.setVisibility(View.GONE);
                                    loadingOverlay.setVisibility(View.GONE);
                                }
                            }).start();
                }
            }
        }, needToRemoveDiscount ? 3000 : 0);
    }

    private void applyCouponCode(final String code, final BottomSheetDialog bottomSheetDialog, final TextInputLayout textInputLayout, final DotProgressBar progress_bar1, final TextView tv_coupon_status, final EditText ed_coupon_code) {
        int delay = 0;
        if (bottomSheetDialog == null) delay = 3000; // 3 seconds delay if bottomsheet null

        new Handler().postDelayed(new Runnable() {
            public void run() {
                if (!isAdded()) {
                    return;
                }
                Bundle b = new Bundle();
                b.putSerializable("TAG", context.getString(R.string.tag_apply));
                b.putString(context.getString(R.string.tag_code), code);
                new ApplyDiscountTask(-1, null,
                        activity.getApplicationContext(), b, new TaskCallback() {
                    @Override
                    public void onTaskCompleted(Object result) {
                        GlobalData.appliedCouponCode = (String) result;
                        Logger.log("Resume.DiscountApplied2", GlobalData.appliedCouponCode);

                        if (bottomSheetDialog != null && !GlobalData.appliedCouponCode.isEmpty())
                            bottomSheetDialog.dismiss();

                        updateCouponState();
                        openProductList();
                        sdkUtility.setLocalDiscount(null);
                        progressBar.setVisibility(View.GONE);
                        loadingOverlay.setVisibility(View.GONE);

                    }

                    @Override
                    public void onTaskFailed(Object result) {
                        SpannableString input = new SpannableString(getString(R.string.msg_apply_coupon_failure));
                        input.setSpan(new ErrorColorSpan(GlobalData.themeColor), 0, input.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                        if (textInputLayout != null) {
                            textInputLayout.setError(input);
                            textInputLayout.setErrorEnabled(true);
                            if (Build.VERSION.SDK_INT >= 30)
                                setErrorGravity(textInputLayout, Gravity.CENTER);
                        }
                        if (progress_bar1 != null) progress_bar1.setVisibility(View.GONE);
                        if (tv_coupon_status != null) tv_coupon_status.setVisibility(View.VISIBLE);
                        if (ed_coupon_code != null) ed_coupon_code.setEnabled(true);
                        progressBar.setVisibility(View.GONE);
                        loadingOverlay.setVisibility(View.GONE);
                    }
                }).start();
            }
        }, delay);

    }

    private void reapplyDiscount() {
        if (sdkUtility.getCart() != null) {
            if (sdkUtility.getLocalDiscount() != null) {
                if ((sdkUtility.getLocalDiscount()).isApplied) {
                    if (CartModel.getInstance() != null && CartModel.getInstance().isApplied && CartModel.getInstance().code.equalsIgnoreCase(sdkUtility.getLocalDiscount().code)) {

                        if (currencyChanged && !preferences.getString(getContext().getString(R.string.tag_earlier_selected_currency), "")
                                .equalsIgnoreCase(GlobalData.appSettings.getSelectedCurrency().getCurrency_code()))
                            updateCouponState();

                    } else
                        applyCouponCode(sdkUtility.getLocalDiscount().code, null, null, null, null, null);

                } else if (GlobalData.pendingDiscountRemoval)
                    applyDiscountDelayed(true);
            } else if (GlobalData.pendingDiscountRemoval)
                applyDiscountDelayed(true);
            else
                updateCouponState();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        LocalBroadcastManager.getInstance(activity).unregisterReceiver(cartUpdateReceiver);
    }

    private void refreshDiscount(boolean isRedirect) {
        if (buyNowMode) {
            sdkUtility.clearCheckOut();
        }
        String couponCode = CartModel.getInstance() != null ? CartModel.getInstance().code : "";
        if (!couponCode.isEmpty()) {
            applyCode(couponCode, isRedirect, true);
        } else {
            proceedToCheckout(isRedirect);
        }
    }
}
