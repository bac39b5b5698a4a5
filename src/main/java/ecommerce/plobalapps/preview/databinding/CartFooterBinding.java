/*
 * Abstract binding for the cart_footer layout: six final view references, set once by the subclass
 * constructor, plus static factories that either inflate the layout or wrap a view already
 * inflated from it. Each factory funnels into ViewDataBinding.inflateInternal or
 * DataBindingUtil.bind, and the library then picks the concrete subclass for the layout.
 */
package ecommerce.plobalapps.preview.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;
import ecommerce.plobalapps.preview.R;

/**
 * Binding of the cart footer: the recommendation rows' and cart form fields' containers, the gift-card
 * row with its divider and the price rows.
 */
public abstract class CartFooterBinding extends ViewDataBinding {

    @NonNull
    public final LinearLayout footerContainer;

    @NonNull
    public final View giftCardDivider;

    @NonNull
    public final RelativeLayout giftCardLayout;

    @NonNull
    public final LinearLayout integrationsContainer;

    @NonNull
    public final LinearLayout integrationsLayout;

    @NonNull
    public final RelativeLayout priceLayout;

    protected CartFooterBinding(Object bindingComponent, View root, int localFieldCount
            , LinearLayout footerContainer
            , View giftCardDivider
            , RelativeLayout giftCardLayout
            , LinearLayout integrationsContainer
            , LinearLayout integrationsLayout
            , RelativeLayout priceLayout) {
        super(bindingComponent, root, localFieldCount);
        this.footerContainer = footerContainer;
        this.giftCardDivider = giftCardDivider;
        this.giftCardLayout = giftCardLayout;
        this.integrationsContainer = integrationsContainer;
        this.integrationsLayout = integrationsLayout;
        this.priceLayout = priceLayout;
    }

    @NonNull
    public static CartFooterBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root,
            boolean attachToRoot) {
        // Delegates with DataBindingUtil's default component, which stays null unless the app
        // installs one.
        return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }

    @NonNull
    @Deprecated
    public static CartFooterBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root,
            boolean attachToRoot, @Nullable Object component) {
        // When root is not null, its layout params apply to the inflated root, and attachToRoot
        // true also adds the view to it. component must be null or a DataBindingComponent.
        return ViewDataBinding.<CartFooterBinding>inflateInternal(inflater, R.layout.cart_footer, root, attachToRoot, component);
    }

    @NonNull
    public static CartFooterBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, DataBindingUtil.getDefaultComponent());
    }

    @NonNull
    @Deprecated
    public static CartFooterBinding inflate(@NonNull LayoutInflater inflater, @Nullable Object component) {
        // Inflates with no parent and unattached, so the root has no parent layout params until it
        // is added to a ViewGroup.
        return ViewDataBinding.<CartFooterBinding>inflateInternal(inflater, R.layout.cart_footer, null, false, component);
    }

    public static CartFooterBinding bind(@NonNull View view) {
        return bind(view, DataBindingUtil.getDefaultComponent());
    }

    @Deprecated
    public static CartFooterBinding bind(@NonNull View view, @Nullable Object component) {
        // If view already has a binding, that one is returned. A non-null component of any type
        // other than DataBindingComponent throws ClassCastException at this cast.
        return (CartFooterBinding) DataBindingUtil.bind(view, (androidx.databinding.DataBindingComponent) component);
    }
}
