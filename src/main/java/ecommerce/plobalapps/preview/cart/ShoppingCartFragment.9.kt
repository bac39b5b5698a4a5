package ecommerce.plobalapps.preview.cart

import android.app.Dialog
import android.content.Intent
import android.content.pm.ApplicationInfo
import android.graphics.Color
import android.os.Bundle
import android.os.Messenger
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.Window
import android.webkit.WebView
import android.webkit.WebViewClient
import androidx.activity.result.ActivityResultLauncher
import com.shopify.buy3.Storefront
import ecommerce.plobalapps.preview.MainMenuTypeThree
import ecommerce.plobalapps.preview.R
import ecommerce.plobalapps.preview.activities.MainActivityContainer
import ecommerce.plobalapps.preview.cache.AnalyticsLogger
import ecommerce.plobalapps.preview.databinding.CartFooterBinding
import ecommerce.plobalapps.preview.databinding.FooterItemBinding
import ecommerce.plobalapps.preview.databinding.FragmentCartBinding
import ecommerce.plobalapps.preview.databinding.IntegrationViewBinding
import ecommerce.plobalapps.preview.databinding.WebviewIntegrationBinding
import ecommerce.plobalapps.preview.fragments.BaseFragment
import ecommerce.plobalapps.shopify.common.Utility
import org.json.JSONObject
import plobalapps.android.baselib.callbacks.TaskCallback
import plobalapps.android.baselib.utils.AppConfig
import plobalapps.android.baselib.common.Logger
import plobalapps.android.baselib.customView.DotProgressBar
import plobalapps.android.baselib.model.IntegrationsModel
import plobalapps.android.baselib.model.LocalCart
import plobalapps.android.baselib.model.ShoppingCartItem
import plobalapps.android.ui.databinding.UiCheckboxBinding
import plobalapps.android.ui.databinding.UiMaterialMidTextBinding
import kotlin.math.roundToInt

// Shopping cart screen: renders the cart integrations and handles their web view bridges.
class ShoppingCartFragment : BaseFragment(), View.OnClickListener, ShoppingCartListener {
    private lateinit var mCartItemListAdapter: CartItemListAdapter
    private var totalPrice = 0f
    private var integrations: ArrayList<IntegrationsModel>? = null
    private var footerIntegrations: ArrayList<IntegrationsModel>? = null
    private var cartIntegrations: ArrayList<IntegrationsModel>? = null
    private var pageType: String? = null
    private var cartParams: HashMap<String, String>? = null
    private var appliedObservers: ArrayList<IntegrationsModel>? = null
    private var utility: Utility? = null
    private var couponApplied = false
    private var isSecondaryCartReady = false
    private lateinit var resultLauncher: ActivityResultLauncher<Intent>
    private lateinit var pageResultLauncher: ActivityResultLauncher<Intent>
    private lateinit var shoppingCartPageViewModel: ShoppingCartPageViewModel
    private var messenger: Messenger? = null
    private var localCart: LocalCart? = null
    private lateinit var fragmentCartBinding: FragmentCartBinding
    private var cartItems = ArrayList<ShoppingCartItem>()
    private var bottomMessage = ""
    private var bottomColor = ""
    private var isFirstLoad = true
    private var cartAttributes = HashMap<String, String>()
    private var orderAttributes = HashMap<String, String>()
    private var metafieldIdentifiers = ArrayList<Storefront.HasMetafieldsIdentifier>()

    /**
     * Price falls back to original_price when the variant price is zero or negative. Logging
     * happens only when the cart has at least one item, since any item makes the summary
     * non-empty.
     */
    override fun trackCartSummary() {
        val size = cartItems.size
        var totalQuantity = 0
        var cartSummary = ""
        for (i in 0 until size) {
            val item = cartItems[i]
            val productId = item.product.product_id
            val variant = utility!!.getVariantByVariantId(item.variant_id, item.product.variantList)
            var price = variant.price
            if (price <= 0f) {
                price = variant.original_price
            }
            val formattedPrice = appUtils.formatPrice("" + price)
            val quantity = item.quantity
            totalQuantity += quantity
            if (i == 0) {
                cartSummary = "pId_" + productId + "_p_" + formattedPrice + "_q_" + quantity
            } else {
                cartSummary = cartSummary + "_pId_" + productId + "_p_" + formattedPrice + "_q_" + quantity
            }
        }
        if (!TextUtils.isEmpty(cartSummary)) {
            // roundToInt rounds half up, e.g. 12.5 becomes 13 and 12.4 becomes 12.
            appUtils.logCartSummary(fragmentActivity, totalPrice.roundToInt(), totalQuantity, cartItems.size)
        }
    }

