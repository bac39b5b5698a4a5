package ecommerce.plobalapps.preview.cart

import android.app.AlertDialog
import android.content.Intent
import android.os.Bundle
import android.os.Messenger
import android.os.Parcelable
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.activity.result.ActivityResultLauncher
import androidx.core.content.ContextCompat
import androidx.databinding.DataBindingUtil
import com.shopify.buy3.Storefront
import ecommerce.plobalapps.preview.MainMenuTypeThree
import ecommerce.plobalapps.preview.R
import ecommerce.plobalapps.preview.cache.AnalyticsLogger
import ecommerce.plobalapps.preview.cache.AnalyticsTracker
import ecommerce.plobalapps.preview.cache.FragmentCommunication
import ecommerce.plobalapps.preview.databinding.CartFooterBinding
import ecommerce.plobalapps.preview.databinding.CartLocalDeliveryBinding
import ecommerce.plobalapps.preview.databinding.CartTotalsAdapter
import ecommerce.plobalapps.preview.databinding.FragmentCartBinding
import ecommerce.plobalapps.preview.fragments.BaseFragment
import ecommerce.plobalapps.shopify.common.GetConfigHandler
import ecommerce.plobalapps.shopify.common.SDKUtility
import ecommerce.plobalapps.shopify.data.cart.CartSyncHelper
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject
import plobalapps.android.baselib.logging.Logger
import plobalapps.android.baselib.model.IntegrationsModel
import plobalapps.android.baselib.model.OrderDetailsItemModel
import plobalapps.android.baselib.model.ShoppingCartItem
import plobalapps.android.baselib.model.integrations.CartLocalDeliveryModel

