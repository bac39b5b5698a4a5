/*
 * Wraps the toolbar layout's root RelativeLayout and eight required child views in a final holder
 * with public fields. bind is the only way to get an instance: it either returns a holder with all
 * eight views present or throws, so no view field is ever null.
 */
package ecommerce.plobalapps.preview.databinding;

import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import ecommerce.plobalapps.preview.R;

public final class CustomToolbarBinding {
    /**
     * Exposed only through getRootView, and typed as RelativeLayout because bind casts the given
     * root to that type.
     */
    private final RelativeLayout rootView;

    public final TextView cartEditCustomMenuText;

    public final RelativeLayout customToolbarMainLayout;

    public final ImageView appLogoImage;

    public final ImageView navigationViewImage;

    public final ImageView searchViewImage;

    public final RelativeLayout customToolbarLayout;

    public final TextView titleText;

    public final Toolbar toolbar;

    private CustomToolbarBinding(RelativeLayout rootView,
            TextView cartEditCustomMenuText, RelativeLayout customToolbarMainLayout,
            ImageView appLogoImage, ImageView navigationViewImage,
            ImageView searchViewImage, RelativeLayout customToolbarLayout,
            TextView titleText, Toolbar toolbar) {
        this.rootView = rootView;
        this.cartEditCustomMenuText = cartEditCustomMenuText;
        this.customToolbarMainLayout = customToolbarMainLayout;
        this.appLogoImage = appLogoImage;
        this.navigationViewImage = navigationViewImage;
        this.searchViewImage = searchViewImage;
        this.customToolbarLayout = customToolbarLayout;
        this.titleText = titleText;
        this.toolbar = toolbar;
    }

    public RelativeLayout getRootView() {
        return rootView;
    }

    /**
     * Lookups run in field order inside the labelled block. The first null result breaks out with
     * id still naming the failed lookup. For example, if imageView_app_logo is absent, the first
     * two lookups succeed, the third returns null, and the thrown message names that resource.
     */
    public static CustomToolbarBinding bind(View rootView) {
        // On the first missing child view, id holds the id that was not found
        int id;
        // The label shares its name with the String declared after the block; labels and variables
        // live in separate namespaces, so this compiles.
        missingId: {
            // id is assigned before each lookup, so a break always reports the id that failed.
            id = R.id.cart_edit_custom_menu_textView;
            TextView cartEditCustomMenuText = rootView.findViewById(id);
            if (cartEditCustomMenuText == null) {
                break missingId;
            }

            id = R.id.custom_toolbar_main_layout;
            RelativeLayout customToolbarMainLayout = rootView.findViewById(id);
            if (customToolbarMainLayout == null) {
                break missingId;
            }

            id = R.id.imageView_app_logo;
            ImageView appLogoImage = rootView.findViewById(id);
            if (appLogoImage == null) {
                break missingId;
            }

            id = R.id.imageView_navigation_view;
            ImageView navigationViewImage = rootView.findViewById(id);
            if (navigationViewImage == null) {
                break missingId;
            }

            id = R.id.imageView_search_view;
            ImageView searchViewImage = rootView.findViewById(id);
            if (searchViewImage == null) {
                break missingId;
            }

            id = R.id.linearlayout_custom_toolbar;
            RelativeLayout customToolbarLayout = rootView.findViewById(id);
            if (customToolbarLayout == null) {
                break missingId;
            }

            id = R.id.textview_title;
            TextView titleText = rootView.findViewById(id);
            if (titleText == null) {
                break missingId;
            }

            id = R.id.toolbar;
            Toolbar toolbar = rootView.findViewById(id);
            if (toolbar == null) {
                break missingId;
            }

            // This cast runs only after all eight lookups succeed, so a root of another type
            // throws ClassCastException instead of the missing-view error.
            return new CustomToolbarBinding((RelativeLayout) rootView, cartEditCustomMenuText,
                    customToolbarMainLayout, appLogoImage, navigationViewImage, searchViewImage,
                    customToolbarLayout, titleText, toolbar);
        }
        // Turns the numeric id into its full resource name so the message is readable.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
