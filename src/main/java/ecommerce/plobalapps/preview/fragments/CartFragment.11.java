package ecommerce.plobalapps.preview.fragments;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import androidx.browser.customtabs.CustomTabsIntent;
import com.google.gson.Gson;
import ecommerce.plobalapps.preview.R;
import ecommerce.plobalapps.preview.activities.MainActivityContainer;
import ecommerce.plobalapps.preview.cache.AppDetailsProvider;
import ecommerce.plobalapps.preview.cache.BaseListItem;
import ecommerce.plobalapps.preview.cache.FragmentCommunication;
import ecommerce.plobalapps.shopify.buy3.queries.products.ProductQuery;
import ecommerce.plobalapps.shopify.cart.CartSync;
import ecommerce.plobalapps.shopify.common.SDKUtility;
import ecommerce.plobalapps.shopify.tasks.ApplyTagTask;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.observers.DisposableObserver;
import io.reactivex.schedulers.Schedulers;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import org.json.JSONException;
import org.json.JSONObject;

import plobalapps.android.baselib.customView.DotProgressBar;
import plobalapps.android.baselib.callbacks.ActivityCallbacks;
import plobalapps.android.baselib.callbacks.TaskCallback;
import plobalapps.android.baselib.model.ProductModel;
import plobalapps.android.baselib.model.ShoppingCartItem;
import plobalapps.android.baselib.model.Variant;
import plobalapps.android.baselib.utils.AppConfigManager;
import plobalapps.android.baselib.utils.Logger;
import plobalapps.android.baselib.utils.PreferenceStore;

public class CartFragment extends BaseFragment implements ActivityCallbacks {

    private String extraMessage, bottomMessageColor;
    private HashMap<String, String> errorMessages;
    private RelativeLayout loadingOverlay ;
    private LinearLayout footerLayout;

    private HashMap<String, String> orderAttributes;
    private HashMap<String, String> itemMessages;

    private AppConfigManager cartHelper;

    private int selectedPosition = -1;
    private ArrayList<ShoppingCartItem> cartItems = null;
    private CartAdapter cartAdapter = null;

    private View rootView = null;
    float subtotal;
    float discount;
    float total;
    private Context context;
    private DotProgressBar progressBar;
    PreferenceStore preferenceStore;
    TextView infoTextView;
    boolean isUpdating;

    private FragmentCommunication fragmentCommunication;
    private boolean isWebview;