    override fun renderIntegrations(integrationViewBinding: IntegrationViewBinding) {
        // Views are cleared first so a re-render does not stack duplicates. Any exception stops
        // the loop, and views added before it stay.
        integrationViewBinding.integrationsLayout.removeAllViews()
        try {
            for (i in 0 until integrations!!.size) {
                val model = integrations!![i]
                var view: View? = null
                when (model.type) {
                    "note" -> {
                        val noteBinding = UiMaterialMidTextBinding.inflate(LayoutInflater.from(requireContext()))
                        view = noteBinding.root
                        setupNoteView(noteBinding, model)
                    }

                    "text" -> view = createTextView(model)
                    "checkbox" -> {
                        val checkboxBinding = UiCheckboxBinding.inflate(LayoutInflater.from(requireContext()))
                        view = checkboxBinding.root
                        setupCheckboxView(checkboxBinding, model)
                    }

                    "local_delivery" -> view = createLocalDeliveryView(model, integrationViewBinding)
                }
                // Unknown types produce no view. The model is kept as the tag so each view can be
                // matched back to its integration.
                if (view != null) {
                    view.tag = model
                    integrationViewBinding.integrationsLayout.addView(view)
                }
            }
        } catch (e: Exception) {
            e.message
        }
    }

    fun renderFooterIntegrations(footerViewBinding: CartFooterBinding) {
        footerViewBinding.integrationsLayout.removeAllViews()
        // Product ids are comma-joined, e.g. ids 11 and 22 give "11,22". An empty cart leaves the
        // footer cleared and renders nothing.
        var productId = ""
        if (cartItems.isNotEmpty()) {
            for (i in cartItems.indices) {
                if (!TextUtils.isEmpty(productId))
                    productId += ","
                productId += cartItems[i].product.product_id
            }
        }
        if (!TextUtils.isEmpty(productId))
            try {
                shoppingCartPageViewModel.fetchFooterIntegrations(footerIntegrations, productId)
                for (i in 0 until footerIntegrations!!.size) {
                    val model = footerIntegrations!![i]
                    var view: View? = null
                    when (model.type) {
                        "Upsell", "Related", "CrossSell", "nosto", "BoughtTogether" -> {
                            val b = FooterItemBinding.inflate(LayoutInflater.from(requireContext()))
                            view = b.root
                            b.bind(model)
                            b.loadingView.visibility = View.VISIBLE

                            b.recyclerView.setHasFixedSize(true)
                            // Nosto models get their view right away; the other recommendation
                            // types depend on a valid Limespot token when Limespot is enabled.
                            if ("nosto" == model.type) {
                                model.detailsObject = view
                            } else {
                                if (AppConfig.Limespot.enabled) {
                                    var requestToProduct = true
                                    val curTime = System.currentTimeMillis()
                                    // A missing key reads as 0, so with no stored expiry the token
                                    // always counts as expired.
                                    val expire = sharedPreferences.getLong("LIMESPOTEXPIRE_DATE", 0)

                                    // A cached token is reused only while the current time is
                                    // still before the stored expiry.
                                    if (!TextUtils.isEmpty(AppConfig.Limespot.token) && curTime < expire) {
                                        model.detailsObject = view
                                        requestToProduct = false
                                    }
                                    // Stops rendering further footer integrations until a new token is fetched
                                    if (requestToProduct && !AppConfig.Limespot.tokenRequested) {
                                        AppConfig.Limespot.tokenRequested = true
                                        shoppingCartPageViewModel.requestLimespotToken()
                                        break
                                    }
                                }

                            }
                        }

                        "hooks" -> runIntegration(model)
                        "webview" -> {
                            val webviewBinding = WebviewIntegrationBinding.inflate(LayoutInflater.from(requireContext()))
                            view = webviewBinding.root
                            setupWebView(webviewBinding, model)
                            val list = model.observerModelArrayList
                            model.detailsObject = view
                            // A webview with observers is registered once. The contains check
                            // stops repeated renders from adding it twice.
                            if (list != null && list.size > 0) {
                                if (!appliedObservers!!.contains(model))
                                    appliedObservers!!.add(model)
                            }
                            updateIntegrationProgress(loading = false, model)
                        }
                    }

                    if (view != null) {
                        view.tag = model
                        footerViewBinding.integrationsLayout.addView(view)
                    }
                }
                observeCartItems(footerViewBinding)
            } catch (e: Exception) {
                e.message
            }
    }

