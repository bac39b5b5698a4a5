/*
 * Shows a category's filter list in a bottom sheet and reports the user's choice through
 * ResultListener. onCreateView reads the arguments and calls requestFilters, which asks the
 * hosting activity for the list using request code 33 and a Messenger. ResponseHandler receives
 * the reply, replaces filters, copies the argument selections back in with syncSelections, and
 * builds the adapter. The adapter callback edits each filter's selectedValues and
 * values_selected_count, and updateButtons styles the two buttons from those counts. Close
 * restores the argument selections, clear-all resets everything and sends a result, and apply
 * sends the current list.
 */
package ecommerce.plobalapps.preview.filter

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.os.Message
import android.os.Messenger
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.widget.AppCompatImageView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.bottomsheet.BottomSheetBehavior
import ecommerce.plobalapps.preview.R
import ecommerce.plobalapps.preview.ViewIds
import ecommerce.plobalapps.preview.activities.BaseActivity
import ecommerce.plobalapps.preview.cache.AppDetailsProvider
import ecommerce.plobalapps.preview.fragments.BaseBottomSheetFragment
import ecommerce.plobalapps.preview.fragments.NetworkUtils
import plobalapps.android.baselib.customView.DotProgressBar
import plobalapps.android.baselib.model.CategoryModel
import plobalapps.android.baselib.model.FilterModel
import plobalapps.android.baselib.model.FilterValueModel
import plobalapps.android.baselib.model.IntegrationsModel
import plobalapps.android.baselib.utils.ErrorConstants
import plobalapps.android.baselib.utils.ErrorReportTask

class FilterBottomSheet : BaseBottomSheetFragment() {

    // ------------ Views ------------
    private lateinit var filterRecycler: RecyclerView   // set in onCreateView
    private lateinit var buttonLayout: LinearLayout     // set in onCreateView
    private var transparentView: View? = null
    private var dotProgressBar: DotProgressBar? = null
    private var noFilterText: TextView? = null
    private lateinit var filterAdapter: FilterAdapter

    // ------------ Model/state ------------
    private lateinit var categoryModel: CategoryModel
    private var integrationsModel: IntegrationsModel? = null
    /**
     * Starts empty rather than null so the first requestFilters call goes ahead. It is replaced by
     * the list in the response, and can become null if the reply bundle lacks that key.
     */
    private var filters: ArrayList<FilterModel>? = ArrayList()
    /**
     * Holds the selections the sheet was opened with, each rebuilt as a new FilterModel from the
     * argument. syncSelections reapplies it, and it is cleared once the sheet closes or is
     * cleared.
     */
    private var initialFilters: ArrayList<FilterModel>? = ArrayList()   // filters passed in the arguments
    /**
     * True when any argument filter had at least one selected value. This keeps the secondary
     * button enabled and highlighted even after the user unchecks everything.
     */
    private var hasSelection: Boolean = false
    private var sortOrder: String = ""
    private var keywords: String = ""

    // ------------ Messaging ------------
    private var messenger: Messenger? = null

    // ------------ Result callback ------------
    interface ResultListener {
        fun onResult(resultCode: Int, data: Intent?)
    }
    private var resultListener: ResultListener? = null

    fun setResultListener(listener: ResultListener) {
        resultListener = listener
    }

    /**
     * The no-argument Handler binds to the looper of the thread that creates it. It is created in
     * onCreateView, so it uses that thread's looper.
     */
    inner class ResponseHandler : Handler() {
        override fun handleMessage(msg: Message) {
            // Matches the request code sent by requestFilters. Other message codes are ignored.
            if (msg.what == 33) {
                handleResponse(msg)
            }
        }

        private fun handleResponse(message: Message) {
            try {
                val b = message.data
                if (b.getBoolean("REQUEST_STATUS")) {
                    // success
                    setLoadingVisibility(View.GONE, false)
                    // Only a reply tagged with the list string replaces filters. Any other
                    // successful reply just hides the loader.
                    if (b.getString("TAG").equals(getString(R.string.list), ignoreCase = true)) {
                        filters = b.getParcelableArrayList(getString(R.string.list))
                        // Must run before setupAdapter so the adapter is built with the restored
                        // check states.
                        syncSelections()  // restore the selections passed in the arguments
                        setupAdapter()
                    }
                } else {
                    // A failed request switches to the empty state: the overlay and no-filter text
                    // show and the buttons hide.
                    setLoadingVisibility(View.GONE, true)
                }
            } catch (ex: Exception) {
                // Any exception while reading the reply also shows the empty state and is
                // reported.
                setLoadingVisibility(View.GONE, true)
                ErrorReportTask(context, ex, ErrorConstants.ERROR_TYPE, ErrorConstants.ERROR_SUB_TYPE, javaClass.simpleName).execute()
            }
        }
    }

