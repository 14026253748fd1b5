/*
 * Base activity that shows errors as long Toasts from string resources, with a public fallback for
 * an unknown error.
 */
package com.lorridex.yolo

import android.widget.Toast
import androidx.annotation.StringRes
import androidx.appcompat.app.AppCompatActivity

abstract class YoloActivity : AppCompatActivity() {

    protected fun displayError(@StringRes errorResId: Int) {
        Toast.makeText(this, errorResId, Toast.LENGTH_LONG).show()
    }

    fun displayErrorUnknown() {
        displayError(R.string.error_unknown)
    }
}
