package storestub;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Part of the stand-in for the shop's GraphQL API (stubs/server): the cart API over the store data
 * file. Carts live in memory; their lines are the data file's variants (with a selling plan of the
 * variant's at the plan's price where the line names one), their discount codes apply
 * when a price rule holds the code (with the rule's value from priceRuleValues and its minimum
 * subtotal), their tax is checkoutSettings.taxRate of the lines whose variant is taxable, their
 * gift cards come from giftCards and pay what the discount leaves.
 */
class ShopCarts {
    private final StoreData data;
    private final Map<String, Map<String, Object>> carts = new ConcurrentHashMap<>();

    ShopCarts(StoreData data) {
        this.data = data;
    }

    Map<String, Object> cart(String id) {
        Map<String, Object> cart = carts.get(id);
        return cart == null ? null : view(cart);
    }

    /** cartCreate: a new cart with the input's lines, attributes, note and discount codes. */
    synchronized Map<String, Object> create(Map<String, Object> input) {
        Map<String, Object> cart = new LinkedHashMap<>();
        String token = UUID.randomUUID().toString().replace("-", "");
        cart.put("id", "gid://shopify/Cart/" + token);
        cart.put("checkoutUrl", data.map(data.root, "cartSettings").get("checkoutUrl") + token);
        cart.put("lines", new ArrayList<Map<String, Object>>());
        cart.put("attributes", new ArrayList<>());
        cart.put("discountCodes", new ArrayList<String>());
        cart.put("giftCards", new ArrayList<Map<String, Object>>());
        List<Map<String, Object>> errors = new ArrayList<>();
        // Of the Storefront API's CartInput only lines, attributes, note and discountCodes are
        // read here; buyerIdentity and the other fields Shopify accepts are ignored.
        if (input != null) {
            addLines(cart, input.get("lines"), errors);
            if (input.get("attributes") != null) {
                cart.put("attributes", input.get("attributes"));
            }
            cart.put("note", input.get("note"));
            if (input.get("discountCodes") != null) {
                cart.put("discountCodes", new ArrayList<>(strings(input.get("discountCodes"))));
            }
        }
        if (!errors.isEmpty()) {
            return payload(null, errors);
        }
        carts.put((String) cart.get("id"), cart);
        return payload(cart, errors);
    }

    /** cartLinesAdd: adds the lines' quantities, to the line of the same variant and selling plan where there is one. */
    synchronized Map<String, Object> linesAdd(String cartId, Object lines) {
        Map<String, Object> cart = carts.get(cartId);
        List<Map<String, Object>> errors = new ArrayList<>();
        if (cart == null) {
            return payload(null, List.of(error("cartId", "INVALID", "The specified cart does not exist.")));
        }
        addLines(cart, lines, errors);
        return payload(cart, errors);
    }

    /** cartLinesUpdate: sets the quantities of lines by their ids; a quantity of 0 removes the line. */
    @SuppressWarnings("unchecked")
    synchronized Map<String, Object> linesUpdate(String cartId, List<Map<String, Object>> updates) {
        Map<String, Object> cart = carts.get(cartId);
        if (cart == null) {
            return payload(null, List.of(error("cartId", "INVALID", "The specified cart does not exist.")));
        }
        List<Map<String, Object>> lines = (List<Map<String, Object>>) cart.get("lines");
        for (Map<String, Object> update : updates) {
            Map<String, Object> line = lines.stream().filter(l -> l.get("id").equals(update.get("id"))).findFirst().orElse(null);
            if (line == null) {
                return payload(null, List.of(error("lines", "INVALID", "The merchandise line was not found in the cart.")));
            }
        }
        for (Map<String, Object> update : updates) {
            // A missing quantity sets the line to 1 in this stub, whereas Shopify's
            // cartLinesUpdate leaves an omitted quantity as it was; an update's merchandiseId,
            // sellingPlanId and attributes are ignored here.
            int quantity = update.get("quantity") == null ? 1 : ((Number) update.get("quantity")).intValue();
            lines.removeIf(l -> l.get("id").equals(update.get("id")) && quantity <= 0);
            lines.stream().filter(l -> l.get("id").equals(update.get("id"))).forEach(l -> l.put("quantity", quantity));
        }
        return payload(cart, List.of());
    }

    /** cartAttributesUpdate: replaces the cart's attributes. */
    synchronized Map<String, Object> attributesUpdate(String cartId, Object attributes) {
        Map<String, Object> cart = carts.get(cartId);
        if (cart == null) {
            return payload(null, List.of(error("cartId", "INVALID", "The specified cart does not exist.")));
        }
        cart.put("attributes", attributes);
        return payload(cart, List.of());
    }

    /** cartNoteUpdate: replaces the cart's note. */
    synchronized Map<String, Object> noteUpdate(String cartId, Object note) {
        Map<String, Object> cart = carts.get(cartId);
        if (cart == null) {
            return payload(null, List.of(error("cartId", "INVALID", "The specified cart does not exist.")));
        }
        cart.put("note", note);
        return payload(cart, List.of());
    }

