/*
 * Lists live streams in a RecyclerView, with section header rows placed among stream rows
 * according to each item's own viewType. The streams property holds the whole list, and assigning
 * it redraws every row. A header row takes its title from the status of the item at its position.
 * A stream row shows the name, the start time, the first influencer and a live marker. Tapping a
 * stream stores it as JSON in AppPreferences and then opens LiveStreamingActivity, and the Intent
 * built here carries no extras.
 */
package ecommerce.plobalapps.preview.adapters

import android.content.Context
import android.content.Intent
import android.graphics.drawable.ColorDrawable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.Group
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.bumptech.glide.load.resource.bitmap.CenterCrop
import com.bumptech.glide.load.resource.bitmap.RoundedCorners
import com.google.gson.Gson
import ecommerce.plobalapps.preview.R
import ecommerce.plobalapps.preview.activities.LiveStreamingActivity
import ecommerce.plobalapps.preview.cache.AppPreferences
import ecommerce.plobalapps.preview.cache.DateTimeUtils
import plobalapps.android.baselib.model.livestream.LiveStreamInfo
import plobalapps.android.baselib.utils.AppConfig

class LiveStreamAdapter(private val context: Context, livestreamList: List<LiveStreamInfo>) :
    RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    var streams: List<LiveStreamInfo> = livestreamList
        set(value) {
            field = value
            notifyDataSetChanged()
        }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        // viewType 0 gives a section header and any other value gives a stream row, so the list
        // must carry 0 only where a header belongs.
        return if (viewType == 0) {
            val root = LayoutInflater.from(context)
                .inflate(R.layout.adapter_live_stream_section, parent, false)
            SectionViewHolder(root)
        } else {
            val root =
                LayoutInflater.from(context).inflate(R.layout.adapter_live_stream, parent, false)
            LiveStreamViewHolder(root)
        }
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val liveStreamInfo = streams[position]
        if (holder is LiveStreamViewHolder) {
            holder.bind(liveStreamInfo)
        } else if (holder is SectionViewHolder) {
            holder.bind(liveStreamInfo)
        }
    }

    override fun getItemViewType(position: Int): Int {
        return streams[position].viewType
    }

    override fun getItemCount(): Int {
        return streams.size
    }

    class SectionViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        private val titleView: TextView = itemView.findViewById(R.id.tvSeparateTitle)

        fun bind(liveStreamInfo: LiveStreamInfo?) {
            titleView.text = when {
                // The header item carries the status of its section. "in_progress" and "ended" are
                // matched case-insensitively, and any other status, including an empty one, gets
                // the upcoming title. A null item throws.
                liveStreamInfo!!.status.equals("in_progress", ignoreCase = true) -> "Live Streams"
                liveStreamInfo.status.equals("ended", ignoreCase = true) -> "Ended Streams"
                else -> "Upcoming Streams"
            }
        }
    }

    class LiveStreamViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        private val background: ImageView = itemView.findViewById(R.id.viewStreamPlayBg)
        private val playIcon: ImageView = itemView.findViewById(R.id.ivPlay)
        private val titleView: TextView = itemView.findViewById(R.id.tvStreamTitle)
        private val timeView: TextView = itemView.findViewById(R.id.tvStreamTime)
        private val ownerNameView: TextView = itemView.findViewById(R.id.tvStreamOwnerName)
        private val ownerRoleView: TextView = itemView.findViewById(R.id.tvStreamOwnerRole)
        private val ownerGroup: Group = itemView.findViewById(R.id.groupModerate)

        private val context: Context = itemView.context!!

        fun bind(liveStreamInfo: LiveStreamInfo?) {

            // Stays gray unless the stream is in progress, and is used below to tint the rounded
            // background.
            var bgColor: Int = R.color.gray_color
            if (liveStreamInfo != null) {

                if (liveStreamInfo.status.equals("in_progress", ignoreCase = true)) {
                    playIcon.visibility = View.VISIBLE
                    bgColor = R.color.red_circle
                } else
                    playIcon.visibility = View.GONE

                titleView.text = liveStreamInfo.name
                // start time is in seconds
                timeView.text = DateTimeUtils.formatDateTime(liveStreamInfo.startTime.toInt().toLong() * 1000)
                // Only the first influencer is shown. A null or empty list hides the whole owner
                // group.
                if (liveStreamInfo.influencers != null && liveStreamInfo.influencers.size > 0) {
                    ownerGroup.visibility = View.VISIBLE
                    val influencerInfo = liveStreamInfo.influencers[0]
                    ownerRoleView.text = influencerInfo.designation
                    ownerNameView.text = influencerInfo.name
                } else {
                    ownerGroup.visibility = View.GONE
                }

            }

            // The click listener is set even for a null stream. Gson then stores the JSON "null",
            // and the !! in onItemClick throws.
            itemView.setOnClickListener { view: View ->
                onItemClick(
                    this,
                    liveStreamInfo,
                    view
                )
            }

            // The solid colour is loaded through Glide so that it gets the same centre crop and
            // 14-pixel rounded corners as an image would.
            Glide.with(context).load(ColorDrawable(ContextCompat.getColor(context, bgColor))).transform(CenterCrop(), RoundedCorners(14)).into(background)

        }

        companion object {
            private fun onItemClick(
                liveStreamViewHolder: LiveStreamViewHolder,
                liveStreamInfo: LiveStreamInfo?,
                view: View
            ) {
                // The preference key joins the literal prefix with the integrations string
                // resource.
                val key: String = "livestreaming" + liveStreamViewHolder.context.getString(R.string.integrations)
                val streamAsJson : String = Gson().toJson(liveStreamInfo).toString()
                // Both preference writes come before startActivity, and the Intent carries no
                // extras. These stored values are what this code hands to the next screen.
                AppPreferences.getInstance(liveStreamViewHolder.context).saveValue(key, streamAsJson)
                AppPreferences.getInstance(liveStreamViewHolder.context)
                    .saveValue(AppConfig.livestreaming_last_modified, liveStreamInfo!!.lastModified.toString())

                val livestream = Intent(liveStreamViewHolder.context, LiveStreamingActivity::class.java)
                liveStreamViewHolder.context.startActivity(livestream)
            }
        }
    }
}
