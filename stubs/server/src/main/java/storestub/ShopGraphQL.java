package storestub;

import com.google.gson.Gson;
import graphql.ExecutionInput;
import graphql.ExecutionResult;
import graphql.GraphQL;
import graphql.schema.DataFetcher;
import graphql.schema.DataFetchingEnvironment;
import graphql.schema.GraphQLSchema;
import graphql.schema.idl.RuntimeWiring;
import graphql.schema.idl.SchemaGenerator;
import graphql.schema.idl.SchemaParser;

import java.io.InputStreamReader;
import java.math.BigDecimal;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Part of the stand-in (stubs/server) for the shop's GraphQL API: executes queries with
 * graphql-java over the store data file, against storefront.graphqls.
 */
class ShopGraphQL {
    private final StoreData data;
    private final GraphQL graphQL;
    private final ShopCarts carts;
    private final ShopCheckouts checkouts;

    ShopGraphQL(StoreData data) {
        this.data = data;
        this.carts = new ShopCarts(data);
        this.checkouts = new ShopCheckouts(data, carts);
        GraphQLSchema schema = new SchemaGenerator().makeExecutableSchema(
                new SchemaParser().parse(new InputStreamReader(
                        ShopGraphQL.class.getResourceAsStream("storefront.graphqls"), StandardCharsets.UTF_8)),
                wiring());
        graphQL = GraphQL.newGraphQL(schema).build();
    }

    Map<String, Object> execute(String query, Map<String, Object> variables, String operationName) {
        ExecutionInput.Builder input = ExecutionInput.newExecutionInput().query(query);
        if (variables != null) {
            input.variables(variables);
        }
        if (operationName != null) {
            input.operationName(operationName);
        }
        ExecutionResult result = graphQL.execute(input.build());
        return result.toSpecification();
    }

    /** The ids of the shop's first limit products that the products query's arguments (a sort, a search) give. */
    @SuppressWarnings("unchecked")
    List<Object> productIds(int limit, String arguments) {
        Map<String, Object> result = execute("query($limit: Int) { products(first: $limit, " + arguments + ") { edges { node { id } } } }",
                Map.<String, Object>of("limit", limit), null);
        List<Object> ids = new ArrayList<>();
        Map<String, Object> products = (Map<String, Object>) ((Map<String, Object>) result.get("data")).get("products");
        for (Map<String, Object> edge : (List<Map<String, Object>>) products.get("edges")) {
            ids.add(((Map<String, Object>) edge.get("node")).get("id"));
        }
        return ids;
    }

    /**
     * The ids of at most limit products the shop's productRecommendations gives for a product, or
     * null for an unknown product (the recommendation APIs' related rows).
     */
    @SuppressWarnings("unchecked")
    List<Object> recommendedIds(String productId, int limit) {
        Map<String, Object> result = execute("query($id: ID!) { productRecommendations(productId: $id) { id } }",
                Map.<String, Object>of("id", productId), null);
        List<Map<String, Object>> found = (List<Map<String, Object>>) ((Map<String, Object>) result.get("data")).get("productRecommendations");
        if (found == null) {
            return null;
        }
        List<Object> ids = new ArrayList<>();
        for (Map<String, Object> product : found.subList(0, Math.min(limit, found.size()))) {
            ids.add(product.get("id"));
        }
        return ids;
    }

