package ecommerce.plobalapps.preview.fragments

import android.content.Intent
import android.graphics.BitmapFactory
import android.net.Uri
import android.os.Bundle
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.browser.customtabs.CustomTabsIntent
import androidx.core.content.ContextCompat
import androidx.databinding.DataBindingUtil
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import androidx.recyclerview.widget.DividerItemDecoration
import ecommerce.plobalapps.preview.MainMenuTypeSeven
import ecommerce.plobalapps.preview.R
import ecommerce.plobalapps.preview.activities.MainActivityContainer
import ecommerce.plobalapps.preview.activities.ProductActivity
import ecommerce.plobalapps.preview.activities.ProductDetailsActivity
import ecommerce.plobalapps.preview.adapters.NotificationAdapter
import ecommerce.plobalapps.preview.cache.AnalyticsLogger
import ecommerce.plobalapps.preview.cache.AppDetailsProvider
import ecommerce.plobalapps.preview.cache.EndlessScrollListener
import ecommerce.plobalapps.preview.common.FragmentCommunication
import ecommerce.plobalapps.preview.databinding.FragmentPullNotificationsBinding
import ecommerce.plobalapps.shopify.data.requests.NotificationsRequest
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.observers.DisposableObserver
import io.reactivex.schedulers.Schedulers
import org.json.JSONObject
import plobalapps.android.baselib.NotificationModel
import plobalapps.android.baselib.utils.AppConfig
import plobalapps.android.baselib.utils.ErrorConstants
import plobalapps.android.baselib.utils.ErrorReportTask
import plobalapps.android.baselib.customView.PALinearLayoutManager
import plobalapps.android.baselib.model.CategoryModel
import plobalapps.android.baselib.model.ConfigModel
import plobalapps.android.baselib.model.ProductModel
import java.util.Calendar
import java.util.Date
import java.util.concurrent.TimeUnit

class PullNotificationsFragment : BaseFragment() {
    companion object {
        private const val TAG = "PullNoti-"
        private const val REQUEST_CODE = 201
        private const val PAGE_SIZE = 10
    }

