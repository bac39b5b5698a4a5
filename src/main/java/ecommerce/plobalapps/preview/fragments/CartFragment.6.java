package ecommerce.plobalapps.preview.fragments;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.text.Html;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.textfield.TextInputLayout;
import ecommerce.plobalapps.preview.MyApplication;
import ecommerce.plobalapps.preview.R;
import ecommerce.plobalapps.preview.activities.LoginActivity;
import ecommerce.plobalapps.preview.activities.MainActivityContainer;
import ecommerce.plobalapps.preview.cache.AnalyticsLogger;
import ecommerce.plobalapps.preview.core.CartController;
import ecommerce.plobalapps.preview.cache.CheckoutHelper;
import ecommerce.plobalapps.shopify.common.SDKUtility;
import ecommerce.plobalapps.shopify.common.Utility;
import ecommerce.plobalapps.shopify.tasks.CartSyncTask;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.Locale;
import org.json.JSONObject;

import plobalapps.android.baselib.callbacks.ActivityCallbacks;
import plobalapps.android.baselib.callbacks.TaskCallback;
import plobalapps.android.baselib.customView.DotProgressBar;
import plobalapps.android.baselib.model.IntegrationsModel;
import plobalapps.android.baselib.model.PaymentOptionsModel;
import plobalapps.android.baselib.model.ShoppingCartItem;
import plobalapps.android.baselib.model.Variant;
import plobalapps.android.baselib.model.integrations.CartLocalDeliveryModel;
import plobalapps.android.baselib.util.AppConfig;
import plobalapps.android.baselib.util.ErrorConstants;
import plobalapps.android.baselib.util.ErrorReportTask;
import plobalapps.android.baselib.util.PreferenceStore;

public class CartFragment extends BaseFragment implements ActivityCallbacks {
    private ArrayList<ShoppingCartItem> cartItems = null;
    private ArrayList<IntegrationsModel> integrations;

    SDKUtility sdkUtility;
    TextView titleView;
    private String cartId;
    //Attributes
    private HashMap<String, String> hooks;
    private HashMap<String, String> orderAttributes;
    private CartAdapter cartAdapter = null;
    private RecyclerView cartRecyclerView = null;
    private LayoutInflater layoutInflater = null;
    float subtotal, paymentAmount, discountAmount;
    private boolean cartInvalid;
    private String cartValidResult;
    private boolean fromPlaceOrder;
    private boolean cartCheckPending;
    private RelativeLayout loadingOverlay;
    private Utility utility;
    PreferenceStore preferenceStore;
    private CartController cartController;

    private boolean hasQuantityLimit;

    private DotProgressBar progressBar;

    boolean discountApplied;
    private boolean buyNowMode;
    long lastClickTime;

    View.OnClickListener clickListener;

    private Bundle savedBundle;
    private LinearLayout footerLayout;
    BroadcastReceiver cartUpdateReceiver;