    private RuntimeWiring wiring() {
        return RuntimeWiring.newRuntimeWiring()
                .type("QueryRoot", t -> t
                        .dataFetcher("shop", env -> data.shop())
                        .dataFetcher("localization", env -> Map.of("availableCountries", data.list(data.shop(), "countries")))
                        .dataFetcher("collections", env -> connection(filter(data.list(data.root, "collections"), env.getArgument("query")), env))
                        .dataFetcher("collection", env -> env.getArgument("id") != null
                                ? data.find("collections", "id", env.getArgument("id"))
                                : data.find("collections", "handle", env.getArgument("handle")))
                        .dataFetcher("collectionByHandle", env -> data.find("collections", "handle", env.getArgument("handle")))
                        .dataFetcher("product", env -> env.getArgument("id") != null
                                ? data.find("products", "id", env.getArgument("id"))
                                : data.find("products", "handle", env.getArgument("handle")))
                        .dataFetcher("productByHandle", env -> data.find("products", "handle", env.getArgument("handle")))
                        .dataFetcher("products", env -> connection(sorted(filter(data.list(data.root, "products"),
                                env.getArgument("query")), env), env))
                        .dataFetcher("customer", env -> customerOf(env.getArgument("customerAccessToken")))
                        .dataFetcher("pages", env -> connection(data.list(data.root, "pages"), env))
                        .dataFetcher("node", env -> env.<String>getArgument("id").startsWith("gid://shopify/Checkout/")
                                ? checkouts.checkout(env.getArgument("id")) : env.<String>getArgument("id").startsWith("gid://shopify/Order/")
                                ? data.find("orders", "id", env.getArgument("id")) : env.<String>getArgument("id").startsWith("gid://shopify/Payment/")
                                ? checkouts.payment(env.getArgument("id")) : data.variant(env.getArgument("id")))
                        .dataFetcher("productRecommendations", env -> recommendations(env.getArgument("productId")))
                        .dataFetcher("cart", env -> carts.cart(env.getArgument("id"))))
                .type("Node", t -> t.typeResolver(env -> env.getSchema().getObjectType(
                        ((Map<?, ?>) env.getObject()).get("id").toString().replaceAll("^gid://shopify/(Checkout|Order|Payment)/.*", "$1")
                                .replaceAll("^gid://.*", "ProductVariant"))))
                .type("SellingPlan", t -> t.dataFetcher("priceAdjustments",
                        env -> List.of(Map.of("adjustmentValue", ((Map<?, ?>) env.getSource()).get("adjustment")))))
                .type("SellingPlanPriceAdjustmentValue", t -> t.typeResolver(env -> env.getSchema().getObjectType(
                        ADJUSTMENT_TYPES.get(((Map<?, ?>) env.getObject()).get("type")))))
                .type("SellingPlanPercentagePriceAdjustment", t -> t.dataFetcher("adjustmentPercentage",
                        env -> ((Number) ((Map<?, ?>) env.getSource()).get("value")).intValue()))
                .type("SellingPlanFixedAmountPriceAdjustment", t -> t.dataFetcher("adjustmentAmount", env -> planMoney(env)))
                .type("SellingPlanFixedPriceAdjustment", t -> t.dataFetcher("price", env -> planMoney(env)))
                .type("Mutation", t -> t
                        .dataFetcher("checkoutCreate", env -> checkouts.create(env.getArgument("input")))
                        .dataFetcher("checkoutEmailUpdateV2", env -> checkouts.updateEmail(env.getArgument("checkoutId"), env.getArgument("email")))
                        .dataFetcher("checkoutLineItemsReplace", env -> checkouts.replaceLines(env.getArgument("checkoutId"), env.getArgument("lineItems")))
                        .dataFetcher("checkoutCustomerAssociateV2", env -> checkouts.associateCustomer(env.getArgument("checkoutId"),
                                customerOf(env.getArgument("customerAccessToken"))))
                        .dataFetcher("checkoutShippingAddressUpdateV2", env -> checkouts.updateShippingAddress(env.getArgument("checkoutId"),
                                env.getArgument("shippingAddress")))
                        .dataFetcher("checkoutDiscountCodeApplyV2", env -> checkouts.discountCode(env.getArgument("checkoutId"), env.getArgument("discountCode")))
                        .dataFetcher("checkoutDiscountCodeRemove", env -> checkouts.discountCode(env.getArgument("checkoutId"), null))
                        .dataFetcher("checkoutGiftCardsAppend", env -> checkouts.appendGiftCards(env.getArgument("checkoutId"), env.getArgument("giftCardCodes")))
                        .dataFetcher("checkoutGiftCardRemoveV2", env -> checkouts.removeGiftCard(env.getArgument("checkoutId"), env.getArgument("appliedGiftCardId")))
                        .dataFetcher("checkoutCompleteWithCreditCardV2", env -> checkouts.completeWithCard(env.getArgument("checkoutId"), env.getArgument("payment")))
                        .dataFetcher("checkoutShippingLineUpdate", env -> checkouts.updateShippingLine(env.getArgument("checkoutId"), env.getArgument("shippingRateHandle")))
                        .dataFetcher("customerAccessTokenCreate", env -> accessTokenCreate(env.getArgument("input")))
                        .dataFetcher("customerCreate", env -> customerCreate(env.getArgument("input")))
                        .dataFetcher("customerUpdate", env -> customerUpdate(env.getArgument("customerAccessToken"),
                                env.getArgument("customer")))
                        .dataFetcher("metafieldsSet", env -> metafieldsSet(env.getArgument("metafields")))
                        .dataFetcher("customerAddressCreate", env -> customerAddressCreate(env.getArgument("customerAccessToken"),
                                env.getArgument("address")))
                        .dataFetcher("customerAddressUpdate", env -> customerAddressUpdate(env.getArgument("customerAccessToken"),
                                env.getArgument("id"), env.getArgument("address")))
                        .dataFetcher("cartCreate", env -> carts.create(env.getArgument("input")))
                        .dataFetcher("cartLinesAdd", env -> carts.linesAdd(env.getArgument("cartId"), env.getArgument("lines")))
                        .dataFetcher("cartLinesUpdate", env -> carts.linesUpdate(env.getArgument("cartId"), env.getArgument("lines")))
                        .dataFetcher("cartAttributesUpdate", env -> carts.attributesUpdate(env.getArgument("cartId"), env.getArgument("attributes")))
                        .dataFetcher("cartNoteUpdate", env -> carts.noteUpdate(env.getArgument("cartId"), env.getArgument("note")))
                        .dataFetcher("cartDiscountCodesUpdate", env -> carts.discountCodesUpdate(env.getArgument("cartId"), env.getArgument("discountCodes")))
                        .dataFetcher("cartGiftCardCodesUpdate", env -> carts.giftCardCodesUpdate(env.getArgument("cartId"), env.getArgument("giftCardCodes"))))
                .type("Cart", t -> t.dataFetcher("lines", env -> connection(data.list(env.getSource(), "lines"), env)))
                .type("Customer", t -> t.dataFetcher("addresses", env -> connection(data.list(env.getSource(), "addresses"), env))
                        .dataFetcher("orders", env -> {
                            List<Map<String, Object>> orders = new ArrayList<>();
                            for (Object id : (List<?>) ((Map<?, ?>) env.getSource()).get("orders")) {
                                orders.add(data.find("orders", "id", id));
                            }
                            if (Boolean.TRUE.equals(env.getArgument("reverse"))) {
                                Collections.reverse(orders);
                            }
                            return connection(orders, env);
                        })
                        .dataFetcher("defaultAddress", env -> data.list(env.getSource(), "addresses").stream().findFirst().orElse(null))
                        .dataFetcher("metafield",
                        env -> metafield(env.getSource(), env.getArgument("namespace"), env.getArgument("key"))))
                .type("Shop", t -> t
                        .dataFetcher("paymentSettings", env -> Map.of("cardVaultUrl", data.map(data.root, "checkoutSettings").get("cardVaultUrl"),
                                "currencyCode", data.shop().get("currencyCode")))
                        .dataFetcher("privacyPolicy", env -> policy("privacyPolicy"))
                        .dataFetcher("refundPolicy", env -> policy("refundPolicy"))
                        .dataFetcher("termsOfService", env -> policy("termsOfService"))
                        .dataFetcher("shippingPolicy", env -> policy("shippingPolicy"))
                        .dataFetcher("priceRules", env -> {
                    String query = env.getArgument("query");
                    List<Map<String, Object>> rules = new ArrayList<>();
                    for (Map<String, Object> rule : data.list(data.shop(), "priceRules")) {
                        if (query == null || query.isEmpty() || rule.get("title").toString().toLowerCase(Locale.ROOT).contains(query.toLowerCase(Locale.ROOT))
                                || data.list(rule, "discountCodes").stream().anyMatch(code ->
                                code.get("code").toString().toLowerCase(Locale.ROOT).contains(query.toLowerCase(Locale.ROOT)))) {
                            rules.add(rule);
                        }
                    }
                    return connection(rules, env);
                }))
                .type("PriceRule", t -> t.dataFetcher("discountCodes", env -> connection(data.list(env.getSource(), "discountCodes"), env)))
                .type("Collection", t -> t.dataFetcher("products", env -> {
                    List<Map<String, Object>> products = new ArrayList<>();
                    for (Object id : (List<?>) ((Map<?, ?>) env.getSource()).get("products")) {
                        products.add(data.find("products", "id", id));
                    }
                    Map<String, Object> connection = connection(sorted(matching(products, env.getArgument("filters")), env), env);
                    connection.put("filters", filtersOf(products));
                    return connection;
                }).dataFetcher("metafields", this::metafields))
                .type("Media", t -> t.typeResolver(env -> env.getSchema().getObjectType(
                        "VIDEO".equals(((Map<?, ?>) env.getObject()).get("mediaContentType")) ? "Video" : "ExternalVideo")))
                .type("Product", t -> t
                        .dataFetcher("images", env -> connection(data.list(env.getSource(), "images"), env))
                        .dataFetcher("media", env -> connection(data.list(env.getSource(), "media"), env))
                        .dataFetcher("variants", env -> {
                            Map<String, Object> product = env.getSource();
                            List<Map<String, Object>> variants = new ArrayList<>();
                            for (Map<String, Object> variant : data.list(product, "variants")) {
                                Map<String, Object> withProduct = new LinkedHashMap<>(variant);
                                withProduct.put("product", product);
                                variants.add(withProduct);
                            }
                            return connection(variants, env);
                        })
                        .dataFetcher("metafield", env -> metafield(env.getSource(), env.getArgument("namespace"), env.getArgument("key")))
                        .dataFetcher("metafields", this::metafields))
                .type("Checkout", t -> t.dataFetcher("lineItems", env -> connection(data.list(env.getSource(), "lineItems"), env)))
                .type("Order", t -> t.dataFetcher("currentTotalPrice", money("totalPrice"))
                        .dataFetcher("lineItems", env -> connection(data.list(env.getSource(), "lineItems"), env))
                        .dataFetcher("successfulFulfillments", env -> {
                            // a fulfilled order's shipment holds each of its lines (the data file has no tracking numbers)
                            List<Map<String, Object>> lines = new ArrayList<>();
                            for (Map<String, Object> line : data.list(env.getSource(), "lineItems")) {
                                lines.add(Map.of("quantity", line.get("quantity"), "lineItem", line));
                            }
                            return "FULFILLED".equals(((Map<?, ?>) env.getSource()).get("fulfillmentStatus"))
                                    ? List.of(Map.of("trackingInfo", List.of(), "fulfillmentLineItems", lines)) : List.of();
                        }))
                .type("Fulfillment", t -> t.dataFetcher("fulfillmentLineItems", env -> connection(data.list(env.getSource(), "fulfillmentLineItems"), env)))
                .type("OrderLineItem", t -> t
                        .dataFetcher("variant", env -> data.variant((String) ((Map<?, ?>) env.getSource()).get("variant")))
                        .dataFetcher("originalTotalPrice", env -> {
                            Map<?, ?> line = env.getSource();
                            Map<String, Object> variant = data.variant((String) line.get("variant"));
                            BigDecimal total = new BigDecimal((String) variant.get("price")).multiply(BigDecimal.valueOf(((Number) line.get("quantity")).intValue()));
                            return Map.of("amount", total.setScale(2).toPlainString(), "currencyCode", data.shop().get("currencyCode"));
                        }))
                .type("ProductVariant", t -> t
                        .dataFetcher("price", money("price"))
                        .dataFetcher("image", env -> {
                            // the variant's own image, else its product's first, as the shop falls back
                            Map<String, Object> variant = data.variant((String) ((Map<?, ?>) env.getSource()).get("id"));
                            List<Map<String, Object>> images = data.list((Map<String, Object>) variant.get("product"), "images");
                            return variant.get("image") != null ? variant.get("image") : images.isEmpty() ? null : images.get(0);
                        })
                        .dataFetcher("compareAtPrice", money("compareAtPrice"))
                        .dataFetcher("sellingPlanAllocations", env -> {
                            List<Map<String, Object>> allocations = new ArrayList<>();
                            for (Map<String, Object> plan : data.list(data.root, "sellingPlans")) {
                                if (((List<?>) plan.get("variants")).contains(((Map<?, ?>) env.getSource()).get("id"))) {
                                    allocations.add(Map.of("sellingPlan", plan));
                                }
                            }
                            return connection(allocations, env);
                        })
                        .dataFetcher("quantityAvailable", env -> {
                            Object quantity = ((Map<?, ?>) env.getSource()).get("quantityAvailable");
                            return quantity == null ? null : ((Number) quantity).intValue();
                        }))
                .build();
    }