    private var loading: Boolean = false
    private var refreshing: Boolean = false
    private lateinit var adapter: NotificationAdapter
    private lateinit var binding: FragmentPullNotificationsBinding
    private lateinit var communicator: FragmentCommunication
    private var inMainContainer: Boolean = false
    private lateinit var appDetailsProvider: AppDetailsProvider
    private var visible = false
    private var pendingUpdate: Boolean = false
    val viewCache: MutableMap<Int, View> = mutableMapOf()
    private var errorType = 2
    private var lastNotificationId = ""

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        AnalyticsLogger.log(TAG + "onCreateView")
        binding = DataBindingUtil.inflate(inflater, R.layout.fragment_pull_notifications, container, false)
        val layoutManager = PALinearLayoutManager(fragmentActivity)
        val view: View = binding.root
        communicator = fragmentActivity as FragmentCommunication
        appDetailsProvider =  AppDetailsProvider.getInstance()
        binding.k.layoutManager = layoutManager
        binding.k.setHasFixedSize(true)
        val dividerItemDecoration = DividerItemDecoration(binding.k.context, DividerItemDecoration.VERTICAL)
        val drawable = ContextCompat.getDrawable(fragmentActivity.baseContext, R.drawable.recylerview_gray_divider)
        dividerItemDecoration.setDrawable(drawable!!)
        binding.k.addItemDecoration(dividerItemDecoration)
        adapter = NotificationAdapter(fragmentActivity, { v: View, position: Int -> onNotificationClick(v, position) })
        lastNotificationId = ""
        binding.k.adapter = adapter
        if(adapter.itemCount == 0){
            fetchNotifications()
        }else{
            if (binding.j.visibility == View.VISIBLE) {
                binding.j.visibility = View.GONE
            }
            binding.k.visibility = View.VISIBLE
        }
        binding.k.addOnScrollListener(object : EndlessScrollListener(layoutManager) {
            override fun isLoading(): Boolean {
                return refreshing
            }

            override fun isLastPage(): Boolean {
                return loading
            }

            override fun loadMore() {
                adapter.showLoader()
                fetchNotifications()
            }

        })
        if (fragmentActivity.javaClass.simpleName == MainActivityContainer::class.java.simpleName || fragmentActivity.javaClass.simpleName == MainMenuTypeSeven::class.java.simpleName)
        {
            inMainContainer = true
        }
        binding.e.setOnClickListener { v->onRetryClick(v) }
        cartUtils.logScreenView(getString(R.string.source_screen_pull_notifications),activity)
        return view
    }

    private fun onNotificationClick(v: View, position: Int) {
        val notificationModel = adapter.getItem(position)
        if (notificationModel != null) handleNotificationClick(notificationModel)
    }

    private fun onRetryClick(v: View) {
        AnalyticsLogger.log(TAG + "error_screen_retry_btn")
        binding.g.visibility = View.GONE
        if (networkChecker.isConnected()) {
            if (errorType == 1) {
                if(inMainContainer) {
                    fragmentActivity.finish()
                }else {
                    communicator.onAction(fragmentActivity.getString(R.string.config_shop_home), "change_tab_to_home")
                }
            }else {
                binding.j.visibility = View.VISIBLE
                fetchNotifications()
            }
            errorType = 2
        }else {
            errorType = 2
            binding.j.visibility = View.GONE
            showStatus(-1, getString(R.string.check_internet))
        }
        v.startAnimation(animation)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        try {
            AnalyticsLogger.log(TAG + "onActivityResult" + "-requestCode-" + requestCode)
        } catch (e: Exception) {
            ErrorReportTask(fragmentActivity, e, ErrorConstants.reportType, ErrorConstants.reportSubtype, javaClass.simpleName).execute()
        }
    }

    override fun onResume() {
        AnalyticsLogger.log(TAG + "onResume")
        super.onResume()
    }

    fun fetchNotifications() {
        if (networkChecker.isConnected()) {
                loading = true
            NotificationsRequest(fragmentActivity.applicationContext, "")
                    .getNotifications(lastNotificationId)
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribeOn(Schedulers.io())
                    .subscribe(object : DisposableObserver<ArrayList<NotificationModel>>() {
                        override fun onNext(value: ArrayList<NotificationModel>) {
                            onNotificationsLoaded(value)
                        }

                        override fun onError(t: Throwable) {
                            loading = false
                            if (adapter.itemCount == 0) {
                                if (networkChecker.isConnected()) {
                                    showStatus(0, getString(R.string.base_url_failure))
                                } else {
                                    showStatus(-1, getString(R.string.check_internet))
                                }
                            } else {
                                adapter.hideLoader()
                            }
                        }

                        override fun onComplete() {
                        }
                    })
        } else {
            if (adapter.itemCount == 0) {
                showStatus(-1, getString(R.string.check_internet))
            } else {
                adapter.hideLoader()
            }
        }
    }

    private fun onNotificationsLoaded(value: ArrayList<NotificationModel>) {
        if (!TextUtils.isEmpty(lastNotificationId))
            adapter.hideLoader()
        else if (binding.j.visibility == View.VISIBLE)
            binding.j.visibility = View.GONE
        if (value.size > 0) {
            adapter.addItems(value)
            pendingUpdate = true
            val notificationModel = adapter.getItem(adapter.itemCount-1)
            val tempLastId =  notificationModel.notificationId
            if(TextUtils.isEmpty(lastNotificationId)) {
                if(visible || inMainContainer){
                    markAllSeen()
                }
            }
            lastNotificationId = tempLastId
        } else {
            if (adapter.itemCount > 0) {
                adapter.showFooterMessage()
            }
            refreshing = true
        }
        loading = false
        if (adapter.itemCount > 0) {
            binding.k.visibility = View.VISIBLE
        } else {
            showStatus(1, getString(R.string.no_notifications))
        }
    }

    private fun showStatus(errorType: Int, message: String) {
       this.errorType = errorType
        binding.j.visibility = View.GONE
        binding.g.visibility = View.VISIBLE
        if (!TextUtils.isEmpty(message)) {
            binding.h.text = message
        }
        if (errorType < 1) {
            binding.e.text = getString(R.string.tryagain)
            binding.i.visibility = View.INVISIBLE
        } else {
            binding.i.visibility = View.VISIBLE
            binding.e.text = getString(R.string.continue_shopping)
        }
    }


    private fun handleNotificationClick(notification: NotificationModel) {
        if (!TextUtils.isEmpty(notification.actionType)) {
            when (notification.actionType) {
                "collections" -> {
                    val currentIntent = Intent(fragmentActivity, ProductActivity::class.java)
                    currentIntent.putExtra("", notification.actionValue)
                    currentIntent.putExtra(getString(R.string.title),notification.title)
                    val categoryModel = CategoryModel()
                    categoryModel.setCategory_id(notification.actionValue)
                    categoryModel.setCategory_name(notification.title)
                    currentIntent.putExtra(getString(R.string.categorymodel), categoryModel)
                    startActivity(currentIntent)
                }
                "products" -> {
                    val intent = Intent(fragmentActivity, ProductDetailsActivity::class.java)
                    val product = ProductModel()
                    product.setProduct_id(notification.actionValue)
                    product.setTitle(notification.title)
                    intent.putExtra("TAG", product)
                    intent.putExtra("", 0)
                    startActivity(intent)
                }
                getString(R.string.external_webview) -> {
                    val uri = Uri.parse(notification.actionValue)
                    val builder = CustomTabsIntent.Builder()
                    builder.setToolbarColor(cartUtils.getToolbarColor())
                    builder.setShowTitle(true)
                    // set custom back arrow image
                    builder.setCloseButtonIcon(BitmapFactory.decodeResource(resources, R.drawable.back_arrow))
                    builder.a()
                    val customTabsIntent = builder.build()
                    customTabsIntent.launchUrl(fragmentActivity, uri)
                    fragmentActivity.overridePendingTransition(R.anim.shopify_right_in, R.anim.shopify_left_out);
                }
                "feature_link" -> {
                    if (!TextUtils.isEmpty(notification.actionValue)) {
                        val featureDataAsString = cartUtils.getFeatureData(notification.actionValue)
                        if (!TextUtils.isEmpty(featureDataAsString)) {
                            val jsonObject = JSONObject(featureDataAsString)
                            val appFeatureId = jsonObject.getString("app_feature_id")
                            val featureId = jsonObject.getString("feature_id")
                            val featureName = jsonObject.getString("feature_name")
                            inMainContainer = cartUtils.isMainContainerFeature(appFeatureId)
                            openFeature(jsonObject, featureId, appFeatureId, featureName)
                        }
                    }
                }
            }
        }
    }

    fun openFeature(jsonObject: JSONObject, featureId: String, appFeatureId: String, featureName: String) {
        try {
            when{
                getString(R.string.config_shop_more).equals(featureId,true) -> jsonObject.put("container_id", "7")
                getString(R.string.config_shop_profile).equals(featureId,true)-> jsonObject.put("container_id", "5")
                getString(R.string.config_shop_cart).equals(featureId,true)-> jsonObject.put("container_id", "2")
                getString(R.string.config_shop_categories).equals(featureId,true)-> jsonObject.put("container_id", "CONTAINER_CATEGORY")
                getString(R.string.config_shop_home).equals(featureId,true)-> jsonObject.put("container_id", "8")
                getString(R.string.config_shop_image_gallery).equals(featureId,true)-> jsonObject.put("container_id", "CONTAINER_IMAGES_GRID")
                "".equals(featureId,true)-> jsonObject.put("container_id", "31")
            }
            if (inMainContainer) {
                val bundle = Bundle()
                bundle.putString("app_details", appDetailsProvider.getAppDetails(fragmentActivity).toString())
                bundle.putString("feature_details", jsonObject.toString())
                bundle.putString("app_feature_id", appFeatureId)
                val newPage = Intent(fragmentActivity, MainActivityContainer::class.java)
                newPage.putExtra("feature_details", jsonObject.toString())
                fragmentActivity.startActivity(newPage)
            } else {
                val config = ConfigModel()
                communicator.onFeatureSelected(appFeatureId, "more_page", config)
            }
            featureAnalytics.sendFeatureLinkedEvent(
                    fragmentActivity, appFeatureId, featureName, getString(R.string.source_screen_pull_notifications)
            )
        } catch (e: Exception) {
        }
    }

    fun onVisible() {
        visible = true
        if (pendingUpdate) {
            markAllSeen()
        }
    }

    fun markAllSeen() {
        if (AppConfig.unreadNotificationCount != 0) {
            AppConfig.unreadNotificationCount = 0
            val intent = Intent("pull_notifications_update_broadcast")
            LocalBroadcastManager.getInstance(fragmentActivity).sendBroadcast(intent)
        }
        // save all notifications seen till now
        val d = Date()
        val c = Calendar.getInstance()
        c.time = d
        prefsEditor.putLong("last_visited_notification_id", TimeUnit.MILLISECONDS.toSeconds(c.timeInMillis))
        prefsEditor.commit()
    }


    override fun onDestroy() {
        super.onDestroy()
        visible = false
    }

    fun clearViews() {
        viewCache.clear()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        clearViews()
    }
}
