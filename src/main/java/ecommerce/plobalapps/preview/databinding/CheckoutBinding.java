/*
 * Abstract binding for the activity_single_page layout: 77 final fields, all set once in the
 * constructor, plus static inflate and bind factories that hand off to the data binding library.
 * Because the fields are final, a binding never switches to other views, and a freshly inflated
 * layout needs a new binding. The constructor's parameters and the fields share one alphabetical
 * order, and each parameter is stored under the field of the same name. The factories offer only
 * the root-taking inflate form and bind, with no parentless inflate.
 */
package ecommerce.plobalapps.preview.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;
import ecommerce.plobalapps.preview.R;
import plobalapps.android.baselib.customView.DotProgressBar;
import plobalapps.android.baselib.customView.FlowLayout;

/**
 * Base binding of the one-page checkout layout (activity_single_page): a field per view with an
 * id, named after the id. The toolbar include is bound as a CustomToolbarBinding, null when the
 * layout has none. CheckoutOnePageBinding finds the views and passes them in this order.
 */
public abstract class CheckoutBinding extends ViewDataBinding {

    /**
     * Fields are declared alphabetically by name, in the same order as the constructor's
     * parameters. Keep the two lists in step when a view is added or removed, or every later
     * argument shifts.
     */
    @NonNull
    public final ImageView addressBillingSelectedAddressEditImageView;

    @NonNull
    public final TextView addressBillingSelectedAddressTextview;

    @NonNull
    public final TextView addressBillingSelectedAddressTextviewName;

    @NonNull
    public final RelativeLayout addressBillingSelectedAddressTitleRelative;

    @NonNull
    public final ImageView addressShippingSelectedAddressAddImageView;

    @NonNull
    public final ImageView addressShippingSelectedAddressEditImageView;

    @NonNull
    public final RelativeLayout addressShippingSelectedAddressRelativeLayout;

    @NonNull
    public final TextView addressShippingSelectedAddressTextview;

    @NonNull
    public final TextView addressShippingSelectedAddressTextviewName;

    @NonNull
    public final RelativeLayout addressShippingSelectedAddressTitleRelative;

    @NonNull
    public final TextView addressShippingSelectedAddressTitleTextview;

    @NonNull
    public final ImageView addressShippingSelectedRateEditImageView;

    /**
     * One of two DotProgressBar fields; the other is checkoutConfirmButtonProgrssBar.
     */
    @NonNull
    public final DotProgressBar addressShippingSelectedRateProgressBar;

    @NonNull
    public final RelativeLayout addressShippingSelectedRateRelativeLayout;

    @NonNull
    public final TextView addressShippingSelectedRateTextview;

    @NonNull
    public final RelativeLayout addressShippingSelectedRateTitleRelative;

    @NonNull
    public final TextView addressShippingSelectedRateTitleTextview;

    @NonNull
    public final TextView addressShippingSelectedRateValueTextview;

    @NonNull
    public final LinearLayout billingAddress;

    /**
     * Typed as TextView, not Button, so a cast to Button fails.
     */
    @NonNull
    public final TextView btnMyprofileLogin;

    @NonNull
    public final ImageView cardImageView;

    /**
     * The only Button field. Button extends TextView, so text and enabled state are set on it with
     * the usual TextView and View calls.
     */
    @NonNull
    public final Button checkoutConfirmButton;

    @NonNull
    public final DotProgressBar checkoutConfirmButtonProgrssBar;

    /**
     * A plain View, so only View methods such as setVisibility apply to it.
     */
    @NonNull
    public final View checkoutHeaderDivider;

    @NonNull
    public final ImageView creditCardBillingSameShippingImage;

    @NonNull
    public final RelativeLayout creditCardBillingSameShippingRelativeLayout;

    @NonNull
    public final TextView creditCardBillingSameShippingTextView;

    /**
     * Typed as TextView, like offersDivider further down.
     */
    @NonNull
    public final TextView divderPayment;

    @NonNull
    public final RelativeLayout freeOrderRateRelativeLayout;