    /** A selling plan's price adjustment kinds (the data file's "type") as their GraphQL types. */
    private static final Map<Object, String> ADJUSTMENT_TYPES = Map.of("percentage", "SellingPlanPercentagePriceAdjustment",
            "fixedAmount", "SellingPlanFixedAmountPriceAdjustment", "fixedPrice", "SellingPlanFixedPriceAdjustment");

    /** A fixed adjustment's amount in the shop's currency. */
    private Map<String, Object> planMoney(DataFetchingEnvironment env) {
        return Map.of("amount", String.format(Locale.ROOT, "%.2f", ((Number) ((Map<?, ?>) env.getSource()).get("value")).doubleValue()),
                "currencyCode", data.shop().get("currencyCode"));
    }

    /**
     * The products that share the product's type or one of its tags, those sharing the most first;
     * null for an unknown product.
     */
    private List<Map<String, Object>> recommendations(String productId) {
        Map<String, Object> product = data.find("products", "id", productId);
        if (product == null) {
            return null;
        }
        List<Map<String, Object>> related = new ArrayList<>();
        Map<Object, Integer> shared = new LinkedHashMap<>();
        for (Map<String, Object> other : data.list(data.root, "products")) {
            int count = other.get("productType").equals(product.get("productType")) ? 1 : 0;
            for (Object tag : (List<?>) other.get("tags")) {
                count += ((List<?>) product.get("tags")).contains(tag) ? 1 : 0;
            }
            if (other != product && count > 0) {
                related.add(other);
                shared.put(other.get("id"), count);
            }
        }
        related.sort(Comparator.comparing(other -> -shared.get(other.get("id"))));
        return related;
    }

