/*
 * Lists product reviews with one footer view after them; the footer view is supplied by the
 * caller. getItemCount adds footerCount to the review count. isFooterPosition marks only the index
 * just past the last review (or index 0 when there are no reviews) as the footer, and
 * getItemViewType uses that test. onCreateViewHolder returns the shared footer view for that type
 * and inflates a review row for every other type. bindReview fills a row from one ReviewlistModel:
 * an initial, the name, a reformatted date, the rating, HTML-rendered title and content, and vote
 * counts.
 */
package ecommerce.plobalapps.preview.adapters

import android.content.Context
import android.text.Html
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.RatingBar
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView
import ecommerce.plobalapps.preview.R
import ecommerce.plobalapps.preview.ViewIds
import plobalapps.android.baselib.model.integrations.ReviewlistModel
import java.text.SimpleDateFormat

class ReviewsAdapter(
    private val footerview: View,
    private val mContext: Context,
    private val reviewlistModel: List<ReviewlistModel>,
    private val footerCount: Int,
    private val transparentMode: Boolean,
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    /**
     * View type codes that getItemViewType returns and that onCreateViewHolder and
     * onBindViewHolder switch on.
     */
    private val typeItem = 1
    private val typeFooter = 2
    /**
     * Passed to every ReviewViewHolder so each row knows whether to apply the transparent
     * background.
     */
    private val transparentBackground = transparentMode

    override fun onBindViewHolder(viewHolder: RecyclerView.ViewHolder, position: Int) {

        when (viewHolder.itemViewType) {
            typeItem -> {
                val reviewViewHolder = viewHolder as ReviewViewHolder
                val primaryBtn = reviewViewHolder.primaryImage
                val secondaryBtn = reviewViewHolder.secondaryImage
                // Click listeners are set again on each bind, replacing those from any earlier
                // binding of a recycled holder.
                primaryBtn.apply { setOnClickListener { onPrimaryClick(it) } }
                secondaryBtn.apply { setOnClickListener { onSecondaryClick(it) } }

                // Reviews take positions 0 to size − 1, before the footer, so the adapter position
                // indexes the list directly.
                reviewViewHolder.bindReview(reviewlistModel.get(position), position, mContext)
            }
            // The footer's content belongs to the supplied view, so there is nothing to bind.
            typeFooter -> {
            }
        }
    }

    /**
     * With 3 reviews, only position 3 is the footer. With no reviews, position 0 is.
     */
    fun isFooterPosition(position: Int): Boolean {
        return if (reviewlistModel.size > 0) {
            position == reviewlistModel.size
        } else {
            position == 0
        }
    }

    override fun getItemViewType(position: Int): Int {
        return if (isFooterPosition(position)) {
            typeFooter
        } else {
            typeItem
        }
    }

    override fun getItemCount(): Int {
        // With 3 reviews and footerCount 1 the count is 4. With footerCount 0 the footer position
        // is never reached, so no footer shows.
        return if (reviewlistModel.size > 0) {
            reviewlistModel.size + footerCount
        } else {
            footerCount
        }
    }

    override fun onCreateViewHolder(
        parent: ViewGroup,
        viewType: Int,
    ): RecyclerView.ViewHolder {
        when (viewType) {
            typeFooter -> {
                // Returns the same footerview instance each time, rather than inflating a new one.
                return FooterViewHolder(footerview)
            }
            typeItem -> {
                return ReviewViewHolder(
                    LayoutInflater
                        .from(parent.context)
                        .inflate(R.layout.product_review_item, parent, false),
                    transparentBackground
                )
            }
            else -> return ReviewViewHolder(
                LayoutInflater
                    .from(parent.context)
                    .inflate(R.layout.product_review_item, parent, false),
                transparentBackground
            )
        }
    }

    /**
     * Keeps the action buttons and container found once at creation. The other views are looked up
     * with findViewById on each bind.
     */
    class ReviewViewHolder(view: View, private val transparentBackground: Boolean) :
        RecyclerView.ViewHolder(view) {

        val primaryImage = view.findViewById<ImageView>(ViewIds.CommonViewIds.ivPrimaryAction)
        val secondaryImage = view.findViewById<ImageView>(ViewIds.CommonViewIds.ivSecondaryAction)
        private val contentLayout = view.findViewById<ConstraintLayout>(ViewIds.CommonViewIds.reviewContainer)

        fun bindReview(reviewinfo: ReviewlistModel, position: Int, context: Context) {
            // Takes the first character of the display name and upper-cases it, for the initial
            // shown in the row.
            val userInitial: String = reviewinfo.display_name[0].toString().uppercase()

            itemView.findViewById<TextView>(ViewIds.CommonViewIds.tvInitial)
                .setText(userInitial.uppercase())
            itemView.findViewById<TextView>(ViewIds.CommonViewIds.tvDisplayName)
                .setText(reviewinfo.display_name)
            // Parses the timestamp with no time zone in the pattern, using the device's default
            // zone. It is then shown in day/month/two-digit-year form.
            val date = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss").parse(reviewinfo.created_at)
            val dateString = SimpleDateFormat("dd/MM/yy").format(date)
            itemView.findViewById<TextView>(ViewIds.CommonViewIds.tvReviewDate)
                .setText(dateString.toString())
            itemView.findViewById<RatingBar>(ViewIds.CommonViewIds.ratingBar).rating =
                reviewinfo.score!!.toFloat()
            // Renders any HTML markup in the title and content as styled text instead of showing
            // the tags.
            itemView.findViewById<TextView>(ViewIds.CommonViewIds.tvReviewTitle).setText(
                Html.fromHtml(reviewinfo.title)
            )
            itemView.findViewById<TextView>(ViewIds.CommonViewIds.tvReviewContent).setText(
                Html.fromHtml(reviewinfo.content)
            )
            itemView.findViewById<TextView>(ViewIds.CommonViewIds.tvVotesDown)
                .setText(reviewinfo.votes_down.toString())
            itemView.findViewById<TextView>(ViewIds.CommonViewIds.tvVotesUp)
                .setText(reviewinfo.votes_up.toString())
            // The flag is the same for every row in the adapter. When false, the layout's own
            // background is left unchanged.
            if(transparentBackground){
                contentLayout.setBackgroundColor(context.resources.getColor(R.color.pdp_background_color_transparent))
            }
        }
    }

    /**
     * A plain holder for the supplied footer view, which needs no extra fields.
     */
    class FooterViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)

    private fun onPrimaryClick(view: View) {

    }

    private fun onSecondaryClick(view: View) {

    }

}
