package ecommerce.plobalapps.preview.activities

import android.app.Activity
import android.app.AlertDialog
import android.content.ComponentName
import android.content.Intent
import android.graphics.Typeface
import android.os.Bundle
import android.os.IBinder
import android.os.Parcelable
import android.text.Html
import android.text.TextUtils
import android.view.Gravity
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.google.gson.Gson
import com.shopify.buy3.Storefront
import com.shopify.graphql.support.ID

import ecommerce.plobalapps.preview.R
import ecommerce.plobalapps.preview.fragments.MyOrdersFragment
import ecommerce.plobalapps.preview.cache.AddressFormatter
import ecommerce.plobalapps.preview.cache.AnalyticsTracker
import ecommerce.plobalapps.preview.cache.CheckoutCompleteView
import ecommerce.plobalapps.preview.utils.ProductHelper
import ecommerce.plobalapps.preview.utils.UiHelper
import ecommerce.plobalapps.shopify.buy3.callbacks.ShopifyCallbacks
import ecommerce.plobalapps.shopify.buy3.client.ShopifyClient
import ecommerce.plobalapps.shopify.buy3.model.Customer
import ecommerce.plobalapps.shopify.buy3.model.Fulfillment
import ecommerce.plobalapps.shopify.buy3.model.LineItem
import ecommerce.plobalapps.shopify.buy3.queries.OrderQuery
import ecommerce.plobalapps.shopify.common.CartService
import ecommerce.plobalapps.shopify.common.GetConfigHandlerNew
import ecommerce.plobalapps.shopify.common.LibConstants
import ecommerce.plobalapps.shopify.common.PAEventLogger
import ecommerce.plobalapps.shopify.common.SDKUtility
import ecommerce.plobalapps.shopify.common.Utility
import ecommerce.plobalapps.shopify.network.OrderRequests

import io.reactivex.Observer
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers

import java.io.UnsupportedEncodingException
import java.math.BigDecimal
import java.net.URLEncoder
import java.text.SimpleDateFormat

import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

import plobalapps.android.baselib.customView.DotProgressBar
import plobalapps.android.baselib.utils.AppConfig
import plobalapps.android.baselib.utils.CurrencyFormatter
import plobalapps.android.baselib.utils.CartCounter
import plobalapps.android.baselib.model.ConfigModel
import plobalapps.android.baselib.model.ImageConfigModel
import plobalapps.android.baselib.model.ImageInfo
import plobalapps.android.baselib.model.LocalCart
import plobalapps.android.baselib.model.ProductModel
import plobalapps.android.baselib.model.ShoppingCartItem
import plobalapps.android.baselib.model.Variant

@Suppress("PrivatePropertyName")
class MyOrdersDetailsActivity : BaseActivity() {

    private var useShopifyCurrency: Boolean = false
    private var recyclerView: RecyclerView? = null
    private var order: Customer.Order? = null
    private lateinit var _source_screen: String
    /**
     * Indices into the unfulfilled line item list whose whole quantity is already covered by
     * fulfillments. They are filled while fulfillment rows load and read when the remaining-items
     * row loads, so fulfillment rows must be built first.
     */
    private var hiddenPositions: ArrayList<Int>? = null
    private var reorderEnabled = false
    /**
     * Both arrays stay empty until the config arrives, so no buttons are shown before then.
     */
    private var fulfillmentActions = JSONArray()
    private var buttonsJson = JSONArray()
    private var imageConfig: ImageConfigModel? = null
    /**
     * The list index of this order in the caller. It stays -1 when the intent does not supply it,
     * and it is returned unchanged on back.
     */
    private var position: Int = -1
    /**
     * Set by a button whose config has "requires_refresh_after_action". onResume then refetches
     * the order once.
     */
    private var refreshRequired = false
    private var cancellable = true
    private val localCart: LocalCart? = LocalCart.getInstance()
    private val productHelper = ProductHelper()
    private var cartService: CartService? = null
    private var progressDialog: AlertDialog? = null
    private var metafields: ArrayList<Storefront.HasMetafieldsIdentifier>? = null
    /**
     * Caches only successful lookups and is never cleared, so it stays valid only while the
     * content view is not replaced.
     */
    private var viewCache: MutableMap<Int, View> = mutableMapOf()
    private var configDisposable: Disposable? = null
    fun getOrder(): Customer.Order? {
        return order
    }

    fun setOrder(order: Customer.Order?) {
        this.order = order
    }

    fun setSourceScreen(sourceScreen: String) {
        _source_screen = sourceScreen
    }

    fun getSourceScreen(): String {
        return _source_screen
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_my_orders_details_layout)
        intent?.let {
            if (it.hasExtra("source_screen")) {
                setSourceScreen(it.getStringExtra("source_screen").toString())
                if (getSourceScreen() == getString(R.string.order_confirmation_screen)) {
                    // layoutId is shared static state, so this value also applies to later screens
                    // that read MyOrdersFragment.LayoutIdHolder.layoutId.
                    MyOrdersFragment.LayoutIdHolder.layoutId = "2"
                }
            }

            if (it.hasExtra("extra_details")) {
                // Everything below uses order!!, so the screen requires this extra.
                order = it.getParcelableExtra("extra_details")
            }
            if (it.hasExtra("Position")) {
                position = it.getIntExtra("Position", -1)
            }
        }

        if (AppConfig.appDetails.imageConfigModel != null)
        {
            imageConfig = AppConfig.appDetails.imageConfigModel
        }
        hiddenPositions = ArrayList<Int>()
        // The config is loaded on the io scheduler and delivered on the main thread because the
        // handlers touch views.
        GetConfigHandlerNew.getMyOrderConfig(applicationContext)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe(object : Observer<Any> {
                    override fun onSubscribe(d: Disposable) {
                        configDisposable = d
                    }

                    override fun onNext(t: Any) {
                        onConfigReceived(t as ConfigModel)
                    }

                    private fun onConfigReceived(t: ConfigModel) {
                        // The mere presence of the "reorder" key enables reorder. Its value is not
                        // read.
                        if (t.object2 != null && t.object2 is JSONObject) {
                            if ((t.object2 as JSONObject).has("reorder")) {
                                reorderEnabled = true
                            }

                            if ((t.object2 as JSONObject).has("fulfillment_actions")) {
                                fulfillmentActions = (t.object2 as JSONObject)
                                        .getJSONArray("fulfillment_actions")
                            }

                        }

                        // object4 holds the order-level button definitions, which are filtered by
                        // their conditions in updateOrderViews.
                        if (t.object4 != null && t.object4 is JSONArray) {
                            buttonsJson = t.object4 as JSONArray
                        }
                        cartUtils.trackScreenView(getString(R.string.tag_analytics_my_order_details), this@MyOrdersDetailsActivity)
                        updateOrderViews()
                    }

                    override fun onError(e: Throwable) {
                        // Views are also built when the config fails, so the order still shows,
                        // just without configured buttons.
                        updateOrderViews()
                    }

                    override fun onComplete() {}
                })

        val order_id: TextView? = findViewById<TextView>(R.id.order_number)
        if (order_id != null && cartUtils.isFinancialStatusEnabled()) {

            // In layout "2" the payment status is merged into order_status, so this separate line
            // is hidden.
            if (!MyOrdersFragment.LayoutIdHolder.layoutId.equals("2")) {
                findViewById<TextView>(R.id.order_number).visibility = View.VISIBLE
            } else {
                findViewById<TextView>(R.id.order_number).visibility = View.GONE
            }
        }