    /** One of the shop's policies, or null when the shop has none of that kind. */
    private Map<String, Object> policy(String kind) {
        Map<String, Object> policies = data.map(data.shop(), "policies");
        return policies == null ? null : data.map(policies, kind);
    }

    /** The customer an access token was issued for, or null for an unknown or revoked token. */
    private Map<String, Object> customerOf(String token) {
        String id = token == null ? null : data.customerTokens.get(token);
        return id == null ? null : data.find("customers", "id", id);
    }

    private Map<String, Object> issueToken(Map<String, Object> customer) {
        String token = java.util.UUID.randomUUID().toString().replace("-", "");
        data.customerTokens.put(token, (String) customer.get("id"));
        Map<String, Object> accessToken = new LinkedHashMap<>();
        accessToken.put("accessToken", token);
        accessToken.put("expiresAt", java.time.Instant.now().plus(java.time.Duration.ofDays(14)).toString());
        return accessToken;
    }

    private static Map<String, Object> userError(String field, String code, String message) {
        Map<String, Object> error = new LinkedHashMap<>();
        error.put("field", List.of(field));
        error.put("message", message);
        error.put("code", code);
        return error;
    }

    private Map<String, Object> accessTokenCreate(Map<String, Object> input) {
        Map<String, Object> customer = data.find("customers", "email", input.get("email"));
        Map<String, Object> payload = new LinkedHashMap<>();
        if (customer == null || !customer.get("password").equals(input.get("password"))) {
            payload.put("customerAccessToken", null);
            payload.put("customerUserErrors", List.of(userError("input", "UNIDENTIFIED_CUSTOMER", "Unidentified customer")));
        } else {
            payload.put("customerAccessToken", issueToken(customer));
            payload.put("customerUserErrors", List.of());
        }
        return payload;
    }