    class TagClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            Integer position = (Integer) v.getTag();
            if (position != null && position >= 0) {
                new CartItemDialog(CartFragment.this, position).show();
            }
        }
    }

    // Applies the given code as a tag; when shouldRefresh is set the cart view is refreshed afterwards
    private void applyTag(String code, boolean refreshFlag, boolean shouldRefresh) {
        Bundle bundle = new Bundle();
        bundle.putSerializable("TAG", getString(R.string.tag_apply));
        bundle.putString(getString(R.string.tag_code), code);
        new ApplyTagTask(-1, null, activity.getApplicationContext(), bundle, new TaskCallback() {
            @Override
            public void onTaskCompleted(Object o) {
                if (shouldRefresh) {
                    refreshCartView(refreshFlag);
                }
            }

            @Override
            public void onTaskFailed(Object o) {
                if (shouldRefresh) {
                    refreshCartView(refreshFlag);
                }
            }
        }).start();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        this.context = null;
    }

    @Override
    public void onEvent(String eventName, Object o) {
    }


    // JavaScript interface exposed to the cart web views
    public class CartWebBridge extends BaseListItem {
        private Context context;
        private Dialog dialog;

        public CartWebBridge(Context context) {
            super(context);
            this.context = context;
        }

        public CartWebBridge(Context context, Dialog dialog) {
            super(context);
            this.dialog = dialog;
            this.context = context;
        }

        @JavascriptInterface
        public void validateData(String jsonData) throws NoSuchFieldException, IllegalArgumentException, IllegalAccessException {
            try {
                JSONObject jsonObject = new JSONObject(jsonData);
                if (jsonObject.has("valid")) {
                    boolean isValid = jsonObject.getBoolean("valid");
                    String errorId = jsonObject.getString("id");
                    if (isValid) {
                        // clear the error message stored for this id, if any
                        if (errorMessages.size() > 0) {
                            if (errorMessages.containsKey(errorId)) {
                                errorMessages.remove(errorId);
                            }
                        }
                    } else {
                        if (jsonObject.has("message")) {
                            String errorMessage = jsonObject.getString("message");
                            errorMessages.put(errorId, errorMessage);
                        }
                    }
                }
            } catch (Exception e) {
            }
        }

        @JavascriptInterface
        public void setMessage(String jsonMessageData) throws NoSuchFieldException, IllegalArgumentException, IllegalAccessException {
            try {
                JSONObject messageObject = new JSONObject(jsonMessageData);
                String type = messageObject.getString("type");
                String message = messageObject.getString("message");
                if (message == null) {
                    message = "";
                }
                if (type.equals("line_item")) {
                    String lineItemId = messageObject.getString("line_item_id");
                    if ((!TextUtils.isEmpty(lineItemId))) {
                        String finalMessage = message;
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    if (cartItems != null && cartItems.size() > 0) {
                                        boolean isVariantPresent = false;
                                        String variant_id = null;
                                        for (int i = 0; i < cartItems.size(); i++) {
                                            ShoppingCartItem item = cartItems.get(i);
                                            String lineItemIdCart = item.getLine_item_unique_id();
                                            if (lineItemIdCart.equals(lineItemId)) {
                                                isVariantPresent = true;
                                                variant_id = item.getVariant_id();
                                                break;
                                            }
                                        }
                                        if (isVariantPresent) {
                                            JSONObject json = new JSONObject();
                                            json.put("message", finalMessage);
                                            if (!messageObject.isNull("color")) {
                                                String color = messageObject.getString("color");
                                                if (!TextUtils.isEmpty(color)) {
                                                    json.put("color", color);
                                                }
                                            }
                                            itemMessages.put(variant_id, json.toString());
                                            cartAdapter.notifyDataSetChanged();
                                        }
                                    }
                                } catch (Exception e) {
                                }
                            }
                        });

                    }
                } else if (type.equals("cart")) {
                    String position = messageObject.getString("position");
                    switch (position) {
                        case "top":
                            RelativeLayout extraMessageLayout = (RelativeLayout) rootView.findViewById(R.id.shopping_cart_extra_message);
                            TextView extraMessageTextView = (TextView) rootView.findViewById(R.id.shopping_cart_extra_message_textview);
                            if (!TextUtils.isEmpty(message)) {
                                if (!messageObject.isNull("color")) {
                                    String color = messageObject.getString("color");
                                    if (!TextUtils.isEmpty(color)) {
                                        extraMessageTextView.setTextColor(Color.parseColor(color));
                                    }
                                }
                                extraMessageLayout.setVisibility(View.VISIBLE);
                                extraMessageTextView.setText(message);
                            } else {
                                extraMessageLayout.setVisibility(View.GONE);
                            }
                            break;
                        case "bottom":
                            if (!TextUtils.isEmpty(message)) {
                                if (!messageObject.isNull("color")) {
                                    String color = messageObject.getString("color");
                                    if (!TextUtils.isEmpty(color)) {
                                        bottomMessageColor = color;
                                    }
                                }
                                extraMessage = message;
                            } else {
                                extraMessage = "";
                            }
                            break;
                    }
                }
            } catch (Exception e) {
            }
        }

        @JavascriptInterface
        public void setQuantity(String jsonQuantityData) throws NoSuchFieldException, IllegalArgumentException, IllegalAccessException {
            try {
                JSONObject quantityObject = new JSONObject(jsonQuantityData);
                //first check whether quantity is there or not
                if (quantityObject.has("quantity")) {
                    String quantity = quantityObject.getString("quantity");
                    String lineItemId = quantityObject.getString("line_item_id");
                    if (!TextUtils.isEmpty(quantity) && !TextUtils.isEmpty(lineItemId)) {
                        final int quantityNum = Integer.parseInt(quantity);
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    if (cartItems != null && cartItems.size() > 0) {
                                        for (int i = 0; i < cartItems.size(); i++) {
                                            ShoppingCartItem item = cartItems.get(i);
                                            String lineItemIdCart = item.getLine_item_unique_id();
                                            if (lineItemIdCart.equals(lineItemId)) {
                                                //perform quantity change.
                                                updateCartItem(i, quantityNum, "FROM_CODE");
                                                break;
                                            }
                                        }
                                    }
                                } catch (Exception e) {
                                }
                            }
                        });
                    }
                }
            } catch (Exception e) {
            }
        }

        @JavascriptInterface
        public void ctaClick(String data) throws NoSuchFieldException, IllegalArgumentException, IllegalAccessException {
            try {
                JSONObject jsonObject = new JSONObject(data);
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (!TextUtils.isEmpty(data)) {
                            try {
                                if (!jsonObject.isNull("cta_type")) {
                                    String ctaType = jsonObject.getString("cta_type");
                                    if (ctaType.equals("place_order")) {
                                        if (!jsonObject.isNull("type")) {
                                            String type = jsonObject.getString("type");
                                            if (type.equals("add_extra_product")) {
                                                String variantId = "";
                                                String productId = "";
                                                int quantity = 1; // default value
                                                if (!jsonObject.isNull("variant_id"))
                                                    variantId = jsonObject.getString("variant_id");
                                                if (!jsonObject.isNull("product_id"))
                                                    productId = jsonObject.getString("product_id");
                                                if (!TextUtils.isEmpty(variantId)) {
                                                    ShoppingCartItem item = new ShoppingCartItem();
                                                    item.setVariant_id(variantId);
                                                    ProductModel productModel = new ProductModel();
                                                    productModel.setProduct_id(productId);
                                                    if (!jsonObject.isNull("quantity")) {
                                                        quantity = jsonObject.getInt("quantity");
                                                    }
                                                    item.setProduct(productModel);
                                                    item.setQuantity(quantity);
                                                    trackCartItems();
                                                    requestValidation(item);
                                                } else {
                                                    trackCartItems();
                                                    requestValidation(null);
                                                }
                                            } else {
                                                trackCartItems();
                                                requestValidation(null);
                                            }

                                        }
                                    }
                                }
                            } catch (Exception e) {
                            }
                        }
                    }
                });
            } catch (Exception e) {
            }
        }

        @JavascriptInterface
        public void addOrderAttributeProperty(String jsonData) throws NoSuchFieldException, IllegalArgumentException, IllegalAccessException {
            try {
                JSONObject jsonObject = new JSONObject(jsonData);
                Iterator<String> attributeKeys = jsonObject.keys();
                while (attributeKeys.hasNext()) {
                    String attributeKey = attributeKeys.next();
                    try {
                        String attributeValue = jsonObject.getString(attributeKey);
                        orderAttributes.put(attributeKey, attributeValue);
                    } catch (Exception e) {
                    }
                }
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        fireEvent("cart_update");
                    }
                });
            } catch (Exception e) {
            }
        }

        @JavascriptInterface
        public void removeOrderAttributeProperty(String key) throws NoSuchFieldException, IllegalArgumentException, IllegalAccessException {
            if (orderAttributes.containsKey(key)) {
                orderAttributes.remove(key);
                if (orderAttributes.size() == 0) {
                    orderAttributes = new HashMap<>();
                }
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        fireEvent("cart_update");
                    }
                });

            }
        }

        @JavascriptInterface
        public void openURLNew(String urlInfo) throws NoSuchFieldException, IllegalArgumentException, IllegalAccessException {
            try {
                JSONObject jsonObject = new JSONObject(urlInfo);
                String type = "";
                String url = "";
                if (jsonObject.has("type"))
                    type = jsonObject.getString("type");
                if (jsonObject.has("url"))
                    url = jsonObject.getString("url");
                if (!TextUtils.isEmpty(url)) {
                    switch (type) {
                        case "browser":
                            Uri uri = Uri.parse(url);
                            final CustomTabsIntent.Builder builder = new CustomTabsIntent.Builder();
                            builder.setToolbarColor(sessionProvider.getThemeColor());
                            builder.setShowTitle(true);
                            builder.setCloseButtonIcon(BitmapFactory.decodeResource(CartFragment.this.getResources(), R.drawable.back_arrow));
                            builder.addDefaultShareMenuItem();
                            final CustomTabsIntent customTabsIntent = builder.build();
                            customTabsIntent.launchUrl(activity, uri);
                            activity.overridePendingTransition(R.anim.shopify_right_in, R.anim.shopify_left_out);
                            break;
                        case "in_app":
                            AppDetailsProvider appDetailsProvider = new AppDetailsProvider();
                            JSONObject webViewFPInfo = new JSONObject();
                            try {
                                String featureName = "";
                                if (!jsonObject.isNull("title")) {
                                    featureName = jsonObject.getString("title");
                                }
                                if (!TextUtils.isEmpty(featureName)) {
                                    webViewFPInfo.put("feature_name", featureName);
                                } else {
                                    webViewFPInfo.put("feature_name", "");
                                }
                                webViewFPInfo.put("container_id", "4");
                                webViewFPInfo.put("app_details", appDetailsProvider.getAppDetails(activity));

                                JSONObject elementsJson = new JSONObject();
                                elementsJson.put("webview_url", url);
                                webViewFPInfo.put("elements_json", elementsJson);

                                Intent intent = new Intent(activity, MainActivityContainer.class);
                                intent.putExtra("feature_details", webViewFPInfo.toString());
                                CartFragment.this.startActivity(intent);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            break;
                        case "dialog":
                            String dialogUrl = url;
                            activity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    showWebViewDialog(dialogUrl);
                                }
                            });
                            break;
                    }

                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @JavascriptInterface
        public void redirectTo(String data) throws NoSuchFieldException, IllegalArgumentException, IllegalAccessException {
            try {
                String featureId = "";

                JSONObject jsonObject = new JSONObject(data);
                if (jsonObject.has("app_feature_id")) {
                    featureId = jsonObject.getString("app_feature_id");
                }
                switch (featureId) {
                    case "previousmenu":
                        if (dialog != null) {
                            dialog.dismiss();
                        } else {
                            activity.finish();
                        }
                        break;
                }
            } catch (Exception e) {
            }
        }

        @JavascriptInterface
        public void addToCart(String cartInfo) throws NoSuchFieldException, IllegalArgumentException, IllegalAccessException {
            try {

                Logger.log("CarPg-", "addtocart....."+cartInfo);
                JSONObject jsonObject = new JSONObject(cartInfo);
                if (!jsonObject.isNull("variant_id")) {
                    String variant_id = jsonObject.getString("variant_id");
                    int qty = 1;
                    String productType = "";
                    if (!jsonObject.isNull("quantity"))
                        qty = jsonObject.getInt("quantity");
                    if (!jsonObject.isNull("product_type"))
                        productType = jsonObject.getString("product_type");
                    LinkedHashMap<String, String> attributes = new LinkedHashMap<>();
                    if (!jsonObject.isNull("attributes")) {
                        JSONObject attrObject = jsonObject.getJSONObject("attributes");
                        Iterator<String> keys = attrObject.keys();
                        while (keys.hasNext()) {
                            String key = keys.next();
                            try {
                                attributes.put(key, attrObject.getString(key));
                            } catch (Exception e) {

                            }
                        }
                    }

                    String finalProductType = productType;
                    int finalQty = qty;
                        new ProductQuery(SDKUtility.graphClient(), activity.getApplicationContext()).withVariantId(variant_id)
                                .toObservable().subscribeOn(Schedulers.io())
                                .observeOn(AndroidSchedulers.mainThread())
                                .subscribeWith(new DisposableObserver() {
                                    @Override
                                    public void onError(Throwable e) {
                                    }

                                    @Override
                                    public void onNext(Object localItems) {
                                        addProducts((ArrayList<ProductModel>) localItems);
                                    }

                                    @Override
                                    public void onComplete() {
                                    }

                                    public void addProducts(ArrayList<ProductModel> products) {
                                        try {
                                            Gson gson = new Gson();
                                            for (int i = 0; i < products.size(); i++) {
                                                try {

                                                    progressBar.setVisibility(View.VISIBLE);
                                                    loadingOverlay.setVisibility(View.VISIBLE);
                                                    loadingOverlay.setBackgroundColor(0);
                                                    ProductModel productModel = products.get(i);
                                                    if (!TextUtils.isEmpty(finalProductType)) {
                                                        productModel.setProduct_type(finalProductType);
                                                    }
                                                    String productString = gson.toJson(productModel);
                                                    productModel.setJsonObject(productString);
                                                    ShoppingCartItem shoppingCartItem = new ShoppingCartItem();
                                                    shoppingCartItem.setProduct(productModel);
                                                    shoppingCartItem.setQuantity(finalQty);
                                                    shoppingCartItem.setSelling_plan_id("");
                                                    shoppingCartItem.setSelling_plan_name("");
                                                    shoppingCartItem.setAvailQuantity(-1);
                                                    shoppingCartItem.setVariantIndex(0);
                                                    shoppingCartItem.setAvailableForSale(true);
                                                    shoppingCartItem.setVariant_id(((Variant) productModel.getVariantList().get(0)).getVariants_Id());

                                                    if (attributes.size() > 0) {
                                                        shoppingCartItem.setCustomAttributes(attributes);
                                                    }

                                                    Bundle absoluteBundle = new Bundle();

                                                    int res = cartHelper.findItemPosition(shoppingCartItem);
                                                    if (res == -1) {
                                                        absoluteBundle.putString("TAG", CartFragment.this.getString(R.string.add));
                                                    } else {
                                                        absoluteBundle.putString("TAG", CartFragment.this.getString(R.string.tag_update));
                                                    }
                                                    absoluteBundle.putString("SOURCE PAGE", CartFragment.this.getString(R.string.tag_analytics_cart));
                                                    absoluteBundle.putBoolean("IS_FROM_SCRIPT", true);
                                                    absoluteBundle.putParcelable(CartFragment.this.getString(R.string.cart_item), shoppingCartItem);

                                                    isWebview = true;
                                                    navigateTo(9, absoluteBundle);


                                                } catch (Exception e) {
                                                }

                                            }
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                    }
                                });

                }


            } catch (Exception e) {

            }
        }

        @JavascriptInterface
        public void removeFromCart(String cartInfo) throws NoSuchFieldException, IllegalArgumentException, IllegalAccessException {
            try {

                Logger.log("CarPg-", "addtocartRemove....."+cartInfo);
                JSONObject jsonObject = new JSONObject(cartInfo);
                if (!jsonObject.isNull("variant_id")) {
                    String variant_id = jsonObject.getString("variant_id");

                    LinkedHashMap<String, String> attributes = new LinkedHashMap<>();
                    if (!jsonObject.isNull("attributes")) {
                        JSONObject attrObject = jsonObject.getJSONObject("attributes");
                        Iterator<String> keys = attrObject.keys();
                        while (keys.hasNext()) {
                            String key = keys.next();
                            try {
                                attributes.put(key, attrObject.getString(key));
                            } catch (Exception e) {

                            }
                        }
                    }


                    ShoppingCartItem item = CartSync.getInstance(context).findItem(variant_id,attributes);
                    if(item != null) {

                        com.clevertap.android.sdk.aq.a(new Runnable() {
                            @Override
                            public void run() {
                                progressBar.setVisibility(View.VISIBLE);
                                loadingOverlay.setVisibility(View.VISIBLE);
                                loadingOverlay.setBackgroundColor(0);
                                Bundle absoluteBundle = new Bundle();
                                absoluteBundle.putBoolean("send_order_details", true);
                                absoluteBundle.putString("TAG", activity.getString(R.string.delete));
                                absoluteBundle.putParcelable(activity.getString(R.string.cart_item), item);
                                absoluteBundle.putString("source_screen", activity.getString(R.string.cart));
                                navigateTo(9, absoluteBundle);
                            }
                        });

                    }
                }


            } catch (Exception e) {
                e.printStackTrace();
            }
        }

    }

}
