/*
 * Holds typed references to the identified views of the shopping_cart_page_36 cart screen, along
 * with two nested bindings, and offers static factories that inflate that layout or bind a view
 * that is already inflated. Both inflate overloads and bind always use DataBindingUtil's default
 * component; none of them accepts a different one. The abstract class declares no setters or
 * variables, so it only exposes views. A subclass builds it by passing each view to the protected
 * constructor, which stores them once in final fields.
 */
package ecommerce.plobalapps.preview.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.widget.NestedScrollView;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;
import ecommerce.plobalapps.preview.R;
import plobalapps.android.baselib.customView.DotProgressBar;

/**
 * Binding of the shopping_cart_page_36 layout.
 */
public abstract class FragmentCartBinding extends ViewDataBinding {

    @NonNull
    public final LinearLayout aboveLineItemsContainer;

    @NonNull
    public final LinearLayout aboveTotalContainer;

    @NonNull
    public final RelativeLayout bottomBar;

    @NonNull
    public final LinearLayout cartContent;

    @NonNull
    public final LinearLayout cartIntegrationsLayout;

    @NonNull
    public final RecyclerView cartRecyclerView;

    @NonNull
    public final Button checkoutButton;

    @NonNull
    public final RelativeLayout checkoutLayout;

    @NonNull
    public final DotProgressBar checkoutProgress;

    /**
     * Typed as plain View, like emptyGroup, errorGroup, loadingGroup and retryGroup, so only View
     * methods are reachable on it without a cast.
     */
    @NonNull
    public final View contentGroup;

    @NonNull
    public final View dividerView;

    @NonNull
    public final RelativeLayout emptyCartLayout;

    @NonNull
    public final View emptyGroup;

    @NonNull
    public final RelativeLayout errorContainer;

    @NonNull
    public final View errorGroup;

    /**
     * A binding rather than a view: reach its views through its own fields, or the whole subtree
     * through getRoot().
     */
    @NonNull
    public final CartErrorLayoutBinding errorLayout;

    /**
     * A nested binding like errorLayout, so visibility or layout changes for the whole footer go
     * through footer.getRoot().
     */
    @NonNull
    public final CartFooterBinding footer;

    @NonNull
    public final RelativeLayout integrationErrorLayout;

    @NonNull
    public final DotProgressBar integrationProgress;

    @NonNull
    public final TextView itemsCountText;

    @NonNull
    public final FrameLayout loaderLayout;

    @NonNull
    public final View loadingGroup;

    @NonNull
    public final NestedScrollView nestedScrollView;

    @NonNull
    public final RelativeLayout overlayLayout;

    @NonNull
    public final View retryGroup;

    @NonNull
    public final RelativeLayout summaryLayout;

    @NonNull
    public final RelativeLayout topMessageLayout;

    @NonNull
    public final TextView topMessageText;

    @NonNull
    public final RelativeLayout totalLayout;

    @NonNull
    public final TextView totalText;

    /**
     * Arguments are positional in the fields' alphabetical order, and many share a type: nine
     * RelativeLayouts, four LinearLayouts, six plain Views, three TextViews and two
     * DotProgressBars. Swapping two arguments of the same type therefore still compiles but wires
     * each field to the other's view, so any added view must be inserted at its alphabetical
     * position in both the list and the assignments.
     */
    protected FragmentCartBinding(Object bindingComponent, View root, int localFieldCount
            , LinearLayout aboveLineItemsContainer
            , LinearLayout aboveTotalContainer
            , RelativeLayout bottomBar
            , LinearLayout cartContent
            , LinearLayout cartIntegrationsLayout
            , RecyclerView cartRecyclerView
            , Button checkoutButton
            , RelativeLayout checkoutLayout
            , DotProgressBar checkoutProgress
            , View contentGroup
            , View dividerView
            , RelativeLayout emptyCartLayout
            , View emptyGroup
            , RelativeLayout errorContainer
            , View errorGroup
            , CartErrorLayoutBinding errorLayout
            , CartFooterBinding footer
            , RelativeLayout integrationErrorLayout
            , DotProgressBar integrationProgress
            , TextView itemsCountText
            , FrameLayout loaderLayout
            , View loadingGroup
            , NestedScrollView nestedScrollView
            , RelativeLayout overlayLayout
            , View retryGroup
            , RelativeLayout summaryLayout
            , RelativeLayout topMessageLayout
            , TextView topMessageText
            , RelativeLayout totalLayout
            , TextView totalText) {
        super(bindingComponent, root, localFieldCount);
        this.aboveLineItemsContainer = aboveLineItemsContainer;
        this.aboveTotalContainer = aboveTotalContainer;
        this.bottomBar = bottomBar;
        this.cartContent = cartContent;
        this.cartIntegrationsLayout = cartIntegrationsLayout;
        this.cartRecyclerView = cartRecyclerView;
        this.checkoutButton = checkoutButton;
        this.checkoutLayout = checkoutLayout;
        this.checkoutProgress = checkoutProgress;
        this.contentGroup = contentGroup;
        this.dividerView = dividerView;
        this.emptyCartLayout = emptyCartLayout;
        this.emptyGroup = emptyGroup;
        this.errorContainer = errorContainer;
        this.errorGroup = errorGroup;
        this.errorLayout = errorLayout;
        this.footer = footer;
        this.integrationErrorLayout = integrationErrorLayout;
        this.integrationProgress = integrationProgress;
        this.itemsCountText = itemsCountText;
        this.loaderLayout = loaderLayout;
        this.loadingGroup = loadingGroup;
        this.nestedScrollView = nestedScrollView;
        this.overlayLayout = overlayLayout;
        this.retryGroup = retryGroup;
        this.summaryLayout = summaryLayout;
        this.topMessageLayout = topMessageLayout;
        this.topMessageText = topMessageText;
        this.totalLayout = totalLayout;
        this.totalText = totalText;
    }

    @NonNull
    public static FragmentCartBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot) {
        // attachToRoot false uses root only for layout parameters; true also adds the inflated
        // cart view to it.
        return ViewDataBinding.<FragmentCartBinding>inflateInternal(inflater, R.layout.shopping_cart_page_36, root, attachToRoot,
                DataBindingUtil.getDefaultComponent());
    }

    @NonNull
    public static FragmentCartBinding inflate(@NonNull LayoutInflater inflater) {
        // Inflates with no parent, so the caller adds getRoot() to a container itself.
        return ViewDataBinding.<FragmentCartBinding>inflateInternal(inflater, R.layout.shopping_cart_page_36, null, false,
                DataBindingUtil.getDefaultComponent());
    }

    public static FragmentCartBinding bind(@NonNull View view) {
        // Throws ClassCastException if the view's binding is of another class, for instance a view
        // inflated from a different layout.
        return (FragmentCartBinding) DataBindingUtil.bind(view, DataBindingUtil.getDefaultComponent());
    }
}
