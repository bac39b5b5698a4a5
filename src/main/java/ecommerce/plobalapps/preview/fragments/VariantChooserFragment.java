/*
 * Shows a product's options in a bottom sheet so the shopper can pick values, see the matching
 * variant's price, discount and image, and then add that variant to the cart or open the full
 * product page. onCreateView reads the product from the arguments, wires the two buttons, picks a
 * default variant and starts a config request; the result supplies swatch styling and triggers the
 * first option render and image load. Every option tap rewrites selectedValues, re-renders options
 * and calls updateProductImage, which also refreshes the purchase-option and add-to-cart button
 * state. resolveVariantIndex turns selectedValues into variantIndex, updatePrices turns that into
 * selectedVariant, and the add-to-cart handler sends selectedVariant to the local cart,
 * CartService and the host's ApiResponseListener.
 */
package ecommerce.plobalapps.preview.fragments;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.core.content.ContextCompat;
import androidx.core.graphics.drawable.RoundedBitmapDrawable;
import androidx.core.graphics.drawable.RoundedBitmapDrawableFactory;
import androidx.databinding.DataBindingUtil;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.observers.DisposableObserver;
import io.reactivex.schedulers.Schedulers;
import com.codeforvictory.android.superimageview.SuperImageView;
import com.codeforvictory.android.superimageview.crop.CroppedImage;

import ecommerce.plobalapps.preview.R;
import ecommerce.plobalapps.preview.activities.ProductDetailsActivity;
import ecommerce.plobalapps.preview.cache.AppDetailsProvider;
import ecommerce.plobalapps.preview.databinding.VariantChooserBinding;
import ecommerce.plobalapps.shopify.common.CartService;
import ecommerce.plobalapps.shopify.common.GetConfigHandler;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

import org.json.JSONArray;
import org.json.JSONObject;

import plobalapps.android.baselib.ImageLoaderFactory;
import plobalapps.android.baselib.ResizeTransformation;
import plobalapps.android.baselib.customView.DotProgressBar;
import plobalapps.android.baselib.customView.FlowLayout;
import plobalapps.android.baselib.callbacks.ApiResponseListener;
import plobalapps.android.baselib.model.ConfigModel;
import plobalapps.android.baselib.model.ImageInfo;
import plobalapps.android.baselib.model.LocalCart;
import plobalapps.android.baselib.model.ProductModel;
import plobalapps.android.baselib.model.ProductOptions;
import plobalapps.android.baselib.model.ShoppingCartItem;
import plobalapps.android.baselib.model.Variant;
import plobalapps.android.baselib.utils.AppConfig;
import plobalapps.android.baselib.utils.AppConfigManager;
import plobalapps.android.baselib.utils.CartUtils;
import plobalapps.android.baselib.utils.CurrencyFormatter;
import plobalapps.android.baselib.utils.VariantIndexHelper;
import plobalapps.android.baselib.utils.CartCounter;

/**
 * @class VariantChooserFragment
 * @purpose fragment to inflate variants list of product
 */
public class VariantChooserFragment extends BaseBottomSheetFragment {
    /**
     * Data-binding handle for the sheet layout, set in onCreateView; every view update in this
     * class goes through it.
     */
    private VariantChooserBinding binding;
    /**
     * Product shown in the sheet, read from the "TAG" argument; its option and variant lists drive
     * every render, and removeOutOfStockValues edits its first option's values in place.
     */
    private ProductModel product = null;
    private ArrayList<ProductOptions> optionList;
    /**
     * One slot per entry of optionList, holding the chosen value for that option or "" when none
     * is chosen; taps clear the tapped slot and every later one before setting the new value, and
     * resolveVariantIndex stops at the first empty slot.
     */
    private String[] selectedValues;
    /**
     * True from initDefaultVariant until the first renderOptions pass finishes; while set, that
     * pass skips resolveVariantIndex before updatePrices so the default variant picked up front is
     * the one that gets priced.
     */
    private boolean pendingRefresh;
    /**
     * Quantity sent with a new cart item when the product is not already in the cart; nothing in
     * this class changes it from 1.
     */
    private int quantity = 1;
    /**
     * Singleton used here for dependent-option filtering, swatch image URLs and circular bitmaps.
     */
    private AppDetailsProvider optionHelper;
    /**
     * Text colour for the highlighted option value, resolved once in onCreateView and reused by
     * every render and tap.
     */
    private int selectedTextColor;
    private VariantIndexHelper appSettings;
    private AppConfigManager configHelper;
    /**
     * When false, out-of-stock values of the first option are removed after the config loads and
     * the default variant is the first one in stock; read from the arguments and also passed to
     * dependent-option filtering.
     */
    public boolean showOutOfStock;
    /**
     * Index into product.getVariantList() of the chosen variant, or -1 when resolveVariantIndex
     * found no match; it starts at 0, so the first bounds check in initDefaultVariant only asks
     * for a non-empty list.
     */
    int variantIndex = 0;
    /**
     * Sent as "product_position" only when sourcePage is empty; nothing in this class assigns it,
     * so it stays 0.
     */
    int productPosition = 0;
    /**
     * Variant whose price, image and stock state are shown; set by initDefaultVariant and then by
     * updatePrices from variantIndex, and null when variantIndex is out of range.
     */
    private Variant selectedVariant = null;
    /**
     * Source page from the "SOURCE PAGE" argument, echoed into the add-to-cart bundle; when empty
     * the bundle also gets the product position.
     */
    private String sourcePage = "";
    /**
     * Holds only the key "option_styles", mapped to the per-option style list from swatchConfig;
     * renderOptions reads its single entry to find an option's style name.
     */
    private HashMap<String, JSONArray> optionStyles;
    /**
     * Holds only the key "styles", mapped to the style definitions object from swatchConfig, whose
     * entries are arrays whose first object is the style actually used.
     */
    private HashMap<String, JSONObject> styles;
    /**
     * Style object of the option most recently resolved in renderOptions; swatch drawing reads it
     * immediately, while VariantOptionAdapter reads it whenever its rows bind.
     */
    private JSONObject currentStyle = null;
    /**
     * The "variant_swatch_king_config" object from the config response; when it is null
     * renderOptions uses the plain button rows and no styling.
     */
    private JSONObject swatchConfig;
    /**
     * The "custom_swatch_config" object, whose "custom_swatch_image_url" template builds swatch
     * URLs for options whose style entry has image source "custom_image".
     */
    private JSONObject customSwatchConfig;
    private CartUtils priceFormatter;
    /**
     * Whether the purchase-option radios may be shown, read from the stored "show" flag in
     * updateSubscriptionView; the add-to-cart handler also checks it before routing to the product
     * page.
     */
    boolean hasSubscription = false;
    /**
     * Subscription area, looked up the first time the radios are shown so a later call can hide
     * its purchase options again.
     */
    private LinearLayout subscriptionLayout;
    /**
     * Adapter position of the last selected or tapped button row, shared by all option rows;
     * renderOptions scrolls a new row to it when it is above 0.
     */
    private int scrollPosition = 0;
    /**
     * Radio group for one-time versus selling-plan purchase; null until updateSubscriptionView
     * shows the radios.
     */
    private RadioGroup purchaseOptionGroup;
    /**
     * Typeface of the hidden dummy radio, reused when toggling bold and normal so the font family
     * stays the same.
     */
    private Typeface typeface;
    private RadioButton oneTimeButton;
    private RadioButton sellingPlanButton;
    /**
     * Shared in-memory cart; its current quantity for this product decides which quantity is sent
     * to the database on add.
     */
    private final LocalCart localCart = LocalCart.getInstance();
    /**
     * Created in onCreateView and cleared in onDestroyView; performs the database add for the
     * chosen item.
     */
    private CartService cartService = null;

    /**
     * interface instance for callback lidtener
     */
    private ApiResponseListener callback;

