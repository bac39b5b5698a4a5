package ecommerce.plobalapps.preview.fragments

import android.content.Intent
import android.graphics.BitmapFactory
import android.net.Uri
import android.os.Bundle
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.AnimationUtils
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
import ecommerce.plobalapps.preview.cache.FragmentCommunication
import ecommerce.plobalapps.preview.databinding.FragmentPullNotificationsBinding
import ecommerce.plobalapps.shopify.common.PAEventLogger
import ecommerce.plobalapps.shopify.data.requests.NotificationsRequest
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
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
    private val disposables = CompositeDisposable()

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        AnalyticsLogger.log(TAG + "onCreateView")
        binding = DataBindingUtil.inflate(inflater, R.layout.fragment_pull_notifications, container, false)
        val layoutManager = PALinearLayoutManager(mActivity)
        val view: View = binding.root
        communicator = mActivity as FragmentCommunication
        appDetailsProvider =  AppDetailsProvider.getInstance()
        binding.notificationsList.layoutManager = layoutManager
        binding.notificationsList.setHasFixedSize(true)
        val dividerItemDecoration = DividerItemDecoration(binding.notificationsList.context, DividerItemDecoration.VERTICAL)
        val drawable = ContextCompat.getDrawable(mActivity.baseContext, R.drawable.recylerview_gray_divider)
        dividerItemDecoration.setDrawable(drawable!!)
        binding.notificationsList.addItemDecoration(dividerItemDecoration)
        adapter = NotificationAdapter(mActivity, { v: View, position: Int -> onNotificationClick(v, position) })
        lastNotificationId = ""
        binding.notificationsList.adapter = adapter
        if(adapter.itemCount == 0){
            fetchNotifications()
        }else{
            if (binding.progressBar.visibility == View.VISIBLE) {
                binding.progressBar.visibility = View.GONE
            }
            binding.notificationsList.visibility = View.VISIBLE
        }
        binding.notificationsList.addOnScrollListener(object : EndlessScrollListener(layoutManager) {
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
        if (mActivity.javaClass.simpleName == MainActivityContainer::class.java.simpleName || mActivity.javaClass.simpleName == MainMenuTypeSeven::class.java.simpleName)
        {
            inMainContainer = true
        }
        binding.retryButton.setOnClickListener { v->onRetryClick(v) }
        cartUtils.trackScreenView(getString(R.string.source_screen_pull_notifications),activity)
        return view
    }

    private fun onNotificationClick(v: View, position: Int) {
        val notificationModel = adapter.getItem(position)
        if (notificationModel != null) handleNotificationClick(notificationModel)
    }

    private fun onRetryClick(v: View) {
        AnalyticsLogger.log(TAG + "error_screen_retry_btn")
        binding.errorLayout.visibility = View.GONE
        if (networkUtils.isConnected()) {
            if (errorType == 1) {
                if(inMainContainer) {
                    mActivity.finish()
                }else {
                    communicator.openFeatureById(mActivity.getString(R.string.config_shop_home), "change_tab_to_home")
                }
            }else {
                binding.progressBar.visibility = View.VISIBLE
                fetchNotifications()
            }
            errorType = 2
        }else {
            errorType = 2
            binding.progressBar.visibility = View.GONE
            showStatus(-1, getString(R.string.check_internet))
        }
        v.startAnimation(AnimationUtils.loadAnimation(mActivity, R.anim.bounce))
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        try {
            AnalyticsLogger.log(TAG + "onActivityResult" + "-requestCode-" + requestCode)
        } catch (e: Exception) {
            ErrorReportTask(mActivity, e, ErrorConstants.ERROR_TYPE, ErrorConstants.ERROR_SUB_TYPE, javaClass.simpleName).execute()
        }
    }

    override fun onResume() {
        AnalyticsLogger.log(TAG + "onResume")
        super.onResume()
    }

    fun fetchNotifications() {
        if (networkUtils.isConnected()) {
                loading = true
            disposables.add(NotificationsRequest(mActivity.applicationContext, "")
                    .getNotifications(lastNotificationId)
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribeOn(Schedulers.io())
                    .subscribeWith(object : DisposableObserver<ArrayList<NotificationModel>>() {
                        override fun onNext(value: ArrayList<NotificationModel>) {
                            onNotificationsLoaded(value)
                        }

                        override fun onError(t: Throwable) {
                            loading = false
                            if (adapter.itemCount == 0) {
                                if (networkUtils.isConnected()) {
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
                    }))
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
        else if (binding.progressBar.visibility == View.VISIBLE)
            binding.progressBar.visibility = View.GONE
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
            binding.notificationsList.visibility = View.VISIBLE
        } else {
            showStatus(1, getString(R.string.no_notifications))
        }
    }

    private fun showStatus(errorType: Int, message: String) {
       this.errorType = errorType
        binding.progressBar.visibility = View.GONE
        binding.errorLayout.visibility = View.VISIBLE
        if (!TextUtils.isEmpty(message)) {
            binding.messageText.text = message
        }
        if (errorType < 1) {
            binding.retryButton.text = getString(R.string.tryagain)
            binding.errorImage.visibility = View.INVISIBLE
        } else {
            binding.errorImage.visibility = View.VISIBLE
            binding.retryButton.text = getString(R.string.continue_shopping)
        }
    }


    private fun handleNotificationClick(notification: NotificationModel) {
        if (!TextUtils.isEmpty(notification.actionType)) {
            when (notification.actionType) {
                "collections" -> {
                    val currentIntent = Intent(mActivity, ProductActivity::class.java)
                    currentIntent.putExtra("ID", notification.actionValue)
                    currentIntent.putExtra(getString(R.string.title),notification.title)
                    val categoryModel = CategoryModel()
                    categoryModel.setCategory_id(notification.actionValue)
                    categoryModel.setCategory_name(notification.title)
                    currentIntent.putExtra(getString(R.string.categorymodel), categoryModel)
                    startActivity(currentIntent)
                }
                "products" -> {
                    val intent = Intent(mActivity, ProductDetailsActivity::class.java)
                    val product = ProductModel()
                    product.setProduct_id(notification.actionValue)
                    product.setTitle(notification.title)
                    intent.putExtra("TAG", product)
                    intent.putExtra("ID", 0)
                    startActivity(intent)
                }
                getString(R.string.external_webview) -> {
                    val uri = Uri.parse(notification.actionValue)
                    val builder = CustomTabsIntent.Builder()
                    builder.setToolbarColor(cartUtils.getThemeColor())
                    builder.setShowTitle(true)
                    // set custom back arrow image
                    builder.setCloseButtonIcon(BitmapFactory.decodeResource(resources, R.drawable.back_arrow))
                    builder.enableUrlBarHiding()
                    val customTabsIntent = builder.build()
                    customTabsIntent.launchUrl(mActivity, uri)
                    mActivity.overridePendingTransition(R.anim.shopify_right_in, R.anim.shopify_left_out);
                }
                "feature_link" -> {
                    if (!TextUtils.isEmpty(notification.actionValue)) {
                        val featureDataAsString = cartUtils.getFeatureJson(notification.actionValue)
                        if (!TextUtils.isEmpty(featureDataAsString)) {
                            val jsonObject = JSONObject(featureDataAsString)
                            val appFeatureId = jsonObject.getString("app_feature_id")
                            val featureId = jsonObject.getString("feature_id")
                            val featureName = jsonObject.getString("feature_name")
                            inMainContainer = cartUtils.isContainerFeature(appFeatureId)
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
                bundle.putString("app_details", appDetailsProvider.getAppDetails(mActivity).toString())
                bundle.putString("feature_details", jsonObject.toString())
                bundle.putString("app_feature_id", appFeatureId)
                val newPage = Intent(mActivity, MainActivityContainer::class.java)
                newPage.putExtra("feature_details", jsonObject.toString())
                mActivity.startActivity(newPage)
            } else {
                val config = ConfigModel()
                communicator.openFeatureByAppFeatureId(appFeatureId, "more_page", config)
            }
            PAEventLogger.getInstance(mActivity).sendFeatureLinkedEvent(
                    mActivity, appFeatureId, featureName, getString(R.string.source_screen_pull_notifications)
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
        if (AppConfig.notificationCount != 0) {
            AppConfig.notificationCount = 0
            val intent = Intent("pull_notifications_update_broadcast")
            LocalBroadcastManager.getInstance(mActivity).sendBroadcast(intent)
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
        disposables.clear()
        clearViews()
    }
}
