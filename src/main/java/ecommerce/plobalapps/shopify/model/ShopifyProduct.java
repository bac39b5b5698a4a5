package ecommerce.plobalapps.shopify.model;

/** A product of the shop. */
public class ShopifyProduct {
}
