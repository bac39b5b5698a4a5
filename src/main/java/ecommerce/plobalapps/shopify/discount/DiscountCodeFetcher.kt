/*
 * Looks up a discount code among the store's price rules through a GraphQL call and turns an exact
 * match into a CheckoutDiscount. fetchDiscountCode builds the escaped query, an OkHttp client and
 * a POST request carrying the app token. It then returns a cold Single, so nothing is sent until
 * subscription. On each subscription the companion's executeRequest runs the call synchronously on
 * the subscribing thread and passes the body to parseDiscountCode. It emits the match, or an error
 * when the status is not successful, nothing matches or an exception is thrown.
 */
package ecommerce.plobalapps.shopify.discount

import android.content.Context
import android.text.TextUtils
import ecommerce.plobalapps.shopify.buy3.model.CheckoutDiscount
import ecommerce.plobalapps.shopify.common.LibConstants
import ecommerce.plobalapps.shopify.common.Utility
import io.reactivex.Single
import io.reactivex.SingleEmitter
import java.util.concurrent.TimeUnit
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody
import org.json.JSONObject
import plobalapps.android.baselib.utils.AppConfig

class DiscountCodeFetcher(context: Context, private val discountCode: String) {

    private var context: Context? = null
    /**
     * Supplies the app token, which is read once when fetchDiscountCode is called, not when the
     * Single is subscribed.
     */
    private val utility: Utility

    init {
        this.context = context
        utility = Utility.getInstance(context)
    }

    companion object {
        private val TAG = "AdminGQLPriceRulesHandler"

        /**
         * Sends exactly one terminal signal per call: onSuccess with the matched discount, onError
         * with an empty message for a non-success status or no match, or onError with the caught
         * exception.
         */
        private fun executeRequest(client: OkHttpClient, request: Request.Builder,
                                   fetcher: DiscountCodeFetcher, subscriber: SingleEmitter<CheckoutDiscount>) {
            try {
                val response = client.newCall(request.build()).execute()
                val isSuccessful = response.isSuccessful
                if (isSuccessful) {
                    // string() reads and closes the whole body; if the body is null, the !!
                    // throws, and the catch below turns that into onError.
                    val stringJsonMap = fetcher.parseDiscountCode(response.body!!.string())
                    if (stringJsonMap != null) {
                        subscriber.onSuccess(stringJsonMap)
                    } else {
                        subscriber.onError(Throwable(""))
                    }
                } else {
                    // The body is never read on this path, so closing it here releases the
                    // connection before the error is emitted.
                    response.close()
                    subscriber.onError(Throwable(""))
                }
            } catch (e: Exception) {
                e.printStackTrace()
                subscriber.onError(e)
            }
        }
    }

    fun fetchDiscountCode(): Single<CheckoutDiscount> {

        // The host comes from the configured myshopify domain and the path from LibConstants, so
        // both must be set before this is called.
        val url = "https://" + AppConfig.appDetails.myshopify_domain + LibConstants.URL.GRAPH_QL

        val bodyParamJsonObject = JSONObject()
        val JSON = "application/json; charset=utf-8".toMediaTypeOrNull()
        try {
            // Escape the code so it cannot break out of the GraphQL string literal
            val escapedCode = discountCode.replace("\\", "\\\\").replace("\"", "\\\"")
            // The search returns at most 10 price rules with 10 codes each, so at most 100 codes
            // are compared. The filter only narrows candidates, and the exact comparison happens
            // in parseDiscountCode.
            val query: String = "{ shop { name priceRules(first: 10, query: \"" + escapedCode + "\") { edges { node { discountCodes(first: 10) { edges { node { code id } cursor } } } cursor } } } }"
            bodyParamJsonObject.put("query", query)
            // With Android's JSONObject, putting null removes the key, so the sent body carries
            // only "query".
            bodyParamJsonObject.put("variables", null)
            bodyParamJsonObject.put("operationName", null)
        } catch (e: Exception) {

        }

        // A new client is built per fetch, with two-minute connect, write and read timeouts.
        val client = OkHttpClient.Builder()
                .connectTimeout(2, TimeUnit.MINUTES)
                .writeTimeout(2, TimeUnit.MINUTES)
                .readTimeout(2, TimeUnit.MINUTES).build()
        val request = Request.Builder()
        val app_token = utility.getApp_token()
        request.addHeader("X-Shopify-Access-Token", app_token).addHeader("Content-Type", "application/json")
        val body = RequestBody.create(JSON, bodyParamJsonObject.toString())
        request.url(url).method("POST", body)
        // The static executeRequest has no receiver, so this instance is passed along to reach
        // parseDiscountCode and the stored discountCode.
        val fetcher = this
        // Every subscription rebuilds and resends the request from the same builder and body. On
        // Android, subscribing on the main thread makes execute throw
        // NetworkOnMainThreadException, which arrives as onError.
        return Single.create {
            subscriber ->
            executeRequest(client, request, fetcher, subscriber)
        }
    }

    /**
     * Walks data.shop.priceRules.edges[].node.discountCodes.edges[].node.code and returns on the
     * first code equal to the requested one. It returns null for an empty body, malformed JSON
     * (the exception is caught), any missing or null level, or no match. isNull is true for both
     * absent keys and JSON null, so the two are skipped alike.
     */
    fun parseDiscountCode(dataResponse: String): CheckoutDiscount? {

        try {
            if (TextUtils.isEmpty(dataResponse)) {
                return null
            } else {
                val responseObj = JSONObject(dataResponse)
                if (!responseObj.isNull("data")) {
                    val dataObj = responseObj.getJSONObject("data")
                    if (!dataObj.isNull("shop")) {
                        val shopObj = dataObj.getJSONObject("shop")
                        if (!shopObj.isNull("priceRules")) {
                            val priceRulesObj = shopObj.getJSONObject("priceRules")
                            if (!priceRulesObj.isNull("edges")) {
                                val edgesArray = priceRulesObj.getJSONArray("edges")
                                val edgesArrayLength = edgesArray.length()
                                // With zero edges the range 0..-1 is empty and the loop is
                                // skipped.
                                for (eachEdges in 0..(edgesArrayLength - 1)) {
                                    val eachEdge = edgesArray.getJSONObject(eachEdges)
                                    if (!eachEdge.isNull("node")) {
                                        val node = eachEdge.getJSONObject("node")
                                        if (!node.isNull("discountCodes")) {
                                            val discountCodesObj = node.getJSONObject("discountCodes")
                                            if (!discountCodesObj.isNull("edges")) {
                                                val eachEdges = discountCodesObj.getJSONArray("edges")
                                                if (eachEdges != null && eachEdges.length() > 0) {
                                                    val edgesLength = eachEdges.length()
                                                    for (i in 0..(edgesLength - 1)) {
                                                        val code = eachEdges.getJSONObject(i)
                                                        if (!code.isNull("node")) {
                                                            val nodeObj1 = code.getJSONObject("node")
                                                            if (!nodeObj1.isNull("code")) {
                                                                val discountCode = nodeObj1.getString("code")
                                                                // The comparison is exact and case-sensitive: for
                                                                // requested "SAVE10", a returned "save10" is passed
                                                                // over and a later "SAVE10" matches.
                                                                if (discountCode == this.discountCode) {
                                                                    return CheckoutDiscount("0", true, discountCode)
                                                                }
                                                            }
                                                        }
                                                    }
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return null
    }
}