internal class ShoppingCartFragment : BaseFragment(), View.OnClickListener,
    ShoppingCartListener {
    private lateinit var fragmentCartBinding: FragmentCartBinding
    private lateinit var viewFooterBinding: CartFooterBinding
    private lateinit var integrationViewBinding: CartTotalsAdapter
    lateinit var shoppingCartPageViewModel: ShoppingCartPageViewModel

    private lateinit var mCartItemListAdapter: CartItemListAdapter

    var cartItems: ArrayList<ShoppingCartItem> = ArrayList()

    var paymentAmount: Float = 0.0f

    lateinit var layoutId: String

    private var bottomMessage: String = ""
    private var bottomColor: String = ""
    private var isCartEditable: Boolean = true
    private var isBottomVisible = true

    private var orderAttributes: HashMap<String, String>? = HashMap()
    private var metafieldIdentifiers: ArrayList<Storefront.HasMetafieldsIdentifier> = ArrayList()
    private var hasDiscountCoupon: Boolean = false
    private var hasGiftCard: Boolean = false
    private var cartTitle: String = ""

    private var orderDetailsItems: ArrayList<OrderDetailsItemModel>? = null
    private var cartActivity: FragmentCommunication? = null
    private var isCartLoaded: Boolean = false
    private var integrations: ArrayList<IntegrationsModel>? = null
    private var footerIntegrations: ArrayList<IntegrationsModel>? = null
    private var cartIntegrations: ArrayList<IntegrationsModel>? = null
    private var pageType: String? = null
    private var integrationValues: HashMap<String, String>? = null
    private var integrationValidity: HashMap<String, Boolean>? = null
    private var cartParams: HashMap<String, String>? = null
    private var checkoutIntegrations: ArrayList<IntegrationsModel>? = null
    private var isProcessing: Boolean = false
    private var integrationIds: ArrayList<String> = ArrayList()
    private var reviewsJson: JSONObject? = null
    private var sdkUtility: SDKUtility? = null
    private var cartResultLauncher: ActivityResultLauncher<Intent>? = null
    private var checkoutResultLauncher: ActivityResultLauncher<Intent>? = null
    private var loginResultLauncher: ActivityResultLauncher<Intent>? = null
    private var messenger: Messenger? = null
    private var recyclerState: Bundle? = null

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        AnalyticsLogger.log("")
        cartActivity = (activity as FragmentCommunication?)!!
        fragmentCartBinding = DataBindingUtil.inflate(
            inflater, R.layout.shopping_cart_page_36,
            container, false
        )
        viewFooterBinding =
            CartFooterBinding.inflate(LayoutInflater.from(requireContext()), container, false)
        integrationViewBinding =
            CartTotalsAdapter.inflate(LayoutInflater.from(requireContext()), container, false)
        parseCartConfig()
        initViewModelState()
        setupRecyclerView()
        readArguments()
        readPriceConfig()
        setupViewModel()
        setupAdapter()
        bindCheckoutButton()
        sendAnalyticsEvent()
        return fragmentCartBinding.root
    }

    private fun parseCartConfig() {
        Logger.debug(
            "CardRelatedData",
            "CardRelatedData "
        )
        val configModel = GetConfigHandler(
            fragmentActivity, fragmentActivity.getString(R.string.cart),
            JSONObject()
        ).getConfig()
        if (isAdded) {
            var jsonObject: JSONObject? = null
            if (configModel?.`object3` != null) {
                try {
                    jsonObject = configModel.`object3` as JSONObject
                    Logger.info("CardRelatedData", "CardRelatedData $jsonObject")
                    try {
                        if (jsonObject.has(fragmentActivity.getString(R.string.has_discount_coupon))) hasDiscountCoupon =
                            jsonObject.getBoolean(fragmentActivity.getString(R.string.has_discount_coupon))
                        if (jsonObject.has(fragmentActivity.getString(R.string.has_gift_card))) hasGiftCard =
                            jsonObject.getBoolean(fragmentActivity.getString(R.string.has_gift_card))
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                    if (jsonObject.has("restricted_action_ids")) {
                        val array = jsonObject.getString("restricted_action_ids")
                        val jsonArray = JSONArray(array)
                        if (jsonArray.length() > 0) {
                            integrationIds = ArrayList()
                            for (i in 0 until jsonArray.length()) {
                                integrationIds.add(jsonArray.getString(i))
                            }
                        }
                    }
                    if (!jsonObject.isNull("reviews")) {
                        reviewsJson = jsonObject.getJSONObject("reviews")
                        if (reviewsJson != null) {
                            val reviewsArray = ArrayList<JSONObject>()
                            reviewsArray.add(reviewsJson!!)
                            metafieldIdentifiers = AnalyticsTracker.getMetafieldIdentifiers(reviewsArray)
                        }
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
            if (configModel?.`object2` != null) {
                integrations = configModel.`object2` as ArrayList<IntegrationsModel>
                if (integrations != null && integrations!!.size > 0) {
                    if (jsonObject!!.has(fragmentActivity.getString(R.string.title))) {
                        try {
                            cartTitle = jsonObject.getString(
                                fragmentActivity.getString(
                                    R.string.title
                                )
                            )
                        } catch (e: JSONException) {
                            e.printStackTrace()
                        }
                    }
                }
            }
            if (configModel?.`object1` != null) {
                footerIntegrations = configModel.`object1` as ArrayList<IntegrationsModel>?
            }
            if (configModel?.`object4` != null) {
                cartIntegrations = configModel.`object4` as ArrayList<IntegrationsModel>
                if (cartIntegrations != null && cartIntegrations!!.size > 0) {
                    fragmentCartBinding.cartIntegrationsLayout.visibility =
                        View.VISIBLE
                } else {
                    fragmentCartBinding.cartIntegrationsLayout.visibility =
                        View.GONE
                }
            } else if (cartIntegrations != null) {
                cartIntegrations!!.clear()
                fragmentCartBinding.cartIntegrationsLayout.visibility = View.GONE
            }
        }
    }

    private fun refreshCart() {
        fragmentCartBinding.cartRecyclerView.visibility =
            View.VISIBLE
        shoppingCartPageViewModel.refreshCartItems()
    }

    private fun setupAdapter() {
        try {
            if (!::layoutId.isInitialized) layoutId = JsonUtils.getJsonObject(
                requireActivity().getString(
                    R.string.config_shop_cart
                )
            )
                .getString("layout_id")
            mCartItemListAdapter = CartItemListAdapter(
                cartItems,
                bottomMessage,
                bottomColor,
                this,
                cartParams,
                isCartEditable,
                isBottomVisible,
                hasDiscountCoupon,
                requireContext(),
                sdkUtility!!,
                cartIntegrations,
                footerIntegrations,
                integrations,
                cartTitle,
                viewFooterBinding,
                integrationViewBinding,
                layoutId
            )
            fragmentCartBinding.cartRecyclerView.adapter = mCartItemListAdapter
            fragmentCartBinding.cartRecyclerView.visibility =
                View.VISIBLE
            restoreRecyclerState()
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    private fun restoreRecyclerState() {
        if (recyclerState != null) {
            val state = recyclerState!!.getParcelable<Parcelable>("recycler_state")
            val layoutManager = fragmentCartBinding.cartRecyclerView.layoutManager
            layoutManager?.onRestoreInstanceState(state)
        }
    }

    private fun saveRecyclerState() {
        recyclerState = Bundle()
        val layoutManager = fragmentCartBinding.cartRecyclerView.layoutManager
        val state = layoutManager?.onSaveInstanceState()!!
        recyclerState?.putParcelable("recycler_state", state)
    }

    fun trackScreenView() {
            sendScreenViewEvent()
    }
    private fun sendScreenViewEvent() {
        try {
            val jsonObject = JSONObject()
            val cart = fragmentActivity.getString(R.string.tag_analytics_cart)
            jsonObject.put(
                fragmentActivity.getString(R.string.tag_analytics_feature_name),
                cart
            )
            jsonObject.put(
                fragmentActivity.getString(R.string.tag_analytics_action),
                fragmentActivity.getString(R.string.tag_analytics_screens)
            )
            val metaData = java.util.HashMap<String, String>()
            metaData[fragmentActivity.getString(R.string.tag_analytics_macro_platform)] =
                fragmentActivity.getString(R.string.tag_analytics_macro_value_platform)
            JsonUtils.trackEvent(metaData, jsonObject)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    fun onFragmentVisibilityChanged(visible: Boolean) {
        Logger.debug("OnResume", "onFragmentVisible..." + pageType + "....." + visible)
        if (visible) {
            loadCart()
            if (!isCartLoaded && MainMenuTypeThree.shouldRefreshCart) {
                MainMenuTypeThree.shouldRefreshCart = false
            }
        }
    }

    private fun createDeliveryView(
        integrationsModel: IntegrationsModel,
        integrationViewBinding: CartTotalsAdapter
    ): View {
        val cartLocalDeliveryBinding =
            CartLocalDeliveryBinding.inflate(LayoutInflater.from(requireContext()))
        val cartLocalDeliveryModel = integrationsModel.getDetailsObject() as CartLocalDeliveryModel
        cartLocalDeliveryBinding.setModel(cartLocalDeliveryModel)
        val selectedDisplayDate =
            cartLocalDeliveryModel.selected_display_date
        cartLocalDeliveryBinding.editText.setOnClickListener {
            showDatePicker(
                selectedDisplayDate,
                cartLocalDeliveryBinding,
                cartLocalDeliveryModel,
                integrationViewBinding,
                integrationsModel
            )
        }
        val timeListArrayList = cartLocalDeliveryModel.timeListArrayList
        cartLocalDeliveryBinding.secondEditText.setOnClickListener {
            // Preselect the currently chosen time slot, if any
            var checkedItem = -1
            if (!TextUtils.isEmpty(cartLocalDeliveryModel.selected_time)) {
                for (i in timeListArrayList!!.indices) {
                    if (cartLocalDeliveryModel.selected_time == timeListArrayList[i]) {
                        checkedItem = i
                        break
                    }
                }
            }
            showTimePicker(
                timeListArrayList,
                checkedItem,
                cartLocalDeliveryBinding,
                cartLocalDeliveryModel,
                integrationsModel
            )
        }
        return cartLocalDeliveryBinding.root
    }

    private fun showTimePicker(
        timeListArrayList: ArrayList<String?>?,
        checkedItem: Int,
        cartLocalDeliveryBinding: CartLocalDeliveryBinding,
        cartLocalDeliveryModel: CartLocalDeliveryModel,
        integrationsModel: IntegrationsModel
    ) {
        val builder: AlertDialog.Builder
        builder = AlertDialog.Builder(
            fragmentActivity, android.R.style.Theme_Material_Light_Dialog_Alert
        )
        val stringArray = timeListArrayList!!.toTypedArray<CharSequence?>()
        builder.setSingleChoiceItems(
            stringArray, checkedItem
        ) { dialog, itemPosition ->
            val selectedValue = timeListArrayList[itemPosition]
            val expected_time = selectedValue!!.replace(
                "",
                ""
            )
            if (TextUtils.isEmpty(cartLocalDeliveryModel.selected_time) || expected_time != cartLocalDeliveryModel.selected_time) {
                cartLocalDeliveryBinding.secondEditText.setText(
                    expected_time
                )
                cartLocalDeliveryModel.selected_time = expected_time
                integrationsModel.value = """${cartLocalDeliveryModel.selected_date} between $expected_time"""
                orderAttributes!![integrationsModel.id] =
                    cartLocalDeliveryModel.selected_date + " between " + expected_time
                if (!TextUtils.isEmpty(
                        cartLocalDeliveryBinding.secondInputLayout.error
                    )
                ) {
                    cartLocalDeliveryBinding.secondInputLayout.isErrorEnabled = false
                    cartLocalDeliveryBinding.secondInputLayout.error = null
                    cartLocalDeliveryBinding.secondEditText.setTextColor(
                        ContextCompat.getColor(fragmentActivity, R.color.black)
                    )
                }
            }
            dialog.dismiss()
        }
        builder.create().show()
    }

    inner class OnLoadRunnable : Runnable {
        override fun run() {
            onResponse("onload", null)
        }
    }

    private fun fetchCartItems() {
        CartSyncHelper.fetchItems(fragmentActivity.applicationContext, PassiveTaskCallback())
    }

    private fun fetchCartConfig() {
        CartSyncHelper.fetchConfig(
            fragmentActivity.applicationContext,
            QuietTaskCallback()
        )
    }
}
