/*
 * Supplies subscription plan labels to a spinner, reusing row views through an ItemHolder kept in
 * each view's tag. subscriptionType sets the label: "native" shows the option name followed by the
 * plan value, and any other value shows only the plan value. getItem returns the plan name, which
 * may differ from the label shown. Since BaseAdapter's default drop-down view comes from getView,
 * the open list shows the same labels.
 */
package ecommerce.plobalapps.preview.adapters

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.TextView
import ecommerce.plobalapps.preview.R
import plobalapps.android.baselib.model.integrations.subscriptions.SubscriptionPlanModel

class SubscriptionSpinnerAdapter : BaseAdapter {
    private var plans: List<SubscriptionPlanModel>
    private val inflater: LayoutInflater
    private val context: Context
    private val subscriptionType:String
    constructor(context: Context,dataSource:List<SubscriptionPlanModel>,subscriptionType:String){
        this.plans = dataSource
        this.context = context
        this.subscriptionType = subscriptionType
        // Gets the inflater from the context's system service; getView uses it only when it has no
        // view to reuse.
        inflater = this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
    }

    override fun getView(position: Int, convertView: View?, parent: ViewGroup?): View {
        val holder: ItemHolder
        val view: View
        // A new row is inflated and gets its holder in its tag; a reused row gets its holder back
        // from the tag.
        if (convertView == null) {
            view = inflater.inflate(R.layout.list_item_spinner, parent, false)
            holder = ItemHolder(view)
            view.tag = holder
        } else {
            view = convertView
            holder = convertView.tag as ItemHolder
        }
        // Compares ignoring case. For example, with "native", option name "Every" and plan value
        // "2 Weeks" give "Every 2 Weeks".
        holder.titleView.text = if (subscriptionType.equals("recharge",ignoreCase = true)){
            plans.get(position).planValue
        }else if (subscriptionType.equals("native",ignoreCase = true)){
            "${plans.get(position).optionName} ${plans.get(position).planValue}"
        }else{
            plans.get(position).planValue
        }
        return view
    }

    /**
     * Returns the plan name, not the label shown in the row.
     */
    override fun getItem(position: Int): Any {
        return plans.get(position).planName
    }

    /**
     * Uses the position as the ID.
     */
    override fun getItemId(position: Int): Long {
        return position.toLong()
    }

    override fun getCount(): Int {
        return plans.size
    }

    private class ItemHolder(view: View?) {
        /**
         * Looks up the title view once per inflated row and casts it to TextView.
         */
        val titleView = view?.findViewById<View>(R.id.tvSpinnerTitle) as TextView
    }
}
