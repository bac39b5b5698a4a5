/*
 * Shows the signed-in customer's orders as a paged list, fetching one page at a time with a cursor
 * and appending each page to a single adapter. onCreateView either starts the login screen
 * (request 201) or fetches the first page; a successful login result fetches it instead.
 * fetchOrders, the scroll listener, the retry button and refreshOrders share the isLoading,
 * isLastPage and pageCursor fields and the adapter. Tapping a row opens the order details with
 * request 302, and the returned order replaces the row at the same position. A flag set on tap can
 * make onResume reload the whole list from the first page.
 */
package ecommerce.plobalapps.preview.fragments

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.os.Parcelable
import android.text.Html
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.AnimationUtils
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.databinding.DataBindingUtil
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import ecommerce.plobalapps.preview.MyApplication
import ecommerce.plobalapps.preview.R
import ecommerce.plobalapps.preview.ViewIds
import ecommerce.plobalapps.preview.activities.LoginActivity
import ecommerce.plobalapps.preview.activities.MyOrdersDetailsActivity
import ecommerce.plobalapps.preview.cache.AnalyticsLogger
import ecommerce.plobalapps.preview.cache.AnalyticsTracker
import ecommerce.plobalapps.preview.cache.EndlessScrollListener
import ecommerce.plobalapps.preview.databinding.TrackOrderBinding
import ecommerce.plobalapps.shopify.buy3.model.Customer
import ecommerce.plobalapps.shopify.buy3.model.Customer.Order
import ecommerce.plobalapps.shopify.common.SDKUtility
import ecommerce.plobalapps.shopify.common.Utility
import ecommerce.plobalapps.shopify.tasks.OrdersFetchTask
import com.squareup.picasso.Picasso
import java.text.SimpleDateFormat
import plobalapps.android.baselib.ImageLoaderFactory
import plobalapps.android.baselib.utils.AppConfig
import plobalapps.android.baselib.callbacks.TaskCallback
import plobalapps.android.baselib.customView.DotProgressBar
import plobalapps.android.baselib.model.ConfigModel
import plobalapps.android.baselib.model.ImageConfigModel

/**
 * Holds the paging state for the list; binding is assigned in onCreateView, and every later step
 * reaches it with !!, so none of them may run before the view exists.
 */
class MyOrdersFragment : BaseFragment() {

    /**
     * Stays null until the first non-empty page arrives; refreshOrders sets it back to null so the
     * next page builds a new adapter instead of appending to the old list.
     */
    var adapter: OrdersAdapter? = null
    /**
     * Read from preferences in onCreateView; in layout "1" rows it picks formatPriceWithCurrency
     * over formatOrderPrice.
     */
    var showCurrency: Boolean = false
    /**
     * Taken from AppConfig in onCreateView; when non-null, layout "2" rows resize their image
     * according to its image_view_type.
     */
    private var imageConfig: ImageConfigModel? = null
    /**
     * Starts at 240 and is replaced only by a positive half_width_px from the image config; a
     * configured 0 keeps 240.
     */
    private var halfWidthPx = 240
    private var binding: TrackOrderBinding? = null
    /**
     * Set when a fulfilled or partially fulfilled order is tapped in layout "2"; onResume reads it
     * and refreshOrders clears it.
     */
    var needsRefresh = false

    /**
     * True from the start of fetchOrders until either task callback runs.
     */
    private var isLoading = false
    /**
     * Set from each response and also decides whether the footer shows the loading dots or the end
     * message.
     */
    private var isLastPage = false
    /**
     * An empty cursor requests the first page; each response replaces it with object2, and a null
     * object2 leaves the previous cursor in place.
     */
    private var pageCursor = ""

    /** Layout variant taken from the "layout_id" argument. */
    object LayoutIdHolder {
        /**
         * Being an object, this value is shared by every instance in the process, so the most
         * recently created fragment decides the row layout for all adapters: "2" selects the item
         * layout, anything else the order layout.
         */
        var layoutId: String = ""
    }

