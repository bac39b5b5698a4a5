/*
 * Builds Searchanise's filter parameters as one query string from the chosen filter values.
 */
package ecommerce.plobalapps.shopify.data.search.searchanise

import plobalapps.android.baselib.model.FilterModel

/** Searchanise's filter query: the chosen values of each filter as restrictBy[<field>]=<v1>|<v2>. */
class SearchaniseHelper {
    companion object {
        /**
         * Filters with nothing chosen are skipped, and all of a filter's values share one
         * parameter. For example, color with Red and Blue gives restrictBy%5Bcolor%5D=Red%7CBlue,
         * since the brackets and the pipe are encoded.
         */
        fun buildFilterQuery(filters: ArrayList<FilterModel>): String =
            filters.filter { it.selectedValues.isNotEmpty() }.joinToString("&") { filter ->
                val field = filter.name.ifEmpty { filter.id }
                android.net.Uri.encode("restrictBy[$field]") + "=" +
                    android.net.Uri.encode(filter.selectedValues.joinToString("|") { it.value.ifEmpty { it.label } })
            }
    }
}
