/*
 * Fetches one product through GraphClient as a ProductModel and hands it to a callback on the main
 * thread. fetch builds the variables, lets fields() add metafield identifiers from the config,
 * then lets declaration() declare them, so fields() must run first. The reply's product node goes
 * to ProductListParser and then to withSellingPlans, which attaches subscription plans to each
 * matching variant. fields, declaration, withSellingPlans, deliver and PRODUCT_FIELDS are also
 * used by the handle and recommendation requests. fetchById only wires fetch to deliver.
 */
package ecommerce.plobalapps.shopify.buy3.requests;

import android.content.Context;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import com.shopify.buy3.Storefront;

import ecommerce.plobalapps.shopify.buy3.callbacks.ShopifyCallbacks;
import ecommerce.plobalapps.shopify.buy3.client.ShopifyClient;
import ecommerce.plobalapps.shopify.common.GraphClient;
import ecommerce.plobalapps.shopify.parser.ProductListParser;
import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;
import plobalapps.android.baselib.model.ConfigModel;
import plobalapps.android.baselib.model.ProductModel;
import plobalapps.android.baselib.model.Variant;
import plobalapps.android.baselib.model.integrations.subscriptions.PriceAdjustmentModel;
import plobalapps.android.baselib.model.integrations.subscriptions.SellingPlanOptionModel;

/**
 * One product of the shop by its id (the shop's product(id:)), with its options, variants,
 * images and videos, as a ProductModel; a product the shop does not have is an error.
 */
public class ProductByIdRequest {
    /** The product fields the product page shows. */
    public static final String PRODUCT_FIELDS = "id handle title vendor productType descriptionHtml tags"
            + " availableForSale createdAt options { name values } images(first: 50) { edges { node { id url } } }"
            + " media(first: 10) { edges { node { mediaContentType previewImage { url } ... on Video { sources { url } }"
            + " ... on ExternalVideo { host embedUrl originUrl } } } }"
            + " variants(first: 100) { edges { node { id title sku availableForSale quantityAvailable"
            + " price { amount } compareAtPrice { amount } selectedOptions { name value }"
            + " sellingPlanAllocations(first: 10) { edges { node { sellingPlan { id name options { name value }"
            + " priceAdjustments { adjustmentValue { __typename"
            + " ... on SellingPlanPercentagePriceAdjustment { adjustmentPercentage }"
            + " ... on SellingPlanFixedAmountPriceAdjustment { adjustmentAmount { amount currencyCode } }"
            + " ... on SellingPlanFixedPriceAdjustment { price { amount currencyCode } } } } } } } } } } }";

    /**
     * Every query this class builds is sent through this client.
     */
    private final GraphClient graphClient;
    private final Context context;
    /**
     * Passed through to parseProduct for each product parsed.
     */
    private final String sourceScreen;

    public ProductByIdRequest(ShopifyClient client, GraphClient graphClient, Context context, String sourceScreen) {
        this.graphClient = graphClient;
        this.context = context;
        this.sourceScreen = sourceScreen;
    }

    /** The product, with the metafields that config.object1 names. */
    public Observable<ProductModel> fetch(String productId, ConfigModel config) {
        // Map.of rejects null, so a null productId throws NullPointerException here, before any
        // query is built.
        JSONObject variables = new JSONObject(Map.of("id", productId));
        String fields = fields(config, variables);
        // With identifiers the query reads query($id: ID!, $identifiers:
        // [HasMetafieldsIdentifier!]!) { product(id: $id) { ...fields... metafields(identifiers:
        // $identifiers) {...} } }; without them only $id is declared.
        return graphClient.query("query($id: ID!" + declaration(variables) + ") { product(id: $id) { " + fields + " } }",
                variables, data -> {
                    JSONObject product = data.optJSONObject("product");
                    // The shop answers product: null for an unknown id, and throwing here makes
                    // that an error instead of an empty model.
                    if (product == null) {
                        throw new IOException("No product with the id " + productId);
                    }
                    // The parser builds options, variants and media; selling plans are added
                    // afterwards from the same node because they are matched to the parsed
                    // variants by id.
                    return withSellingPlans(product, new ProductListParser(context).parseProduct(product, sourceScreen, true));
                }).execute();
    }

