/*
 * Keeps checkouts and payments in memory and recomputes every price each time one is read: view
 * rebuilds the lines, the discount split, the tax, the shipping and the gift card use from the
 * stored ids and the store data. Each mutation returns that view with at most one user error.
 */
package storestub;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Part of the stand-in for the shop's GraphQL API (stubs/server): the checkout API over the store
 * data file. Checkouts live in memory; their lines are the data file's variants, their tax is
 * checkoutSettings.taxRate of the subtotal, their shipping rates are checkoutSettings.shippingRates
 * once a shipping address is set, and the total adds the chosen rate; a discount code takes off
 * what it takes off a cart (ShopCarts), and gift cards (giftCards) pay what is left.
 */
class ShopCheckouts {
    private final StoreData data;
    private final Map<String, Map<String, Object>> checkouts = new ConcurrentHashMap<>();
    private final ShopCarts carts;
    private final Map<String, Map<String, Object>> payments = new ConcurrentHashMap<>();

    ShopCheckouts(StoreData data, ShopCarts carts) {
        this.data = data;
        this.carts = carts;
    }

    /** The checkout of this id as the API shows it, or null. */
    Map<String, Object> checkout(String id) {
        Map<String, Object> checkout = checkouts.get(id);
        return checkout == null ? null : view(checkout);
    }

    /** checkoutCreate: a new checkout of the input's line items (variantId, quantity) and email. */
    @SuppressWarnings("unchecked")
    Map<String, Object> create(Map<String, Object> input) {
        List<Map<String, Object>> lines = lines((List<Map<String, Object>>) input.getOrDefault("lineItems", List.of()));
        if (lines == null) {
            return payload(null, "lineItems", "INVALID", "Variant is invalid");
        }
        String token = UUID.randomUUID().toString().replace("-", "");
        Map<String, Object> checkout = new LinkedHashMap<>();
        checkout.put("id", "gid://shopify/Checkout/" + token);
        checkout.put("webUrl", data.map(data.root, "checkoutSettings").get("webUrl") + token);
        checkout.put("email", input.get("email"));
        checkout.put("lineItems", lines);
        checkouts.put((String) checkout.get("id"), checkout);
        return payload(checkout, null, null, null);
    }

    /** The checkout lines of line item inputs (variantId, quantity); null when a variant is unknown. */
    private List<Map<String, Object>> lines(List<Map<String, Object>> items) {
        List<Map<String, Object>> lines = new ArrayList<>();
        for (Map<String, Object> item : items) {
            if (data.variant(item.get("variantId")) == null) {
                return null;
            }
            Map<String, Object> line = new LinkedHashMap<>();
            line.put("id", "gid://shopify/CheckoutLineItem/" + UUID.randomUUID());
            line.put("variantId", item.get("variantId"));
            line.put("quantity", ((Number) item.get("quantity")).intValue());
            lines.add(line);
        }
        return lines;
    }

    /** checkoutLineItemsReplace: the checkout's lines are these line item inputs. */
    Map<String, Object> replaceLines(String id, List<Map<String, Object>> items) {
        Map<String, Object> checkout = checkouts.get(id);
        if (checkout == null) {
            return payload(null, "checkoutId", "INVALID", "Checkout does not exist");
        }
        List<Map<String, Object>> lines = lines(items);
        if (lines == null) {
            return payload(checkout, "lineItems", "INVALID", "Variant is invalid");
        }
        checkout.put("lineItems", lines);
        return payload(checkout, null, null, null);
    }

    /** checkoutEmailUpdateV2: the checkout's email, if it looks like one. */
    Map<String, Object> updateEmail(String id, String email) {
        Map<String, Object> checkout = checkouts.get(id);
        if (checkout == null) {
            return payload(null, "checkoutId", "INVALID", "Checkout does not exist");
        }
        if (email == null || !email.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) {
            return payload(checkout, "email", "INVALID", "Email is invalid");
        }
        checkout.put("email", email);
        return payload(checkout, null, null, null);
    }

    /** checkoutCustomerAssociateV2: the checkout belongs to the customer (null: a bad token) and takes their email. */
    Map<String, Object> associateCustomer(String id, Map<String, Object> customer) {
        Map<String, Object> checkout = checkouts.get(id);
        if (checkout == null || customer == null) {
            return payload(null, checkout == null ? "checkoutId" : "customerAccessToken", "INVALID",
                    checkout == null ? "Checkout does not exist" : "Customer access token is invalid");
        }
        checkout.put("customer", customer.get("id"));
        checkout.put("email", customer.get("email"));
        return payload(checkout, null, null, null);
    }

