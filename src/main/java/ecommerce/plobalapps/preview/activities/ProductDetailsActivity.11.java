package ecommerce.plobalapps.preview.activities;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.renderscript.Allocation;
import android.renderscript.Element;
import android.renderscript.RenderScript;
import android.renderscript.ScriptIntrinsicBlur;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import com.codeforvictory.android.superimageview.SuperImageView;
import com.codeforvictory.android.superimageview.crop.CroppedImage;
import com.g.b.ae;
import ecommerce.plobalapps.preview.R;
import ecommerce.plobalapps.preview.cache.AnalyticsLogger;
import ecommerce.plobalapps.preview.cache.AnalyticsTracker;
import ecommerce.plobalapps.preview.cache.AppDetailsProvider;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import plobalapps.android.baselib.callbacks.ActivityCallbacks;
import plobalapps.android.baselib.utils.AppConfig;
import plobalapps.android.baselib.common.CurrencyFormatter;
import plobalapps.android.baselib.customView.DotProgressBar;
import plobalapps.android.baselib.customView.FlowLayout;
import plobalapps.android.baselib.model.IntegrationsModel;
import plobalapps.android.baselib.model.ProductModel;
import plobalapps.android.baselib.model.ProductOptions;
import plobalapps.android.baselib.model.Variant;

public class ProductDetailsActivity extends BaseActivity implements ActivityCallbacks {

    /**
     * These are the codes handled in MessageHandler. Each must stay distinct, or two cases would
     * clash.
     */
    private static final int REFRESH_PRODUCT_COMPLETE = 10;

    private static final int SHOW_RELATED_PRODUCTS = 59;


    private static final int PERFORM_LOGIN = 16;

    private static final int VALIDATE_CART = 31;

    private static final int START_BUY_NOW_CHECKOUT = 43;

    private static final int LOAD_DESCRIPTION = 50;

    private Context context = null;


    int pageIndex = 0;
    int retryCount = 0;
    private IntegrationsModel integrationModel;


    private String selectedVariantId = "";
    private String selectedVariantKey = "";
    private ProductModel product = null;
    private boolean isVariantChanging = false;
    private boolean basicInfoReady;


    /**
     * When true, unavailable values stay visible with a cross. When false, their text is hidden.
     */
    private boolean showOutOfStock = true;
    private HashMap<String, JSONArray> optionStylesMap = new HashMap<>();
    private HashMap<String, JSONObject> stylesMap = new HashMap<>();
    private JSONObject cachedJson = null;
    private ArrayList<ProductOptions> productOptions;
    private int selectedOptionIndex = 0;
    private String selectedOptionName = "";
    private String defaultOptionName = "";
    /**
     * This holds one slot per option, in display order. An empty string means no value is chosen
     * for that option.
     */
    private String[] selectedOptions;
    private LayoutInflater layoutInflater;
    private LinearLayout optionsLayout;
    private TextView bottomVariantTextView;
    private ArrayList<String> attributeNames;
    private int selectedTextColor;
    private AppDetailsProvider analyticsHelper;
    private DotProgressBar progressBar2;
    private JSONObject iconConfig;
    private JSONObject metafieldsJson;
    private JSONObject bundleJson;
    private JSONObject cartJson;
    RelativeLayout containerLayout;