    /**
     * Gives each variant of the product the selling plans its node lists (subscriptions: the plan's
     * name and options, the first option's value, the price adjustment); a product with any is
     * subscription-enabled.
     */
    static ProductModel withSellingPlans(JSONObject node, ProductModel product) throws JSONException {
        // PRODUCT_FIELDS asks for variants(first: 100), so at most 100 variant nodes are walked; a
        // node without a variants object throws JSONException.
        JSONArray variants = node.getJSONObject("variants").getJSONArray("edges");
        for (int i = 0; i < variants.length(); i++) {
            JSONObject variantNode = variants.getJSONObject(i).getJSONObject("node");
            JSONObject allocations = variantNode.optJSONObject("sellingPlanAllocations");
            // Variants with no plans are left untouched, so they keep whatever the parser gave
            // them and do not switch the product to subscription-enabled.
            if (allocations == null || allocations.getJSONArray("edges").length() == 0) {
                continue;
            }
            ArrayList<SellingPlanOptionModel> plans = new ArrayList<>();
            // Each plan's adjusted price is computed from this variant's own price, so the same
            // plan can give different prices on different variants.
            for (int j = 0; j < allocations.getJSONArray("edges").length(); j++) {
                plans.add(sellingPlan(allocations.getJSONArray("edges").getJSONObject(j).getJSONObject("node").getJSONObject("sellingPlan"),
                        new java.math.BigDecimal(variantNode.getJSONObject("price").getString("amount"))));
            }
            // Matching is by id string, not by position; a node id with no parsed variant attaches
            // nothing, and every matching variant gets the same list instance.
            for (Variant variant : product.getVariantList()) {
                if (variant.getVariants_Id().equals(variantNode.getString("id"))) {
                    variant.setVariantSubscriptionPlanModel(plans);
                    product.setSubscriptionEnabled(true);
                }
            }
        }
        return product;
    }

