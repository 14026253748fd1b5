/*
 * Constraint layout that, on construction, replaces its background with a white, rounded, shadowed
 * card built by ViewUtils.
 */
package com.lorridex.getmessagesstickerpreview.widgets

import android.content.Context
import android.util.AttributeSet
import android.view.Gravity
import androidx.constraintlayout.widget.ConstraintLayout
import com.lorridex.getmessagesstickerpreview.R

class RoundLinerLayoutNormal @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : ConstraintLayout(context, attrs, defStyleAttr) {

    init {
        initBackground()
    }


    /**
     * Gravity.BOTTOM takes the default branch in ViewUtils, so the shadow shifts down and the
     * padding below is doubled.
     */
    private fun initBackground() {
        background = ViewUtils.generateBackgroundWithShadow(this,
            android.R.color.white,
            R.dimen.radius_corner,
            R.color.shadowColor,
            R.dimen.r_elevation,
            Gravity.BOTTOM)
    }
}