    // ------------ Cached view lookup ------------
    fun getCachedView(id: Int): View? =
        viewCache[id] ?: view?.findViewById<View>(id)?.also { viewCache[id] = it }
    /**
     * Filled lazily by getCachedView: a miss searches the current root view and stores the hit.
     * Null lookups are not stored, so they are searched again next time.
     */
    val viewCache:MutableMap<Int,View> = mutableMapOf()


    open fun clearViewCache() { viewCache.clear() }

    override fun onDestroyView() {
        super.onDestroyView()
        // Dropping cached views here stops a later view hierarchy from receiving views that belong
        // to the destroyed one.
        clearViewCache()
    }

    /**
     * With noFilters set, the overlay and message are forced visible whatever vis is, and the
     * buttons hide. Otherwise vis applies to both the overlay and the progress bar, and the
     * buttons show. For example, (GONE, true) hides only the dots and leaves the message on
     * screen.
     */
    private fun setLoadingVisibility(vis: Int = View.GONE, noFilters: Boolean = false) {
        if (noFilters) {
            transparentView?.visibility = View.VISIBLE
            noFilterText?.visibility = View.VISIBLE
            dotProgressBar?.visibility = vis
            buttonLayout.visibility = View.GONE
        } else {
            transparentView?.visibility = vis
            dotProgressBar?.visibility = vis
            buttonLayout.visibility = View.VISIBLE
        }
    }

    override fun onStart() {
        super.onStart()
        val bottomSheetDialog = dialog
        if (bottomSheetDialog != null) {
            val delayedBottomSheetView = bottomSheetDialog.findViewById<View>(R.id.design_bottom_sheet)
            // The sheet container is found by the Material bottom-sheet id so its behavior can be
            // driven directly.
            val bottomSheetBehavior = BottomSheetBehavior.from(delayedBottomSheetView)

            delayedBottomSheetView.setBackgroundColor(ContextCompat.getColor(requireContext(), R.color.transparent))
            // Opens fully expanded, so the whole filter list is visible without dragging.
            bottomSheetBehavior.state = BottomSheetBehavior.STATE_EXPANDED
        }
    }

    /**
     * Replies come back to messenger, so this only works after onCreateView has created it.
     */
    fun sendToActivity(what: Int, bundle: Bundle?) {
        val parent = activity as BaseActivity?
        parent?.sendRequest(what, bundle, messenger)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val root = inflater.inflate(R.layout.filter_bottomsheet, container, false)

        val bundle = arguments

        transparentView = root.findViewById(R.id.viewTrans)
        dotProgressBar = root.findViewById(R.id.pbDot)
        noFilterText = root.findViewById(R.id.tvNoFilter)

        // Handler
        messenger = Messenger(ResponseHandler())

        // This RecyclerView gets its adapter only when a non-empty list arrives.
        filterRecycler = root.findViewById(R.id.elCategory)
        buttonLayout = root.findViewById(R.id.linButtons)

        // Init recycler
        filterRecycler.layoutManager = LinearLayoutManager(context)

        // Args
        readArguments(bundle)
        return root
    }