    /**
     * Inflates the list, reads settings and the layout argument, then either routes to login or
     * fetches the first page, and finally attaches the paging scroll listener.
     */
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        AnalyticsLogger.log(logPrefix + "onCreateView")

        binding = DataBindingUtil.inflate(inflater, R.layout.fragment_my_orders, container, false)
        val mLayoutManager = LinearLayoutManager(mActivity)

        if (requireArguments() != null) {
            // The "layout_id" argument has to be present as a String; the unchecked cast throws
            // otherwise.
            LayoutIdHolder.layoutId = requireArguments().get("layout_id") as String
        }

        binding!!.recyclerView.setLayoutManager(mLayoutManager)
        binding!!.recyclerView.isNestedScrollingEnabled = false
        binding!!.recyclerView.setHasFixedSize(true)
        // Read once per view creation, so a preference change shows only after the view is
        // recreated.
        showCurrency = preferences.getBoolean(this.getString(R.string.tag_shopify_currency), false)

        halfWidthPx = 240
        if (AppConfig.appDetails.imageConfigModel != null) {
            imageConfig = AppConfig.appDetails.imageConfigModel
            if (imageConfig!!.half_width_px > 0) {
                halfWidthPx = imageConfig!!.half_width_px
            }
        }

        // Both a logged-in flag and a loaded customer are needed; lacking either one, no orders
        // are requested from here.
        if (!Utility.getInstance(mActivity.applicationContext).IsUserLoggedIn() || SDKUtility.getCustomer() == null) {
            // not logged in - navigate to Login first
            if (!MyApplication.getInstance().handleCustomLogin(requireActivity())) {
                val intent = Intent(mActivity, LoginActivity::class.java)
                intent.putExtra(getString(R.string.tag_analytics_macro_source_screen), getString(R.string.tag_source_screen_my_orders))
                intent.putExtra("is_guest_login", false)
                // Request code 201 is matched in onActivityResult, where a successful login result
                // triggers the first fetch.
                startActivityForResult(intent, 201)
                mActivity.overridePendingTransition(R.anim.shopify_right_in, R.anim.shopify_left_out)
            }
        } else {
            fetchOrders()
        }


        // Asks for the next page using the current pageCursor when the listener calls loadMore.
        binding!!.recyclerView.addOnScrollListener(object : EndlessScrollListener(mLayoutManager) {
            override fun isLoading() = this@MyOrdersFragment.isLastPage

            override fun isLastPage() = this@MyOrdersFragment.isLoading

            override fun loadMore() {
                if (networkUtils.isConnected()) {
                    fetchOrders()
                } else {
                    // Offline, no request is made; rebinding makes the footer re-check
                    // connectivity and show the check_internet text.
                    adapter!!.notifyDataSetChanged()
                }
            }
        })