    /** cartDiscountCodesUpdate: replaces the cart's codes; each shows whether it applies. */
    synchronized Map<String, Object> discountCodesUpdate(String cartId, Object codes) {
        Map<String, Object> cart = carts.get(cartId);
        if (cart == null) {
            return payload(null, List.of(error("cartId", "INVALID", "The specified cart does not exist.")));
        }
        cart.put("discountCodes", new ArrayList<>(codes == null ? List.of() : strings(codes)));
        return payload(cart, List.of());
    }

    /** cartGiftCardCodesUpdate: the gift cards of the codes; an unknown or used-up card is an error. */
    synchronized Map<String, Object> giftCardCodesUpdate(String cartId, Object codes) {
        Map<String, Object> cart = carts.get(cartId);
        if (cart == null) {
            return payload(null, List.of(error("cartId", "INVALID", "The specified cart does not exist.")));
        }
        List<Map<String, Object>> cards = new ArrayList<>();
        for (String code : strings(codes)) {
            Map<String, Object> card = null;
            for (Map<String, Object> candidate : data.list(data.root, "giftCards")) {
                if (candidate.get("code").toString().equalsIgnoreCase(code.replace(" ", ""))) {
                    card = candidate;
                }
            }
            if (card == null || new BigDecimal(card.get("balance").toString()).signum() <= 0) {
                return payload(null, List.of(error("giftCardCodes", "GIFT_CARD_CODE_INVALID", "Gift card code is invalid")));
            }
            cards.add(card);
        }
        cart.put("giftCards", cards);
        return payload(cart, List.of());
    }

    @SuppressWarnings("unchecked")
    private void addLines(Map<String, Object> cart, Object input, List<Map<String, Object>> errors) {
        List<Map<String, Object>> lines = (List<Map<String, Object>>) cart.get("lines");
        // Each line's attributes are neither read nor kept, and lines merge by variant and selling
        // plan alone, although Shopify's CartLineInput takes attributes for each line.
        for (Map<String, Object> line : input == null ? List.<Map<String, Object>>of() : (List<Map<String, Object>>) input) {
            Object variantId = line.get("merchandiseId");
            if (data.variant(variantId) == null) {
                errors.add(error("lines", "INVALID", "The merchandise with id " + variantId + " does not exist."));
                continue;
            }
            Object planId = line.get("sellingPlanId");
            if (planId != null && plan(planId, variantId) == null) {
                errors.add(error("lines", "INVALID", "The selling plan with id " + planId + " is not available for " + variantId + "."));
                continue;
            }
            int quantity = line.get("quantity") == null ? 1 : ((Number) line.get("quantity")).intValue();
            Map<String, Object> existing = lines.stream().filter(l -> l.get("merchandiseId").equals(variantId)
                    && java.util.Objects.equals(l.get("sellingPlanId"), planId)).findFirst().orElse(null);
            if (existing != null) {
                existing.put("quantity", (Integer) existing.get("quantity") + quantity);
            } else {
                Map<String, Object> added = new LinkedHashMap<>();
                added.put("id", "gid://shopify/CartLine/" + UUID.randomUUID());
                added.put("merchandiseId", variantId);
                added.put("quantity", quantity);
                added.put("sellingPlanId", planId);
                lines.add(added);
            }
        }
    }

    /** The data file's selling plan of this id that the variant is sold with, or null. */
    private Map<String, Object> plan(Object planId, Object variantId) {
        for (Map<String, Object> plan : data.list(data.root, "sellingPlans")) {
            if (plan.get("id").equals(planId) && ((List<?>) plan.get("variants")).contains(variantId)) {
                return plan;
            }
        }
        return null;
    }

    /** A variant's price under a selling plan's adjustment (percentage off, amount off or a fixed price). */
    private static BigDecimal planPrice(BigDecimal price, Map<String, Object> plan) {
        Map<?, ?> adjustment = (Map<?, ?>) plan.get("adjustment");
        BigDecimal value = new BigDecimal(adjustment.get("value").toString());
        switch (adjustment.get("type").toString()) {
            case "percentage":
                return price.multiply(BigDecimal.valueOf(100).subtract(value)).divide(BigDecimal.valueOf(100), 2, RoundingMode.HALF_UP);
            case "fixedAmount":
                return price.subtract(value).max(BigDecimal.ZERO);
            default:
                return value;
        }
    }

