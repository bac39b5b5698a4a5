package ecommerce.plobalapps.preview.cart

import android.content.Intent
import android.net.http.SslError
import android.os.Handler
import android.os.Looper
import android.os.Message
import android.os.Messenger
import android.text.TextUtils
import android.view.View
import android.webkit.SslErrorHandler
import android.webkit.WebChromeClient
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebResourceResponse
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.RelativeLayout
import androidx.activity.result.ActivityResultLauncher
import androidx.recyclerview.widget.RecyclerView
import com.shopify.buy3.Storefront
import ecommerce.plobalapps.preview.R
import ecommerce.plobalapps.preview.adapters.ProductListAdapter
import ecommerce.plobalapps.preview.cache.AnalyticsLogger
import ecommerce.plobalapps.preview.cache.AppDetailsProvider
import ecommerce.plobalapps.preview.cache.FragmentCommunication
import ecommerce.plobalapps.preview.databinding.CartFooterBinding
import ecommerce.plobalapps.preview.databinding.FragmentCartBinding
import ecommerce.plobalapps.preview.databinding.WebviewIntegrationBinding
import ecommerce.plobalapps.preview.fragments.BaseFragment
import plobalapps.android.baselib.callbacks.TaskCallback
import plobalapps.android.baselib.model.ImageConfigModel
import plobalapps.android.baselib.model.IntegrationsModel
import plobalapps.android.baselib.model.ObserverModel
import plobalapps.android.baselib.model.OrderDetailsItemModel
import plobalapps.android.baselib.model.ProductModel
import plobalapps.android.baselib.model.ShoppingCartItem

class ShoppingCartFragment : BaseFragment(), View.OnClickListener, ShoppingCartListener {

    private lateinit var cartActivity: FragmentCommunication

    private var isCartLoaded: Boolean = false

    private var imageConfig: ImageConfigModel? = null

    private var integrations: ArrayList<IntegrationsModel>? = null
    private var orderItems: ArrayList<OrderDetailsItemModel>? = null
    private var footerIntegrations: ArrayList<IntegrationsModel>? = null
    private var pageType: String? = null
    private var isStandalone: Boolean = false

    private var cartDataBuilder: AppDetailsProvider? = null

    private var couponApplied: Boolean = false
   private var loginResultLauncher: ActivityResultLauncher<Intent>? = null
    private var checkoutResultLauncher: ActivityResultLauncher<Intent>? = null
   private var loginRequest: ActivityResultLauncher<Intent>? = null

    private lateinit var shoppingCartPageViewModel: ShoppingCartPageViewModel