    /**
     * Builds the local delivery picker. Choosing a new date clears the chosen time, drops the
     * order attribute and asks for that day's time slots. Choosing a time writes "<date> between
     * <slot>" to both the integration value and orderAttributes, keyed by the integration id.
     */
    private View createLocalDeliveryView(final IntegrationsModel integrationsModel){
        View view = layoutInflater.inflate(R.layout.cart_local_delivery, null);
        final CartLocalDeliveryModel deliveryModel = (CartLocalDeliveryModel) integrationsModel.getDetailsObject();
        final EditText dateTxtView = (EditText) view.findViewById(R.id.ui_datepicker_btn);
        final EditText timeTextView = (EditText) view.findViewById(R.id.ui_timepicker_btn);
        final TextInputLayout tiLocalDate = (TextInputLayout) view.findViewById(R.id.ui_datepicker_textinput);
        final TextInputLayout tiLocalTime = (TextInputLayout) view.findViewById(R.id.ui_timePicker_textinput);
        final DotProgressBar flLoadingTime = (DotProgressBar) view.findViewById(R.id.ui_timepicker_btn_progress);

        // Captured once, when the view is built. The picker's starting date is taken from this
        // value, not from later choices.
        final String selectedDisplayDate = deliveryModel.getSelected_display_date();

        if(!TextUtils.isEmpty(selectedDisplayDate)){
            dateTxtView.setText(selectedDisplayDate);
        }

        dateTxtView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                Calendar cal = Calendar.getInstance();
                int year = cal.get(Calendar.YEAR);
                int month = cal.get(Calendar.MONTH);
                int day = cal.get(Calendar.DAY_OF_MONTH);

                if(!TextUtils.isEmpty(selectedDisplayDate)){
                    try{
                        // The display date is stored as year/month/day with a 1-based month, the
                        // same form written by onDateSet below. If parsing fails, the picker
                        // starts at today.
                        String[] dateArray = selectedDisplayDate.split("/");
                        if(dateArray.length == 3){
                            year = Integer.parseInt(dateArray[0]);
                            month = Integer.parseInt(dateArray[1]) - 1;//Need to subtract 1 as index of month starts from zero
                            day = Integer.parseInt(dateArray[2]);
                        }
                    }catch (Exception ex){

                    }
                }

                DatePickerDialog datePickerDialog = new DatePickerDialog(activity, new DatePickerDialog.OnDateSetListener() {

                    @Override
                    public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {

                        String format;
                        Calendar cal = new GregorianCalendar(new Locale("en"));
                        cal.set(view.getYear(), view.getMonth(), view.getDayOfMonth());

                        format = new SimpleDateFormat("MMM", Locale.ENGLISH).format(cal.getTime());
                        String month = format.toString();
                        String displayDate=year+"/"+(monthOfYear+1)+"/"+dayOfMonth;

                        // Only a changed date resets the dependent state. Picking the same date
                        // again leaves the chosen time in place.
                        if(TextUtils.isEmpty(deliveryModel.getSelected_display_date())||!deliveryModel.getSelected_display_date().equals(displayDate)){
                               format = new SimpleDateFormat("EEE", Locale.ENGLISH).format(cal.getTime());
                            String selected_date = format+" "+month +" "+dayOfMonth+" "+year+" ";
                            dateTxtView.setText(displayDate);
                            deliveryModel.setSelected_date(selected_date);
                            deliveryModel.setSelected_display_date(displayDate);
                            Bundle data = new Bundle();
                            data.putString("TAG", getString(R.string.cart));
                            data.putString(getString(R.string.type), "local_delivery");
                            data.putSerializable("local_delivery",integrationsModel);
                            // Asks for the time slots of the new date. Until they arrive, the
                            // loading dots show and the time field stays disabled.
                            navigateTo(59, data);
                            flLoadingTime.setVisibility(View.VISIBLE);
                            timeTextView.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0,0);
                            timeTextView.setText(getString(R.string.select_time_text));
                            timeTextView.setEnabled(false);
                            deliveryModel.setSelected_time("");
                            // Removes the old date-and-time attribute, so a date with no chosen
                            // time is never sent with the order.
                            if(orderAttributes.containsKey(integrationsModel.getId()))
                                orderAttributes.remove(integrationsModel.getId());

                            integrationsModel.setValue("");
                            ArrayList<String> timeListArrayList = deliveryModel.getTimeListArrayList();
                            if(timeListArrayList!=null&&timeListArrayList.size()>0){
                                timeListArrayList.clear();;
                            }
                        }
                    }
                }, year, month, day);
                // Set one second before now, so today stays the earliest day that can be chosen.
                datePickerDialog.getDatePicker().setMinDate(System.currentTimeMillis() - 1000);
                datePickerDialog.show();
            }
        });

        // Set the default time if one exists
        if (!TextUtils.isEmpty(deliveryModel.getSelected_time())) {
            timeTextView.setText(deliveryModel.getSelected_time());
        }

        final ArrayList<String> timeListArrayList = deliveryModel.getTimeListArrayList();
        // The time field can only be used when slots are already loaded.
        if(timeListArrayList!=null&&timeListArrayList.size()>0){
            timeTextView.setEnabled(true);
        }
        else{
            timeTextView.setEnabled(false);
        }

        timeTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Find the index of the selected time in the list of time if one exists
                int selectedIndex = -1;
                if (!TextUtils.isEmpty(deliveryModel.getSelected_time())) {
                    for (int i = 0; i < timeListArrayList.size(); i++) {
                        if (deliveryModel.getSelected_time().equals(timeListArrayList.get(i))) {
                            selectedIndex = i;
                            break;
                        }
                    }
                }

                CharSequence[] timesCharSeq = timeListArrayList.toArray(new CharSequence[timeListArrayList.size()]);

                AlertDialog.Builder builder;
                // Uses the Material alert theme on API 21 and higher. Older versions fall back to
                // the default dialog theme.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    builder = new AlertDialog.Builder(activity, android.R.style.Theme_Material_Light_Dialog_Alert);
                }
                else{
                    builder = new AlertDialog.Builder(activity);
                }

                builder.setSingleChoiceItems(timesCharSeq, selectedIndex, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                        String timeString = timeListArrayList.get(which);
                        // Replaces every "to", so a slot such as "10am to 12pm" is stored as "10am
                        // and 12pm".
                        timeString = timeString.replace("to", "and");
                        if(TextUtils.isEmpty(deliveryModel.getSelected_time())||!timeString.equals(deliveryModel.getSelected_time())){
                            timeTextView.setText(timeString);
                            deliveryModel.setSelected_time(timeString);
                            integrationsModel.setValue(deliveryModel.getSelected_date() + " between " + timeString);
                            orderAttributes.put(integrationsModel.getId(), deliveryModel.getSelected_date() + " between " + timeString);
                            // Clears a validation error shown on the time field once a slot is
                            // chosen.
                            if (!TextUtils.isEmpty(tiLocalTime.getError())) {
                                tiLocalTime.setErrorEnabled(false);
                                tiLocalTime.setError(null);
                                timeTextView.setTextColor(ContextCompat.getColor(activity, R.color.black));
                            }
                        }

                        // Dismiss the dialog after user selects
                        dialog.dismiss();

                    }
                });

                AlertDialog selectTimeDialog = builder.create();
                selectTimeDialog.show();
            }
        });

        return view;
    }

    /**
     * The view's tag is the item position. A missing or negative tag opens no dialog.
     */
    class TagClickListener implements View.OnClickListener {

        @Override
        public void onClick(View view) {

            Integer tag =(Integer) view.getTag();

            if (tag != null && tag >= 0) {
                new CartItemDialog(CartFragment.this, tag).show();
            }

        }

    }

    /**
     * Runs once, after the next layout pass, because the line count and line ends only exist after
     * layout. The listener removes itself so later layouts do not truncate the text again.
     * maxLines 0 keeps one line, a positive value keeps that many lines, and a negative value
     * shows all of str followed by the link.
     */
    public void showTruncatedText(final TextView textView, final int maxLines, final String linkText, final String str, final int limit) {

        // Saves the text from before the first truncation. Later calls never overwrite it.
        if (textView.getTag() == null) {
            textView.setTag(textView.getText());
        }

        ViewTreeObserver vto = textView.getViewTreeObserver();
        vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                ViewTreeObserver obs = textView.getViewTreeObserver();
                obs.removeGlobalOnLayoutListener(this);

                if (maxLines == 0) {

                    int lineEndIndex = textView.getLayout().getLineEnd(0);
                    // Leaves room for the link on the last kept line. For example, a line end of
                    // 40 and a 9-character link keep 32 characters, then a space and the link.
                    String text = textView.getText().subSequence(0, lineEndIndex - linkText.length() + 1) + " " + linkText;
                    textView.setText(text);
                    textView.setMovementMethod(LinkMovementMethod.getInstance());
                    textView.setText(
                            addViewMoreSpan(Html.fromHtml(textView.getText().toString()), textView, maxLines, linkText, str, limit),
                            TextView.BufferType.SPANNABLE);
                } else if (maxLines > 0 && textView.getLineCount() > maxLines) {

                    int lineEndIndex = textView.getLayout().getLineEnd(maxLines - 1);
                    String text = textView.getText().subSequence(0, lineEndIndex - linkText.length() + 1) + " " + linkText;
                    textView.setText(text);
                    textView.setMovementMethod(LinkMovementMethod.getInstance());
                    textView.setText(
                            addViewMoreSpan(Html.fromHtml(textView.getText().toString()), textView, maxLines, linkText, str, limit),
                            TextView.BufferType.SPANNABLE);
                } else if (maxLines > 0 && textView.getLineCount() <= maxLines) {
                    // The text already fits, so no link is added.
                    textView.setText(str);
                } else {

                    String text = str + " " + linkText;
                    textView.setText(text);
                    textView.setMovementMethod(LinkMovementMethod.getInstance());
                    textView.setText(
                            addViewMoreSpan(Html.fromHtml(textView.getText().toString()), textView, maxLines, linkText, str, limit),
                            TextView.BufferType.SPANNABLE);
                }
            }
        });
    }

    /**
     * The clickable span covers the first place linkText occurs in the text. If the body text
     * already contains that wording, the span lands there instead.
     */
    private SpannableStringBuilder addViewMoreSpan(Spanned spanned, final TextView textView, final int maxLines, final String linkText, final String str, final int limit) {
        String strSpan = spanned.toString();
        SpannableStringBuilder ssb = new SpannableStringBuilder(spanned);

        if (strSpan.contains(linkText)) {
            ssb.setSpan(new ClickableSpan() {
                @Override
                public void onClick(View view) {
                    textView.setLayoutParams(textView.getLayoutParams());
                    textView.invalidate();
                    // Toggles between states. A collapsed view expands with -1 and the "view less"
                    // link, and an expanded view collapses back to limit lines with "view more".
                    if (maxLines != -1) {
                        showTruncatedText(textView, -1, getString(R.string.view_less), str, limit);
                    } else {
                        showTruncatedText(textView, limit, getString(R.string.view_more), str, limit);
                    }

                }
            }, strSpan.indexOf(linkText), strSpan.indexOf(linkText) + linkText.length(), 0);

        }
        return ssb;
    }
    private void setupAdapter(Bundle data) {
        AnalyticsLogger.log("CarPg-handleProductOutOfStock");
        try {
            // Acts only on a successful response tagged as the list request. The state is
            // persisted before the adapter is rebuilt in place-order mode.
            if (data.getBoolean("REQUEST_STATUS") && data.containsKey("TAG") && data.getString("TAG").equalsIgnoreCase(getString(R.string.list))) {
                fromPlaceOrder = true;
                persistState();
                cartAdapter = new CartAdapter(fromPlaceOrder);
                cartRecyclerView.setAdapter(cartAdapter);
            }
        } catch (Exception e) {
            new ErrorReportTask(getActivity(), e, ErrorConstants.ERROR_TYPE, ErrorConstants.ERROR_SUBTYPE, this.getClass().getSimpleName()).execute();
        }

    }

    /**
     * With web checkout turned on, the message content is never read. That branch either sends the
     * user to log in or goes on to checkout, and then returns.
     */
    private void handleCartMessage(Message message) {

        try{

            SharedPreferences sharedPref = activity.getSharedPreferences(activity.getPackageName(), Context.MODE_PRIVATE);

            boolean isWebCheckout = sharedPref.getBoolean(getActivity().getString(R.string.tag_isWebCheckout),false);


            //when the checkout behaviour is webcheckout, just setup the cart and check if the user is already logged in


            if(isWebCheckout){

                // Login is forced only when accounts are required and no customer is signed in.
                // The result comes back with request code 304.
                if (utility.getCustomerAccountSettings() != null && utility.getCustomerAccountSettings().equalsIgnoreCase(activity.getString(R.string.required))&&SDKUtility.getCustomer()==null) { //if an account is required but the user hasnt signed in
                    //send to login screen

                    Intent intent = new Intent(activity, LoginActivity.class);
                    intent.putExtra("isFromPlaceOrder", true);

                    intent.putExtra("payment_amount", paymentAmount);

                    //Macros for analytics log
                    intent.putExtra(getString(R.string.tag_analytics_macro_source_screen), getString(R.string.tag_source_screen_place_order));

                    //passing in the hooks to set the correct checkout behaviour
                    if(hooks.containsKey("setCheckoutBehaviourWithAddress")){
                        intent.putExtra("hooks", hooks);
                    }

                    //if order attributes present send them while navigating to login screen
                    if(orderAttributes.size()!=0)
                        intent.putExtra("order_attributes", orderAttributes);

                    //if integrations list present send it to login screen
                    if(integrations!=null&&integrations.size()>0)
                        intent.putExtra(getString(R.string.integrations), integrations);


                    intent.putExtra("is_guest_login", false);
                    startActivityForResult(intent,304);
                    getActivity().overridePendingTransition(R.anim.shopify_right_in, R.anim.shopify_left_out);

                }else{

                    progressBar.setVisibility(View.VISIBLE);
                    loadingOverlay.setVisibility(View.VISIBLE);
                    // 0 is a fully transparent color, so the overlay blocks touches without
                    // dimming the cart.
                    loadingOverlay.setBackgroundColor(0);
                    cartId = sdkUtility.getCart().webUrl;

                    proceedToCheckout();
                }
                return;
            }

            // Outside web checkout, only replies tagged as "validate" are handled. Any other tag
            // just hides the loading state.
            progressBar.setVisibility(View.GONE);
            loadingOverlay.setVisibility(View.GONE);

            Bundle data = message.getData();
            boolean status = data.getBoolean("REQUEST_STATUS");
            String tag = data.getString("TAG");

            if (tag.equalsIgnoreCase(getString(R.string.validate))) {
                if (status) {
                    cartValidResult = data.getString(getString(R.string.cartValid));
                    // The validity result arrives as a string, so it is compared with "true" and
                    // not read as a boolean.
                    if (cartValidResult.equalsIgnoreCase("true")) {


                        loadingOverlay.setVisibility(View.VISIBLE);
                        loadingOverlay.setBackgroundColor(0);

                        if (!buyNowMode) {
                            cartId = "";
                            Bundle data2 = new Bundle();
                            data2.putString("ID", getString(R.string.get_view_type));
                            navigateTo(16, data2);
                        } else {

                            cartId = sdkUtility.getCart().webUrl;
                            if (utility.IsUserLoggedIn() && SDKUtility.getCustomer() != null) {

                                refreshDiscount(true);

                            } else {
                                // Going to login page with cart for checkout
                                if (!MyApplication.getInstance().handleCustomLogin(requireActivity())) {
                                    Intent loginIntent = new Intent(getActivity(), LoginActivity.class);
                                    if (hooks.containsKey("setCheckoutBehaviourWithAddress")) {
                                        loginIntent.putExtra("hooks", hooks);
                                    }
                                    if (orderAttributes.size() != 0)
                                        loginIntent.putExtra("order_attributes", orderAttributes);
                                    loginIntent.putExtra("isFromPlaceOrder", true);
                                    loginIntent.putExtra(getString(R.string.tag_is_from_buy_now), true);
                                    loginIntent.putExtra(getString(R.string.tag_is_subscription_checkout) , true);
                                    loginIntent.putExtra(getString(R.string.tag_analytics_macro_source_screen), getString(R.string.tag_source_screen_place_order));
                                    startActivityForResult(loginIntent, 201);
                                    getActivity().overridePendingTransition(R.anim.shopify_right_in, R.anim.shopify_left_out);
                                }
                            }
                        }
                    } else if (data.containsKey(getString(R.string.message))) {
                        String retryMessage = data.getString(getString(R.string.message));
                        showValidationRetryPopup(retryMessage);
                    }
                } else {
                    // If a cart check is still pending, a failed validation goes on to apply the
                    // discount and shows no retry popup.
                    if (!cartCheckPending) {
                        if (data.containsKey(getString(R.string.message))) {
                            String retryMessage = data.getString(getString(R.string.message));
                            showValidationRetryPopup(retryMessage);
                        }
                    } else {
                        applyDiscountDelayed(true);
                    }

                }
            } // End of tag.equalsIgnoreCase(getString(R.string.validate))
        }catch (Exception e) {

            new ErrorReportTask(getActivity(), e, ErrorConstants.ERROR_TYPE,
                    ErrorConstants.ERROR_SUBTYPE, this.getClass().getSimpleName()).execute();
        }


    }

    /**
     * Checkout is updated first only when the customer has a default address or a checkout already
     * exists. Buy-now mode always drops any existing checkout and goes straight to refreshing the
     * discount.
     */
    private void proceedToCheckout(){

        //checking if the customer address or a checkout is already present
        if(SDKUtility.getCustomer()!=null&&(SDKUtility.getCustomer().defaultAddress!=null||sdkUtility.getCheckoutNew()!=null)){

            //if we are in buy now mode ,then go directly to refresh discount for payment screen
            if(buyNowMode){

                if(sdkUtility.getCheckoutNew()!=null)
                    sdkUtility.clearCheckOut();

                refreshDiscount(false);
                return;
            }

            //otherwise update the checkout first
            CheckoutHelper checkoutHelper = new CheckoutHelper();
            checkoutHelper.updateCheckout(sdkUtility, activity, integrations, orderAttributes, SDKUtility.getCustomer().defaultAddress, new TaskCallback() {
                @Override
                public void onTaskCompleted(Object object) {

                    // Refresh discounts
                    refreshDiscount(false);
                }

                @Override
                public void onTaskFailed(Object object) {
                    progressBar.setVisibility(View.GONE);
                    loadingOverlay.setVisibility(View.GONE);
                    // If updating the checkout fails, the cart is synced through placeOrderRequest
                    // instead.
                    placeOrderRequest(true);
                }
            });
        }else{

            if(buyNowMode){
                if(sdkUtility.getCheckoutNew()!=null)
                    sdkUtility.clearCheckOut();

                refreshDiscount(false);
            }else
                placeOrderRequest(false);
        }

    }

    private void placeOrderRequest(final boolean isDiscountReady){
        // Both outcomes clear the loading state. Only a successful sync goes on to
        // refreshDiscount.
        CartSyncTask cartSyncTask = new CartSyncTask(-1, null, activity.getApplicationContext(), integrations,orderAttributes, "", new TaskCallback() {
            @Override
            public void onTaskCompleted(Object object) {
                progressBar.setVisibility(View.GONE);
                loadingOverlay.setVisibility(View.GONE);
                refreshDiscount(false);
            }

            @Override
            public void onTaskFailed(Object object) {
                progressBar.setVisibility(View.GONE);
                loadingOverlay.setVisibility(View.GONE);
                showErrorMessage(object.toString());

            }
        });
        cartSyncTask.start();
    }

    /**
     * Starts the payment screen with request code 301. Any exception is only printed, so the
     * loading state stays hidden and no screen opens.
     */
    private void openPaymentScreen(boolean is_web_checkout){
        try {


            progressBar.setVisibility(View.GONE);
            loadingOverlay.setVisibility(View.GONE);

            PaymentOptionsModel paymentOptionsModel=new PaymentOptionsModel();
            paymentOptionsModel.setName("Other");
            paymentOptionsModel.setId("other");

            // Set the payment model on the current checkout
            if(!is_web_checkout&&sdkUtility.getCheckoutNew()!=null){

                AppConfig.paymentCompleted=false;
                CartUtils.setPaymentModel(sdkUtility.getCheckoutNew().id,paymentOptionsModel);


            }


            JSONObject paymentObj = new JSONObject();
            paymentObj.put("feature_name", getString(R.string.title_checkout));
            paymentObj.put("container_id", "1");

            JSONObject jsoElement = new JSONObject();

            jsoElement.put("webview_url", sdkUtility.getCart().webUrl);


            // The cart web URL is passed only for web checkout or buy-now mode.
            if (is_web_checkout||buyNowMode)
                paymentObj.put("elements_json", jsoElement);



            Intent paymentScreenIntent = new Intent(getActivity().getApplicationContext(), MainActivityContainer.class);



            paymentScreenIntent.putExtra("feature_details", paymentObj.toString());
            paymentScreenIntent.putExtra("payment_amount", paymentAmount);

            paymentScreenIntent.putExtra("orderId", "0");
            paymentScreenIntent.putExtra(getString(R.string.tag_payment_model), paymentOptionsModel);
            paymentScreenIntent.putExtra(getString(R.string.tag_is_from_buy_now), false);


            startActivityForResult(paymentScreenIntent, 301);
            activity.overridePendingTransition(R.anim.shopify_right_in, R.anim.shopify_left_out);

        }catch (Exception e){
            e.printStackTrace();
        }

    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        try {
            persistState();
            ensureSavedBundle();
        } catch (Exception e) {
            new ErrorReportTask(getActivity(), e, ErrorConstants.ERROR_TYPE, ErrorConstants.ERROR_SUBTYPE, this.getClass().getSimpleName()).execute();
        }
    }

    /**
     * Writes into the savedBundle field. The Bundle passed to onSaveInstanceState is not changed
     * here.
     */
    private void persistState() {
        if (savedBundle == null) {
            savedBundle = new Bundle();
        }
        savedBundle.putBoolean("isFromPlaceOrder", fromPlaceOrder);
        savedBundle.putSerializable("Synclist", cartItems);
    }

    private void ensureSavedBundle() {
        try {
            if (savedBundle == null) {
                savedBundle = new Bundle();
            }
        } catch (Exception e) {
            new ErrorReportTask(getActivity(), e, ErrorConstants.ERROR_TYPE, ErrorConstants.ERROR_SUBTYPE, this.getClass().getSimpleName()).execute();
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // savedInstanceState is null when the fragment is first created. persistState creates a
        // new Bundle in that case.
        this.savedBundle = savedInstanceState;
    }

    @Override
    public void onStop() {
        super.onStop();
        // reset the cartInvalid value when navigating out to any other screen
        cartInvalid = false;

    }

    //Return true if the cart contains item which are out of stock
    private boolean hasOutOfStockItems() {
        boolean hasOutOfStockItems = false;
        try {
            // Logging Check Inventory Called
            AnalyticsLogger.log("CarPg-checkForOutOfStockItems");

            // Reset on every call. It is only set when an item's known stock is below the ordered
            // quantity, and it never changes the return value.
            hasQuantityLimit = false;
            for (int i = 0; i < cartItems.size(); i++) {
                ShoppingCartItem sci = cartItems.get(i);
                Variant product = utility.getVariantByVariantId(sci.getVariant_id(), sci.getProduct().getVariantList());

                // An item not available for sale ends the scan at once, before the quantity rules
                // below run.
                if (!sci.isAvailableForSale()) {//Not available for sale means the product is out of stock
                    hasOutOfStockItems = true;
                    break;
                } else if (sci.getAvailQuantity() != -1 && sci.getAvailQuantity() < sci.getQuantity()) {//If the available quantity is less than what user ordered
                    if (!hasQuantityLimit) {
                        hasQuantityLimit = true;
                    }
                }
                // An available quantity of -1 means stock is not tracked for the item, so it
                // starts as not out of stock.
                boolean compare = sci.getAvailQuantity() == -1 ? false : true;
                if(!product.isQuantityCheck()){
                    compare = false;
                }
                // If the cart was found invalid and the product is of Manage Quantity, then it is  out of stock
                if (cartInvalid && product.isQuantityCheck()) {
                    compare = true;
                }

                // A known stock count overrides both rules above. With cartInvalid set and a
                // quantity-managed product that has 5 in stock, compare still ends false. With 0
                // in stock it ends true.
                if(sci.getAvailQuantity()==0){
                    compare = true;
                }else if(sci.getAvailQuantity()>0){
                    compare = false;
                }

                //for subscription only products we check for selling plan id
                // if the product is subscription only and selling plan id is not found then show the product grey out

                if(TextUtils.isEmpty(sci.getSelling_plan_id())){

                    if(sci.getSubscriptionOnly().equals("1")){
                        compare = true;
                    }
                }

                hasOutOfStockItems = compare;
                if (hasOutOfStockItems) {
                    break;
                }
            }
        } catch (Exception e) {
            new ErrorReportTask(getActivity(), e, ErrorConstants.ERROR_TYPE, ErrorConstants.ERROR_SUBTYPE, this.getClass().getSimpleName()).execute();
        }
        return hasOutOfStockItems;
    }

}