    @NonNull
    public final TextView freeOrderRateTxtview;

    @NonNull
    public final ImageView iconAddressSelected;

    @NonNull
    public final ImageView imgCoupancode;

    @NonNull
    public final ImageView imgCouponSelect;

    @NonNull
    public final ImageView imgGiftcard;

    @NonNull
    public final ImageView imgGiftcardSelect;

    @NonNull
    public final LinearLayout layoutAddress;

    @NonNull
    public final RelativeLayout layoutCouponCode;

    @NonNull
    public final RelativeLayout layoutGiftCard;

    @NonNull
    public final RelativeLayout layoutOrderSummary;

    @NonNull
    public final LinearLayout layoutPaymentView;

    @NonNull
    public final RelativeLayout layoutShippingRate;

    @NonNull
    public final RelativeLayout layoutShoppingCartRelativeLayout;

    @NonNull
    public final RelativeLayout line1;

    @NonNull
    public final TextView offersDivider;

    @NonNull
    public final ImageView paymentAddImageView;

    @NonNull
    public final ImageView paymentCardEditImageView;

    @NonNull
    public final FlowLayout paymentOptionsGiftCardFlowLayout;

    @NonNull
    public final TextView paymentTextviewName;

    @NonNull
    public final RelativeLayout paymentTitleRelative;

    @NonNull
    public final TextView paymentTitleTextview;

    @NonNull
    public final ImageView placeImageView;

    /**
     * A RelativeLayout, not a progress widget, so it is shown or hidden through View methods such
     * as setVisibility.
     */
    @NonNull
    public final RelativeLayout progressBarMain;

    /**
     * A RecyclerView lays out nothing until a LayoutManager and an adapter are set. This class
     * sets neither, so the code using the binding must.
     */
    @NonNull
    public final RecyclerView shippingRatesListRecylerView;

    @NonNull
    public final TextView shoppingCartAppliedCouponCodeSuccessStatusTv;

    @NonNull
    public final TextView shoppingCartAppliedCouponCodeTitleTv;

    @NonNull
    public final TextView shoppingCartAppliedCouponCodeTv;

    @NonNull
    public final RelativeLayout shoppingCartAppliedCouponView;

    @NonNull
    public final TextView singleCheckoutStatusbarItemCountTextview;

    @NonNull
    public final TextView singleCheckoutStatusbarTotalTextview;

    /**
     * Typed as ConstraintLayout whatever its name says. Casting it to RelativeLayout, or its
     * children's layout params to RelativeLayout.LayoutParams, fails.
     */
    @NonNull
    public final ConstraintLayout singlePageCheckoutStatusbarPriceRelativeLayout;

    @NonNull
    public final RelativeLayout summaryDiscountRelativeLayout;

    @NonNull
    public final TextView summaryDiscountTitleTextview;

    /**
     * The second RecyclerView, which needs the same LayoutManager and adapter setup as
     * shippingRatesListRecylerView.
     */
    @NonNull
    public final RecyclerView summaryLineItemRecyclerview;

    @NonNull
    public final RelativeLayout summaryLineItemRelativeLayout;

    @NonNull
    public final TextView summaryLineItemTitleTextview;

    @NonNull
    public final LinearLayout summaryOrderDetailsItemsLinearLayout;

    @NonNull
    public final RelativeLayout summaryOrderDetailsRelativeLayout;

    @NonNull
    public final RelativeLayout summaryOrderDetailsTitleRelative;

    @NonNull
    public final TextView summaryOrderDetailsTitleTextview;

    @NonNull
    public final RelativeLayout summaryOrderDetailsTotalRelativeLayout;

    @NonNull
    public final TextView summaryOrderDetailsTotalTextView;

    @NonNull
    public final TextView summaryOrderDetailsTotalValueTextView;

    @NonNull
    public final TextView textViewProfileLogin;

    @Nullable
    public final CustomToolbarBinding toolbarOnepage;

    @NonNull
    public final TextView txtviewCouponcode;

    @NonNull
    public final TextView txtviewGiftcard;

    @NonNull
    public final LinearLayout viewEmpty;