    /** checkoutShippingAddressUpdateV2: the checkout's shipping address; its rates follow. */
    Map<String, Object> updateShippingAddress(String id, Map<String, Object> address) {
        Map<String, Object> checkout = checkouts.get(id);
        if (checkout == null) {
            return payload(null, "checkoutId", "INVALID", "Checkout does not exist");
        }
        for (String field : List.of("address1", "city", "country", "zip")) {
            if (address.get(field) == null || address.get(field).toString().isEmpty()) {
                return payload(checkout, "shippingAddress." + field, "BLANK", field + " can't be blank");
            }
        }
        Map<String, Object> stored = new LinkedHashMap<>(address);
        stored.put("id", "gid://shopify/MailingAddress/" + UUID.randomUUID());
        checkout.put("shippingAddress", stored);
        return payload(checkout, null, null, null);
    }

    /** checkoutDiscountCodeApplyV2 (a code), or checkoutDiscountCodeRemove (null): the checkout's discount code. */
    Map<String, Object> discountCode(String id, String code) {
        Map<String, Object> checkout = checkouts.get(id);
        if (checkout == null) {
            return payload(null, "checkoutId", "INVALID", "Checkout does not exist");
        }
        if (code != null && carts.discountOf(code, subtotal(checkout)) == null) {
            return payload(checkout, "discountCode", "DISCOUNT_NOT_FOUND", "Unable to find a valid discount matching the code entered");
        }
        checkout.put("discountCode", code);
        return payload(checkout, null, null, null);
    }

    /** checkoutGiftCardsAppend: the gift cards of these codes pay for the checkout. */
    @SuppressWarnings("unchecked")
    Map<String, Object> appendGiftCards(String id, List<String> codes) {
        Map<String, Object> checkout = checkouts.get(id);
        if (checkout == null) {
            return payload(null, "checkoutId", "INVALID", "Checkout does not exist");
        }
        List<Object> cards = (List<Object>) checkout.computeIfAbsent("giftCards", key -> new ArrayList<>());
        for (String code : codes) {
            Map<String, Object> card = null;
            for (Map<String, Object> candidate : data.list(data.root, "giftCards")) {
                if (candidate.get("code").toString().equalsIgnoreCase(code)) {
                    card = candidate;
                }
            }
            if (card == null) {
                return payload(checkout, "giftCardCodes", "GIFT_CARD_NOT_FOUND", "Gift card code is invalid");
            }
            cards.add(card.get("id"));
        }
        return payload(checkout, null, null, null);
    }

    /** checkoutGiftCardRemoveV2: the applied gift card of this id no longer pays. */
    @SuppressWarnings("unchecked")
    Map<String, Object> removeGiftCard(String id, String giftCardId) {
        Map<String, Object> checkout = checkouts.get(id);
        if (checkout == null || !((List<Object>) checkout.getOrDefault("giftCards", new ArrayList<>())).remove(giftCardId)) {
            return payload(checkout, checkout == null ? "checkoutId" : "appliedGiftCardId", "INVALID",
                    checkout == null ? "Checkout does not exist" : "Gift card is not applied");
        }
        return payload(checkout, null, null, null);
    }

    /** checkoutShippingLineUpdate: the rate of this handle, once the checkout has an address. */
    Map<String, Object> updateShippingLine(String id, String handle) {
        Map<String, Object> checkout = checkouts.get(id);
        if (checkout == null) {
            return payload(null, "checkoutId", "INVALID", "Checkout does not exist");
        }
        for (Map<String, Object> rate : data.list(data.map(data.root, "checkoutSettings"), "shippingRates")) {
            if (checkout.get("shippingAddress") != null && rate.get("handle").equals(handle)) {
                checkout.put("shippingLine", rate);
                return payload(checkout, null, null, null);
            }
        }
        return payload(checkout, "shippingRateHandle", "INVALID", "Shipping rate is not available");
    }

