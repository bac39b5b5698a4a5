/*
 * Single shared HTTP client for live-stream endpoints that wraps blocking OkHttp GET and POST
 * calls in cold Observables. All calls use one request builder, preset with a JSON content type
 * and api-key and app-id headers, and one client with one-minute timeouts. Each call sets the URL
 * and method on that shared builder under a lock, builds a request and records it in lastRequest.
 * A successful body goes through parseResponse and is emitted with onNext, and failures go to
 * onError. Neither path calls onComplete, so each Observable emits at most one item.
 */
package ecommerce.plobalapps.shopify.livestream

import io.reactivex.Observable
import io.reactivex.ObservableEmitter
import java.util.concurrent.TimeUnit
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody
import plobalapps.android.baselib.utils.ErrorConstants

class LiveStreamClient {

    companion object {
        /**
         * Created lazily under a lock on the companion, so concurrent first calls still produce
         * one instance.
         */
        val instance: LiveStreamClient
            get() {
                synchronized(this) {
                    if (LiveStreamClientHolder.INSTANCE == null) {
                        LiveStreamClientHolder.INSTANCE = LiveStreamClient()
                    }
                    return LiveStreamClientHolder.INSTANCE!!
                }
            }
    }

    /**
     * Headers set here persist across calls, while URL and method are overwritten on each request.
     * A request already built keeps its own copy.
     */
    private var requestBuilder: Request.Builder = Request.Builder()
            .addHeader("content-type", "application/json")
            .addHeader("api-key", ErrorConstants.apiKey)
            .addHeader("app-id", ErrorConstants.appId)

    private var client: OkHttpClient = OkHttpClient.Builder()
            .connectTimeout(1, TimeUnit.MINUTES)
            .writeTimeout(1, TimeUnit.MINUTES)
            .readTimeout(1, TimeUnit.MINUTES)
            .build()

    private var lastRequest: Request? = null

    //Get
    fun get(url: String): Observable<String> {
        // The blocking call runs on whichever thread subscribes, once per subscription.
        return Observable.create {
            subscriber -> executeGet(this, url, subscriber)
        }
    }

    private fun executeGet(liveStreamClient: LiveStreamClient, url: String, subscriber: ObservableEmitter<String>) {
        try {
            // The lock keeps another thread from changing the URL or method between this call
            // setting them and building the request.
            val request = synchronized(liveStreamClient.requestBuilder) {
                liveStreamClient.requestBuilder
                    .url(url)
                    .get()
                    .build()
            }
            liveStreamClient.lastRequest = request

            val response = client.newCall(request).execute()
            val isSuccessful = response.isSuccessful
            // Closed here because an unsuccessful response's body is never read.
            if (!isSuccessful) response.close()
            if (isSuccessful) {
               // A null body makes the !! throw, and the catch reports it through onError.
               val parsedResponse = liveStreamClient.parseResponse(response.body!!.string())
                if(parsedResponse!=null){
                    subscriber.onNext(parsedResponse)
                }else{
                    subscriber.onError(Throwable(""))
                }
            }else{
                subscriber.onError(Throwable(""))
            }
        } catch (e: Exception) {
            e.printStackTrace()
            subscriber.onError(e)
        }
    }

    //Post
    fun post(url: String, param : String): Observable<String> {
        return Observable.create { subscriber -> executePost(param, this, url, subscriber) }
    }

    private fun executePost(param: String, liveStreamClient: LiveStreamClient, url: String, subscriber: ObservableEmitter<String>) {
        try {
            val JSON = "application/json; charset=utf-8".toMediaTypeOrNull()
            // param is sent verbatim as the JSON body and is not validated or re-encoded.
            val body = RequestBody.create(JSON, param)
            val request = synchronized(liveStreamClient.requestBuilder) {
                liveStreamClient.requestBuilder
                    .url(url)
                    .post(body)
                    .build()
            }
            liveStreamClient.lastRequest = request
            val response = liveStreamClient.client.newCall(request).execute()
            val isSuccess = response.isSuccessful
            if (!isSuccess) response.close()
            if (isSuccess) {
                val parsedResponse = liveStreamClient.parseResponse(response.body!!.string())
                if(parsedResponse!=null){
                    subscriber.onNext(parsedResponse)
                }else{
                    subscriber.onError(Throwable(""))
                }
            }else{
                subscriber.onError(Throwable(""))
            }
        } catch (e: Exception) {
            e.printStackTrace()
            subscriber.onError(e)
        }
    }

    //Parse
    fun parseResponse(response: String) : String? {
        // Returns the body unchanged, and callers treat a null result as failure.
        return response
    }

    //Instance Holder
    private class LiveStreamClientHolder {
        companion object {
            var INSTANCE: LiveStreamClient? = null
        }
    }
}
