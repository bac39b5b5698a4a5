/*
 * Shows the shopping cart as one list of item rows, followed by a price-summary footer and an
 * integrations row, and runs the order flow from that list. Work goes to the host BaseActivity
 * through sendRequest with this fragment's messenger. Replies come back to MessageHandler, which
 * switches on the same action numbers and passes each reply to a handler that redraws views or
 * starts the next step. Cart lines are read from AppConfigManager, price rows and totalAmount come
 * from list replies, and the cart configuration decides which note, delivery, checkbox, text,
 * recommendation and hook integrations are built. Placing an order runs a local stock check,
 * integration validation, a validation request and a view-type request, then opens login, guest,
 * one-page or web checkout screens whose results return to onActivityResult; cartItems,
 * totalAmount, isValidationFailed, isFromPlaceOrder and checkoutHooks are shared across these
 * steps.
 */
package ecommerce.plobalapps.preview.fragments;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Messenger;
import android.os.Parcelable;
import android.text.Editable;
import android.text.Html;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.format.DateFormat;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.textfield.TextInputLayout;

import ecommerce.plobalapps.preview.MainMenuTypeThree;
import ecommerce.plobalapps.preview.MyApplication;
import ecommerce.plobalapps.preview.R;
import ecommerce.plobalapps.preview.activities.BaseActivity;
import ecommerce.plobalapps.preview.activities.GuestLoginActivity;
import ecommerce.plobalapps.preview.activities.LoginActivity;
import ecommerce.plobalapps.preview.activities.MainActivityContainer;
import ecommerce.plobalapps.preview.activities.OnePageCheckoutActivity;
import ecommerce.plobalapps.preview.activities.ProductDetailsActivity;
import ecommerce.plobalapps.preview.adapters.ProductListAdapter;
import ecommerce.plobalapps.preview.cache.AnalyticsLogger;
import ecommerce.plobalapps.preview.cache.AnalyticsTracker;
import ecommerce.plobalapps.preview.cache.AppDetailsProvider;
import ecommerce.plobalapps.preview.cache.FragmentCommunication;
import ecommerce.plobalapps.preview.view.LinkClickMovementMethod;
import ecommerce.plobalapps.shopify.common.GetConfigHandler;
import ecommerce.plobalapps.shopify.common.Utility;
import ecommerce.plobalapps.shopify.data.hooks.HooksRequest;
import ecommerce.plobalapps.shopify.data.recommendations.ProductsRequest;

import io.a.h_2;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import plobalapps.android.baselib.ImageLoaderFactory;
import plobalapps.android.baselib.ResizeTransformation;
import plobalapps.android.baselib.utils.AppConfig;
import plobalapps.android.baselib.common.AppConfigManager;
import plobalapps.android.baselib.common.ErrorConstants;
import plobalapps.android.baselib.common.ErrorReportTask;
import plobalapps.android.baselib.common.Logger;
import plobalapps.android.baselib.callbacks.ActivityCallbacks;
import plobalapps.android.baselib.callbacks.TaskCallback;
import plobalapps.android.baselib.customView.DotProgressBar;
import plobalapps.android.baselib.customView.PicassoImageLoadedCallback;
import plobalapps.android.baselib.model.AddressModel;
import plobalapps.android.baselib.model.ConfigModel;
import plobalapps.android.baselib.model.ImageConfigModel;
import plobalapps.android.baselib.model.ImageInfo;
import plobalapps.android.baselib.model.IntegrationsModel;
import plobalapps.android.baselib.model.OrderDetailsItemModel;
import plobalapps.android.baselib.model.PaymentOptionsModel;
import plobalapps.android.baselib.model.ProductModel;
import plobalapps.android.baselib.model.ProductOptions;
import plobalapps.android.baselib.model.ShoppingCartItem;
import plobalapps.android.baselib.model.Variant;
import plobalapps.android.baselib.model.integrations.CartLocalDeliveryModel;

/**
 * A fragment which shows the items in cart
 */
public class CartFragment extends BaseFragment implements ActivityCallbacks {
    private static boolean firstLoad = true;
    /**
     * Static, so the scroll state written by saveRecyclerState outlives this fragment instance and
     * is reapplied after the list is rebuilt or the fragment is recreated. Every instance shares
     * this one slot, so the list that saved last decides the position that is restored.
     */
    private static Bundle recyclerStateBundle;

    /* start - variable declaration */
    private int pagePosition = -1;
    /**
     * The cart lines as read from AppConfigManager by loadCartItems. Adapter positions 0 to size-1
     * map straight onto this list, and deleteItem, updateItemQuantity and the edit dialog all
     * index into it by those positions.
     */
    private ArrayList<ShoppingCartItem> cartItems = null;
    /**
     * Price-summary rows, each with a name, an amount and an add-or-subtract flag.
     * handleListResponse replaces the whole list on every list reply, and displayOrderDetails
     * folds the rows into totalAmount.
     */
    private ArrayList<OrderDetailsItemModel> orderDetails;
    /**
     * One listener is shared by the edit icon and the edit text of every row; it finds the row
     * from the view's tag rather than from a captured position.
     */
    private EditItemClickListener editItemClickListener = null;
    private PlaceOrderClickListener placeOrderClickListener = null;
    /**
     * Rebuilt by every loadCartItems call and by handleOutOfStock, so views never hold on to an
     * earlier adapter's state.
     */
    private CartItemsAdapter cartAdapter = null;
    private RecyclerView recyclerView = null;
    private View rootView = null;
    /**
     * Inflated once and handed back by onCreateViewHolder as the single footer row, so lookups
     * done on footerView reach the views the list actually displays.
     */
    private View footerView = null;//cart footer
    /**
     * The same single-instance pattern as footerView, used for the integrations row that sits at
     * the very end of the list.
     */
    private View integrationsView = null;//cart integrations
    private LayoutInflater layoutInflater = null;
    private RelativeLayout transparentView;
    private final int pageSize = 10;
    private final int columnCount = 2;
    /**
     * Of these, only totalAmount is read elsewhere. displayOrderDetails recomputes it from
     * orderDetails, and it travels as payment_amount to the login, guest, checkout and favourites
     * screens.
     */
    float amountA = 0.0f, totalAmount = 0.0f, amountC = 0.0f;
    private DotProgressBar progressBar = null;
    /**
     * Filled from validation replies and from results returned by checkout screens; the code only
     * compares it case-insensitively with "true" or "false".
     */
    private String cartValidState = "";//true,false
    /**
     * Set when the adapter is rebuilt after a list reply and passed back through refreshItems.
     * Binding an in-stock row clears it again, and saveCartState stores it.
     */
    private boolean isFromPlaceOrder;
    /**
     * Raised when a returned screen reports lines that failed validation. While it is set, rows
     * with a variant bind as out of stock and requestCartItems sends nothing. onStop clears it.
     */
    private boolean isValidationFailed;
    private AppConfigManager appConfigManager;
    /**
     * Keeps requestCartItems from sending a second list request while one is outstanding. The list
     * branch of the update/delete handler clears it, and so does any action 9 reply that arrives
     * after the fragment is detached.
     */
    private boolean isCartRequestPending = false;
    private LinearLayout orderDetailsLayout;
    private RelativeLayout favoriteLayout;
    private final String recyclerStateKey = "recycler_state";
    private String cartType;
    /**
     * The reply address sent with every request. Its handler is a MessageHandler created in
     * onCreateView, so replies are handled on the thread that created that handler.
     */
    private Messenger messenger;
    private FragmentCommunication fragmentCommunication;
    /**
     * Starts as the state restored in onActivityCreated, which can be null. saveCartState and
     * ensureSavedBundle create it when they need it.
     */
    private Bundle savedInstanceBundle;
    private boolean isMainActivityContainer;//cart can open in both main container and home activity container
    /**
     * Set just before a retried validation is sent. If that validation fails again, the cart list
     * is requested instead of showing another popup. onResume clears it.
     */
    private boolean isRetryRequested = false;
    //integrations
    private ArrayList<IntegrationsModel> cartIntegrations;
    /**
     * The integrations drawn below the price summary, from config.object1.
     * populateFooterIntegrations rebuilds them whenever the cart list is requested or an item is
     * deleted.
     */
    private ArrayList<IntegrationsModel> footerIntegrations;
    /**
     * Parent of the in-cart integration views. validateIntegrations walks its children, so its
     * order and tags must match what populateIntegrationViews adds.
     */
    private LinearLayout integrationsContainer;
    private LinearLayout footerIntegrationsContainer;
    /**
     * Shown only when in-cart integrations exist and the config carries a title entry.
     */
    private TextView integrationTitle;
    /**
     * Copied from the "sync" preference by loadSyncValue and added to list and validation requests
     * only when it is non-empty.
     */
    private String syncValue;
    private Utility utility;
    /**
     * Read from the tag_shopify_currency preference; when set, prices for recommended products are
     * loaded separately after their row is shown.
     */
    private boolean showShopifyCurrency;
    /**
     * Holds at most one key, setCheckoutBehaviourWithAddress, whose value is the params JSON from
     * an onload POST hook. It is passed to one-page checkout and the attributes dialog only while
     * that key is present.
     */
    private HashMap<String, String> checkoutHooks;
    /**
     * Left null when the app has no image configuration; item images then keep their layout size
     * on a white background.
     */
    private ImageConfigModel imageConfig;
    /* end - variable declaration */

    public CartFragment() {
    }

    /* start - fragment life cycle */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Each lifecycle step logs a CarPg- marker so the screen's path can be followed in the
        // logs.
        AnalyticsLogger.log("CarPg-onCreateView");
        // An unchecked cast: the host must implement FragmentCommunication, because the empty-cart
        // button and successful deletes call into it.
        fragmentCommunication = (FragmentCommunication) getActivity();
        // getArguments is used without a null check on the next lines, so this fragment needs an
        // arguments bundle. cartType falls back to "primary" when typeOfCart is missing.
        Bundle args = getArguments();
        cartType = "primary";
        if (args.containsKey("typeOfCart"))
            cartType = args.getString("typeOfCart");
        if (args.containsKey("page_position"))
            pagePosition = args.getInt("page_position");
        Bundle b = getArguments();
        // True when the cart sits inside MainActivityContainer; the empty-cart button then
        // finishes that activity instead of switching tabs.
        if (b != null && b.containsKey("is_MainActivityContainer"))
            isMainActivityContainer = b.getBoolean("is_MainActivityContainer", false);
        utility = Utility.getInstance(hostActivity.getApplicationContext());

        layoutInflater = inflater;
        // Inflated without a parent; the returned view becomes the fragment's root.
        rootView = layoutInflater.inflate(R.layout.shopping_cart_page, null);
        checkoutHooks = new HashMap<>();
        // The sync value has to be in place before onResume sends the first list request.
        // loadCartConfig replies asynchronously, and by then the views looked up below exist for
        // applyConfig to fill.
        loadSyncValue();
        loadCartConfig();
        recyclerView = (RecyclerView) (rootView.findViewById(R.id.layout_shopping_cart_items));

        // A grid with one column, so it lays out as a vertical list in which item, footer and
        // integrations rows each take the full width.
        recyclerView.setLayoutManager(new GridLayoutManager(hostActivity, 1));

        // Inflated against the list for its layout params but not attached; the adapter attaches
        // it as the footer row.
        footerView = layoutInflater.inflate(
                R.layout.shopping_cart_footer, recyclerView, false);
        integrationsView = layoutInflater.inflate(
                R.layout.shopping_cart_integrations, recyclerView, false);

        // The favourites entry in the footer, the order-detail rows container and the footer
        // integrations container all live inside footerView, not in rootView.
        favoriteLayout = (RelativeLayout) footerView.findViewById(R.id.shopping_cart_faviorite_view);
        orderDetailsLayout = (LinearLayout) footerView.findViewById(R.id.shopping_cat_order_details_items_LinearLayout);
        footerIntegrationsContainer = (LinearLayout) footerView.findViewById(R.id.shopping_cart_footer_integration_linearlayout);

        // Opens the favourites screen; FooterViewHolder sets the same listener again when the
        // footer row is created.
        favoriteLayout.setOnClickListener(addMoreListener);

        //cart integrations
        integrationsContainer = (LinearLayout) integrationsView.findViewById(R.id.shopping_cart_integration_linearlayout);
        integrationTitle = (TextView) integrationsView.findViewById(R.id.shopping_cart_integration_details_textview);

