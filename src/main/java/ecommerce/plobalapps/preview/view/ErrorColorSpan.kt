package ecommerce.plobalapps.preview.view

import android.text.style.ForegroundColorSpan

/** Colours an error message's text. */
class ErrorColorSpan(color: Int) : ForegroundColorSpan(color)