        val order_status: TextView? = findViewById<TextView>(R.id.order_status)
        if (order_status != null && cartUtils.isFulfillmentStatusEnabled()) {
            findViewById<TextView>(R.id.order_status).visibility = View.VISIBLE
        }
        // This span count of 3 is temporary. updateOrderViews replaces it with one span per
        // visible button.
        val mLayoutManager = GridLayoutManager(this, 3)
        recyclerView = findViewById(R.id.option_listview)
        recyclerView!!.layoutManager = mLayoutManager
        recyclerView!!.setHasFixedSize(true)
        resources.getDimension(R.dimen.top_margin_1)

        if (MyOrdersFragment.LayoutIdHolder.layoutId.equals("2")) {
            // In layout "2" this needs at least one line item: the first item's product id seeds
            // the checkout-complete view.
            CheckoutCompleteView(
                    this@MyOrdersDetailsActivity, "order_details_page", cartUtils,
                    findViewById<LinearLayout>(R.id.scrollViewMain), getLayoutInflater(), (order!!.lineItems).get(0).productId.toString(), disposables).load()
        }
    }

    private fun updateOrderViews() {
        // The month name comes from the default locale, because no Locale is passed.
        val my_order_date = SimpleDateFormat("dd MMM yyyy").format(order!!.getOrderDate())
        // The count shown covers only unfulfilled line items.
        findViewById<TextView>(R.id.order_number_and_item).text = getString(R.string.item) + " " + order!!.getUnfulfilledLineItems().size + " "
        useShopifyCurrency = preferences.getBoolean(getString(R.string.tag_shopify_currency), false)
        findViewById<TextView>(R.id.order_date).text = "   |   " + my_order_date
        if (MyOrdersFragment.LayoutIdHolder.layoutId.equals("2")) {
            val css = " <font color='#BEBEBE'><light>   |   </light></font>"
            findViewById<TextView>(R.id.order_date).text = Html.fromHtml(css + "<font color='#000000'> " + my_order_date + "</font>")
            findViewById<TextView>(R.id.my_order_tab_order_no).setTextColor(ContextCompat.getColor(this, R.color.black))
            findViewById<TextView>(R.id.my_order_tab_order_no).text = getString(R.string.order_ID) + ": " + order!!.name
            findViewById<TextView>(R.id.my_order_tab_order_no).setTypeface(findViewById<TextView>(R.id.my_order_tab_order_no).typeface, Typeface.BOLD)
            findViewById<TextView>(R.id.my_order_tab_item_price).visibility = View.GONE
            findViewById<TextView>(R.id.my_order_tab_item_price_text).visibility = View.VISIBLE
            findViewById<TextView>(R.id.my_order_tab_item_details).text = getString(R.string.item_details)
            if (useShopifyCurrency) {
                findViewById<TextView>(R.id.my_order_tab_item_price_text).text = cartUtils.formatPriceWithCurrency(order!!.getCurrencyCode(), order!!.getTotalPrice().toString())
            } else {
                findViewById<TextView>(R.id.my_order_tab_item_price_text).text = cartUtils.formatOrderPrice(order!!.getTotalPrice().toString())
            }
        } else {

            findViewById<TextView>(R.id.my_order_tab_item_price).visibility = View.VISIBLE
            findViewById<TextView>(R.id.my_order_tab_item_price_text).visibility = View.GONE
            useShopifyCurrency = preferences.getBoolean(getString(R.string.tag_shopify_currency), false)
            if (useShopifyCurrency) {
                findViewById<TextView>(R.id.my_order_tab_item_price).setText(cartUtils.formatPriceWithCurrency(order!!.getCurrencyCode(), order!!.getTotalPrice().toString()))
            } else {
                findViewById<TextView>(R.id.my_order_tab_item_price).setText(cartUtils.formatOrderPrice(order!!.getTotalPrice().toString()))
            }
            val currency = getString(R.string.myorders_tab_order_no)
            findViewById<TextView>(R.id.my_order_tab_order_no).text = String.format(currency, order!!.name)
        }
        // The payment status line is written only when the financial status is non-null.
        order!!.getFinancialStatus()?.let {
            if (order!!.financialStatus == "REFUNDED" || order!!.financialStatus == "VOIDED") {
                cancellable = false
            }

            val paymentStatusLabel = getString(R.string.payment_status)
            val paymentText = paymentStatusLabel + " : <font color='#000000'><strong> " + cartUtils.formatLabel(order!!.getFinancialStatus().lowercase()) + "</strong></font>"
            // The replace runs on the whole HTML string after title-casing. For example,
            // "PARTIALLY_PAID" is lowercased to "partially_paid" and then shown with a space in
            // place of the underscore.
            var paymentStatus = paymentText.replace("_", " ")

            if (findViewById<TextView>(R.id.order_number) != null) {
                findViewById<TextView>(R.id.order_number).text =
                        Html.fromHtml(paymentStatus)
            }
        }
        if (MyOrdersFragment.LayoutIdHolder.layoutId.equals("2")) {
            // Here the underscores are replaced before title-casing, unlike the non-"2" branch.
            val fulfillmentStatus = order!!.getFulfillmentStatus().lowercase().replace("_", " ")
            val paymentStatusLabel = getString(R.string.payment)
            val payStatus = paymentStatusLabel + ":" + "<font color='#000000'><strong> " + cartUtils.formatLabel(order!!.getFinancialStatus().lowercase()) + "</strong></font>" +
                    "<font color='#BEBEBE'><light> | </light></font>" + getString(R.string.fullfillment) + "<font color='#000000'><strong> " + cartUtils.formatLabel(fulfillmentStatus) + "</strong></font>"
            findViewById<TextView>(R.id.order_status).text = Html.fromHtml(payStatus)
            findViewById<TextView>(R.id.order_status).setTextColor(resources.getColor(R.color.black))
        } else {
            order!!.getFulfillmentStatus()?.let {
                val fulfillmentStatusLabel = getString(R.string.fulfillment_status)
                val fulfillmentText = fulfillmentStatusLabel + " : <font color='#000000'><strong> " + cartUtils.formatLabel(order!!.getFulfillmentStatus().lowercase()) + "</strong></font>"
                var fulfillmentStatus = fulfillmentText.replace("_", " ")
                findViewById<TextView>(R.id.order_status).text = Html.fromHtml(fulfillmentStatus)
            }
        }
        // The list is cleared first so that a refetch from onResume does not append duplicate
        // rows.
        if (findViewById<LinearLayout>(R.id.linearLayout_order_list) != null) {
            findViewById<LinearLayout>(R.id.linearLayout_order_list).removeAllViews()
        }
        if (findViewById<RelativeLayout>(R.id.my_orders_buttons_RelativeLayout) != null) {
            findViewById<RelativeLayout>(R.id.my_orders_buttons_RelativeLayout).visibility = View.VISIBLE
        }
        if (recyclerView != null) {
            val buttons = filterVisibleButtons(buttonsJson)
            // There is one column per visible button, so all of them fit in one row.
            // GridLayoutManager rejects a span count below 1, hence the fallback when every button
            // is filtered out.
            val mLayoutManager = if (buttons.length() > 0) {
                GridLayoutManager(this, buttons.length())
            } else {
                GridLayoutManager(this, 1)
            }
            recyclerView?.layoutManager = mLayoutManager
            recyclerView?.setHasFixedSize(true)
            val adapter = OrderButtonsAdapter(buttons, false, "", null, order!!)
            recyclerView?.adapter = adapter
        }
        if (order!!.getFulfillmentStatus() != null) {
            if ((order!!.fulfillmentStatus == "FULFILLED") ||
                    (order!!.fulfillmentStatus == "PARTIALLY_FULFILLED")) {
                if (order!!.fulfillmentItemList == null && order!!.fulfillmentItemList.size == 0) {
                    populateOrderItems(order!!, findViewById<LinearLayout>(R.id.linearLayout_order_list))
                    return
                }

                if (findViewById<RelativeLayout>(R.id.relativLayout_orderDetails_progress) != null) {
                    findViewById<RelativeLayout>(R.id.relativLayout_orderDetails_progress).visibility = View.VISIBLE
                }
                if (findViewById<LinearLayout>(R.id.linearLayout_order_list) != null) {
                    findViewById<LinearLayout>(R.id.linearLayout_order_list).visibility = View.GONE
                }

                // This must run before populateOrderItems, because loadProductData calls
                // fetchProducts on this helper.
                productHelper.initialize(applicationContext, null)

                try {
                    // Copies the order's line item prices onto the matching fulfilled line items
                    if (order!!.fulfillmentStatus.equals("FULFILLED")) {
                        for (rootitem in order!!.lineItems) {
                            var isProductFound = false
                            for (element in order!!.fulfillmentItemList) {
                                for (item in element.lineItems) {
                                    if (item.variantId.equals(rootitem.variantId)) {
                                        item.price = rootitem.price
                                        isProductFound = true
                                        break
                                    }
                                    if (isProductFound) {
                                        break
                                    }
                                }
                            }
                        }
                    }
                    findViewById<RelativeLayout>(R.id.relativLayout_orderDetails_progress).visibility = View.GONE
                    findViewById<LinearLayout>(R.id.linearLayout_order_list).visibility = View.VISIBLE

                    populateOrderItems(order!!, findViewById<LinearLayout>(R.id.linearLayout_order_list))


                } catch (e: Exception) {

                }
            } else {

                // An order that is neither fulfilled nor partially fulfilled gets one container of
                // unfulfilled items, with its button row hidden.
                val fullfillmentView = getLayoutInflater()?.inflate(R.layout.order_items_container, null)

                var linearLayout_order_list = fullfillmentView?.findViewById<View>(R.id.linearLayout_order_list) as LinearLayout
                var buttonsLayout = fullfillmentView?.findViewById<View>(R.id.my_orders_buttons_RelativeLayout) as RelativeLayout
                buttonsLayout.visibility = View.GONE
                loadLineItems(order!!.getUnfulfilledLineItems(), linearLayout_order_list, order!!.fulfillmentStatus, null, false)
                findViewById<LinearLayout>(R.id.linearLayout_order_list).addView(fullfillmentView)

            }
        }
    }

    override fun onResume() {
        super.onResume()
        if (refreshRequired) {
            // The flag is cleared before fetching, so each action triggers one refetch.
            refreshRequired = false
            fetchOrders()
        }
    }

    override fun onStart() {
        super.onStart()
        try {
            // An empty layoutId or any layout other than "2" shows the order name as the title.
            if (TextUtils.isEmpty(MyOrdersFragment.LayoutIdHolder.layoutId) || (!TextUtils.isEmpty(MyOrdersFragment.LayoutIdHolder.layoutId) && !MyOrdersFragment.LayoutIdHolder.layoutId.equals("2"))) {
                setToolbarTitle(Html.fromHtml(order!!.name))
            } else {
                setToolbarTitle(Html.fromHtml(getString(R.string.order_details)))
            }
        } catch (e: Exception) {

        }

    }

    override fun onBackPressed() {
        // Returns the position and the possibly refetched order so the caller can update its list
        // entry.
        val returnIntent = Intent()
        returnIntent.putExtra("Position", position)
        returnIntent.putExtra("extra_details", order as Parcelable?)
        setResult(Activity.RESULT_OK, returnIntent)
        super.onBackPressed()
        overridePendingTransition(R.anim.shopify_left_in, R.anim.shopify_right_out)
    }

    fun populateOrderItems(orderItem: Customer.Order, linearLayout_order_list: LinearLayout) {
        // Clearing first makes repeated calls rebuild rather than append.
        linearLayout_order_list.removeAllViews()
        hiddenPositions!!.clear()
        if ((orderItem.fulfillmentItemList != null || orderItem.fulfillmentItemList.size != 0)) {
            // Holds the order's unfulfilled line items. Each fulfillment row below reads it and
            // may shrink it, and the remaining-items row uses what is left.
            val fullFilledLineItem = orderItem.getUnfulfilledLineItems()
            (orderItem.fulfillmentItemList).forEachIndexed { index, item ->
                val fullfillmentView = getLayoutInflater()?.inflate(R.layout.order_items_container, null)
                var lineItemsLayout = fullfillmentView?.findViewById<View>(R.id.linearLayout_order_list) as LinearLayout

                var id = orderItem.fulfillmentItemList.get(index).trackingUrl
                // A tracking URL stored as the literal text "null" falls back to the order's
                // customer URL.
                if (!TextUtils.isEmpty(id) && id == "null") {
                    id = orderItem.customerUrl
                }
                // A per-fulfillment action row appears only when there is a usable URL and
                // fulfillment actions are configured.
                if (!TextUtils.isEmpty(id) && id != "null" && fulfillmentActions.length() > 0) {

                    var fullfillmentRecyclerView = fullfillmentView?.findViewById<View>(R.id.option_listview) as RecyclerView

                    val mLayoutManager = LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false)
                    fullfillmentRecyclerView?.layoutManager = mLayoutManager
                    val layoutParams = fullfillmentRecyclerView.layoutParams as ViewGroup.MarginLayoutParams
                    resources.getDimensionPixelSize(R.dimen.top_margin_151)
                    // Zero margins keep the horizontal action row aligned with the container
                    // edges.
                    layoutParams.setMargins(0, 0, 0, 0)

                    fullfillmentRecyclerView?.setHasFixedSize(true)
                    val buttons = filterVisibleButtons(fulfillmentActions)
                    val adapter = OrderButtonsAdapter(buttons, true, id!!, orderItem.fulfillmentItemList.get(index), orderItem)
                    fullfillmentRecyclerView?.adapter = adapter
                    resources.getDimension(R.dimen.top_margin_1)

                }
                loadLineItems(orderItem.fulfillmentItemList.get(index).lineItems, lineItemsLayout, orderItem.fulfillmentStatus, fullFilledLineItem, false)
                linearLayout_order_list.addView(fullfillmentView)
            }
            // This must run after the loop: loadLineItems has by then hidden the fully fulfilled
            // entries and reduced the partly fulfilled ones. isRemainingItem=true makes those
            // hidden positions take effect.
            if (orderItem.fulfillmentStatus == "PARTIALLY_FULFILLED" && fullFilledLineItem.size > 0) {
                val fullfillmentView = getLayoutInflater()?.inflate(R.layout.order_items_container, null)
                var lineItemsLayout = fullfillmentView?.findViewById<View>(R.id.linearLayout_order_list) as LinearLayout
                var buttonsLayout = fullfillmentView?.findViewById<View>(R.id.my_orders_buttons_RelativeLayout) as RelativeLayout
                buttonsLayout.visibility = View.GONE
                loadLineItems(fullFilledLineItem, lineItemsLayout, orderItem.fulfillmentStatus, null, true)
                linearLayout_order_list.addView(fullfillmentView)
            }
        }


    }

    /**
     * Inflates one row per line item into linearLayout_order_list. list is the unfulfilled list,
     * used to borrow images and, for partially fulfilled orders, to subtract the quantities shown
     * here. isRemainingItem applies hiddenPositions.
     */
    fun loadLineItems(fullFilledLineItem: ArrayList<LineItem>, linearLayout_order_list: LinearLayout, fulfillmentStatus: String, list: ArrayList<LineItem>?, isRemainingItem: Boolean) {
        // An empty list adds no rows.
        if (fullFilledLineItem.size == 0) {

        } else {
            for (i in 0..fullFilledLineItem.size - 1) {

                val  orderLine = getLayoutInflater()?.inflate(R.layout.order_new_item, null)
                var imageView_product = orderLine?.findViewById<View>(R.id.imageView_product) as ImageView
                var imageHolder = orderLine?.findViewById<View>(R.id.product_grid_item_image_progressBar) as DotProgressBar
                var product_name = orderLine?.findViewById<View>(R.id.textview_product_name) as TextView
                var product_variant = orderLine?.findViewById<View>(R.id.textview_product_variant) as TextView
                var quantity = orderLine?.findViewById<View>(R.id.textview_quantity) as TextView
                var product_price = orderLine?.findViewById<View>(R.id.textView_product_price) as TextView

                // Layout "2" sizes the image from the image config: "square" uses the list item
                // width as the height, and "vertical" uses the list item height.
                if (MyOrdersFragment.LayoutIdHolder.layoutId.equals("2") && imageConfig != null) {
                    resources.getDimension(R.dimen.product_listitem_height)
                    resources.getDimension(R.dimen.orderlist_listitem_width)
                    when (imageConfig!!.getImage_view_type()) {
                        "square" -> {
                            val curr_width= resources.getDimension(R.dimen.orderlist_listitem_width).toInt()
                            imageView_product.layoutParams.height = curr_width

                        }
                        "vertical" -> {
                            resources.getDimension(R.dimen.orderlist_listitem_width)
                            imageView_product.layoutParams.height = resources.getDimension(R.dimen.product_listitem_height).toInt()
                        }
                    }
                }
                if (isRemainingItem) {
                    // Here i indexes the same list whose indices were collected into
                    // hiddenPositions, so the positions match.
                    if (hiddenPositions!!.contains(i)) {
                        orderLine?.visibility = View.GONE
                    }
                }
                product_name.text = fullFilledLineItem.get(i).title

                if (cartUtils.isProductDetailsEnabled()) {
                    // INVISIBLE keeps the name's space in the layout until the fetched product
                    // title replaces it.
                    product_name.setVisibility(View.INVISIBLE)
                    var productList: ArrayList<ProductModel> = ArrayList<ProductModel>()
                    val product: ProductModel = ProductModel()
                    product.setProduct_id(fullFilledLineItem.get(i).productId)
                    productList.add(product)
                    if (productList.size > 0) {
                        loadProductData(productList, product_name)
                    }
                }
                imageView_product.visibility = View.VISIBLE
                var image = fullFilledLineItem.get(i).imageInfo
                var id = fullFilledLineItem.get(i).variantId
                var q = fullFilledLineItem.get(i).quantity

                if (image != null && !TextUtils.isEmpty(image.src)) {
                    AnalyticsTracker.loadImage(this, imageView_product, image.src)
                } else if (list != null) {
                    // Takes the image of the matching unfulfilled line item
                    for (j in 0..list.size - 1) {
                        val s = list.get(j).variantId
                        if (s == id) {
                            var image = list.get(j).imageInfo
                            if (image != null && !TextUtils.isEmpty(image.src)) {
                                UiHelper.loadImageWithProgress(applicationContext, imageView_product, image.src, imageHolder)
                                break
                            } else {
                                imageView_product.visibility = View.VISIBLE
                                imageView_product.setImageResource(R.drawable.icon_product_no_image)
                                break
                            }
                        } else {
                            imageView_product.visibility = View.VISIBLE
                            imageView_product.setImageResource(R.drawable.icon_product_no_image)
                        }
                    }
                } else {
                    imageView_product.visibility = View.VISIBLE
                    imageView_product.setImageResource(R.drawable.icon_product_no_image)

                }

                var t = ""
                // A variant title that is empty or equal to default_title_value is not shown.
                if (!TextUtils.isEmpty(fullFilledLineItem.get(i).variantTitle) && resources.getString(R.string.default_title_value) != fullFilledLineItem.get(i).variantTitle) {
                    product_variant.visibility = View.VISIBLE
                    t = fullFilledLineItem.get(i).variantTitle
                    product_variant.text = fullFilledLineItem.get(i).variantTitle

                } else {
                    t = ""
                    product_variant.visibility = View.GONE

                }
                product_variant.text = t
                val text = getString(R.string.msg_quantity)
                val currency = String.format(text, fullFilledLineItem.get(i).quantity.toString())
                quantity.setText(currency)

                if (useShopifyCurrency) {
                    product_price.setText(cartUtils.formatPriceWithCurrency(order!!.getCurrencyCode(), fullFilledLineItem.get(i).price.toString()))
                } else {
                    product_price.setText(cartUtils.formatOrderPrice(fullFilledLineItem.get(i).price.toString()))
                }

                // Layout "2" hides the variant line and puts the variant title before the
                // quantity, for example "<variant>   |   <quantity text>".
                if (MyOrdersFragment.LayoutIdHolder.layoutId.equals("2")) {
                    product_name.setTextColor(ContextCompat.getColor(this, R.color.black))
                    product_variant.visibility = View.GONE

                    if (t != "") {
                        quantity.setText(t + "   |   " + String.format(getString(R.string.msg_quantity), fullFilledLineItem.get(i).quantity.toString()))
                    } else {
                        quantity.text = String.format(getString(R.string.msg_quantity), fullFilledLineItem.get(i).quantity.toString())
                    }
                }
                linearLayout_order_list.addView(orderLine)
                // Hides unfulfilled items already fully shown here, or reduces their remaining quantity and price
                if (fulfillmentStatus == "PARTIALLY_FULFILLED" && list != null) {
                    var index = -1
                    var quantity = -1
                    for (j in 0..list.size - 1) {
                        val id1 = list.get(j).variantId
                        if (id1 == id) {
                            index = j
                            quantity = list.get(j).quantity
                            break
                        }
                    }
                    // If the fulfilled quantity equals the remaining unfulfilled quantity, that
                    // entry is hidden in the remaining-items row.
                    if (quantity == q) {
                        if (index != -1) {
                            hiddenPositions!!.add(index)
                        }
                    } else if (index != -1 && quantity != -1) {
                        val remainingItem = list.get(index)
                        // price is the line total, so it is divided back to a unit price. For
                        // example, with 30.00 for 3 and 1 fulfilled, the unit price is 10.0, the
                        // quantity becomes 2 and the price 20.0. The BigDecimal is built from a
                        // double, so it can carry binary rounding digits.
                        val updatePrice: Double = remainingItem.price.toDouble() / remainingItem.quantity
                        remainingItem.quantity = quantity - q
                        remainingItem.price = BigDecimal(updatePrice * remainingItem.quantity)
                    }
                }
            }
        }
    }
    /**
     * Replaces the row's name with the fetched product title, plus the first option of its first
     * group when groups exist.
     */
    private fun loadProductData(productList: ArrayList<ProductModel>, productNameTextView: TextView) {
        try {
            productHelper.fetchProducts(this, productList, disposables, false
                    , true, metafields,{product ->
                if (!isFinishing) {
                    try {
                        val hasVariant = (product?.optionList != null && product.optionList!!.size > 0)
                        val productName = if (!hasVariant) {
                            product?.title.toString()
                        } else {
                            "${product?.title.toString()} : ${product?.optionList?.get(0)?.values?.get(0)
                                    .toString()}"
                        }

                        val widthPixels = resources.displayMetrics.widthPixels
                        // The name is capped at half the screen width and ellipsized. For example,
                        // on a 1080 px wide screen it is capped at 540 px.
                        productNameTextView.maxWidth = widthPixels / 2
                        productNameTextView.setText(productName, TextView.BufferType.SPANNABLE)
                        productNameTextView.visibility = View.VISIBLE
                        productNameTextView.ellipsize = TextUtils.TruncateAt.END

                    } catch (ex: Exception) {
                    }
                }
            })
        } catch (ex: Exception) {

        }

    }

    /**
     * Adds the unfulfilled items to the cart and, for partially fulfilled orders, also every
     * fulfillment's items. The cart opens only if something was added. It expects progressDialog
     * to have been created and shown by the caller.
     */
    private fun runReorder(order: Customer.Order) {
        val myItems = order.getUnfulfilledLineItems()
        var added = false
        if (myItems != null && myItems.size != 0) {
            added = true
            addLineItemsToCart(myItems)
        }
        if (!TextUtils.isEmpty(order.fulfillmentStatus) && order.fulfillmentStatus == "PARTIALLY_FULFILLED") {
            if (order.fulfillmentItemList != null && order.fulfillmentItemList.size > 0) {
                order.fulfillmentItemList.forEach { fullFillment ->
                    if (fullFillment.lineItems.size > 0) {
                        added = true
                        addLineItemsToCart(fullFillment.lineItems)
                    }
                }
            }
        }
        try {
            if (added) {
                PAEventLogger.getInstance(this).sendReOrderAnalytics(this, order.name)
                val extra = JSONObject()
                extra.put("feature_name", cartUtils.getFeatureName(getString(R.string.config_shop_cart)))
                extra.put("container_id", "2")
                val intent = Intent(applicationContext, MainActivityContainer::class.java)
                intent.putExtra("feature_details", extra.toString())
                startActivity(intent)
                overridePendingTransition(R.anim.shopify_right_in, R.anim.shopify_left_out)
            }

            // Dismissed after navigation is started. An exception here leaves the dialog open.
            progressDialog!!.dismiss()
        } catch (ex: Exception) {

        }
    }

    /**
     * Builds a cart product with one variant for each line item. Items without a variant id are
     * skipped.
     */
    private fun addLineItemsToCart(myItems: List<LineItem>) {
        val gson = Gson()
        myItems.forEach { lineItem ->
            if (!TextUtils.isEmpty(lineItem.variantId)) {
                val product = ProductModel()
                product.setProduct_id(lineItem.productId)
                product.setPublished_at("PublishedAt")
                product.setTitle(lineItem.title)
                val variant = Variant()
                variant.setVariants_Id(lineItem.variantId)
                variant.setTitle(lineItem.variantTitle)
                variant.setQuantityCheck(false)
                variant.setPrice(lineItem.price.toFloat())
                val variantList: ArrayList<Variant> = ArrayList<Variant>()
                variantList.add(variant)
                product.setVariantList(variantList)
                product.setImageInfo(lineItem.imageInfo)
                val imageList: ArrayList<ImageInfo> = ArrayList<ImageInfo>()
                imageList.add(lineItem.imageInfo)
                product.setImageInfoList(imageList)
                // Serialized after the variant and image lists are set, so the stored JSON
                // includes them.
                product.setJsonObject(gson.toJson(product).toString())
                val item = ShoppingCartItem()
                item.setProduct(product)
                item.setQuantity(lineItem.quantity)
                // Index 0 refers to the single variant added above.
                item.setVariantIndex(0)
                item.setVariant_id(lineItem.variantId)
                lineItem.customAttributes?.let {
                    if (it.size > 0) {
                        // Copied into a LinkedHashMap, which keeps the attribute order of the
                        // source map.
                        item.setCustomAttributes(LinkedHashMap(it))
                    }
                }

                val bd = Bundle()
                bd.putString("TAG", getString(R.string.add))
                bd.putString("SOURCE PAGE", getString(R.string.tag_analytics_trackorder))
                bd.putBoolean("is_added_to_cart", false)
                bd.putParcelable(getString(R.string.cart_item), item)
                addItemToCart(item, bd)
            }
        }
    }

    private fun addItemToCart(cartItem: ShoppingCartItem, bd: Bundle) {
        // -1 and availableForSale=true are set because stock is not known for reordered items.
        cartItem.setAvailQuantity(-1)
        cartItem.setAvailableForSale(true)
        if (cartItem.getSelling_plan_id() == null) {
            // A null selling plan id is stored as an empty string.
            cartItem.setSelling_plan_id("")
        }
        cartService = CartService(this)
        // The in-memory cart is updated first, then the same item is written through CartService.
        CartCounter.updateItem(LocalCart.getInstance(), cartItem, false, preferences.getString("excluded_attributes", null))
        cartService?.performDBOperation(cartItem, R.string.add, cartItem.getQuantity())
    }

    /**
     * This is the first step of cancel, then calculate refund, then create refund. Each step
     * dismisses the progress dialog on success or error before the next request is sent.
     */
    private fun cancelOrder(orderItem: Customer.Order) {
        try {
            // "{order_id}" in the configured path is replaced with the order id.
            val url = ("https://" + Utility.getInstance(this).getShop_url() + LibConstants.URL.ORDER_CANCEL_URL)
                    .replace("{order_id}", orderItem.id)
            if (!TextUtils.isEmpty(url)) {
                val orderQuery = OrderRequests.CancelOrderRequest(this, url, getString(R.string.source_screen_search))
                orderQuery.execute().subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(object : Observer<String> {
                    override fun onSubscribe(d: Disposable) {
                    }

                    override fun onNext(t: String) {
                        onCancelResponse(t)
                    }

                    override fun onError(e: Throwable) {
                        progressDialog!!.dismiss()
                    }

                    override fun onComplete() {}

                    private fun onCancelResponse(orderResponse: String) {
                        progressDialog!!.dismiss()
                        try {
                            val obj = JSONObject(orderResponse)
                            calculateRefund(obj, orderItem)
                        } catch (ex: Exception) {

                        }

                    }
                })
            } else {
                progressDialog!!.dismiss()
            }
        } catch (ex: Exception) {
            progressDialog!!.dismiss()
        }

    }

    /**
     * Asks for a refund calculation covering every line item of the cancelled order, without
     * restocking and with the full shipping amount. If the response has no "order", an empty body
     * is sent.
     */
    private fun calculateRefund(obj: JSONObject, orderItem: Customer.Order) {
        try {
            val url = ("https://" + Utility.getInstance(this).getShop_url() + LibConstants.URL.REFUND_CALCULATE)
                    .replace("{order_id}", orderItem.id)
            if (!TextUtils.isEmpty(url)) {
                val mainObject = JSONObject()
                val refundsObject = JSONObject()
                if (obj.has("order")) {
                    val order = obj.getJSONObject("order")
                    val listItems = order.getJSONArray("line_items")
                    val refundItems = JSONArray()
                    for (i in 0 until listItems.length()) {
                        val item = listItems.getJSONObject(i)
                        val cancelItem = JSONObject()
                        if (item.has("id")) {
                            // Each entry takes the form {"line_item_id": id, "quantity": n,
                            // "restock_type": "no_restock"}.
                            cancelItem.put("line_item_id", item.getString("id"))
                        }
                        if (item.has("quantity")) {
                            cancelItem.put("quantity", item.getInt("quantity"))
                        }
                        cancelItem.put("restock_type", "no_restock")
                        refundItems.put(cancelItem)
                    }
                    mainObject.put("refund_line_items", refundItems)
                    val shipping = JSONObject()
                    shipping.put("full_refund", true)
                    mainObject.put("shipping", shipping)
                    refundsObject.put("refund", mainObject)
                }
                val calculateRefundRequest = OrderRequests.CalculateRefundRequest(this, url, getString(R.string.tag_source_screen_my_orders), refundsObject)
                calculateRefundRequest.execute().subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(object : Observer<String> {
                    override fun onSubscribe(d: Disposable) {
                    }

                    override fun onNext(t: String) {
                        onRefundCalculated(t)
                    }

                    override fun onError(e: Throwable) {
                        progressDialog!!.dismiss()
                    }

                    override fun onComplete() {}

                    private fun onRefundCalculated(refundsCalculate: String) {
                        try {
                            progressDialog!!.dismiss()
                            val jsonRefundsCalculate = JSONObject(refundsCalculate)
                            createRefund(jsonRefundsCalculate, orderItem)
                        } catch (ex: Exception) {

                        }

                    }
                })
            } else {
                progressDialog!!.dismiss()
            }
        } catch (ex: Exception) {
            progressDialog!!.dismiss()
        }

    }

    /**
     * Sends the calculated refund back as a refund to create, with notify=true. A response without
     * "refund" throws and lands in the catch, which dismisses the dialog.
     */
    private fun createRefund(obj: JSONObject, orderItem: Customer.Order) {
        try {
            val url = ("https://" + Utility.getInstance(this).getShop_url() + LibConstants.URL.REFUND_CREATE)
                    .replace("{order_id}", orderItem.id)
            if (!TextUtils.isEmpty(url)) {
                val mainObject = JSONObject()
                val refundsObject = JSONObject()
                val refundObj = JSONObject()
                val refundItem = obj.getJSONObject("refund")
                if (refundItem.has("refund_line_items")) {
                    val refundedItems = refundItem.getJSONArray("refund_line_items")
                    mainObject.put("refund_line_items", refundedItems)
                }
                if (refundItem.has("transactions")) {
                    val transactions = refundItem.getJSONArray("transactions")
                    if (transactions.length() > 0) {
                        for (j in 0 until transactions.length()) {
                            val t = transactions.getJSONObject(j)
                            // The calculated transactions are sent as "refund" transactions.
                            t.put("kind", "refund")
                        }
                    }
                    mainObject.put("transactions", transactions)
                }
                refundObj.put("full_refund", true)
                mainObject.put("shipping", refundObj)
                mainObject.put("notify", true)
                mainObject.put("note", "Cancelled by customer")
                if (refundItem.has("currency"))
                    // The currency is copied only when the calculation returns one.
                    mainObject.put("currency", refundItem.getString("currency"))
                refundsObject.put("refund", mainObject)
                val createRefundRequest = OrderRequests.CreateRefundRequest(this, url, getString(R.string.tag_source_screen_my_orders), refundsObject)
                createRefundRequest.execute().subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(object : Observer<String> {
                    override fun onSubscribe(d: Disposable) {
                    }

                    override fun onNext(t: String) {
                        onRefundCreated(t)
                    }

                    override fun onError(e: Throwable) {
                        progressDialog!!.dismiss()
                    }

                    override fun onComplete() {}

                    private fun onRefundCreated(refundsCreate: String) {
                        progressDialog!!.dismiss()
                    }
                })
            } else {
                progressDialog!!.dismiss()
            }
        } catch (ex: Exception) {
            progressDialog!!.dismiss()
        }

    }

    // Keeps only the buttons whose "conditions" match the current order
    private fun filterVisibleButtons(buttons: JSONArray): JSONArray {
        val visibleButtons = JSONArray()
        for (i in 0 until buttons.length()) {
            val jsonObject = buttons.getJSONObject(i)
            if (isButtonVisible(jsonObject)) {
                visibleButtons.put(jsonObject)
            }
        }
        return visibleButtons
    }

    private fun isButtonVisible(button: JSONObject): Boolean {
        // A button with no "conditions" always shows. Malformed conditions also show it rather
        // than hiding it.
        if (!button.isNull("conditions")) {
            try {
                val conditions = button.optJSONArray("conditions")
                val model = ConfigModel()
                // Conditions are checked against the current order, so this needs order to be set.
                model.object3 = order!!
                return productHelper.checkConditions(conditions, model)
            } catch (e: JSONException) {
                return true
            }
        }
        return true
    }

    override fun onPrepareOptionsMenu(menu: Menu?): Boolean {
        var view: View? = null
        if (menu?.findItem(R.id.action_search) != null) {
            // On this screen search is hidden and the cart action is shown with its count.
            menu.findItem(R.id.action_search).isVisible = false
        }
        if (menu?.findItem(R.id.action_cart) != null) {
            val item: MenuItem = menu.findItem(R.id.action_cart)
            item.isVisible = true
            val actionView = item.actionView
            if (actionView != null) {
                view = actionView.findViewById(R.id.cart_custom_menu_textView)
            }
            cartCountView = view as TextView
            updateCartCount()
            actionView?.setOnClickListener {
                try {
                    val extra = JSONObject()
                    extra.put("feature_name", cartUtils.getFeatureName(getString(R.string.config_shop_cart)))
                    extra.put("container_id", "2")
                    val intent = Intent(applicationContext, MainActivityContainer::class.java)
                    intent.putExtra("feature_details", extra.toString())
                    startActivity(intent)
                    overridePendingTransition(R.anim.shopify_right_in, R.anim.shopify_left_out)
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
        }
        return true
    }

    private fun updateCartCount() {
        if (localCart != null) {
            val count = CartCounter.getItemCount(localCart)
            // A count of zero or less shows an empty badge instead of "0".
            if (count > 0) {
                cartCountView.text = count.toString()
            } else {
                cartCountView.text = ""
            }
        } else {
            cartCountView.text = ""
        }
    }


    /**
     * isStyled=true is used for per-fulfillment action rows, where orderStatusUrl is the
     * fulfillment URL. isStyled=false is used for order-level buttons such as reorder,
     * cancel_order, tracking and webview.
     */
    inner class OrderButtonsAdapter(private val buttons: JSONArray, private val isStyled: Boolean, private var orderStatusUrl: String, private var fulfillment: Fulfillment?, private var orderItem: Customer.Order) : RecyclerView.Adapter<OrderButtonsAdapter.ButtonViewHolder>() {
        override fun getItemViewType(position: Int): Int {
            return 0
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ButtonViewHolder {
            return inflateButtonHolder(parent, viewType)
        }

        override fun getItemCount(): Int {
            return buttons.length()
        }

        fun inflateButtonHolder(parent: ViewGroup, viewType: Int): ButtonViewHolder {
            var convertView = LayoutInflater.from(parent.context)
                    .inflate(R.layout.item_order_details_button, null)
            return ButtonViewHolder(convertView)
        }

        override fun onBindViewHolder(holder: ButtonViewHolder, position: Int) {
            setButton(holder, position)
        }

        fun setButton(holder: OrderButtonsAdapter.ButtonViewHolder, position: Int) {
            val `object` = buttons.getJSONObject(position)
            if (`object`.has("label")) {
                if (!isStyled && MyOrdersFragment.LayoutIdHolder.layoutId.equals("2")) {
                    var label = `object`.getString("label")
                    if (label != null) {
                        label = CurrencyFormatter.format(label)
                    }
                    val sx = "<font color='#000000'>" + "<strong>" + label + "</strong>" + "</font>"
                    holder.repeatOrderText.text = Html.fromHtml(sx)
                } else {
                    var label = `object`.getString("label")
                    if (label != null) {
                        label = CurrencyFormatter.format(label)
                    }
                    holder.repeatOrderText.setText(label)
                }

            } else {
                holder.repeatOrderText.text = ""
            }

            // Buttons are centered unless the selected language's country code is "ar".
            if (AppConfig.appDetails.selectedLanguage == null || AppConfig.appDetails.selectedLanguage.getCountry_code() != "ar")
            {
                holder.repeatOrderLayout.gravity = Gravity.CENTER
            }


            if (isStyled) {
                holder.repeatOrderText.setPadding(30, 0, 30, 0)

                // The first styled button gets a start margin of one sixth of the screen width,
                // for example 180 px on a 1080 px wide screen. For "ar" it gets a fixed 30 px left
                // margin instead.
                if (position == 0) {
                    val displayMetrics = resources.displayMetrics
                    val width = displayMetrics.widthPixels
                    val marginsMth = width / 6
                    val params = LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT)
                    if (AppConfig.appDetails.selectedLanguage != null && AppConfig.appDetails.selectedLanguage.getCountry_code() == "ar")
                    {
                        params.setMargins(30, 0, 0, 0)
                    }else{
                        params.setMargins(marginsMth, 0, 30, 0)
                    }
                    holder.repeatOrderLayout.layoutParams = params
                }
                holder.repeatOrderLayout.setBackgroundResource(R.color.white)
                if (AppConfig.appDetails.selectedLanguage == null || AppConfig.appDetails.selectedLanguage.getCountry_code() != "ar")
                {
                    // A divider follows every button except the last.
                    if (position < buttons.length() - 1) {
                        holder.divider.visibility = View.VISIBLE
                    }
                    else
                    {
                        holder.divider.visibility = View.GONE
                    }
                }


                if (position > buttons.length() - 1) {
                    holder.repeatOrderLayout.setBackgroundResource(R.color.white)
                } else {
                    holder.repeatOrderLayout.setBackgroundResource(R.drawable.rectangle_black_border)
                    holder.repeatOrderText.setPadding(60, 15, 60, 15)
                }
            } else {
                // In layout "2" the first button, the last button and the middle buttons get
                // different borders. A single button counts as first.
                if (MyOrdersFragment.LayoutIdHolder.layoutId == "2") {
                    if (position == 0) {
                        holder.repeatOrderLayout.setBackgroundResource(R.drawable.rectangle_gray_border_right)
                    }
                    else if(position == buttons.length() - 1) {
                        holder.repeatOrderLayout.setBackgroundResource(R.drawable.rectangle_black_border)
                    }
                    else {
                        holder.repeatOrderLayout.setBackgroundResource(R.drawable.rectangle_gray_border_square)
                    }
                }
            }
            holder.itemView.setOnClickListener {
                onButtonClick(`object`)
            }
        }

        private fun onButtonClick(obj: JSONObject) {

            // The flag is set before the action starts, so returning to this screen triggers the
            // refetch in onResume.
            if (obj.has("requires_refresh_after_action")) {

                refreshRequired = obj.getBoolean("requires_refresh_after_action")
            }
            if (isStyled) {
                if (obj.has("link_type") && !TextUtils.isEmpty(obj.getString("link_type"))) {
                    when (obj.getString("link_type")) {
                        "reorder" -> {
                        }
                        "webview" -> {
                            val extra = JSONObject()
                            val features = JSONObject()
                            if (!obj.isNull("script")) {
                                val script = obj.getJSONObject("script")
                                if (!script.isNull("url") && script.has("request_method")) {
                                    features.put("request_method", script.getString("request_method"))
                                }
                                // Placeholders in the fulfillment URL are filled before it is
                                // opened in the web view container.
                                orderStatusUrl = replaceUrlPlaceholders(orderStatusUrl, fulfillment?.trackingUrl)
                                try {
                                    if (obj.has("label")) {
                                        extra.put("feature_name", obj.getString("label"))
                                    }
                                    extra.put("container_id", "4")
                                    features.put("webview_url", orderStatusUrl)
                                    extra.put("elements_json", features)
                                    extra.put("SOURCE PAGE", this@MyOrdersDetailsActivity.getString(R.string.tag_analytics_my_order_details))
                                    val intent = Intent(this@MyOrdersDetailsActivity, MainActivityContainer::class.java)
                                    intent.putExtra("feature_details", extra.toString())
                                    startActivityForResult(intent, 301)
                                } catch (e: JSONException) {
                                    e.printStackTrace()
                                }
                            }
                        }

                        "tracking" -> {
                            val extra = JSONObject()
                            // The tracking page receives the order id, statuses and each
                            // fulfillment's line items as Gson JSON in data_json.
                            extra.put("order_id", orderItem.id)
                            extra.put("financial_status", orderItem.financialStatus)
                            extra.put("fulfilment_status", orderItem.fulfillmentStatus)
                            val fulfillmentList = JSONArray()
                            for (fulfilmentItem in orderItem.fulfillmentItemList) {
                                val lineItems = JSONObject()
                                lineItems.put("fulfiled_lineitem", Gson().toJson(fulfilmentItem.lineItems))
                                fulfillmentList.put(lineItems)
                            }
                            extra.put("fulfilment_List", fulfillmentList)
                            val item = JSONObject()
                            val features = JSONObject()
                            if (!obj.isNull("script")) {
                                val script = obj.getJSONObject("script")
                                var trackingUrl = orderStatusUrl
                                if (!script.isNull("url")) {
                                    // The script URL is kept local, so later clicks in this
                                    // adapter still use the fulfillment URL.
                                    trackingUrl = script.getString("url")
                                    if (script.has("request_method")) {
                                        features.put("request_method", script.getString("request_method"))
                                    }
                                }
                                trackingUrl = replaceUrlPlaceholders(trackingUrl, fulfillment?.trackingUrl)
                                try {
                                    if (obj.has("label")) {
                                        item.put("feature_name", obj.getString("label"))
                                    }
                                    item.put("container_id", "4")
                                    features.put("webview_url", trackingUrl)
                                    item.put("elements_json", features)
                                    item.put("data_json", extra)
                                    item.put("SOURCE PAGE", this@MyOrdersDetailsActivity.getString(R.string.tag_analytics_my_order_details))
                                    val intent = Intent(this@MyOrdersDetailsActivity, MainActivityContainer::class.java)
                                    intent.putExtra("feature_details", item.toString())
                                    startActivityForResult(intent, 301)
                                } catch (e: JSONException) {
                                    e.printStackTrace()
                                }

                            }
                        }
                    }
                }
            } else {
                if (obj.has("link_type") && !TextUtils.isEmpty(obj.getString("link_type"))) {
                    var type = obj.getString("link_type")
                    obj.optString("label")
                    if (type == "reorder") {
                        if (progressDialog == null) {
                            progressDialog = UiHelper.createProgressDialog(this@MyOrdersDetailsActivity, getString(R.string.please_wait), getLayoutInflater())
                        }
                        // runReorder dismisses this dialog when it finishes.
                        progressDialog!!.show()
                        runReorder(order!!)
                    } else if (type == "cancel_order") {
                        // cancellable is false for refunded or voided orders, and then the button
                        // does nothing.
                        if (cancellable) {
                            if (progressDialog == null) {
                                progressDialog = UiHelper.createProgressDialog(this@MyOrdersDetailsActivity, getString(R.string.please_wait), getLayoutInflater())
                            }
                            progressDialog!!.show()
                            cancelOrder(order!!)
                        }

                    } else if (type == "tracking") {
                        try {
                            // The customer URL is the default. "customUrl" uses the script URL
                            // with placeholders filled, and "statusUrl" uses the order status URL.
                            // A missing "tracking_type" throws and is ignored by the outer catch.
                            var url: String? = order!!.customerUrl
                            val trackingTypes = JSONObject()
                            val features = JSONObject()
                            val type = obj.getString("tracking_type")
                            when (type) {
                                "customUrl" -> {
                                    if (!obj.isNull("script")) {
                                        val script = obj.getJSONObject("script")
                                        if (!script.isNull("url")) {
                                            url = script.getString("url")
                                            if (script.has("request_method")) {
                                                features.put("request_method", script.getString("request_method"))
                                            }
                                        }
                                        url = replaceUrlPlaceholders(url!!)
                                    }
                                }
                                "statusUrl" -> {
                                    url = order!!.orderStatusUrl
                                }
                                "customerUrl" -> {
                                }
                            }
                            try {
                                if (obj.has("label")) {
                                    trackingTypes.put("feature_name", obj.getString("label"))
                                }
                                trackingTypes.put("container_id", "4")
                                features.put("webview_url", url)
                                trackingTypes.put("elements_json", features)
                                val intent = Intent(this@MyOrdersDetailsActivity, MainActivityContainer::class.java)
                                intent.putExtra("feature_details", trackingTypes.toString())
                                startActivity(intent)
                            } catch (e: JSONException) {
                                e.printStackTrace()
                            }
                        } catch (e: Exception) {
                        }
                    } else if (type != getString(R.string.external_webview)) {
                        // Opens the script URL, with placeholders filled, titled with the order
                        // name.
                        if (type == getString(R.string.webview)) {
                            val extra = JSONObject()
                            val features = JSONObject()
                            if (!obj.isNull("script")) {
                                val script = obj.getJSONObject("script")
                                if (!script.isNull("url")) {
                                    val scriptUrl = script.getString("url")
                                    val webviewUrl = replaceUrlPlaceholders(scriptUrl)
                                    try {
                                        extra.put("feature_name", order!!.name)
                                        extra.put("container_id", "4")
                                        features.put("webview_url", webviewUrl)
                                        extra.put("elements_json", features)
                                        val intent = Intent(this@MyOrdersDetailsActivity, MainActivityContainer::class.java)
                                        intent.putExtra("feature_details", extra.toString())
                                        startActivity(intent)
                                    } catch (e: JSONException) {
                                        e.printStackTrace()
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }

        inner class ButtonViewHolder(convertView: View) : RecyclerView.ViewHolder(convertView) {
            val repeatOrderText: TextView

            lateinit var repeatOrderLayout: RelativeLayout
            lateinit var divider: View


            init {
                repeatOrderText = convertView.findViewById(R.id.textview_repeat_order) as TextView
                repeatOrderLayout = convertView.findViewById(R.id.relative_order_repeat_order) as RelativeLayout
                divider = convertView.findViewById(R.id.vw) as View
            }
        }

    }

    // Fills the REPLACE_* placeholders of a configured URL with customer, order, shop and tracking
    // values; the tracking URL is the given fulfillment's, else the order's first one
    @Throws(UnsupportedEncodingException::class)
    fun replaceUrlPlaceholders(url: String, trackingUrl: String? = order!!.fulfillmentItemList.firstNotNullOfOrNull { it.trackingUrl }): String {
        var refinedURl = url
        // Customer placeholders are filled only for a logged-in user with a loaded customer.
        // Otherwise they stay in the URL.
        if (Utility.getInstance(this).IsUserLoggedIn() && SDKUtility.getCustomer() != null) {
            if (url.contains("REPLACE_CUSTOMER_EMAIL")) {
                refinedURl =
                        url.replace("REPLACE_CUSTOMER_EMAIL", SDKUtility.getCustomer().email)
            }
            if (refinedURl.contains("REPLACE_CUSTOMER_ID")) {
                refinedURl =
                        refinedURl.replace("REPLACE_CUSTOMER_ID", SDKUtility.getCustomer().id)
            }
        }
        if (refinedURl.contains("REPLACE_STATUS_URL")) {
            refinedURl = refinedURl.replace("REPLACE_STATUS_URL", order!!.orderStatusUrl)
        }
        if (refinedURl.contains("REPLACE_ORDER_ID")) {
            refinedURl =
                    refinedURl.replace("REPLACE_ORDER_ID", order!!.id.toString())
        }
        // Only the order name is URL-encoded. For example, "#1001" becomes "%231001".
        if (refinedURl.contains("REPLACE_ORDER_NAME")) {
            refinedURl = refinedURl.replace(
                    "REPLACE_ORDER_NAME", URLEncoder.encode(order!!.name, "utf-8"))
        }
        if (refinedURl.contains("REPLACE_CUSTOMER_URL")) {
            refinedURl =
                    refinedURl.replace("REPLACE_CUSTOMER_URL", order!!.customerUrl)
        }
        if (refinedURl.contains("REPLACE_SHOP_DOMAIN")) {
            refinedURl =
                    refinedURl.replace(
                            "REPLACE_SHOP_DOMAIN",
                            AppConfig.appDetails.myshopify_domain)
        }
        if (refinedURl.contains("REPLACE_SHOP_URL")) {
            refinedURl =
                    refinedURl.replace(
                            "REPLACE_SHOP_URL",
                            "https://" + Utility.getInstance(this).getShop_url())
        }
        if (refinedURl.contains("REPLACE_TRACKING_URL")) {
            refinedURl =
                    refinedURl.replace(
                            "REPLACE_TRACKING_URL",
                            trackingUrl ?: "")
        }
        return refinedURl
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, intent: Intent?) {
        super.onActivityResult(requestCode, resultCode, intent)

    }

    /**
     * Reloads this order by its GraphQL id and rebuilds the views. On error the current order
     * stays on screen.
     */
    private fun fetchOrders() {
        val orderListQuery = OrderQuery(ShopifyClient.getInstance(), SDKUtility.graphClient(), applicationContext, getString(R.string.tag_analytics_checkout))
        orderListQuery.execute(ID(order!!.graphqlId), object : ShopifyCallbacks.OrderCallback {
            override fun onResponse(response: Any) {
                onOrderFetched(response as Customer.Order)
            }

            override fun onError(error: Throwable?) {
                try {
                    if (error != null && !TextUtils.isEmpty(error.getLocalizedMessage())) {

                    }
                } catch (ex: Exception) {

                }

            }

            private fun onOrderFetched(orderObj: Customer.Order) {
                try {
                    setOrder(orderObj)
                    updateOrderViews()
                } catch (ex: Exception) {

                }

            }
        })
    }

    override fun onDestroy() {
        configDisposable?.dispose()
        if (cartService != null) {
            // The cart service is released before the base class tears down.
            cartService!!.clearService()
        }
        super.onDestroy()
    }

    fun getCachedView(id: Int): View? {
        var view: View? = viewCache[id]
        if (view == null) {
            view = findViewById(id)
            if (view != null) {
                viewCache[id] = view
            }
        }
        return view
    }

    override fun onServiceConnected(name: ComponentName, service: IBinder) {

    }
}
