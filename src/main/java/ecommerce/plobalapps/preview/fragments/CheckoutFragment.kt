/*
 * Builds a read-only order summary dialog from the checkout held by SDKUtility and an optional
 * card passed in the arguments, then swaps itself for the card form on request. onViewCreated does
 * all the work. It adds one TextView per line item and formats the total through CartUtils. It
 * shows the masked card number only when the card JSON has a number. It also wires the button that
 * shows CreditCardFragment on the same fragment manager before dismissing this dialog.
 */
package ecommerce.plobalapps.preview.fragments

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.app.AppCompatDialogFragment
import ecommerce.plobalapps.preview.R
import ecommerce.plobalapps.shopify.common.SDKUtility
import org.json.JSONObject
import plobalapps.android.baselib.utils.CartUtils

/**
 * The single-page checkout's order details before a card payment: the current checkout's lines
 * (quantity and title) and total, the card given in the "card_data" argument (its JSON, shown
 * masked) if any, and a button that opens the card form (CreditCardFragment) in its place.
 */
class CheckoutFragment : AppCompatDialogFragment() {

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? =
        inflater.inflate(R.layout.fragment_checkout_summary, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val cartUtils = CartUtils.getInstance(requireContext())
        val checkout = SDKUtility.getInstance(requireContext()).checkoutNew
        val lines = view.findViewById<LinearLayout>(R.id.checkout_summary_lines)
        // Without a checkout, the lines container stays empty and the total keeps its layout text.
        if (checkout != null) {
            for (item in checkout.lineItems) {
                val line = TextView(requireContext())
                line.text = getString(R.string.checkout_summary_line, item.quantity, item.title)
                lines.addView(line)
            }
            view.findViewById<TextView>(R.id.checkout_summary_total).text =
                getString(R.string.checkout_summary_total, cartUtils.formatOrderPrice(checkout.totalPrice?.toPlainString() ?: "0"))
        }
        val cardData = arguments?.getString("card_data")
        // The card row stays hidden unless the JSON has a number key; no other card field is shown
        // here.
        if (!cardData.isNullOrEmpty() && JSONObject(cardData).has("number")) {
            val card = view.findViewById<TextView>(R.id.checkout_summary_card)
            card.text = cartUtils.maskCardNumber(JSONObject(cardData).getString("number"))
            card.visibility = View.VISIBLE
        }
        view.findViewById<View>(R.id.checkout_summary_card_button).setOnClickListener {
            val creditCardFragment = CreditCardFragment()
            creditCardFragment.arguments = Bundle().apply { putString("source_screen", "checkout_credit_card_page") }
            // The card form is shown on the parent manager before this dialog is dismissed, so it
            // takes the summary's place.
            creditCardFragment.show(parentFragmentManager, creditCardFragment.tag)
            dismiss()
        }
    }
}