    /**
     * localFieldCount goes to ViewDataBinding to size its observed-field slots. The 77 views
     * follow the field order, and many share a type: more than twenty are TextViews. For example,
     * addressBillingSelectedAddressTextview comes right before
     * addressBillingSelectedAddressTextviewName, and passing those two the other way round
     * compiles and puts each text in the other view without any error.
     */
    protected CheckoutBinding(Object bindingComponent, View root, int localFieldCount
            , ImageView addressBillingSelectedAddressEditImageView
            , TextView addressBillingSelectedAddressTextview
            , TextView addressBillingSelectedAddressTextviewName
            , RelativeLayout addressBillingSelectedAddressTitleRelative
            , ImageView addressShippingSelectedAddressAddImageView
            , ImageView addressShippingSelectedAddressEditImageView
            , RelativeLayout addressShippingSelectedAddressRelativeLayout
            , TextView addressShippingSelectedAddressTextview
            , TextView addressShippingSelectedAddressTextviewName
            , RelativeLayout addressShippingSelectedAddressTitleRelative
            , TextView addressShippingSelectedAddressTitleTextview
            , ImageView addressShippingSelectedRateEditImageView
            , DotProgressBar addressShippingSelectedRateProgressBar
            , RelativeLayout addressShippingSelectedRateRelativeLayout
            , TextView addressShippingSelectedRateTextview
            , RelativeLayout addressShippingSelectedRateTitleRelative
            , TextView addressShippingSelectedRateTitleTextview
            , TextView addressShippingSelectedRateValueTextview
            , LinearLayout billingAddress
            , TextView btnMyprofileLogin
            , ImageView cardImageView
            , Button checkoutConfirmButton
            , DotProgressBar checkoutConfirmButtonProgrssBar
            , View checkoutHeaderDivider
            , ImageView creditCardBillingSameShippingImage
            , RelativeLayout creditCardBillingSameShippingRelativeLayout
            , TextView creditCardBillingSameShippingTextView
            , TextView divderPayment
            , RelativeLayout freeOrderRateRelativeLayout
            , TextView freeOrderRateTxtview
            , ImageView iconAddressSelected
            , ImageView imgCoupancode
            , ImageView imgCouponSelect
            , ImageView imgGiftcard
            , ImageView imgGiftcardSelect
            , LinearLayout layoutAddress
            , RelativeLayout layoutCouponCode
            , RelativeLayout layoutGiftCard
            , RelativeLayout layoutOrderSummary
            , LinearLayout layoutPaymentView
            , RelativeLayout layoutShippingRate
            , RelativeLayout layoutShoppingCartRelativeLayout
            , RelativeLayout line1
            , TextView offersDivider
            , ImageView paymentAddImageView
            , ImageView paymentCardEditImageView
            , FlowLayout paymentOptionsGiftCardFlowLayout
            , TextView paymentTextviewName
            , RelativeLayout paymentTitleRelative
            , TextView paymentTitleTextview
            , ImageView placeImageView
            , RelativeLayout progressBarMain
            , RecyclerView shippingRatesListRecylerView
            , TextView shoppingCartAppliedCouponCodeSuccessStatusTv
            , TextView shoppingCartAppliedCouponCodeTitleTv
            , TextView shoppingCartAppliedCouponCodeTv
            , RelativeLayout shoppingCartAppliedCouponView
            , TextView singleCheckoutStatusbarItemCountTextview
            , TextView singleCheckoutStatusbarTotalTextview
            , ConstraintLayout singlePageCheckoutStatusbarPriceRelativeLayout
            , RelativeLayout summaryDiscountRelativeLayout
            , TextView summaryDiscountTitleTextview
            , RecyclerView summaryLineItemRecyclerview
            , RelativeLayout summaryLineItemRelativeLayout
            , TextView summaryLineItemTitleTextview
            , LinearLayout summaryOrderDetailsItemsLinearLayout
            , RelativeLayout summaryOrderDetailsRelativeLayout
            , RelativeLayout summaryOrderDetailsTitleRelative
            , TextView summaryOrderDetailsTitleTextview
            , RelativeLayout summaryOrderDetailsTotalRelativeLayout
            , TextView summaryOrderDetailsTotalTextView
            , TextView summaryOrderDetailsTotalValueTextView
            , TextView textViewProfileLogin
            , CustomToolbarBinding toolbarOnepage
            , TextView txtviewCouponcode
            , TextView txtviewGiftcard
            , LinearLayout viewEmpty) {
        super(bindingComponent, root, localFieldCount);
        // Each view is stored as passed, with no null check, so the @NonNull marks hold only if
        // the caller supplies real views.
        this.addressBillingSelectedAddressEditImageView = addressBillingSelectedAddressEditImageView;
        this.addressBillingSelectedAddressTextview = addressBillingSelectedAddressTextview;
        this.addressBillingSelectedAddressTextviewName = addressBillingSelectedAddressTextviewName;
        this.addressBillingSelectedAddressTitleRelative = addressBillingSelectedAddressTitleRelative;
        this.addressShippingSelectedAddressAddImageView = addressShippingSelectedAddressAddImageView;
        this.addressShippingSelectedAddressEditImageView = addressShippingSelectedAddressEditImageView;
        this.addressShippingSelectedAddressRelativeLayout = addressShippingSelectedAddressRelativeLayout;
        this.addressShippingSelectedAddressTextview = addressShippingSelectedAddressTextview;
        this.addressShippingSelectedAddressTextviewName = addressShippingSelectedAddressTextviewName;
        this.addressShippingSelectedAddressTitleRelative = addressShippingSelectedAddressTitleRelative;
        this.addressShippingSelectedAddressTitleTextview = addressShippingSelectedAddressTitleTextview;
        this.addressShippingSelectedRateEditImageView = addressShippingSelectedRateEditImageView;
        this.addressShippingSelectedRateProgressBar = addressShippingSelectedRateProgressBar;
        this.addressShippingSelectedRateRelativeLayout = addressShippingSelectedRateRelativeLayout;
        this.addressShippingSelectedRateTextview = addressShippingSelectedRateTextview;
        this.addressShippingSelectedRateTitleRelative = addressShippingSelectedRateTitleRelative;
        this.addressShippingSelectedRateTitleTextview = addressShippingSelectedRateTitleTextview;
        this.addressShippingSelectedRateValueTextview = addressShippingSelectedRateValueTextview;
        this.billingAddress = billingAddress;
        this.btnMyprofileLogin = btnMyprofileLogin;
        this.cardImageView = cardImageView;
        this.checkoutConfirmButton = checkoutConfirmButton;
        this.checkoutConfirmButtonProgrssBar = checkoutConfirmButtonProgrssBar;
        this.checkoutHeaderDivider = checkoutHeaderDivider;
        this.creditCardBillingSameShippingImage = creditCardBillingSameShippingImage;
        this.creditCardBillingSameShippingRelativeLayout = creditCardBillingSameShippingRelativeLayout;
        this.creditCardBillingSameShippingTextView = creditCardBillingSameShippingTextView;
        this.divderPayment = divderPayment;
        this.freeOrderRateRelativeLayout = freeOrderRateRelativeLayout;
        this.freeOrderRateTxtview = freeOrderRateTxtview;
        this.iconAddressSelected = iconAddressSelected;
        this.imgCoupancode = imgCoupancode;
        this.imgCouponSelect = imgCouponSelect;
        this.imgGiftcard = imgGiftcard;
        this.imgGiftcardSelect = imgGiftcardSelect;
        this.layoutAddress = layoutAddress;
        this.layoutCouponCode = layoutCouponCode;
        this.layoutGiftCard = layoutGiftCard;
        this.layoutOrderSummary = layoutOrderSummary;
        this.layoutPaymentView = layoutPaymentView;
        this.layoutShippingRate = layoutShippingRate;
        this.layoutShoppingCartRelativeLayout = layoutShoppingCartRelativeLayout;
        this.line1 = line1;
        this.offersDivider = offersDivider;
        this.paymentAddImageView = paymentAddImageView;
        this.paymentCardEditImageView = paymentCardEditImageView;
        this.paymentOptionsGiftCardFlowLayout = paymentOptionsGiftCardFlowLayout;
        this.paymentTextviewName = paymentTextviewName;
        this.paymentTitleRelative = paymentTitleRelative;
        this.paymentTitleTextview = paymentTitleTextview;
        this.placeImageView = placeImageView;
        this.progressBarMain = progressBarMain;
        this.shippingRatesListRecylerView = shippingRatesListRecylerView;
        this.shoppingCartAppliedCouponCodeSuccessStatusTv = shoppingCartAppliedCouponCodeSuccessStatusTv;
        this.shoppingCartAppliedCouponCodeTitleTv = shoppingCartAppliedCouponCodeTitleTv;
        this.shoppingCartAppliedCouponCodeTv = shoppingCartAppliedCouponCodeTv;
        this.shoppingCartAppliedCouponView = shoppingCartAppliedCouponView;
        this.singleCheckoutStatusbarItemCountTextview = singleCheckoutStatusbarItemCountTextview;
        this.singleCheckoutStatusbarTotalTextview = singleCheckoutStatusbarTotalTextview;
        this.singlePageCheckoutStatusbarPriceRelativeLayout = singlePageCheckoutStatusbarPriceRelativeLayout;
        this.summaryDiscountRelativeLayout = summaryDiscountRelativeLayout;
        this.summaryDiscountTitleTextview = summaryDiscountTitleTextview;
        this.summaryLineItemRecyclerview = summaryLineItemRecyclerview;
        this.summaryLineItemRelativeLayout = summaryLineItemRelativeLayout;
        this.summaryLineItemTitleTextview = summaryLineItemTitleTextview;
        this.summaryOrderDetailsItemsLinearLayout = summaryOrderDetailsItemsLinearLayout;
        this.summaryOrderDetailsRelativeLayout = summaryOrderDetailsRelativeLayout;
        this.summaryOrderDetailsTitleRelative = summaryOrderDetailsTitleRelative;
        this.summaryOrderDetailsTitleTextview = summaryOrderDetailsTitleTextview;
        this.summaryOrderDetailsTotalRelativeLayout = summaryOrderDetailsTotalRelativeLayout;
        this.summaryOrderDetailsTotalTextView = summaryOrderDetailsTotalTextView;
        this.summaryOrderDetailsTotalValueTextView = summaryOrderDetailsTotalValueTextView;
        this.textViewProfileLogin = textViewProfileLogin;
        // Unlike the other parameters, this one is declared nullable, so null is stored as is.
        this.toolbarOnepage = toolbarOnepage;
        this.txtviewCouponcode = txtviewCouponcode;
        this.txtviewGiftcard = txtviewGiftcard;
        this.viewEmpty = viewEmpty;
    }

    @NonNull
    public static CheckoutBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root,
            boolean attachToRoot) {
        // Uses DataBindingUtil's default component, which is null unless the app installed one.
        return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }

    @NonNull
    @Deprecated
    public static CheckoutBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root,
            boolean attachToRoot, @Nullable Object component) {
        // With a non-null root, the inflated root takes root's layout params and, if attachToRoot
        // is true, is added to root. component must be null or a DataBindingComponent.
        return ViewDataBinding.<CheckoutBinding>inflateInternal(inflater, R.layout.activity_single_page, root, attachToRoot, component);
    }

    public static CheckoutBinding bind(@NonNull View view) {
        // With no parentless inflate overload, this is the way to bind a view inflated elsewhere
        // from this layout. It delegates with the default component.
        return bind(view, DataBindingUtil.getDefaultComponent());
    }

    @Deprecated
    public static CheckoutBinding bind(@NonNull View view, @Nullable Object component) {
        // Returns the binding already stored on view if one exists. A non-null component of any
        // other type throws ClassCastException at this cast.
        return (CheckoutBinding) DataBindingUtil.bind(view, (androidx.databinding.DataBindingComponent) component);
    }
}