    @Override
    public void onResume() {
        super.onResume();
    }
    /**
     * creates the view and initializes the fragment
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The host activity must implement ApiResponseListener or this cast throws
        // ClassCastException; the add-to-cart result is delivered through it.
        callback = (ApiResponseListener) mActivity;
        binding = DataBindingUtil.inflate(inflater, R.layout.fragment_variant_chooser, container, false);
        // The helpers below are fetched before any listener is wired, because loadConfig and
        // initDefaultVariant at the end of this method rely on them.
        optionHelper = AppDetailsProvider.getInstance();
        appSettings = VariantIndexHelper.getInstance();
        configHelper = AppConfigManager.getInstance(mActivity);
        optionStyles = new HashMap<>();
        styles = new HashMap<>();
        priceFormatter = CartUtils.getInstance((Context) mActivity);
        cartService = new CartService(requireContext());
        getDialog().getWindow().setWindowAnimations(R.style.bottom_dialog_animation);
        // Adds the strike-through flag to the existing paint flags so the compare-at price is
        // drawn crossed out.
        binding.tvComparePrice.setPaintFlags(binding.tvComparePrice.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
        Bundle bundle = getArguments();
        selectedTextColor = getResources().getColor(R.color.variant_option_selected_text_color);
        // Each argument is optional to this block, but product must end up non-null because the
        // title check right after dereferences it.
        if (bundle != null) {
            if (bundle.containsKey("TAG"))
                product = bundle.getParcelable("TAG");
            if (bundle.containsKey("SOURCE PAGE"))
                sourcePage = bundle.getString("SOURCE PAGE");
            if (bundle.containsKey(getString(R.string.json_key_show_out_of_stock_products))) {
                showOutOfStock = bundle.getBoolean(getString(R.string.json_key_show_out_of_stock_products));
            }
        }
        // Titles may carry HTML markup, so they go through Html.fromHtml; an empty title clears
        // the view.
        if (!TextUtils.isEmpty(product.getTitle()))
            binding.tvTitle.setText(Html.fromHtml(product.getTitle()));
        else binding.tvTitle.setText("");
        // Opens the full product page for the current product; "ID" carries the selected variant
        // id, or 0 when no variant is selected.
        binding.tvViewDetails.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The product is marked as not having all details before it is passed on in the
                // intent.
                product.setIsAllDetailsAvailable(false);
                Intent intent = new Intent(mActivity, ProductDetailsActivity.class);
                intent.putExtra("TAG", product);
                if (selectedVariant != null) {
                    intent.putExtra("ID", selectedVariant.getVariants_Id());
                } else {
                    intent.putExtra("ID", 0);
                }
                // sellingPlanButton exists only after updateSubscriptionView showed the purchase
                // radios, so before that the flag is sent as false.
                if (sellingPlanButton != null) {
                    intent.putExtra("isFromPLPAddToCart", sellingPlanButton.isChecked());
                } else {
                    intent.putExtra("isFromPLPAddToCart", false);
                }
                startActivity(intent);
                mActivity.overridePendingTransition(R.anim.shopify_right_in, R.anim.shopify_left_out);
            }
        });
        // Two modes keyed on the button's current label: the view-details label routes a
        // selling-plan purchase to the product page, and any other label adds the resolved variant
        // to the cart.
        binding.btnAddToCart.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    // The label is the mode signal written by updateSubscriptionView and the radio
                    // listener; with that label but no checked selling plan the tap has no effect.
                    if (binding.btnAddToCart.getText().toString().equals(getString(R.string.txt_view_details))) {
                        if (hasSubscription && purchaseOptionGroup.getCheckedRadioButtonId() == R.id.rbSellingPlan) {
                            product.setIsAllDetailsAvailable(false);
                            Intent intent = new Intent(mActivity, ProductDetailsActivity.class);
                            intent.putExtra("TAG", product);
                            if (selectedVariant != null) {
                                intent.putExtra("ID", selectedVariant.getVariants_Id());
                            } else {
                                intent.putExtra("ID", 0);
                            }
                            intent.putExtra("isFromPLPAddToCart", true);
                            intent.putExtra("SOURCE PAGE", getString(R.string.tag_analytics_productlisting));
                            startActivity(intent);
                            mActivity.overridePendingTransition(R.anim.shopify_right_in, R.anim.shopify_left_out);
                            // The sheet closes once the product page is started, so returning does
                            // not show a stale selection.
                            dismissSheet();
                        }
                    } else {
                        // A result of -1 means no option slot is left unselected, or dependent
                        // options are off; any other value is the index of the first empty slot,
                        // used below to name the missing option.
                        int position = resolveVariantIndex();
                        if (position == -1) {
                            // Quantity of this product already in the local cart; when positive it
                            // replaces quantity in the database call and is also sent as "ID".
                            int quantityExisting = CartCounter.getProductQuantity(localCart,product,0);
                            ShoppingCartItem item = new ShoppingCartItem();
                            item.setProduct(product);
                            item.setQuantity(quantity);
                            item.setAvailQuantity(-1);
                            item.setVariantIndex(variantIndex);
                            // A null selectedVariant throws here; the catch at the end of the
                            // handler prints the trace and the sheet stays open with nothing
                            // added.
                            item.setVariant_id(selectedVariant.getVariants_Id());
                            // Subscription-only products are flagged "1", all others "0"; this
                            // path never attaches a selling plan.
                            item.setSubscriptionOnly(product.isSubscriptionOnly() ? "1" : "0");
                            item.setSelling_plan_id("");
                            item.setAvailableForSale(true);
                            Bundle bundle = new Bundle();
                            if(quantityExisting > 0){
                                bundle.putInt("ID",quantityExisting);
                            }

                            bundle.putString("TAG",getString(R.string.add));
                            bundle.putString(getString(R.string.tag_analytics_feature_name), getString(R.string.tag_analytics_productlisting));
                            bundle.putParcelable(getString(R.string.cart_item),item);
                            bundle.putString("SOURCE PAGE",sourcePage);
                            // The list position is attached only when no source page was passed
                            // in.
                            if (TextUtils.isEmpty(sourcePage)) {
                                bundle.putInt("product_position",productPosition);
                            }
                            // The local cart is updated first, using the stored
                            // "excluded_attributes" preference; the database response string is
                            // then put into the bundle under the add key.
                            CartCounter.updateItem(LocalCart.getInstance(),item,false,preferences.getString("excluded_attributes",null));
                            String response = cartService.performDBOperation(item,R.string.add, quantityExisting > 0 ? quantityExisting : quantity);
                            bundle.putString(getString(R.string.add),response);
                            bundle.putBoolean("REQUEST_STATUS",true);
                            // The host receives the bundle with REQUEST_STATUS true and the
                            // database response, then the sheet closes.
                            callback.onResponse(bundle);
                            dismissSheet();
                        } else {
                            // Falls back to "Product" when the index is past the option list; e.g.
                            // position 1 with options Color and Size shows the select prompt
                            // followed by "Size".
                            String text = optionList.size() > position ? optionList.get(position).getName() : "Product";
                            showMessage(getString(R.string.please_select) + text);
                        }
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        // loadConfig only subscribes; its result is observed on the main thread, which is busy
        // running this method, so initDefaultVariant always finishes before handleConfig renders
        // the options.
        loadConfig();
        initDefaultVariant();
        return binding.getRoot();
    }


    /**
     * Sets the purchase-option radios and the add-to-cart button for the current selectedVariant;
     * it runs at the end of every updateProductImage, so each selection change refreshes it.
     */
    private void updateSubscriptionView() {
        // Reads a JSON string stored under the product-detail analytics tag plus "subscription"; a
        // missing or empty value turns subscriptions off, while a parse failure keeps the previous
        // hasSubscription value.
        String subscription = preferences.getString(getString(R.string.tag_analytics_pdp) + "subscription", "");
        if (!TextUtils.isEmpty(subscription)) {
            try {
                JSONObject jsonObject = new JSONObject(subscription);
                if (jsonObject.has("show")) {
                    this.hasSubscription = jsonObject.getBoolean("show");
                } else {
                    hasSubscription = false;
                }
            } catch (Exception ignored) {

            }
        } else {
            hasSubscription = false;
        }
        // Radios are shown only when subscriptions are on and the selected variant carries a
        // subscription plan model; otherwise the button reflects stock.
        if (hasSubscription && selectedVariant != null && selectedVariant.getVariantSubscriptionPlanModel() != null) {
            // Kept in the field so the else branch can hide the purchase options when a later
            // selection has no plan.
            subscriptionLayout = binding.getRoot().findViewById(R.id.subscriptionLayout);
            View lPurchaseOption = subscriptionLayout.findViewById(R.id.llPurchaseOption);
            lPurchaseOption.setVisibility(View.VISIBLE);

            subscriptionLayout.findViewById(R.id.llSpinner).setVisibility(View.GONE);
            TextView tvSellingPlan = subscriptionLayout.findViewById(R.id.tvSellingPlan);
            purchaseOptionGroup = subscriptionLayout.findViewById(R.id.rgPurchaseOption);
            // The dummy radio is only a source for the typeface used when switching bold and
            // normal weights.
            RadioButton dummy = subscriptionLayout.findViewById(R.id.rbDummy);
            typeface = dummy.getTypeface();
            oneTimeButton = subscriptionLayout.findViewById(R.id.rbOneTime);
            sellingPlanButton = subscriptionLayout.findViewById(R.id.rbSellingPlan);
            // On the first call no listener is attached yet, so this check leaves the button label
            // as it was; on later calls the listener set by the previous call runs and sets the
            // add-to-cart label.
            oneTimeButton.setChecked(true);
            oneTimeButton.setTypeface(typeface, Typeface.BOLD);
            sellingPlanButton.setText(R.string.label_subscribe);
            // The one-time label shows the selected variant's price, formatted as a product price.
            oneTimeButton.setText("One Time purchase: " + priceFormatter.formatPrice(String.valueOf(selectedVariant.getPrice()), "product.price"));
            // Subscription-only products hide both radios, show a fixed subscribe label and force
            // the selling plan, so the button takes the view-details route.
            if (product.isSubscriptionOnly()) {
                binding.btnAddToCart.setText(R.string.txt_view_details);
                oneTimeButton.setVisibility(View.GONE);
                sellingPlanButton.setVisibility(View.GONE);
                tvSellingPlan.setVisibility(View.VISIBLE);
                sellingPlanButton.setChecked(true);
                sellingPlanButton.setTypeface(typeface, Typeface.BOLD);
                tvSellingPlan.setTypeface(typeface, Typeface.BOLD);
                tvSellingPlan.setText(R.string.label_subscribe);
            }

            // Keeps the bold radio and the button label in step with the choice; a selling plan
            // switches the button to the view-details label that the add-to-cart handler treats as
            // opening the product page.
            purchaseOptionGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(RadioGroup group, int checkedId) {
                    if (checkedId == R.id.rbSellingPlan) {
                        sellingPlanButton.setTypeface(typeface, Typeface.BOLD);
                        oneTimeButton.setTypeface(typeface, Typeface.NORMAL);
                        binding.btnAddToCart.setText(R.string.txt_view_details);
                    } else if (checkedId == R.id.rbOneTime) {
                        sellingPlanButton.setTypeface(typeface, Typeface.NORMAL);
                        oneTimeButton.setTypeface(typeface, Typeface.BOLD);
                        binding.btnAddToCart.setText(R.string.addToCart);
                    } else {
                        sellingPlanButton.setTypeface(typeface, Typeface.NORMAL);
                        oneTimeButton.setTypeface(typeface, Typeface.NORMAL);
                        binding.btnAddToCart.setText(R.string.addToCart);
                    }
                }
            });

        } else {
            // Hides the purchase options only if they were shown earlier; the layout is not looked
            // up on this path.
            if (subscriptionLayout != null) {
                View lPurchaseOption = subscriptionLayout.findViewById(R.id.llPurchaseOption);
                lPurchaseOption.setVisibility(View.GONE);
            }
            // Variants whose tracked stock (isQuantityCheck()) is gone get the disabled
            // out-of-stock button; all others get an enabled add-to-cart button in the theme colors.
            if (this.selectedVariant != null && this.selectedVariant.isQuantityCheck() && this.selectedVariant.getQuantity() < 1) {
                ///Set ADD TO CART BUTTON OUT OF STOCK
                binding.btnAddToCart.setText(R.string.outOfStock);
                binding.btnAddToCart.setTextColor(ContextCompat.getColor(mActivity, R.color.text_new_gray_color));
                binding.btnAddToCart.setBackgroundColor(ContextCompat.getColor(mActivity, R.color.divider_gray_color));
                // Disabled so taps do not reach the add-to-cart handler for an out-of-stock
                // variant.
                binding.btnAddToCart.setEnabled(false);
            } else {
                ///Set ADD TO CART BUTTON
                binding.btnAddToCart.setText(R.string.addToCart);
                binding.btnAddToCart.setBackgroundColor(ContextCompat.getColor(mActivity, R.color.pdp_add_to_cart_background_color));
                binding.btnAddToCart.setTextColor(ContextCompat.getColor(mActivity, R.color.pdp_add_to_cart_text_color));
                binding.btnAddToCart.setEnabled(true);
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }


    /**
     * remove out of stock values
     */
    private void removeOutOfStockValues() {

        // Keeps a value of the first product option only if at least one variant with that first
        // value is available. Example: Size [S, M, L] with S tracked at 0, M untracked and L
        // tracked at 3 becomes [M, L]. Only the first option is filtered, and get(0) needs a
        // non-empty option list once variants exist.
        if (product.getVariantList() != null && product.getVariantList().size() > 0) {
            ProductOptions option = product.getOptionList().get(0);
            ArrayList<String> actualValues = option.getValues();
            ArrayList<String> filteredValues = new ArrayList<>();
            for (int i = 0; i < actualValues.size(); i++) {
                String value = actualValues.get(i);
                ArrayList<Variant> variants = product.getVariantList();
                ArrayList<Variant> matched = new ArrayList<>();
                for (int j = 0; j < variants.size(); j++) {
                    Variant variant = variants.get(j);
                    ArrayList<ProductOptions> opts = variant.getOptionList();
                    if (opts.size() > 0 && value.equalsIgnoreCase(opts.get(0).getName())) {
                        // Available means stock is not tracked, or is tracked with a quantity of
                        // at least 1; the same rule picks the default variant and drives the
                        // out-of-stock button.
                        boolean bAvg = variant.isQuantityCheck() ? (variant.getQuantity() < 1 ? false : true) : true;
                        if (bAvg) {
                            matched.add(variants.get(j));
                        }
                    }
                }
                if (matched.size() > 0) {
                    filteredValues.add(actualValues.get(i));
                }
            }
            // Replaces the values on the product's own option object, which optionList also refers
            // to, so the filtered values are what renderOptions shows.
            option.setValues(filteredValues);
        }
    }

    /**
     * sets teh default variant
     */
    private void initDefaultVariant() {
        // Sizes selectedValues to the product's options with every slot empty, then, when variants
        // exist, picks a default variant and copies its option values into the slots. With
        // showOutOfStock false the first available variant is chosen, falling back to index 0 when
        // none is available.
        ArrayList<ProductOptions> options = product.getOptionList();
        optionList = options;
        if (optionList != null) {
            selectedValues = new String[options.size()];
            Arrays.fill(selectedValues, "");
        }
        // Marks the first renderOptions pass so it keeps this default instead of resolving one
        // from selectedValues.
        pendingRefresh = true;
        // variantIndex is still 0 on this first call, so the size check only requires at least one
        // variant.
        if (variantIndex != -1 && product.getVariantList() != null && product.getVariantList().size() > variantIndex) {
            int defaultVariant = 0;
            if (!showOutOfStock) {
                for (int i = 0; i < product.getVariantList().size(); i++) {
                    Variant variant = product.getVariantList().get(i);
                    boolean bAvg = variant.isQuantityCheck() ? (variant.getQuantity() < 1 ? false : true) : true;
                    if (bAvg) {
                        defaultVariant = i;
                        break;
                    }
                }
            }
            // The chosen index is stored before the variant is read so updatePrices later picks up
            // the same variant.
            variantIndex = defaultVariant;
            selectedVariant = product.getVariantList().get(variantIndex);
            // Fills selectedValues from the default variant, so the first render highlights its
            // values.
            syncSelectedOptions();
        }
    }

    /**
     * renders the options in fragment
     *
     * @param startindex
     */
    private void renderOptions(int startindex) {
        // Builds the option rows into llOptionsContainer, then resolves variantIndex and refreshes
        // prices. With swatch config present every option is rebuilt from index 0 using its
        // configured style; without it, rows from startindex on are appended as plain buttons.
        // Options listed in the display config's option_list are preselected with their first
        // value and get no row.
        String selectVariant = getString(R.string.select_varient) + " ";
        // With dependent options on, each option's values are narrowed by optionHelper using the
        // current selectedValues and the stock setting; otherwise the full option list is used.
        ArrayList<ProductOptions> filteredOptionList = AppConfig.appDetails.is_dependant_product_options() ? optionHelper.getFilteredOptions(product,optionList, selectedValues, showOutOfStock) : optionList;
        // True for a product whose only option contains the default-title value; such a product
        // shows no option rows, only its price.
        boolean bAvg = filteredOptionList != null && filteredOptionList.size() == 1 && filteredOptionList.get(0).getValues().contains(getString(R.string.default_title_value));
        JSONArray prioritizedOptionList = null;
        // A missing key or any other JSON error leaves prioritizedOptionList null, so no option is
        // hidden.
        if(AppConfig.variantDisplayConfig != null) {
            try {
                String displayType = AppConfig.variantDisplayConfig.getString("variant_options_display_type");
                // options named in "option_list" are preselected with their first value and not shown
                if(displayType.equals("hide_listed_options") && !AppConfig.variantDisplayConfig.isNull("option_list")){
                    prioritizedOptionList = AppConfig.variantDisplayConfig.getJSONArray("option_list");
                }
            }catch (Exception ex){

            }
        }

        // Rows are built only when there is at least one real option; the branches below share
        // optionIndexes, which records hidden options in plain mode.
        if (!bAvg && filteredOptionList != null && filteredOptionList.size() > 0) {
            LayoutInflater inflater = getLayoutInflater();
            ArrayList<Integer> optionIndexes = new ArrayList<>();
            binding.llOptionsContainer.setVisibility(View.VISIBLE);
            if (swatchConfig != null) {
                try {
                    //load the styles, config
                    binding.llOptionsContainer.removeAllViews();
                    JSONObject json;
                    JSONArray jsonArray;
                    String store_id = "";
                    // A missing "styles", "option_styles" or "default" throws here; the catch at
                    // the end of this branch swallows it, leaving the just-cleared container
                    // empty, while the index and price updates after the branch still run.
                    json = swatchConfig.getJSONObject("styles");
                    jsonArray = swatchConfig.getJSONArray("option_styles");
                    styles.put("styles", json);
                    optionStyles.put("option_styles", jsonArray);
                    // Name of the style used for options whose style is "default" or that have no
                    // entry in option_styles.
                    String defaultStyle = swatchConfig.getString("default");
                    if(swatchConfig.has("shop_id")) {
                        store_id = swatchConfig.getString("shop_id");
                    }

                    // Starts at 0 whatever startindex was, because the container was just cleared.
                    for(int optionIndex = 0; optionIndex < filteredOptionList.size(); optionIndex++) {
                        View optionLayout = null;
                        ProductOptions currentOption = filteredOptionList.get(optionIndex);
                        ArrayList<ProductOptions> selectedOptions = new ArrayList<>();
                        // Options with no values, for example after out-of-stock filtering, get no
                        // row.
                        if(currentOption.getValues().size() > 0) {
                            optionLayout = inflater.inflate(R.layout.product_options_container,null);
                            RelativeLayout headerLayout = (RelativeLayout) optionLayout.findViewById(R.id.action_product_details_option_1_header_relativeLayout);
                            ImageView chevron =  (ImageView) optionLayout.findViewById(R.id.action_product_details_option_1_ImageView);
                            chevron.setVisibility(View.GONE);
                            optionLayout.findViewById(R.id.action_product_details_option_1_line).setVisibility(View.GONE);
                            FlowLayout flowLayout = (FlowLayout) optionLayout.findViewById(R.id.action_product_details_option_1_FlowLayout);
                            RelativeLayout.LayoutParams paramsFlow =  (RelativeLayout.LayoutParams) flowLayout.getLayoutParams();
                            // The three value containers are pulled to the same start margin so
                            // every style lines up with the header.
                            paramsFlow.setMarginStart((int)getResources().getDimension(R.dimen.top_margin_0));

                            HorizontalScrollView horizontalScrollView =  optionLayout.findViewById(R.id.action_product_details_option_1_HorizontalScrollView);
                            LinearLayout horizontalScrollViewLinear =  optionLayout.findViewById(R.id.action_product_details_option_1_HorizontalScrollView_linear);
                            RelativeLayout.LayoutParams params2 = (RelativeLayout.LayoutParams) horizontalScrollView.getLayoutParams();
                            params2.setMarginStart((int)getResources().getDimension(R.dimen.top_margin_0));

                            RecyclerView mRecyclerView = optionLayout.findViewById(R.id.recyclerview_item_options);
                            RelativeLayout.LayoutParams params3 = (RelativeLayout.LayoutParams) mRecyclerView.getLayoutParams();
                            params3.setMarginStart((int)getResources().getDimension(R.dimen.top_margin_0));


                            ArrayList<String> translatedValues  =  currentOption.getValues();
                            String translatedName =  currentOption.getName();

                            // An option named in option_list gets its first value stored in
                            // selectedValues and no row; the continue also skips the style lookup.
                            if (prioritizedOptionList != null) {
                                try {
                                    if (prioritizedOptionList.length() > 0) {
                                        boolean optionFound = false;
                                        for (int j = 0; j < prioritizedOptionList.length(); j++) {

                                            if (translatedName.equals(prioritizedOptionList.getString(j))) {
                                                optionFound = true;
                                                this.selectedValues[optionIndex] = (String) translatedValues.get(0);
                                                break;
                                            }
                                        }
                                        if (optionFound) {
                                            continue;
                                        }
                                    }
                                } catch (Exception e) {

                                }

                            }

                            selectedOptions.add(filteredOptionList.get(optionIndex));
                            // position is the option's index in the filtered list, used below to
                            // build the swatch lookup path.
                            int position = optionIndex;
                            JSONObject mStyles = styles.get("styles");
                            String selectedStyle = "";
                            String customImageSource = "";
                            // The style entry is matched by the untranslated option name,
                            // case-insensitively; image_source is read from the same entry.
                            if (optionStyles != null && optionStyles.size() > 0) {
                                Map.Entry<String,JSONArray> entry = optionStyles.entrySet().iterator().next();
                                String key = entry.getKey().toString();
                                JSONArray optionArray = optionStyles.get(key);
                                for (int k = 0; k < optionArray.length(); k++) {
                                    JSONObject jSONObject1 = optionArray.getJSONObject(k);
                                    if (jSONObject1.getString("name").equalsIgnoreCase(translatedName)) {
                                        selectedStyle = optionArray.getJSONObject(k).getString("style");
                                        if(jSONObject1.has("image_source")){
                                            customImageSource = jSONObject1.getString("image_source");
                                        }
                                        // A style of "default" resolves to the style named by
                                        // swatchConfig's "default"; the first object of that
                                        // style's array becomes currentStyle.
                                        if (selectedStyle.equals("default")) {
                                            currentStyle = mStyles.getJSONArray(defaultStyle).getJSONObject(0);
                                            selectedStyle = defaultStyle;
                                        } else {
                                            currentStyle = mStyles.getJSONArray(selectedStyle).getJSONObject(0);
                                        }
                                        break;
                                    }
                                }

                                // With no matching entry the default style is used; if that lookup
                                // also fails, selectedStyle stays empty and the option gets only
                                // its header.
                                if(TextUtils.isEmpty(selectedStyle)) {
                                    try {
                                        if(styles != null && styles.containsKey("styles")){
                                            currentStyle = styles.get("styles").getJSONArray(defaultStyle).getJSONObject(0);
                                            selectedStyle = defaultStyle;
                                        }
                                    } catch(Exception e) {

                                    }
                                }
                            }

                            // Translated values replace the originals only when the counts match,
                            // so each translated value stays at its original position; a non-empty
                            // translated name replaces the header name.
                            if(AppConfig.LanguageSettings.enabled) {

                                if(AppConfig.appDetails.getSelectedLanguage() !=  null && !TextUtils.isEmpty(AppConfig.appDetails.getSelectedLanguage().getLanguage_namespace()) )
                                {
                                    ArrayList<String> translatedVariants = currentOption.getTranslated_values();
                                    if(translatedVariants != null && translatedVariants.size() == translatedValues.size()){
                                        translatedValues = translatedVariants;
                                    }

                                    if(!TextUtils.isEmpty(currentOption.getTranslated_name())){
                                        translatedName = currentOption.getTranslated_name();
                                    }

                                }

                            }


                            ((TextView) optionLayout.findViewById(R.id.action_product_details_option_1_TextView)).setText( String.format("%s%s", selectVariant, translatedName));

                            // Current choice for this option, compared with each value to decide
                            // which one is highlighted.
                            String selectedVal = selectedValues[optionIndex];

                            JSONArray finalOptionArray = prioritizedOptionList;
                            // drop_down and button both become a horizontal RecyclerView of text
                            // buttons, swatch becomes image tiles in the FlowLayout, and any other
                            // style adds no value views.
                            switch (selectedStyle) {
                                case "drop_down":
                                case "button":
                                    horizontalScrollView.setVisibility(View.GONE);
                                    flowLayout.setVisibility(View.GONE);
                                    LinearLayoutManager mLayoutManager = new LinearLayoutManager(mActivity, LinearLayoutManager.HORIZONTAL, false);
                                    mRecyclerView.setLayoutManager(mLayoutManager);
                                    mRecyclerView.setHasFixedSize(true);
                                    // The adapter gets the option index and the hide list so its
                                    // tap handler can clear later choices and preselect hidden
                                    // options.
                                    RecyclerView.Adapter<RecyclerView.ViewHolder> adapter = new VariantOptionAdapter(translatedValues, selectedVal, optionIndex, optionIndexes, prioritizedOptionList);
                                    mRecyclerView.setAdapter(adapter);
                                    try {
                                        // scrollPosition comes from earlier binds or taps, so a
                                        // re-rendered row starts scrolled to the last selected
                                        // button.
                                        if(scrollPosition > 0){
                                            mLayoutManager.setSmoothScrollbarEnabled(true);
                                            mRecyclerView.scrollToPosition(scrollPosition);
                                            mRecyclerView.setVisibility(View.VISIBLE);
                                        }else{
                                            mRecyclerView.setVisibility(View.VISIBLE);
                                        }
                                    } catch (Exception e) {

                                    }
                                    break;
                                case "swatch":

                            /* loop for swatches */
                                    try {
                                        // Corner radius and border stroke width for the swatch
                                        // shapes, in pixels.
                                        int borderSize = getResources().getDimensionPixelSize(R.dimen.top_margin_4);
                                        int imageBorderSize = getResources().getDimensionPixelSize(R.dimen.top_margin_1);
                                        for (int i = 0; i < translatedValues.size(); i++) {

                                            View imageLayout = inflater.inflate(R.layout.product_options_image_layout, null);
                                            final String optionItem = (String) translatedValues.get(i);
                                            final TextView itemView = (TextView) imageLayout.findViewById(R.id.selected_view);
                                            String borderColor;
                                            SuperImageView profileImg = imageLayout.findViewById(R.id.circular_image);
                                            RelativeLayout layout = (RelativeLayout) imageLayout.findViewById(R.id.layout_image);
                                            CardView cardView = (CardView) imageLayout.findViewById(R.id.layout_image_corner);

                                            DotProgressBar progressBar = (DotProgressBar) imageLayout.findViewById(R.id.swatch_progressBar);
                                            // The progress dots stay visible until Glide delivers
                                            // or clears the image.
                                            progressBar.setVisibility(View.VISIBLE);

                                            RelativeLayout container = (RelativeLayout) imageLayout.findViewById(R.id.layout_image_outer);
                                            // The style stores colours without a leading "#",
                                            // which is added before Color.parseColor below; the
                                            // selected value gets the selected colour.
                                            if (optionItem.equals(selectedVal)) {
                                                borderColor = currentStyle.getString("border_color_selected");
                                            } else {
                                                borderColor = currentStyle.getString("border_color_unselected");
                                            }
                                            String shape = "";
                                            int imageWidth = 0, imageHeight = 0;
                                            // Each shape and size pair picks a width and height
                                            // from dimension resources; a missing shape or size,
                                            // or an unknown value, leaves both at 0, and the image
                                            // area is then sized 0 by 0.
                                            if (currentStyle.has("shape") && currentStyle.has("size")) {
                                                shape = currentStyle.getString("shape");
                                                String size = currentStyle.getString("size");

                                                switch (shape) {
                                                    case "circle":
                                                    case "square":
                                                        switch (size) {
                                                            case "sm":
                                                                imageWidth = (int) getResources().getDimension(R.dimen.top_margin_32);
                                                                imageHeight = (int) getResources().getDimension(R.dimen.top_margin_32);
                                                                break;
                                                            case "md":
                                                                imageWidth = (int) getResources().getDimension(R.dimen.top_margin_45);
                                                                imageHeight = (int) getResources().getDimension(R.dimen.top_margin_45);
                                                                break;
                                                            case "lg":
                                                                imageWidth = (int) getResources().getDimension(R.dimen.top_margin_60);
                                                                imageHeight = (int) getResources().getDimension(R.dimen.top_margin_60);
                                                                break;
                                                        }
                                                        break;
                                                    case "portrait":
                                                        switch (size) {
                                                            case "sm":
                                                                imageWidth = (int) getResources().getDimension(R.dimen.top_margin_32);
                                                                imageHeight = (int) getResources().getDimension(R.dimen.top_margin_50);
                                                                break;
                                                            case "md":
                                                                imageWidth = (int) getResources().getDimension(R.dimen.top_margin_50);
                                                                imageHeight = (int) getResources().getDimension(R.dimen.top_margin_70);
                                                                break;
                                                            case "lg":
                                                                imageWidth = (int) getResources().getDimension(R.dimen.top_margin_70);
                                                                imageHeight = (int) getResources().getDimension(R.dimen.top_margin_45) * 2;
                                                                break;
                                                        }
                                                        break;
                                                    case "landscape":
                                                        switch (size) {
                                                            case "sm":
                                                                imageWidth = (int) getResources().getDimension(R.dimen.top_margin_60);
                                                                imageHeight = (int) getResources().getDimension(R.dimen.top_margin_32);
                                                                break;
                                                            case "md":
                                                                imageWidth = (int) getResources().getDimension(R.dimen.top_margin_80);
                                                                imageHeight = (int) getResources().getDimension(R.dimen.top_margin_40);
                                                                break;
                                                            case "lg":
                                                                imageWidth = (int) getResources().getDimension(R.dimen.top_margin_50) * 2;
                                                                imageHeight = (int) getResources().getDimension(R.dimen.top_margin_50);
                                                                break;
                                                        }
                                                        break;
                                                }
                                            }
                                            // Scale "200%" adds 1 and "300%" adds 2 to the image's
                                            // current scale; any other value adds 0. Starting from
                                            // 1, "300%" gives 3.
                                            if (currentStyle.has("scale")) {
                                                String imageScale = currentStyle.getString("scale");
                                                float level = 0;
                                                switch (imageScale) {
                                                    case "200%":
                                                        level = 1;
                                                        break;
                                                    case "300%":
                                                        level = 2;
                                                        break;

                                                }
                                                profileImg.setScaleX(profileImg.getScaleX() + level);
                                                profileImg.setScaleY(profileImg.getScaleY() + level);
                                            }
                                            GradientDrawable shapeDrawable = new GradientDrawable();
                                            GradientDrawable border = new GradientDrawable();
                                            // Circle draws both the fill and the outer border as
                                            // ovals and gives the card an oval background; every
                                            // other shape uses rectangles.
                                            if (shape.equals("circle")) {
                                                shapeDrawable.setShape(GradientDrawable.OVAL);
                                                border.setShape(GradientDrawable.OVAL);

                                                GradientDrawable cardRadius = new GradientDrawable();
                                                cardRadius.setShape(GradientDrawable.OVAL);
                                                cardView.setBackground(cardRadius);
                                            } else {
                                                shapeDrawable.setShape(GradientDrawable.RECTANGLE);
                                                border.setShape(GradientDrawable.RECTANGLE);

                                            }

                                            // getString throws when "radius" or "border" is
                                            // missing, which ends the whole swatch loop through
                                            // its catch; "rounded" uses borderSize for the
                                            // corners.
                                            if (currentStyle.getString("radius").equalsIgnoreCase("rounded")) {
                                                shapeDrawable.setCornerRadius(borderSize);
                                                border.setCornerRadius(borderSize);
                                                cardView.setRadius(borderSize);
                                            }

                                            // A single border strokes the inner shape and pads the
                                            // image inside it by the stroke width.
                                            if (currentStyle.getString("border").equalsIgnoreCase("single")) {
                                                shapeDrawable.setStroke(imageBorderSize, Color.parseColor("#" + borderColor));
                                                layout.setPadding(imageBorderSize, imageBorderSize, imageBorderSize, imageBorderSize);
                                            }
                                            // A double border adds a second stroked shape on the
                                            // outer container, padded twice the stroke width, so
                                            // the two rings sit apart; with a 3 px stroke the
                                            // inner padding is 3 px and the outer padding 6 px.
                                            if (currentStyle.getString("border").equalsIgnoreCase("double")) {
                                                border.setStroke(imageBorderSize, Color.parseColor("#" + borderColor));
                                                layout.setPadding(imageBorderSize, imageBorderSize, imageBorderSize, imageBorderSize);
                                                shapeDrawable.setStroke(imageBorderSize, Color.parseColor("#" + borderColor));
                                                int outerPadding = imageBorderSize * 2;
                                                container.setPadding(outerPadding, outerPadding, outerPadding, outerPadding);
                                                container.setBackground(border);
                                            }
                                            // Sizes the inner image area from the shape and size
                                            // chosen above.
                                            layout.getLayoutParams().height = imageHeight;
                                            layout.getLayoutParams().width = imageWidth;
                                            layout.setBackground(shapeDrawable);

                                            String imageUrl = "";
                                            // Custom images build the URL from the template by
                                            // substituting the store id and ASCII forms of the
                                            // option name and value; the option name here may be
                                            // the translated one.
                                            if(!TextUtils.isEmpty(customImageSource) && customImageSource.equals("custom_image")) {
                                                imageUrl = customSwatchConfig.getString("custom_swatch_image_url")
                                                        .replace("{store_id}",store_id)
                                                        .replace("{option_name_ascii}",CurrencyFormatter.toAsciiName(translatedName))
                                                        .replace("{variant_name_ascii}",CurrencyFormatter.toAsciiName(optionItem));
                                            }else {
                                                // Otherwise the lookup path is the earlier
                                                // selections plus this value. Example: position 2
                                                // with selectedValues [Red, M, ...] and value Cotton
                                                // gives [Red, M, Cotton]; position 0 gives just
                                                // [value].
                                                String[] tempArray = new String[position + 1];
                                                for (int k = 0; k <= position; k++) {
                                                    if (position == 0) {
                                                        tempArray[k] = optionItem;
                                                    } else if (k != position) {
                                                        tempArray[k] = selectedValues[k];
                                                    } else {
                                                        tempArray[k] = optionItem;
                                                    }
                                                }

                                                imageUrl = optionHelper.getSwatchImageUrl(product, tempArray);
                                                if (!TextUtils.isEmpty(imageUrl)) {
                                                    if (currentStyle.has("scale")) {

                                                        String imageScale = currentStyle.getString("scale");
                                                        switch (imageScale) {
                                                            case "200%":
                                                                break;
                                                            case "300%":
                                                                break;
                                                        }
                                                    }

                                                    if (currentStyle.has("position")) {
                                                        String position1 = currentStyle.getString("position");

                                                        switch (position1) {
                                                            case "bottom":
                                                                break;
                                                            case "left":
                                                                break;
                                                            case "right":
                                                                break;
                                                            case "top":
                                                            case "center":
                                                                break;
                                                        }

                                                    }

                                                } else {
                                                    imageUrl = "";
                                                }
                                            }
                                            // Effectively final copy of the shape for the Glide
                                            // callbacks.
                                            String finalShape = shape;
                                            ((RequestBuilder<Bitmap>) Glide.with(mActivity).asBitmap().load(imageUrl).error(R.drawable.icon_product_no_image)).into(new CustomTarget<Bitmap>() {
                                                @Override
                                                public void onResourceReady(Bitmap bitmap, Transition<? super Bitmap> transition) {

                                                    // When the bitmap arrives the progress dots are
                                                    // hidden and the image shown.
                                                    progressBar.setVisibility(View.GONE);
                                                    profileImg.setVisibility(View.VISIBLE);
                                                    if (finalShape.equals("circle")) {
                                                        // Bitmaps under 150 px on both sides are enlarged
                                                        // before cropping to a circle; both sides must be
                                                        // small, so 100 x 200 is left as is.
                                                        if (bitmap.getWidth() < 150 && bitmap.getHeight() < 150) {
                                                            int scaledHeight = (int) getResources().getDimension(R.dimen.top_margin_60);
                                                            bitmap = Bitmap.createScaledBitmap(bitmap, (int) getResources().getDimension(R.dimen.top_margin_60), scaledHeight, false);
                                                        }
                                                        Bitmap circleBitmap = optionHelper.getCircularBitmap(bitmap);
                                                        profileImg.setImageBitmap(circleBitmap);
                                                        profileImg.invalidate();
                                                    } else {
                                                        if (bitmap.getWidth() < 150 && bitmap.getHeight() < 150) {
                                                            // Small non-circle bitmaps are enlarged to the large
                                                            // landscape or portrait size; square shapes keep
                                                            // their size.
                                                            if (finalShape.equalsIgnoreCase("landscape")) {

                                                                bitmap = Bitmap.createScaledBitmap(bitmap, (int) getResources().getDimension(R.dimen.top_margin_50) * 2, (int) getResources().getDimension(R.dimen.top_margin_50), false);
                                                            } else if (finalShape.equalsIgnoreCase("portrait")) {

                                                                bitmap = Bitmap.createScaledBitmap(bitmap, (int) getResources().getDimension(R.dimen.top_margin_70), (int) getResources().getDimension(R.dimen.top_margin_45) * 2, false);
                                                            }
                                                        }
                                                        // Wrapped in a RoundedBitmapDrawable with no radius
                                                        // set, so any visible rounding comes from the card
                                                        // and background shapes.
                                                        RoundedBitmapDrawable roundedBitmapDrawable = RoundedBitmapDrawableFactory.create(mActivity.getResources(), bitmap);
                                                        profileImg.setImageDrawable(roundedBitmapDrawable);
                                                        profileImg.invalidate();
                                                    }
                                                }

                                                @Override
                                                public void onLoadCleared(Drawable placeholder) {
                                                    // When Glide clears the target the no-image drawable
                                                    // is shown, made circular for circle swatches.
                                                    progressBar.setVisibility(View.GONE);
                                                    profileImg.setVisibility(View.VISIBLE);
                                                    Bitmap placeHolderBitmap = BitmapFactory.decodeResource(mActivity.getResources(), R.drawable.icon_product_no_image);
                                                    RoundedBitmapDrawable roundedBitmapDrawable = RoundedBitmapDrawableFactory.create(mActivity.getResources(), placeHolderBitmap);
                                                    if (finalShape.equals("circle")) {
                                                        roundedBitmapDrawable.setCircular(true);
                                                    }
                                                    profileImg.setImageDrawable(roundedBitmapDrawable);
                                                }
                                            });
                                            // Custom images also get a crop type from the style's
                                            // position; a missing or unknown position passes -1.
                                            if(!TextUtils.isEmpty(customImageSource)) {
                                                if(customImageSource.equals("custom_image")) {
                                                    int checkCenter = -1;
                                                    if(currentStyle.has("position")) {
                                                        String cropPosition = currentStyle.getString("position");
                                                        switch (cropPosition){
                                                            case "bottom":
                                                                checkCenter = 7;
                                                                break;
                                                            case "left":
                                                                checkCenter = 1;
                                                                break;
                                                            case "right":
                                                                checkCenter = 4;
                                                                break;
                                                            case "top":
                                                            case "center":
                                                                checkCenter = 6;
                                                                break;
                                                        }
                                                    }
                                                    // requireNonNull throws NullPointerException when
                                                    // the image view has no CroppedImage feature, and
                                                    // the swatch loop's catch swallows it.
                                                    CroppedImage croppedImage = (CroppedImage) profileImg.getFeature(CroppedImage.class);
                                                    Objects.requireNonNull(croppedImage)
                                                            .setCropType(checkCenter);
                                                    profileImg.invalidate();
                                                }
                                            }

                                            // Caption under the swatch; HTML in the value is
                                            // rendered, and an empty value gets a single space.
                                            if (!TextUtils.isEmpty(optionItem)) {
                                                itemView.setText(Html.fromHtml(optionItem));
                                            } else itemView.setText(" ");

                                            FlowLayout.LayoutParams params = new FlowLayout.LayoutParams(
                                                    FlowLayout.LayoutParams.WRAP_CONTENT,
                                                    FlowLayout.LayoutParams.WRAP_CONTENT);
                                            params.rightMargin = (int) getResources().getDimension(R.dimen.top_margin_5);
                                            params.topMargin = (int) getResources().getDimension(R.dimen.top_margin_10);
                                            imageLayout.setLayoutParams(params);
                                            // The tag carries the displayed value, which the click
                                            // handler stores as the selection.
                                            imageLayout.setTag(optionItem);
                                            int finalPosition = optionIndex;
                                            JSONArray finalOptionArray1 = finalOptionArray;
                                            // Swatch tap: clears this option's slot and every
                                            // later one, stores the tapped value, auto-picks
                                            // hidden options, then rebuilds all rows and refreshes
                                            // the image.
                                            imageLayout.setOnClickListener(new View.OnClickListener() {
                                                @Override
                                                public void onClick(View view) {
                                                    for (int i = finalPosition; i < selectedValues.length; i++) {
                                                        selectedValues[i] = "";
                                                    }

                                                    selectedValues[finalPosition] = (String) view.getTag();
                                                    // For each slot from the tapped option on, options
                                                    // are re-filtered with the new choices and a hidden
                                                    // option gets its first remaining value; errors such
                                                    // as an index past the filtered list skip that slot.
                                                    if (finalOptionArray1 != null && finalOptionArray1.length() > 0) {
                                                        for (int i = finalPosition; i < selectedValues.length; i++) {
                                                            try {
                                                                ArrayList<ProductOptions> filteredList = optionHelper.getFilteredOptions(product,optionList, selectedValues, showOutOfStock);
                                                                ProductOptions optionItem = (ProductOptions) filteredList.get(i);
                                                                for (int j = 0; j < finalOptionArray1.length(); j++) {
                                                                    String optionItemName = finalOptionArray1.getString(j);
                                                                    if (optionItem.getName().equals(optionItemName)) {
                                                                        ArrayList<String> translatedValues = optionItem.getValues();
                                                                        selectedValues[i] = (String) translatedValues.get(0);
                                                                        break;
                                                                    }
                                                                }
                                                            } catch (Exception e) {

                                                            }
                                                        }
                                                    }
                                                    // Styled mode rebuilds from 0 in any case, since the
                                                    // container is cleared at the start of that path.
                                                    renderOptions(0);
                                                    updateProductImage(product);
                                                }
                                            });
                                            flowLayout.addView(imageLayout);
                                        }
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                    break;
                            }
                            if (optionLayout != null) {
                                binding.llOptionsContainer.addView(optionLayout);
                            }
                        }

                    }
                } catch (Exception e) {

                }
            } else {
                // Plain mode appends rows from startindex without clearing; the tap handlers
                // remove the rows after the tapped option before calling this with the next index.
                for (int optionIndex = startindex; optionIndex < filteredOptionList.size(); optionIndex++) {
                    View optionLayout = null;
                    ArrayList<String> optionValues;
                    ProductOptions currentOption = filteredOptionList.get(optionIndex);
                    if(currentOption.getValues().size() > 0) {
                        optionLayout = inflater.inflate(R.layout.product_options_container,null);
                        RelativeLayout container = (RelativeLayout) optionLayout.findViewById(R.id.action_product_details_option_1_RelativeLayout);
                        optionLayout.findViewById(R.id.action_product_details_option_1_line).setVisibility(View.GONE);
                        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                                RelativeLayout.LayoutParams.MATCH_PARENT,
                                RelativeLayout.LayoutParams.WRAP_CONTENT);
                        // Each plain row gets a top margin and shows only the horizontal scroll
                        // strip.
                        params.setMargins(0, (int) getResources().getDimension(R.dimen.top_margin_26), 0, 0);
                        container.setLayoutParams(params);
                        FlowLayout flowLayout = (FlowLayout) optionLayout.findViewById(R.id.action_product_details_option_1_FlowLayout);
                        HorizontalScrollView horizontalScrollView = (HorizontalScrollView) optionLayout.findViewById(R.id.action_product_details_option_1_HorizontalScrollView);
                        LinearLayout options = (LinearLayout) optionLayout.findViewById(R.id.action_product_details_option_1_HorizontalScrollView_linear);
                        horizontalScrollView.setVisibility(View.VISIBLE);
                        flowLayout.setVisibility(View.GONE);
                        ImageView chevron =  (ImageView) optionLayout.findViewById(R.id.action_product_details_option_1_ImageView);
                        chevron.setVisibility(View.GONE);
                        optionValues = currentOption.getValues();
                        String translatedName =  currentOption.getName();
                        int finalOptionIndex = optionIndex;
                        // Hidden options are recorded in optionIndexes so tap handlers know rows
                        // are no longer at their option index and must be found by tag.
                        if (prioritizedOptionList != null) {

                            try {
                                if (prioritizedOptionList.length() > 0) {
                                    boolean optionFound = false;
                                    for (int i = 0; i < prioritizedOptionList.length(); i++) {
                                        String optionItemName = prioritizedOptionList.getString(i);
                                        if (translatedName.equals(optionItemName)) {
                                            optionFound = true;
                                            this.selectedValues[optionIndex] = (String) optionValues.get(0);
                                            optionIndexes.add(optionIndex);
                                            break;
                                        }
                                    }
                                    if (optionFound) continue;

                                }
                            }catch (Exception e) {

                            }
                        }

                        ((TextView) optionLayout.findViewById(R.id.action_product_details_option_1_TextView)).setText( String.format("%s%s", selectVariant, currentOption.getName()));
                        // Current choice for this option; the matching value view starts
                        // highlighted.
                        String selectedVal = selectedValues[optionIndex];
                        LinearLayout finalOptions = options;
                        int i=0;

                        while (i<optionValues.size()) {
                            /* default option display code */
                            View optionItemView = inflater.inflate(R.layout.product_options_layout_2, null);
                            final TextView itemView = (TextView) optionItemView.findViewById(R.id.product_options_textView);
                            final String optionItem = (String) optionValues.get(i);
                            // The strip's tag holds the currently highlighted value view, so a tap
                            // can un-highlight it without searching.
                            if(optionItem.equals(selectedVal)) {
                                options.setTag(optionItemView);
                                optionItemView.setBackground(getResources().getDrawable(R.drawable.selected_rectangle_border_2));
                                itemView.setTextColor(selectedTextColor);
                            }
                            if (!TextUtils.isEmpty(optionItem)) {
                                itemView.setText(Html.fromHtml(optionItem));
                            } else itemView.setText(" ");
                            FlowLayout.LayoutParams params1 = new FlowLayout.LayoutParams(
                                    FlowLayout.LayoutParams.WRAP_CONTENT,
                                    FlowLayout.LayoutParams.WRAP_CONTENT);
                            params1.rightMargin = (int) getResources().getDimension(R.dimen.top_margin_10);
                            params1.topMargin = (int) getResources().getDimension(R.dimen.top_margin_10);
                            optionItemView.setLayoutParams(params1);
                            // The tag is the raw value string, which the tap stores as the
                            // selection.
                            optionItemView.setTag(optionItem);
                            JSONArray finalOptionArray2 = prioritizedOptionList;
                            View finalOptionItemView = optionItemView;
                            // Plain tap: clears selections from this option on, removes later
                            // rows, stores the value, auto-picks hidden options, moves the
                            // highlight and appends fresh rows for the later options.
                            optionItemView.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    for (int i = finalOptionIndex; i < selectedValues.length; i++) {
                                        selectedValues[i] = "";
                                    }
                                    // Removal walks from the last index down to just after the
                                    // tapped one. With no hidden options each row sits at its
                                    // option index and going downward keeps removeViewAt valid:
                                    // with 3 rows and a tap on option 0, index 2 then 1 are
                                    // removed. With hidden options rows are found by their
                                    // option-index tag.
                                    for (int i = selectedValues.length - 1; i > finalOptionIndex; i--) {
                                        try {
                                            if (optionIndexes.size() > 0) {
                                                for (int x = 0; x < binding.llOptionsContainer.getChildCount(); x++) {
                                                    View optionView = binding.llOptionsContainer.getChildAt(x);
                                                    if (((int) optionView.getTag()) == i) {
                                                        binding.llOptionsContainer.removeView(optionView);
                                                    }
                                                }

                                            } else {
                                                binding.llOptionsContainer.removeViewAt(i);
                                            }
                                        } catch (Exception e) {

                                        }
                                    }
                                    // Stored after the clearing loop so the tapped slot ends up
                                    // set and all later slots empty.
                                    selectedValues[finalOptionIndex] = (String) view.getTag();

                                    // Hidden options after this one get their first value from the
                                    // re-filtered list, as in the swatch handler.
                                    if (finalOptionArray2 != null && finalOptionArray2.length() > 0) {
                                        for (int i = finalOptionIndex; i < selectedValues.length; i++) {
                                            try {
                                                ArrayList<ProductOptions> filteredList = optionHelper.getFilteredOptions(product,optionList, selectedValues, showOutOfStock);
                                                ProductOptions optionItem = filteredList.get(i);
                                                for (int j = 0; j < finalOptionArray2.length(); j++) {
                                                    String optionItemName = finalOptionArray2.getString(j);
                                                    if (optionItem.getName().equals(optionItemName)) {
                                                        ArrayList<String> translatedValues = optionItem.getValues();
                                                        selectedValues[i] = (String) translatedValues.get(0);
                                                        break;
                                                    }
                                                }
                                            } catch (Exception e) {

                                            }
                                        }
                                    }
                                    // Resets the previous highlight to the unselected border and
                                    // text colour, then highlights the tapped view and records it
                                    // in the strip's tag.
                                    View unselectedView = (View) finalOptions.getTag();
                                    if (unselectedView != null) {
                                        unselectedView.setBackground(getResources().getDrawable(R.drawable.rectangle_border_variant));
                                        TextView optionView = unselectedView.findViewById(R.id.product_options_textView);
                                        optionView.setTextColor(getResources().getColor(R.color.variant_option_text_and_border_color));
                                    }
                                    finalOptionItemView.setBackground(getResources().getDrawable(R.drawable.selected_rectangle_border_2));
                                    itemView.setTextColor(selectedTextColor);
                                    finalOptions.setTag(finalOptionItemView);
                                    int nextPos;
                                    nextPos = finalOptionIndex + 1;
                                    // Only the options after the tapped one are re-rendered, so
                                    // the tapped row and those before it keep their views.
                                    renderOptions(nextPos);
                                    updateProductImage(product);
                                }
                            });
                            options.addView(optionItemView);
                            i++;
                        }
                        // This option-index tag is what hidden-option removal matches on.
                        optionLayout.setTag(optionIndex);
                        binding.llOptionsContainer.addView(optionLayout);
                    }
                }}

            // On the first pass pendingRefresh keeps the default variant from initDefaultVariant;
            // afterwards the index is resolved from the taps before prices are refreshed.
            if(!pendingRefresh) {
                resolveVariantIndex();
            }
            pendingRefresh = false;
            updatePrices();
        } else {
            // Default-title products still get their prices refreshed; the container is hidden
            // whenever this branch runs.
            if (bAvg) {
                if (!pendingRefresh) {
                    resolveVariantIndex();
                }
                pendingRefresh = false;
                updatePrices();
            }
            binding.llOptionsContainer.setVisibility(View.GONE);
        }
        // Runs again after prices are shown, so variantIndex reflects the current selections even
        // on the first pass; selectedVariant is not updated from it here.
        resolveVariantIndex();
    }

    /**
     * update the prices after after the variant selection
     */
    private void updatePrices() {
        // Prices follow variantIndex; when it is -1 or out of range selectedVariant becomes null
        // and none of the labels below change.
        if (variantIndex != -1 && product.getVariantList() != null && product.getVariantList().size() > variantIndex) {
            selectedVariant = product.getVariantList().get(variantIndex);
        } else {
            selectedVariant = null;
        }
        if (selectedVariant != null) {
            float originalPrice = selectedVariant.getOriginal_price();
            float salePrice = selectedVariant.getPrice();
            binding.tvPrice.setText(priceFormatter.formatPrice(String.valueOf(salePrice), "product.price"));
            // Joins the variant's option values with " | ", skipping any that contain the
            // default-title value; e.g. [Red, M] gives "Red | M".
            String optionNames = "";
            ArrayList<ProductOptions> options = selectedVariant.getOptionList();
            if (options != null) {
                for (int i = 0; i < options.size(); i++) {
                    String name = options.get(i).getName();
                    if (!name.contains(getResources().getString(R.string.default_title_value))) {
                        optionNames = optionNames + name;
                        if (i < options.size() - 1) {
                            optionNames = optionNames + " | ";
                        }
                    }
                }
            }
            // The compare-at price stays visible only when the variant has both an original price
            // and a discount; original 50 with discount 20 shows the struck-out 50 and the
            // percentage-off label, while original 50 with discount 0 hides both.
            float discount = selectedVariant.getTotal_discount();
            if (originalPrice > 0) {
                binding.tvComparePrice.setText(priceFormatter.formatPrice(String.valueOf(originalPrice), "product.compare_at_price"));
                binding.tvComparePrice.setVisibility(View.VISIBLE);
            } else {
                binding.tvComparePrice.setVisibility(View.GONE);
            }
            if (discount > 0) {
                String discountPercentage = priceFormatter.formatPercentage(String.valueOf(discount));
                binding.tvDiscount.setVisibility(View.VISIBLE);
                binding.tvDiscount.setText(String.format(getString(R.string.msg_percentage_off), discountPercentage));
            } else {
                binding.tvDiscount.setVisibility(View.GONE);
                binding.tvComparePrice.setVisibility(View.GONE);
            }
            if (!TextUtils.isEmpty(optionNames)) {
                binding.tvVariantOptions.setVisibility(View.VISIBLE);
                binding.tvVariantOptions.setText(Html.fromHtml(optionNames));
            } else {
                binding.tvVariantOptions.setVisibility(View.GONE);
            }
        }
    }

    /**
     * resolves the variant index
     *
     * @return index of the first unselected option, or -1
     */
    private int resolveVariantIndex() {
        // Starts unresolved; in dependent mode it concatenates the filled slots in order and
        // compares that string, case-insensitively, with each variant's concatenated option
        // values. At the first empty slot it returns that slot's index unless a variant already
        // equals the partial string. Example: slots [Red, M] match a variant with Red and M as
        // "RedM"; slots [Red, ""] against variants Red/M and Red/L return 1.
        variantIndex = -1;
        boolean dependant = AppConfig.appDetails.is_dependant_product_options();
        if (dependant) {
            String selectedVariants = "";
            for (int i = 0; i < selectedValues.length; i++) {
                if (!TextUtils.isEmpty(selectedValues[i])) {
                    selectedVariants = selectedVariants + selectedValues[i];
                } else {
                    ArrayList<Variant> variants = product.getVariantList();
                    for (int j = 0; j < variants.size(); j++) {

                        ArrayList<ProductOptions> options = variants.get(j).getOptionList();
                        String optionsName = "";
                        for (int k = 0; k < options.size(); k++) {
                            String option = options.get(k).getName();
                            optionsName = optionsName + option;
                        }
                        if (selectedVariants.equalsIgnoreCase(optionsName)) {
                            variantIndex = j;
                            // A variant whose values exactly equal the filled prefix counts as
                            // complete, so -1 is returned as if nothing were missing.
                            return -1;
                        }
                    }
                    return i;
                }
            }
            // All slots filled: find the variant with the same concatenation; -1 is returned
            // either way, with variantIndex left at -1 when none matched.
            ArrayList<Variant> variants = product.getVariantList();
            for (int i = 0; i < variants.size(); i++) {
                ArrayList<ProductOptions> options = variants.get(i).getOptionList();
                String optionsName = "";
                for (int j = 0; j < options.size(); j++) {
                    String option = options.get(j).getName();
                    optionsName = optionsName + option;
                }
                if (selectedVariants.equalsIgnoreCase(optionsName)) {
                    variantIndex = i;
                    break;
                }
            }
            return -1;
        }
        // With dependent options off no slot is checked and variantIndex stays -1.
        return -1;
    }

    /**
     * sync the options after the selection
     */
    private void syncSelectedOptions() {
        // Copies the selected variant's option values, which the variant keeps in getName, into
        // selectedValues slot by slot, ignoring entries beyond the array; any exception is
        // swallowed.
        try {
            if (selectedVariant != null) {
                ArrayList<ProductOptions> options = selectedVariant.getOptionList();
                for (int i = 0; i < options.size(); i++) {
                    String name = options.get(i).getName();
                    if (selectedValues.length > i)
                        selectedValues[i] = name;
                }
            }
        } catch (Exception e) {
        }
    }

    /**
     * load the images
     *
     * @param requestCreator
     * @param imageView
     * @param progressBar
     * @param imageInfo
     */
    private void loadImage(Picasso requestCreator, final ImageView imageView, final DotProgressBar progressBar, final ImageInfo imageInfo) {
        // Loads into the given image view with Picasso, resized to a square half the screen width
        // and centred inside it. On failure, if the fragment is still attached, it retries without
        // the resize and centring, and a second failure shows the no-image drawable. A null
        // imageInfo shows the no-image drawable at once.
        if (imageInfo != null) {
            // Example: a 1080 px wide screen gives a 540 x 540 target.
            int resize = CurrencyFormatter.getInstance(mActivity).getScreenWidth() / 2;
            requestCreator.load(imageInfo.getSrc()).resize(resize, resize).transform(new ResizeTransformation(mActivity, resize, resize)).centerInside().into(imageView, new Callback() {
                @Override
                public void onSuccess() {
                    progressBar.setVisibility(View.GONE);
                }

                @Override
                public void onError(Exception e) {
                    // Skipped when the fragment is detached, so no retry touches a view that is
                    // gone.
                    if (isAdded()) {
                        requestCreator.load(imageInfo.getSrc()).transform(new ResizeTransformation(mActivity, resize, resize)).into(imageView, new Callback() {
                            @Override
                            public void onSuccess() {
                                progressBar.setVisibility(View.GONE);
                            }

                            @Override
                            public void onError(Exception e) {
                                progressBar.setVisibility(View.GONE);
                                imageView.setImageResource(R.drawable.icon_product_no_image);
                            }
                        });
                    }
                }
            });
        } else {
            imageView.setImageResource(R.drawable.icon_product_no_image);
            progressBar.setVisibility(View.GONE);
        }
    }

    /**
     * load the config details from api
     */
    private void loadConfig() {
        // Requests the product-detail config with an empty JSON body; the request runs on an IO
        // thread and results arrive on the main thread.
        GetConfigHandler getConfig = new GetConfigHandler(this.mActivity,getString(R.string.tag_analytics_pdp),new JSONObject());
        getConfig.sendRequest().observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe(new DisposableObserver<Object>() {
                    @Override
                    public void onNext(Object t) {
                        // Option rendering and the first image load start only from this result;
                        // errors and completion do nothing.
                        handleConfig((ConfigModel) t);
                    }

                    @Override
                    public void onError(Throwable e) {

                    }

                    @Override
                    public void onComplete() {

                    }

                    // Stores the swatch configs when present, applies out-of-stock filtering, then
                    // runs the first render and image update. A JSON error keeps whatever was set
                    // before it and rendering still goes ahead; without swatch config the plain
                    // buttons are used.
                    public void handleConfig(ConfigModel config) {
                        if (config.object1 != null) {
                            try {
                                JSONObject jsonObject = (JSONObject) config.object1;
                                if (jsonObject.has("variant_swatch_king_config")) {
                                    swatchConfig = jsonObject.getJSONObject("variant_swatch_king_config");
                                }
                                if (jsonObject.has("variant_swatch_king")) {
                                    JSONObject gadgetObject = jsonObject.getJSONObject("variant_swatch_king");
                                    customSwatchConfig = gadgetObject.getJSONObject("custom_swatch_config");
                                }
                            } catch (Exception e) {
                                e.getMessage();
                            }
                        }

                        // Filtering runs before the first render so removed values never get a
                        // row.
                        if (!showOutOfStock) {
                            removeOutOfStockValues();
                        }
                        renderOptions(0);
                        updateProductImage(product);
                    }

                });
    }

    /**
     * update the images based on variant selection
     *
     * @param product
     */
    private void updateProductImage(ProductModel product) {
        // Finds the product image for the selected variant, loads it into the main view, then
        // refreshes the subscription UI. The variant's first image is matched by image id, then by
        // the last URL path segment among product images with no type; ".../files/shirt.jpg?v=2"
        // and ".../shirt.jpg" both end in "shirt.jpg". No match leaves the current image; no
        // variant or no variant images loads the main product image.
        if (selectedVariant != null) {
            ArrayList<ImageInfo> imageInfoArrayList = selectedVariant.getImageInfoArrayList();
            if (imageInfoArrayList != null && imageInfoArrayList.size() > 0) {
                String variantImageId = imageInfoArrayList.get(0).getImageId();
                int productImageIndex = -1;
                ArrayList<ImageInfo> productImageArrayList = product.getImageInfoList();
                for (int i = 0; i < productImageArrayList.size(); i++) {
                    if (variantImageId.equalsIgnoreCase(productImageArrayList.get(i).getImageId())) {
                        productImageIndex = i;
                        break;
                    }
                }
                if (productImageIndex == -1) {
                    try {
                        Uri src_profileimage = Uri.parse(imageInfoArrayList.get(0).getSrc());
                        // getLastPathSegment drops the query and earlier path parts, so
                        // differently sized or versioned URLs of the same file still match.
                        String src = src_profileimage.getLastPathSegment();
                        if (!TextUtils.isEmpty(src)) {
                            for (int i = 0; i < productImageArrayList.size(); i++) {
                                if (productImageArrayList.get(i).getType() == null) {
                                    Uri productImageSrc = Uri.parse(productImageArrayList.get(i).getSrc());
                                    String productSrc = productImageSrc.getLastPathSegment();
                                    if (src.equalsIgnoreCase(productSrc)) {
                                        productImageIndex = i;
                                        break;
                                    }
                                }
                            }
                        }
                    } catch (Exception e) {

                    }
                }
                // Loading also requires a main product image, although the image loaded is the
                // matched one from the list.
                if (productImageIndex != -1 && product.getImageInfo() != null) {
                    ImageInfo imageInfo = product.getImageInfoList().get(productImageIndex);
                    loadImage(ImageLoaderFactory.getImageLoader(mActivity), binding.ivProduct, binding.progressBar, imageInfo);
                }
            } else {
                loadImage(ImageLoaderFactory.getImageLoader(mActivity), binding.ivProduct, binding.progressBar, product.getImageInfo());
            }
        } else {
            loadImage(ImageLoaderFactory.getImageLoader(mActivity), binding.ivProduct, binding.progressBar, product.getImageInfo());
        }
        // Runs on every call, so stock and subscription button state follow each variant change.
        updateSubscriptionView();
    }

    /**
     * variant option adapter to handle the recycler view
     */
    private class VariantOptionAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        /**
         * Adapter for one option's values as a horizontal row of text buttons in styled mode. It
         * highlights the value equal to selectedValue, applies the style's text case, and on tap
         * rewrites selectedValues and asks the fragment to re-render. variantIndexes is the
         * hidden-option list from the render pass that built it.
         */
        private ArrayList<String> values;
        private String selectedValue;
        private int optionIndex;
        private ArrayList<Integer> variantIndexes;
        private JSONArray optionNames;
        public VariantOptionAdapter(ArrayList<String> use, String selectedValue, int optionIndex,ArrayList<Integer> variantIndexes,JSONArray optionNames) {
            this.values = use;
            this.selectedValue = selectedValue;
            this.optionIndex = optionIndex;
            this.variantIndexes = variantIndexes;
            this.optionNames = optionNames;
        }
        @Override
        public int getItemCount() {
            return this.values.size();
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder abstractViewHolder, final int i) {
            final ViewHolder viewHolder = (ViewHolder) abstractViewHolder;
            final String item = values.get(i);
                    try{
                        // Text case comes from currentStyle at bind time; lowercase and uppercase
                        // toggle all-caps on the label.
                        if(currentStyle.has("text")) {
                            String textStyle = currentStyle.getString("text");
                            switch (textStyle) {
                                case "lowercase":
                                    viewHolder.label.setAllCaps(false);
                                    break;
                                case "uppercase":
                                    viewHolder.label.setAllCaps(true);
                                    break;
                                case "capitalize":
                                    viewHolder.label.setText(priceFormatter.formatLabel(item));
                                    break;
                            }
                        }
                        // Binding the selected value also records its position for the next
                        // render's scroll.
                        if(item.equals(selectedValue)) {
                            viewHolder.itemView.setBackground(getResources().getDrawable(R.drawable.selected_rectangle_border_2));
                            viewHolder.label.setTextColor(selectedTextColor);
                            scrollPosition = i;
                        }else {
                            viewHolder.itemView.setBackground(getResources().getDrawable(R.drawable.rectangle_border_variant));
                            viewHolder.label.setTextColor(getResources().getColor(R.color.variant_option_text_and_border_color));
                        }
                        if (!TextUtils.isEmpty(item)) {
                            viewHolder.label.setText(Html.fromHtml(item));
                        } else viewHolder.label.setText(" ");
                    } catch (Exception e) {

            }
            viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Stored so the re-rendered row scrolls back to this button.
                    scrollPosition = i;
                    for (int j = optionIndex; j < selectedValues.length; j++) {
                        selectedValues[j] = "";
                    }
                    // Same downward removal as the plain rows; in styled mode renderOptions then
                    // clears and rebuilds the whole container.
                    for(int j=selectedValues.length-1; j>optionIndex; j--) {
                        try {
                            if(variantIndexes.size() > 0) {
                                for (int x = 0; x < binding.llOptionsContainer.getChildCount(); x++) {
                                    View optionView = binding.llOptionsContainer.getChildAt(x);
                                    if(((int)optionView.getTag()) == j) {
                                        binding.llOptionsContainer.removeView(optionView);
                                    }
                                }

                            }
                            else {
                                binding.llOptionsContainer.removeViewAt(j);
                            }
                        }catch(Exception e) {

                        }
                    }
                    // The label holds Html.fromHtml output, so the displayed text is what gets
                    // stored; for example, "S &amp; M" is stored as "S & M".
                    selectedValues[optionIndex] = viewHolder.label.getText().toString();
                    // Hidden options from this one on get their first value from the re-filtered
                    // list, as in the other tap handlers.
                    if (optionNames != null && optionNames.length() > 0) {
                        for (int j = optionIndex; j < selectedValues.length; j++) {
                            try {

                                ArrayList<ProductOptions> filteredList = optionHelper.getFilteredOptions(product,optionList, selectedValues, showOutOfStock);
                                ProductOptions optionItem = filteredList.get(j);
                                for (int k = 0; k < optionNames.length(); k++) {
                                    String optionItemName = optionNames.getString(k);
                                    if (optionItem.getName().equals(optionItemName)) {
                                        ArrayList<String> translatedValues = optionItem.getValues();
                                        selectedValues[j] = (String) translatedValues.get(0);
                                        break;
                                    }
                                }
                            }catch (Exception e) {

                            }
                        }
                    }
                    // Styled mode ignores the start index and rebuilds every row; the image update
                    // then refreshes the image and button state.
                    renderOptions(optionIndex + 1);
                    updateProductImage(product);
                }
            });

        }


        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // Inflated without a parent; the ViewHolder then gives it a wrap-content size with a
            // right margin for spacing.
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.product_options_layout_2, null);
            return new ViewHolder(view);
        }

        @Override
        public int getItemViewType(int position) {
            // All rows share one view type.
            return 0;
        }
        public class ViewHolder extends RecyclerView.ViewHolder {
            TextView label;

            public ViewHolder(View itemView) {
                super(itemView);

                label =itemView.findViewById(R.id.product_options_textView);
                RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                        RelativeLayout.LayoutParams.WRAP_CONTENT,
                        RelativeLayout.LayoutParams.WRAP_CONTENT);
                // The right margin separates adjacent buttons in the horizontal row.
                params.setMargins(0, 0, (int) getResources().getDimension(R.dimen.top_margin_10), 0);
                itemView.setLayoutParams(params);


            }
        }
    }


    /**
     * clears the cart service when the view is destroyed
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // cartService is null only when onCreateView did not reach its construction.
        if(cartService != null) {
            cartService.clearService();
        }
    }
}