        cartUtils.trackScreenView(getString(R.string.tag_analytics_my_order_details), activity)
        return binding!!.root
    }

    /**
     * Reloads the list when a detail screen was opened for a fulfilled order while away.
     */
    override fun onResume() {
        AnalyticsLogger.log(logPrefix + "onResume")
        super.onResume()
        if (needsRefresh) {
            refreshOrders()
        }
    }

    /**
     * Clears the flag first so a refresh runs once per return. Online, it resets the cursor and
     * both paging flags and drops the adapter, so the first page replaces the list. Offline, the
     * current list stays and is only rebound.
     */
    fun refreshOrders() {
        needsRefresh = false
        if (networkUtils.isConnected()) {
            adapter = null
            pageCursor = ""
            isLoading = false
            isLastPage = false
            fetchOrders()
        } else {
            adapter!!.notifyDataSetChanged()
        }
    }

    /**
     * Marks loading and starts OrdersFetchTask with the current cursor. The callback expects a
     * ConfigModel holding the order list in object1, the next cursor in object2 and a Boolean
     * "more pages" flag in object3.
     */
    private fun fetchOrders() {
        isLoading = true
        OrdersFetchTask(mActivity, pageCursor, object : TaskCallback {
            override fun onTaskCompleted(response: Any) {
                isLoading = false
                val result = response as ConfigModel

                if (result.object2 != null) {
                    pageCursor = result.object2 as String
                }

                // Inverted from object3: a true "more pages" value gives isLastPage false, and
                // false gives true.
                isLastPage = !(result.object3 as Boolean)
                val orders = result.object1 as ArrayList<Customer.Order>

                binding!!.progressBar.visibility = View.GONE
                binding!!.recyclerView.visibility = View.VISIBLE
                binding!!.errorScreen.errorLayout.visibility = View.GONE
                val ordersFetched = orders.size > 0

                // A non-empty page creates the adapter on first arrival and appends otherwise.
                if (ordersFetched) {
                    if (adapter == null) {
                        // The adapter keeps this very list, and addOrders later appends into it.
                        adapter = OrdersAdapter(mActivity, orders)
                        binding!!.recyclerView.setAdapter(adapter)
                    } else {
                        adapter!!.addOrders(orders)
                    }

                } else {
                    // An empty page shows the no-orders view only when nothing is listed yet; an
                    // empty later page leaves the rows already shown.
                    if (adapter == null || adapter!!.ordersList == null || adapter!!.ordersList!!.size <= 0)
                        showErrorView(false)
                }
            }

            // Offline, the no-network view is shown; online, only the progress bar is hidden, and
            // the list reappears just when an adapter already exists.
            override fun onTaskFailed(response: Any) {
                isLoading = false
                if (!networkUtils.isConnected()) {
                    showErrorView(false)
                } else {
                    binding!!.progressBar.visibility = View.GONE
                    if (adapter != null) {
                        binding!!.recyclerView.visibility = View.VISIBLE
                    }
                }
            }
        }).start()
    }

    /**
     * Shows the empty-orders or no-network view, optionally with the retry button.
     */
    private fun showErrorView(showRetry: Boolean) {
        // With showRetry false, the message follows connectivity: online shows no_track_order
        // without retry, offline shows check_internet with the retry button. Every call in this
        // file passes false.
        AnalyticsLogger.log(logPrefix + "showErrorView-isShowretryView$showRetry")

        binding!!.progressBar.visibility = View.GONE
        binding!!.recyclerView.visibility = View.GONE
        binding!!.errorScreen.errorLayout.visibility = View.VISIBLE
        if (showRetry) {
            binding!!.errorScreen.retryButton.visibility = View.VISIBLE
            binding!!.errorScreen.secondaryView.visibility = View.GONE

        } else {

            binding!!.errorScreen.retryButton.visibility = View.GONE
            binding!!.errorScreen.secondaryView.visibility = View.GONE
            if (networkUtils.isConnected()) {
                (binding!!.errorScreen.messageText).text = getString(R.string.no_track_order)
            } else {
                binding!!.errorScreen.retryButton.visibility = View.VISIBLE

                (binding!!.errorScreen.messageText).text = getString(R.string.check_internet)
            }
        }
        // Online, retry shows the progress bar, hides the error view and fetches again with the
        // current cursor; offline it only resets the message. The bounce plays in both cases.
        binding!!.errorScreen.retryButton.setOnClickListener {
            if (networkUtils.isConnected()) {
                binding!!.progressBar.visibility = View.VISIBLE
                binding!!.errorScreen.errorLayout.visibility = View.GONE
                fetchOrders()
            } else {
                (binding!!.errorScreen.messageText).text = getString(R.string.check_internet)
            }

            it.startAnimation(AnimationUtils.loadAnimation(mActivity, R.anim.bounce))
        }
    }


    /**
     * Handles the login result (201) and the order details result (302); other request codes are
     * ignored.
     */
    public override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        when (requestCode) {
            // No result data from login finishes the host activity, and any exception in this
            // branch is caught and dropped.
            201 -> try {

                if (data != null) {

                    val resultData = data.getIntExtra("login", 0)

                    // Only the value 10 in the "login" extra triggers a fetch; any other value
                    // leaves the screen as it is.
                    if (resultData == 10) {
                        // Posted to the UI thread because fetchOrders and showErrorView touch the
                        // views.
                        mActivity.runOnUiThread {
                            if (networkUtils.isConnected()) {

                                fetchOrders()

                            } else {
                                this@MyOrdersFragment.showErrorView(false)
                            }
                        }
                    }

                } else {
                    mActivity.finish()
                }

            } catch (e: Exception) {
            }

            // Replaces the tapped order with the copy returned from the detail screen; a missing
            // "Position" extra counts as -1 and skips the update.
            302 -> {
                try {

                    if (data != null) {
                        val position = if (data.hasExtra("Position"))
                            data.getIntExtra("Position", -1)
                        else
                            -1

                        if (position != -1 && data.hasExtra("extra_details")) {
                            val order = data.getParcelableExtra<Parcelable>("extra_details") as Order?
                            if (order != null) {
                                // Removing and re-adding at the same index keeps the row order,
                                // and notifyItemChanged rebinds only that row. An out-of-range
                                // position throws in removeAt, and the empty catch leaves the list
                                // unchanged.
                                adapter!!.ordersList!!.removeAt(position)
                                adapter!!.ordersList!!.add(position, order)
                                adapter!!.notifyItemChanged(position)
                            }
                        }
                    }

                } catch (e: Exception) {
                }

            }

            else -> {
            }
        }

    }

    private val viewCache = mutableMapOf<Int, View>()

    /**
     * Called from onDestroyView, so cached views are dropped along with the fragment's view.
     */
    fun clearViewCache() {
        viewCache.clear()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        clearViewCache()
    }

    /**
     * Lists one row per order plus one footer row. With 5 orders there are 6 items: positions 0 to
     * 4 are orders and position 5 is the footer. An empty or null list gives 0 items and no
     * footer.
     */
    inner class OrdersAdapter(
        private val context: Context,
        private val orders: ArrayList<Order>?
    ) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
        /**
         * View type codes returned by getItemViewType and switched on in onCreateViewHolder and
         * onBindViewHolder.
         */
        private val viewTypeOrder = 1
        private val viewTypeFooter = 2
        private val viewTypeOrderItem = 3

        // if footer is enabled for loadmore, then 1 will add for that
        private val mExtraCount = 1

        /**
         * Image loader obtained once from ImageLoaderFactory for this adapter.
         */
        private val glide: Picasso

        init {
            this.glide = ImageLoaderFactory.getImageLoader(context)
        }

        /**
         * Exposes the same list object, so edits made through it in onActivityResult change the
         * adapter's data directly.
         */
        val ordersList: ArrayList<Order>?
            get() = orders

        /**
         * Appends a new page and rebinds every row, footer included; with a null list the page is
         * dropped.
         */
        fun addOrders(orderArrayList: ArrayList<Order>) {
            if (orders != null) {
                orders.addAll(orderArrayList)
                notifyDataSetChanged()
            }
        }


        /**
         * Picks the row layout for each view type; an unknown type falls back to the order layout.
         * Rows are inflated without a parent.
         */
        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
            when {
                viewType == viewTypeFooter -> {
                    val viewHeader = mActivity.layoutInflater.inflate(ecommerce.plobalapps.preview.R.layout.home_page_footer, null)
                    return FooterViewHolder(viewHeader)
                }

                viewType == viewTypeOrder -> {
                    val orderCellView = mActivity.layoutInflater.inflate(ecommerce.plobalapps.preview.R.layout.my_orders_new_layout, null)
                    return OrderViewHolder(orderCellView, viewTypeOrder)
                }

                viewType == viewTypeOrderItem -> {
                    val orderItemCellView = mActivity.layoutInflater.inflate(ecommerce.plobalapps.preview.R.layout.my_orders_item_new1_layout, null)
                    return OrderViewHolder(orderItemCellView, viewTypeOrderItem)
                }

                else -> {
                    val orderCellView = mActivity.layoutInflater.inflate(ecommerce.plobalapps.preview.R.layout.my_orders_new_layout, null)
                    return OrderViewHolder(orderCellView, viewTypeOrder)
                }
            }
        }

        /**
         * Fills a row by view type; order positions always lie below orders.size, because the
         * footer takes position orders.size.
         */
        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
            val type = getItemViewType(position)

            if (type == viewTypeOrder) {
                val order_holder = holder as OrderViewHolder
                order_holder.orderCell.visibility = View.VISIBLE


                val order = orders!![position] as Order
                order_holder.orderIdText.text = String.format(this@MyOrdersFragment.getString(ecommerce.plobalapps.preview.R.string.myorders_tab_order_no), order.orderNumber)

                val date = order.getOrderDate()
                // Formats as two-digit day, abbreviated month and four-digit year, in the default
                // locale.
                val dateString = SimpleDateFormat("dd MMM yyyy").format(date)
                order_holder.orderDateText.text = " | " + dateString

                val lineItems = order.getLineItems()
                order_holder.itemCountText.text = this@MyOrdersFragment.getString(ecommerce.plobalapps.preview.R.string.item) + " " + lineItems.size

                if (showCurrency) {
                    order_holder.totalText.text = cartUtils.formatPriceWithCurrency(order.getCurrencyCode(), order.getTotalPrice().toString())
                } else {
                    order_holder.totalText.text = cartUtils.formatOrderPrice(order.getTotalPrice().toString())
                }

                val currentContext = order_holder.nextItemImage
                // Set only for a non-null status. The status is lowercased before formatStatus,
                // and every underscore in the composed text becomes a space.
                if (order.getFulfillmentStatus() != null) {
                    order_holder.fulfillmentStatusText.text = Html.fromHtml((this@MyOrdersFragment.getString(ecommerce.plobalapps.preview.R.string.fulfillment_status) + " : " + "<font color='#000000'><strong> " + cartUtils.formatStatus(order.getFulfillmentStatus().lowercase()) + "</strong></font>").replace("_", " "))
                }
                // Passes the order and its position to the detail screen; request 302 brings back
                // an updated order for the same position.
                order_holder.orderCell.setOnClickListener {
                    val intent = Intent(mActivity, MyOrdersDetailsActivity::class.java)
                    intent.putExtra("extra_details", order as Parcelable)
                    intent.putExtra("source_screen", this@MyOrdersFragment.requireContext().getString(ecommerce.plobalapps.preview.R.string.tag_source_screen_my_orders))
                    intent.putExtra("Position", position)
                    this@MyOrdersFragment.startActivityForResult(intent, 302)
                    this@MyOrdersFragment.mActivity.overridePendingTransition(ecommerce.plobalapps.preview.R.anim.shopify_right_in, ecommerce.plobalapps.preview.R.anim.shopify_left_out)
                }

                holder.itemView.tag = order_holder

            } else if (type == viewTypeOrderItem) {
                val order_holder = holder as OrderViewHolder
                order_holder.orderCell.visibility = View.VISIBLE
                val order = orders!![position]
                val lineItems = order.getLineItems()
                val date = order.getOrderDate()
                val dateString = SimpleDateFormat("dd MMM yyyy").format(date)
                // HTML puts a grey separator before the date, which is rendered in black.
                order_holder.orderDateText.text = Html.fromHtml(" <font color='#BEBEBE'><light>   |   </light></font><font color='#000000'> " + dateString + "</font>")
                order_holder.orderIdText.text = this@MyOrdersFragment.getString(ecommerce.plobalapps.preview.R.string.order_ID) + ":" + order.orderNumber
                order_holder.itemCountText.text = this@MyOrdersFragment.getString(ecommerce.plobalapps.preview.R.string.item) + " " + lineItems.size + " "
                order_holder.totalText.text = cartUtils.formatOrderPrice(order.getTotalPrice().toString())
                order_holder.orderCell.setOnClickListener {
                    // Tapping a fulfilled or partially fulfilled order sets needsRefresh, so
                    // onResume reloads the list after the detail screen returns.
                    if (orders[position].fulfillmentState.equals("PARTIALLY_FULFILLED") || orders[position].fulfillmentState.equals("FULFILLED")) {
                        needsRefresh = true
                    }
                    val intent = Intent(mActivity, MyOrdersDetailsActivity::class.java)
                    intent.putExtra("extra_details", order as Parcelable)
                    intent.putExtra("source_screen", this@MyOrdersFragment.requireContext().getString(ecommerce.plobalapps.preview.R.string.tag_source_screen_my_orders))

                    intent.putExtra("Position", position)
                    this@MyOrdersFragment.startActivityForResult(intent, 302)
                    this@MyOrdersFragment.mActivity.overridePendingTransition(ecommerce.plobalapps.preview.R.anim.shopify_right_in, ecommerce.plobalapps.preview.R.anim.shopify_left_out)
                }
                // "square" sets the image height from orderlist_listitem_width and "vertical" from
                // product_listitem_height; any other type keeps the layout's height.
                if (imageConfig != null) {
                    val new_item_width = resources.getDimension(ecommerce.plobalapps.preview.R.dimen.product_listitem_height)
                    val new_item_height = resources.getDimension(ecommerce.plobalapps.preview.R.dimen.orderlist_listitem_width)
                    val imageView = imageConfig!!
                    var imageHeight: Int
                    if (imageView.image_view_type == "square") {
                        imageHeight = resources.getDimension(ecommerce.plobalapps.preview.R.dimen.orderlist_listitem_width).toInt()
                        (order_holder.nextItemImage.getLayoutParams()).height = imageHeight

                    } else if (imageView.image_view_type == "vertical") {
                        imageHeight = resources.getDimension(ecommerce.plobalapps.preview.R.dimen.orderlist_listitem_width).toInt()
                        imageHeight = resources.getDimension(ecommerce.plobalapps.preview.R.dimen.product_listitem_height).toInt()
                        (order_holder.nextItemImage.getLayoutParams()).height = imageHeight
                    }
                }

                try {

                    // Shows the first line item's image; an order with no line items throws here,
                    // and the exception is only printed.
                    AnalyticsTracker.loadImage(context, order_holder.nextItemImage, order.lineItems[0].imageInfo.src)

                } catch (e: Exception) {
                    try {
                        e.printStackTrace()
                    } catch (ex: Exception) {
                        ex.printStackTrace()
                    }

                }

                // Hidden in this layout even when the holder's init made it visible.
                order_holder.fulfillmentStatusText.visibility = View.GONE

            } else if (type == viewTypeFooter) {
                // The footer shows the end message on the last page or when offline; otherwise it
                // shows loading dots while the next page is fetched.
                val footer_holder = holder as FooterViewHolder
                if (isLastPage) {
                    footer_holder.showEndMessage(position, context)

                } else {
                    if (!networkUtils.isConnected()) {
                        footer_holder.showEndMessage(position, context)
                    } else {
                        footer_holder.showLoading(position, context)
                    }
                }
            }
        }

        /**
         * With orders present, the footer sits just past the last order; with none, position 0
         * counts as the footer, though getItemCount is then 0.
         */
        fun isFooterPosition(position: Int): Boolean {
            return if (orders != null && orders.size > 0) {
                position == orders.size

            } else {
                position == 0
            }

        }

        /**
         * The footer check comes first, so the layout id decides only the order rows.
         */
        override fun getItemViewType(position: Int): Int {
            return if (isFooterPosition(position)) {
                viewTypeFooter
            } else if (LayoutIdHolder.layoutId == "1")
                viewTypeOrder
            else if (LayoutIdHolder.layoutId == "2")
                viewTypeOrderItem
            else
                viewTypeOrder
        }

        override fun getItemCount(): Int {
            return if (orders != null && orders.size > 0) {
                orders.size + mExtraCount

            } else {
                0
            }
        }


        /**
         * view holder class
         */
        inner class OrderViewHolder(itemView: View, private val viewType: Int) : RecyclerView.ViewHolder(itemView) {
            val productDetailsLayout: RelativeLayout
            val orderCell: RelativeLayout
            val orderIdText: TextView
            val orderDateText: TextView
            val totalText: TextView
            val itemCountText: TextView
            val financialStatusText: TextView
            val fulfillmentStatusText: TextView
            val orderListLayout: LinearLayout
            val progressBarLayout: RelativeLayout
            val nextItemImage: ImageView

            init {
                productDetailsLayout = itemView.findViewById(ecommerce.plobalapps.preview.R.id.my_orders_product_details_RelativeLayout)
                orderCell = itemView.findViewById(ecommerce.plobalapps.preview.R.id.relative_myorder_cell)
                orderIdText = itemView.findViewById(ecommerce.plobalapps.preview.R.id.textview_orderId)
                orderDateText = itemView.findViewById(ecommerce.plobalapps.preview.R.id.textview_order_date)
                totalText = itemView.findViewById(ecommerce.plobalapps.preview.R.id.textview_order_total)
                itemCountText = itemView.findViewById(ecommerce.plobalapps.preview.R.id.textview_order_item)
                financialStatusText = itemView.findViewById(ecommerce.plobalapps.preview.R.id.textView_financialStatus)
                fulfillmentStatusText = itemView.findViewById(ecommerce.plobalapps.preview.R.id.textView_fulfillmentStatus)
                orderListLayout = itemView.findViewById(ecommerce.plobalapps.preview.R.id.linearLayout_order_list)
                progressBarLayout = itemView.findViewById(ecommerce.plobalapps.preview.R.id.layout_order_progress_bar)
                nextItemImage = itemView.findViewById(ecommerce.plobalapps.preview.R.id.my_order_next_item_imageView)
                // The fulfillment status row is shown only when the feature is enabled; layout "2"
                // binding hides it again.
                if(this@MyOrdersFragment.cartUtils.isFulfillmentStatusEnabled()){
                    fulfillmentStatusText.visibility =View.VISIBLE;
                }
            }


        }

        /**
         * Toggles the footer between the dot progress bar and the text message.
         */
        inner class FooterViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
            fun showLoading(position: Int, context: Context) {
                itemView.findViewById<DotProgressBar>(ViewIds.CommonViewIds.dotProgressBar).visibility = View.VISIBLE
                itemView.findViewById<TextView>(ViewIds.CommonViewIds.footerText).visibility = View.GONE
            }

            /**
             * Online, the text on a white background reads no_more_order; offline it reads
             * check_internet instead.
             */
            fun showEndMessage(position: Int, context: Context) {
                itemView.findViewById<DotProgressBar>(ViewIds.CommonViewIds.dotProgressBar).visibility = View.GONE
                itemView.findViewById<TextView>(ViewIds.CommonViewIds.footerText).visibility = View.VISIBLE
                if (networkUtils.isConnected()) {
                    itemView.findViewById<TextView>(ViewIds.CommonViewIds.footerText).setBackgroundColor(ContextCompat.getColor(context, ecommerce.plobalapps.preview.R.color.white_color))
                    itemView.findViewById<TextView>(ViewIds.CommonViewIds.footerText).text = this@OrdersAdapter.context.getString(ecommerce.plobalapps.preview.R.string.no_more_order)
                } else {
                    itemView.findViewById<TextView>(ViewIds.CommonViewIds.footerText).text = this@OrdersAdapter.context.getString(ecommerce.plobalapps.preview.R.string.check_internet)
                }
            }
        }

    }

    companion object {
        /**
         * Prepended to every AnalyticsLogger message from this fragment.
         */
        private val logPrefix = "Settings-"
    }
}
