/*
 * Collects card details in a dialog and passes them to the hosting activity as one JSON string.
 * onViewCreated maps each JSON key to its input field in an ordered map. The save button walks
 * that map, trimming each value, and stops at the first empty field. Only when all six fields are
 * filled is the JSON sent and the dialog dismissed.
 */
package ecommerce.plobalapps.preview.fragments

import android.os.Bundle
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import androidx.appcompat.app.AppCompatDialogFragment
import ecommerce.plobalapps.preview.R
import ecommerce.plobalapps.preview.cache.FragmentCommunication
import org.json.JSONObject

/**
 * The card form of the single-page checkout: number, names, expiry and code. Done hands the host
 * (a FragmentCommunication) onFragmentInteraction("credit_card_details", the card as JSON with
 * number, firstName, lastName, expireMonth, expireYear, verificationCode); an empty field is marked
 * and nothing is handed on.
 */
class CreditCardFragment : AppCompatDialogFragment() {

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? =
        inflater.inflate(R.layout.fragment_credit_card, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // linkedMapOf keeps insertion order, so fields are checked top to bottom and the first
        // empty one in that order is the one marked.
        val fields = linkedMapOf(
            "number" to view.findViewById<EditText>(R.id.credit_card_number),
            "firstName" to view.findViewById<EditText>(R.id.credit_card_first_name),
            "lastName" to view.findViewById<EditText>(R.id.credit_card_last_name),
            "expireMonth" to view.findViewById<EditText>(R.id.credit_card_expire_month),
            "expireYear" to view.findViewById<EditText>(R.id.credit_card_expire_year),
            "verificationCode" to view.findViewById<EditText>(R.id.credit_card_verification_code)
        )
        view.findViewById<View>(R.id.credit_card_save).setOnClickListener {
            val card = JSONObject()
            for ((key, field) in fields) {
                val value = field.text.toString().trim()
                if (TextUtils.isEmpty(value)) {
                    field.error = getString(R.string.credit_card_field_empty)
                    // Leaving the listener here keeps the dialog open and discards the partly
                    // built JSON; fields already checked keep their values.
                    return@setOnClickListener
                }
                card.put(key, value)
            }
            (activity as? FragmentCommunication)?.onFragmentInteraction("credit_card_details", card.toString())
            dismiss()
        }
    }
}