    private var messenger: Messenger? = null
private lateinit var fragmentCartBinding: FragmentCartBinding
    private var cartItems: ArrayList<ShoppingCartItem> = ArrayList()
    private var bottomMessage: String = ""
    private var bottomColor: String = ""
    private var cartAttributes: HashMap<String, String> = HashMap()
    private var orderAttributes: HashMap<String, String> = HashMap()
    private var metafieldIdentifiers: ArrayList<Storefront.HasMetafieldsIdentifier> = ArrayList()
    private fun onActionButtonClick(tag : String, v: View) {
        performHapticFeedbackOnView(v)
        try {
            if (tag == fragmentActivity.getString(R.string.continue_shopping)) {
                AnalyticsLogger.logEvent("CarPg-shopNowButton-setOnClickListener")
                if (pageType == "secondary") {
                    if (!isStandalone) {
                        cartActivity.navigateTo(fragmentActivity.getString(R.string.config_shop_home), pageType)
                    } else {
                        fragmentActivity.finish()
                    }
                } else {
                    if (!isStandalone) {
                        cartActivity.navigateTo(
                            fragmentActivity.getString(R.string.config_shop_home),
                            "change_tab_to_home"
                        )
                    } else {
                        fragmentActivity.finish()
                    }
                }
            }else{
              loadCart()
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    private fun observeCartItems(footerBinding: CartFooterBinding) {
        shoppingCartPageViewModel.cartItemsData().observe(viewLifecycleOwner) {
            when (it.status) {
                Status.SUCCESS -> {
                    try {
                        it.data!!.forEach { integration ->
                            if (integration.first != null && integration.first?.size!! > 0) {
                                val horizontalView = integration.second.detailsObject as View?
                                if (horizontalView != null) {
                                    horizontalView.findViewById<RelativeLayout>(R.id.cart_horizontal_scroll_products_relativeLayout).visibility =
                                        View.VISIBLE
                                    horizontalView.findViewById<RelativeLayout>(R.id.cart_horizontal_scroll_products_progressbar_relativelayout).visibility =
                                        View.GONE
                                    val recyclerView: RecyclerView =
                                        horizontalView.findViewById(R.id.cart_horizontal_scroll_products_recyclerView)
                                    val productsList: ArrayList<ProductModel> = ArrayList()
                                    productsList.clear()
                                    productsList.addAll(integration.first!!)
                                    val adapter = ProductListAdapter(
                                        fragmentActivity.applicationContext,
                                        productsList,
                                        integration.second.type,
                                        fragmentActivity.getString(R.string.tag_analytics_cart),
                                        getCartJson(),
                                        false
                                    )
                                    recyclerView.adapter = adapter
                                    if (getLineItemsList().isNotEmpty() || getAdapterRefresher().needsRefresh() || isAutoRetryEnabled()) {
                                        shoppingCartPageViewModel.updateProducts(
                                            productsList,
                                            getLineItemsList()
                                        )
                                    }
                                    shoppingCartPageViewModel.productsData().observe(
                                        viewLifecycleOwner
                                    ) { newItems ->
                                        adapter.updateList(newItems)
                                    }
                                }
                            } else {
                                val integrationView = integration.second.detailsObject as View?
                                if (integrationView != null) {
                                    footerBinding.footerContainer.removeView(integrationView)
                                }
                            }
                        }

                    } catch (e: Exception) {
                        e.printStackTrace()
                    }

                }
                Status.ERROR -> {
                    it.data!!.forEach { integration ->
                        val integrationView = integration.second.detailsObject as View?
                        if (integrationView != null) {
                            footerBinding.footerContainer.removeView(integrationView)
                        }
                    }

                }
                Status.EMPTY -> {
                   renderFooterIntegrations(footerBinding)

                }
                else -> {
                }
            }
        }
    }

    private fun clearCartViews(footerBinding: CartFooterBinding) {
        footerBinding.integrationsContainer.removeAllViews()
        fragmentCartBinding.aboveTotalContainer.removeAllViews()
        fragmentCartBinding.aboveLineItemsContainer.removeAllViews()
        couponApplied = true
    }

    inner class IncomingHandler : Handler() {
        override fun handleMessage(msg: Message) {
            when (msg.what) {
                10 -> handleServiceResponse(msg)
                43 -> handleServiceUpdate(msg)
            }
        }
    }

       inner class OnLoadRunnable : Runnable {
        override fun run() {
            onResponse("onload", null)
        }
    }

    /**
     * function returns saved web content which is saved in shared preferences
     */
    private fun getCachedWebContent(integrationModel: IntegrationsModel): String? {
        var version = ""
        if (!TextUtils.isEmpty(integrationModel.version)) {
            version = integrationModel.version
        }

        var savedWebContent: String? = ""
        if (!TextUtils.isEmpty(integrationModel.integration_id)) {
            savedWebContent = sharedPreferences.getString(
                "cart_webviews" + integrationModel.integration_id + version,
                ""
            )
        }
        return savedWebContent
    }

    /**
     * function to setup webview
     */
    private fun setupWebView(binding: WebviewIntegrationBinding, integrationModel: IntegrationsModel) {
        integrationModel.isVisited = false
        binding.loadingLayout.visibility = View.GONE
        binding.webView.settings.javaScriptEnabled = true
        binding.webView.webViewClient = WebViewClient()
        binding.webView.settings.domStorageEnabled = true
        WebView.setWebContentsDebuggingEnabled(true)
        binding.webView.addJavascriptInterface(
            JavascriptBridge(
                requireContext(),
                cartAttributes,
                bottomMessage,
                bottomColor,
                fragmentActivity,
                cartItems,
                this,orderAttributes
            ), "AndroidBridge"
        )

        val savedWebContent = getCachedWebContent(integrationModel)
        if (TextUtils.isEmpty(savedWebContent)) {
            binding.webView.loadUrl(integrationModel.value)
        } else if (TextUtils.isEmpty(savedWebContent)) {
            binding.webView.loadUrl(integrationModel.value)
        } else {
            binding.webView.loadDataWithBaseURL(
                integrationModel.value,
                savedWebContent ?: "",
                "text/html; charset=UTF-8",
                null,
                null
            )
        }
        attachWebViewClient(binding, integrationModel)
        binding.webView.webChromeClient = WebChromeClient()
    }

    private fun attachWebViewClient(
        b: WebviewIntegrationBinding,
        integrationModel: IntegrationsModel
    ) {
        b.webView.webViewClient = object : WebViewClient() {
            override fun onReceivedError(
                view: WebView?,
                request: WebResourceRequest?,
                error: WebResourceError?
            ) {
                handleWebViewError(
                    error!!.errorCode,
                    request!!.url!!.toString(),
                    error.description as String
                )
            }

            override fun onReceivedHttpError(
                view: WebView?,
                request: WebResourceRequest?,
                errorResponse: WebResourceResponse?
            ) {
                super.onReceivedHttpError(view, request, errorResponse)
                shoppingCartPageViewModel.reportError(
                    fragmentActivity.getString(R.string.webview_error),
                    request!!.url.toString(),
                    errorResponse!!.statusCode.toString(),
                    errorResponse.reasonPhrase
                )
            }

            override fun onReceivedSslError(
                view: WebView?,
                handler: SslErrorHandler?,
                error: SslError?
            ) {
                super.onReceivedSslError(view, handler, error)
            }

            override fun onPageFinished(view: WebView, url: String) {
                b.webView.visibility = View.VISIBLE
                if(activityResultLauncher == null){
                    activityResultLauncher = OnLoadRunnable()
                }
                if(messageHandler == null){
                    messageHandler = Handler(Looper.getMainLooper())
                }
                messageHandler!!.removeCallbacks(activityResultLauncher!!)
               messageHandler?.postDelayed(activityResultLauncher!!, 1000)
                updateIntegrationProgress(true, integrationModel)
            }

            override fun shouldOverrideUrlLoading(
                view: WebView?,
                request: WebResourceRequest?
            ): Boolean {

                return false
            }

            @Deprecated("Deprecated in Java")
            override fun shouldOverrideUrlLoading(view: WebView, url: String): Boolean {

                return false
            }
        }
    }

    private fun handleWebViewError(errorCode: Int, failingUrl: String, description: String) {
        if (errorCode == WebViewClient.ERROR_HOST_LOOKUP || errorCode == WebViewClient.ERROR_CONNECT) {
            if (!networkUtils.isNetworkAvailable()) {
                shoppingCartPageViewModel.reportError(
                    fragmentActivity.getString(R.string.webview_error),
                    failingUrl,
                    errorCode.toString(),
                    description
                )
            }
        }
    }

    private fun addIntegrationView(
        integration: IntegrationsModel,
        detailsObject: View?,
        footerBinding: CartFooterBinding
    ) {
        if (detailsObject != null) {
            if (integration.position.equals("above_total_view", true)) {
                detailsObject.tag = integration
                fragmentCartBinding.aboveTotalContainer.visibility = View.VISIBLE
                fragmentCartBinding.aboveTotalContainer.addView(detailsObject)
            } else if (integration.position.equals("above_line_items", true)) {
                detailsObject.tag = integration
                fragmentCartBinding.aboveLineItemsContainer.visibility = View.VISIBLE
                fragmentCartBinding.aboveLineItemsContainer.addView(detailsObject)
            } else {
                detailsObject.tag = integration
                footerBinding.integrationsContainer.visibility = View.VISIBLE
                footerBinding.integrationsContainer.addView(detailsObject)
            }
        }
    }

    private fun runObserverScript(integration: IntegrationsModel, observerModel: ObserverModel,taskCallback: TaskCallback?) {
        fragmentActivity.runOnUiThread {
            evaluateHookScript(integration, observerModel,taskCallback)
        }
    }

    private fun evaluateHookScript(integration: IntegrationsModel, observerModel: ObserverModel,taskCallback: TaskCallback?) {
        val webView = if (integration.detailsObject is View) {
            (integration.detailsObject as View).findViewById<WebView>(R.id.webview_1_webview)
        } else {
            null
        }
        val json = buildIntegrationPayload(integration).toString()

        if (!TextUtils.isEmpty(json)) {
            val evaluationScript: String = observerModel.action
            if (evaluationScript.contains("jsonData")) {
                showCartContent()
                val finalScript =
                    evaluationScript.replace("jsonData", json, false)
                        .replace("javascript:", "", false)
                webView!!.evaluateJavascript(finalScript) {
                    handleHookResponse(
                        integration,
                        taskCallback,
                        observerModel,
                        it
                    )
                }
            } else if (evaluationScript.contains("all_data")) {
                integration.isVisited = true
                val finalScript =
                    evaluationScript.replace("all_data", json, false)
                        .replace("javascript:", "", false)
                webView!!.evaluateJavascript(finalScript) { result ->
                    handleAllDataResponse(
                        integration,
                        result
                    )
                }
            }
        }
    }

    private fun handleHookResponse(
        integration: IntegrationsModel,
        taskCallback: TaskCallback?,
        observerModel: ObserverModel,
        result: String?
    ) {
        try {
           handleCheckoutResponse(integration, taskCallback,result,observerModel)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    private fun handleAllDataResponse(
        integration: IntegrationsModel,
        result: String?
    ) {
        updateIntegrationProgress(true,integration)
    }
}
