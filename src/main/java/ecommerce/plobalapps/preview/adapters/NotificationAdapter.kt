/*
 * Shows a paged list of notifications in a RecyclerView, ending in an optional footer row that is
 * either a loading indicator or an end-of-list message. The footer has no separate storage.
 * showLoader and showFooterMessage set a flag and append a placeholder NotificationModel, and
 * getItemViewType treats the last position as the footer while a flag is on. hideLoader clears the
 * loader flag and drops the last row, so callers need to hide the loader before adding the next
 * page. Row taps go through the companion onItemClick to the RecyclerViewClickListener passed to
 * the constructor.
 */
package ecommerce.plobalapps.preview.adapters

import android.content.Context
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView
import ecommerce.plobalapps.preview.R
import ecommerce.plobalapps.preview.ViewIds
import ecommerce.plobalapps.preview.cache.AnalyticsTracker
import plobalapps.android.baselib.NotificationModel
import plobalapps.android.baselib.customView.DotProgressBar
import plobalapps.android.baselib.listeners.RecyclerViewClickListener
import plobalapps.android.baselib.utils.CurrencyFormatter
import plobalapps.android.baselib.utils.TimeFormatter

class NotificationAdapter(private val context: Context, private val clickListener: RecyclerViewClickListener) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
         /**
          * While either flag is set, the last entry of notificationModels is a placeholder and is
          * drawn as the footer.
          */
         private var showLoader : Boolean = false
         private var showFooterMessage : Boolean = false
         private val viewTypeItem = 1
         private val viewTypeFooter = 2
        private val notificationModels : ArrayList<NotificationModel>
        private val prefs = CurrencyFormatter.getInstance(context.applicationContext)
        private var imageWidth: Int = 0

        init {
            this.notificationModels = ArrayList()
            // Images are sized from half of the value getScreenWidth returns. For example, 1080
            // gives 540.
            this.imageWidth = prefs.getScreenWidth() / 2
        }

        override fun onCreateViewHolder(viewGroup: ViewGroup, viewType: Int): RecyclerView.ViewHolder {

            val inflater = LayoutInflater.from(viewGroup.context)
            // The item layout is inflated for every view type and is discarded when a footer is
            // needed.
            val view = inflater.inflate(R.layout.notification_line_item, viewGroup, false)
            var viewHolder: RecyclerView.ViewHolder = NotificationViewHolder(view)
            if (viewType == this.viewTypeFooter) {
                val footerView = inflater.inflate(R.layout.home_page_footer, viewGroup, false)
                viewHolder = FooterViewHolder(footerView)
            }

            return viewHolder
        }

        override fun onBindViewHolder(viewHolder: RecyclerView.ViewHolder, position: Int) {
            val itemViewType = getItemViewType(position)
            if (itemViewType == viewTypeItem) {
                val holder = viewHolder as NotificationViewHolder
                val notificationModel = notificationModels[position]
                holder.bind(notificationModel, position, context)
            } else if (itemViewType == viewTypeFooter) {
                val footerViewHolder = viewHolder as FooterViewHolder
                // If both flags are set, the end message wins. The loader appears only while
                // showFooterMessage is off.
                if (showFooterMessage)
                    footerViewHolder.showEnd(position, context)
                else
                     footerViewHolder.showLoader(position, context)
            }
        }

        override fun getItemCount(): Int {
            // The count includes any footer placeholder, since it is stored in the same list.
            return if (notificationModels.size > 0) notificationModels.size else 0
        }

        override fun getItemViewType(position: Int): Int {
            return when {
                // Only the last position can be a footer. An item appended while a flag is still
                // set therefore becomes the footer, and the earlier placeholder is drawn as a
                // blank notification row.
                position == notificationModels.size - 1 && showLoader -> viewTypeFooter
                position == notificationModels.size - 1 && showFooterMessage -> viewTypeFooter
                else -> viewTypeItem
            }
        }

        fun addItem(mc: NotificationModel) {
            notificationModels.add(mc)
            // Each append reports one insertion, so addItems sends one notification per model.
            notifyItemInserted(notificationModels.size - 1)
        }

        fun addItems(mcList: List<NotificationModel>) {
            for (mc in mcList)
                addItem(mc)
        }

        fun showLoader() {
            showLoader = true
            val notificationModel = NotificationModel()
            notificationModel.type = "footer_loader"
            addItem(notificationModel)
        }

        fun showFooterMessage() {
            showFooterMessage = true
            val notificationModel = NotificationModel()
            notificationModel.type = "footer_message"
            addItem(notificationModel)
        }

        fun hideLoader() {
            showLoader = false
            val position = notificationModels.size - 1
            // Removes the last row, whatever it is. With an empty list the index is -1 and getItem
            // throws.
            if (getItem(position) != null) {
                notificationModels.removeAt(position)
                notifyItemRemoved(position)
            }
        }

        fun getItem(position: Int): NotificationModel {
            return notificationModels[position]
        }

        inner class NotificationViewHolder(view: View) : RecyclerView.ViewHolder(view) {

            fun bind(notificationModel: NotificationModel, position: Int, context: Context) {
                itemView.findViewById<TextView>(ViewIds.CommonViewIds.notification_title).text = notificationModel.title
                itemView.findViewById<TextView>(ViewIds.CommonViewIds.notification_message).text = notificationModel.message

                // The position captured here is the index at bind time, and it is passed to the
                // listener unchanged.
                itemView.findViewById<ConstraintLayout>(ViewIds.CommonViewIds.notification_layout).setOnClickListener { view -> onItemClick(this@NotificationAdapter, position, view) }
                if (!TextUtils.isEmpty(notificationModel.image_url)) {
                    itemView.findViewById<ImageView>(ViewIds.CommonViewIds.notifications_line_item_detailed_imageView).visibility = View.VISIBLE
                    // The image height is half the screen width minus the top_margin_15 dimension
                    // in pixels. For example, 540 minus that dimension.
                    itemView.findViewById<ImageView>(ViewIds.CommonViewIds.notifications_line_item_detailed_imageView).layoutParams.height = imageWidth - (context.resources.getDimension(R.dimen.top_margin_15).toInt())
                    AnalyticsTracker.loadImage(this@NotificationAdapter.context, itemView.findViewById<ImageView>(ViewIds.CommonViewIds.notifications_line_item_detailed_imageView), notificationModel.image_url)
                } else {
                    itemView.findViewById<ImageView>(ViewIds.CommonViewIds.notifications_line_item_detailed_imageView).visibility = View.GONE

                }

                // A time of zero or less hides the date. Otherwise the time is passed to
                // TimeFormatter as a string.
                if (notificationModel.time > 0) {
                    itemView.findViewById<TextView>(ViewIds.CommonViewIds.notification_date).text = TimeFormatter.getInstance().getFormattedDate(this@NotificationAdapter.context, notificationModel.time.toString())
                    itemView.findViewById<TextView>(ViewIds.CommonViewIds.notification_date).visibility = View.VISIBLE
                } else {
                    itemView.findViewById<TextView>(ViewIds.CommonViewIds.notification_date).visibility = View.GONE
                }
            }

        }

        inner class FooterViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

            /**
             * Only shows the progress bar. The message text keeps whatever visibility the layout
             * or an earlier showEnd gave it.
             */
            fun showLoader(position: Int, context: Context) {
                itemView.findViewById<DotProgressBar>(ViewIds.CommonViewIds.footer_progress).visibility = View.VISIBLE
            }

            fun showEnd(position: Int, context: Context) {
                itemView.findViewById<DotProgressBar>(ViewIds.CommonViewIds.footer_progress).visibility = View.GONE
                itemView.findViewById<TextView>(ViewIds.CommonViewIds.footer_message_text).visibility = View.VISIBLE
                itemView.findViewById<TextView>(ViewIds.CommonViewIds.footer_message_text).text = this@NotificationAdapter.context.getString(R.string.notifications_list_end)
            }

        }


        companion object {

            /**
             * Forwards the clicked view and its position to the listener held by the adapter.
             */
            private fun onItemClick(notificationAdapter: NotificationAdapter, position: Int, view: View) {
                notificationAdapter.clickListener.onClicked(view, position)
            }
        }
    }