    /** The cart as the schema gives it: lines with their variants and costs, codes, gift cards, totals. */
    @SuppressWarnings("unchecked")
    private Map<String, Object> view(Map<String, Object> cart) {
        Map<String, Object> view = new LinkedHashMap<>(cart);
        BigDecimal subtotal = BigDecimal.ZERO;
        BigDecimal taxed = BigDecimal.ZERO;
        int quantity = 0;
        List<Map<String, Object>> lines = new ArrayList<>();
        for (Map<String, Object> line : (List<Map<String, Object>>) cart.get("lines")) {
            Map<String, Object> variant = data.variant(line.get("merchandiseId"));
            Map<String, Object> plan = line.get("sellingPlanId") == null ? null : plan(line.get("sellingPlanId"), line.get("merchandiseId"));
            BigDecimal price = new BigDecimal(variant.get("price").toString());
            BigDecimal total = (plan == null ? price : planPrice(price, plan)).multiply(BigDecimal.valueOf((Integer) line.get("quantity")));
            subtotal = subtotal.add(total);
            taxed = Boolean.TRUE.equals(variant.get("taxable")) ? taxed.add(total) : taxed;
            quantity += (Integer) line.get("quantity");
            Map<String, Object> shown = new LinkedHashMap<>(line);
            shown.put("merchandise", variant);
            // Only totalAmount is given for a line's cost, whereas Shopify's CartLineCost also has
            // amountPerQuantity, subtotalAmount and compareAtAmountPerQuantity.
            shown.put("cost", Map.of("totalAmount", money(total)));
            shown.put("sellingPlanAllocation", plan == null ? null : Map.of("sellingPlan", plan));
            lines.add(shown);
        }
        view.put("lines", lines);
        view.put("totalQuantity", quantity);
        BigDecimal discount = BigDecimal.ZERO;
        List<Map<String, Object>> codes = new ArrayList<>();
        for (String code : (List<String>) cart.get("discountCodes")) {
            BigDecimal amount = discountOf(code, subtotal);
            codes.add(Map.of("code", code, "applicable", amount != null));
            if (amount != null) {
                discount = discount.add(amount);
            }
        }
        view.put("discountCodes", codes);
        // the tax of the variants the data marks taxable, at checkoutSettings.taxRate
        BigDecimal tax = taxed.multiply(new BigDecimal(data.map(data.root, "checkoutSettings").get("taxRate").toString())).setScale(2, RoundingMode.HALF_UP);
        BigDecimal due = subtotal.subtract(discount).max(BigDecimal.ZERO).add(tax);
        List<Map<String, Object>> cards = new ArrayList<>();
        for (Map<String, Object> card : (List<Map<String, Object>>) cart.get("giftCards")) {
            BigDecimal balance = new BigDecimal(card.get("balance").toString());
            BigDecimal used = balance.min(due);
            due = due.subtract(used);
            String code = card.get("code").toString();
            Map<String, Object> applied = new LinkedHashMap<>();
            applied.put("id", card.get("id"));
            applied.put("lastCharacters", code.substring(Math.max(0, code.length() - 4)));
            applied.put("amountUsed", money(used));
            applied.put("balance", money(balance));
            cards.add(applied);
        }
        view.put("appliedGiftCards", cards);
        // The view has no discountAllocations, so the codes' amounts show only in totalAmount,
        // unlike Shopify's Cart, which lists them.
        view.put("cost", Map.of("subtotalAmount", money(subtotal), "totalAmount", money(due), "totalTaxAmount", money(tax)));
        return view;
    }

    /** What a code takes off this subtotal, or null when no price rule holds it or its minimum is not met. */
    BigDecimal discountOf(String code, BigDecimal subtotal) {
        for (Map<String, Object> rule : data.list(data.shop(), "priceRules")) {
            for (Map<String, Object> discountCode : data.list(rule, "discountCodes")) {
                if (discountCode.get("code").toString().equalsIgnoreCase(code)) {
                    Map<String, Object> value = data.map(data.map(data.root, "priceRuleValues"), rule.get("id").toString());
                    if (value == null || subtotal.compareTo(new BigDecimal(String.valueOf(value.getOrDefault("minimumSubtotal", "0")))) < 0) {
                        return null;
                    }
                    BigDecimal amount = new BigDecimal(value.get("value").toString());
                    return "percentage".equals(value.get("valueType"))
                            ? subtotal.multiply(amount).divide(BigDecimal.valueOf(100), 2, RoundingMode.HALF_UP)
                            : amount.min(subtotal);
                }
            }
        }
        return null;
    }

    private Map<String, Object> money(BigDecimal amount) {
        return Map.of("amount", amount.setScale(2, RoundingMode.HALF_UP).toPlainString(), "currencyCode", data.shop().get("currencyCode"));
    }

    @SuppressWarnings("unchecked")
    private static List<String> strings(Object list) {
        return (List<String>) list;
    }

    private Map<String, Object> payload(Map<String, Object> cart, List<Map<String, Object>> errors) {
        Map<String, Object> payload = new LinkedHashMap<>();
        payload.put("cart", cart == null || !errors.isEmpty() ? null : view(cart));
        payload.put("userErrors", errors);
        return payload;
    }

    private static Map<String, Object> error(String field, String code, String message) {
        Map<String, Object> error = new LinkedHashMap<>();
        error.put("field", List.of(field));
        error.put("message", message);
        error.put("code", code.toUpperCase(Locale.ROOT));
        return error;
    }
}