    /** Adds a customer with input's fields; a taken email or a short password gets customerUserErrors. */
    private Map<String, Object> customerCreate(Map<String, Object> input) {
        List<Map<String, Object>> errors = new ArrayList<>();
        if (data.find("customers", "email", input.get("email")) != null) {
            errors.add(userError("email", "TAKEN", "Email has already been taken"));
        }
        if (input.get("password").toString().length() < 5) {
            errors.add(userError("password", "TOO_SHORT", "Password is too short (minimum is 5 characters)"));
        }
        Map<String, Object> payload = new LinkedHashMap<>();
        payload.put("customer", null);
        if (errors.isEmpty()) {
            Map<String, Object> customer = new LinkedHashMap<>(input);
            List<Map<String, Object>> customers = data.list(data.root, "customers");
            customer.put("id", "gid://shopify/Customer/" + (customers.size() + 1));
            customer.put("addresses", new ArrayList<>());
            customer.put("orders", new ArrayList<>());
            customers.add(customer);
            payload.put("customer", customer);
        }
        payload.put("customerUserErrors", errors);
        return payload;
    }

    /**
     * Changes the fields that input sets. A new password revokes the customer's tokens and issues
     * a new one, which the payload carries; otherwise the payload's token is null.
     */
    private Map<String, Object> customerUpdate(String token, Map<String, Object> input) {
        Map<String, Object> payload = new LinkedHashMap<>();
        payload.put("customer", null);
        payload.put("customerAccessToken", null);
        Map<String, Object> customer = customerOf(token);
        List<Map<String, Object>> errors = new ArrayList<>();
        if (customer == null) {
            errors.add(userError("customerAccessToken", "TOKEN_INVALID", "Customer access token is invalid"));
        } else {
            Object password = input.get("password");
            if (password != null && password.toString().length() < 5) {
                errors.add(userError("password", "TOO_SHORT", "Password is too short (minimum is 5 characters)"));
            }
            Map<String, Object> holder = input.get("email") == null ? null : data.find("customers", "email", input.get("email"));
            if (holder != null && holder != customer) {
                errors.add(userError("email", "TAKEN", "Email has already been taken"));
            }
        }
        if (errors.isEmpty()) {
            for (String field : new String[] {"firstName", "lastName", "email", "phone", "password"}) {
                if (input.get(field) != null) {
                    customer.put(field, input.get(field));
                }
            }
            if (input.get("password") != null) {
                data.customerTokens.values().removeIf(id -> id.equals(customer.get("id")));
                payload.put("customerAccessToken", issueToken(customer));
            }
            payload.put("customer", customer);
        }
        payload.put("customerUserErrors", errors);
        return payload;
    }

