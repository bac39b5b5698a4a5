/*
 * Resolves a binding layout to the class that binds it, by two routes. getDataBinder takes an
 * R.layout id and turns it through INTERNAL_LAYOUT_ID_LOOKUP into one of the small LAYOUT_
 * constants. It switches on that constant and, once the root view's tag equals the expected
 * string, constructs that layout's binding class with the given component and view. getLayoutId
 * runs the other way, from such a tag string to the R.layout id, through the HashMap in
 * InnerLayoutIdLookup. Both tables and the switch list the same 23 layouts, so adding or removing
 * a layout must change all three, and its constant, together.
 */
package ecommerce.plobalapps.preview;

import android.util.SparseIntArray;
import android.view.View;

import androidx.databinding.DataBinderMapper;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import java.util.HashMap;

import ecommerce.plobalapps.preview.databinding.CartErrorLayoutBindingImpl;
import ecommerce.plobalapps.preview.databinding.CartFooterBindingImpl;
import ecommerce.plobalapps.preview.databinding.CartItemBindingImpl;
import ecommerce.plobalapps.preview.databinding.CartItemImageBindingImpl;
import ecommerce.plobalapps.preview.databinding.CartLocalDeliveryBindingImpl;
import ecommerce.plobalapps.preview.databinding.CartTotalsAdapterImpl;
import ecommerce.plobalapps.preview.databinding.CheckoutOnePageBinding;
import ecommerce.plobalapps.preview.databinding.CouponBindingImpl;
import ecommerce.plobalapps.preview.databinding.FooterItemBindingImpl;
import ecommerce.plobalapps.preview.databinding.FragmentBottomSheetBindingImpl;
import ecommerce.plobalapps.preview.databinding.FragmentCartBindingImpl;
import ecommerce.plobalapps.preview.databinding.FragmentPullNotificationsBindingImpl;
import ecommerce.plobalapps.preview.databinding.FragmentSettingsBindingImpl;
import ecommerce.plobalapps.preview.databinding.OrderConfirmItemBindingImpl;
import ecommerce.plobalapps.preview.databinding.OrderConfirmationBindingImpl;
import ecommerce.plobalapps.preview.databinding.OrderHistoryBindingImpl;
import ecommerce.plobalapps.preview.databinding.SignupFormBinding;
import ecommerce.plobalapps.preview.databinding.TrackOrderBindingImpl;
import ecommerce.plobalapps.preview.databinding.VariantChooserBindingImpl;
import ecommerce.plobalapps.preview.databinding.WebviewIntegrationBindingImpl;
import plobalapps.android.ui.databinding.ErrorScreenBindingImpl;
import plobalapps.android.ui.databinding.UiCheckboxBindingImpl;
import plobalapps.android.ui.databinding.UiMaterialMidTextBindingImpl;

/**
 * The app's binding mapper: maps each binding layout (R.layout id, and its root tag
 * "layout/&lt;name&gt;_0") to the class that binds it.
 */
public class DataBinderMapperImpl extends DataBinderMapper {

