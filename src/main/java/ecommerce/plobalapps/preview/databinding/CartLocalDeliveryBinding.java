/*
 * Declares the views and a model slot for the cart local-delivery layout, plus static factories
 * that inflate R.layout.cart_local_delivery and return its binding. The concrete subclass that
 * data binding picks for that layout supplies setModel.
 */
package ecommerce.plobalapps.preview.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;

import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.google.android.material.textfield.TextInputLayout;

import ecommerce.plobalapps.preview.R;

import plobalapps.android.baselib.customView.DotProgressBar;
import plobalapps.android.baselib.model.integrations.CartLocalDeliveryModel;

public abstract class CartLocalDeliveryBinding extends ViewDataBinding {

    // Views
    public final EditText editText;
    public final TextInputLayout inputLayout;
    public final TextInputLayout secondInputLayout;
    public final EditText secondEditText;
    public final DotProgressBar progressBar;

    protected CartLocalDeliveryModel model;

    protected CartLocalDeliveryBinding(Object bindingComponent, View root, int localFieldCount
            , EditText editText
            , TextInputLayout inputLayout
            , TextInputLayout secondInputLayout
            , EditText secondEditText
            , DotProgressBar progressBar) {
        super(bindingComponent, root, localFieldCount);
        this.editText = editText;
        this.inputLayout = inputLayout;
        this.secondInputLayout = secondInputLayout;
        this.secondEditText = secondEditText;
        this.progressBar = progressBar;
    }

    public abstract void setModel(CartLocalDeliveryModel model);


    /**
     * Uses the app-wide default binding component, so both overloads behave the same unless a
     * custom default component has been set.
     */
    public static CartLocalDeliveryBinding inflate(LayoutInflater inflater) {
        return inflate(inflater, DataBindingUtil.getDefaultComponent());
    }

    @Deprecated
    public static CartLocalDeliveryBinding inflate(LayoutInflater inflater, Object bindingComponent) {
        // Passes no parent and false for attach, so the root comes back unattached and the caller
        // must add it to a container. The cast fails if the layout resolves to a binding that is
        // not a CartLocalDeliveryBinding.
        return (CartLocalDeliveryBinding)inflateInternal(inflater, R.layout.cart_local_delivery, null, false, bindingComponent);
    }
}