    /**
     * checkoutCompleteWithCreditCardV2: pays what is due with a vaulted card, as the shop's test
     * gateway does: number 1 goes through (the checkout becomes an order of its customer), 2 is
     * declined, 3 waits for a 3-D Secure check at nextActionUrl.
     */
    @SuppressWarnings("unchecked")
    Map<String, Object> completeWithCard(String id, Map<String, Object> input) {
        Map<String, Object> checkout = checkouts.get(id);
        Map<String, Object> cards = (Map<String, Object>) data.root.getOrDefault("vaultedCards", Map.of());
        Map<String, Object> card = (Map<String, Object>) cards.get(input.get("vaultId"));
        Map<String, Object> result = new LinkedHashMap<>();
        if (checkout == null || card == null) {
            result.put("checkoutUserErrors", List.of(Map.of("field", List.of(checkout == null ? "checkoutId" : "vaultId"),
                    "code", "INVALID", "message", checkout == null ? "Checkout does not exist" : "Card is not vaulted")));
            return result;
        }
        Map<String, Object> view = view(checkout);
        Object due = ((Map<String, Object>) view.get("paymentDue")).get("amount");
        if (new BigDecimal(String.valueOf(((Map<String, Object>) input.get("paymentAmount")).get("amount"))).compareTo(new BigDecimal(due.toString())) != 0) {
            result.put("checkoutUserErrors", List.of(Map.of("field", List.of("payment", "paymentAmount"), "code", "INVALID",
                    "message", "Payment amount doesn't match the amount due")));
            return result;
        }
        Map<String, Object> payment = new LinkedHashMap<>();
        payment.put("id", "gid://shopify/Payment/" + UUID.randomUUID());
        payment.put("checkoutId", id);
        String number = String.valueOf(card.get("number"));
        payment.put("ready", !number.equals("3"));
        payment.put("errorMessage", number.equals("2") ? "Your card was declined" : null);
        payment.put("nextActionUrl", number.equals("3") ? data.map(data.root, "checkoutSettings").get("threeDSecureUrl") + id : null);
        if (number.equals("1")) {
            checkout.put("order", order(checkout, view));
        }
        payments.put((String) payment.get("id"), payment);
        result.put("payment", payment(payment));
        result.put("checkoutUserErrors", List.of());
        return result;
    }

    /** A payment as the API shows it, with its checkout; null for an unknown id. */
    Map<String, Object> payment(String id) {
        Map<String, Object> payment = payments.get(id);
        return payment == null ? null : payment(payment);
    }

    private Map<String, Object> payment(Map<String, Object> payment) {
        Map<String, Object> shown = new LinkedHashMap<>(payment);
        shown.put("checkout", view(checkouts.get((String) payment.get("checkoutId"))));
        return shown;
    }

    /** The order a paid checkout becomes: the next number, its lines and total, its customer's. */
    @SuppressWarnings("unchecked")
    private Map<String, Object> order(Map<String, Object> checkout, Map<String, Object> view) {
        int number = 1000;
        for (Map<String, Object> order : data.list(data.root, "orders")) {
            number = Math.max(number, ((Number) order.get("orderNumber")).intValue());
        }
        number++;
        List<Map<String, Object>> lines = new ArrayList<>();
        for (Map<String, Object> line : (List<Map<String, Object>>) view.get("lineItems")) {
            lines.add(Map.of("title", line.get("title"), "quantity", line.get("quantity"), "variant", line.get("variantId")));
        }
        Map<String, Object> order = new LinkedHashMap<>();
        order.put("id", "gid://shopify/Order/" + number);
        order.put("name", "#" + number);
        order.put("orderNumber", number);
        order.put("processedAt", java.time.Instant.now().truncatedTo(java.time.temporal.ChronoUnit.SECONDS).toString());
        order.put("financialStatus", "PAID");
        order.put("fulfillmentStatus", "UNFULFILLED");
        order.put("totalPrice", ((Map<String, Object>) view.get("totalPrice")).get("amount"));
        order.put("currencyCode", view.get("currencyCode"));
        order.put("statusUrl", view.get("webUrl") + "/thank_you");
        order.put("lineItems", lines);
        ((List<Object>) data.root.get("orders")).add(order);
        Map<String, Object> customer = data.find("customers", "id", checkout.get("customer"));
        if (customer != null) {
            ((List<Object>) customer.get("orders")).add(order.get("id"));
        }
        return order;
    }

    @SuppressWarnings("unchecked")
    private BigDecimal subtotal(Map<String, Object> checkout) {
        BigDecimal subtotal = BigDecimal.ZERO;
        for (Map<String, Object> line : (List<Map<String, Object>>) checkout.get("lineItems")) {
            subtotal = subtotal.add(new BigDecimal((String) data.variant(line.get("variantId")).get("price"))
                    .multiply(BigDecimal.valueOf((Integer) line.get("quantity"))));
        }
        return subtotal;
    }

    private Map<String, Object> payload(Map<String, Object> checkout, String field, String code, String message) {
        Map<String, Object> payload = new LinkedHashMap<>();
        payload.put("checkout", checkout == null ? null : view(checkout));
        payload.put("checkoutUserErrors", message == null ? List.of()
                : List.of(Map.of("field", List.of(field), "code", code, "message", message)));
        return payload;
    }