    /**
     * Private switch keys, one per layout, numbered 1 through 23 with no gaps or repeats. They
     * start at 1 because SparseIntArray.get answers 0 for an id it lacks, so 0 must stay free to
     * mean "not one of these layouts". A new layout needs a new unused value here.
     */
    private static final int LAYOUT_ACTIVITYSINGLEPAGE = 1;
    private static final int LAYOUT_CARTFOOTER = 2;
    private static final int LAYOUT_CARTITEM = 3;
    private static final int LAYOUT_CARTITEMIMAGE = 4;
    private static final int LAYOUT_CARTLOCALDELIVERY = 5;
    private static final int LAYOUT_CARTTOTALS = 6;
    private static final int LAYOUT_COUPON = 7;
    private static final int LAYOUT_ERRORSCREEN = 8;
    private static final int LAYOUT_FRAGMENTBOTTOMSHEET = 9;
    private static final int LAYOUT_FRAGMENTMYORDERS = 10;
    private static final int LAYOUT_FRAGMENTORDERCONFIRMATION = 11;
    private static final int LAYOUT_FRAGMENTSETTINGS = 12;
    private static final int LAYOUT_ORDERHISTORY = 13;
    private static final int LAYOUT_SIGNUPFORM = 14;
    private static final int LAYOUT_UIMATERIALMIDTEXT = 15;
    private static final int LAYOUT_FRAGMENTPULLNOTIFICATIONS = 16;
    private static final int LAYOUT_FRAGMENTVARIANTCHOOSER = 17;
    private static final int LAYOUT_UICHECKBOX = 18;
    private static final int LAYOUT_WEBVIEWINTEGRATIONS = 19;
    private static final int LAYOUT_HORIZONTALSCROLLPRODUCTSVIEW = 20;
    private static final int LAYOUT_SHOPPINGCARTPAGE36 = 21;
    private static final int LAYOUT_CARTERRORLAYOUT = 22;
    private static final int LAYOUT_ORDERCONFIRMITEM = 23;

    /**
     * Maps an R.layout id to its LAYOUT_ constant. It is filled once in the static block below,
     * when the class is initialized, and is only read afterwards.
     */
    private static final SparseIntArray INTERNAL_LAYOUT_ID_LOOKUP = new SparseIntArray(15);

