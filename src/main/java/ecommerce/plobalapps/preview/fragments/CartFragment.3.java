package ecommerce.plobalapps.preview.fragments;

import android.os.Bundle;
import android.os.Message;
import android.os.Messenger;
import android.os.Parcelable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import com.shopify.buy3.Storefront;

import ecommerce.plobalapps.preview.MainMenuTypeThree;
import ecommerce.plobalapps.preview.R;
import ecommerce.plobalapps.preview.activities.BaseActivity;
import ecommerce.plobalapps.preview.adapters.ProductListAdapter;
import ecommerce.plobalapps.preview.cache.AnalyticsLogger;
import ecommerce.plobalapps.preview.cache.AnalyticsTracker;
import ecommerce.plobalapps.preview.cache.AppDetailsProvider;
import ecommerce.plobalapps.preview.cache.FragmentCommunication;
import ecommerce.plobalapps.shopify.buy3.model.CartModel;
import ecommerce.plobalapps.shopify.common.GetConfigHandler;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.observers.DisposableObserver;
import io.reactivex.schedulers.Schedulers;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import plobalapps.android.baselib.callbacks.ActivityCallbacks;
import plobalapps.android.baselib.callbacks.TaskCallback;
import plobalapps.android.baselib.model.ConfigModel;
import plobalapps.android.baselib.model.IntegrationsModel;
import plobalapps.android.baselib.model.OrderDetailsItemModel;
import plobalapps.android.baselib.model.ProductModel;
import plobalapps.android.baselib.model.ShoppingCartItem;
import plobalapps.android.baselib.utils.AppConfig;
import plobalapps.android.baselib.utils.AppConfigManager;
import plobalapps.android.baselib.utils.ErrorConstants;
import plobalapps.android.baselib.utils.ErrorReportTask;
import plobalapps.android.baselib.utils.Logger;
import plobalapps.android.baselib.utils.PreferenceStore;

public class CartFragment extends BaseFragment implements ActivityCallbacks {
    private ArrayList<ShoppingCartItem> cartItems = null;

    private AppConfigManager cartHelper;
    private CartClickListener cartClickListener = null;
    private CartAdapter cartAdapter = null;

    private RecyclerView cartRecyclerView = null;
    private View rootView = null;
    private View rootView2 = null;
    private LayoutInflater layoutInflater = null;
    private RelativeLayout giftCardLayout;
    private RelativeLayout couponCodeLayout;
    private FragmentCommunication fragmentCommunication;

    float subtotal, paymentAmount;
    float discountAmount = 0f;

    PreferenceStore analyticsHelper;

    /**
     * Static, so the saved scroll state outlives this instance and is shared by every
     * CartFragment; each pause overwrites it.
     */
    private static Bundle sSavedArguments; // Holds the saved recycler state

    private ArrayList<OrderDetailsItemModel> orderDetailsItems;
    private Button checkoutButton;
    private LinearLayout orderDetailsContainer;
    private LinearLayout footerLayout;
    private boolean isFragmentVisible;
    private boolean cartRequestSent;
    private boolean cartCheckPending;
    private boolean currencyChanged;
    private Messenger messenger;
    private boolean buyNowMode;
    private LinearLayout aboveTotalContainer;
    private LinearLayout crossSellLayout;
    private TextView integrationDetailsText;
    private String cartType;
    private ArrayList<IntegrationsModel> boughtTogetherItems;
    private ArrayList<IntegrationsModel> aboveLineItemIntegrations;
    private JSONObject percentageConfigJson;
    private ArrayList<Storefront.HasMetafieldsIdentifier> metafieldIdentifiers;
    private ArrayList<String> appliedCouponCodes;
    TextView titleView;
    boolean hasGiftCard;
    boolean discountApplied;
    private ArrayList<IntegrationsModel> integrations2;
    private AppDetailsProvider productLoader;

