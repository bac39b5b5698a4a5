/*
 * Lists the reasons a checkout can be flagged, plus None.
 */
package ecommerce.plobalapps.preview.cart

enum class CheckoutError {
    UN_SYNCED_ITEM_AVAILABLE,
    OUT_OF_STOCK_ITEM_AVAILABLE,
    ZERO_QUANTITY_PRESENT,
    CHECKOUT_ERROR,
    None;
}