    fun renderTopIntegrations(footerViewBinding: CartFooterBinding) {
        try {
            // Top integrations are not redrawn while a coupon is applied. onPause clears that
            // flag.
            if (!couponApplied && cartIntegrations != null && cartIntegrations!!.size > 0) {
                clearCartViews(footerViewBinding)
                for (i in cartIntegrations!!.indices) {
                    val model = cartIntegrations!![i]
                    val isWebview = ("webview" == model.type)
                    var webviewView: View? = null
                    if (isWebview) {
                        val webviewBinding =
                            WebviewIntegrationBinding.inflate(
                                LayoutInflater.from(requireContext())
                            )
                        webviewView = webviewBinding.root
                        setupWebView(webviewBinding, model)
                        val list = model.observerModelArrayList
                        model.detailsObject = webviewView
                        if (list != null && list.size > 0) {
                            if (!appliedObservers!!.contains(model))
                                appliedObservers!!.add(model)
                        }
                        updateIntegrationProgress(loading = false, model)
                    }
                    // Non-webview models are passed with a null view.
                    addIntegrationView(model, webviewView, footerViewBinding)
                }
            }
        } catch (ioe: Exception) {
            ioe.printStackTrace()
        }
    }

    /**
     * An observer script runs only for "webview" models, and only when the action matches the
     * observer's `on` value (ignoring case) on a model not yet visited, or whenever cartChanged is
     * set. && binds tighter than ||, so cartChanged bypasses the visited check but not the webview
     * check.
     */
    override fun onResponse(action: String, f: TaskCallback?) {
        try {
            if (appliedObservers!!.size > 0) {

                for (k in appliedObservers!!.indices) {
                    val model = appliedObservers!![k]
                    val observerModelArrayList = model.observerModelArrayList
                    for (obs_index in observerModelArrayList.indices) {
                        val observerModel = observerModelArrayList[obs_index]
                        if ((action.equals(observerModel.on, ignoreCase = true) && !model.isVisited || cartChanged)
                            && "webview" == model.type
                        ) {
                            runObserverScript(model, observerModel, f)
                        }
                    }
                }

            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    override fun sendRequest(
        type: String,
        jsonObject: JSONObject,
        message: String
    ) {
        try {

            // Line item updates are posted to the UI thread because they refresh the adapter.
            if (type == "line_item") {
                val line_item_id =
                    jsonObject.getString("line_item_id")
                if (!TextUtils.isEmpty(line_item_id)) {
                    fragmentActivity
                        .runOnUiThread { applyLineItemMessage(line_item_id, message, jsonObject) }
                }
            } else if (type == "cart") {
                // getString throws JSONException when "position" is missing. The catch below then
                // drops the whole message.
                val position = jsonObject.getString("position")
                if (position == "top") {
                    if (!TextUtils.isEmpty(message)) {
                        if (!jsonObject.isNull("color")) {
                            val colorCode = jsonObject.getString("color")
                            if (!TextUtils.isEmpty(colorCode)) {
                                // Color.parseColor throws on a malformed code. The catch then
                                // skips the rest, so the top message is not shown at all.
                                val color = Color.parseColor(colorCode)
                                fragmentCartBinding.topMessageText.setTextColor(color)
                            }
                        }
                        fragmentCartBinding.topMessageLayout.visibility = View.VISIBLE
                        fragmentCartBinding.topMessageText.setText(message)
                    } else {
                        fragmentCartBinding.topMessageLayout.visibility = View.GONE
                    }
                } else if (position == "bottom") {
                    if (!TextUtils.isEmpty(message)) {
                        if (!jsonObject.isNull("color")) {
                            val colorCode = jsonObject.getString("color")
                            // An empty or missing color keeps the previously stored bottomColor.
                            if (!TextUtils.isEmpty(colorCode)) {
                                bottomColor = colorCode
                            }
                        }
                        bottomMessage = message

                    } else {
                        bottomMessage = ""
                    }
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }

    }

    /**
     * Only the first item whose unique id matches is updated. Its message is stored in cartParams
     * under the variant id as JSON, e.g. {"message":"Gift","color":"#FF0000"}.
     */
    private fun applyLineItemMessage(
        line_item_id: String,
        message: String,
        jsonObject: JSONObject
    ) {
        if (cartItems.size > 0) {
            for (i in cartItems.indices) {
                val lineItem = cartItems[i]
                if (lineItem.line_item_unique_id == line_item_id) {
                    val jsonObject1 = JSONObject()
                    jsonObject1.put("message", message)
                    if (!jsonObject.isNull("color")) {
                        val colorCode = jsonObject.getString("color")
                        if (!TextUtils.isEmpty(colorCode)) {
                            jsonObject1.put("color", colorCode)
                        }
                    }
                    if (cartParams != null)
                        cartParams!![lineItem.variant_id] = jsonObject1.toString()
                    // The adapter is refreshed even when cartParams is null and nothing was
                    // stored.
                    mCartItemListAdapter.notifyDataSetChanged()
                    return
                }
            }
        }
    }

    override fun showError(url: String) {
        val dialog1 = Dialog(fragmentActivity)
        dialog1.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog1.setContentView(R.layout.webview_integrations)
        dialog1.setCancelable(true)
        val webView = dialog1.findViewById<WebView>(R.id.webview_1_webview)
        val progressBar = dialog1.findViewById<DotProgressBar>(R.id.webview_1_progressBar)
        progressBar.visibility = View.GONE
        webView.visibility = View.VISIBLE
        webView.webViewClient = WebViewClient()
        webView.loadUrl(url)
        // Web contents debugging is on only when the app is built debuggable.
        WebView.setWebContentsDebuggingEnabled(
            (requireContext().applicationInfo.flags and ApplicationInfo.FLAG_DEBUGGABLE) != 0
        )
        webView.settings.javaScriptEnabled = true
        webView.settings.domStorageEnabled = true
        // The bridge gets the message and color strings current at this moment. Later reassignment
        // of the fields does not reach an open dialog.
        webView.addJavascriptInterface(
            JavascriptBridge(
                requireContext(),
                cartAttributes,
                bottomMessage,
                bottomColor,
                fragmentActivity,
                cartItems,
                this,
                orderAttributes,dialog1
            ), "AndroidBridge"
        )
        dialog1.show()
    }

    override fun onJsonResponse(
        innerJsonObject: JSONObject
    ) {
        val intent = Intent(fragmentActivity, MainActivityContainer::class.java)
        intent.putExtra("feature_details", innerJsonObject.toString())
        startActivity(intent)
    }

    /**
     * Clearing couponApplied lets the next render show the top integrations again.
     */
    override fun onPause() {
        super.onPause()
        AnalyticsLogger.log("CarPg-onPause")
        saveRecyclerState()
        couponApplied = false
    }

    override fun onResume() {
        super.onResume()
        // Analytics and visibility handling run only when the fragment is actually visible.
        if (isVisible) {
            val bundle = Bundle()
            bundle.putString(
                fragmentActivity.getString(R.string.tag_analytics_cart_id),
                localCart?.cartID
            )
            // The view model is lateinit and may not be set yet on an early resume.
            if (this::shoppingCartPageViewModel.isInitialized) {
                shoppingCartPageViewModel.logCartViewed(bundle)
            }
            AnalyticsLogger.log("CarPg-onResume")
            if (MainMenuTypeThree.tabSelectedFromIntent &&
                MainMenuTypeThree.featureIdFromIntent.equals(
                    requireActivity().resources.getString(R.string.config_shop_cart),
                    ignoreCase = true
                )
            ) {
                // The intent's feature id is consumed once the cart tab has been opened from it,
                // so later resumes do not treat it as a new intent.
                MainMenuTypeThree.featureIdFromIntent = ""
            }
            Logger.debug(
                "onResume",
                "onFragmentVisible...1." + pageType + "..." + couponApplied
            )
            // pageType must be set by now; a null value throws here.
            if (pageType!!.contains("secondary")) {
                // A secondary cart stays hidden until its data is ready.
                if (!isSecondaryCartReady)
                    return
                // The secondary cart is shown only when its buyer country matches the selected currency
                var isFound = false
                val buyerIdentityCountryCode = localCart?.buyerIdentityCountryCode
                // A missing buyer country code keeps the secondary cart hidden.
                if (buyerIdentityCountryCode != null) {
                    val selectedCountryCode = AppConfig.clientBasicInfo?.selectedCurrency?.countryCode
                    if (buyerIdentityCountryCode.equals(selectedCountryCode ?: "", ignoreCase = true)) {
                        isFound = true
                    }
                }
                if (!isFound)
                    return
            }
            onFragmentVisibilityChanged(true)
        }
    }

    /**
     * Returns false and shows a popup when any validation message is present. Messages are joined
     * with "<br/>", e.g. "Name required<br/>Pick a date". Their order follows HashMap iteration
     * and is not fixed.
     */
    private fun showValidationErrors(): Boolean {
        var isValidated = true
        if (cartAttributes.size > 0) {
            var error_msg = ""
            for (s in cartAttributes.keys) {
                if (!TextUtils.isEmpty(error_msg))
                    error_msg += "<br/>"
                error_msg += cartAttributes[s]
            }
            if (!TextUtils.isEmpty(error_msg)) {
                isValidated = false
                showValidationFailedPopup(error_msg, view)
            }
        }
        return isValidated
    }


    /**
     * cartChanged is shared by every instance of this fragment. Setting it makes all registered
     * webview observers rerun on the next response.
     */
    companion object {
        private var cartChanged = false
    }

}