    /**
     * Adds an address to the customer of the token. A bad token, or an address without address1,
     * city, country or zip, gets customerUserErrors and adds nothing.
     */
    private Map<String, Object> customerAddressCreate(String token, Map<String, Object> input) {
        Map<String, Object> payload = new LinkedHashMap<>();
        payload.put("customerAddress", null);
        List<Map<String, Object>> errors = new ArrayList<>();
        Map<String, Object> customer = customerOf(token);
        if (customer == null) {
            errors.add(userError("customerAccessToken", "TOKEN_INVALID", "Customer access token is invalid"));
        } else {
            for (String field : new String[] {"address1", "city", "country", "zip"}) {
                Object value = input.get(field);
                if (value == null || value.toString().trim().isEmpty()) {
                    errors.add(userError("address." + field, "BLANK", field + " can't be blank"));
                }
            }
        }
        if (errors.isEmpty()) {
            synchronized (data) {
                List<Map<String, Object>> addresses = data.list(customer, "addresses");
                customer.put("addresses", addresses);
                int next = 1;
                for (Map<String, Object> customerRecord : data.list(data.root, "customers")) {
                    next += data.list(customerRecord, "addresses").size();
                }
                Map<String, Object> address = new LinkedHashMap<>();
                address.put("id", "gid://shopify/MailingAddress/" + next);
                putAddressFields(address, input);
                addresses.add(address);
                payload.put("customerAddress", address);
            }
        }
        payload.put("customerUserErrors", errors);
        return payload;
    }

    /**
     * Changes the fields given of the address of that id, one of the token's customer's. A bad token
     * or an address id the customer does not have gets customerUserErrors and changes nothing.
     */
    private Map<String, Object> customerAddressUpdate(String token, String id, Map<String, Object> input) {
        Map<String, Object> payload = new LinkedHashMap<>();
        payload.put("customerAddress", null);
        List<Map<String, Object>> errors = new ArrayList<>();
        Map<String, Object> customer = customerOf(token);
        Map<String, Object> address = null;
        if (customer == null) {
            errors.add(userError("customerAccessToken", "TOKEN_INVALID", "Customer access token is invalid"));
        } else {
            address = data.list(customer, "addresses").stream().filter(a -> a.get("id").equals(id)).findFirst().orElse(null);
            if (address == null) {
                errors.add(userError("id", "NOT_FOUND", "Address does not exist"));
            }
        }
        if (errors.isEmpty()) {
            synchronized (data) {
                putAddressFields(address, input);
                payload.put("customerAddress", address);
            }
        }
        payload.put("customerUserErrors", errors);
        return payload;
    }

    /** Puts into the address the mailing-address fields that the input gives. */
    private static void putAddressFields(Map<String, Object> address, Map<String, Object> input) {
        for (String field : new String[] {"address1", "address2", "city", "company", "province", "country",
                "zip", "firstName", "lastName", "phone"}) {
            if (input.get(field) != null) {
                address.put(field, input.get(field));
            }
        }
    }

    /** Sets (adds or replaces) metafields of customers and products, by their owner's id. */
    private Map<String, Object> metafieldsSet(List<Map<String, Object>> inputs) {
        List<Map<String, Object>> set = new ArrayList<>();
        List<Map<String, Object>> errors = new ArrayList<>();
        for (Map<String, Object> input : inputs) {
            Map<String, Object> owner = data.find("customers", "id", input.get("ownerId"));
            if (owner == null) {
                owner = data.find("products", "id", input.get("ownerId"));
            }
            if (owner == null) {
                errors.add(Map.of("field", List.of("ownerId"), "message", "Owner does not exist"));
                continue;
            }
            List<Map<String, Object>> fields = data.list(owner, "metafields");
            owner.put("metafields", fields);
            fields.removeIf(f -> f.get("namespace").equals(input.get("namespace")) && f.get("key").equals(input.get("key")));
            Map<String, Object> field = new LinkedHashMap<>();
            for (String name : new String[] {"namespace", "key", "type", "value"}) {
                field.put(name, input.get(name));
            }
            fields.add(field);
            set.add(field);
        }
        Map<String, Object> payload = new LinkedHashMap<>();
        payload.put("metafields", errors.isEmpty() ? set : null);
        payload.put("userErrors", errors);
        return payload;
    }

    private DataFetcher<Object> money(String field) {
        return env -> {
            Object amount = ((Map<?, ?>) env.getSource()).get(field);
            return amount == null ? null : Map.of("amount", amount, "currencyCode", data.shop().get("currencyCode"));
        };
    }

    private Map<String, Object> metafield(Map<String, Object> product, String namespace, String key) {
        for (Map<String, Object> field : data.list(product, "metafields")) {
            if (field.get("namespace").equals(namespace) && field.get("key").equals(key)) {
                return field;
            }
        }
        return null;
    }