        // The progress indicator is raised above its siblings so it stays visible over the
        // transparent overlay shown during requests.
        progressBar = (DotProgressBar) rootView.findViewById(R.id.cart_progressBar);
        progressBar.bringToFront();
        transparentView = (RelativeLayout) rootView.findViewById(R.id.product_details_transparent_view);
        // The overlay is shown during requests, white while the list loads and see-through
        // otherwise. Its empty click handler takes the taps so rows under it cannot be used
        // mid-request.
        transparentView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // consume touches while the transparent overlay is shown
            }
        });

        appConfigManager = AppConfigManager.getInstance(hostActivity);
        // Created here so every sendRequest call, which starts in onResume, hands the host the
        // same reply handler.
        messenger = new Messenger(new MessageHandler());

        orderDetails = new ArrayList<>();
        editItemClickListener = new EditItemClickListener();
        placeOrderClickListener = new PlaceOrderClickListener();

        // Flag that decides whether footer product rows load their prices separately.
        showShopifyCurrency = sharedPreferences.getBoolean(getString(R.string.tag_shopify_currency), false);

        try {
            // Compared by simple class name, so only a host whose class is named
            // MainActivityContainer registers this fragment for activity callbacks and sends the
            // screen event from here.
            if (getActivity().getClass().getSimpleName().equalsIgnoreCase("MainActivityContainer")) {
                MainActivityContainer act = ((MainActivityContainer) getActivity());
                act.setActivityCallbacks(this);
                trackScreen();
            }
        } catch (Exception e) {
            // Failures here are reported with the app id and version and do not stop the view from
            // being returned.
            new ErrorReportTask(hostActivity, e,
                    ErrorConstants.APP_ID, ErrorConstants.APP_VERSION,
                    getClass().getSimpleName()).execute();
        }

        // Read once per view creation; onCreateViewHolder uses it to size item images.
        if (AppConfig.appDetails.getImageConfigModel() != null) {
            imageConfig = AppConfig.appDetails.getImageConfigModel();
        }
        // Logs the cart screen view every time the view is created, on top of the screen event
        // sent for MainActivityContainer hosts.
        cartUtils.logScreenView(getString(R.string.tag_analytics_cart), getActivity());
        return rootView;
    }

    /**
     * Fetches the cart screen configuration asynchronously. Each ConfigModel that arrives goes to
     * applyConfig; errors and completion are ignored, so a failed fetch builds no integrations and
     * shows no message.
     */
    private void loadCartConfig() {
        new GetConfigHandler(hostActivity, getString(R.string.cart), new JSONObject()).sendRequest()
                .a(io.a.a.b.a_2.a()).b(io.a.i.a_2.b()).a(new io.a.f.a_2() {

            @Override
            public void onNext(Object result) {
                // The result is expected to be a ConfigModel; its three object slots carry the
                // footer integrations, the in-cart integrations and the integration title.
                ConfigModel configModel = (ConfigModel) result;
                applyConfig(configModel);
            }

            @Override
            public void onError(Throwable e) {
            }

            @Override
            public void onComplete() {
            }

        });
    }

    /**
     * Runs only while attached, because it touches views and string resources. Cart items load
     * first so populateFooterIntegrations, which builds product ids from cartItems, sees the
     * current cart. A null config slot leaves its section unchanged.
     */
    private void applyConfig(ConfigModel config) {
        if (isAdded()) {
            loadCartItems();
            JSONObject jsonObject = new JSONObject();
            // With no title object, the empty JSON here makes the has(title) check fail and the
            // title stays hidden.
            if (config.object3 != null) {
                // object3 holds the integration title
                jsonObject = (JSONObject) config.object3;
            }

            if (config.object2 != null) {

                // The in-cart integrations; every later rebuild and validation reads this list.
                cartIntegrations = (ArrayList<IntegrationsModel>) config.object2;
                if (cartIntegrations != null && cartIntegrations.size() > 0) {
                    // Title text is set only when integrations exist and the config carries the
                    // title key; a malformed value is logged and the title is still made visible.
                    if (jsonObject.has(getString(R.string.title))) {
                        try {
                            integrationTitle.setText(jsonObject.getString(getString(R.string.title)));
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        integrationTitle.setVisibility(View.VISIBLE);
                    }
                    integrationsContainer.setVisibility(View.VISIBLE);
                    // Builds the note, delivery, text and checkbox views from the list just
                    // stored.
                    populateIntegrationViews();

                } else {
                    // A present but empty list hides the section.
                    integrationsContainer.setVisibility(View.GONE);
                }
            }
            if (config.object1 != null) {
                // footer can have all integration
                footerIntegrations = (ArrayList<IntegrationsModel>) config.object1;
                if (footerIntegrations != null && footerIntegrations.size() > 0) {
                    footerIntegrationsContainer.setVisibility(View.VISIBLE);
                    // Starts the recommendation and hook requests for the current cart.
                    populateFooterIntegrations();

                } else {
                    // An empty footer list hides its container.
                    footerIntegrationsContainer.setVisibility(View.GONE);
                }

            }

        }

    }

    /**
     * Re-reads the cart from AppConfigManager each time and builds a fresh adapter, so anything
     * stored there since the last call shows up. A null or empty cart switches to the empty-cart
     * layout.
     */
    private void loadCartItems() {
        cartItems = appConfigManager.getCartItems();
        if (cartItems != null && cartItems.size() > 0) {
            cartAdapter = new CartItemsAdapter();
            recyclerView.setAdapter(cartAdapter);
            recyclerView.setVisibility(View.VISIBLE);
            // Redraws the price rows and totals before the saved scroll position is reapplied.
            displayOrderDetails();
            // Must follow setAdapter: restoring state into a layout manager with no items would
            // not keep the position.
            restoreRecyclerState();
        } else {
            showEmptyCart();
        }
    }

    /**
     * On each Screen visibility to user screenview event triggered for the screen.
     */
    public void trackScreen() {
        // Sends the screen analytics event; it is called only from onCreateView when the host is
        // MainActivityContainer.
        sendScreenAnalytics();
    }

    /**
     * Builds the screen event: the cart screen name as the feature, the screens action, and the
     * platform macro. It goes through cartUtils.logEvent, and any failure is reported rather than
     * thrown.
     */
    private void sendScreenAnalytics() {
        try {
            JSONObject jsonObject = new JSONObject();
            String cartScreenName = getString(R.string.tag_analytics_cart);
            jsonObject.put(getString(R.string.tag_analytics_feature_name), cartScreenName);
            jsonObject.put(getString(R.string.tag_analytics_action), getString(R.string.tag_analytics_screens));
            HashMap<String, Object> analyticData = new HashMap<>();
            analyticData.put(getString(R.string.tag_analytics_macro_platform), getString(R.string.tag_analytics_macro_value_platform));
            cartUtils.logEvent(analyticData, jsonObject);
        } catch (Exception e) {
            new ErrorReportTask(getActivity(), e, AppConfig.appDetails.getApp_id(), "", getClass().getSimpleName()).execute();
        }
    }

    /**
     * Refreshes the cart whenever the fragment becomes visible.
     */
    @Override
    public void onResume() {
        // Runs on every return to the screen, so the cart and its totals are refreshed after
        // checkout, login or product screens close.
        super.onResume();
        AnalyticsLogger.log("CarPg-onResume");
        // Clears the deep-link feature id once it has matched the cart feature, so a later resume
        // is not treated as a new deep link.
        if (MainMenuTypeThree.tabSelectedFromIntent && MainMenuTypeThree.featureIdFromIntent.equalsIgnoreCase(getActivity()
                .getResources().getString(R.string.config_shop_cart))) {
            MainMenuTypeThree.featureIdFromIntent = "";
        }
        // Each visit starts with no retry pending.
        isRetryRequested = false;
        // Sends the list request, which does nothing while validation has failed or another list
        // request is still outstanding.
        requestCartItems();

        // request order details
        Bundle order_details = new Bundle();
        order_details.putString("TAG", getResources().getString(R.string.cart_order_details));
        // Action 34 asks for order details. Its reply reloads items and, when the reply carries
        // the order-details key, requests the price rows with action 27.
        sendRequest(34, order_details);
    }

    @Override
    public void onPause() {
        super.onPause();
        AnalyticsLogger.log("CarPg-onPause");
        // Saves the list position so the next rebuild or a later instance can restore it.
        saveRecyclerState();
    }
    /* end - fragment life cycle */

    /* start - private methods */

    /**
     * Method to display order details
     */
    private void displayOrderDetails() {
        // Rebuilds the footer price rows and recomputes totalAmount from zero, adding rows flagged
        // isAdd and subtracting the rest. Example: subtotal 50 (add), discount 5 (subtract) and
        // shipping 0 (add) give a total of 45, with the shipping row reading as free. An empty
        // list shows the empty cart; a null list leaves the screen as it was.
        AnalyticsLogger.log("CarPg-displayOrderDetails");
        if (orderDetails != null) {
            if (orderDetails.size() == 0) {
                showEmptyCart();
            } else {
                // Found again in footerView each time; it is the same view the footer row holds,
                // so the rows drawn here appear in the list.
                orderDetailsLayout = (LinearLayout) footerView.findViewById(R.id.shopping_cat_order_details_items_LinearLayout);
                orderDetailsLayout.removeAllViews();
                // Reset before summing, so repeated calls never add the same rows twice.
                totalAmount = 0;
                for (int index = 0; index < orderDetails.size(); index++) {
                    OrderDetailsItemModel orderDetail = orderDetails.get(index);
                    // Each row is inflated without a parent and attached by addView below.
                    View childView = layoutInflater
                            .inflate(R.layout.order_details_item, null);
                    TextView itemNameTextView = (TextView) childView
                            .findViewById(R.id.order_details_item_name_textview);
                    TextView itemValueTextView = (TextView) childView
                            .findViewById(R.id.order_details_item_value_textview);

                    // getting order detail name and value
                    String itemName = orderDetail.getName();
                    float itemValue = orderDetail.getAmount();

                    itemNameTextView.setText(itemName);
                    // The shipping row is recognised by its localized name, and it shows the green
                    // free label only when the amount is exactly zero.
                    if (itemName.equalsIgnoreCase(getString(R.string.shipping_charges))
                            && itemValue == 0) {
                        itemValueTextView.setText(getString(R.string.label_free));
                        itemValueTextView.setTextColor(getResources().getColor(R.color.green));

                    } else
                        itemValueTextView.setText(cartUtils.formatPrice(String.valueOf(orderDetail.getAmount())));
                    // Summation follows the rows' order; subtractive rows such as discounts lower
                    // the total, and nothing stops the result going below zero.
                    if (orderDetail.isAdd())
                        totalAmount = totalAmount + orderDetail.getAmount();
                    else
                        totalAmount = totalAmount - orderDetail.getAmount();

                    orderDetailsLayout.addView(childView);
                }
                TextView totalValueView = (TextView) footerView
                        .findViewById(R.id.txt_edit_total_value);
                // The footer total is formatted through cartUtils.formatPrice, the same formatting
                // used for each row.
                totalValueView.setText(cartUtils.formatPrice(String.valueOf(totalAmount)));
                // Also shows the header, the list and the place-order bar.
                showCartContent();
            }
        }
    }

    /**
     * Show cart items
     */
    private void showCartContent() {
        // Fills the header with the total quantity and totalAmount, wires the place-order button
        // and hides the empty-cart layout. cartItems has to be loaded before this runs, because it
        // is read without a null check.
        TextView txt_item_count = (TextView) rootView.findViewById(R.id.txtview_item_count);
        TextView txt_total_items = (TextView) rootView.findViewById(R.id.txtview_total);
        // Counts units, not lines: 2 of one item and 3 of another read as 5.
        int totalQuantity = 0;
        for (int index = 0; index < cartItems.size(); index++) {
            totalQuantity += cartItems.get(index).getQuantity();
        }
        // Both header strings are format patterns that take the count and the formatted total as
        // string arguments.
        txt_item_count.setText(String.format(hostActivity.getString(R.string.msg_items_count), String.valueOf(totalQuantity)));
        txt_total_items.setText(String.format(hostActivity.getString(R.string.msg_total_tems_count), cartUtils.formatPrice(String.valueOf(totalAmount))));
        Button placeOrderButton = (Button) rootView.findViewById(R.id.btn_place_order);
        // Set on every call; the same listener instance is used each time.
        placeOrderButton.setOnClickListener(placeOrderClickListener);

        rootView.findViewById(R.id.layout_item_rupees).setVisibility(View.VISIBLE);
        recyclerView.setVisibility(View.VISIBLE);
        footerView.findViewById(R.id.layout_price_details).setVisibility(View.VISIBLE);
        // The place-order bar becomes visible only here, so it shows only once a non-empty price
        // summary has been drawn.
        rootView.findViewById(R.id.layout_place_order).setVisibility(View.VISIBLE);

        // hide layout_empty_cart when cart content is not empty
        rootView.findViewById(R.id.shopping_cart_page_empty_RelativeLayout).setVisibility(View.GONE);

    }

    /**
     * Request stack
     *
     * @param action Action id
     */
    public void sendRequest(int action, Bundle args) {
        // Does nothing once the host activity is gone. Otherwise the host receives the action, its
        // arguments and the messenger, and MessageHandler switches on these same numbers when the
        // reply comes back.
        if (getActivity() != null) {
            ((BaseActivity) getActivity()).sendRequest(action, args,
                    messenger);
        }
    }

    /**
     * Routes each host reply by msg.what. Replies that rebuild the list (9 and 27) save the scroll
     * position first so the new adapter can restore it; the coupon reply restores it after
     * handling.
     */
    private class MessageHandler extends Handler {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 9:
                    // Saved before handling, because update, delete and list replies can replace
                    // the adapter.
                    saveRecyclerState();
                    handleUpdateDeleteResponse(msg);
                    break;
                case 16:
                    handlePlaceOrderResponse(msg);
                    break;
                case 27:
                    saveRecyclerState();
                    handleListResponse(msg);
                    break;
                case 31:
                    // Validation reply; a valid cart goes on to the view-type request.
                    handleValidateResponse(msg);
                    break;
                case 34:
                    // The order-details reply, which requests the price rows with action 27.
                    handleOrderDetailsResponse(msg);
                    break;
                case 35:
                    handleCouponResponse(msg);
                    restoreRecyclerState();
                    break;
                case 43:
                    handleCheckoutResponse(msg);
                    break;
                case 8:
                    handleLoginCheck(msg);
                    break;
                case 59:
                    // Replies to integration requests: recommendation rows and delivery time
                    // slots.
                    handleIntegrationResponse(msg);
                    break;
            }
        }
    }

    /**
     * Completes integration requests sent with action 59. For recommendation types, the
     * integration in the reply is expected to carry its container view as the details object; the
     * product row appears on success and the container is removed on failure. For local_delivery,
     * the in-cart views are rebuilt so new time slots show up. Any exception is dropped silently.
     */
    private void handleIntegrationResponse(Message msg) {
        try {
            Bundle args = msg.getData();
            // A missing status reads as false, which counts as a failure.
            boolean requestStatus = args.getBoolean("REQUEST_STATUS");

            if (args.containsKey(getString(R.string.type))) {
                final String type = args.getString(getString(R.string.type));
                switch (type) {
                    case "Upsell":
                    case "CrossSell":
                    case "BoughtTogether":
                    case "Related":
                        IntegrationsModel integra = (IntegrationsModel) args.getSerializable(getString(R.string.integrations));
                        View marketingProductsContainer = (View) integra.getDetailsObject();
                        // The row's spinner is hidden whether or not products came back.
                        marketingProductsContainer.findViewById(R.id.horizontal_scroll_products_progressbar_relativelayout).setVisibility(View.GONE);
                        if (requestStatus) {
                            ArrayList<ProductModel> products = args.
                                    getParcelableArrayList(getString(R.string.list));

                            // Shows the scrolling product strip inside the row.
                            marketingProductsContainer.findViewById(R.id.horizontal_scroll_products_relativeLayout).setVisibility(View.VISIBLE);

                            RecyclerView horizontalRecycler = (RecyclerView) marketingProductsContainer.findViewById(R.id.horizontal_scroll_products_recyclerView);
                            LinearLayoutManager layoutManager
                                    = new LinearLayoutManager(hostActivity, LinearLayoutManager.HORIZONTAL, false);
                            horizontalRecycler.setLayoutManager(layoutManager);
                            // Fixed size lets the strip skip re-measuring itself when its items
                            // change.
                            horizontalRecycler.setHasFixedSize(true);
                            // The adapter gets the integration type and the cart analytics tag so
                            // clicks can be attributed to this screen.
                            ProductListAdapter ad = new ProductListAdapter(hostActivity.getApplicationContext(), products, type, getString(R.string.tag_analytics_cart), null, false);
                            horizontalRecycler.setAdapter(ad);
                        } else {
                            //remove the container if request failed(hide could be better option).
                            footerIntegrationsContainer.removeView(marketingProductsContainer);
                        }
                        break;
                    case "local_delivery":
                        if (requestStatus) {
                            // A successful slot reply rebuilds every in-cart integration view, and
                            // the time field turns on when the delivery model now has slots.
                            populateIntegrationViews();
                        } else {
                            // On a failed slot request the views are still rebuilt when the
                            // network is up. Only an offline failure skips the rebuild and shows
                            // the reply's check-internet text.
                            if (networkChecker.isNetworkAvailable()) {
                                populateIntegrationViews();
                            } else {
                                String message = args.getString(getString(R.string.check_internet));
                                showMessage(message);
                            }
                        }
                        break;
                }

            } else if (args.containsKey(getString(R.string.message))) {
                String message = args.getString(getString(R.string.message));
                // Replies with no type but a message just show that message.
                showMessage(message);
            }

        } catch (Exception ignored) {
        }
    }

    /**
     * Applies the shared saved layout-manager state, if there is any, to the current list; with no
     * saved bundle the position stays where it is.
     */
    private void restoreRecyclerState() {
        if (recyclerStateBundle != null) {
            // With no entry under the key this is null, and the layout manager is handed null.
            Parcelable data = recyclerStateBundle.getParcelable(recyclerStateKey);
            try {
                if (recyclerView != null && recyclerView.getLayoutManager() != null)
                    recyclerView.getLayoutManager().onRestoreInstanceState(data);
            } catch (NullPointerException ignored) {

            }
        }
    }

    /**
     * The shared bundle is replaced on every call, so saving while the list has no layout manager
     * wipes the earlier position.
     */
    private void saveRecyclerState() {
        recyclerStateBundle = new Bundle();
        try {
            if (recyclerView != null && recyclerView.getLayoutManager() != null) {
                Parcelable state = recyclerView.getLayoutManager().onSaveInstanceState();
                recyclerStateBundle.putParcelable(recyclerStateKey, state);
            }
        } catch (NullPointerException ignored) {

        }
    }

    /**
     * Handle the login status - user logged in or not.
     *
     * @param message Message object which contains response arguments
     */
    private void handleLoginCheck(Message message) {
        // Handles the logged-in check reply tagged is_user_loged_in. A logged-in user with network
        // only gets the progress overlay. A logged-out user goes to the app's custom login when
        // MyApplication handles it, or else to LoginActivity with the payment amount and request
        // code 303.
        try {
            Bundle args = message.getData();
            boolean requestStatus = args.getBoolean("REQUEST_STATUS");
            if (args.containsKey("TAG")) {
                if (args.getString("TAG").equalsIgnoreCase(getString(R.string.is_user_loged_in))) {

                    // The login flag is read under the same key as the tag it arrived with.
                    if (args.getBoolean(getString(R.string.is_user_loged_in))) {
                        if (networkChecker.isNetworkAvailable()) {
                            progressBar.setVisibility(View.VISIBLE);
                            transparentView.setVisibility(View.VISIBLE);
                            transparentView.setBackgroundColor(Color.TRANSPARENT);
                        } else {
                            // Offline: nothing is shown but the check-internet message.
                            String message1 = getString(R.string.check_internet);
                            showMessage(message1);
                        }
                    } else {
                        // handleCustomLogin returning true means the application has taken over
                        // login, so no LoginActivity is started.
                        if (!MyApplication.getInstance().handleCustomLogin(requireActivity())) {
                            Intent loginIntent = new Intent(hostActivity,
                                    LoginActivity.class);
                            loginIntent.putExtra("payment_amount", totalAmount);
                            // The source-screen extra marks the login as started from place order,
                            // for analytics on the login side.
                            loginIntent.putExtra(getString(R.string.tag_analytics_macro_source_screen), getString(R.string.tag_source_screen_place_order));
                            startActivityForResult(loginIntent, 303);
                            getActivity().overridePendingTransition(
                                    R.anim.shopify_right_in,
                                    R.anim.shopify_left_out);
                        }

                    }
                }
            }
        } catch (Exception e) {
            new ErrorReportTask(getActivity(), e,
                    ErrorConstants.APP_ID, ErrorConstants.APP_VERSION,
                    getClass().getSimpleName()).execute();
        }
    }

    /**
     * Handle the response received for validating coupon
     *
     * @param message Message containing response data
     */
    private void handleCouponResponse(Message message) {
        // Hides the busy overlay for a coupon reply and shows the reply's message when the coupon
        // was rejected; a details tag changes nothing. When detached, only the overlay is hidden.
        try {
            if (isAdded()) {
                Bundle args = message.getData();
                boolean requestStatus = args.getBoolean("REQUEST_STATUS");
                // Read but not acted on here.
                boolean clearCoupon = args.getBoolean("remove_coupon_code");

                if (args.containsKey("TAG")) {
                    String tag = args.getString("TAG");
                    if (tag.equalsIgnoreCase(getString(R.string.coupon))) {
                        progressBar.setVisibility(View.GONE);
                        transparentView.setVisibility(View.GONE);
                        if (!requestStatus) {
                            String message1 = args.getString(getString(R.string.message));
                            showMessage(message1);
                        }

                    } else if (tag.equalsIgnoreCase(getString(R.string.tag_details))) {
                    }

                }
            } else {
                progressBar.setVisibility(View.GONE);
                transparentView.setVisibility(View.GONE);
            }
            // Leaves savedInstanceBundle non-null for later writes by saveCartState.
            ensureSavedBundle();

        } catch (Exception e) {
            new ErrorReportTask(getActivity(), e,
                    ErrorConstants.APP_ID, ErrorConstants.APP_VERSION,
                    getClass().getSimpleName()).execute();
        }
    }

    /**
     * Handle the response received for cart order details
     *
     * @param msg
     */
    private void handleOrderDetailsResponse(Message msg) {

        // On a successful order-details reply, reloads items from AppConfigManager and, when the
        // reply carries the cart_order_details key, requests the price rows with action 27. One
        // onResume therefore runs: action 34, this handler, action 27, then handleListResponse.
        if (isAdded()) {
            try {
                Bundle args = msg.getData();
                boolean requestStatus = args.getBoolean("REQUEST_STATUS");
                // The list is made visible again whatever the status, after requestCartItems hid
                // it behind the white overlay.
                recyclerView.setVisibility(View.VISIBLE);
                if (requestStatus) {
                    loadCartItems();
                    if (args.containsKey(getString(R.string.cart_order_details))) {
                        boolean isFromSendRequest = args.getBoolean(getString(R.string.cart_order_details));
                        Bundle order_details = new Bundle();
                        // TAG list tells handleListResponse that the reply carries price rows.
                        order_details.putString("TAG", getResources().getString(R.string.list));
                        sendRequest(27, order_details);
                    }

                }
            } catch (Exception e) {
                new ErrorReportTask(getActivity(), e,
                        ErrorConstants.APP_ID, ErrorConstants.APP_VERSION,
                        getClass().getSimpleName()).execute();
            }
        }
    }

    /**
     * Rebuilds every in-cart integration view from cartIntegrations, in order, tagging each with
     * its model so validateIntegrations can read it back. User input is written straight into the
     * models, so values survive rebuilds and are what checkout receives. Types other than note,
     * local_delivery, text and checkbox get no view. An exception ends the loop, keeping the views
     * added so far.
     */
    public void populateIntegrationViews() {

        // Cleared first so slot replies, which call this again, never stack duplicate views.
        integrationsContainer.removeAllViews();
        try {
            for (int i = 0; i < cartIntegrations.size(); i++) {
                IntegrationsModel integration = cartIntegrations.get(i);
                String type = integration.getType();
                View integrationView = null;
                switch (type) {
                    case "note":
                        // Inflated without a parent; the container attaches it at the end of the
                        // loop.
                        integrationView = layoutInflater.inflate(R.layout.ui_material_midtext, null);
                        final EditText noteText = (EditText) integrationView.findViewById(R.id.ui_Material_midText_EditText);
                        noteText.setHint(integration.getLabel());
                        // Restores text already entered, because the model keeps the value across
                        // rebuilds.
                        noteText.setText(integration.getValue());
                        final TextInputLayout noteLayout = (TextInputLayout) integrationView.findViewById(R.id.ui_Material_midText_TextInputLayout);
                        noteText.addTextChangedListener(new TextWatcher() {
                            @Override
                            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                            }

                            @Override
                            public void onTextChanged(CharSequence s, int start, int before, int count) {
                                // Removes the error mark set by validateIntegrations as soon as
                                // the user types.
                                if (!TextUtils.isEmpty(noteLayout.getError())) {
                                    noteLayout.setErrorEnabled(false);
                                    noteLayout.setError(null);
                                }
                                // Every keystroke is written to the model, so validation and
                                // checkout read the latest text without having to query the view.
                                integration.setValue(s.toString());
                            }

                            @Override
                            public void afterTextChanged(Editable s) {

                            }
                        });
                        // While the note has focus, its parent is told not to take over the touch,
                        // so a long note scrolls inside the field instead of scrolling the cart
                        // list.
                        noteText.setOnTouchListener(new View.OnTouchListener() {
                            @Override
                            public boolean onTouch(View view, MotionEvent motionEvent) {
                                // Let the focused note field scroll itself
                                if (noteText.hasFocus()) {
                                    view.getParent().requestDisallowInterceptTouchEvent(true);
                                    switch (motionEvent.getAction() & MotionEvent.ACTION_MASK) {
                                        case MotionEvent.ACTION_SCROLL:
                                            // A scroll action gives interception back to the
                                            // parent and is consumed here.
                                            view.getParent().requestDisallowInterceptTouchEvent(false);
                                            return true;
                                    }
                                }
                                // Returning false lets the field handle the touch normally: cursor
                                // placement, selection and focus.
                                return false;
                            }
                        });
                        break;
                    case "local_delivery":
                        // Date and time pickers built from the integration's
                        // CartLocalDeliveryModel.
                        integrationView = createLocalDeliveryView(integration);
                        break;
                    case "text":
                        // Text integrations are plain TextViews built in code with 10dp-style
                        // margins on all sides taken from top_margin_10.
                        TextView textView = new TextView(hostActivity);
                        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                        params.setMargins((int) getResources().getDimension(R.dimen.top_margin_10), (int) getResources().getDimension(R.dimen.top_margin_10), (int) getResources().getDimension(R.dimen.top_margin_10), (int) getResources().getDimension(R.dimen.top_margin_10));
                        textView.setLayoutParams(params);
                        // The label is HTML, so links and formatting from the config show up
                        // rendered.
                        textView.setText(Html.fromHtml(integration.getLabel()));
                        integrationView = textView;
                        // For text integrations the details object must be an Integer line limit;
                        // a value above zero collapses the text to that many lines with a
                        // view-more toggle.
                        int lievs = (Integer) integration.getDetailsObject();
                        if (lievs > 0) {
                            String more_str = getString(R.string.view_more);
                            applyViewMore(textView, lievs, more_str, integration.getLabel(),
                                    lievs);
                        }
                        break;
                    case "checkbox":
                        integrationView = layoutInflater.inflate(R.layout.ui_checkbox, null);
                        CheckBox checkBox = (CheckBox) integrationView.findViewById(R.id.ui_checkbox);
                        TextView textCheckBox = (TextView) integrationView.findViewById(R.id.ui_checkbox_textView);
                        Spanned sp;
                        // Android N and later take the explicit legacy mode flag; older versions
                        // use the single-argument form.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                            sp = Html.fromHtml(integration.getLabel(), Html.FROM_HTML_MODE_LEGACY);
                        } else {
                            sp = Html.fromHtml(integration.getLabel());
                        }

                        // Any stored value counts as checked, so the state survives rebuilds.
                        if (!TextUtils.isEmpty(integration.getValue())) {
                            checkBox.setChecked(true);
                        }
                        textCheckBox.setText(sp);
                        textCheckBox.setClickable(true);
                        // Links in the checkbox label open through openChromeUrl instead of
                        // toggling the box.
                        LinkClickMovementMethod.OnLinkClickedListener linkClick = url -> openChromeUrl(url);
                        textCheckBox.setMovementMethod(new LinkClickMovementMethod(linkClick));
                        checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                            @Override
                            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                                // Checking stores the configured default value, or the literal
                                // DO_NOT_TRACK when there is none; unchecking stores an empty
                                // value, which fails a required checkbox in validateIntegrations.
                                if (isChecked) {
                                    if (!TextUtils.isEmpty(integration.getDefault_values())) {
                                        integration.setValue(integration.getDefault_values());
                                    } else {
                                        integration.setValue("DO_NOT_TRACK");
                                    }
                                } else {
                                    integration.setValue("");
                                }
                            }
                        });

                        break;

                }
                if (integrationView != null) {
                    // The tag is what lets validateIntegrations map each child view back to its
                    // model.
                    integrationView.setTag(integration);
                    integrationsContainer.addView(integrationView);
                }
            }
        } catch (Exception e) {
            e.getMessage();
        }


    }

    /**
     * Opens a link in Chrome first by setting its package on the intent. When Chrome is not
     * installed, the package is cleared and a browser chooser is shown. It returns true to the
     * link handler after starting either.
     */
    private boolean openChromeUrl(String url) {
        // Spaces around the URL are trimmed before parsing; the new-task flag lets the view intent
        // start its own task.
        Intent i = new Intent(Intent.ACTION_VIEW,
                Uri.parse(url.trim())).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        i.setPackage("com.android.chrome");
        try {
            startActivity(i);
        } catch (ActivityNotFoundException ex) {
            // Chrome browser presumably not installed so allow user to choose
            // instead
            i.setPackage(null);
            startActivity(Intent.createChooser(i, "Select Browser"));
        }
        return true;
    }

    /**
     * Rebuilds the footer integrations. It first joins every cart product id with commas (ids 11
     * and 12 give "11,12"); with a null or empty cart nothing is added. Recommendation types get a
     * placeholder row and an action 59 request, nosto rows load products directly, and hooks add
     * no view but may record a checkout hook. Every call sends fresh requests.
     */
    public void populateFooterIntegrations() {
        footerIntegrationsContainer.removeAllViews();

        String cartItemId = "";
        if (cartItems != null && cartItems.size() > 0) {
            for (int i = 0; i < cartItems.size(); i++) {
                // A comma goes before every id except the first.
                if (!TextUtils.isEmpty(cartItemId)) {
                    cartItemId = cartItemId + ",";
                }
                ShoppingCartItem item = cartItems.get(i);
                cartItemId = cartItemId + item.getProduct().getProduct_id();

            }
        }
        // Without any product id there is nothing to recommend against, so the container stays
        // empty.
        if (!TextUtils.isEmpty(cartItemId)) {
            try {
                for (int i = 0; i < footerIntegrations.size(); i++) {
                    IntegrationsModel integration = footerIntegrations.get(i);
                    final String type = integration.getType();
                    final View view;
                    switch (type) {
                        case "CrossSell":
                        case "BoughtTogether":
                        case "Related":
                        case "Upsell":
                            // A placeholder row whose spinner shows until
                            // handleIntegrationResponse fills or removes it.
                            view = layoutInflater.inflate(R.layout.horizontal_scroll_products_view, null);
                            TextView tv = (TextView) view.findViewById(R.id.horizontal_scroll_products_textView);
                            tv.setText(integration.getLabel());
                            Bundle b = new Bundle();
                            // The type, the joined product ids and the source screen go with the
                            // request; the reply handler switches on the echoed type.
                            b.putString("TAG", "LIMESPOT");
                            b.putString(getString(R.string.type), integration.getType());
                            b.putString("ID", cartItemId);
                            b.putString(getString(R.string.tag_analytics_macro_source_screen), getString(R.string.tag_analytics_cart));
                            b.putSerializable(getResources().getString(R.string.integrations), integration);
                            // The row view is stored in the model before sending, so the reply
                            // handler can find its own row among several.
                            integration.setDetailsObject(view);
                            sendRequest(59, b);
                            break;
                        case "nosto":

                            // Nosto rows use the same layout but load their products through
                            // ProductsRequest directly instead of asking the host.
                            view = layoutInflater.inflate(R.layout.horizontal_scroll_products_view, null);
                            TextView textView = (TextView) view.findViewById(R.id.horizontal_scroll_products_textView);
                            textView.setText(integration.getLabel());
                            RelativeLayout headerLayout = (RelativeLayout) view.findViewById(R.id.horizontal_scroll_products_header_relativeLayout);
                            ImageView headerImage = (ImageView) view.findViewById(R.id.horizontal_scroll_products_imageView);
                            integration.setDetailsObject(view);
                            String productId = "";
                            // Only the first cart item's product id is used; the loop stops on its
                            // first pass.
                            if (cartItems.size() > 0) {
                                for (int k = 0; k < cartItems.size(); k++) {
                                    ShoppingCartItem item = cartItems.get(0);
                                    productId = item.getProduct().getProduct_id();
                                    break;
                                }
                            }
                            // A final copy of the row for the callback, which removes it on error.
                            final View view1 = view;
                            // The request is built from the product id, the integration's extra
                            // details and its value.
                            new ProductsRequest(hostActivity.getApplicationContext(), new Bundle(), "", productId, integration.getExtra_details(), integration.getValue()).getProducts().
                                    b(io.a.i.a_2.b()).a(io.a.a.b.a_2.a()).a(new h_2() {
                                @Override
                                public void onSubscribe(io.a.b.b_2 d) {

                                }

                                @Override
                                public void onNext(Object result) {
                                    onProductsLoaded((ArrayList<ProductModel>) result);
                                }

                                @Override
                                public void onError(Throwable e) {
                                    // The callback can arrive after the fragment is detached, so
                                    // view changes happen only while attached.
                                    if (isAdded()) {
                                        view1.findViewById(R.id.horizontal_scroll_products_progressbar_relativelayout).setVisibility(View.GONE);
                                        // remove the container if loading failed
                                        footerIntegrationsContainer.removeView(view1);
                                    }
                                }

                                @Override
                                public void onComplete() {

                                }

                                // Hides the spinner, then shows a horizontal product strip, or
                                // removes the container when the list is null or empty. This path
                                // tags the adapter with the product-detail analytics name, unlike
                                // the action 59 path, which uses the cart tag.
                                public void onProductsLoaded(ArrayList<ProductModel> productList) {
                                    if (isAdded()) {
                                        View marketingProductsContainer = (View) integration.getDetailsObject();
                                        marketingProductsContainer.findViewById(R.id.horizontal_scroll_products_progressbar_relativelayout).setVisibility(View.GONE);
                                        if (productList != null && productList.size() > 0) {
                                            marketingProductsContainer.findViewById(R.id.horizontal_scroll_products_relativeLayout).setVisibility(View.VISIBLE);

                                            RecyclerView horizontalRecycler = (RecyclerView) marketingProductsContainer.findViewById(R.id.horizontal_scroll_products_recyclerView);
                                            LinearLayoutManager layoutManager = new LinearLayoutManager(hostActivity.getApplicationContext(), LinearLayoutManager.HORIZONTAL, false);
                                            horizontalRecycler.setLayoutManager(layoutManager);
                                            horizontalRecycler.setHasFixedSize(true);
                                            ProductListAdapter ad = new ProductListAdapter(hostActivity.getApplicationContext(), productList, type, getString(R.string.tag_analytics_pdp), null, false);
                                            horizontalRecycler.setAdapter(ad);
                                            // When the currency flag is set, prices are loaded
                                            // afterwards and the strip redraws once they arrive.
                                            if (showShopifyCurrency) {
                                                loadProductPrices(productList, ad);
                                            }
                                        } else {
                                            //remove the container if product list has no value
                                            footerIntegrationsContainer.removeView(marketingProductsContainer);
                                        }
                                    }

                                }
                            });


                            break;
                        case "hooks":
                            try {
                                // A hook's payload is the app details with the screen, the event
                                // and the cart contents, built from cartItems and
                                // cartIntegrations.
                                AppDetailsProvider provider = AppDetailsProvider.getInstance();

                                JSONObject appDetails = provider.getAppDetails(hostActivity.getApplicationContext(), (AddressModel) null);
                                // A failure while adding these fields is ignored, and the request
                                // goes out with whatever was added.
                                try {
                                    appDetails.put("screen", "cart");
                                    appDetails.put("event", integration.getEvent());
                                    JSONObject cartDetails = provider.getCartDetails(hostActivity.getApplicationContext(), cartItems, cartIntegrations);
                                    appDetails.put("cart", cartDetails);
                                } catch (Exception ignored) {
                                }
                                // Only hooks whose event is onload and whose id is POST are sent;
                                // the integration value and the payload go to HooksRequest.
                                if (!TextUtils.isEmpty(integration.getEvent()) && integration.getEvent().equalsIgnoreCase("onload") && integration.getId().equals("POST")) {
                                    new HooksRequest(integration.getValue(), appDetails).send()
                                            .a(io.a.a.b.a_2.a())
                                            .b(io.a.i.a_2.c()).a(new h_2() {


                                        @Override
                                        public void onSubscribe(io.a.b.b_2 d) {

                                        }

                                        @Override
                                        public void onNext(Object resultObject) {
                                            JSONObject result = (JSONObject) resultObject;
                                            onActionsLoaded(result);
                                        }

                                        // Only the first action is read. When its call is
                                        // setCheckoutBehaviourWithAddress and params hold a
                                        // non-empty url, the params JSON is stored in
                                        // checkoutHooks. Any other outcome, including a parse
                                        // error, drops a hook stored earlier.
                                        public void onActionsLoaded(JSONObject result) {
                                            try {
                                                JSONArray actions = result.getJSONArray("actions");

                                                boolean isListAdded = false;

                                                if (actions != null && actions.length() > 0) {
                                                    JSONObject action = actions.getJSONObject(0);
                                                    String actionName = action.getString("call");
                                                    if (actionName.equalsIgnoreCase("setCheckoutBehaviourWithAddress")) {
                                                        JSONObject params = action.getJSONObject("params");
                                                        String url = params.getString("url");
                                                        if (params != null && !TextUtils.isEmpty(url)) {
                                                            isListAdded = true;
                                                            checkoutHooks.put(actionName, params.toString());
                                                        }
                                                    }

                                                }
                                                // An onload response without the address action
                                                // removes an earlier hook so checkout does not use
                                                // it.
                                                if (!isListAdded && checkoutHooks.containsKey("setCheckoutBehaviourWithAddress")) {
                                                    checkoutHooks.remove("setCheckoutBehaviourWithAddress");
                                                }

                                            } catch (JSONException e) {
                                                e.printStackTrace();
                                                checkoutHooks.remove("setCheckoutBehaviourWithAddress");

                                            }

                                        }

                                        @Override
                                        public void onError(Throwable e) {
                                            // A failed hook request drops the stored hook as well.
                                            if (checkoutHooks.containsKey("setCheckoutBehaviourWithAddress")) {
                                                checkoutHooks.remove("setCheckoutBehaviourWithAddress");
                                            }
                                        }

                                        @Override
                                        public void onComplete() {

                                        }
                                    });
                                }

                            } catch (Exception ignore) {

                            }
                            // Hooks change checkout behaviour only and add no row to the footer.
                            view = null;
                            break;

                        default:
                            view = null;
                            break;
                    }
                    if (view != null) {
                        // Stored again on the model with the view and tag, matching what the reply
                        // handlers expect.
                        integration.setDetailsObject(view);
                        view.setTag(integration);
                        footerIntegrationsContainer.addView(view);
                    }

                }
            } catch (Exception e) {
                e.getMessage();
            }

        }
    }

    /**
     * Builds the date and time pickers for a local-delivery integration whose details object is a
     * CartLocalDeliveryModel. Picking a new date stores it in two forms, clears the chosen time
     * and the slot list, disables the time field and asks the host for that date's slots with
     * action 59. The reply rebuilds these views, and the time field is enabled only when the model
     * has slots.
     */
    private View createLocalDeliveryView(IntegrationsModel integration) {
        final View localDelivery_conatiner = layoutInflater.inflate(R.layout.cart_local_delivery, null);
        final CartLocalDeliveryModel deliveryModel = (CartLocalDeliveryModel) integration.getDetailsObject();

        final EditText dateTxt = (EditText) localDelivery_conatiner.findViewById(R.id.ui_datepicker_btn);
        final EditText timeTxt = (EditText) localDelivery_conatiner.findViewById(R.id.ui_timepicker_btn);
        final TextInputLayout dateLayout = (TextInputLayout) localDelivery_conatiner.findViewById(R.id.ui_datepicker_textinput);
        final TextInputLayout timeLayout = (TextInputLayout) localDelivery_conatiner.findViewById(R.id.ui_timePicker_textinput);
        final ProgressBar dateBtnProgress = (ProgressBar) localDelivery_conatiner.findViewById(R.id.ui_timepicker_btn_progress);
        // Captured once when the view is built; the rebuild after a slot reply captures the new
        // date.
        final String selectedDisplayDate = deliveryModel.getSelected_display_date();
        if (!TextUtils.isEmpty(selectedDisplayDate)) {
            dateTxt.setText(selectedDisplayDate);
        }
        dateTxt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The picker opens on today unless a stored date can be parsed.
                final Calendar calendar = Calendar.getInstance();
                int year = calendar.get(Calendar.YEAR);
                int month = calendar.get(Calendar.MONTH);
                int day = calendar.get(Calendar.DAY_OF_MONTH);
                if (!TextUtils.isEmpty(selectedDisplayDate)) {
                    try {
                        // A stored display date with three slash-separated parts reopens the
                        // picker on it. The month part is lowered by one because picker months
                        // start at zero, so a month part of 3 becomes picker month 2. Anything
                        // that cannot be parsed keeps today.
                        String dateArray[] = selectedDisplayDate.split("/");
                        if (dateArray.length == 3) {
                            year = Integer.parseInt(dateArray[0]);
                            month = Integer.parseInt(dateArray[1]) - 1;
                            day = Integer.parseInt(dateArray[2]);
                        }
                    } catch (Exception ex) {
                        // ignore
                    }

                }
                DatePickerDialog dpd = new DatePickerDialog(hostActivity, new DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                        // Built from the picker's own fields so weekday and month names match the
                        // chosen day.
                        Calendar c = (Calendar) new GregorianCalendar(view.getYear(), view.getMonth(),
                                view.getDayOfMonth());
                        String monthStr = DateFormat.format("MMM", c.getTime()).toString(); // Jun
                        // Display dates are year/month/day with a one-based month, the same format
                        // the parser above reads back.
                        String displayDate = year + "/" + (monthOfYear + 1) + "/" + dayOfMonth;

                        // Only a different date triggers a slot request; choosing the same date
                        // again changes nothing.
                        if (TextUtils.isEmpty(deliveryModel.getSelected_display_date()) || !deliveryModel.getSelected_display_date().equals(displayDate)) {
                            // The stored date reads as short weekday, short month name, day and
                            // year, followed by a space; the chosen slot is appended to it later
                            // to form the integration value.
                            String date = DateFormat.format("EEE", c.getTime()).toString() + " " + monthStr + " " + dayOfMonth + " " + year + " ";
                            dateTxt.setText(displayDate); // Set the date to show in the EditText
                            deliveryModel.setSelected_date(date); // Saving the date in the integration model for future purpose
                            deliveryModel.setSelected_display_date(displayDate);
                            Bundle b = new Bundle();
                            b.putString("TAG", getString(R.string.cart));
                            b.putString(getString(R.string.type), "local_delivery");
                            b.putSerializable("local_delivery", integration);
                            // Sends the whole integration so the host can fetch slots for the new
                            // date; handleIntegrationResponse rebuilds the views when the reply
                            // comes back.
                            sendRequest(59, b);
                            // The spinner next to the date shows until the rebuild replaces this
                            // view.
                            dateBtnProgress.setVisibility(View.VISIBLE);
                            // clear the previously selected time
                            timeTxt.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                            timeTxt.setText(getString(R.string.select_time_text));
                            timeTxt.setEnabled(false);
                            deliveryModel.setSelected_time("");
                            integration.setValue("");
                            ArrayList<String> timeListArrayList = deliveryModel.getTimeListArrayList();
                            if (timeListArrayList != null && timeListArrayList.size() > 0) {
                                timeListArrayList.clear();
                            }
                        }
                    }
                }, year, month, day);
                // The minimum is one second before now, which keeps today selectable while
                // blocking earlier days.
                dpd.getDatePicker().setMinDate(System.currentTimeMillis() - 1000);
                dpd.show();
            }
        });

        if (!TextUtils.isEmpty(deliveryModel.getSelected_time())) {
            timeTxt.setText(deliveryModel.getSelected_time());
        }
        // The slot list is captured when the view is built; the slot dialog below offers these
        // entries.
        final ArrayList<String> timeListArrayList = deliveryModel.getTimeListArrayList();
        if (timeListArrayList != null && timeListArrayList.size() > 0) {
            // The time field is usable only when slots already exist for the chosen date.
            timeTxt.setEnabled(true);
        } else {
            timeTxt.setEnabled(false);
        }
        timeTxt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // -1 opens the list with nothing checked.
                int preSelectedIndex = -1;
                if (!TextUtils.isEmpty(deliveryModel.getSelected_time())) {
                    for (int i = 0; i < timeListArrayList.size(); i++) {
                        if (deliveryModel.getSelected_time().equals(timeListArrayList.get(i))) {
                            preSelectedIndex = i;
                            break;
                        }
                    }
                }

                CharSequence[] showTypeValues = timeListArrayList.toArray(new CharSequence[timeListArrayList.size()]);
                AlertDialog.Builder builder;
                // Lollipop and later get the light Material alert theme; older versions use the
                // default dialog.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    builder = new AlertDialog.Builder(hostActivity, android.R.style.Theme_Material_Light_Dialog_Alert);
                } else {
                    builder = new AlertDialog.Builder(hostActivity);
                }

                builder.setSingleChoiceItems(showTypeValues, preSelectedIndex, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        String selectedText = timeListArrayList.get(which);
                        // Each "to" in the slot label becomes "and", so "10 to 12" is stored and
                        // shown as "10 and 12".
                        selectedText = selectedText.replace("to", "and");
                        if (TextUtils.isEmpty(deliveryModel.getSelected_time()) || !selectedText.equals(deliveryModel.getSelected_time())) {
                            timeTxt.setText(selectedText); // Set the time to show in the EditText
                            deliveryModel.setSelected_time(selectedText); // Saving the time in the integration model for future purpose
                            // The final value is the stored date, the word between, and the slot.
                            integration.setValue(deliveryModel.getSelected_date() + " between " + selectedText);
                            // Clears the red error state left by validateIntegrations once a slot
                            // has been chosen.
                            if (!TextUtils.isEmpty(timeLayout.getError())) {
                                timeLayout.setErrorEnabled(false);
                                timeLayout.setError(null);
                                timeTxt.setTextColor(ContextCompat.getColor(hostActivity, R.color.black));
                            }
                        }
                        dialog.dismiss();

                    }
                });

                builder.create().show();
            }
        });
        return localDelivery_conatiner;
    }

    /**
     * Truncates a text view to a line limit and appends a clickable toggle. The measuring waits
     * for the next layout pass, because line counts are only known after layout. A limit above
     * zero collapses longer text to that many lines, -1 shows the full text with the toggle, and
     * zero keeps only the first line.
     */
    public void applyViewMore(final TextView textView, int lines, final String more_str,
                              final String text, final int limit) {

        // The original text is stored in the tag only the first time, so later toggles keep it.
        if (textView.getTag() == null)

            textView.setTag(textView.getText());
        final String viewText = more_str;
        final int toLines = (Integer) lines;
        ViewTreeObserver observer = textView.getViewTreeObserver();
        observer.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // Removed at once so this runs a single time per call, not on every later layout.
                textView.getViewTreeObserver().removeGlobalOnLayoutListener(this);

                if (toLines == 0) {
                    int end = textView.getLayout().getLineEnd(0);
                    // The line end is pulled back by the toggle's length less one, so a space and
                    // the toggle fit on the same line. Example: the first line ends at 80 and the
                    // toggle has 9 characters, so the first 72 characters are kept, then a space
                    // and the toggle.
                    String shownText = textView.getText().subSequence(0, end - viewText.length() + 1) + " " + viewText;
                    textView.setText(shownText);
                    // LinkMovementMethod is what lets a ClickableSpan receive taps.
                    textView.setMovementMethod(LinkMovementMethod.getInstance());
                    textView.setText(
                            buildViewMoreSpan((Spanned) Html.fromHtml(textView.getText().toString()), textView, toLines, more_str, text, limit),
                            TextView.BufferType.SPANNABLE);

                } else if (toLines > 0 && textView.getLineCount() > toLines) {
                    int end = textView.getLayout().getLineEnd(toLines - 1);
                    // Same cut as the single-line case, measured at the end of the last allowed
                    // line.
                    String shownText = textView.getText().subSequence(0, end - viewText.length() + 1) + " " + viewText;
                    textView.setText(shownText);
                    textView.setMovementMethod(LinkMovementMethod.getInstance());
                    textView.setText(
                            buildViewMoreSpan((Spanned) Html.fromHtml(textView.getText().toString()), textView, toLines, more_str, text, limit),
                            TextView.BufferType.SPANNABLE);

                } else if (toLines > 0 && textView.getLineCount() <= toLines) {
                    // Text that already fits keeps its full form with no toggle.
                    textView.setText(text);
                } else {
                    // Expanded state: the whole text followed by the toggle, which now collapses
                    // it.
                    String shownText = text + " " + viewText;
                    textView.setText(shownText);
                    textView.setMovementMethod(LinkMovementMethod.getInstance());
                    textView.setText(
                            buildViewMoreSpan((Spanned) Html.fromHtml(textView.getText().toString()), textView, toLines, more_str, text, limit),
                            TextView.BufferType.SPANNABLE);
                }
            }
        });
    }

    /**
     * Wraps the first occurrence of the toggle label in a ClickableSpan. A tap while collapsed,
     * meaning lines other than -1, re-runs applyViewMore with -1 and the view-less label; a tap
     * while expanded collapses back to the limit with the view-more label. Text without the label
     * comes back with no span.
     */
    private SpannableStringBuilder buildViewMoreSpan(Spanned id, final TextView textView, final int lines, final
    String more_str, final String text, final int limit) {
        final String str = id.toString();
        SpannableStringBuilder contentBuilder = new SpannableStringBuilder(id);
        if (str.contains(more_str)) {
            contentBuilder.setSpan(new ClickableSpan() {
                                       @Override
                                       public void onClick(View widget) {
                                           // this will be called after the span clicked.
                                           // toggle the textview's lines.
                                           textView.setLayoutParams(textView.getLayoutParams());
                                           textView.invalidate();
                                           if (lines != -1) {
                                               applyViewMore(textView, -1, getString(R.string.view_less), text, limit);
                                           } else {
                                               applyViewMore(textView, limit, getString(R.string.view_more), text, limit);
                                           }
                                       }
                                   }, str.indexOf(more_str), str.indexOf(more_str) + more_str.length(),
                    0);
        }
        return contentBuilder;
    }

    /**
     * After a successful list reply, marks the list as coming from place order, saves that flag
     * and the cart in savedInstanceBundle, and installs a new adapter so every row rebinds its
     * stock state.
     */
    private void handleOutOfStock(Bundle args) {
        final String TAG = "handleProductOutOfStock";
        AnalyticsLogger.log("CarPg-" + TAG);
        try {
            boolean requestStatus = args.getBoolean("REQUEST_STATUS");
            if (requestStatus) {
                if (args.containsKey("TAG")) {
                    String tag = args.getString("TAG");
                    if (tag.equalsIgnoreCase(getString(R.string.list))) {
                        isFromPlaceOrder = true;
                        saveCartState();
                        // This constructor also writes the fragment's isFromPlaceOrder.
                        cartAdapter = new CartItemsAdapter(isFromPlaceOrder);
                        recyclerView.setAdapter(cartAdapter);

                    }
                }
            }
        } catch (Exception e) {
            new ErrorReportTask(getActivity(), e,
                    ErrorConstants.APP_ID, ErrorConstants.APP_VERSION,
                    getClass().getSimpleName()).execute();
        }

    }

    // Handle the response of cart validation
    private void handleValidateResponse(Message msg) {
        // Handles the reply to requestValidation. A valid cart goes straight to the view-type
        // request (action 16) behind the clear overlay. An invalid cart shows the retry popup with
        // the reply's message. A failed request shows the popup the first time and reloads the
        // list if it fails again after a retry.
        try {
            progressBar.setVisibility(View.GONE);
            transparentView.setVisibility(View.GONE);
            Bundle args = msg.getData();
            boolean requestStatus = args.getBoolean("REQUEST_STATUS");
            String tag = args.getString("TAG");
            // Only replies tagged validate are handled; others are ignored after the overlay is
            // hidden.
            if (tag.equalsIgnoreCase(getString(R.string.validate))) {
                if (requestStatus) {
                    cartValidState = args.getString(getString(R.string.cartValid));
                    // The validity comes back as the text "true"; any other value is treated as
                    // invalid.
                    if (cartValidState.equalsIgnoreCase("true")) {
                        transparentView.setVisibility(View.VISIBLE);
                        transparentView.setBackgroundColor(Color.TRANSPARENT);

                        Bundle bundle1 = new Bundle();
                        bundle1.putString("ID", getString(R.string.get_view_type));
                        // Next step: ask which login the checkout needs; handlePlaceOrderResponse
                        // handles the answer.
                        sendRequest(16, bundle1);

                    } else {
                        if (args.containsKey(getString(R.string.message))) {
                            String message = args.getString(getString(R.string.message));
                            showValidationRetryPopup(message);
                        }

                    }
                } else {

                    // First failure: let the user retry. Failure after a retry: reload the cart
                    // list instead of looping through dialogs.
                    if (!isRetryRequested) {
                        if (args.containsKey(getString(R.string.message))) {
                            String message = args.getString(getString(R.string.message));
                            showValidationRetryPopup(message);
                        }
                    } else {
                        requestCartItems();
                    }

                }
            }
        } catch (Exception e) {
            new ErrorReportTask(getActivity(), e,
                    ErrorConstants.APP_ID, ErrorConstants.APP_VERSION,
                    getClass().getSimpleName()).execute();
        }

    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // The cart state goes into the fragment's own savedInstanceBundle; outState keeps only
        // what the superclass writes.
        super.onSaveInstanceState(outState);
        try {
            saveCartState();
            ensureSavedBundle();
        } catch (Exception e) {
            new ErrorReportTask(getActivity(), e,
                    ErrorConstants.APP_ID, ErrorConstants.APP_VERSION,
                    getClass().getSimpleName()).execute();
        }

    }

    /**
     * Creates the bundle when needed and stores the place-order flag and the cart lines under
     * "Synclist".
     */
    private void saveCartState() {
        if (savedInstanceBundle == null)
            savedInstanceBundle = new Bundle();
        savedInstanceBundle.putBoolean("isFromPlaceOrder", isFromPlaceOrder);
        savedInstanceBundle.putSerializable("Synclist", cartItems);
    }

    /**
     * Guarantee saved bundle object is not null
     */
    private void ensureSavedBundle() {
        // Creates an empty bundle when none exists; an error is reported and not thrown.
        try {
            if (savedInstanceBundle == null) {
                savedInstanceBundle = new Bundle();
            }
        } catch (Exception e) {
            new ErrorReportTask(getActivity(), e,
                    ErrorConstants.APP_ID, ErrorConstants.APP_VERSION,
                    getClass().getSimpleName()).execute();
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Takes the restored state, which is null on a first creation; saveCartState and
        // ensureSavedBundle create a bundle later when they need one.
        savedInstanceBundle = savedInstanceState;
    }

    @Override
    public void onStop() {
        super.onStop();
        // Clears the validation failure when the screen stops, so the next onResume can request
        // the cart again.
        isValidationFailed = false;
    }

    /**
     * Method to check if there are any out-of-stock items in the cart
     *
     * @return true if any cart item is unavailable or out of stock
     */
    private boolean hasOutOfStockItems() {
        // Stops at the first line that is not available for sale or whose matched variant has the
        // quantity check set. An exception is reported and the method returns false, so place
        // order goes on to validation.
        try {
            AnalyticsLogger.log("CarPg-checkForOutOfStockItems");
            for (int index = 0; index < cartItems.size(); index++) {
                ShoppingCartItem eachCartItem = (ShoppingCartItem) cartItems
                        .get(index);
                //getVariantById include sellable and out of stock
                Variant variantData = utility.getVariantByVariantId(eachCartItem.getVariant_id(), eachCartItem.getProduct().getVariantList());
                if (!eachCartItem.isAvailableForSale()) {
                    return true;
                }

                boolean isOutOfStock = variantData.isQuantityCheck();
                if (isValidationFailed && variantData.isQuantityCheck()) {
                    isOutOfStock = true;
                }
                if (isOutOfStock) {
                    return true;
                }
            }
        } catch (Exception e) {
            new ErrorReportTask(getActivity(), e,
                    ErrorConstants.APP_ID, ErrorConstants.APP_VERSION,
                    getClass().getSimpleName()).execute();
        }
        return false;
    }

    /**
     * handle the response received after updating cart
     *
     * @param msg Message object which contains response arguments
     */
    private void handleUpdateDeleteResponse(Message msg) {
        // Handles action 9 replies, told apart by TAG. Update hides the overlay, reloads or
        // empties the list and shows a message. Delete trims the stored cart, reloads, tells the
        // rest of the app, then rebuilds the footer and asks for price rows. List clears the
        // pending flag, marks stock state except on the zepo platform and asks for price rows.
        // When detached, only the pending flag and overlay are cleared.
        try {
            if (isAdded()) {
                Bundle args = msg.getData();
                boolean requestStatus = args.getBoolean("REQUEST_STATUS");
                if (args.containsKey("TAG")) {
                    String tag = args.getString("TAG");
                    if (tag.equalsIgnoreCase(getString(R.string.tag_update))) {
                        progressBar.setVisibility(View.GONE);
                        transparentView.setVisibility(View.GONE);
                        if (requestStatus) {
                            // updated successfully. Show cart contents
                            if (cartItems.size() == 0)
                                showEmptyCart();

                            else {
                                loadCartItems();
                            }
                            // The update key decides between the localized success text and the
                            // reply's own error text.
                            if (args.containsKey(getString(R.string.tag_update))) {
                                String message = getResources().getString(R.string.product_update_to_cart);
                                showMessage(message);
                            }
                        } else {
                            if (args.containsKey(getString(R.string.tag_update))) {
                                String message = args.getString(getString(R.string.tag_update));
                                showMessage(message);
                            }

                        }

                    } else if (tag.equalsIgnoreCase(getString(R.string.delete))) {

                        if (requestStatus) {

                            // item removed from cart
                            // refresh cart
                            if (args.containsKey("ID")) {
                                // The stored cart is trimmed only while it still has items. Here
                                // ID is a line position, unlike the update request, where ID
                                // carries the new quantity.
                                int productCountInSharedpref = appConfigManager.getCartItems()
                                        .size();
                                if (productCountInSharedpref > 0) {
                                    int pos = args.getInt("ID");
                                    appConfigManager.removeCartItem(pos);
                                }
                            }
                            if (cartItems.size() == 0)
                                showEmptyCart();
                            else {
                                loadCartItems();
                            }
                            Intent updateCartIntent = new Intent(
                                    "cart_update_broadcast");

                            // Broadcast the cart update intent.
                            androidx.i.a.a_2.a(hostActivity).a(
                                    updateCartIntent);
                            // Refreshes the cart count the host shows.
                            fragmentCommunication.refreshCartCount();
                        } else {
                            if (args.containsKey(getString(R.string.delete))) {
                                String message = args.getString(getString(R.string.delete));
                                showMessage(message);
                            }
                        }

                        // Product ids changed, so the recommendation rows are built again for the
                        // remaining items.
                        if (footerIntegrations != null && footerIntegrations.size() > 0) {
                            footerIntegrationsContainer.setVisibility(View.VISIBLE);
                            populateFooterIntegrations();
                        }
                        progressBar.setVisibility(View.GONE);
                        transparentView.setVisibility(View.GONE);
                        Bundle order_details = new Bundle();
                        order_details.putString("TAG", getResources().getString(R.string.list));
                        // The price rows are requested again whether the delete succeeded or not.
                        sendRequest(27, order_details);
                    } else if (tag.equalsIgnoreCase(getString(R.string.list))) {
                        isCartRequestPending = false;
                        // On the zepo platform the adapter is not rebuilt for stock state after a
                        // list reply.
                        if (!AppConfig.appDetails.getPlatform().equalsIgnoreCase("zepo")) {
                            handleOutOfStock(args);
                        }
                        // request order details
                        Bundle order_details = new Bundle();
                        order_details.putString("TAG", getResources().getString(R.string.list));
                        // Every list reply is followed by a price-rows request, and that reply
                        // redraws the footer.
                        sendRequest(27, order_details);
                        progressBar.setVisibility(View.GONE);
                        transparentView.setVisibility(View.GONE);
                    }
                } else {
                    progressBar.setVisibility(View.GONE);
                    transparentView.setVisibility(View.GONE);
                }
            } else {
                isCartRequestPending = false;
                progressBar.setVisibility(View.GONE);
                transparentView.setVisibility(View.GONE);

            }
        } catch (Exception e) {
            new ErrorReportTask(getActivity(), e,
                    ErrorConstants.APP_ID, ErrorConstants.APP_VERSION,
                    getClass().getSimpleName()).execute();
        }

    }

    /**
     * Handle the response received for item list in shopping cart
     *
     * @param msg
     */
    private void handleListResponse(Message msg) {
        // Handles the action 27 reply: replaces orderDetails with the parcelled rows, redraws the
        // totals or the empty layout, then reloads items. Because loadCartItems calls
        // displayOrderDetails again for a non-empty cart, both draws use the new rows.
        try {
            if (isAdded()) {
                Bundle args = msg.getData();
                boolean requestStatus = args.getBoolean("REQUEST_STATUS");
                String tag = args.getString("TAG");
                // Only a successful reply tagged list replaces the rows; anything else leaves the
                // screen unchanged.
                if (requestStatus && tag.equalsIgnoreCase(getString(R.string.list))) {
                    ArrayList<OrderDetailsItemModel> orderList = args
                            .getParcelableArrayList(getResources().getString(
                                    R.string.list));
                    orderDetails = orderList;
                    try {
                        if (orderDetails != null
                                && orderDetails.size() > 0) {
                            displayOrderDetails();
                        } else {
                            showEmptyCart();
                        }
                        loadCartItems();


                    } catch (Exception e) {
                        new ErrorReportTask(getActivity(), e,
                                ErrorConstants.APP_ID, ErrorConstants.APP_VERSION,
                                getClass().getSimpleName()).execute();
                    }
                }
            }
        } catch (Exception e) {
            new ErrorReportTask(getActivity(), e,
                    ErrorConstants.APP_ID, ErrorConstants.APP_VERSION,
                    getClass().getSimpleName()).execute();
        }

    }

    /**
     * Sends the list request (action 9, TAG list) unless validation has failed or a list request
     * is still pending. A white overlay and progress hide the list until the reply comes, and the
     * update/delete handler's list branch clears the pending flag. Footer integrations are rebuilt
     * at the same time.
     */
    public void requestCartItems() {
        if (!isValidationFailed) {
            // Clears the tab-from-intent flag once the cart has loaded in response to it.
            if (MainMenuTypeThree.tabSelectedFromIntent) {
                MainMenuTypeThree.tabSelectedFromIntent = false;
            }
            if (!isCartRequestPending) {
                Logger.log("CarPg-", "Cart Request Sent");
                isCartRequestPending = true;
                recyclerView.setVisibility(View.GONE);
                progressBar.setVisibility(View.VISIBLE);
                transparentView.setVisibility(View.VISIBLE);
                transparentView.setBackgroundColor(Color.WHITE);
                Bundle args1 = new Bundle();
                // Asks for order details to come with the list reply.
                args1.putBoolean("send_order_details", true);
                args1.putString("TAG", getString(R.string.list));
                if (!TextUtils.isEmpty(syncValue)) {
                    args1.putString("sync", syncValue);
                }

                // Marked pending before sending, so a second trigger before the reply is logged
                // and ignored.
                sendRequest(9, args1);
                if (footerIntegrations != null && footerIntegrations.size() > 0) {
                    footerIntegrationsContainer.setVisibility(View.VISIBLE);
                    populateFooterIntegrations();
                }
            } else {
                Logger.log("CarPg-", "Cart Request Ignored");
            }
        }
    }

    /**
     * Handles the action 43 reply. On success it opens MainActivityContainer as the checkout
     * feature (container_id 1) with a generic Other payment option and request code 301;
     * onActivityResult forwards a returned url to one-page checkout. On failure it shows the retry
     * popup with the reply's message.
     */
    private void handleCheckoutResponse(Message msg) {
        try {
            if (isAdded()) {
                Bundle args = msg.getData();
                boolean requestStatus = args.getBoolean("REQUEST_STATUS");
                transparentView.setVisibility(View.GONE);
                if (requestStatus) {
                    try {
                        // A placeholder payment option named Other with id other, since this path
                        // does not pick one.
                        PaymentOptionsModel model = new PaymentOptionsModel();
                        model.setName("Other");
                        model.setId("other");

                        JSONObject jsonObject = new JSONObject();
                        jsonObject.put("feature_name", getString(R.string.title_checkout));
                        jsonObject.put("container_id", "1");
                        Intent intent = new Intent(getActivity().getApplicationContext(), MainActivityContainer.class);
                        intent.putExtra("feature_details", jsonObject.toString());
                        intent.putExtra("payment_amount", totalAmount);
                        // Order id "0" and buy-now false mark a cart checkout with no order
                        // created yet.
                        intent.putExtra("orderId", "0");
                        intent.putExtra(getString(R.string.tag_payment_model), model);
                        intent.putExtra(getString(R.string.tag_is_from_buy_now), false);
                        startActivityForResult(intent, 301);
                        hostActivity.overridePendingTransition(R.anim.shopify_right_in, R.anim.shopify_left_out);
                    } catch (Exception e) {
                        new ErrorReportTask(getActivity(), e,
                                ErrorConstants.APP_ID, ErrorConstants.APP_VERSION,
                                getClass().getSimpleName());
                    }
                } else {
                    if (args.containsKey(getString(R.string.message))) {
                        String message = args.getString(getString(R.string.message));
                        showValidationRetryPopup(message);
                    }

                }

            }
        } catch (Exception e) {
            new ErrorReportTask(getActivity(), e,
                    ErrorConstants.APP_ID, ErrorConstants.APP_VERSION,
                    getClass().getSimpleName()).execute();
        }

    }

    /**
     * Handles the view-type reply. When the reply's flag is set, TAG gives the login requirement:
     * checkout version_1 hands over to the attributes dialog; a TAG that is neither required nor
     * optional starts guest checkout (203); a logged-in user goes to one-page checkout (300);
     * anyone else goes to login (201). When the flag is false, web checkout is requested with
     * action 43.
     */
    private void handlePlaceOrderResponse(Message msg) {
        try {
            if (isAdded()) {
                Bundle args = msg.getData();
                boolean requestStatus = args.getBoolean("REQUEST_STATUS");
                transparentView.setVisibility(View.GONE);
                if (requestStatus) {
                    // Only replies to the view-type request, identified by ID, are handled here.
                    if (args.getString("ID").equalsIgnoreCase(
                            getString(R.string.get_view_type))) {
                        if (args.getBoolean(getString(R.string.get_view_type))) {
                            if (args.containsKey("TAG")) {
                                String type = args.getString("TAG");

                                // On version_1 checkout the attributes dialog takes the login
                                // option string and handles the rest.
                                if (!TextUtils.isEmpty(ErrorConstants.CHECKOUT_VERSION) && ErrorConstants.CHECKOUT_VERSION.equalsIgnoreCase("version_1")) {
                                    showLoginDialog(type);
                                    return;
                                }
                                // Neither required nor optional means login is not needed, so
                                // guest checkout starts directly.
                                if (!type.equalsIgnoreCase(getString(R.string.required))
                                        && !type.equalsIgnoreCase(getString(R.string.optional))) {
                                    // start guest login

                                    Intent guestLoginIntent = new Intent(hostActivity, GuestLoginActivity.class);
                                    guestLoginIntent.putExtra("isFromPlaceOrder", true);
                                    guestLoginIntent.putExtra("payment_amount", totalAmount);
                                    guestLoginIntent.putExtra("is_guest_login", true);
                                    if (cartIntegrations != null && cartIntegrations.size() > 0)
                                        guestLoginIntent.putExtra(getString(R.string.integrations), cartIntegrations);

                                    startActivityForResult(guestLoginIntent, 203);
                                    getActivity().overridePendingTransition(R.anim.shopify_right_in, R.anim.shopify_left_out);
                                    // end guest login

                                } else if (args.getBoolean(getString(R.string.is_user_loged_in))) {

                                    Intent oneStepCheckout = new Intent(hostActivity,
                                            OnePageCheckoutActivity.class);
                                    oneStepCheckout.putExtra("payment_amount", totalAmount);

                                    // setting hooks
                                    if (checkoutHooks.containsKey("setCheckoutBehaviourWithAddress")) {
                                        oneStepCheckout.putExtra("hooks", checkoutHooks);
                                    }
                                    //end hooks
                                    if (cartIntegrations != null && cartIntegrations.size() > 0)
                                        oneStepCheckout.putExtra(getString(R.string.integrations), cartIntegrations);
                                    startActivityForResult(oneStepCheckout, 300);
                                    getActivity().overridePendingTransition(
                                            R.anim.shopify_right_in,
                                            R.anim.shopify_left_out);

                                } else {
                                    //should at least login
                                    if (!MyApplication.getInstance().handleCustomLogin(requireActivity())) {
                                        Intent loginIntent = new Intent(hostActivity, LoginActivity.class);
                                        loginIntent.putExtra("isFromPlaceOrder", true);
                                        loginIntent.putExtra("payment_amount", totalAmount);
                                        loginIntent.putExtra(getString(R.string.tag_analytics_macro_source_screen), getString(R.string.tag_source_screen_place_order));

                                        // Optional login lets the login screen offer guest
                                        // checkout as well; required does not.
                                        if (type.equalsIgnoreCase(getString(R.string.optional))) {
                                            loginIntent.putExtra("is_guest_login", true);
                                        } else {
                                            loginIntent.putExtra("is_guest_login", false);

                                        }
                                        startActivityForResult(loginIntent, 201);
                                        getActivity().overridePendingTransition(
                                                R.anim.shopify_right_in,
                                                R.anim.shopify_left_out);
                                    }
                                }
                            }

                        } else {
                            try {
                                // Web checkout is requested with the cart integrations attached so
                                // their values go with the order.
                                Bundle successbundle = new Bundle();
                                if (cartIntegrations != null && cartIntegrations.size() > 0) {
                                    successbundle.putSerializable(getString(R.string.integrations), cartIntegrations);
                                }
                                successbundle.putSerializable("TAG",
                                        getResources().getString(R.string.webview));
                                sendRequest(43, successbundle);

                            } catch (Exception e) {
                                new ErrorReportTask(getActivity(), e,
                                        ErrorConstants.APP_ID, ErrorConstants.APP_VERSION,
                                        getClass().getSimpleName());
                            }
                        }
                    }
                } else {
                    // A failed request offers a retry when online, and otherwise only shows the
                    // offline message.
                    if (networkChecker.isNetworkAvailable()) {
                        showRetryDialog();
                    } else {
                        showMessage(getString(R.string.check_internet));
                    }
                }

            }
        } catch (Exception e) {
            new ErrorReportTask(getActivity(), e,
                    ErrorConstants.APP_ID, ErrorConstants.APP_VERSION,
                    getClass().getSimpleName()).execute();
        }

    }

    /**
     * Log cart value analytics before placing the order
     */
    private void trackCartValue() {
        // Sums quantities across lines and logs the rounded total with the quantity and line count
        // through logCartAnalytics; a total of 44.6 is logged as 45.
        int totalQuantity = 0;
        String products = "";
        for (int index = 0; index < cartItems.size(); index++) {

            ShoppingCartItem item = cartItems.get(index);
            String productId = item.getProduct().getProduct_id();
            final Variant variant = utility.getVariantByVariantId(item.getVariant_id(), item.getProduct().getVariantList());
            float price = variant.getPrice();
            // A sale price of zero or less falls back to the original price.
            if (price <= 0.0) {
                price = variant.getOriginal_price();
            }
            String variantPrice = price + "";
            variantPrice = cartUtils.formatPrice(variantPrice);
            int quantity = item.getQuantity();
            totalQuantity = totalQuantity + quantity;
            if (index == 0) {
                products = "pId_" + productId + "_p_" + variantPrice + "_q_" +
                        quantity;
            } else {
                products = products + "_pId_" + productId + "_p_" + variantPrice + "_q_" +
                        quantity;
            }
        }
        TextUtils.isEmpty(products);

        // Math.round on the float total returns an int, which widens to the long parameter.
        logCartAnalytics(Math.round(totalAmount), totalQuantity, cartItems.size());
    }

    private void logCartAnalytics(long amount, int totalQuantity, int itemCount) {
        try {
            // Errors while logging are reported and never interrupt place order.
            cartUtils.logCartValue(hostActivity, amount, totalQuantity, itemCount);
        } catch (Exception e) {
            new ErrorReportTask(hostActivity, e,
                    ErrorConstants.APP_ID, ErrorConstants.APP_VERSION,
                    hostActivity.getClass().getSimpleName()).execute();
        }
    }

    /**
     * Method to retry when failed
     */
    private void showRetryDialog() {
        // A non-cancelable dialog shown after a failed view-type request. Try again resends action
        // 16 behind the clear overlay; Close only dismisses it.
        androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(
                getActivity());

        builder.setMessage(getResources().getString(R.string.customer_account_detail_fail))
                .setPositiveButton(getString(R.string.tryagain), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        try {
                            Bundle args1 = new Bundle();
                            args1.putString("ID", getString(R.string.get_view_type));
                            sendRequest(16, args1);
                            transparentView.setVisibility(View.VISIBLE);
                            transparentView.setBackgroundColor(Color.TRANSPARENT);
                        } catch (Exception e) {
                            new ErrorReportTask(getActivity(), e,
                                    ErrorConstants.APP_ID, ErrorConstants.APP_VERSION,
                                    getClass().getSimpleName()).execute();
                        }

                    }
                })

                .setNegativeButton(getString(R.string.btn_close), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.dismiss();
                    }
                });
        androidx.appcompat.app.AlertDialog alert = builder.create();
        // Not cancelable, so the user must pick one of the two buttons.
        alert.setCancelable(false);
        alert.show();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        // Handles results from login (201), the checkout container (301) and one-page checkout
        // (300). A login extra equal to 10 resumes checkout by asking for the view type again. A
        // cartValid of false with a non-empty validation list sets isValidationFailed and rebinds
        // rows so affected lines show as out of stock.
        try {
            AnalyticsLogger.log("CarPg-onActivityResult-requestCode" + requestCode);
            if (requestCode == 201) {
                if (data != null) {
                    // Any other login result is checked for a validation outcome instead.
                    if (data.getIntExtra("login", 0) == 10) {
                        if (networkChecker.isNetworkAvailable()) {
                            transparentView.setVisibility(View.VISIBLE);
                            transparentView.setBackgroundColor(Color.TRANSPARENT);
                            Bundle b = new Bundle();
                            b.putString("ID", getString(R.string.get_view_type));
                            sendRequest(16, b);
                        } else {
                            String message = getString(R.string.check_internet);
                            showMessage(message);
                        }

                    } else {
                        if (data.hasExtra(getString(R.string.cartValid))) {
                            cartValidState = data.getStringExtra(getString(R.string.cartValid));
                            if (cartValidState.equalsIgnoreCase("false")) {
                                ArrayList<ShoppingCartItem> validationList = data.getExtras().
                                        getParcelableArrayList(getString(R.string.validate_list));
                                // Only a non-empty list of failed lines marks the cart, which
                                // blocks list reloads until onStop.
                                if (validationList != null && validationList.size() > 0) {
                                    isValidationFailed = true;
                                    if (cartAdapter != null) {
                                        // With an adapter already in place, every row rebinds and
                                        // the header is redrawn; otherwise a new adapter is
                                        // attached.
                                        cartAdapter.refreshItems(validationList, isFromPlaceOrder);
                                        showCartContent();
                                    } else {
                                        cartAdapter = new CartItemsAdapter(isFromPlaceOrder);
                                        recyclerView.setAdapter(cartAdapter);
                                    }

                                }

                            }

                        }

                    }
                }

            } else if (requestCode == 301) {
                // The checkout container returns a url when web checkout should go on; one-page
                // checkout then opens in webview mode with the total, the integrations and the
                // Other payment option.
                if (data != null && data.hasExtra("url")) {
                    Intent oneStepCheckout = new Intent(hostActivity,
                            OnePageCheckoutActivity.class);
                    oneStepCheckout.putExtra("payment_amount", totalAmount);
                    if (cartIntegrations != null && cartIntegrations.size() > 0)
                        oneStepCheckout.putExtra(getString(R.string.integrations), cartIntegrations);
                    Bundle bundle = new Bundle();
                    final PaymentOptionsModel paymentOptionsModel = new PaymentOptionsModel();
                    paymentOptionsModel.setName("Other");
                    paymentOptionsModel.setId("other");
                    bundle.putParcelable(getString(R.string.tag_payment_model), paymentOptionsModel);
                    bundle.putBoolean(getString(R.string.tag_is_from_buy_now), false);

                    // The type extra switches one-page checkout into webview mode; the payment
                    // details travel in the EXTRA bundle.
                    oneStepCheckout.putExtra(getString(R.string.type), "checkout_type_webview");
                    oneStepCheckout.putExtra("EXTRA", bundle);
                    startActivityForResult(oneStepCheckout, 300);
                }

            } else if (requestCode == 300) {
                // Same handling as the validation branch of the login result.
                if (data != null) {
                    if (data.hasExtra(getString(R.string.cartValid))) {
                        cartValidState = data.getStringExtra(getString(R.string.cartValid));
                        if (cartValidState.equalsIgnoreCase("false")) {
                            ArrayList<ShoppingCartItem> validationList = data.getExtras().
                                    getParcelableArrayList(getString(R.string.validate_list));
                            if (validationList != null && validationList.size() > 0) {
                                isValidationFailed = true;
                                if (cartAdapter != null) {
                                    cartAdapter.refreshItems(validationList, isFromPlaceOrder);
                                    showCartContent();
                                } else {
                                    cartAdapter = new CartItemsAdapter(isFromPlaceOrder);
                                    recyclerView.setAdapter(cartAdapter);
                                }

                            }

                        }

                    }

                }

            }
        } catch (Exception e) {
            new ErrorReportTask(hostActivity, e,
                    ErrorConstants.APP_ID, ErrorConstants.APP_VERSION,
                    getClass().getSimpleName()).execute();
        }

    }

    /**
     * A blocking alert with only OK, shown when place order finds unavailable or out-of-stock
     * lines before any request is made.
     */
    private void showValidationAlert(String message) {
        try {
            final String TAG = "showValidationFailedPopup";
            AnalyticsLogger.log("CarPg-" + TAG);
            AlertDialog.Builder alert = new AlertDialog.Builder(hostActivity);
            alert.setTitle(getString(R.string.dialog_update_cart_alert));
            alert.setCancelable(false);
            alert.setMessage(message);
            alert.setPositiveButton(getString(R.string.Ok), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int whichButton) {

                    dialog.dismiss();

                }
            });

            alert.create().show();
        } catch (Exception e) {
            new ErrorReportTask(hostActivity, e,
                    ErrorConstants.APP_ID, ErrorConstants.APP_VERSION,
                    getClass().getSimpleName()).execute();
        }

    }

    /**
     * A non-cancelable popup used for validation, checkout and offline failures. Retry, when
     * online, checks required integrations first and then sends validation again with
     * isRetryRequested set. The second button depends on the message: plain OK for the offline
     * text, otherwise Cancel, which reloads the cart list.
     */
    private void showValidationRetryPopup(String message) {
        try {
            final String TAG = "showValidationFailedPopup";
            AnalyticsLogger.log("CarPg-" + TAG);
            AlertDialog.Builder alert = new AlertDialog.Builder(hostActivity);
            alert.setTitle(getString(R.string.dialog_update_cart_alert));
            alert.setCancelable(false);
            alert.setMessage(message);
            alert.setPositiveButton(getString(R.string.btn_retry), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int whichButton) {

                    if (networkChecker.isNetworkAvailable()) {
                        boolean shouldContinue = true;
                        if (cartIntegrations != null && cartIntegrations.size() > 0) {
                            // Required notes, dates, times and checkboxes are checked before
                            // validation is sent again; a failure stops the retry.
                            shouldContinue = validateIntegrations();
                            if (!shouldContinue) {
                                recyclerView.c(cartItems.size() + 1);
                            }
                        }
                        if (shouldContinue) {
                            // Marks this validation as a retry, so a second failure reloads the
                            // list instead of showing the popup again.
                            isRetryRequested = true;
                            requestValidation();
                        }
                    } else {
                        showMessage(getString(R.string.internet_unavailble));
                    }

                    dialog.dismiss();

                }
            });

            // The offline message is recognised by comparing its text with the unavailable-network
            // string.
            if (!message.equalsIgnoreCase(getString(R.string.internet_unavailble))) {
                alert.setNegativeButton(getString(R.string.cancel_btn), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        // Cancel reloads the list, which may be skipped while validation has
                        // failed or a list request is pending.
                        requestCartItems();
                        dialog.dismiss();

                    }
                });
            } else {
                alert.setNegativeButton(getString(R.string.Ok), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        dialog.dismiss();
                    }
                });
            }

            alert.create().show();
        } catch (Exception e) {
            new ErrorReportTask(hostActivity, e,
                    ErrorConstants.APP_ID, ErrorConstants.APP_VERSION,
                    getClass().getSimpleName()).execute();
        }

    }

    /**
     * Hides the list, the header totals, the price details and the place-order bar, then shows the
     * shared error layout with the empty-cart image, text and a continue-shopping button.
     */
    void showEmptyCart() {
        // hide layout_item_rupees when cart content is empty
        rootView.findViewById(R.id.layout_item_rupees).setVisibility(
                View.GONE);

        // hide the cart items list
        if (recyclerView != null) {
            // The list is looked up again from rootView before it is hidden.
            recyclerView = (RecyclerView) (rootView.findViewById(R.id.layout_shopping_cart_items));
            recyclerView.setVisibility(View.GONE);
        }

        // hide footer layout_price_details
        footerView.findViewById(R.id.layout_price_details)
                .setVisibility(View.GONE);

        // hide layout_place_order
        rootView.findViewById(R.id.layout_place_order).setVisibility(
                View.GONE);

        // show layout_empty_cart
        rootView.findViewById(R.id.shopping_cart_page_empty_RelativeLayout)
                .setVisibility(View.VISIBLE);

        ImageView mImageView = (ImageView) rootView.findViewById(R.id.error_screen_purpose_image);
        Button empty_cart_btn = (Button) rootView.findViewById(R.id.error_screen_retry_btn);
        // The button is widened to the home page item height dimension.
        empty_cart_btn.getLayoutParams().width = (int) getResources().getDimension(R.dimen.home_page_item_height);
        empty_cart_btn.setText(getString(R.string.continue_shopping));
        TextView empty_messageTextView = (TextView) rootView.findViewById(R.id.error_screen_description);
        // The image is tinted with the error screen colour before the empty-cart drawable is set.
        mImageView.setColorFilter(ContextCompat.getColor(hostActivity, R.color.error_screen_image_color));
        mImageView.setImageResource(R.drawable.new_error_empty_cart);
        empty_messageTextView.setText(getString(R.string.shopping_cart_is_empty));

        // Add continue Shopping action to button
        empty_cart_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    AnalyticsLogger.log("CarPg-shopNowButton-setOnClickListener");
                    // this is to back into Shop Fragment
                    switch (cartType) {
                        case "drawer":
                            if (!isMainActivityContainer)//coming from drawer
                                fragmentCommunication.changeFragment(hostActivity.getString(R.string.config_shop_home), cartType);
                            else
                                hostActivity.finish();
                            break;
                        case "secondary":
                            hostActivity.finish();
                            break;
                        default:
                            if (!isMainActivityContainer)
                                fragmentCommunication.changeFragment(hostActivity.getString(R.string.config_shop_home), "change_tab_to_home");
                            else
                                hostActivity.finish();

                    }


                } catch (Exception e) {
                    new ErrorReportTask(hostActivity, e,
                            ErrorConstants.APP_ID, ErrorConstants.APP_VERSION,
                            getContext().getClass().getSimpleName()).execute();
                }
            }
        });
    }

    /**
     * Method to delete an item from cart
     *
     * @param position
     */
    public void deleteItem(int position, TextView availabilityTxtView) {
        // Clears the selling plan and marks the line available before sending, so the line goes
        // with the delete request (action 9, TAG delete) in that state. The line is the object
        // held in cartItems, so these changes stay on it. A visible availability label adds the
        // outOfStock flag to the request.
        try {
            ShoppingCartItem item = cartItems.get(position);
            item.setSelling_plan_id("");
            item.setAvailableForSale(true);
            // Remove item from server cart
            progressBar.setVisibility(View.VISIBLE);
            transparentView.setVisibility(View.VISIBLE);
            transparentView.setBackgroundColor(Color.TRANSPARENT);
            Bundle args1 = new Bundle();
            // Asks for order details to come with the delete reply.
            args1.putBoolean("send_order_details", true);
            args1.putString("TAG", getString(R.string.delete));

            if (availabilityTxtView.getVisibility() == View.VISIBLE) {
                args1.putString(getString(R.string.outOfStock), getString(R.string.outOfStock));
            }
            args1.putParcelable(getString(R.string.cart_item), item);
            args1.putString("source_screen", getString(R.string.cart));
            sendRequest(9, args1);
        } catch (Exception e) {
            new ErrorReportTask(getActivity(), e,
                    ErrorConstants.APP_ID, ErrorConstants.APP_VERSION,
                    getClass().getSimpleName()).execute();
        }

    }

    /**
     * This method is to validate integrations like notes & local delivery
     *
     * @return true if validation is success else false
     */
    private boolean validateIntegrations() {
        // Walks the integration views on screen and reads each model from the tag set by
        // populateIntegrationViews. Every required model with an empty value fails, and the loop
        // keeps going so all fields are marked at once. Notes get an error mark, local delivery
        // marks the missing date or time in red, and a checkbox shows its error message if it has
        // one. Required models of other types pass.
        boolean shouldContinue = true;
        for (int i = 0; i < integrationsContainer.getChildCount(); i++) {
            View child = integrationsContainer.getChildAt(i);
            IntegrationsModel model = (IntegrationsModel) child.getTag();
            if (model.isRequired() && TextUtils.isEmpty(model.getValue())) {

                switch (model.getType()) {
                    case "note":
                        shouldContinue = false;
                        TextInputLayout textInputLayout = (TextInputLayout) child.findViewById(R.id.ui_Material_midText_TextInputLayout);
                        textInputLayout.setErrorEnabled(true);
                        // A blank error string turns on the error styling without visible error
                        // text.
                        textInputLayout.setError("  ");
                        break;
                    case "local_delivery":
                        shouldContinue = false;
                        final CartLocalDeliveryModel deliveryModel = (CartLocalDeliveryModel) model.getDetailsObject();
                        // Date and time are checked separately, so only the missing half is
                        // marked.
                        if (TextUtils.isEmpty(deliveryModel.getSelected_display_date())) {
                            EditText dateTxt = (EditText) child.findViewById(R.id.ui_datepicker_btn);
                            TextInputLayout dateLayout = (TextInputLayout) child.findViewById(R.id.ui_datepicker_textinput);
                            dateLayout.setErrorEnabled(true);
                            dateLayout.setError("  ");
                            dateTxt.setTextColor(Color.RED);
                        }
                        if (TextUtils.isEmpty(deliveryModel.getSelected_time())) {
                            EditText timeTxt = (EditText) child.findViewById(R.id.ui_timepicker_btn);
                            TextInputLayout timeLayout = (TextInputLayout) child.findViewById(R.id.ui_timePicker_textinput);
                            timeLayout.setErrorEnabled(true);
                            timeLayout.setError("  ");
                            timeTxt.setTextColor(Color.RED);
                        }

                        break;
                    case "checkbox":
                        // The checkbox has no error widget, so its message is shown instead, when
                        // one is configured.
                        if (!TextUtils.isEmpty(model.getError_message())) {
                            showMessage(model.getError_message());
                        }
                        shouldContinue = false;
                        break;
                }
            }
        }
        return shouldContinue;
    }

    /**
     * Method which sends a request to server for validating cart
     */
    private void requestValidation() {
        // Sends the cart for validation (action 31, TAG validate), with the sync value when
        // present; handleValidateResponse continues the flow.
        Bundle args1 = new Bundle();
        args1.putString("TAG", getString(R.string.validate));
        args1.putBoolean("send_order_details", true);
        if (!TextUtils.isEmpty(syncValue)) {
            args1.putString("sync", syncValue);
        }
        sendRequest(31, args1);
    }

    /**
     * Method to update a cart item
     *
     * @param position
     * @param quantity
     */
    public void updateItemQuantity(int position, int quantity) {
        // Sends the line with its new quantity under ID (action 9, TAG update) behind the clear
        // overlay. The line is not changed here; the reply reloads the list from AppConfigManager.
        ShoppingCartItem item = cartItems.get(position);
        // Update item in server cart
        progressBar.setVisibility(View.VISIBLE);
        transparentView.setVisibility(View.VISIBLE);
        transparentView.setBackgroundColor(Color.TRANSPARENT);
        Bundle args1 = new Bundle();
        args1.putString("TAG", getString(R.string.tag_update));
        args1.putInt("ID", quantity);
        args1.putBoolean("send_order_details", true);
        args1.putParcelable(getString(R.string.cart_item), item);
        sendRequest(9, args1);
    }

    /**
     * syncValue stays null when the preference is empty, so requests leave out the sync key.
     */
    private void loadSyncValue() {
        String syncValuestr = sharedPreferences.getString("sync", "");
        if (!TextUtils.isEmpty(syncValuestr)) {
            syncValue = syncValuestr;
        }
    }

    /**
     * Opens AttributesDialogFragment with the checkout context: the source screen, the hooks when
     * stored, the integrations when any, buy-now false, the total, and the login option string
     * under is_user_loged_in.
     */
    public void showLoginDialog(String optionString) {
        AttributesDialogFragment newFragment = new AttributesDialogFragment();
        Bundle args = new Bundle();
        args.putString("source_screen", getString(R.string.tag_analytics_cart));
        if (checkoutHooks.containsKey("setCheckoutBehaviourWithAddress")) {
            args.putSerializable("hooks", checkoutHooks);
        }
        if (cartIntegrations != null && cartIntegrations.size() > 0) {
            args.putSerializable(getString(R.string.integrations), cartIntegrations);
        }
        args.putBoolean(getString(R.string.tag_is_from_buy_now), false);
        args.putFloat("payment_amount", totalAmount);
        args.putString(getString(R.string.is_user_loged_in), optionString);
        newFragment.setArguments(args);
        newFragment.a(hostActivity.getSupportFragmentManager(),
                newFragment.getTag());
    }

    /**
     * Asks AppDetailsProvider to load prices for the recommended products and redraws the strip
     * when the load completes; a failed load leaves the strip as it is.
     */
    private void loadProductPrices(ArrayList<ProductModel> productsList, final ProductListAdapter adapter) {
        AppDetailsProvider provider = AppDetailsProvider.getInstance();
        provider.loadPrices(hostActivity.getApplicationContext(), productsList, "", null, true, true, new TaskCallback() {
            @Override
            public void onTaskCompleted(Object responseObject) {
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            }

            @Override
            public void onTaskFailed(Object responseObject) {

            }
        });
    }

   /* start - interface implementation*/

    /**
     * AddMoreListener
     */
    View.OnClickListener addMoreListener = new View.OnClickListener() {

        // Opens the favourites feature (container_id 6) in a new MainActivityContainer, passing
        // the current total; errors are reported, and the cart stays open either way.
        @Override
        public void onClick(View v) {
            try {
                AnalyticsLogger.log("CarPg-add_more_faviourite_listener-OnClickListener");
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("feature_name", getString(R.string.label_favorite));
                jsonObject.put("container_id", "6");
                jsonObject.put("favourite", true);
                Intent productListIntent = new Intent(getActivity().getApplicationContext(), MainActivityContainer.class);
                productListIntent.putExtra("payment_amount", totalAmount);
                productListIntent.putExtra("feature_details", jsonObject.toString());
                startActivity(productListIntent);
                getActivity().overridePendingTransition(
                        R.anim.shopify_right_in, R.anim.shopify_left_out);
            } catch (Exception e) {
                new ErrorReportTask(getActivity(), e,
                        ErrorConstants.APP_ID, ErrorConstants.APP_VERSION,
                        getClass().getSimpleName()).execute();
            }
        }
    };

    @Override
    public void onEvent(String eventName, Object data) {

    }

    /* end - interface implementation*/

    /* start - inner classes */
    private class CartItemsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        private com.g.b.t picasso = null;
        private final int spanCount = 2;


        /**
         * Creates the image loader from the fragment's context, so the adapter has to be built
         * while attached.
         */
        CartItemsAdapter() {
            // init image loader
            picasso = ImageLoaderFactory.create(getContext());
        }

        /**
         * Also writes the fragment's isFromPlaceOrder, so building the adapter changes the value
         * saveCartState stores.
         */
        public CartItemsAdapter(boolean isFromPlaceOrder) {
            this();

            CartFragment.this.isFromPlaceOrder = isFromPlaceOrder;
        }

        /**
         * Method which sets out of stock flag and refreshes the view
         *
         * @param result
         * @param isOutOfStock
         */
        public void refreshItems(ArrayList<ShoppingCartItem> result,
                                 boolean isOutOfStock) {
            // Stores the flag on the fragment and rebinds every row; rows take their stock state
            // from isValidationFailed and each variant.
            isFromPlaceOrder = isOutOfStock;
            notifyDataSetChanged();
        }

        @Override
        public int getItemViewType(int position) {
            // Rows are the cart lines followed by two extras: the second-to-last position is the
            // footer (type 2), the last is the integrations row (type 3), and the rest are items
            // (type 1). With 3 lines, positions 0 to 2 are items, 3 is the footer and 4 the
            // integrations row.
            int count;
            if (cartItems != null && cartItems.size() >= 0) {
                count = cartItems.size() + 2;
            } else {
                count = 0;
            }
            if (position == count - 1) {
                return 3;
            } else if (position == count - 2) {
                return 2;
            }
            return 1;
        }

        @Override
        public int getItemCount() {
            // Zero for a null or empty cart, so the footer and integrations rows vanish along with
            // the items.
            if (cartItems != null && cartItems.size() > 0) {
                return cartItems.size() + 2;
            }
            return 0;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View itemView;
            // Item rows are inflated fresh; the footer and integrations rows return the single
            // views inflated in onCreateView.
            switch (viewType) {
                case 1:
                    // -1 means no explicit size, so the image keeps its layout size on white.
                    // vertical makes the height 1.5 times the list item width (100 gives 150);
                    // square keeps the two equal; other types leave -1.
                    int width = -1;
                    int height = width;
                    if (imageConfig != null) {
                        String imageType = imageConfig.getImage_view_type();
                        switch (imageType) {
                            case "vertical":
                                width = (int) hostActivity.getResources().getDimension(R.dimen.product_listitem_width);
                                height = (int) (width * 1.5);
                                break;
                            case "square":
                                width = (int) hostActivity.getResources().getDimension(R.dimen.product_listitem_width);
                                height = width;
                                break;
                        }
                    }
                    itemView = LayoutInflater.from(parent.getContext())
                            .inflate(R.layout.shopping_cart_item, null);
                    return new ItemViewHolder(itemView, width, height);
                case 2:
                    // The same footer instance every time; it holds the price rows drawn by
                    // displayOrderDetails.
                    itemView = footerView;
                    return new FooterViewHolder(itemView);
                case 3:
                    itemView = integrationsView;
                    return new IntegrationsViewHolder(itemView);
                default:
                    break;
            }
            return null;
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

            switch (holder.getItemViewType()) {
                case 1:
                    try {

                        final ItemViewHolder itemHolder = (ItemViewHolder) holder;
                        // Item positions match cartItems indices because the two extra rows come
                        // after all items.
                        final ShoppingCartItem cartItem = cartItems.get(position);
                        final String selectedVariantId = cartItem.getVariant_id();
                        final ProductModel product = cartItem.getProduct();
                        ArrayList<ImageInfo> variantImageList = product.getImageInfoList();
                        ImageInfo imageInfo = null;
                        ImageInfo variantImage = null;
                        // The image is the first image of the variant matching the line, looked up
                        // by id in the product's images. With no variant image id, the product's
                        // first image is used; a product without variants uses its first image
                        // directly.
                        if (variantImageList != null && product.getImageInfoList().size() > 0) {
                            if (product.getVariantList() != null && product.getVariantList().size() > 0) {
                                ArrayList<Variant> options = product.getVariantList();
                                String variantImageId = "";
                                for (int index = 0; index < options.size(); index++) {
                                    if (!TextUtils.isEmpty(options.get(index).getVariants_Id()) &&
                                            !TextUtils.isEmpty(selectedVariantId)) {
                                        String optionVariantId = options.get(index).getVariants_Id();
                                        // The loop does not stop at a match, so a later variant
                                        // with the same id overrides an earlier one.
                                        if (selectedVariantId.equalsIgnoreCase(optionVariantId)) {

                                            if (options.get(index).getImageInfoArrayList() != null && options.get(index).getImageInfoArrayList().size() > 0) {
                                                ArrayList<ImageInfo> imagesArray = options.get(index).getImageInfoArrayList();
                                                if (imagesArray.size() > 0) {
                                                    variantImageId = imagesArray.get(0).getImageId();
                                                    variantImage = imagesArray.get(0);

                                                }
                                            }
                                        }
                                    }
                                }

                                // The id match picks the product image so the product's own image
                                // entry is shown.
                                if (!TextUtils.isEmpty(variantImageId)) {
                                    ArrayList<ImageInfo> allImages = product.getImageInfoList();
                                    for (int i = 0; i < allImages.size(); i++) {
                                        String currentImageId = allImages.get(i).getImageId();
                                        if (!TextUtils.isEmpty(currentImageId) && currentImageId.equalsIgnoreCase(variantImageId)) {
                                            imageInfo = product.getImageInfoList().get(i);

                                            break;
                                        }
                                    }
                                } else {
                                    imageInfo = product.getImageInfoList().get(0);
                                }
                            } else {
                                imageInfo = product.getImageInfoList().get(0);
                            }

                            //if currentVariant image is not loaded from image list, load it from variant list image
                            if (imageInfo == null && variantImage != null) {
                                try {
                                    if (!TextUtils.isEmpty(variantImage.getSrc())) {
                                        String variantImageUrl = variantImage.getSrc();
                                        ArrayList<ImageInfo> imageInfoArrayList = product.getImageInfoList();
                                        Uri uri = Uri.parse(variantImageUrl);
                                        String variantName = uri.getLastPathSegment();
                                        if (!TextUtils.isEmpty(variantName)) {
                                            for (int listIndex = 0; listIndex < imageInfoArrayList.size(); listIndex++) {
                                                if (imageInfoArrayList.get(listIndex).getType() == null) {
                                                    String imageName = Uri.parse(imageInfoArrayList.get(listIndex).getSrc()).getLastPathSegment();
                                                    if (variantName.equalsIgnoreCase(imageName)) {
                                                        imageInfo = imageInfoArrayList.get(listIndex);
                                                        break;
                                                    }
                                                }

                                            }
                                        }

                                    }
                                } catch (Exception ignored) {

                                }

                            }
                            // Only an image with a source URL is loaded; otherwise the gray
                            // placeholder is shown.
                            if (imageInfo != null && !TextUtils.isEmpty(imageInfo.getSrc())) {
                                try {

                                    final String imageUrl = imageInfo.getSrc();
                                    final int imageWidth = (int) getResources()
                                            .getDimension(R.dimen.product_listitem_width);
                                    final int imageHeight = (int) getResources()
                                            .getDimension(R.dimen.product_listitem_height);
                                    picasso.a(imageUrl).a(imageWidth,
                                            (int) getResources()
                                                    .getDimension(R.dimen.product_listitem_height)).a(new ResizeTransformation(hostActivity, imageWidth,
                                            imageHeight)).c().a(itemHolder.productImage, new PicassoImageLoadedCallback(itemHolder.imageProgress) {
                                        // A loaded image also hides the page progress indicator.
                                        @Override
                                        public void onSuccess() {
                                            if (progressBar != null)
                                                progressBar.setVisibility(View.GONE);
                                        }

                                        // A failed load hides the page progress and, while still
                                        // attached, tries the same URL once more; a second failure
                                        // shows the gray no-image placeholder.
                                        @Override
                                        public void onError() {
                                            if (progressBar != null)
                                                progressBar.setVisibility(View.GONE);
                                            if (hostActivity != null && isAdded()) {
                                                com.g.b.t picasso1 = picasso;
                                                picasso1.a(imageUrl).a(new ResizeTransformation(hostActivity, imageWidth,
                                                        imageHeight)).a(itemHolder.productImage, new PicassoImageLoadedCallback(itemHolder.imageProgress) {
                                                    @Override
                                                    public void onSuccess() {

                                                    }

                                                    @Override
                                                    public void onError() {
                                                        itemHolder.productImage.setBackgroundColor(getResources().getColor(R.color.image_background_gray));
                                                        itemHolder.productImage.setImageResource(R.drawable.icon_product_no_image);
                                                    }
                                                });
                                            }
                                        }

                                    });
                                } catch (Exception e) {
                                    e.printStackTrace();
                                    new ErrorReportTask(getActivity(), e,
                                            ErrorConstants.APP_ID, ErrorConstants.APP_VERSION,
                                            getClass().getSimpleName()).execute();

                                }


                            } else {

                                // No usable image: the spinner is hidden and the placeholder takes
                                // its place.
                                itemHolder.imageProgress.setVisibility(View.GONE);
                                itemHolder.productImage.setBackgroundColor(
                                        getResources().getColor(R.color.image_background_gray));
                                itemHolder.productImage.setImageResource(R.drawable.icon_product_no_image);
                            }

                        } else {

                            itemHolder.productImage.setImageResource(R.drawable.icon_product_no_image);
                            itemHolder.productImage.setBackgroundColor(
                                    getResources().getColor(R.color.image_background_gray));
                            itemHolder.imageProgress.setVisibility(View.GONE);
                        }


                        Variant currentVariant = null;

                        // Finds the variant matching the line's variant id; it stays null when
                        // nothing matches.
                        if (product.getVariantList() != null && product.getVariantList().size() > 0) {
                            ArrayList<Variant> options = product.getVariantList();
                            for (int index = 0; index < options.size(); index++) {
                                if (!TextUtils.isEmpty(options.get(index).getVariants_Id()) &&
                                        !TextUtils.isEmpty(selectedVariantId)) {
                                    String variantId = options.get(index).getVariants_Id();
                                    if (selectedVariantId.equalsIgnoreCase(variantId)) {
                                        currentVariant = options.get(index);
                                    }
                                }

                            }
                        }

                        // Display product info
                        if (!TextUtils.isEmpty(product.getTitle())) {
                            itemHolder.productName.setText(Html.fromHtml(product.getTitle()));
                        } else {
                            itemHolder.productName.setText("");
                        }

                        // cartUtils then binds the title and the first option line from the
                        // product and the matched variant.
                        cartUtils.bindProductTitle(product, itemHolder.productName, currentVariant, itemHolder.variantOption1);
                        // Out of stock means the variant's quantity check is set, or any variant
                        // while validation has failed, or no matching variant. An in-stock variant
                        // outside a validation failure clears the fragment's isFromPlaceOrder.
                        boolean isVariantOutOfStock = false;
                        if (currentVariant != null) {
                            isVariantOutOfStock = currentVariant.isQuantityCheck();
                            if (!isVariantOutOfStock && !isValidationFailed) {
                                isFromPlaceOrder = false;
                            } else {
                                isVariantOutOfStock = true;
                            }
                        } else {
                            isVariantOutOfStock = true;
                        }
                        // Unavailable line or unknown variant: quantity struck through,
                        // not-available label, editing turned off.
                        if (!cartItem.isAvailableForSale() || currentVariant == null) {
                            itemHolder.quantityText.setText(String.format(getString(R.string.msg_quantity), String.valueOf(cartItem.getQuantity())));
                            itemHolder.quantityText.setPaintFlags(itemHolder.mrpText.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
                            itemHolder.availabilityText.setVisibility(View.VISIBLE);
                            itemHolder.availabilityText.setText(R.string.product_not_available_onstore);
                            itemHolder.editIcon.setEnabled(false);
                            itemHolder.editIcon.setClickable(false);
                            itemHolder.editText.setEnabled(false);
                            itemHolder.editText.setClickable(false);
                            itemHolder.availabilityText.setTextColor(getResources().getColor(R.color.product_discount_color));
                        } else if (isVariantOutOfStock) {
                            itemHolder.quantityText.setText(String.format(getString(R.string.msg_quantity), String.valueOf(cartItem.getQuantity())));
                            itemHolder.quantityText.setPaintFlags(itemHolder.mrpText.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
                            itemHolder.availabilityText.setVisibility(View.VISIBLE);
                            itemHolder.availabilityText.setText(R.string.outOfStock);
                            itemHolder.editIcon.setEnabled(false);
                            itemHolder.editIcon.setClickable(false);
                            itemHolder.editText.setEnabled(false);
                            itemHolder.editText.setClickable(false);
                            cartItem.setIsOutOfStock(true);
                            itemHolder.availabilityText.setTextColor(getResources().getColor(R.color.product_discount_color));
                        } else {
                            // Available: the label is hidden, editing is on and any earlier
                            // strike-through is removed, since rows are recycled.
                            itemHolder.quantityText.setText(String.format(getString(R.string.msg_quantity), String.valueOf(cartItem.getQuantity())));
                            itemHolder.availabilityText.setVisibility(View.GONE);
                            itemHolder.editIcon.setEnabled(true);
                            itemHolder.editIcon.setClickable(true);
                            itemHolder.editText.setEnabled(true);
                            itemHolder.editText.setClickable(true);
                            itemHolder.quantityText.setPaintFlags(itemHolder.quantityText.getPaintFlags() & ~Paint.STRIKE_THRU_TEXT_FLAG);
                        }
                        if (currentVariant != null) {
                            ArrayList<ProductOptions> options = currentVariant.getOptionList();
                            String variantOption1 = "";

                            // Joins option names with " / ", using translated names when present
                            // and skipping names that contain the default title value; Red and
                            // Large give "Red / Large".
                            for (int index = 0; index < options.size(); index++) {
                                String optionTitle = options.get(index).getName();
                                if (!optionTitle.contains(getResources().getString(R.string.default_title_value))) {
                                    if (!TextUtils.isEmpty(options.get(index).getTranslated_name())) {
                                        optionTitle = options.get(index).getTranslated_name();
                                    }
                                    variantOption1 += optionTitle;
                                    if (index < options.size() - 1) {
                                        variantOption1 += " / ";
                                    }
                                }

                            }
                            if (!TextUtils.isEmpty(variantOption1)) {
                                itemHolder.variantOption1.setVisibility(View.VISIBLE);
                                itemHolder.variantOption1.setText(Html.fromHtml(variantOption1));
                            } else {
                                itemHolder.variantOption1.setVisibility(View.GONE);
                            }


                            // mrp is the original price and discountedPrice the selling price. The
                            // discount label shows only when mrp is non-zero and the variant
                            // reports a positive total discount; otherwise the mrp line is hidden
                            // too.
                            float mrp = currentVariant.getOriginal_price();
                            float discountedPrice = currentVariant.getPrice();
                            if (mrp > 0) {
                                itemHolder.mrpText.setVisibility(View.VISIBLE);
                                itemHolder.mrpText.setText(cartUtils.formatPriceForDisplay(String.valueOf(mrp), "product.compare_at_price"));
                            } else {
                                itemHolder.mrpText.setVisibility(View.GONE);
                            }
                            itemHolder.discountedPrice.setText(cartUtils.formatPriceForDisplay(String.valueOf(discountedPrice), "product.compare_at_price"));
                            float discount = 0;
                            if (mrp != 0) {
                                discount = currentVariant.getTotal_discount();
                            }
                            if (discount > 0) {
                                String startingPrice = cartUtils.formatDiscount(String.valueOf(discount));
                                itemHolder.discountPercent.setVisibility(View.VISIBLE);
                                itemHolder.discountPercent.setText(String.format(getString(R.string.msg_percentage_off), startingPrice));
                            } else {
                                itemHolder.mrpText.setVisibility(View.GONE);
                                itemHolder.discountPercent.setVisibility(View.GONE);
                            }
                            // The mrp is always struck through; it shows only next to a discount.
                            itemHolder.mrpText.setPaintFlags(itemHolder.mrpText.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
                            // Lines that need shipping show a formatted charge, or the
                            // shipping-applicable text when the charge is zero.
                            if (currentVariant.isShippingRequires()) {
                                itemHolder.shippingLayout.setVisibility(View.VISIBLE);
                                double shippingAmount = currentVariant.getShippingCharges();
                                if (shippingAmount > 0) {
                                    itemHolder.shippingValue.setText(cartUtils.formatPriceForDisplay(String.valueOf(currentVariant.getShippingCharges()), "display_price_type_shipping_rate"));
                                } else {
                                    itemHolder.shippingValue.setText(getResources()
                                            .getString(R.string.shipping_applicable));
                                }
                            } else {
                                itemHolder.shippingLayout.setVisibility(View.GONE);
                            }
                        } else {
                            itemHolder.shippingLayout.setVisibility(View.GONE);
                        }
                        // Tags keep the row's position on its views.
                        itemHolder.removeIcon.setTag(position);
                        itemHolder.removeText.setTag(position);
                        itemHolder.removeIcon.setOnClickListener(new View.OnClickListener() {

                            @Override
                            public void onClick(View v) {
                                // The row's availability label goes along so deleteItem can flag
                                // lines that are out of stock.
                                deleteItem(position, itemHolder.availabilityText);
                            }
                        });

                        itemHolder.removeText.setOnClickListener(new View.OnClickListener() {

                            @Override
                            public void onClick(View v) {
                                deleteItem(position, itemHolder.availabilityText);

                            }
                        });
                        itemHolder.editIcon.setTag(position);
                        itemHolder.editText.setTag(position);
                        // One shared listener reads the position back from the tag.
                        itemHolder.editIcon.setOnClickListener(editItemClickListener);
                        itemHolder.editText.setOnClickListener(editItemClickListener);

                        // Tapping a row opens product details with a ProductModel holding only id
                        // and title, plus the line's variant id under ID.
                        itemHolder.itemLayout.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                AnalyticsLogger.log("CarPg-cartViewHolder-mainRelativeLayout-setOnClickListener-id-" + product.getProduct_id());
                                //get the list of products containing only Id.
                                Intent featuredProductIntent = new Intent(getActivity(), ProductDetailsActivity.class);
                                ProductModel tag = new ProductModel();
                                tag.setProduct_id(product.getProduct_id());
                                tag.setTitle(product.getTitle());
                                featuredProductIntent.putExtra("TAG", tag);
                                featuredProductIntent.putExtra("ID", cartItem.getVariant_id());
                                startActivity(featuredProductIntent);
                                getActivity().overridePendingTransition(
                                        R.anim.shopify_right_in,
                                        R.anim.shopify_left_out);
                            }
                        });
                    } catch (Exception e) {
                        new ErrorReportTask(getActivity(), e,
                                ErrorConstants.APP_ID, ErrorConstants.APP_VERSION,
                                getClass().getSimpleName()).execute();
                    }

                    break;
                case 2:
                    // footer view
                    displayOrderDetails();
                    break;
                case 3:
                    break;
                default:
                    break;
            }
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        public class ItemViewHolder extends RecyclerView.ViewHolder {

            ImageView productImage;
            TextView productName;
            DotProgressBar imageProgress;
            TextView quantityText;
            TextView discountedPrice;
            TextView mrpText;
            TextView discountPercent;
            private RelativeLayout itemLayout;
            private TextView variantOption1;
            private TextView variantOption2;
            private TextView variantOption3;
            private RelativeLayout shippingLayout;
            private TextView shippingValue;
            ImageView removeIcon;
            TextView removeText;

            ImageView editIcon;
            TextView editText;
            TextView availabilityText;


            /**
             * Finds the row's views, tints the remove and edit icons, and applies the image size
             * chosen in onCreateViewHolder when one was set.
             */
            public ItemViewHolder(View itemView, int width, int height) {
                super(itemView);
                itemLayout = (RelativeLayout) itemView.findViewById(R.id.layout_user_image);
                shippingLayout = (RelativeLayout) itemView.findViewById(R.id.shipping_charges_shopping_cart_relative_layout);
                productImage = (ImageView) itemView.findViewById(R.id.imgView_product_image);
                productName = (TextView) itemView.findViewById(R.id.txtview_product_name);
                imageProgress = (DotProgressBar) itemView.findViewById(R.id.imgView_product_image_pb);
                shippingValue = (TextView) itemView.findViewById(R.id.shipping_charges_shopping_cart_value_textview);
                variantOption1 = (TextView) itemView.findViewById(R.id.shopping_cart_item_variant_option_1);
                variantOption2 = (TextView) itemView.findViewById(R.id.shopping_cart_item_variant_option_2);
                variantOption3 = (TextView) itemView.findViewById(R.id.shopping_cart_item_variant_option_3);
                quantityText = (TextView) itemView.findViewById(R.id.txt_item_qty_value);
                discountedPrice = (TextView) itemView.findViewById(R.id.txt_price_discounted);
                mrpText = (TextView) itemView.findViewById(R.id.txt_price_mrp);
                discountPercent = (TextView) itemView.findViewById(R.id.txt_discount_percent);

                removeIcon = (ImageView) itemView.findViewById(R.id.img_remove_item);
                removeIcon.setColorFilter(getResources().getColor(R.color.img_remove_color));
                removeText = (TextView) itemView.findViewById(R.id.txt_remove_item);
                editIcon = (ImageView) itemView.findViewById(R.id.img_edit_item);
                editIcon.setColorFilter(getResources().getColor(R.color.img_remove_color));
                editText = (TextView) itemView.findViewById(R.id.txt_edit_item);
                availabilityText = (TextView) itemView.findViewById(R.id.item_availability_textview);
                // -1 keeps the layout's size and puts a white background behind the image.
                if (width != -1) {
                    productImage.getLayoutParams().width = width;
                    productImage.getLayoutParams().height = height;
                } else {
                    productImage.setBackgroundColor(Color.WHITE);
                }

                AnalyticsTracker.AnalyticsTracker.applyImageStyle(hostActivity, productImage, imageProgress);
            }
        }

        public class FooterViewHolder extends RecyclerView.ViewHolder {

            public FooterViewHolder(View itemView) {
                // Points the fragment's favourites and order-details fields at this footer's
                // views, which are the same ones onCreateView found since footerView is reused.
                super(itemView);
                favoriteLayout = (RelativeLayout) itemView.findViewById(R.id.shopping_cart_faviorite_view);
                favoriteLayout.setOnClickListener(addMoreListener);
                orderDetailsLayout = (LinearLayout) itemView.findViewById(R.id.shopping_cat_order_details_items_LinearLayout);

            }
        }

        public class IntegrationsViewHolder extends RecyclerView.ViewHolder {

            public IntegrationsViewHolder(View itemView) {
                super(itemView);
            }
        }
    }

    class EditItemClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            // The position comes from the tag set during binding; a null or negative tag opens
            // nothing.
            Integer editIconPos = (Integer) v.getTag();
            if (editIconPos != null && editIconPos >= 0)
                new EditItemDialog(CartFragment.this, editIconPos).show();
        }
    }

    class PlaceOrderClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            // Place order: offline shows the offline popup; any unavailable or out-of-stock line
            // shows the validation alert; otherwise required integrations are checked, the cart
            // value is logged and validation is requested behind the clear overlay.
            AnalyticsLogger.log("CarPg-" + "PlaceOrderClickListener-onClick");
            if (networkChecker.isNetworkAvailable()) {
                if (!hasOutOfStockItems()) {
                    boolean shouldContinue = true;
                    if (cartIntegrations != null && cartIntegrations.size() > 0) {
                        shouldContinue = validateIntegrations();
                        if (!shouldContinue)
                            recyclerView.c((cartItems.size()) + 1);
                    }
                    if (shouldContinue) {
                        // Cart analytics are logged before validation, so they record attempts,
                        // whether or not the order later succeeds.
                        trackCartValue();
                        progressBar.setVisibility(View.VISIBLE);
                        transparentView.setVisibility(View.VISIBLE);
                        transparentView.setBackgroundColor(Color.TRANSPARENT);
                        requestValidation();
                    }
                } else {
                    showValidationAlert(getString(R.string.cart_fail_validation_message));
                }
            } else {
                showValidationRetryPopup(getString(R.string.internet_unavailble));
            }
        }
    }

    public class EditItemDialog extends Dialog {
        /**
         * Index into cartItems of the line being edited.
         */
        int position = 0;
        CartFragment fragment;
        EditText quantityInput = null;
        Variant selectedVariant = null;

        /**
         * Shown over the fragment's activity, with the fragment kept for calling
         * updateItemQuantity.
         */
        public EditItemDialog(CartFragment fragment, int pos) {
            super(getActivity());
            this.fragment = fragment;
            position = pos;
        }

        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            // The no-title feature has to be requested before setContentView.
            requestWindowFeature(Window.FEATURE_NO_TITLE);
            setContentView(R.layout.shopping_cart_edit_item);
            bindItem();
        }

        /**
         * Method to update the dialog view with current cart items
         */
        private void bindItem() {
            // Fills the dialog from the line at position: the title, the selected variant's option
            // text, and the current quantity with the cursor at the end. Errors are reported and
            // leave the dialog partly filled.
            try {
                ShoppingCartItem cartItem = cartItems.get(position);
                ProductModel product = cartItem.getProduct();

                TextView title = (TextView) findViewById(R.id.txt_product_title);
                if (!TextUtils.isEmpty(product.getTitle())) {
                    title.setText(Html.fromHtml(product.getTitle()));
                } else {
                    title.setText("");
                }

                if (product.getVariantList() != null && product.getVariantList().size() > 0) {
                    // Starts with the first variant and switches to the one whose id matches the
                    // line.
                    selectedVariant = product.getVariantList().get(0);
                    ArrayList<Variant> options = product.getVariantList();
                    for (int index = 0; index < options.size(); index++) {
                        if (!TextUtils.isEmpty(options.get(index).getVariants_Id()) &&
                                !TextUtils.isEmpty(cartItem.getVariant_id())) {
                            String selectedVariantId = options.get(index).getVariants_Id();
                            if (cartItem.getVariant_id().equalsIgnoreCase(selectedVariantId)) {
                                selectedVariant = options.get(index);
                            }
                        }

                    }
                }


                // Display product info
                if (product.getOptionList() != null && selectedVariant != null) {
                    // The first option view gets the joined text; the other two are looked up but
                    // not filled.
                    TextView variantOption1 = (TextView) findViewById(R.id.txt_product_variant_option_1);
                    TextView variantOption2 = (TextView) findViewById(R.id.txt_product_variant_option_2);
                    TextView variantOption3 = (TextView) findViewById(R.id.txt_product_variant_option_3);
                    String selectedVariantText = "";
                    ArrayList<ProductOptions> selectedOptionsArray = selectedVariant.getOptionList();
                    for (int k = 0; k < selectedOptionsArray.size(); k++) {
                        if (selectedOptionsArray.get(k).getName() != null &&
                                !TextUtils.isEmpty(selectedOptionsArray.get(k).getName())) {
                            String name = selectedOptionsArray.get(k).getName();
                            if (!name.contains(getResources().getString(R.string.default_title_value))) {
                                // Names are HTML-decoded to plain text and joined with " / ",
                                // skipping default-title names.
                                selectedVariantText += Html.fromHtml(name);
                                if (k < selectedOptionsArray.size() - 1) {
                                    selectedVariantText = selectedVariantText + " / ";
                                }
                            }


                        }

                    }
                    if (!TextUtils.isEmpty(selectedVariantText)) {
                        variantOption1.setVisibility(View.VISIBLE);
                        variantOption1.setText(selectedVariantText);
                    } else {
                        variantOption1.setVisibility(View.GONE);
                    }
                } else {
                    // product has no options
                    findViewById(R.id.layout_product_info).setVisibility(View.GONE);
                }

                // Populate cart item quantity

                quantityInput = (EditText) findViewById(R.id.spinner_product_quantity);
                // Starts from the line's current quantity, read again from cartItems.
                quantityInput.setText(String.valueOf(cartItems.get(position).getQuantity()));
                // Puts the cursor after the number so the user can edit it straight away.
                quantityInput.setSelection(quantityInput.getText().length());
                // adding listener to done button
                Button doneButton = (Button) findViewById(R.id.btn_add_edited_item);
                doneButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // An empty field shows the empty-quantity message and keeps the dialog
                        // open.
                        if (!(TextUtils.isEmpty(quantityInput.getText().toString()))) {
                            int selectedQuantity = Integer.parseInt(quantityInput.getText().toString());
                            AnalyticsLogger.log("CarPg-" + "btn_add_edited_item-setOnClickListener-" + "quantity-" + selectedQuantity);
                            // Below 1 is refused with a message. The same quantity just closes the
                            // dialog; any other value is sent through updateItemQuantity before
                            // closing.
                            if (selectedQuantity < 1) {

                                showMessage(getString(R.string.cart_edit_quantity));
                            } else {
                                if (selectedQuantity != cartItems.get(position).getQuantity()) {
                                    // Update cart item

                                    fragment.updateItemQuantity(position,
                                            selectedQuantity);

                                    dismiss();

                                } else {
                                    // No change in quantity
                                    // dismiss dialog

                                    dismiss();
                                }
                            }

                        } else {
                            showMessage(getString(R.string.cart_edit_quantity_empty));
                        }

                    }
                });

                // Cancel closes the dialog without changing the cart.
                Button cancelButton = (Button) findViewById(R.id.btn_cancel_edit_item);
                cancelButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dismiss();

                    }
                });
            } catch (Exception e) {
                new ErrorReportTask(getActivity(), e,
                        ErrorConstants.APP_ID, ErrorConstants.APP_VERSION,
                        getClass().getSimpleName()).execute();
            }
        }

    }

    /* end - inner classes */
}