    private fun readArguments(bundle: Bundle?) {
        initialFilters?.clear()
        if (bundle != null) {
            // Falls back to an empty CategoryModel when the argument is missing.
            categoryModel = bundle.getParcelable<CategoryModel>(getString(R.string.categorymodel)) ?: CategoryModel()
            integrationsModel = bundle.getSerializable(getString(R.string.integrations)) as? IntegrationsModel
            sortOrder = bundle.getString("sort_order", "")
            keywords = bundle.getString(getString(R.string.keywords), "")
            // The argument key here is a literal "filters", not a string resource.
            initialFilters = bundle.getParcelableArrayList<FilterModel>("filters")?.map { m -> FilterModel(m) }?.toCollection(ArrayList())
            hasSelection = initialFilters?.any { it.selectedValues.size > 0 } == true
        }
        // Runs whether or not arguments were present, so every new view triggers a fetch unless
        // filters is already filled.
        requestFilters()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // When this first runs, filters is still empty, so the primary button starts disabled and
        // the secondary one is enabled only if hasSelection.
        bindClickListeners(view)
    }

    // --------------------------- Button helpers ---------------------------

    private fun bindClickListeners(root: View) {
        root.findViewById<AppCompatImageView>(R.id.ivClose).setOnClickListener { onCloseClicked(it) }
        root.findViewById<TextView>(R.id.tvClearAll).setOnClickListener { onClearAllClicked(it) }
        root.findViewById<TextView>(R.id.tvApply).setOnClickListener { onApplyClicked(it) }
        updateButtons()
    }

    private fun onCloseClicked(v: View) {
        syncSelections()             // restore the selections passed in the arguments
        // Puts the opening selections back onto the shared filter objects and refreshes the list.
        // Clearing initialFilters afterwards makes any later syncSelections a no-op.
        if (::filterAdapter.isInitialized) filterAdapter.updateFilters(filters!!)
        initialFilters?.clear()
        dismissSheet()
    }

    private fun onClearAllClicked(v: View) {
        clearAllFilters()          // resets counts and notifies
    }

    /**
     * finishWithResult delivers the current list, or a cancel, before the sheet closes.
     */
    private fun onApplyClicked(v: View) {
        finishWithResult()
        dismissSheet()
    }

    // ------------------------------- Sync -------------------------------

    private fun syncSelections() {
        // Pairs filters by id, so filters missing from the arguments keep their state. A value is
        // checked only if the argument's matching filter has a checked value with the same label.
        initialFilters?.forEach { f ->
            filters?.firstOrNull { it.id == f.id }?.let { current ->
                current.selectedValues.clear()
                current.selectedValues.addAll(f.selectedValues)
                current.values_selected_count = f.values_selected_count
                current.values?.forEach { v ->
                    v.setChecked(f.values.any { it.label == v.label && it.checked })
                }
            }
        }
    }

    // --------------------------- Filters flow ---------------------------

    private fun clearAllFilters() {
        // Reset counts + flags
        filters?.forEach { fm ->
            fm.selectedValues.clear()
            // Counts drive updateButtons, so they are zeroed together with the lists.
            fm.values_selected_count = 0
            fm.values?.forEach { it.setChecked(false) }

        }
        if (::filterAdapter.isInitialized) filterAdapter.notifyDataSetChanged()
        initialFilters?.clear()
        // Passing true forces a result even when filters is null, so the caller still hears about
        // the cleared state.
        finishWithResult(true)

    }

    // ---------- UI ----------
    private fun updateButtons() {
        // Reads the counts, not selectedValues, so both must be kept in step.
        val hasFilters = filters?.any { it.values_selected_count > 0 } == true

        // Each pair is a background drawable and a text color, chosen for the active or inactive
        // state.
        val (lBg, lTxt) = if (hasFilters) R.drawable.green_rectangle_1_border_corner_radius to R.color.white
        else R.drawable.gray_rectangle_corner_radius to R.color.gray

        val (clBg, clTxt) = if (hasFilters) R.drawable.rectangle_theme_border_corner_radius to R.color.black
        else R.drawable.gray_rectangle_corner_radius to R.color.gray

        (getCachedView(ViewIds.CommonViewIds.primaryButton) as TextView).let {
            it.isEnabled = hasFilters
            it.background = ContextCompat.getDrawable(it.context, lBg)
            it.setTextColor(ContextCompat.getColor(it.context, lTxt))
        }

        (getCachedView(ViewIds.CommonViewIds.secondaryButton) as TextView).let {
            // The secondary button stays usable when the sheet opened with selections, so they can
            // still be cleared after everything is unchecked.
            val enabled = hasFilters || hasSelection
            it.isEnabled = enabled
            it.background = ContextCompat.getDrawable(it.context, clBg)
            it.setTextColor(ContextCompat.getColor(it.context, clTxt))
        }

        // Filters were selected before opening, but none is selected now
        if (hasSelection && !hasFilters) {
            (getCachedView(ViewIds.CommonViewIds.secondaryButton) as TextView).background =
                ContextCompat.getDrawable(requireContext(), R.drawable.green_rectangle_1_border_corner_radius)
            (getCachedView(ViewIds.CommonViewIds.secondaryButton) as TextView).setTextColor(ContextCompat.getColor(requireContext(), R.color.white))
        }
    }

