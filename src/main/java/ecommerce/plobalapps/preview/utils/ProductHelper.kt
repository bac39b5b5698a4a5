package ecommerce.plobalapps.preview.utils

import android.content.Context
import com.shopify.buy3.Storefront
import ecommerce.plobalapps.shopify.buy3.model.Customer
import ecommerce.plobalapps.shopify.buy3.requests.ProductByIdRequest
import ecommerce.plobalapps.shopify.common.GraphClient
import ecommerce.plobalapps.shopify.common.SDKUtility
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers
import org.json.JSONArray
import plobalapps.android.baselib.model.ConfigModel
import plobalapps.android.baselib.model.ProductModel

/** The order page's helper: the shop's products behind an order's lines, and its buttons' conditions. */
class ProductHelper {
    private var graphClient: GraphClient? = null

    /** The shop client the products come from; null takes the store's own (SDKUtility's). */
    fun initialize(context: Context, client: GraphClient?) {
        SDKUtility.getInstance(context)
        graphClient = client ?: SDKUtility.graphClient()
    }

    /**
     * Hands each product to onLoaded on the main thread, one by one as the shop answers: with
     * allDetails its options, variants, images and tags, else the stub with the metafields that
     * identifiers name. A product the shop does not answer is left out. listState is the list
     * screens' flag, which this load does not need.
     */
    fun fetchProducts(context: Context, products: ArrayList<ProductModel>, disposables: CompositeDisposable,
                      @Suppress("UNUSED_PARAMETER") listState: Boolean,
                      allDetails: Boolean, identifiers: ArrayList<Storefront.HasMetafieldsIdentifier>?,
                      onLoaded: (ProductModel?) -> Unit) {
        val request = ProductByIdRequest(null, graphClient, context.applicationContext, "")
        val config = ConfigModel().also { it.object1 = identifiers }
        disposables.add(Observable.fromIterable(ArrayList(products))
            .concatMap { stub ->
                request.fetch(stub.product_id, config).map { found ->
                    if (allDetails) found else stub.also { it.metaFieldModelArrayList = found.metaFieldModelArrayList }
                }.onErrorResumeNext(Observable.empty())
            }
            .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
            .subscribe({ onLoaded(it) }, { }))
    }

    /**
     * Whether the order (model.object3) meets every condition, each {column, relation, condition}:
     * column financial_status or fulfillment_status, relation equals or not_equals, case aside.
     * Another column or relation does not match.
     */
    fun checkConditions(conditions: JSONArray, model: ConfigModel): Boolean {
        val order = model.object3 as Customer.Order
        for (i in 0 until conditions.length()) {
            val rule = conditions.getJSONObject(i)
            val value = when (rule.optString("column")) {
                "financial_status" -> order.financialStatus
                "fulfillment_status" -> order.fulfillmentStatus
                else -> return false
            }
            val equal = rule.optString("condition").equals(value ?: "", ignoreCase = true)
            when (rule.optString("relation")) {
                "equals" -> if (!equal) return false
                "not_equals" -> if (equal) return false
                else -> return false
            }
        }
        return true
    }
}