    @SuppressWarnings("unchecked")
    private Map<String, Object> view(Map<String, Object> checkout) {
        Map<String, Object> settings = data.map(data.root, "checkoutSettings");
        Map<String, Object> view = new LinkedHashMap<>(checkout);
        BigDecimal subtotal = BigDecimal.ZERO;
        List<Map<String, Object>> lines = new ArrayList<>();
        for (Map<String, Object> line : (List<Map<String, Object>>) checkout.get("lineItems")) {
            Map<String, Object> variant = data.variant(line.get("variantId"));
            Map<String, Object> shown = new LinkedHashMap<>(line);
            shown.put("title", ((Map<String, Object>) variant.get("product")).get("title"));
            shown.put("variant", variant);
            lines.add(shown);
            subtotal = subtotal.add(new BigDecimal((String) variant.get("price")).multiply(BigDecimal.valueOf((Integer) line.get("quantity"))));
        }
        String code = (String) checkout.get("discountCode");
        BigDecimal discount = code == null ? null : carts.discountOf(code, subtotal);
        view.put("discountAllocations", discount == null ? List.of() : List.of(Map.of("allocatedAmount", money(discount), "code", code)));
        // Each line's share of the discount, by its price; the last line takes what rounding leaves.
        BigDecimal left = discount;
        for (int i = 0; i < lines.size(); i++) {
            Map<String, Object> shown = lines.get(i);
            if (discount == null) {
                shown.put("discountAllocations", List.of());
                continue;
            }
            BigDecimal share = i == lines.size() - 1 || subtotal.signum() == 0 ? left
                    : discount.multiply(new BigDecimal((String) ((Map<String, Object>) shown.get("variant")).get("price")))
                    .multiply(BigDecimal.valueOf((Integer) shown.get("quantity"))).divide(subtotal, 2, RoundingMode.HALF_UP);
            left = left.subtract(share);
            shown.put("discountAllocations", List.of(Map.of("allocatedAmount", money(share), "code", code)));
        }
        subtotal = discount == null ? subtotal : subtotal.subtract(discount);
        BigDecimal tax = subtotal.multiply(new BigDecimal((String) settings.get("taxRate"))).setScale(2, RoundingMode.HALF_UP);
        Map<String, Object> shippingLine = (Map<String, Object>) checkout.get("shippingLine");
        BigDecimal shipping = shippingLine == null ? BigDecimal.ZERO : new BigDecimal((String) shippingLine.get("price"));
        BigDecimal due = subtotal.add(tax).add(shipping);
        List<Map<String, Object>> cards = new ArrayList<>();
        for (Object cardId : (List<Object>) checkout.getOrDefault("giftCards", List.of())) {
            Map<String, Object> card = data.find("giftCards", "id", cardId);
            BigDecimal balance = new BigDecimal(card.get("balance").toString());
            BigDecimal used = balance.min(due);
            due = due.subtract(used);
            String cardCode = card.get("code").toString();
            cards.add(Map.of("id", cardId, "lastCharacters", cardCode.substring(Math.max(0, cardCode.length() - 4)),
                    "amountUsed", money(used), "balance", money(balance.subtract(used))));
        }
        view.put("appliedGiftCards", cards);
        view.put("lineItems", lines);
        view.put("currencyCode", data.shop().get("currencyCode"));
        // These are fixed here, unlike on the platform, which sets requiresShipping from whether
        // the lines' variants need shipping and taxesIncluded from the shop's tax settings.
        view.put("requiresShipping", true);
        view.put("taxesIncluded", false);
        view.put("subtotalPrice", money(subtotal));
        view.put("totalTax", money(tax));
        view.put("totalPrice", money(subtotal.add(tax).add(shipping)));
        view.put("paymentDue", money(due));
        view.put("shippingLine", shippingLine == null ? null : rate(shippingLine));
        List<Map<String, Object>> rates = new ArrayList<>();
        if (checkout.get("shippingAddress") != null) {
            for (Map<String, Object> rate : data.list(settings, "shippingRates")) {
                rates.add(rate(rate));
            }
        }
        // Ready is true as soon as any address is set, and every address gets the same rates; the
        // platform works out rates per address and can report ready as false while it does.
        view.put("availableShippingRates", Map.of("ready", checkout.get("shippingAddress") != null, "shippingRates", rates));
        return view;
    }

    private Map<String, Object> rate(Map<String, Object> rate) {
        return Map.of("handle", rate.get("handle"), "title", rate.get("title"), "price", money(new BigDecimal((String) rate.get("price"))));
    }

    private Map<String, Object> money(BigDecimal amount) {
        return Map.of("amount", amount.setScale(2, RoundingMode.HALF_UP).toPlainString(), "currencyCode", data.shop().get("currencyCode"));
    }
}
