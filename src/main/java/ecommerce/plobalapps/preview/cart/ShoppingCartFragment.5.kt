package ecommerce.plobalapps.preview.cart

import android.app.DatePickerDialog
import android.content.Intent
import android.graphics.Color
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.Message
import android.os.Messenger
import android.text.Editable
import android.text.Html
import android.text.TextUtils
import android.text.TextWatcher
import android.text.method.LinkMovementMethod
import android.view.MotionEvent
import android.view.View
import android.widget.CompoundButton
import android.widget.DatePicker
import android.widget.LinearLayout
import android.widget.TextView
import androidx.activity.result.ActivityResultLauncher
import com.shopify.buy3.Storefront
import ecommerce.plobalapps.preview.R
import ecommerce.plobalapps.preview.cache.AppDetailsProvider
import ecommerce.plobalapps.preview.databinding.CartFooterBinding
import ecommerce.plobalapps.preview.databinding.CartLocalDeliveryBinding
import ecommerce.plobalapps.preview.databinding.CartTotalsAdapter
import ecommerce.plobalapps.preview.databinding.FragmentCartBinding
import ecommerce.plobalapps.preview.fragments.AttributesDialogFragment
import ecommerce.plobalapps.preview.fragments.BaseFragment
import plobalapps.android.baselib.helper.CartHelper
import plobalapps.android.baselib.model.IntegrationsModel
import plobalapps.android.baselib.model.LocalCart
import plobalapps.android.baselib.model.ShoppingCartItem
import plobalapps.android.baselib.model.integrations.CartLocalDeliveryModel
import plobalapps.android.ui.databinding.UiCheckboxBinding
import plobalapps.android.ui.databinding.UiMaterialMidTextBinding
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.GregorianCalendar
import java.util.Locale

class ShoppingCartFragment : BaseFragment(), View.OnClickListener, ShoppingCartListener {
    private var cartItems = ArrayList<ShoppingCartItem>()
    private lateinit var mCartItemListAdapter: CartItemListAdapter
    private var orderAttributes = HashMap<String, String>()
    private var paymentAmount = 0f
    private var integrationIds = ArrayList<String>()
    private var integrations: ArrayList<IntegrationsModel>? = null
    private var actionCalls: HashMap<String, String>? = null
    private var checkedStates: HashMap<String, Boolean>? = null
    private var metafieldIdentifiers = ArrayList<Storefront.HasMetafieldsIdentifier>()
    private var cartReady = false
    private var cartDataBuilder: AppDetailsProvider? = null
    private var couponApplied = false

    private var loginResultLauncher: ActivityResultLauncher<Intent>? = null
    private var checkoutResultLauncher: ActivityResultLauncher<Intent>? = null


    private lateinit var shoppingCartPageViewModel: ShoppingCartPageViewModel
    private var messenger: Messenger? = null
    private var localCart: LocalCart? = null

    private lateinit var fragmentCartBinding: FragmentCartBinding
    private lateinit var cartActionHandler: CartFooterBinding

    /**
     * Only codes 10 and 43 are acted on. Other messages are ignored.
     */
    inner class CartHandler : Handler() {
        override fun handleMessage(msg: Message) {
            when (msg.what) {
                10 -> {
                    onWishlistMessage(msg)
                }

                43 -> {
                    handleWishlistResult(msg)
                }
            }
        }
    }

