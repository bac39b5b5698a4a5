/*
 * Shows chat messages as a RecyclerView list in two bubble layouts, and picks the sender layout
 * when a message's user id matches the current user's id. getItemViewType chooses the layout and
 * onCreateViewHolder inflates it. ChatViewHolder fills either layout with the same view lookups,
 * so both layouts share one holder. Each bubble gets an initials avatar, a name taken from the
 * user id, the message text and an optional quoted reply block. addChat appends to the caller's
 * own mutable list and then refreshes the whole list.
 */
package ecommerce.plobalapps.preview.adapters

import android.content.Context
import android.graphics.Color
import android.graphics.Typeface
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import ecommerce.plobalapps.preview.R
import ecommerce.plobalapps.preview.cache.StringUtils
import ecommerce.plobalapps.preview.view.avatar.AvatarPalette
import ecommerce.plobalapps.preview.view.avatar.InitialsDrawable
import plobalapps.android.baselib.model.livestream.ChatInfo
import plobalapps.android.baselib.utils.AppConfig

class ChatAdapter(private val context: Context, private val chatList: MutableList<ChatInfo>, private val userId: String) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val root = if (viewType == 1) {
            LayoutInflater.from(context).inflate(R.layout.item_chat_bubble_sender, parent, false)
        } else {
            LayoutInflater.from(context).inflate(R.layout.item_chat_bubble, parent, false)
        }
        return ChatViewHolder(root)
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val chatInfo = chatList[position]
        if (holder is ChatViewHolder) {
            holder.bind(chatInfo)
        }
    }

    // 1 when the message belongs to the current user (sender bubble), else 0
    override fun getItemViewType(position: Int): Int {
        // Each id is compared only from one past the index that StringUtils.separatorIndex returns
        // for "-". Two ids with different prefixes but the same remaining part both get the sender
        // bubble.
        val chatUserId = chatList[position].userId
        val s1 = chatUserId.substring(StringUtils.separatorIndex(chatUserId, "-") + 1)
        val s2 = userId.substring(StringUtils.separatorIndex(userId, "-") + 1)
        return if (s1 == s2) 1 else 0
    }

    override fun getItemCount(): Int {
        return chatList.size
    }

    fun addChat(chatInfo: ChatInfo) {
        chatList.add(chatInfo)
        // notifyDataSetChanged rebinds every row, not only the new last one.
        notifyDataSetChanged()
    }

    class ChatViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        /**
         * Both bubble layouts are bound by this holder, so each layout needs every id looked up
         * here, including the reply views.
         */
        private val avatar : ImageView = itemView.findViewById(R.id.ivPic)
        private val nameView : TextView = itemView.findViewById(R.id.tvName)
        private val messageView : TextView = itemView.findViewById(R.id.tvMsg)

        private val replyAvatar : ImageView = itemView.findViewById(R.id.ivReplyPic)
        private val replyNameView : TextView = itemView.findViewById(R.id.tvReplyName)
        private val replyMessageView : TextView = itemView.findViewById(R.id.tvReplyMsg)
        private val replyLayout : RelativeLayout = itemView.findViewById(R.id.clReply)
        private val context: Context = itemView.context!!

        fun bind(chatInfo: ChatInfo?) {
            // A null chatInfo throws here, before any view is updated.
            avatar.setImageDrawable(createAvatarDrawable(chatInfo!!.userId))
            messageView.text = chatInfo.text
            nameView.text = extractName(chatInfo.userId)

            if (chatInfo.replyInfo != null) {
                replyLayout.visibility = View.VISIBLE
                // When app details are loaded and have a non-empty name, every reply is labelled
                // with the app name instead of the replying user's id. The same string then sets
                // the reply avatar's initial and colour.
                val replyName : String = if (AppConfig.appDetails != null) {
                    if (AppConfig.appDetails.name.isNotEmpty()) AppConfig.appDetails.name else chatInfo.replyInfo.userId!!
                } else
                    chatInfo.replyInfo.userId!!

                replyAvatar.setImageDrawable(createAvatarDrawable(replyName))
                replyMessageView.text = chatInfo.replyInfo.text
                replyNameView.text = replyName

            } else
                replyLayout.visibility = View.GONE

        }

        /**
         * Returns everything after the first "-". For example, "12-Anna" gives "Anna" and "a-b-c"
         * gives "b-c". An id with no "-" is returned whole.
         */
        private fun extractName(s1: String): String {
            return if (s1.contains("-"))
                s1.substring(s1.indexOf("-") + 1, s1.length)
            else
                s1
        }

        private fun createAvatarDrawable(s1 : String): InitialsDrawable {

            // An empty id shows "NA". Otherwise the initial is the first character after the first
            // "-", and an id ending in "-" also shows "NA". The colour is keyed on the
            // full id, not on the initial.
            val name = if (!TextUtils.isEmpty(s1)) extractName(s1).take(1).ifEmpty { "NA" } else "NA"
            return InitialsDrawable.builder().beginConfig().textColor(Color.WHITE).useFont(Typeface.DEFAULT).fontSize(30).bold()
                .toUpperCase()
                .endConfig()
                .buildRound(name, AvatarPalette.DEFAULT.colorFor(s1))
        }

    }

}
