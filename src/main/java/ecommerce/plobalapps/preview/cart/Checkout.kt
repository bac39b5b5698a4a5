/*
 * Pairs a checkout payload with the error state reported alongside it.
 */
package ecommerce.plobalapps.preview.cart

data class Checkout<out T>(
    val data: T,
    val checkoutError: CheckoutError
)
