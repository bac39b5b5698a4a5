/*
 * Holds typed references to 38 views of the fragment_order_confirmation layout, so callers can
 * reach them directly. The static inflate methods inflate that layout through
 * ViewDataBinding.inflateInternal and cast the result to this type. A subclass constructor
 * supplies every view once, and each view is stored in a final field. After construction, these
 * references stay fixed to the hierarchy the binding was created with.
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
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;

import ecommerce.plobalapps.preview.R;

import plobalapps.android.baselib.customView.DotProgressBar;

/**
 * Abstract, so the views have to come from a subclass; OrderConfirmationBindingImpl passes them
 * from its mapped-view array.
 */
public abstract class OrderConfirmationBinding extends ViewDataBinding {

    /**
     * The two buttons come from slots 34 and 35 of the Impl's mapped views, which hold the ids
     * btn_continue_shopping and btn_order.
     */
    @NonNull
    public final Button btnContinueShopping;

    @NonNull
    public final Button btnOrder;

    @NonNull
    public final TextView discount;

    @NonNull
    public final ImageView expandArrow;

    @NonNull
    public final LinearLayout frameGift;

    /**
     * headerSubtotal and headerSubtotal1 are separate views, filled from slots 5 and 6 (ids
     * header_subtotal and header_subtotal1), so a change to one leaves the other untouched.
     */
    @NonNull
    public final TextView headerSubtotal;

    @NonNull
    public final TextView headerSubtotal1;

    @NonNull
    public final ImageView imgCard;

    @NonNull
    public final ImageView imgRight;

    @NonNull
    public final TextView lblBillingAddress;

    @NonNull
    public final TextView lblShippingAddress;

    @NonNull
    public final TextView lblShippingMethod;

    @NonNull
    public final LinearLayout llCustomerDetails;

    @NonNull
    public final LinearLayout lnrMain;

    @NonNull
    public final LinearLayout lnrOrderhistory;

    @NonNull
    public final LinearLayout lnrRecommendation;

    /**
     * A DotProgressBar from the plobalapps base library, taken from slot 1, the first slot after
     * the root.
     */
    @NonNull
    public final DotProgressBar progressBar;

    /**
     * Filled from slot 8 (id recy_order_item); this binding sets no adapter on it, so callers must
     * attach one before rows can appear.
     */
    @NonNull
    public final RecyclerView recyOrderItem;

    @NonNull
    public final RelativeLayout relDisc;

    @NonNull
    public final RelativeLayout relShipping;

    @NonNull
    public final TextView subTotal;

    @NonNull
    public final RelativeLayout taxLay;

    @NonNull
    public final TextView txtBillingAddress;

    @NonNull
    public final TextView txtCard;

    @NonNull
    public final TextView txtContactInfo;

    @NonNull
    public final TextView txtContactUs;

    @NonNull
    public final TextView txtHideShow;

    @NonNull
    public final TextView txtNeedHelp;

    @NonNull
    public final TextView txtOrder;

    @NonNull
    public final TextView txtOrderConfirm;

    @NonNull
    public final TextView txtPayMethod;

    @NonNull
    public final TextView txtShipping;

    @NonNull
    public final TextView txtShippingAddress;

    @NonNull
    public final TextView txtShippingMethod;

    @NonNull
    public final TextView txtTax;

    @NonNull
    public final TextView txtThankYou;

    @NonNull
    public final TextView txtTotal;

    @NonNull
    public final TextView txtTotalAmntDeduction;