    private fun showDatePicker(finalStr: String?, cartLocalDeliveryBinding:CartLocalDeliveryBinding,cartLocalDeliveryModel: CartLocalDeliveryModel, integrationViewBinding: CartTotalsAdapter,integrationsModel: IntegrationsModel) {
        val calendar = Calendar.getInstance()
        var minYear = calendar[Calendar.YEAR]
        var minMonth = calendar[Calendar.MONTH]
        var minDay = calendar[Calendar.DAY_OF_MONTH]
        if (!TextUtils.isEmpty(finalStr)) {
            try {
                val dateStr = finalStr!!.split("/".toRegex()).toTypedArray()
                // A string that does not split into exactly three parts leaves today as the
                // initial date. A parse failure after the year is read keeps that year with
                // today's month and day.
                if (dateStr.size == 3) {
                    minYear = dateStr[0].toInt()
                    // The stored month is 1-based and Calendar months are 0-based, so a stored 3
                    // opens the picker on index 2.
                    minMonth = dateStr[1].toInt() - 1
                    minDay = dateStr[2].toInt()
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
        val datePickerDialog = DatePickerDialog(fragmentActivity, { view: DatePicker?, year: Int, monthOfYear: Int, dayOfMonth: Int ->
            val cal = GregorianCalendar(Locale("en"))
            cal.set(view!!.year, view.month, view.dayOfMonth)
            val monthNameStr = SimpleDateFormat("MMM", Locale.ENGLISH).format(cal.time).toString()
            // This is the same year/month/day form, with a 1-based month, that is parsed above, so
            // a saved selection reopens on the same day.
            var dateColor = "$year/${monthOfYear + 1}/${dayOfMonth}"
            // Picking the same date again changes nothing, so a time already chosen for that date
            // survives.
            if (TextUtils.isEmpty(cartLocalDeliveryModel.selected_display_date) || cartLocalDeliveryModel.selected_display_date !=
                dateColor
            ) {
                var finalDateStr = SimpleDateFormat("EEE", Locale.ENGLISH).format(cal.time)
                // The weekday and month names use the English locale whatever the device language,
                // and the string ends in a space.
                finalDateStr += " $monthNameStr $dayOfMonth $year "
                cartLocalDeliveryBinding.editText.setText(dateColor)
                cartLocalDeliveryModel.selected_date = finalDateStr
                cartLocalDeliveryModel.selected_display_date = dateColor
                // The observer is registered before the update is requested, so the progress bar
                // follows the load this update starts.
                observeCartLoad(integrationViewBinding,cartLocalDeliveryBinding)
                shoppingCartPageViewModel.updateIntegration(integrationsModel)
                // A new date invalidates the earlier time. The time field is disabled and loses
                // its icon, and the chosen time, its order attribute and the cached time list are
                // all cleared.
                cartLocalDeliveryBinding.secondEditText.setCompoundDrawablesWithIntrinsicBounds(
                    0,
                    0, 0, 0
                )
                cartLocalDeliveryBinding.secondEditText.isEnabled = false
                cartLocalDeliveryModel.selected_time = ""
                if (orderAttributes.containsKey(integrationsModel.id)) {
                    orderAttributes.remove(integrationsModel.id)
                }
                integrationsModel.value = ""
                if (cartLocalDeliveryModel.timeListArrayList != null && cartLocalDeliveryModel.timeListArrayList!!.size > 0) {
                    cartLocalDeliveryModel.timeListArrayList!!.clear()
                }
            }
        }, minYear, minMonth, minDay)
        val dp = datePickerDialog.datePicker
        // One second before now keeps today selectable while blocking earlier days.
        dp.minDate = System.currentTimeMillis() - 1000
        datePickerDialog.show()
    }

    private fun handleWishlistResult(msg: Message) {
        try {
            val bn = msg.data
            val res_status = bn.getBoolean("REQUEST_STATUS")
            // A missing REQUEST_STATUS reads as false, so no message is shown. After a successful
            // request, an ID other than -1 shows the remove text and -1 shows the adding text.
            if (res_status) {
                val item_id = bn.getInt("ID")
                if (item_id != -1) {
                    showMessage(resources.getString(R.string.remove_from_wishlist))
                } else {
                    showMessage(resources.getString(R.string.adding_to_wishlist))
                }
            }
        } catch (e : Exception) {
            e.printStackTrace()
        }
    }


    private fun observeCartLoad(footerAdapter:CartTotalsAdapter,localDeliveryBinding: CartLocalDeliveryBinding) {
        shoppingCartPageViewModel.loadState().observe(viewLifecycleOwner) { data ->
            when(data.status){
                Status.SUCCESS -> {
                    localDeliveryBinding.progressBar.visibility = View.GONE
                    onOptionSelected(footerAdapter)
                }
                Status.LOADING -> {
                    localDeliveryBinding.progressBar.visibility = View.VISIBLE
                }
                Status.ERROR -> {
                    localDeliveryBinding.progressBar.visibility = View.GONE
                    // When cartLoadState.isFlag is set, an error is handled like a success.
                    // Otherwise a non-empty message is shown.
                    if (cartLoadState.isFlag) {
                        onOptionSelected(footerAdapter)
                    } else if (data.message!!.isNotEmpty()) {
                        showMessage(data.message!!)
                    }
                }
                else -> {}
            }
        }
    }

    private fun updateCheckoutButton() {
        // The checkout button is shown only when every entry is true. A null or empty map leaves
        // its visibility as it was. The loading views are hidden in either case.
        if (checkedStates != null && checkedStates!!.size > 0) {
            var createflag = true
            for ((_, value) in checkedStates!!) {
                if (!value) {
                    createflag = false
                    break
                }
            }
            hideCartLoading()


            fragmentCartBinding.checkoutButton.run {
                visibility = if (createflag) {
                    View.VISIBLE
                } else {
                    View.GONE
                }
            }
        } else {
            hideCartLoading()
        }
    }

    private fun openAttributesDialog(source: String) {
        val attributesDialogFragment = AttributesDialogFragment()
        val attributesDialogFragmentBundle = Bundle()
        if (orderAttributes.size != 0) {
            attributesDialogFragmentBundle.putSerializable("order_attributes", orderAttributes)
        }
        attributesDialogFragmentBundle.putString(
            "source_screen",
            fragmentActivity.getString(R.string.tag_analytics_cart)
        )
        // actionCalls must be non-null here. The hooks go to the dialog only when they contain
        // setCheckoutBehaviourWithAddress.
        if (actionCalls!!.containsKey("setCheckoutBehaviourWithAddress")) {
            attributesDialogFragmentBundle.putSerializable("hooks", actionCalls)
        }
        if (integrations != null && integrations!!.size > 0) {
            attributesDialogFragmentBundle.putSerializable(
                fragmentActivity.getString(R.string.integrations),
                integrations
            )
        }
        // The cart always opens the dialog with the buy-now flag set to false.
        attributesDialogFragmentBundle.putBoolean(
            fragmentActivity.getString(R.string.tag_is_from_buy_now),
            false
        )
        attributesDialogFragmentBundle.putFloat("payment_amount", paymentAmount)
        // The caller's source is stored under the is_user_loged_in key.
        attributesDialogFragmentBundle.putString(
            fragmentActivity.getString(R.string.is_user_loged_in),
            source
        )
        attributesDialogFragment.arguments = attributesDialogFragmentBundle
        attributesDialogFragment.show(
            fragmentActivity.supportFragmentManager,
            attributesDialogFragment.tag
        )
    }

    /**
     * This hides the cart content and footer. showCartLoading shows both and clears the footer
     * background.
     */
    private fun hideCartLoading(){
        fragmentCartBinding.cartContent.visibility = View.GONE
        fragmentCartBinding.footer.root.visibility = View.GONE
    }

    private fun showCartLoading(){
        fragmentCartBinding.cartContent.visibility = View.VISIBLE
        fragmentCartBinding.footer.root.visibility = View.VISIBLE
        fragmentCartBinding.footer.root.setBackgroundColor(Color.TRANSPARENT)
    }


    private fun renderIntegrationCheckbox(uiCheckboxBinding: UiCheckboxBinding, integrationsModel: IntegrationsModel) {
        uiCheckboxBinding.label.run {
            text = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                Html.fromHtml(integrationsModel.label, Html.FROM_HTML_MODE_LEGACY)
            } else {
                Html.fromHtml(integrationsModel.label)
            }
            // LinkMovementMethod makes links in the HTML label tappable.
            movementMethod = LinkMovementMethod.getInstance()
        }
        uiCheckboxBinding.checkBox.run {
            // The box is checked before its listener is attached, so restoring a saved value does
            // not run the checked-change handler or touch orderAttributes.
            if (!TextUtils.isEmpty(integrationsModel.value)) {
                isChecked = true
            }
            this.setOnCheckedChangeListener { buttonView, isChecked -> onIntegrationCheckedChanged(integrationsModel,buttonView,isChecked) }
        }
        // Toggling the box from the label fires the same checked-change handler.
        uiCheckboxBinding.label.setOnClickListener { onIntegrationCheckedChanged(uiCheckboxBinding) }
    }

    /**
     * Checking stores default_values in both the model and orderAttributes. With no default, the
     * attribute is dropped and the value becomes "DO_NOT_TRACK", which is non-empty, so a later
     * render still shows the box checked. Unchecking drops the attribute and empties the value.
     */
    private fun onIntegrationCheckedChanged(
        integrationsModel: IntegrationsModel,
        buttonView: CompoundButton?,
        isChecked: Boolean
    ) {
        if (isChecked) {
            if (!TextUtils.isEmpty(integrationsModel.default_values)) {
                integrationsModel.value = integrationsModel.default_values
                orderAttributes[integrationsModel.id] = integrationsModel.default_values
            } else {
                if (orderAttributes.containsKey(integrationsModel.id)) {
                    orderAttributes.remove(integrationsModel.id)
                }
                integrationsModel.value = "DO_NOT_TRACK"
            }
        } else {
            if (orderAttributes.containsKey(integrationsModel.id)) {
                orderAttributes.remove(integrationsModel.id)
            }
            integrationsModel.value = ""
        }
    }

    // Tapping the label toggles the checkbox
    private fun onIntegrationCheckedChanged(
        uiCheckboxBinding: UiCheckboxBinding
    ) {
        uiCheckboxBinding.checkBox.run {
            isChecked = !isChecked
        }
    }


    private fun bindTextIntegration(uiMaterialMidTextBinding: UiMaterialMidTextBinding, model: IntegrationsModel) {
        uiMaterialMidTextBinding.editText.hint = model.label
        uiMaterialMidTextBinding.editText.setText(model.value)
        uiMaterialMidTextBinding.editText.addTextChangedListener(object :TextWatcher{
            override fun beforeTextChanged(
                s: CharSequence?,
                start: Int,
                count: Int,
                after: Int
            ) {

            }

            override fun onTextChanged(
                s: CharSequence?,
                start: Int,
                before: Int,
                count: Int
            ) {

            }

            // Every edit is written straight into model.value, so the model always holds the
            // field's current text.
            override fun afterTextChanged(s: Editable?) {
                model.value = "${s}"
            }
        })

        //fix for edittext in scrollview
        uiMaterialMidTextBinding.editText.setOnTouchListener(object :View.OnTouchListener{
            override fun onTouch(view: View?, motionEvent: MotionEvent): Boolean {
                // While focused, the field stops the parent from intercepting touches, so it
                // scrolls its own text. A scroll action hands control back and consumes the event.
                // Returning false lets the field handle the touch normally.
                if (uiMaterialMidTextBinding.editText.hasFocus()) {
                    view!!.parent.requestDisallowInterceptTouchEvent(true)
                    when (motionEvent.action and MotionEvent.ACTION_MASK) {
                        MotionEvent.ACTION_SCROLL -> {
                            view.parent.requestDisallowInterceptTouchEvent(false)
                            return true
                        }
                    }
                }
                return false
            }
        })
    }

    private fun createIntegrationView(integrationsModel: IntegrationsModel): View {
        val tv = TextView(fragmentActivity)
        val lp = LinearLayout.LayoutParams(
            LinearLayout.LayoutParams.WRAP_CONTENT,
            LinearLayout.LayoutParams.WRAP_CONTENT
        )
        val margin =
            resources.getDimension(R.dimen.top_margin_10).toInt()
        lp.setMargins(margin, margin, margin, margin)
        tv.layoutParams = lp
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            tv.text = Html.fromHtml(integrationsModel.label, Html.FROM_HTML_MODE_LEGACY)
        } else {
            tv.text = Html.fromHtml(integrationsModel.label)
        }
        // detailsObject must hold an Int. A count of zero or less shows the whole label with no
        // view-more expander.
        val count = integrationsModel.detailsObject as Int
        if (count > 0) {
            val textExpander = TextExpander(requireContext())
            val keyToBeAdded = fragmentActivity.getString(R.string.view_more)
            textExpander.setExpandableText(
                tv,
                count,
                keyToBeAdded,
                integrationsModel.label,
                count
            )
        }
        return tv
    }

    fun showErrorState(message: String, actionButton: String) {
        // Nothing is drawn once the fragment is detached. The other state groups are hidden so
        // only the error container shows.
        if (isAdded) {
            try {
                fragmentCartBinding.errorGroup.visibility = View.GONE
                fragmentCartBinding.emptyGroup.visibility = View.GONE
                fragmentCartBinding.loadingGroup.visibility = View.GONE
                fragmentCartBinding.contentGroup.visibility = View.GONE
                fragmentCartBinding.retryGroup.visibility = View.GONE
                fragmentCartBinding.errorContainer.visibility = View.VISIBLE
                fragmentCartBinding.errorLayout.errorButton.text = actionButton
                fragmentCartBinding.errorLayout.errorMessage.text = message
                // The branch depends on the button text. The continue-shopping action empties both
                // the list and the stored local cart.
                if (actionButton == fragmentActivity.getString(R.string.continue_shopping)) {
                    cartItems.clear()
                    CartHelper.clear(localCart)
                    mCartItemListAdapter.notifyDataSetChanged()
                    if ("bag".contains("cart", true)) {
                        fragmentCartBinding.errorLayout.errorImage.setImageResource(R.drawable.new_error_empty_cart_1)
                    } else {
                        fragmentCartBinding.errorLayout.errorImage.setImageResource(R.drawable.new_error_empty_cart)
                    }
                } else {
                    fragmentCartBinding.errorLayout.errorImage.setImageResource(R.drawable.new_error_arrow)
                }
                // The button label is passed along so the click handler can tell which action was
                // offered.
                fragmentCartBinding.errorLayout.errorButton.setOnClickListener { onErrorActionClick(actionButton, it) }
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }
}