    /** A selling plan of a variant of this price: with its adjustment, the price the plan makes. */
    private static SellingPlanOptionModel sellingPlan(JSONObject plan, java.math.BigDecimal variantPrice) throws JSONException {
        SellingPlanOptionModel model = new SellingPlanOptionModel();
        model.setId(plan.getString("id"));
        SellingPlanOptionModel.Frequencies frequencies = new SellingPlanOptionModel.Frequencies();
        frequencies.setName(plan.getString("name"));
        List<Object> options = new ArrayList<>();
        JSONArray optionArray = plan.getJSONArray("options");
        for (int i = 0; i < optionArray.length(); i++) {
            // Only the option names are kept in the options list; their values are not stored per
            // option.
            options.add(new Storefront.SellingPlanOption(optionArray.getJSONObject(i).optString("name")));
        }
        frequencies.setOptions(options);
        model.setFrequencies(frequencies);
        // The plan's value is the first option's value, or an empty string when the plan has no
        // options.
        model.setValue(optionArray.length() > 0 ? optionArray.getJSONObject(0).optString("value") : "");
        JSONArray adjustments = plan.optJSONArray("priceAdjustments");
        // Only the first price adjustment is read; a plan without adjustments gets no
        // PriceAdjustmentModel.
        if (adjustments != null && adjustments.length() > 0) {
            JSONObject value = adjustments.getJSONObject(0).getJSONObject("adjustmentValue");
            PriceAdjustmentModel adjustment = new PriceAdjustmentModel();
            // Chosen before the type is known: a fixed-amount adjustment carries adjustmentAmount,
            // a fixed price carries price, and a percentage has neither, so money is null in that
            // case.
            JSONObject money = value.optJSONObject("adjustmentAmount") != null ? value.optJSONObject("adjustmentAmount") : value.optJSONObject("price");
            switch (value.getString("__typename")) {
                case "SellingPlanPercentagePriceAdjustment":
                    adjustment.setDiscountType("percentage");
                    adjustment.setDiscountValue(String.valueOf(value.getInt("adjustmentPercentage")));
                    // Price times (100 − percent), shifted two places left and rounded half-up to
                    // cents: 19.99 at 15% gives 19.99 × 85 = 1699.15, then 16.9915, then 16.99.
                    adjustment.setPrice(variantPrice.multiply(java.math.BigDecimal.valueOf(100 - value.getInt("adjustmentPercentage")))
                            .movePointLeft(2).setScale(2, java.math.RoundingMode.HALF_UP).toPlainString());
                    break;
                case "SellingPlanFixedAmountPriceAdjustment":
                    adjustment.setDiscountType("fixedAmount");
                    adjustment.setDiscountValue(money.getString("amount"));
                    // Subtraction keeps the operands' scale without rounding: 20.00 − 5.00 gives
                    // 15.00.
                    adjustment.setPrice(variantPrice.subtract(new java.math.BigDecimal(money.getString("amount"))).toPlainString());
                    break;
                // Any other __typename is treated as a fixed price, where the plan's price
                // replaces the variant's and no discount value is set.
                default:
                    adjustment.setDiscountType("fixedPrice");
                    adjustment.setPrice(money.getString("amount"));
            }
            // Percentage adjustments have no money object, so their currency is an empty string.
            adjustment.setCurrency(money != null ? money.getString("currencyCode") : "");
            model.setPriceAdjustment(adjustment);
        }
        return model;
    }

    /** Fetches the product and hands it (or the error) to the callback on the main thread. */
    public void fetchById(String productId, ConfigModel config, int selectedIndex, ShopifyCallbacks.OrderCallback callback) {
        // Nothing is sent until deliver subscribes to the observable.
        deliver(fetch(productId, config), callback);
    }

    /**
     * The product fields, and the metafields that config.object1 names (a list of Storefront
     * identifiers) when it names any; these go into the variables as "identifiers".
     */
    static String fields(ConfigModel config, JSONObject variables) {
        // A missing config, a non-list object1 or an empty list all return the plain fields and
        // leave variables unchanged, so declaration() adds nothing.
        if (config == null || !(config.object1 instanceof List) || ((List<?>) config.object1).isEmpty()) {
            return PRODUCT_FIELDS;
        }
        JSONArray identifiers = new JSONArray();
        for (Object item : (List<?>) config.object1) {
            // Each element must be a Storefront.HasMetafieldsIdentifier; any other element type
            // throws ClassCastException.
            Storefront.HasMetafieldsIdentifier identifier = (Storefront.HasMetafieldsIdentifier) item;
            identifiers.put(new JSONObject(Map.of("namespace", identifier.getNamespace(), "key", identifier.getKey())));
        }
        try {
            // Writing into the caller's variables is how declaration() later learns that
            // $identifiers needs declaring.
            variables.put("identifiers", identifiers);
        } catch (JSONException e) {
            throw new IllegalStateException(e); // a constant key
        }
        return PRODUCT_FIELDS + " metafields(identifiers: $identifiers) { namespace key value type }";
    }

    /** The query's declaration of the identifiers variable, when fields() put one. */
    static String declaration(JSONObject variables) {
        // Keyed only on whether identifiers is present, so it must be called after fields() on the
        // same variables object.
        return variables.has("identifiers") ? ", $identifiers: [HasMetafieldsIdentifier!]!" : "";
    }

    static void deliver(Observable<?> request, ShopifyCallbacks.OrderCallback callback) {
        // The query runs on the io scheduler, and both the result and any error are delivered on
        // the main thread.
        request.subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(callback::onResponse, callback::onError);
    }
}