    static {
        // Each put pairs a layout with its constant. A layout missing here makes getDataBinder
        // return null for it even if its switch case exists. The same constant put for two layouts
        // would bind both with one class.
        INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.activity_single_page, LAYOUT_ACTIVITYSINGLEPAGE);
        INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.cart_footer, LAYOUT_CARTFOOTER);
        INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.cart_item, LAYOUT_CARTITEM);
        INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.cart_item_image, LAYOUT_CARTITEMIMAGE);
        INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.cart_local_delivery, LAYOUT_CARTLOCALDELIVERY);
        INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.cart_totals, LAYOUT_CARTTOTALS);
        INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.coupon, LAYOUT_COUPON);
        INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.error_screen, LAYOUT_ERRORSCREEN);
        INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.fragment_bottom_sheet, LAYOUT_FRAGMENTBOTTOMSHEET);
        INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.fragment_my_orders, LAYOUT_FRAGMENTMYORDERS);
        INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.fragment_order_confirmation, LAYOUT_FRAGMENTORDERCONFIRMATION);
        INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.fragment_settings, LAYOUT_FRAGMENTSETTINGS);
        INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.order_history, LAYOUT_ORDERHISTORY);
        INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.signup_form, LAYOUT_SIGNUPFORM);
        INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.ui_material_mid_text, LAYOUT_UIMATERIALMIDTEXT);
        INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.fragment_pull_notifications, LAYOUT_FRAGMENTPULLNOTIFICATIONS);
        INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.fragment_variant_chooser, LAYOUT_FRAGMENTVARIANTCHOOSER);
        INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.ui_checkbox, LAYOUT_UICHECKBOX);
        INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.webview_integrations, LAYOUT_WEBVIEWINTEGRATIONS);
        INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.horizontal_scroll_products_view, LAYOUT_HORIZONTALSCROLLPRODUCTSVIEW);
        INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.shopping_cart_page_36, LAYOUT_SHOPPINGCARTPAGE36);
        INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.cart_error_layout, LAYOUT_CARTERRORLAYOUT);
        // order_confirm_item is the last entry, with constant 23. A new layout would take 24 and
        // need entries in this block, in the switch and in sKeys.
        INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.order_confirm_item, LAYOUT_ORDERCONFIRMITEM);
    }

    /**
     * Returns the binding for a view inflated from layoutId, or null when the layout is not one of
     * the 23 listed here. For example, R.layout.coupon looks up to 7 and the switch reaches
     * LAYOUT_COUPON. A view tagged "layout/coupon_0" then yields a new
     * CouponBindingImpl(component, view), while the same view tagged anything else throws instead.
     */
    @Override
    public ViewDataBinding getDataBinder(DataBindingComponent component, View view, int layoutId) {
        // An id absent from the map comes back as 0, which no constant uses.
        int localizedLayoutId = INTERNAL_LAYOUT_ID_LOOKUP.get(layoutId);
        if (localizedLayoutId > 0) {
            // The tag is read only for listed layouts. For them a view without a tag is an error
            // rather than a null result, so a listed layout whose root lost its tag fails at bind
            // time.
            final Object tag = view.getTag();
            if (tag == null) {
                throw new RuntimeException("view must have a tag");
            }
            // Every case either returns a binding or throws, so no case falls through into the
            // next. The tag is compared by calling equals on the string literal, so a non-String
            // tag never matches and leads to the IllegalArgumentException.
            switch (localizedLayoutId) {
                // The binding class name need not follow the layout name. activity_single_page
                // binds with CheckoutOnePageBinding, and further below fragment_my_orders,
                // horizontal_scroll_products_view and shopping_cart_page_36 bind with
                // TrackOrderBindingImpl, FooterItemBindingImpl and FragmentCartBindingImpl.
                case LAYOUT_ACTIVITYSINGLEPAGE:
                    if ("layout/activity_single_page_0".equals(tag)) {
                        return new CheckoutOnePageBinding(component, view);
                    }
                    // The message names the layout and echoes the tag received, which shows what
                    // the view's root actually carried.
                    throw new IllegalArgumentException("The tag for activity_single_page is invalid. Received: " + tag);
                case LAYOUT_CARTFOOTER:
                    if ("layout/cart_footer_0".equals(tag)) {
                        return new CartFooterBindingImpl(component, view);
                    }
                    throw new IllegalArgumentException("The tag for cart_footer is invalid. Received: " + tag);
                case LAYOUT_CARTITEM:
                    if ("layout/cart_item_0".equals(tag)) {
                        return new CartItemBindingImpl(component, view);
                    }
                    throw new IllegalArgumentException("The tag for cart_item is invalid. Received: " + tag);
                case LAYOUT_CARTITEMIMAGE:
                    if ("layout/cart_item_image_0".equals(tag)) {
                        return new CartItemImageBindingImpl(component, view);
                    }
                    throw new IllegalArgumentException("The tag for cart_item_image is invalid. Received: " + tag);
                case LAYOUT_CARTLOCALDELIVERY:
                    if ("layout/cart_local_delivery_0".equals(tag)) {
                        return new CartLocalDeliveryBindingImpl(component, view);
                    }
                    throw new IllegalArgumentException("The tag for cart_local_delivery is invalid. Received: " + tag);
                case LAYOUT_CARTTOTALS:
                    if ("layout/cart_totals_0".equals(tag)) {
                        return new CartTotalsAdapterImpl(component, view);
                    }
                    throw new IllegalArgumentException("The tag for cart_totals is invalid. Received: " + tag);
                case LAYOUT_COUPON:
                    if ("layout/coupon_0".equals(tag)) {
                        return new CouponBindingImpl(component, view);
                    }
                    throw new IllegalArgumentException("The tag for coupon is invalid. Received: " + tag);
                // error_screen, ui_material_mid_text and ui_checkbox bind with classes from the
                // plobalapps.android.ui.databinding package rather than this app's own databinding
                // package.
                case LAYOUT_ERRORSCREEN:
                    if ("layout/error_screen_0".equals(tag)) {
                        return new ErrorScreenBindingImpl(component, view);
                    }
                    throw new IllegalArgumentException("The tag for error_screen is invalid. Received: " + tag);
                case LAYOUT_FRAGMENTBOTTOMSHEET:
                    if ("layout/fragment_bottom_sheet_0".equals(tag)) {
                        return new FragmentBottomSheetBindingImpl(component, view);
                    }
                    throw new IllegalArgumentException("The tag for fragment_bottom_sheet is invalid. Received: " + tag);
                case LAYOUT_FRAGMENTMYORDERS:
                    if ("layout/fragment_my_orders_0".equals(tag)) {
                        return new TrackOrderBindingImpl(component, view);
                    }
                    throw new IllegalArgumentException("The tag for fragment_my_orders is invalid. Received: " + tag);
                case LAYOUT_FRAGMENTORDERCONFIRMATION:
                    if ("layout/fragment_order_confirmation_0".equals(tag)) {
                        return new OrderConfirmationBindingImpl(component, view);
                    }
                    throw new IllegalArgumentException("The tag for fragment_order_confirmation is invalid. Received: " + tag);
                case LAYOUT_FRAGMENTSETTINGS:
                    if ("layout/fragment_settings_0".equals(tag)) {
                        return new FragmentSettingsBindingImpl(component, view);
                    }
                    throw new IllegalArgumentException("The tag for fragment_settings is invalid. Received: " + tag);
                case LAYOUT_ORDERHISTORY:
                    if ("layout/order_history_0".equals(tag)) {
                        return new OrderHistoryBindingImpl(component, view);
                    }
                    throw new IllegalArgumentException("The tag for order_history is invalid. Received: " + tag);
                case LAYOUT_SIGNUPFORM:
                    if ("layout/signup_form_0".equals(tag)) {
                        return new SignupFormBinding(component, view);
                    }
                    throw new IllegalArgumentException("The tag for signup_form is invalid. Received: " + tag);
                case LAYOUT_UIMATERIALMIDTEXT:
                    if ("layout/ui_material_mid_text_0".equals(tag)) {
                        return new UiMaterialMidTextBindingImpl(component, view);
                    }
                    throw new IllegalArgumentException("The tag for ui_material_mid_text is invalid. Received: " + tag);
                case LAYOUT_FRAGMENTPULLNOTIFICATIONS:
                    if ("layout/fragment_pull_notifications_0".equals(tag)) {
                        return new FragmentPullNotificationsBindingImpl(component, view);
                    }
                    throw new IllegalArgumentException("The tag for fragment_pull_notifications is invalid. Received: " + tag);
                case LAYOUT_FRAGMENTVARIANTCHOOSER:
                    if ("layout/fragment_variant_chooser_0".equals(tag)) {
                        return new VariantChooserBindingImpl(component, view);
                    }
                    throw new IllegalArgumentException("The tag for fragment_variant_chooser is invalid. Received: " + tag);
                case LAYOUT_UICHECKBOX:
                    if ("layout/ui_checkbox_0".equals(tag)) {
                        return new UiCheckboxBindingImpl(component, view);
                    }
                    throw new IllegalArgumentException("The tag for ui_checkbox is invalid. Received: " + tag);
                case LAYOUT_WEBVIEWINTEGRATIONS:
                    if ("layout/webview_integrations_0".equals(tag)) {
                        return new WebviewIntegrationBindingImpl(component, view);
                    }
                    throw new IllegalArgumentException("The tag for webview_integrations is invalid. Received: " + tag);
                case LAYOUT_HORIZONTALSCROLLPRODUCTSVIEW:
                    if ("layout/horizontal_scroll_products_view_0".equals(tag)) {
                        return new FooterItemBindingImpl(component, view);
                    }
                    throw new IllegalArgumentException("The tag for horizontal_scroll_products_view is invalid. Received: " + tag);
                case LAYOUT_SHOPPINGCARTPAGE36:
                    if ("layout/shopping_cart_page_36_0".equals(tag)) {
                        return new FragmentCartBindingImpl(component, view);
                    }
                    throw new IllegalArgumentException("The tag for shopping_cart_page_36 is invalid. Received: " + tag);
                case LAYOUT_CARTERRORLAYOUT:
                    if ("layout/cart_error_layout_0".equals(tag)) {
                        return new CartErrorLayoutBindingImpl(component, view);
                    }
                    throw new IllegalArgumentException("The tag for cart_error_layout is invalid. Received: " + tag);
                case LAYOUT_ORDERCONFIRMITEM:
                    if ("layout/order_confirm_item_0".equals(tag)) {
                        return new OrderConfirmItemBindingImpl(component, view);
                    }
                    throw new IllegalArgumentException("The tag for order_confirm_item is invalid. Received: " + tag);
            }
        }
        // Reached for any layoutId missing from INTERNAL_LAYOUT_ID_LOOKUP, including 0. A constant
        // that is in the map but has no case would also land here.
        return null;
    }

    /**
     * Inverse lookup, from a root view tag such as "layout/cart_item_0" to R.layout.cart_item. A
     * null tag and any tag not in the table both give 0, so callers must treat 0 as "not a binding
     * layout" rather than as a resource id.
     */
    @Override
    public int getLayoutId(String tag) {
        if (tag == null) {
            return 0;
        }
        // Reading sKeys here is the first touch of InnerLayoutIdLookup, which initializes that
        // class and fills the table. A null tag returns before this line, so the table is built
        // only when a real tag is looked up.
        Integer layoutId = InnerLayoutIdLookup.sKeys.get(tag);
        // The map holds boxed Integers, and an unknown key yields null. That null is checked
        // before unboxing, which would otherwise throw a NullPointerException.
        return layoutId == null ? 0 : layoutId;
    }

    /**
     * Keeps the tag-to-id table in its own nested class. Under Java's class initialization rules,
     * the table is then built on first use by getLayoutId, not when DataBinderMapperImpl itself
     * loads.
     */
    private static class InnerLayoutIdLookup {
        static final HashMap<String, Integer> sKeys = new HashMap<>(15);

        static {
            // Each key is the layout name prefixed with "layout/" and suffixed with "_0", the same
            // strings getDataBinder compares against, and each value is the matching R.layout id.
            // A key spelled differently from the switch's literal would make the two methods
            // disagree about that layout.
            sKeys.put("layout/activity_single_page_0", R.layout.activity_single_page);
            sKeys.put("layout/cart_footer_0", R.layout.cart_footer);
            sKeys.put("layout/cart_item_0", R.layout.cart_item);
            sKeys.put("layout/cart_item_image_0", R.layout.cart_item_image);
            sKeys.put("layout/cart_local_delivery_0", R.layout.cart_local_delivery);
            sKeys.put("layout/cart_totals_0", R.layout.cart_totals);
            sKeys.put("layout/coupon_0", R.layout.coupon);
            sKeys.put("layout/error_screen_0", R.layout.error_screen);
            sKeys.put("layout/fragment_bottom_sheet_0", R.layout.fragment_bottom_sheet);
            sKeys.put("layout/fragment_my_orders_0", R.layout.fragment_my_orders);
            sKeys.put("layout/fragment_order_confirmation_0", R.layout.fragment_order_confirmation);
            sKeys.put("layout/fragment_settings_0", R.layout.fragment_settings);
            sKeys.put("layout/order_history_0", R.layout.order_history);
            sKeys.put("layout/signup_form_0", R.layout.signup_form);
            sKeys.put("layout/ui_material_mid_text_0", R.layout.ui_material_mid_text);
            sKeys.put("layout/fragment_pull_notifications_0", R.layout.fragment_pull_notifications);
            sKeys.put("layout/fragment_variant_chooser_0", R.layout.fragment_variant_chooser);
            sKeys.put("layout/ui_checkbox_0", R.layout.ui_checkbox);
            sKeys.put("layout/webview_integrations_0", R.layout.webview_integrations);
            sKeys.put("layout/horizontal_scroll_products_view_0", R.layout.horizontal_scroll_products_view);
            sKeys.put("layout/shopping_cart_page_36_0", R.layout.shopping_cart_page_36);
            sKeys.put("layout/cart_error_layout_0", R.layout.cart_error_layout);
            // This is the last of the 23 entries. The table is filled entirely in this static
            // block, and getLayoutId only reads it.
            sKeys.put("layout/order_confirm_item_0", R.layout.order_confirm_item);
        }
    }
}