    /**
     * This rebuilds the whole option selector from scratch. It is called again from every option
     * click, so it must stay idempotent apart from the selection state it reads.
     */
    private void renderOptions() {
        String select_varient = getString(R.string.select_varient) + " ";

        ArrayList<ProductOptions> displayOptions;
        if (AppConfig.settings.is_dependant_product_options()) {
            displayOptions = analyticsHelper.getDependentOptions(product, productOptions, selectedOptions, showOutOfStock);
        } else {
            displayOptions = productOptions;
        }

        boolean showVariant = true;

        // A product whose only option holds the default title value has nothing to choose, so no
        // selector is drawn.
        if (displayOptions != null && displayOptions.size() == 1 && displayOptions.get(0).getValues().contains(getString(R.string.default_title_value)))
            showVariant = false;

        JSONArray jsonArray = null;

        if (cartJson != null) {

            try {

                // A missing or unreadable cart setting throws into the empty catch. showVariant
                // then keeps its earlier value and jsonArray stays null.
                switch (cartJson.getString("variant_options_display_type")) {
                    case "hide_single_variant":
                        // This hides the selector when the product has fewer than two variants,
                        // including when the variant list is null.
                        if (product.getVariantList() == null || product.getVariantList().size() < 2)
                            showVariant = false;
                        break;
                    case "hide":
                        showVariant = false;
                        // falls through: the listed options are still read
                    case "hide_listed_options":
                        // option_list names options that are never drawn. Each one below gets its
                        // first value selected automatically.
                        if (!cartJson.isNull("option_list"))
                            jsonArray = cartJson.getJSONArray("option_list");
                        break;
                }

            } catch (Exception e) {

            }

        }

        if (showVariant && displayOptions != null && displayOptions.size() > 0) {

            String alignVariantName = "", iconPath = "", replaceLinkMacro = "", replaceLanguageMacro = "";

            // The size-chart settings apply only to an integration placed at "variant_option". A
            // details object that is not a JSON string fails into the catch and leaves all four
            // settings empty.
            if (integrationModel != null && integrationModel.getPosition().equals("variant_option") && integrationModel.getDetailsObject() != null) {
                try {
                    String details = (String) integrationModel.getDetailsObject();
                    JSONObject detailsJSON = new JSONObject(details);
                    if (detailsJSON.has("align_variant_name"))
                        alignVariantName = detailsJSON.getString("align_variant_name");

                    if (detailsJSON.has("icon_path"))
                        iconPath = detailsJSON.getString("icon_path");

                    if (detailsJSON.has("replace_link_macro"))
                        replaceLinkMacro = detailsJSON.getString("replace_link_macro");
                    if (detailsJSON.has("replace_language_macro"))
                        replaceLanguageMacro = detailsJSON.getString("replace_language_macro");

                } catch (Exception e) {

                }
            }

    /* Remove View if Exist */
            optionsLayout.removeAllViews();
            // Visibility is set again here because the final else branch sets the block to GONE
            // when there was nothing to show.
            optionsLayout.setVisibility(View.VISIBLE);


            // Styled path. The metafields must hold "styles", "option_styles" and "default". If
            // any of them is missing, the first getter throws into the outer catch, and no option
            // is drawn. The options block has already been cleared and made visible, and the steps
            // after this block still run.
            if (metafieldsJson != null) {

                JSONObject stylesJson;
                JSONArray optionJsonArray;
                JSONObject stylesArrayJson;
                JSONObject constructedJsonObject = null;
                try {
                    stylesJson = metafieldsJson.getJSONObject("styles");
                    optionJsonArray = metafieldsJson.getJSONArray("option_styles");

                    // Each map gets a single fixed key. The style lookup below reads
                    // "option_styles" back as the first key and "styles" by name.
                    stylesMap.put("styles", stylesJson);
                    optionStylesMap.put("option_styles", optionJsonArray);

                    String defaultStyles = metafieldsJson.getString("default");

                    // Only in "cross-out" mode is the list of available variants built. Values
                    // found in none of those variants are then marked or hidden.
                    String outOfStockVariants = metafieldsJson.optString("stock_out_variants", "");
                    boolean isCrossedOut = false;
                    List<Variant> variants = new ArrayList<>();
                    if (!TextUtils.isEmpty(outOfStockVariants) && outOfStockVariants.equalsIgnoreCase("cross-out")) {
                        isCrossedOut = true;
                        variants = getAvailableVariants();
                    }
                    // shopId replaces "{store_id}" in custom swatch image URLs, and is empty when
                    // absent.
                    String shopId = "";
                    if (metafieldsJson.has("shop_id"))
                        shopId = metafieldsJson.getString("shop_id");

                    for (int i = 0; i < displayOptions.size(); i++) {

                        // This local shadows the productOptions field. The click handlers reach
                        // the full list through ProductDetailsActivity.this.productOptions.
                        ProductOptions productOptions = displayOptions.get(i);

                        ArrayList<ProductOptions> selectedOption = new ArrayList<>();

                        String name1 = null;

                        // An option with no values gets no header and no slot in the layout.
                        if (productOptions.getValues().size() > 0) {

                            View productsLayout = layoutInflater.inflate(R.layout.product_options_container, null);
                            RelativeLayout headerLayout = productsLayout.findViewById(R.id.action_product_details_option_1_header_relativeLayout);
                            applyLayoutConfig(headerLayout, productsLayout.findViewById(R.id.action_product_details_option_1_ImageView));
                            FlowLayout flowLayout = productsLayout.findViewById(R.id.action_product_details_option_1_FlowLayout);

                            if (iconConfig != null && iconConfig.has("icon")) {

                                try {
                                    JSONObject jsonObject = iconConfig.getJSONObject("icon");

                                    // When the icon is not shown, the value row's start margin is
                                    // set to the top_margin_0 dimension. A missing "show" key is
                                    // logged and the margin is left as it was.
                                    if (jsonObject.getBoolean("show")) {

                                    } else {
                                        RelativeLayout.LayoutParams relativeLayout = (RelativeLayout.LayoutParams) flowLayout.getLayoutParams();
                                        relativeLayout.setMarginStart((int) getResources().getDimension(R.dimen.top_margin_0));
                                    }
                                } catch (Exception exception) {
                                    exception.printStackTrace();
                                }

                            }

                            ArrayList<String> values = productOptions.getValues();

                            name1 = productOptions.getName();

                            // The default option is not drawn. It becomes the selected option,
                            // recording its index, name and values, and is named in the bottom
                            // text.
                            if (!TextUtils.isEmpty(defaultOptionName) && name1.equals(defaultOptionName)) {
                                selectedOptionIndex = i;
                                selectedOptionName = name1;
                                attributeNames = values;
                                if (!TextUtils.isEmpty(name1)) {
                                    bottomVariantTextView.setText(selectedOptionName + " : " + name1);
                                }
                                continue;
                            }

                            // An option listed in option_list has its first value forced and is
                            // skipped. The size check above guarantees at least one value. An
                            // out-of-range selectedOptions slot throws into the inner catch and
                            // leaves the option drawn.
                            boolean matched = false;
                            if (jsonArray != null && jsonArray.length() > 0) {
                                try {
                                    for (int j = 0; j < jsonArray.length(); j++) {
                                        String variants1 = jsonArray.getString(j);

                                        if (name1.equals(variants1)) {
                                            selectedOptions[i] = values.get(0);
                                            matched = true;
                                            break;
                                        }
                                    }
                                } catch (Exception e) {

                                }
                            }

                            if (matched)
                                continue;

                            // align_variant_name is compared with the untranslated option name,
                            // because translation happens further down.
                            if (!TextUtils.isEmpty(alignVariantName) && alignVariantName.equals(name1)) {

                                RelativeLayout sizeChartRelativeLayout = productsLayout.findViewById(R.id.action_product_details_size_chart_header_relativeLayout);
                                ImageView sizeChartImageView = productsLayout.findViewById(R.id.action_product_details_option_size_chart_ImageView);
                                sizeChartRelativeLayout.setVisibility(View.VISIBLE);

                                if (!TextUtils.isEmpty(iconPath)) {
                                    AnalyticsTracker.INSTANCE.loadImage(context, sizeChartImageView, iconPath);
                                }

                                if (!TextUtils.isEmpty(integrationModel.getLabel())) {
                                    TextView sizeChartTextView = productsLayout.findViewById(R.id.action_product_details_option_size_chart_TextView);
                                    sizeChartTextView.setText(integrationModel.getLabel());
                                    sizeChartTextView.setPaintFlags(sizeChartTextView.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
                                }

                                // Copies are needed because the anonymous listener can only
                                // capture effectively final locals.
                                final String finalReplaceLinkMacro = replaceLinkMacro;
                                final String finalReplaceLanguageMacro = replaceLanguageMacro;

                                sizeChartRelativeLayout.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {
                                        // The link is built on each click, from the integration
                                        // value. Any text "product_handle" in it is replaced by
                                        // the product's handle, so "/charts/product_handle" with
                                        // handle "blue-shirt" becomes "/charts/blue-shirt". Any
                                        // other macro name leaves the link as is.
                                        String sizeChartLink = integrationModel.getValue();

                                        if (!TextUtils.isEmpty(finalReplaceLinkMacro)) {
                                            switch (finalReplaceLinkMacro) {
                                                case "product_handle":
                                                    sizeChartLink = sizeChartLink.replace("product_handle", product.getProductHandle());
                                                    break;
                                            }
                                        }

                                        if (!TextUtils.isEmpty(finalReplaceLanguageMacro)) {
                                            sizeChartLink = cartUtils.replaceLanguageMacro(sizeChartLink, finalReplaceLanguageMacro);
                                        }

                                        showWebPage(sizeChartLink, true);
                                    }
                                });
                            }

                            selectedOption.add(displayOptions.get(i));

                            String style = "";
                            String url = "";
                            String selectedStyle = "";
                            // The option's style is chosen from its option_styles entry by
                            // case-insensitive name match on the untranslated name. Style
                            // "default" means the style named in metafields "default". Only the
                            // first object of the chosen style array is used.
                            stylesArrayJson = stylesMap.get("styles");
                            if (optionStylesMap != null && optionStylesMap.size() > 0) {
                                String key = optionStylesMap.entrySet().iterator().next().getKey().toString();
                                JSONArray optionStylesArray = optionStylesMap.get(key);
                                for (int k = 0; k < optionStylesArray.length(); k++) {
                                    JSONObject jsonObject = optionStylesArray.getJSONObject(k);
                                    if (jsonObject.getString("name").equalsIgnoreCase(name1)) {

                                        style = optionStylesArray.getJSONObject(k).getString("style");


                                        if (jsonObject.has("image_source"))
                                            url = jsonObject.getString("image_source");

                                        if (style.equals("default")) {
                                            selectedStyle = defaultStyles;
                                            JSONArray array = stylesArrayJson.getJSONArray(selectedStyle);
                                            constructedJsonObject = array.getJSONObject(0);
                                            // cachedJson is one field shared by all options. When
                                            // a drop-down is clicked later, it holds the style of
                                            // the last option that set it, so display_list_type is
                                            // read from that style and not always from the clicked
                                            // option's own.
                                            cachedJson = array.getJSONObject(0);
                                        } else {
                                            selectedStyle = style;
                                            JSONArray array = stylesArrayJson.getJSONArray(selectedStyle);
                                            constructedJsonObject = array.getJSONObject(0);
                                            cachedJson = array.getJSONObject(0);
                                        }
                                        break;
                                    }
                                }
                            }
                            // An option with no option_styles entry falls back to the "default"
                            // style. If that also fails, selectedStyle stays empty, the switch
                            // below draws no values, and the header is still added.
                            if (TextUtils.isEmpty(selectedStyle)) {
                                try {
                                    if (stylesMap != null && stylesMap.containsKey("styles")) {
                                        constructedJsonObject = stylesMap.get("styles").getJSONArray(defaultStyles).getJSONObject(0);
                                        cachedJson = constructedJsonObject;
                                        selectedStyle = defaultStyles;
                                    }
                                } catch (Exception e) {

                                }
                            }

                            // Translation applies only when language settings are on and a
                            // namespace is selected. Translated values are used only if their
                            // count equals the originals'. From here on, tags and selections for
                            // this option hold the possibly translated text.
                            if (AppConfig.LanguageSettings.enabled && AppConfig.settings.getSelectedLanguage() != null && !TextUtils.isEmpty(AppConfig.settings.getSelectedLanguage().getLanguage_namespace())) {

                                ArrayList<String> translated_values = productOptions.getTranslated_values();

                                if (translated_values != null && translated_values.size() == values.size()) {
                                    values = translated_values;
                                }


                                if (!TextUtils.isEmpty(productOptions.getTranslated_name()))
                                    name1 = productOptions.getTranslated_name();
                            }

                            ((TextView) productsLayout.findViewById(R.id.action_product_details_option_1_TextView)).setText(String.format("%s%s", select_varient, name1));

                            // selectedOptions needs a slot for every displayed option. An
                            // out-of-range index throws into the outer catch and stops rendering
                            // this and all later options.
                            String selectedValue = selectedOptions[i];

                            // Only "button", "drop_down" and "swatch" draw values. Any other style
                            // leaves the header with an empty row.
                            switch (selectedStyle) {
                                case "button":
                                    for (int option = 0; option < values.size(); option++) {
                                        View button_layout = layoutInflater.inflate(R.layout.product_options_layout, null);
                                        ImageView cross = button_layout.findViewById(R.id.ivCross);
                                        TextView textView = button_layout.findViewById(R.id.product_options_textView);

                                        String value = values.get(option);

                                        if (value.equals(selectedValue)) {
                                            analyticsHelper.applyOptionStyle(constructedJsonObject, "select", button_layout, value, this, configHelper);
                                        } else {
                                            analyticsHelper.applyOptionStyle(constructedJsonObject, "unselect", button_layout, value, this, configHelper);
                                        }

                                        // In cross-out mode, a value found in an available variant
                                        // shows no cross. Otherwise it shows a cross with grey
                                        // text when out-of-stock values are shown, or its text is
                                        // hidden while the button itself stays.
                                        if (isCrossedOut) {
                                            if (containsOption(value, variants)) {
                                                cross.setVisibility(View.GONE);
                                            } else {
                                                if (showOutOfStock) {
                                                    cross.setVisibility(View.VISIBLE);
                                                    textView.setTextColor(Color.parseColor("#AAAAAA"));
                                                } else {
                                                    textView.setVisibility(View.GONE);
                                                }
                                            }
                                        }


                                        FlowLayout.LayoutParams parentParam = new FlowLayout.LayoutParams(
                                                FlowLayout.LayoutParams.WRAP_CONTENT,
                                                FlowLayout.LayoutParams.WRAP_CONTENT);
                                        parentParam.rightMargin = (int) getResources().getDimension(R.dimen.top_margin_10);
                                        parentParam.topMargin = (int) getResources().getDimension(R.dimen.top_margin_10);
                                        button_layout.setLayoutParams(parentParam);
                                        // The click handler reads the value back from the tag, so
                                        // the tag must hold exactly the value stored in
                                        // selectedOptions.
                                        button_layout.setTag(value);

                                        final int finalI1 = i;
                                        button_layout.setOnClickListener(new View.OnClickListener() {
                                            @Override
                                            public void onClick(View v) {
                                                // Order matters: the old selection is copied first,
                                                // then this and every later option is cleared,
                                                // because later options may depend on this one. The
                                                // new value is set and the options are re-rendered
                                                // before the variant is checked.
                                                isVariantChanging = true;

                                                // The copy is made slot by slot into a new array, so
                                                // the clearing below cannot change what gets
                                                // restored.
                                                String[] previousSelection = new String[selectedOptions.length];
                                                for (int k = 0; k < selectedOptions.length; k++) {
                                                    previousSelection[k] = selectedOptions[k];
                                                }

                                                for (int z = finalI1; z < selectedOptions.length; z++) {
                                                    selectedOptions[z] = "";
                                                }

                                                selectedOptions[finalI1] = (String) v.getTag();

                                                renderOptions();
                                                refreshSelection();

                                                // If re-rendering leaves selectedVariantId empty,
                                                // the choice is treated as matching no variant. The
                                                // previous selection is put back and the options are
                                                // rendered again.
                                                if (selectedVariantId != null && !selectedVariantId.isEmpty()) {
                                                    updateVariantSelection(true);
                                                    refreshThumbnails();
                                                    loadImageStickers();
                                                } else {
                                                    selectedOptions = previousSelection;
                                                    renderOptions();
                                                }
                                            }
                                        });

                                        flowLayout.addView(button_layout);
                                    }
                                    break;
                                case "drop_down":
                                    // a failing drop down is left out, the option header is still shown
                                    try {
                                        View spinnerView = layoutInflater.inflate(R.layout.form_item_spinner_view, null);
                                        TextView spinnerText = spinnerView.findViewById(R.id.spinnerText);
                                        RelativeLayout layout_border = spinnerView.findViewById(R.id.layout_border);
                                        // The size keys xs, sm, md and lg map to the top_margin_5
                                        // to top_margin_8 dimensions in pixels. Any other size
                                        // sets a text size of 0. A style without "size" throws and
                                        // the drop-down is left out.
                                        String size = constructedJsonObject.getString("size");
                                        int smallPadding = getResources().getDimensionPixelSize(R.dimen.top_margin_2);
                                        int smallBorder = getResources().getDimensionPixelSize(R.dimen.top_margin_1);

                                        switch (size) {
                                            case "xs":
                                                int extraSmallTextSize = getResources().getDimensionPixelSize(R.dimen.top_margin_5);
                                                spinnerText.setTextSize(extraSmallTextSize);
                                                break;
                                            case "sm":
                                                int smallTextSize = getResources().getDimensionPixelSize(R.dimen.top_margin_6);
                                                spinnerText.setTextSize(smallTextSize);
                                                break;
                                            case "md":
                                                int mediumTextSize = getResources().getDimensionPixelSize(R.dimen.top_margin_7);
                                                spinnerText.setTextSize(mediumTextSize);
                                                break;
                                            case "lg":
                                                int largeTextSize = getResources().getDimensionPixelSize(R.dimen.top_margin_8);
                                                spinnerText.setTextSize(largeTextSize);
                                                break;
                                            default:
                                                spinnerText.setTextSize(0);
                                                break;
                                        }

                                        // With a selected value, the box shows that value and uses
                                        // the selected border color. Without one, it shows the
                                        // prompt plus the option name and uses the unselected
                                        // border color. Both branches use the unselected font and
                                        // background colors.
                                        if (!TextUtils.isEmpty(selectedValue)) {

                                            spinnerText.setText(selectedValue);

                                            String selectedColor = constructedJsonObject.getString("border_color_selected");
                                            if (constructedJsonObject.has("font_color_unselected")) {
                                                String selectedTextColor = constructedJsonObject.getString("font_color_unselected");

                                                // Style colors are stored without '#'. A value
                                                // Color.parseColor cannot read throws and drops the
                                                // drop-down.
                                                spinnerText.setTextColor(Color.parseColor("#" + selectedTextColor));
                                            }
                                            spinnerText.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.dropdown_arow, 0);
                                            String color = constructedJsonObject.getString("background_color_unselected");
                                            GradientDrawable gradientDrawable = new GradientDrawable();
                                            gradientDrawable.setColor(Color.parseColor("#" + color));
                                            String radius = constructedJsonObject.getString("radius");
                                            if (radius.equalsIgnoreCase("rounded")) {
                                                gradientDrawable.setCornerRadius(smallPadding);
                                            }

                                            if (constructedJsonObject.has("text")) {
                                                String transform = constructedJsonObject.getString("text");
                                                switch (transform) {
                                                    case "lowercase":
                                                        spinnerText.setAllCaps(false);
                                                        break;
                                                    case "uppercase":
                                                        spinnerText.setAllCaps(true);
                                                        break;
                                                    case "capitalize":
                                                        // capitalize works on the text already set, so it
                                                        // has to run after setText.
                                                        spinnerText.setText(cartUtils.capitalize(spinnerText.getText().toString()));
                                                        break;
                                                }
                                            }

                                            if (constructedJsonObject.has("border")) {
                                                String border = constructedJsonObject.getString("border");
                                                if (border.equals("single")) {
                                                    gradientDrawable.setStroke(smallBorder, Color.parseColor("#" + selectedColor));
                                                } else if (border.equals("double")) {
                                                    // For a double border, the outer layout is filled
                                                    // with the border color and padded one border width
                                                    // on the left and top and two on the right and
                                                    // bottom. With a 3 px border, the padding is 3, 3,
                                                    // 6, 6.
                                                    spinnerText.setBackgroundColor(Color.parseColor("#" + selectedColor));
                                                    layout_border.setBackgroundColor(Color.parseColor("#" + selectedColor));
                                                    layout_border.setPadding(smallBorder, smallBorder, smallBorder * 2, smallBorder * 2);
                                                    GradientDrawable gradientDrawableDouble = new GradientDrawable();
                                                    gradientDrawableDouble.setColor(Color.parseColor("#" + selectedColor));
                                                    radius = constructedJsonObject.getString("radius");
                                                    if (radius.equalsIgnoreCase("rounded")) {
                                                        gradientDrawableDouble.setCornerRadius(smallPadding);
                                                    }
                                                    layout_border.setBackground(gradientDrawableDouble);
                                                }
                                            }

                                            spinnerText.setBackground(gradientDrawable);
                                        } else {
                                            String selectedColor = constructedJsonObject.getString("border_color_unselected");
                                            spinnerText.setText(select_varient + " " + name1);
                                            if (constructedJsonObject.has("font_color_unselected")) {
                                                String selectedTextColor = constructedJsonObject.getString("font_color_unselected");
                                                spinnerText.setTextColor(Color.parseColor("#" + selectedTextColor));
                                            }
                                            spinnerText.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.dropdown_arow, 0);
                                            String color = constructedJsonObject.getString("background_color_unselected");
                                            GradientDrawable gradientDrawable = new GradientDrawable();
                                            gradientDrawable.setColor(Color.parseColor("#" + color));
                                            String radius = constructedJsonObject.getString("radius");
                                            if (radius.equalsIgnoreCase("rounded")) {
                                                gradientDrawable.setCornerRadius(smallPadding);
                                            }
                                            if (constructedJsonObject.has("text")) {
                                                String transform = constructedJsonObject.getString("text");
                                                switch (transform) {
                                                    case "lowercase":
                                                        spinnerText.setAllCaps(false);
                                                        break;
                                                    case "uppercase":
                                                        spinnerText.setAllCaps(true);
                                                        break;
                                                    case "capitalize":
                                                        spinnerText.setText(cartUtils.capitalize(spinnerText.getText().toString()));
                                                        break;
                                                }
                                            }
                                            if (constructedJsonObject.has("border")) {
                                                String border = constructedJsonObject.getString("border");
                                                if (border.equals("single")) {
                                                    gradientDrawable.setStroke(smallBorder, Color.parseColor("#" + selectedColor));
                                                } else if (border.equals("double")) {
                                                    spinnerText.setBackgroundColor(Color.parseColor("#" + selectedColor));
                                                    layout_border.setBackgroundColor(Color.parseColor("#" + selectedColor));
                                                    layout_border.setPadding(smallBorder, smallBorder, smallBorder * 2, smallBorder * 2);
                                                    GradientDrawable gradientDrawableDouble = new GradientDrawable();
                                                    gradientDrawableDouble.setColor(Color.parseColor("#" + selectedColor));
                                                    radius = constructedJsonObject.getString("radius");
                                                    if (radius.equalsIgnoreCase("rounded")) {
                                                        gradientDrawableDouble.setCornerRadius(smallPadding);
                                                    }
                                                    layout_border.setBackground(gradientDrawableDouble);
                                                }
                                            }

                                            spinnerText.setBackground(gradientDrawable);

                                        }

                                        final ArrayList<String> finalValues = values;
                                        final String finalName = name1;
                                        final int finalI = i;
                                        spinnerText.setOnClickListener(new View.OnClickListener() {
                                            @Override
                                            public void onClick(View v) {
                                                try {
                                                    String displayListType = "dialog";

                                                    // display_list_type defaults to "dialog". Any other
                                                    // value opens a bottom sheet instead.
                                                    if (cachedJson != null && cachedJson.has("display_list_type"))
                                                        displayListType = cachedJson.getString("display_list_type");

                                                    if (displayListType.equals("dialog")) {
                                                        showOptionDialog(finalValues, finalName, finalI);
                                                    } else {
                                                        showOptionBottomSheet(finalValues, finalName, finalI);
                                                    }
                                                } catch (Exception e) {

                                                }

                                            }
                                        });

                                        flowLayout.addView(spinnerView);
                                    } catch (Exception e) {
                                        e.getMessage();
                                    }
                                    break;
                                case "swatch":
                                    // a failing swatch ends this option's swatches, the option is still shown
                                    try {
                                        int largePadding = getResources().getDimensionPixelSize(R.dimen.top_margin_4);
                                        int smallBorder = getResources().getDimensionPixelSize(R.dimen.top_margin_1);
                                        for (int option = 0; option < values.size(); option++) {
                                            View image_layout = layoutInflater.inflate(R.layout.product_options_image_layout, null);
                                            String value = values.get(option);
                                            TextView selectedView = image_layout.findViewById(R.id.selected_view);
                                            SuperImageView imageView = image_layout.findViewById(R.id.circular_image);
                                            RelativeLayout layout_image = image_layout.findViewById(R.id.layout_image);
                                            CardView layout_image_corner = image_layout.findViewById(R.id.layout_image_corner);
                                            String size1 = null;
                                            String shape = "";
                                            int height = 0, width = 0;

                                            DotProgressBar progressBar = image_layout.findViewById(R.id.swatch_progressBar);
                                            progressBar.setVisibility(View.VISIBLE);

                                            RelativeLayout layout_image_outer = image_layout.findViewById(R.id.layout_image_outer);

                                            String selectedColor;
                                            if (value.equals(selectedValue)) {
                                                selectedColor = constructedJsonObject.getString("border_color_selected");
                                            } else {
                                                selectedColor = constructedJsonObject.getString("border_color_unselected");
                                            }

                                            // Both "shape" and "size" are needed. Without them, or
                                            // for an unknown shape or size, width and height stay
                                            // 0 and the image box is laid out at 0 by 0.
                                            if (constructedJsonObject.has("shape") && constructedJsonObject.has("size")) {
                                                shape = constructedJsonObject.getString("shape");
                                                size1 = constructedJsonObject.getString("size");

                                                switch (shape) {
                                                    case "landscape":
                                                        switch (size1) {
                                                            case "sm":
                                                                width = (int) getResources().getDimension(R.dimen.top_margin_60);
                                                                height = (int) getResources().getDimension(R.dimen.top_margin_32);
                                                                break;
                                                            case "md":
                                                                width = (int) getResources().getDimension(R.dimen.top_margin_80);
                                                                height = (int) getResources().getDimension(R.dimen.top_margin_40);
                                                                break;
                                                            case "lg":
                                                                // Large landscape is twice top_margin_50 wide and
                                                                // top_margin_50 high, a 2:1 box.
                                                                width = (int) getResources().getDimension(R.dimen.top_margin_50) * 2;
                                                                height = (int) getResources().getDimension(R.dimen.top_margin_50);
                                                                break;
                                                        }
                                                        break;
                                                    case "portrait":
                                                        switch (size1) {
                                                            case "sm":
                                                                width = (int) getResources().getDimension(R.dimen.top_margin_32);
                                                                height = (int) getResources().getDimension(R.dimen.top_margin_50);
                                                                break;
                                                            case "md":
                                                                width = (int) getResources().getDimension(R.dimen.top_margin_50);
                                                                height = (int) getResources().getDimension(R.dimen.top_margin_70);
                                                                break;
                                                            case "lg":
                                                                width = (int) getResources().getDimension(R.dimen.top_margin_70);
                                                                // Large portrait is top_margin_70 wide and twice
                                                                // top_margin_45 high.
                                                                height = (int) getResources().getDimension(R.dimen.top_margin_45) * 2;

                                                                break;
                                                        }
                                                        break;
                                                    case "square":
                                                    case "circle":
                                                        switch (size1) {
                                                            case "sm":
                                                                width = (int) getResources().getDimension(R.dimen.top_margin_32);
                                                                height = (int) getResources().getDimension(R.dimen.top_margin_32);
                                                                break;
                                                            case "md":
                                                                width = (int) getResources().getDimension(R.dimen.top_margin_45);
                                                                height = (int) getResources().getDimension(R.dimen.top_margin_45);
                                                                break;
                                                            case "lg":
                                                                width = (int) getResources().getDimension(R.dimen.top_margin_60);
                                                                height = (int) getResources().getDimension(R.dimen.top_margin_60);

                                                                break;
                                                        }
                                                        break;
                                                }
                                            }
                                            // The scale is added to the current one, so from the
                                            // usual 1 it becomes 2 for "200%" and 3 for "300%".
                                            // Any other value leaves it unchanged.
                                            if (constructedJsonObject.has("scale")) {
                                                String scale = constructedJsonObject.getString("scale");
                                                switch (scale) {
                                                    case "200%":
                                                        imageView.setScaleX(imageView.getScaleX() + 1);
                                                        imageView.setScaleY(imageView.getScaleY() + 1);
                                                        break;
                                                    case "300%":
                                                        imageView.setScaleX(imageView.getScaleX() + 2);
                                                        imageView.setScaleY(imageView.getScaleY() + 2);
                                                        break;
                                                }
                                            }
                                            GradientDrawable drawable = new GradientDrawable();
                                            GradientDrawable drawableDoubleBorder = new GradientDrawable();
                                            // A circle uses oval drawables for both borders and an
                                            // oval card background. Every other shape uses
                                            // rectangles.
                                            if (shape.equals("circle")) {
                                                drawable.setShape(GradientDrawable.OVAL);
                                                drawableDoubleBorder.setShape(GradientDrawable.OVAL);
                                                GradientDrawable gradientDrawable1 = new GradientDrawable();
                                                gradientDrawable1.setShape(GradientDrawable.OVAL);
                                                layout_image_corner.setBackground(gradientDrawable1);
                                            } else {
                                                drawable.setShape(GradientDrawable.RECTANGLE);
                                                drawableDoubleBorder.setShape(GradientDrawable.RECTANGLE);
                                            }

                                            String radius = constructedJsonObject.getString("radius");
                                            if (radius.equalsIgnoreCase("rounded")) {
                                                drawable.setCornerRadius(largePadding);
                                                drawableDoubleBorder.setCornerRadius(largePadding);
                                                layout_image_corner.setRadius(largePadding);
                                            }
                                            // "border" is read with getString, so a style without
                                            // it throws and ends this option's swatches. "single"
                                            // strokes the inner box only.
                                            String border = constructedJsonObject.getString("border");
                                            if (border.equalsIgnoreCase("single")) {
                                                drawable.setStroke(smallBorder, Color.parseColor("#" + selectedColor));
                                                layout_image.setPadding(smallBorder, smallBorder, smallBorder, smallBorder);
                                            }
                                            border = constructedJsonObject.getString("border");
                                            // "double" strokes both boxes and pads the outer one
                                            // by twice the border width. With a 2 px border, that
                                            // is 4 px on every side.
                                            if (border.equalsIgnoreCase("double")) {
                                                drawableDoubleBorder.setStroke(smallBorder, Color.parseColor("#" + selectedColor));
                                                layout_image.setPadding(smallBorder, smallBorder, smallBorder, smallBorder);
                                                drawable.setStroke(smallBorder, Color.parseColor("#" + selectedColor));
                                                layout_image_outer.setPadding(smallBorder * 2, smallBorder * 2, smallBorder * 2, smallBorder * 2);

                                                layout_image_outer.setBackground(drawableDoubleBorder);
                                            }

                                            layout_image.getLayoutParams().height = height;
                                            layout_image.getLayoutParams().width = width;
                                            layout_image.setBackground(drawable);

                                            String url_img = "";
                                            // Custom images come from the custom_swatch_image_url
                                            // template. Its placeholders are the shop id and the
                                            // ASCII forms of the option name (possibly translated)
                                            // and the value.
                                            if (!TextUtils.isEmpty(url) && url.equals("custom_image")) {
                                                url_img = bundleJson.getString("custom_swatch_image_url");
                                                url_img = url_img.replace("{store_id}", shopId);
                                                url_img = url_img.replace("{option_name_ascii}", CurrencyFormatter.toAscii(name1));
                                                url_img = url_img.replace("{variant_name_ascii}", CurrencyFormatter.toAscii(value));

                                            } else {
                                                // This holds the choices made so far for options
                                                // before this one, plus the candidate value in this
                                                // option's slot. For example, with i = 2, selections
                                                // "M" and "Blue" and the value "Cotton", the array
                                                // is ["M", "Blue", "Cotton"]. When i is 0 the array
                                                // is just [value].
                                                String[] dependentOptions = new String[i + 1];
                                                for (int k = 0; k <= i; k++) {

                                                    if (i == 0) {
                                                        dependentOptions[k] = value;
                                                    } else {
                                                        if (k != i) {
                                                            dependentOptions[k] = selectedOptions[k];
                                                        } else {
                                                            dependentOptions[k] = value;
                                                        }
                                                    }
                                                }

                                                url_img = analyticsHelper.getVariantImageUrl(product, dependentOptions);

                                                // An empty URL is passed on to the image load, which
                                                // then ends on the no-image icon path.
                                                if (TextUtils.isEmpty(url_img)) {
                                                    url_img = "";
                                                }
                                            }

                                            // The shape is captured so the image callbacks can
                                            // choose how to crop.
                                            final String finalL = shape;
                                            ((com.bumptech.glide.i) com.bumptech.glide.b_2.b(context)
                                                    .h()
                                                    .a(url_img)
                                                    .a(R.drawable.icon_product_no_image))
                                                    .a(new com.bumptech.glide.f.a.c_2<Bitmap>() {
                                                        @Override
                                                        public void a(Bitmap bitmap, com.bumptech.glide.f.b.b_2<? super Bitmap> transition) {

                                                            progressBar.setVisibility(View.GONE);
                                                            imageView.setVisibility(View.VISIBLE);

                                                            // For a circle, an image smaller than 150 px on both
                                                            // sides is first scaled up to a top_margin_60 square
                                                            // and then cut to a circle. An image of 150 px or
                                                            // more on either side is cut at its own size.
                                                            if (finalL.equals("circle")) {

                                                                if (bitmap.getWidth() < 150 && bitmap.getHeight() < 150) {
                                                                    bitmap = Bitmap.createScaledBitmap(bitmap,
                                                                            (int) getResources().getDimension(R.dimen.top_margin_60),
                                                                            (int) getResources().getDimension(R.dimen.top_margin_60), false);
                                                                }

                                                                Bitmap image_bitmap = analyticsHelper.getCircleBitmap(bitmap);

                                                                imageView.setImageBitmap(image_bitmap);
                                                                imageView.invalidate();
                                                            } else {

                                                                // Small landscape and portrait images are scaled up
                                                                // to the large size of their shape. Square images
                                                                // keep their size.
                                                                if (bitmap.getWidth() < 150 && bitmap.getHeight() < 150) {
                                                                    if (finalL.equalsIgnoreCase("landscape")) {
                                                                        bitmap = Bitmap.createScaledBitmap(
                                                                                bitmap, (int) getResources().getDimension(R.dimen.top_margin_50) * 2, (int) getResources().getDimension(R.dimen.top_margin_50), false);
                                                                    } else if (finalL.equalsIgnoreCase("portrait")) {
                                                                        bitmap = Bitmap.createScaledBitmap(
                                                                                bitmap, (int) getResources().getDimension(R.dimen.top_margin_70), (int) getResources().getDimension(R.dimen.top_margin_45) * 2, false);
                                                                    }
                                                                }

                                                                Bitmap image_bitmap = bitmap;
                                                                androidx.core.graphics.drawable.b_2 rounded = androidx.core.graphics.drawable.d_2.a(context.getResources(), image_bitmap);
                                                                imageView.setImageDrawable(rounded);
                                                                imageView.invalidate();
                                                            }

                                                        }

                                                        @Override
                                                        public void a(Drawable placeholderDrawable) {
                                                            progressBar.setVisibility(View.GONE);
                                                            imageView.setVisibility(View.VISIBLE);
                                                            // This shows the no-image icon instead, made
                                                            // circular only for the circle shape, and hides the
                                                            // spinner the same way as a successful load.
                                                            Bitmap default_image = BitmapFactory.decodeResource(context.getResources(), R.drawable.icon_product_no_image);
                                                            androidx.core.graphics.drawable.b_2 rounded = androidx.core.graphics.drawable.d_2.a(context.getResources(), default_image);
                                                            if (finalL.equals("circle")) {
                                                                rounded.a(true);
                                                            }
                                                            imageView.setImageDrawable(rounded);
                                                        }
                                                    });

                                            // Custom images get a crop type from the style's
                                            // "position". "top" falls through, so top and center
                                            // both end as 6. A missing or unknown position gives
                                            // -1.
                                            if (!TextUtils.isEmpty(url) && url.equals("custom_image")) {
                                                int position = -1;
                                                if (cachedJson.has("position")) {
                                                    switch (cachedJson.getString("position")) {
                                                        case "left":
                                                            position = 1;
                                                            break;
                                                        case "right":
                                                            position = 4;
                                                            break;
                                                        case "top":
                                                            position = 3;
                                                            // falls through: top crops like center
                                                        case "center":
                                                            position = 6;
                                                            break;
                                                        case "bottom":
                                                            position = 7;
                                                            break;
                                                    }
                                                }

                                                ((CroppedImage) imageView.getFeature(CroppedImage.class)).setCropType(position);
                                                imageView.invalidate();
                                            }

                                            // Values are rendered as HTML, and an empty value
                                            // shows a single space.
                                            if (!TextUtils.isEmpty(value)) {
                                                selectedView.setText(Html.fromHtml(value));
                                            } else {
                                                selectedView.setText(" ");
                                            }

                                            FlowLayout.LayoutParams parentParam = new FlowLayout.LayoutParams(
                                                    FlowLayout.LayoutParams.WRAP_CONTENT,
                                                    FlowLayout.LayoutParams.WRAP_CONTENT);
                                            parentParam.rightMargin = (int) getResources().getDimension(R.dimen.top_margin_5);
                                            parentParam.topMargin = (int) getResources().getDimension(R.dimen.top_margin_10);
                                            image_layout.setLayoutParams(parentParam);
                                            image_layout.setTag(value);

                                            final int finalI2 = i;

                                            final JSONArray finalJsonArray2 = jsonArray;
                                            image_layout.setOnClickListener(new View.OnClickListener() {
                                                @Override
                                                public void onClick(View v) {

                                                    // Same clearing rule as the buttons, but this
                                                    // handler keeps the new selection even when no
                                                    // variant matches it. It also leaves
                                                    // isVariantChanging unchanged.
                                                    for (int z = finalI2; z < selectedOptions.length; z++) {
                                                        selectedOptions[z] = "";
                                                    }

                                                    selectedOptions[finalI2] = (String) v.getTag();
                                                    if (finalJsonArray2 != null && finalJsonArray2.length() > 0) {
                                                        // For each later index, the dependent options are
                                                        // recomputed, because each forced first value can
                                                        // change which options follow. An index past the
                                                        // returned list throws and is skipped.
                                                        for (int i = finalI2; i < selectedOptions.length; i++) {
                                                            try {
                                                                ArrayList<ProductOptions> options = analyticsHelper.getDependentOptions(product, ProductDetailsActivity.this.productOptions, selectedOptions, showOutOfStock);
                                                                ProductOptions productOptions1 = options.get(i);

                                                                for (int j = 0; j < finalJsonArray2.length(); j++) {
                                                                    String variants = finalJsonArray2.getString(j);
                                                                    if (productOptions1.getName().equals(variants)) {
                                                                        ArrayList<String> values = productOptions1.getValues();
                                                                        selectedOptions[i] = values.get(0);
                                                                        break;
                                                                    }
                                                                }

                                                            } catch (Exception e) {

                                                            }

                                                        }

                                                    }

                                                    renderOptions();
                                                    updateVariantSelection(true);
                                                    refreshThumbnails();
                                                    loadImageStickers();

                                                }
                                            });
                                            flowLayout.addView(image_layout);
                                        }
                                    } catch (Exception e) {

                                    }
                                    break;
                            }

                            optionsLayout.addView(productsLayout);
                        }
                    }
                } catch (Exception e) {

                }

            } else {

                // Plain path, used when there are no metafields. Every option is drawn as text
                // buttons, with the selected value given the selected_rectangle_border_2
                // background and selectedTextColor.
                for (int i = 0; i < displayOptions.size(); i++) {

                    ProductOptions productOptions = displayOptions.get(i);

                    if (productOptions.getValues().size() > 0) {

                        View productsLayout = layoutInflater.inflate(R.layout.product_options_container, null);
                        FlowLayout flowLayout = productsLayout.findViewById(R.id.action_product_details_option_1_FlowLayout);

                        if (iconConfig != null && iconConfig.has("icon")) {

                            try {
                                JSONObject jsonObject = iconConfig.getJSONObject("icon");
                                if (!jsonObject.getBoolean("show")) {
                                    RelativeLayout.LayoutParams relativeLayout = (RelativeLayout.LayoutParams) flowLayout.getLayoutParams();
                                    relativeLayout.setMarginStart((int) getResources().getDimension(R.dimen.top_margin_0));
                                }
                            } catch (Exception e) {

                            }
                        }

                        ArrayList<String> values = productOptions.getValues();
                        String name = productOptions.getName();

                        if (!TextUtils.isEmpty(defaultOptionName) && name.equals(defaultOptionName)) {
                            selectedOptionIndex = i;
                            selectedOptionName = name;
                            attributeNames = values;
                            if (!TextUtils.isEmpty(name)) {
                                bottomVariantTextView.setText(selectedOptionName + " : " + name);
                            }
                            continue;
                        }

                        if (!TextUtils.isEmpty(alignVariantName) && alignVariantName.equals(name)) {

                            RelativeLayout sizeChartRelativeLayout = productsLayout.findViewById(R.id.action_product_details_size_chart_header_relativeLayout);
                            ImageView sizeChartImageView = productsLayout.findViewById(R.id.action_product_details_option_size_chart_ImageView);
                            sizeChartRelativeLayout.setVisibility(View.VISIBLE);

                            if (!TextUtils.isEmpty(iconPath)) {
                                AnalyticsTracker.INSTANCE.loadImage(context, sizeChartImageView, iconPath);
                            }

                            if (!TextUtils.isEmpty(integrationModel.getLabel())) {
                                TextView sizeChartTextView = productsLayout.findViewById(R.id.action_product_details_option_size_chart_TextView);
                                sizeChartTextView.setText(integrationModel.getLabel());
                                sizeChartTextView.setPaintFlags(sizeChartTextView.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
                            }

                            final String finalReplaceLinkMacro = replaceLinkMacro;
                            final String finalReplaceLanguageMacro = replaceLanguageMacro;

                            sizeChartRelativeLayout.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    String sizeChartLink = integrationModel.getValue();

                                    if (!TextUtils.isEmpty(finalReplaceLinkMacro)) {
                                        switch (finalReplaceLinkMacro) {
                                            case "product_handle":
                                                sizeChartLink = sizeChartLink.replace("product_handle", product.getProductHandle());
                                                break;
                                        }
                                    }

                                    if (!TextUtils.isEmpty(finalReplaceLanguageMacro)) {
                                        sizeChartLink = cartUtils.replaceLanguageMacro(sizeChartLink, finalReplaceLanguageMacro);
                                    }

                                    showWebPage(sizeChartLink, true);
                                }
                            });

                        }

                        RelativeLayout header_relative_layout = productsLayout.findViewById(R.id.action_product_details_option_1_header_relativeLayout);
                        applyLayoutConfig(header_relative_layout, productsLayout.findViewById(R.id.action_product_details_option_1_ImageView));

                        boolean matched = false;
                        if (jsonArray != null && jsonArray.length() > 0) {
                            try {
                                for (int j = 0; j < jsonArray.length(); j++) {
                                    String variants1 = jsonArray.getString(j);

                                    if (name.equals(variants1)) {
                                        selectedOptions[i] = values.get(0);
                                        matched = true;
                                        break;
                                    }
                                }
                            } catch (Exception e) {

                            }
                        }

                        if (matched)
                            continue;

                        if (AppConfig.LanguageSettings.enabled && AppConfig.settings.getSelectedLanguage() != null && !TextUtils.isEmpty(AppConfig.settings.getSelectedLanguage().getLanguage_namespace())) {

                            ArrayList<String> translated_values = productOptions.getTranslated_values();

                            if (translated_values != null && translated_values.size() == values.size()) {
                                values = translated_values;
                            }


                            if (!TextUtils.isEmpty(productOptions.getTranslated_name()))
                                name = productOptions.getTranslated_name();
                        }

                        ((TextView) productsLayout.findViewById(R.id.action_product_details_option_1_TextView)).setText(String.format("%s%s", select_varient, name));

                        String selectedValue = "";
                        // Unlike the styled path, a missing slot here just means no value is shown
                        // as selected.
                        if (i >= 0 && i < selectedOptions.length) {
                            selectedValue = selectedOptions[i];
                        }
                        for (int i1 = 0; i1 < values.size(); i1++) {
                            View button_layout = layoutInflater.inflate(R.layout.product_options_layout_2, null);
                            TextView textView = button_layout.findViewById(R.id.product_options_textView);
                            ImageView cross = button_layout.findViewById(R.id.ivCross);

                            String value = values.get(i1);

                            if (value.equals(selectedValue)) {
                                button_layout.setBackground(getResources().getDrawable(R.drawable.selected_rectangle_border_2));
                                textView.setTextColor(selectedTextColor);
                            }

                            if (!TextUtils.isEmpty(value)) {
                                textView.setText(Html.fromHtml(value));
                            } else {
                                textView.setText(" ");
                            }


                            FlowLayout.LayoutParams parentParam = new FlowLayout.LayoutParams(FlowLayout.LayoutParams.WRAP_CONTENT, FlowLayout.LayoutParams.WRAP_CONTENT);
                            parentParam.rightMargin = (int) getResources().getDimension(R.dimen.top_margin_10);
                            parentParam.topMargin = (int) getResources().getDimension(R.dimen.top_margin_10);
                            button_layout.setLayoutParams(parentParam);
                            button_layout.setTag(value);

                            final int finalI2 = i;
                            final JSONArray finalJsonArray2 = jsonArray;
                            button_layout.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {

                                    isVariantChanging = true;

                                    for (int i2 = finalI2; i2 < selectedOptions.length; i2++) {
                                        selectedOptions[i2] = "";
                                    }

                                    // The bounds check keeps a click from throwing when
                                    // selectedOptions is shorter than the displayed options.
                                    if (finalI2 >= 0 && finalI2 < selectedOptions.length) {
                                        selectedOptions[finalI2] = (String) v.getTag();
                                    }

                                    if (finalJsonArray2 != null && finalJsonArray2.length() > 0) {
                                        for (int k = finalI2; k < selectedOptions.length; k++) {
                                            try {
                                                ArrayList<ProductOptions> options = analyticsHelper.getDependentOptions(product, ProductDetailsActivity.this.productOptions, selectedOptions, showOutOfStock);
                                                ProductOptions productOptions1 = options.get(k);

                                                for (int j = 0; j < finalJsonArray2.length(); j++) {
                                                    String variants = finalJsonArray2.getString(j);
                                                    if (productOptions1.getName().equals(variants)) {
                                                        ArrayList<String> values = productOptions1.getValues();
                                                        selectedOptions[k] = values.get(0);
                                                        break;
                                                    }
                                                }

                                            } catch (Exception e) {

                                            }

                                        }

                                    }

                                    renderOptions();
                                    updateVariantSelection(true);
                                    refreshThumbnails();
                                    loadImageStickers();

                                }
                            });
                            flowLayout.addView(button_layout);
                        }
                        optionsLayout.addView(productsLayout);
                    }
                }

            }

            // refreshSelection is skipped only on the one render that runs while basicInfoReady is
            // true. The flag is cleared straight after, so every later render, including those
            // from option clicks, resolves the selection again.
            if (!basicInfoReady) {
                refreshSelection();
            }
            basicInfoReady = false;

            refreshVariant();
            bindProductInfo();
            changeImageOnVariantSelection();

        }
        else {
            // When config hides the options, the selection and image are still resolved. When
            // there are no options at all, only the variant is refreshed. In both cases the block
            // ends up empty and gone.
            if (!showVariant) {
                if (!basicInfoReady) {
                    refreshSelection();
                }

                basicInfoReady = false;
                changeImageOnVariantSelection();
            }

            refreshVariant();
            optionsLayout.removeAllViews();
            optionsLayout.setVisibility(View.GONE);
        }
    }








    int selectedIndex = -1;
    boolean isReadMore;
    long lastUpdateTime = 0;

    /**
     * Blurs a bitmap with the RenderScript intrinsic blur. One RenderScript context is created per
     * instance and reused for every bitmap.
     */
    public class BlurTransformation implements ae {

        private RenderScript renderScript;

        public BlurTransformation(Context context) {
            this.renderScript = RenderScript.create(context);
        }

        @Override
        public Bitmap a(Bitmap bitmap) {
            // Create another bitmap that will hold the results of the filter.
            Bitmap blurredBitmap = bitmap.copy(Bitmap.Config.ARGB_8888, true);

            // Allocate memory for Renderscript to work with
            Allocation input = Allocation.createFromBitmap(renderScript, blurredBitmap, Allocation.MipmapControl.MIPMAP_FULL, Allocation.USAGE_SHARED);
            // The output allocation has the same type as the input, so copyTo can write the result
            // back into the same bitmap.
            Allocation output = Allocation.createTyped(renderScript, input.getType());

            // Load up an instance of the specific script that we want to use.
            ScriptIntrinsicBlur scriptIntrinsicBlur = ScriptIntrinsicBlur.create(renderScript, Element.U8_4(renderScript));
            // Element.U8_4 matches the four bytes per pixel of the ARGB_8888 copy. A copy in
            // another config would not fit this script.
            scriptIntrinsicBlur.setInput(input);

            // Set the blur radius
            scriptIntrinsicBlur.setRadius(25);

            // Start the ScriptIntrinisicBlur
            scriptIntrinsicBlur.forEach(output);

            // Copy the output to the blurred bitmap
            output.copyTo(blurredBitmap);

            // The input bitmap is recycled here, so the caller must not use it after this returns.
            // Only the returned copy stays valid.
            bitmap.recycle();

            return blurredBitmap;
        }

        @Override
        public String a() {
            // Every instance returns the same name, "blur", whatever context it was built with.
            return "blur";
        }
    }

    private class HostWebViewClient extends WebViewClient {
        String host;

        HostWebViewClient(String host) {
            this.host = host;
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // This always returns false, so every link, on this host or not, loads inside the
            // WebView.
            if (TextUtils.equals(Uri.parse(url).getHost(), host)) {
            }
            return false;
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            // The WebView is shown only when a page finishes, so it stays hidden until then.
            view.setVisibility(View.VISIBLE);
            progressBar.setVisibility(View.GONE);
        }

        @Override
        public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
            // On API 23 and above, this is called for errors on sub-resources too, not only the
            // main page. It hides the spinner and leaves the WebView's visibility unchanged.
            progressBar.setVisibility(View.GONE);
            super.onReceivedError(view, request, error);
        }
    }

    private class FileChooserChromeClient extends WebChromeClient {
        public FileChooserChromeClient() {

        }

        @Override
        public boolean onShowFileChooser(WebView webView,
                                         ValueCallback<Uri[]> filePathCallback, FileChooserParams fileChooserParams) {
            // A pending chooser callback is answered with null before it is replaced. WebView
            // expects each callback to be answered once before it opens another chooser.
            if (fileChooserCallback != null) {
                fileChooserCallback.onReceiveValue(null);
                fileChooserCallback = null;
            }
            fileChooserCallback = filePathCallback;

            // Returning true keeps the stored callback open, so it must be answered later with the
            // chosen files or null.
            return true;
        }

    }

    class ShareClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {

            // The elevation is only applied from API 23 up.
            if (Build.VERSION.SDK_INT >= 23)
                applyViewElevation(v, 6);

            AnalyticsTracker.INSTANCE.shareProduct(ProductDetailsActivity.this, product, getString(R.string.tag_analytics_pdp));
            AnalyticsLogger.log("PDPg-ShareProductClickListener-onClick-id-" + product.getProduct_id());
        }
    }

    private class MessageHandler extends Handler {

        @Override
        public void handleMessage(Message msg) {
            // The cases match the message codes declared at the top of the class. Any other code
            // goes to the default Handler behaviour.
            switch (msg.what) {

                case SHOW_RELATED_PRODUCTS:

                    showRelatedProducts(msg);
                    break;

                case VALIDATE_CART:
                    handleValidateResponse(msg);
                    break;

                case PERFORM_LOGIN:
                    handleLoginResult(msg);
                    break;

                case START_BUY_NOW_CHECKOUT:
                    startBuyNowCheckout(msg);
                    break;

                case REFRESH_PRODUCT_COMPLETE:
                    handleRefreshResponse(msg);
                    break;

                case LOAD_DESCRIPTION:
                    loadDescription(msg);
                    break;

                default:
                    super.handleMessage(msg);
            }
        }
    }
}
