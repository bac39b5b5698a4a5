package ecommerce.plobalapps.preview.activities;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.renderscript.Allocation;
import android.renderscript.Element;
import android.renderscript.RenderScript;
import android.renderscript.ScriptIntrinsicBlur;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;
import com.squareup.picasso.Transformation;
import ecommerce.plobalapps.preview.R;
import ecommerce.plobalapps.preview.cache.AnalyticsLogger;
import ecommerce.plobalapps.preview.cache.AnalyticsTracker;
import ecommerce.plobalapps.shopify.common.SDKUtility;
import ecommerce.plobalapps.shopify.common.Utility;
import ecommerce.plobalapps.shopify.parser.ProductListParser;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import org.json.JSONObject;
import plobalapps.android.baselib.callbacks.ActivityCallbacks;
import plobalapps.android.baselib.callbacks.TaskCallback;
import plobalapps.android.baselib.model.ProductModel;
import plobalapps.android.baselib.model.ProductOptions;
import plobalapps.android.baselib.model.ShoppingCartItem;
import plobalapps.android.baselib.model.Variant;
import plobalapps.android.baselib.utils.AppConfig;
import plobalapps.android.baselib.utils.ErrorConstants;
import plobalapps.android.baselib.utils.ErrorReportTask;
import plobalapps.android.baselib.utils.VariantIndexHelper;

public class ProductDetailsActivity extends BaseActivity implements ActivityCallbacks {
    public static boolean isVisible;
    private ArrayList<ProductOptions> productOptions;
    private VariantIndexHelper variantHelper;
    private RelativeLayout loadingLayout;
    private LinkedHashMap<String, String> customAttributes;
    private JSONObject productJson;
    private boolean isCartLoaded;
    RelativeLayout contentLayout;
    SDKUtility sdkUtility;
    private Context context = null;
    int selectedIndex = 0;
    int previousIndex = 0;
    private String selectedVariantId = "";
    private String selectedSellingPlanId = "";
    private String sellingPlanName = "";
    private ProductModel product = null;
    private ImageView optionIcon1 = null;
    private int quantity = 1;
    private boolean inWishlist = false;
    private String currentImageUrl = "";
    private String sourcePage = "";
    private boolean hasReviewWidget = false;
    int lastPosition = -1;

    /**
     * this is for blur transformation
     */
    public class BlurTransformation implements Transformation {
        private RenderScript rs;

        public BlurTransformation(Context context) {
            super();
            rs = RenderScript.create(context);
        }

        @Override
        public Bitmap transform(Bitmap bitmap) {
            // Create another bitmap that will hold the results of the filter.
            Bitmap blurredBitmap = bitmap.copy(Bitmap.Config.ARGB_8888, true);

            // Allocate memory for Renderscript to work with
            Allocation input = Allocation.createFromBitmap(rs, blurredBitmap, Allocation.MipmapControl.MIPMAP_FULL, Allocation.USAGE_SHARED);
            Allocation output = Allocation.createTyped(rs, input.getType());

            // Load up an instance of the specific script that we want to use.
            ScriptIntrinsicBlur script = ScriptIntrinsicBlur.create(rs, Element.U8_4(rs));
            script.setInput(input);

            // Set the blur radius
            script.setRadius(25f);

            // Start the ScriptIntrinisicBlur
            script.forEach(output);

            // Copy the output to the blurred bitmap
            output.copyTo(blurredBitmap);

            // Picasso requires the source bitmap to be recycled when a transformation returns a
            // different bitmap.
            bitmap.recycle();

            return blurredBitmap;
        }

        @Override
        public String key() {
            // Picasso uses this key in its cache key, so every BlurTransformation instance counts
            // as the same transformation.
            return "blur";
        }
    }


