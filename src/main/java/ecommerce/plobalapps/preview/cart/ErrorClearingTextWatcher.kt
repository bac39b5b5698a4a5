package ecommerce.plobalapps.preview.cart

import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import plobalapps.android.baselib.model.IntegrationsModel
import plobalapps.android.ui.databinding.UiMaterialMidTextBinding

/**
 * Error-clearing TextWatcher. As the user types, it clears any active
 * validation error on the TextInputLayout and pushes the current text into
 * the IntegrationsModel's `value`.
 */
class ErrorClearingTextWatcher internal constructor(
    private val binding: UiMaterialMidTextBinding,
    private val model: IntegrationsModel,
) : TextWatcher {
    override fun onTextChanged(text: CharSequence, start: Int, before: Int, count: Int) {
        // The error is cleared only when one is shown, so plain typing never toggles
        // isErrorEnabled.
        if (!TextUtils.isEmpty(binding.inputLayout.error)) {
            // Disabling error mode also collapses the space kept for the message.
            binding.inputLayout.isErrorEnabled = false
            binding.inputLayout.error = null
        }
        // This runs on every keystroke, including a delete to empty text, which leaves value as
        // "".
        model.value = text.toString()
    }
    override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {}
    override fun afterTextChanged(s: Editable) {}
}