    /** Items whose title, handle, tags or variants' barcodes hold every word of a search query ("title:x" and plain words, AND, available_for_sale:true). */
    private List<Map<String, Object>> filter(List<Map<String, Object>> items, String query) {
        if (query == null || query.trim().isEmpty()) {
            return items;
        }
        List<Map<String, Object>> found = new ArrayList<>();
        for (Map<String, Object> item : items) {
            String text = (item.get("title") + " " + item.get("handle") + " " + item.get("tags") + " "
                    + item.get("productType") + " " + item.get("vendor")).toLowerCase(Locale.ROOT);
            for (Map<String, Object> variant : data.list(item, "variants")) {
                text += " " + variant.getOrDefault("barcode", "");
            }
            boolean all = true;
            for (String word : query.toLowerCase(Locale.ROOT).split("\\s+")) {
                if (word.equals("and") || word.startsWith("available_for_sale:")) {
                    all &= !word.equals("available_for_sale:true") || Boolean.TRUE.equals(item.get("availableForSale"));
                    continue;
                }
                if (word.startsWith("collection_type:")) {
                    // a collection is custom unless the data file calls it smart (rule-based)
                    all &= word.endsWith(":" + item.getOrDefault("collectionType", "custom"));
                    continue;
                }
                String term = word.contains(":") ? word.substring(word.indexOf(':') + 1) : word;
                all &= text.contains(term.replace("*", "").replace("\"", ""));
            }
            if (all) {
                found.add(item);
            }
        }
        return found;
    }

    /** The metafields of a product or collection by their identifiers ({namespace, key}), null for a missing one. */
    private List<Map<String, Object>> metafields(DataFetchingEnvironment env) {
        List<Map<String, Object>> found = new ArrayList<>();
        for (Map<String, Object> id : env.<List<Map<String, Object>>>getArgument("identifiers")) {
            found.add(metafield(env.getSource(), (String) id.get("namespace"), (String) id.get("key")));
        }
        return found;
    }

    /** The products that pass every ProductFilter: availability, tag, type, vendor, price range, a variant's option, a metafield. */
    private List<Map<String, Object>> matching(List<Map<String, Object>> products, List<Map<String, Object>> filters) {
        if (filters == null || filters.isEmpty()) {
            return products;
        }
        List<Map<String, Object>> found = new ArrayList<>();
        for (Map<String, Object> product : products) {
            boolean all = true;
            for (Map<String, Object> filter : filters) {
                all &= passes(product, filter);
            }
            if (all) {
                found.add(product);
            }
        }
        return found;
    }

    private final Gson gson = new Gson();

    /**
     * The filters a collection's products offer, as the shop lists them: availability, product
     * type, vendor, tag and each variant option, every value with its product count and its
     * ProductFilter input (JSON).
     */
    private List<Map<String, Object>> filtersOf(List<Map<String, Object>> products) {
        Map<String, Map<String, Object>> filters = new LinkedHashMap<>();
        for (Map<String, Object> product : products) {
            boolean available = Boolean.TRUE.equals(product.get("availableForSale"));
            addFilterValue(filters, "filter.v.availability", "Availability", available ? "In stock" : "Out of stock",
                    "{\"available\":" + available + "}");
            addFilterValue(filters, "filter.p.product_type", "Product type", (String) product.get("productType"),
                    gson.toJson(Map.of("productType", product.get("productType"))));
            addFilterValue(filters, "filter.p.vendor", "Vendor", (String) product.get("vendor"),
                    gson.toJson(Map.of("productVendor", product.get("vendor"))));
            for (Object tag : (List<?>) product.get("tags")) {
                addFilterValue(filters, "filter.p.tag", "Tag", tag.toString(), gson.toJson(Map.of("tag", tag)));
            }
            java.util.Set<String> seen = new java.util.HashSet<>();
            for (Map<String, Object> variant : data.list(product, "variants")) {
                for (Map<String, Object> option : data.list(variant, "selectedOptions")) {
                    String name = option.get("name").toString();
                    String value = option.get("value").toString();
                    if (!name.equals("Title") && seen.add(name + "\n" + value)) {
                        Map<String, Object> nameAndValue = new LinkedHashMap<>();
                        nameAndValue.put("name", name);
                        nameAndValue.put("value", value);
                        addFilterValue(filters, "filter.v.option." + name.toLowerCase(Locale.ROOT), name, value,
                                gson.toJson(Map.of("variantOption", nameAndValue)));
                    }
                }
            }
        }
        return new ArrayList<>(filters.values());
    }

    @SuppressWarnings("unchecked")
    private void addFilterValue(Map<String, Map<String, Object>> filters, String id, String label, String value, String input) {
        Map<String, Object> filter = filters.computeIfAbsent(id, key -> {
            Map<String, Object> created = new LinkedHashMap<>();
            created.put("id", id);
            created.put("label", label);
            created.put("type", "LIST");
            created.put("values", new ArrayList<Map<String, Object>>());
            return created;
        });
        List<Map<String, Object>> values = (List<Map<String, Object>>) filter.get("values");
        for (Map<String, Object> existing : values) {
            if (existing.get("label").equals(value)) {
                existing.put("count", (Integer) existing.get("count") + 1);
                return;
            }
        }
        Map<String, Object> entry = new LinkedHashMap<>();
        entry.put("id", id + "." + value.toLowerCase(Locale.ROOT));
        entry.put("label", value);
        entry.put("count", 1);
        entry.put("input", input);
        values.add(entry);
    }