    class ShareClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            // setViewState is only called on API 23 and above; older devices skip the visual state
            // change.
            if(Build.VERSION.SDK_INT >= 23) {
                setViewState(v, 6);
            }
            String sourcePage = getString(ecommerce.plobalapps.preview.R.string.tag_analytics_pdp);
            AnalyticsTracker.instance.trackShareEvent(ProductDetailsActivity.this, product, sourcePage);
            AnalyticsLogger.log("PDPg-ShareProductClickListener-onClick" + "-id-" + product.getProduct_id());
        }
    }

    class AddToCartClickListener implements View.OnClickListener
    {

        @Override
        public void onClick(View v)
        {
            if(Build.VERSION.SDK_INT >= 23) {
                setViewState(v, 6);
            }
            try
            {
                if(isCartLoaded)
                {
                    EditText quantityView = (EditText) findViewById(R.id.product_item_addtocart_total_quantity);
                    // The quantity is read from the field only once the cart is loaded; otherwise
                    // the previous value, initially 1, is used. Non-numeric or empty text throws
                    // here, and the outer catch reports it before any event is dispatched.
                    ProductDetailsActivity.this.quantity = Integer.parseInt(quantityView.getText().toString());

                }


                JSONObject params = new JSONObject();

                String buttonType ="add_to_cart";

                // The event reports "go_to_cart" only when the selected variant is already in the
                // cart; products without variants always report "add_to_cart".
                if(product.getVariantList()!=null && product.getVariantList().size()>0){
                    boolean isVariantPresentInCart = false;
                    Variant variant=  variantHelper.findVariant(product, selectedVariantId);
                    if(variant!=null){
                        isVariantPresentInCart = variant.isAddedToCart();
                    }
                    if(isVariantPresentInCart){
                        buttonType = "go_to_cart";
                    }
                }
                params.put("type", buttonType);
                // The add itself runs only in the completion callback, so a failing integration
                // event stops the add and shows the failure popup instead.
                dispatchIntegrationEvent("cta_click", params, new TaskCallback() {
                    @Override
                    public void onTaskCompleted(Object obje) {
                        try {

                            boolean isValid = isInputValid();
                            if(isValid){
                                // -1 means every option has a value selected; any other value is
                                // the index of an option that still needs a choice.
                                int index = getUnselectedOptionIndex();

                                if(index==-1)
                                {

                                    String variantId = "";

                                    // checking for a variant selected in the product JSON
                                    if(productJson != null &&  !productJson.isNull("product")) {
                                    JSONObject jobject = productJson.getJSONObject("product");
                                    if (!jobject.isNull("selected_variant")) {
                                        variantId = jobject.getString("selected_variant");
                                    }
                                    }

                                    // With no "selected_variant" in the JSON, the selection made
                                    // on this screen is added through addToCart2. Otherwise the
                                    // JSON variant wins and the cart item is built here from a
                                    // freshly parsed product.
                                    if (TextUtils.isEmpty(variantId)) {
                                        addToCart2(quantity, false, false);

                                    } else {
                                        JSONObject jobject = productJson.getJSONObject("product");

                                        ProductListParser productListParser = new ProductListParser(context);
                                        Utility u = Utility.getInstance(context);
                                        // This local product shadows the field, so the cart item
                                        // uses the JSON copy rather than the product shown on
                                        // screen.
                                        ProductModel product = productListParser.parse(jobject, "", false);
                                        Variant variant = u.getVariantByVariantId(variantId, product.getVariantList());

                                        ShoppingCartItem c = new ShoppingCartItem();
                                        c.setProduct(product);
                                        c.setQuantity(quantity);
                                        c.setVariantIndex(variant.getPosition());
                                        c.setVariant_id(variantId);
                                        c.setSelling_plan_id(selectedSellingPlanId);
                                        c.setSelling_plan_name(sellingPlanName);
                                        c.setAvailQuantity(-1); // not applicable
                                        c.setAvailableForSale(true);
                                        // Null is normalised to an empty string so the cart item
                                        // never carries a null selling plan id.
                                        if(c.getSelling_plan_id()==null){
                                            c.setSelling_plan_id("");
                                        }
                                        // Custom attributes are attached only when at least one is
                                        // present.
                                        if(customAttributes.size()>0) {
                                            c.setCustomAttributes(customAttributes);
                                        }

                                        Bundle b = new Bundle();
                                        b.putString("TAG", getString(R.string.add));

                                        // Without a source page the analytics tag for this screen
                                        // is used.
                                        if (TextUtils.isEmpty(sourcePage))
                                            b.putString("SOURCE PAGE", getString(ecommerce.plobalapps.preview.R.string.tag_analytics_pdp));
                                        else
                                            b.putString("SOURCE PAGE", sourcePage);

                                        if (!TextUtils.isEmpty(currentImageUrl))
                                            b.putString("SOURCE", currentImageUrl);

                                        b.putParcelable(getString(R.string.cart_item), c);
                                        addItemToCart(c, b);
                                    }
                                }else {
                                    String name =  "Product";
                                    // The index can be past the end of the option list; in that
                                    // case the generic name "Product" is shown.
                                    if(productOptions.size()>index)
                                    {
                                        name = productOptions.get(index).getName();
                                    }


                                    Toast toast = Toast.makeText(getApplicationContext(), getString(R.string.please_select) + name, Toast.LENGTH_SHORT);

                                    // The toast sits below the action bar: its default height plus
                                    // 20 pixels from the top.
                                    toast.setGravity(Gravity.TOP|Gravity.CENTER, 0, getResources().getDimensionPixelSize(ecommerce.plobalapps.preview.R.dimen.abc_action_bar_default_height_material)+20);
                                    toast.show();
                                }
                            }


                        }catch (Exception e)
                        {
                            // Exceptions inside the callback are only printed, not sent through
                            // ErrorReportTask like those in the outer block.
                            e.printStackTrace();

                        }
                    }

                    @Override
                    public void onTaskFailed(Object obj) {
                        String errorMsg = getString(R.string.cart_valiaton_failed);
                        loadingLayout.setVisibility(View.GONE);
                        // A String payload replaces the default validation message; any other
                        // payload keeps the default.
                        if(obj!=null && obj instanceof String)
                        {
                            errorMsg = String.valueOf(obj);
                        }
                        showValidationFailedPopup(errorMsg);
                    }
                });

                AnalyticsLogger.log("PDPg-AddToCartClickListener-onClick"+"-variant-id-"+selectedVariantId);

            }catch (Exception e)
            {
                // Any exception before or during dispatch, including a bad quantity, is reported
                // and the click does nothing else.
                new ErrorReportTask(ProductDetailsActivity.this, e, ErrorConstants.errorTitle,  ErrorConstants.errorMessage, ProductDetailsActivity.this.getClass().getSimpleName()).execute();
            }
        }

    }

    private class MessageHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            // Each message code is routed to its own handler; unknown codes fall through to the
            // default Handler behaviour.
            switch (msg.what) {
                case 10:
                    showRelatedProducts(msg);
                    break;
                case 16:
                    loadDescription(msg);
                    break;
                case 31:
                    startBuyNowCheckout(msg);
                    break;
                case 43:
                    handleLoginResult(msg);
                    break;
                case 50:
                    handleValidateResponse(msg);
                    break;
                case 59:
                    handleRefreshResponse(msg);
                    break;
                default:
                    super.handleMessage(msg);
            }
        }
    }

    /**
     * It handles the click events of wish list button on product details page.
     */
    private class WishListClickListener implements View.OnClickListener
    {

        @Override
        public void onClick(View v)
        {

            AppConfig.ConfigFlags flags = null;
            if(flags.enabled) {
                if(networkHelper.isNetworkAvailable()){
                    boolean load = true;

                    // Adding to the wish list needs a logged-in user with a loaded customer;
                    // otherwise the login screen opens with request code 900 and nothing is
                    // dispatched on this click.
                    if (!Utility.getInstance(context).IsUserLoggedIn() || SDKUtility.getCustomer() == null) {
                        hasReviewWidget = true;
                        Intent intent = new Intent(ProductDetailsActivity.this, LoginActivity.class);
                        intent.putExtra("is_guest_login", false);
                        intent.putExtra("isFromPlaceOrder", true);
                        intent.putExtra(getString(R.string.tag_analytics_macro_source_screen),
                                getString(ecommerce.plobalapps.preview.R.string.tag_analytics_pdp));
                        startActivityForResult(intent, 900);
                        overridePendingTransition(R.anim.shopify_right_in, R.anim.shopify_left_out);

                        load = false;
                    }
                    if (load) {
                        Bundle b = new Bundle();
                        b.putString("TAG", getString(R.string.add));
                        b.putParcelable(getString(R.string.wish_list), product);
                        //need to send default variant id for cross sell
                        int index = getUnselectedOptionIndex();
                        if(index==-1){
                            if(!TextUtils.isEmpty(selectedVariantId)) {
                                b.putString("VARIANT", selectedVariantId);
                            }

                            // The tag holds the icon's state before the toggle, so the action
                            // receives "unlike" when adding and "like" when removing.
                            b.putString("imageTag",optionIcon1.getTag().toString());
                            dispatchWishListAction(10, b);
                            // The icon, its tag and the message are flipped right away, without
                            // waiting for the wish list action to finish.
                            if (optionIcon1.getTag().toString().equalsIgnoreCase("unlike")) {
                                optionIcon1.setTag("like");
                                Bitmap bitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.like_icon_hover);
                                optionIcon1.setImageBitmap(bitmap);
                                showMessage(getResources().getString(R.string.adding_to_wishlist));

                            } else {
                                Bitmap bitmap2 = BitmapFactory.decodeResource(context.getResources(), R.drawable.like_icon);
                                optionIcon1.setImageBitmap(bitmap2);
                                optionIcon1.setTag("unlike");
                                showMessage(getResources().getString(R.string.remove_from_wishlist));
                            }

                        }else {
                            String name =  "Product";
                            if(productOptions.size()>index)
                            {
                                name = productOptions.get(index).getName();
                            }


                            Toast toast = Toast.makeText(getApplicationContext(), getString(R.string.please_select) + " " + name, Toast.LENGTH_SHORT);

                            toast.setGravity(Gravity.TOP|Gravity.CENTER, 0,
                                    getResources().getDimensionPixelSize(ecommerce.plobalapps.preview.R.dimen.abc_action_bar_default_height_material)
                                            +20);

                            toast.show();

                        }

                    }
                }else{
                    showMessage(getString(R.string.internet_unavailble));
                }
            }
            else {

                // The message here depends on inWishlist, which this listener never changes, so
                // repeated clicks show the same message until something else updates it.
                if(!inWishlist){
                    //adding to wish list
                    showMessage(getResources().getString(R.string.adding_to_wishlist));
                }else {
                    //removing from wishlist
                    showMessage(getResources().getString(R.string.remove_from_wishlist));
                }

                AnalyticsLogger.log("PDPg-WishListClickListener-onClick");
                // No variant id is sent on this path, so no option needs to be selected first.
                Bundle b = new Bundle();
                b.putString("TAG", getString(R.string.add));
                b.putParcelable(getString(R.string.wish_list), product);
                dispatchWishListAction(10, b);
            }
        }
    }

}