    /**
     * Each argument is stored in the field at the same position in this alphabetical parameter
     * list, not in slot order. If a caller swaps two views of compatible types, they silently land
     * in the wrong fields. localFieldCount is the number of observable fields the subclass tracks,
     * and the Impl passes 0.
     */
    protected OrderConfirmationBinding(Object bindingComponent, View root, int localFieldCount, Button btnContinueShopping,
                                       Button btnOrder, TextView discount, ImageView expandArrow, LinearLayout frameGift,
                                       TextView headerSubtotal, TextView headerSubtotal1, ImageView imgCard, ImageView imgRight,
                                       TextView lblBillingAddress, TextView lblShippingAddress, TextView lblShippingMethod,
                                       LinearLayout llCustomerDetails, LinearLayout lnrMain, LinearLayout lnrOrderhistory,
                                       LinearLayout lnrRecommendation, DotProgressBar progressBar, RecyclerView recyOrderItem,
                                       RelativeLayout relDisc, RelativeLayout relShipping, TextView subTotal, RelativeLayout taxLay,
                                       TextView txtBillingAddress, TextView txtCard, TextView txtContactInfo, TextView txtContactUs,
                                       TextView txtHideShow, TextView txtNeedHelp, TextView txtOrder, TextView txtOrderConfirm,
                                       TextView txtPayMethod, TextView txtShipping, TextView txtShippingAddress, TextView txtShippingMethod,
                                       TextView txtTax, TextView txtThankYou, TextView txtTotal, TextView txtTotalAmntDeduction) {
        // Java requires the base constructor to run first with the component, root and
        // observed-field count. Only then is each final view field assigned, exactly once.
        super(bindingComponent, root, localFieldCount);
        this.btnContinueShopping = btnContinueShopping;
        this.btnOrder = btnOrder;
        this.discount = discount;
        this.expandArrow = expandArrow;
        this.frameGift = frameGift;
        this.headerSubtotal = headerSubtotal;
        this.headerSubtotal1 = headerSubtotal1;
        this.imgCard = imgCard;
        this.imgRight = imgRight;
        this.lblBillingAddress = lblBillingAddress;
        this.lblShippingAddress = lblShippingAddress;
        this.lblShippingMethod = lblShippingMethod;
        this.llCustomerDetails = llCustomerDetails;
        this.lnrMain = lnrMain;
        this.lnrOrderhistory = lnrOrderhistory;
        this.lnrRecommendation = lnrRecommendation;
        this.progressBar = progressBar;
        this.recyOrderItem = recyOrderItem;
        this.relDisc = relDisc;
        this.relShipping = relShipping;
        this.subTotal = subTotal;
        this.taxLay = taxLay;
        this.txtBillingAddress = txtBillingAddress;
        this.txtCard = txtCard;
        this.txtContactInfo = txtContactInfo;
        this.txtContactUs = txtContactUs;
        this.txtHideShow = txtHideShow;
        this.txtNeedHelp = txtNeedHelp;
        this.txtOrder = txtOrder;
        this.txtOrderConfirm = txtOrderConfirm;
        this.txtPayMethod = txtPayMethod;
        this.txtShipping = txtShipping;
        this.txtShippingAddress = txtShippingAddress;
        this.txtShippingMethod = txtShippingMethod;
        this.txtTax = txtTax;
        this.txtThankYou = txtThankYou;
        this.txtTotal = txtTotal;
        this.txtTotalAmntDeduction = txtTotalAmntDeduction;
    }

    /**
     * Convenience overload that takes the default DataBindingComponent from DataBindingUtil and
     * delegates to the four-argument form. When attachToRoot is false, the returned root is not
     * added to root.
     */
    @NonNull
    public static OrderConfirmationBinding inflate(@NonNull LayoutInflater inflater,
                                                   @Nullable ViewGroup root, boolean attachToRoot) {
        return inflate(inflater, root, attachToRoot,
                androidx.databinding.DataBindingUtil.getDefaultComponent());
    }

    /**
     * Inflates R.layout.fragment_order_confirmation and casts the result to this type. The cast
     * succeeds only while that layout resolves to a binding of this type; otherwise it throws
     * ClassCastException. The method is marked deprecated, which points callers to the
     * three-argument overload.
     */
    @Deprecated
    @NonNull
    public static OrderConfirmationBinding inflate(@NonNull LayoutInflater inflater,
                                                   @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
        return (OrderConfirmationBinding) ViewDataBinding.inflateInternal(inflater, R.layout.fragment_order_confirmation,
                root, attachToRoot, component);
    }

}