    private fun finishWithResult(hasResult: Boolean = false) {

        // Whenever filters is non-null, a result is sent whatever hasResult says. hasResult only
        // chooses between sending and cancelling when filters is null.
        if (filters != null) {
            sendResult()
        } else {
            if (hasResult) {
                sendResult()
            } else {
                resultListener?.onResult(Activity.RESULT_CANCELED, Intent())
            }
        }
        dismissSheet()
    }

    private fun sendResult() {
        // When offline, no result is delivered at all, not even a cancel. Only a message is shown.
        if (NetworkUtils.isNetworkAvailable()) {
            val data = Intent()
            data.putExtra(getString(R.string.list), filters)
            // The sort order is echoed back only when one was passed in.
            if (!TextUtils.isEmpty(sortOrder)) data.putExtra("sort_order", sortOrder)
            resultListener?.onResult(Activity.RESULT_OK, data)
        } else {
            showMessage(getString(R.string.check_internet))
        }
    }

    // --------------------------- Data fetch ---------------------------

    private fun requestFilters() {
        // An already-loaded list is reused, and no loader is shown.
        if (filters != null && filters!!.size != 0) return
        val b = Bundle()
        b.putString("app_details", AppDetailsProvider.getInstance().getAppDetails(context).toString())
        b.putParcelable(getString(R.string.categorymodel), categoryModel)
        if (!TextUtils.isEmpty(keywords)) b.putString(getString(R.string.keywords), keywords)
        if (integrationsModel != null) b.putSerializable(getString(R.string.integrations), integrationsModel)
        sendToActivity(33, b)
        // The overlay and dots stay up until ResponseHandler hides them.
        setLoadingVisibility(View.VISIBLE, false)
    }

    // ----------------------------- Adapter -----------------------------

    fun setupAdapter() {
        // With an empty or null list no adapter is made, which is why other callers check
        // isInitialized.
        if (filters.isNullOrEmpty()) return
        filterAdapter = FilterAdapter(requireContext(), integrationsModel, filters!!) { parent, value, isChecked, isValue ->
            if (isChecked) {
                // Null arguments are replaced with empty models so addSelectedValue always gets
                // non-null input.
                addSelectedValue(parent ?: FilterModel(), value ?: FilterValueModel())
                // On this path isValue alone decides whether the buttons refresh.
                if (isValue) updateButtons()
            } else {
                value?.let {
                    if (value.checked) {

                        // The list and the count change only when the value is actually added, so
                        // repeated callbacks cannot double-count it.
                        if (parent != null && parent.selectedValues?.contains(value) == false) {
                            parent.selectedValues.add(value)
                            parent.values_selected_count = parent.values_selected_count + 1
                        }
                    } else {
                        // The count drops only when remove really found the value.
                        if (parent?.selectedValues?.remove(value) == true) {
                            parent.values_selected_count = parent.values_selected_count - 1
                        }
                    }

                }
                updateButtons()
            }
        }
        filterRecycler.adapter = filterAdapter
    }

    private fun addSelectedValue(parent: FilterModel, value: FilterValueModel) {
        // Looks the parent up by id in filters. A parent whose id matches no loaded filter leaves
        // everything unchanged.
        filters!!.firstOrNull { it.id == parent.id }?.let { pm ->
            val sv = pm.selectedValues
            if (sv != null) {
                // Clearing first leaves at most this one value in the list, so each filter keeps a
                // single selection.
                if (sv.isNotEmpty()) sv.clear()
                sv.add(0, value)
            }
            pm.values_selected_count = if (sv != null) sv.size + 1 else 0
        }
    }

}