    @SuppressWarnings("unchecked")
    private boolean passes(Map<String, Object> product, Map<String, Object> filter) {
        List<Map<String, Object>> variants = data.list(product, "variants");
        if (filter.get("available") != null && !filter.get("available").equals(product.get("availableForSale"))) {
            return false;
        }
        if (filter.get("tag") != null && !((List<?>) product.get("tags")).contains(filter.get("tag"))) {
            return false;
        }
        if (filter.get("productType") != null && !filter.get("productType").equals(product.get("productType"))) {
            return false;
        }
        if (filter.get("productVendor") != null && !filter.get("productVendor").equals(product.get("vendor"))) {
            return false;
        }
        Map<String, Object> price = (Map<String, Object>) filter.get("price");
        if (price != null && variants.stream().noneMatch(v -> {
            double amount = Double.parseDouble(v.get("price").toString());
            return (price.get("min") == null || amount >= ((Number) price.get("min")).doubleValue())
                    && (price.get("max") == null || amount <= ((Number) price.get("max")).doubleValue());
        })) {
            return false;
        }
        Map<String, Object> option = (Map<String, Object>) filter.get("variantOption");
        if (option != null && variants.stream().noneMatch(v -> data.list(v, "selectedOptions").stream().anyMatch(o ->
                o.get("name").toString().equalsIgnoreCase(option.get("name").toString())
                        && o.get("value").toString().equalsIgnoreCase(option.get("value").toString())))) {
            return false;
        }
        Map<String, Object> metafield = (Map<String, Object>) filter.get("productMetafield");
        if (metafield != null) {
            Map<String, Object> found = metafield(product, (String) metafield.get("namespace"), (String) metafield.get("key"));
            return found != null && metafield.get("value").equals(found.get("value"));
        }
        return true;
    }

    private List<Map<String, Object>> sorted(List<Map<String, Object>> products, DataFetchingEnvironment env) {
        Object sortKey = env.getArgument("sortKey");
        List<Map<String, Object>> list = new ArrayList<>(products);
        Comparator<Map<String, Object>> order = null;
        switch (sortKey == null ? "" : sortKey.toString()) {
            case "TITLE":
                order = Comparator.comparing(p -> p.get("title").toString());
                break;
            case "PRICE":
                order = Comparator.comparingDouble(p -> Double.parseDouble(
                        data.list(p, "variants").get(0).get("price").toString()));
                break;
            case "BEST_SELLING":
                order = Comparator.comparingDouble(p -> ((Number) p.get("bestSelling")).doubleValue());
                break;
            case "CREATED":
            case "CREATED_AT":
                order = Comparator.comparing(p -> p.get("createdAt").toString());
                break;
            case "ID":
                order = Comparator.comparing(p -> p.get("id").toString());
                break;
            default:
        }
        if (order != null) {
            list.sort(order);
        }
        if (Boolean.TRUE.equals(env.getArgument("reverse"))) {
            java.util.Collections.reverse(list);
        }
        return list;
    }

    /** A Relay connection over items: first (default all), after a cursor, with pageInfo. */
    static Map<String, Object> connection(List<Map<String, Object>> items, DataFetchingEnvironment env) {
        Integer first = env.getArgument("first");
        String after = env.getArgument("after");
        int start = after == null ? 0 : Integer.parseInt(new String(Base64.getDecoder().decode(after), StandardCharsets.UTF_8)) + 1;
        int end = first == null ? items.size() : Math.min(items.size(), start + first);
        List<Map<String, Object>> edges = new ArrayList<>();
        for (int i = start; i < end; i++) {
            Map<String, Object> edge = new LinkedHashMap<>();
            edge.put("node", items.get(i));
            edge.put("cursor", cursor(i));
            edges.add(edge);
        }
        Map<String, Object> pageInfo = new LinkedHashMap<>();
        pageInfo.put("hasNextPage", end < items.size());
        pageInfo.put("hasPreviousPage", start > 0);
        pageInfo.put("startCursor", edges.isEmpty() ? null : cursor(start));
        pageInfo.put("endCursor", edges.isEmpty() ? null : cursor(end - 1));
        Map<String, Object> connection = new LinkedHashMap<>();
        connection.put("edges", edges);
        connection.put("pageInfo", pageInfo);
        return connection;
    }

    private static String cursor(int index) {
        return Base64.getEncoder().encodeToString(String.valueOf(index).getBytes(StandardCharsets.UTF_8));
    }
}
