/*
 * Wraps a value with a LoadStatus and an optional message; each companion factory fixes the
 * status. success defaults the message to an empty string, loading and empty leave it null, and
 * only error declares its data parameter nullable.
 */
package ecommerce.plobalapps.preview.cart

data class Resource<out T>(
    val status: LoadStatus,
    val data: T?,
    val message: String?
    ) {

    companion object {
        fun <T> success(data: T, message: String? = ""): Resource<T> {
            return Resource(LoadStatus.SUCCESS, data, message)
        }

        fun <T> error(data: T?, message: String?): Resource<T> {
            return Resource(LoadStatus.ERROR, data, message)
        }

        fun <T> loading(data: T): Resource<T> {
            return Resource(LoadStatus.LOADING, data, null)
        }

        fun <T> empty(data: T): Resource<T> {
            return Resource(LoadStatus.EMPTY, data, null)

        }
    }
}
