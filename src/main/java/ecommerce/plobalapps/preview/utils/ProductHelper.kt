package ecommerce.plobalapps.preview.utils

import android.content.Context
import com.shopify.buy3.Storefront
import ecommerce.plobalapps.shopify.buy3.requests.ProductByIdRequest
import ecommerce.plobalapps.shopify.common.SDKUtility
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers
import plobalapps.android.baselib.model.ConfigModel
import plobalapps.android.baselib.model.ProductModel

/** Loads the shop's products behind product stubs (their ids) for the screens that show them. */
class ProductHelper {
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
        SDKUtility.getInstance(context)
        val request = ProductByIdRequest(null, SDKUtility.graphClient(), context.applicationContext, "")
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
}