    private void loadCartConfig() {
        Logger.logInfo("CardRelatedData", "CardRelatedData ");
        // The request runs on the io scheduler and results arrive on the main thread, because
        // handleConfig touches views. A failed request reaches the empty onError, so the views
        // stay as they were.
        new GetConfigHandler(context, getString(R.string.cart), new JSONObject())
                .sendRequest()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe(new DisposableObserver<Object>() {
                    @Override
                    public void onError(Throwable e) {


                    }

                    @Override
                    public void onComplete() {


                    }

                    @Override
                    public void onNext(Object result) {
                        handleConfig((ConfigModel) result);


                    }
                    public void handleConfig(ConfigModel configModel) {
                        // Has API responded after navigating away
                        // from fragment?
                        if (!isAdded()) {
                            return;
                        }
                        // The cart list is rebuilt on every config response, before any of the
                        // config is parsed.
                        refreshCartView();
                        JSONObject cartDetails = new JSONObject();
                        if (configModel.object3 != null) {
                            try {
                                cartDetails = (JSONObject) configModel.object3;
                                Logger.logDebug("CardRelatedData", "CardRelatedData "+cartDetails);
                                // When a key is missing, the coupon section is shown and the gift
                                // card section is hidden.
                                hasGiftCard = false;
                                discountApplied = true;
                                // If the coupon value is not a boolean, the exception skips the
                                // gift card read, so hasGiftCard stays false.
                                try {
                                    if (cartDetails.has(getString(R.string.has_discount_coupon))) {
                                        discountApplied = cartDetails.getBoolean(getString(R.string.has_discount_coupon));
                                    }
                                    if (cartDetails.has(getString(R.string.has_gift_card))) {
                                        hasGiftCard = cartDetails.getBoolean(getString(R.string.has_gift_card));
                                    }
                                } catch (Exception ignored) {

                                }
                                // The section visibility only changes when at least one option is
                                // on. The shared divider title is hidden as soon as either option
                                // is off.
                                if (discountApplied || hasGiftCard) {
                                    RelativeLayout giftCardRelativeLayout = rootView2.findViewById(R.id.summary_discount_relativeLayout);
                                    titleView = rootView2.findViewById(R.id.offers_divider);
                                    giftCardRelativeLayout.setVisibility(View.VISIBLE);
                                    updateCouponState();
                                    if (hasGiftCard) {
                                        giftCardLayout.setVisibility(View.VISIBLE);
                                    } else {
                                        giftCardLayout.setVisibility(View.GONE);
                                        titleView.setVisibility(View.GONE);
                                    }

                                    if (discountApplied) {
                                        couponCodeLayout.setVisibility(View.VISIBLE);
                                    } else {
                                        couponCodeLayout.setVisibility(View.GONE);
                                        titleView.setVisibility(View.GONE);
                                    }
                                }
                                // The value is read as a string and parsed again. org.json's
                                // getString returns the JSON text of a nested array, so a string
                                // value and a real array both parse. An empty array keeps the
                                // previous list. Any exception in this block skips the "reviews"
                                // parsing below.
                                if (cartDetails.has("restricted_action_ids")) {
                                    String restrictedObj = cartDetails.getString("restricted_action_ids");
                                    JSONArray jsonArray = new JSONArray(restrictedObj);
                                    if (jsonArray.length() > 0) {
                                        appliedCouponCodes = new ArrayList<>();
                                        for (int i = 0; i < jsonArray.length(); i++) {
                                            appliedCouponCodes.add(jsonArray.getString(i));
                                        }
                                    }
                                }
                                // isNull is true both for a missing key and for a JSON null. A
                                // value that is not an object throws, and the outer catch swallows
                                // it.
                                if(!cartDetails.isNull("reviews")){
                                    percentageConfigJson=cartDetails.getJSONObject("reviews");
                                    if(percentageConfigJson!=null){
                                       ArrayList<JSONObject> metafieldsArray=new ArrayList<>();
                                       metafieldsArray.add(percentageConfigJson);
                                       metafieldIdentifiers=AnalyticsTracker.Companion.buildMetafieldIdentifiers(metafieldsArray);
                                   }
                                }
                            } catch (Exception e) {
                            }

                        }

                        // cartDetails is still an empty object here when object3 was null or
                        // failed to parse. In that case the title is not set, but the cross-sell
                        // section still shows.
                        if (configModel.object2 != null) {
                            integrations2 =
                                    (ArrayList<IntegrationsModel>) configModel.object2;

                            if (integrations2 != null && integrations2.size() > 0) {
                                if (cartDetails.has(getString(R.string.title))) {
                                    try {
                                        integrationDetailsText.setText(cartDetails.getString(getString(R.string.title)));
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                    integrationDetailsText.setVisibility(View.VISIBLE);
                                }
                                crossSellLayout.setVisibility(View.VISIBLE);
                                renderIntegrations();
                            } else {
                                crossSellLayout.setVisibility(View.GONE);
                            }
                        }
                        // When object1 is absent, items from an earlier response are cleared and
                        // the footer is hidden. When object2 is absent, the cross-sell section is
                        // left as it was.
                        if (configModel.object1 != null) {
                            boughtTogetherItems = (ArrayList<IntegrationsModel>) configModel.object1;

                            if (boughtTogetherItems != null && boughtTogetherItems.size() > 0) {
                                footerLayout.setVisibility(View.VISIBLE);
                            } else {
                                footerLayout.setVisibility(View.GONE);
                            }
                        } else {
                            if (boughtTogetherItems != null) {
                                boughtTogetherItems.clear();
                                footerLayout.setVisibility(View.GONE);
                            }
                        }
                        if (configModel.object4 != null) {
                            aboveLineItemIntegrations = (ArrayList<IntegrationsModel>) configModel.object4;

                            if (aboveLineItemIntegrations != null && aboveLineItemIntegrations.size() > 0) {
                                aboveTotalContainer.setVisibility(View.VISIBLE);
                            } else {
                                aboveTotalContainer.setVisibility(View.GONE);
                            }
                        } else {
                            if (aboveLineItemIntegrations != null) {
                                aboveLineItemIntegrations.clear();
                                aboveTotalContainer.setVisibility(View.GONE);
                            }
                        }


                    }
                });
    }
    /**
     * Rebuilds the visible cart. An empty cart shows the empty state instead. If the cart model is
     * still pending, it also schedules the delayed discount.
     */
    private void refreshCartView() {
        // Show only product based items
        // but store all items.
        cartItems = getCartItems();

        if (cartItems != null && cartItems.size() > 0) {
            cartAdapter = new CartAdapter();

            cartRecyclerView.setAdapter(cartAdapter);
            cartRecyclerView.setVisibility(View.VISIBLE);
            // displayOrderDetails calls updateCartViews, which reads cartItems, so the list must
            // be assigned first.
            displayOrderDetails();
            restoreRecyclerState();
        } else {

                showEmptyCart();
            if (CartModel.getInstance() != null) {
                if (CartModel.getInstance().cartPending) {
                    applyDiscountDelayed(true);
                }
            }

            try {
                // Clears the new list and notifies the adapter left attached by an earlier
                // non-empty load.
                cartItems.clear();
                if (cartAdapter!=null){
                    cartAdapter.notifyDataSetChanged();}
            }catch (Exception e){
                e.printStackTrace();
            }
        }
    }

    /**
     * Returns the cart items whose product has no product type.
     */
    public ArrayList<ShoppingCartItem> getCartItems() {

        // Only items whose product type is null are kept. An empty string counts as a set type and
        // is filtered out.
        ArrayList<ShoppingCartItem> allItems = cartHelper.getCartItems();
        ArrayList<ShoppingCartItem> cartItems = new ArrayList<>();

        // Only show items that don't have
        // a product type specified
        for (int i = 0; i < allItems.size(); i++) {
            if(allItems.get(i).getProduct().getProduct_type() == null) {
                cartItems.add(allItems.get(i));
            }
        }

        return cartItems;
    }

    public void onBecomeVisible() {
        sendCartAnalytics();
    }

    /**
     * Failures are sent as error reports rather than thrown, so the screen still works if
     * analytics breaks.
     */
    private void sendCartAnalytics() {
        try {
            JSONObject properties = new JSONObject();
            String actionValue = getString(R.string.tag_analytics_cart);
            properties.put(getString(R.string.tag_analytics_feature_name), actionValue);
            properties.put(getString(R.string.tag_analytics_action), getString(R.string.tag_analytics_screens));
            HashMap<String, Object> macros = new HashMap<>();
            macros.put(getString(R.string.tag_analytics_macro_platform),
                    getString(R.string.tag_analytics_macro_value_platform));
            cartUtils.trackEvent(macros, properties);
        } catch (Exception e) {
            new ErrorReportTask(getActivity(),
                    e, AppConfig.appDetails.getApp_id(), "", this.getClass().getSimpleName()).execute();
        }
    }

    private void displayOrderDetails() {
        AnalyticsLogger.log("CarPg-displayOrderDetails");
        // With no order-detail rows, the totals, item count and checkout listener are left as they
        // were.
        if (orderDetailsItems != null && orderDetailsItems.size() != 0) {
            orderDetailsContainer = rootView2.findViewById(R.id.shopping_cat_order_details_items_LinearLayout);
            orderDetailsContainer.removeAllViews();
            // Reset before summing, so repeated calls do not add up. Rows with isAdd add their
            // amount and the others subtract it. For example, subtotal 100 (add), discount 10
            // (subtract) and shipping 5 (add) give 95.
            paymentAmount = 0;
            for (int i = 0; i < orderDetailsItems.size(); i++) {
                OrderDetailsItemModel item = orderDetailsItems.get(i);
                View v = layoutInflater.inflate(R.layout.order_details_item, null);
                TextView nameTV = v.findViewById(R.id.order_details_item_name_textview);
                TextView valueTV = v.findViewById(R.id.order_details_item_value_textview);

                String name = item.getName();
                float value = item.getAmount();

                nameTV.setText(name);
                // "Free" is shown only for a shipping row whose amount is exactly 0, with the name
                // matched ignoring case. The row still goes into the total below, adding 0.
                if (name.equalsIgnoreCase(getString(R.string.shipping_charges)) && value == 0) {
                    valueTV.setText(getString(R.string.label_free));
                    valueTV.setTextColor(getResources().getColor(R.color.green));
                } else {
                    if (AppConfig.Settings.priceFormatEnabled) {
                        if (name.equals(getString(R.string.discount))) {
                            valueTV.setText(cartUtils.formatPrice(String.valueOf(item.getAmount()), "cart.subtotal"));
                        } else {
                            valueTV.setText(cartUtils.formatPrice(String.valueOf(item.getAmount()), "cart.subtotal"));
                        }
                    } else {
                        valueTV.setText(cartUtils.formatCurrency(String.valueOf(item.getAmount())));
                    }
                }

                if (item.isAdd()) {
                    paymentAmount += item.getAmount();
                } else {
                    paymentAmount -= item.getAmount();
                }

                orderDetailsContainer.addView(v);
            }

            TextView totalAmountValue = rootView2.findViewById(R.id.txt_edit_total_value);
            totalAmountValue.setText(cartUtils.formatPrice(String.valueOf(paymentAmount), "cart.total"));
            updateCartViews();
        }
    }

    private void openProductList() {
        Bundle bundle = new Bundle();
        bundle.putString("TAG", getResources().getString(R.string.list));
        navigateTo(27, bundle);
    }

    private void updateCartViews() {
        // Reset on every call. Any item with a non-empty selling plan id turns it on, and that
        // hides the gift card section.
        buyNowMode = false;
        TextView itemCount = rootView.findViewById(R.id.txtview_item_count);
        TextView totalPrice = rootView.findViewById(R.id.txtview_total);
        int totalItems = 0;

        for (int i = 0; i < cartItems.size(); i++) {
            // The count is the sum of quantities, not the number of lines. Two items with
            // quantities 2 and 3 show 5.
            totalItems = totalItems + cartItems.get(i).getQuantity();
            if (cartItems.get(i).getSelling_plan_id() != null && !cartItems.get(i).getSelling_plan_id().isEmpty()) {
                buyNowMode = true;
            }

        }
        if (buyNowMode) {
            if (giftCardLayout != null) {
                giftCardLayout.setVisibility(View.GONE);
            }
            if (titleView != null) {
                titleView.setVisibility(View.GONE);
            }
        } else {
            // The gift card section comes back only when the config enabled it. Otherwise its
            // current visibility is kept.
            if (hasGiftCard) {
                if (giftCardLayout != null) {
                    giftCardLayout.setVisibility(View.VISIBLE);
                }
                if (titleView != null) {
                    titleView.setVisibility(View.VISIBLE);
                }
            }
        }
        itemCount.setText(String.format(context.getString(R.string.msg_items_count), String.valueOf
                (totalItems)));
        totalPrice.setText(String.format(context.getString(R.string.msg_total_tems_count), cartUtils.formatPrice(String.valueOf(paymentAmount), "cart.total")));
        // The checkout button gets its click listener only here, so it stays inactive until order
        // details have been displayed.
        checkoutButton.setOnClickListener(cartClickListener);
        checkoutButton.setBackgroundColor
                (ContextCompat.getColor(context,
                        R.color.solid_style_background_color));
        ((RelativeLayout) rootView.findViewById(R.id.layout_item_rupees)).setVisibility(View.VISIBLE);
        cartRecyclerView.setVisibility(View.VISIBLE);
        rootView2.findViewById(R.id.layout_price_details).setVisibility(View.VISIBLE);
        rootView.findViewById(R.id.layout_place_order).setVisibility(View.VISIBLE);
        rootView.findViewById(R.id.shopping_cart_page_empty_RelativeLayout).setVisibility(View.GONE);

    }

    /**
     * Does nothing while the fragment is detached from an activity.
     */
    public void navigateTo(int screenId, Bundle bundle) {
        if (getActivity() != null) {
            ((BaseActivity) getActivity()).openScreen(screenId, bundle, messenger);
        }
    }

    class TagClickListener implements View.OnClickListener {

        @Override
        public void onClick(View view) {
            // A tag that is not an Integer throws ClassCastException. A missing or negative tag
            // opens no dialog.
            Integer tag = (Integer) view.getTag();
            if (tag == null || tag < 0) {
                return;
            }

            new CartItemDialog(CartFragment.this, tag).show();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        AnalyticsLogger.log("CarPg-onPause");
        // The scroll position is saved on every pause, so restoreRecyclerState can return to it
        // when the cart is rebuilt.
        saveRecyclerState();
        isFragmentVisible = false;
    }

    @Override
    public void onResume() {
        super.onResume();

        AnalyticsLogger.log("CarPg-onResume");
        // The feature id from the intent is cleared once it names the cart screen.
        if (MainMenuTypeThree.tabSelectedFromIntent) {
            if (MainMenuTypeThree.featureIdFromIntent.equalsIgnoreCase(getActivity().getResources().getString(R.string.config_shop_cart))) {
                MainMenuTypeThree.featureIdFromIntent = "";
            }
        }

        // Request flags are reset on every resume.
        cartCheckPending = false;
        Logger.logInfo("onResume", "onFragmentVisisble...1." + cartType + "..." + isFragmentVisible);
        cartRequestSent = false;
        // cartType must be non-null here. Only the "primary" cart refreshes. It passes true only
        // when the currency changed and differs, ignoring case, from the stored earlier currency;
        // an absent stored value counts as "".
        if (cartType.equals("primary")) {
            if (currencyChanged) {
                if (!sharedPreferences.getString(getContext().getString(R.string.tag_earlier_selected_currency), "").equalsIgnoreCase(AppConfig.appDetails.getSelectedCurrency().getCurrency_code())) {
                    onFragmentVisible(true);
                } else {
                    onFragmentVisible(false);
                }
            } else {
                onFragmentVisible(false);
            }


        }
        // Runs on every resume, whatever the cart type.
        final Bundle bundle = new Bundle();
        bundle.putString("TAG", getResources().getString(R.string.cart_order_details));
        navigateTo(34, bundle);
    }


    private void onWishlistResult(Message message) {
        try {
            Bundle bundle = message.getData();
            boolean isSuccessful = bundle.getBoolean("REQUEST_STATUS");
            if (isSuccessful) {
                int id = bundle.getInt("ID");
                // An ID other than -1 shows the removal message, and -1 shows the adding message.
                // A failed request shows nothing.
                if (id != -1) {
                    showMessage(getResources().getString(R.string.remove_from_wishlist));
                } else {
                    showMessage(getResources().getString(R.string.adding_to_wishlist));

                }
            }
        } catch (Exception exception) {
            new ErrorReportTask(
                    context,
                    exception,
                    ErrorConstants.appId,
                    ErrorConstants.extraInfo,
                    fragmentCommunication.getClass().getSimpleName()).execute();
        }
    }


    private void onIntegrationResult(Message message) {

        // handle cases of different features such as integrations, related items
        try {
            Bundle result = message.getData();

            // Results without a type fall back to showing the bundled message. Any exception, such
            // as a missing holder view, is swallowed.
            boolean isSuccess = result.getBoolean("REQUEST_STATUS");
            if (result.containsKey(getString(R.string.type))) {
                String crossSellType = result.getString(getString(R.string.type));
                switch (crossSellType) {
                    case "Upsell":
                    case "CrossSell":
                    case "BoughtTogether":
                    case "Related": {

                        IntegrationsModel crossSellValue = (IntegrationsModel) result.getSerializable(getString(R.string.integrations));
                        // The integration's details object holds the row view. Its progress bar is
                        // hidden for both outcomes, and on failure the row is removed from the
                        // footer.
                        View holder = (View) crossSellValue.getDetailsObject();
                        ((RelativeLayout) holder.findViewById(R.id.horizontal_scroll_products_progressbar_relativelayout)).setVisibility(View.GONE);
                        if (isSuccess) {
                            boolean dataNotLoaded = true;
                            ArrayList<ProductModel> products = result.getParcelableArrayList(getString(R.string.list));
                            ((RelativeLayout) holder.findViewById(R.id.horizontal_scroll_products_relativeLayout)).setVisibility(View.VISIBLE);
                            RecyclerView productsRecyclerView = holder.findViewById(R.id.horizontal_scroll_products_recyclerView);
                            productsRecyclerView.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false));
                            productsRecyclerView.setHasFixedSize(true);
                            final ProductListAdapter productAdapter = new ProductListAdapter(context.getApplicationContext(), products, crossSellType
                                    , getString(R.string.tag_analytics_cart), percentageConfigJson, false);
                            productsRecyclerView.setAdapter(productAdapter);
                            // At most one metafield load runs. Identifiers from the "reviews"
                            // config take priority. Without them, the load runs only when
                            // discounts are enabled, with the fifth argument true.
                            if (metafieldIdentifiers!=null && metafieldIdentifiers.size()>0){
                                productLoader.loadProductMetafields(context.getApplicationContext(),
                                        products, null, true, false, metafieldIdentifiers, new TaskCallback() {
                                            @Override
                                            public void onTaskCompleted(Object result) {
                                                if (productAdapter != null) {
                                                    productAdapter.notifyDataSetChanged();
                                                }
                                            }

                                            @Override
                                            public void onTaskFailed(Object result) {

                                            }
                                        });
                                dataNotLoaded=false;
                            }
                            if(dataNotLoaded){
                                if ( cartUtils.isDiscountEnabled()) {
                                    productLoader.loadProductMetafields(context.getApplicationContext(),
                                            products, null, true, true, metafieldIdentifiers, new TaskCallback() {
                                                @Override
                                                public void onTaskCompleted(Object result) {
                                                    if (productAdapter != null) {
                                                        productAdapter.notifyDataSetChanged();
                                                    }
                                                }

                                                @Override
                                                public void onTaskFailed(Object result) {

                                                }
                                            });
                                }
                            }
                            // After a currency change, the products are loaded again into the same
                            // adapter.
                            if(currencyChanged) {
                                loadProducts(products, productAdapter);
                            }

                        } else {
                            footerLayout.removeView(holder);
                        }
                        break;
                    }
                    // Integrations are re-rendered on success, or on failure while online.
                    // Offline, the check-internet text is read from the result bundle and shown.
                    case "local_delivery": {
                        if (isSuccess) {
                            renderIntegrations();
                        } else {
                            if (networkUtils.isConnected()) {
                                renderIntegrations();
                            } else {
                                showMessage(result.getString(getString(R.string.check_internet)));
                            }
                        }
                    }
                }
            } else if (result.containsKey(getString(R.string.message))) {
                showMessage(result.getString(getString(R.string.message)));
            }
        } catch (Exception e) {

        }
    }

    /**
     * Restore recycler state such as scroll position
     */
    private void restoreRecyclerState() {
        if (sSavedArguments != null) {
            // Restore state
            Parcelable listState = sSavedArguments.getParcelable("recycler_state");
            // The state may come from a previous instance, since the bundle is static. It is
            // applied to the current layout manager.
            cartRecyclerView.getLayoutManager().onRestoreInstanceState(listState);
        }
    }

    /**
     * Save recycler state such as scroll position
     */
    private void saveRecyclerState() {
        // Save state
        sSavedArguments = new Bundle();

        // Replaces any earlier saved state rather than merging with it.
        Parcelable listState = cartRecyclerView.getLayoutManager().onSaveInstanceState();
        sSavedArguments.putParcelable("recycler_state", listState);
    }

}
