package ecommerce.plobalapps.preview.cart

/** State of a load that a Resource reports. */
enum class LoadStatus {
    SUCCESS,
    ERROR,
    LOADING,
    EMPTY
}
