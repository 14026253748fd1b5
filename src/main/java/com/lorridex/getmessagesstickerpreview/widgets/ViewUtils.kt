/*
 * Builds a rounded, filled card drawable that casts a coloured shadow, from resource ids for
 * colours and sizes. The shadow offset and the padding depend on the requested gravity. As a side
 * effect, the target view is switched to a software layer.
 */
package com.lorridex.getmessagesstickerpreview.widgets

import android.graphics.Paint
import android.graphics.Rect
import android.graphics.drawable.Drawable
import android.graphics.drawable.LayerDrawable
import android.graphics.drawable.ShapeDrawable
import android.graphics.drawable.shapes.RoundRectShape
import android.view.Gravity
import android.view.View
import androidx.annotation.ColorRes
import androidx.annotation.DimenRes
import androidx.core.content.ContextCompat

object ViewUtils {

    fun generateBackgroundWithShadow(
        view: View,
        @ColorRes backgroundColor: Int,
        @DimenRes cornerRadius: Int,
        @ColorRes shadowColor: Int,
        @DimenRes elevation: Int,
        shadowGravity: Int
    ): Drawable {

        val fCornerRadius = view.context.resources.getDimension(cornerRadius)
        // Truncated to whole pixels; it sets the padding, the inset and the vertical shadow
        // offset.
        val shadowSize = view.context.resources.getDimension(elevation).toInt()

        val cShadowColor = ContextCompat.getColor(view.context, shadowColor)
        val cBackgroundColor = ContextCompat.getColor(view.context, backgroundColor)

        val outerRadius = floatArrayOf(fCornerRadius,
            fCornerRadius,
            fCornerRadius,
            fCornerRadius,
            fCornerRadius,
            fCornerRadius,
            fCornerRadius,
            fCornerRadius)

        val shadowPaint = Paint()
        shadowPaint.style = Paint.Style.FILL
        shadowPaint.setShadowLayer(fCornerRadius, 0f, 0f, 0)

        val shapeDrawablePadding = Rect()
        shapeDrawablePadding.left = shadowSize
        shapeDrawablePadding.right = shadowSize

        val dy: Int
        // With shadowSize 6, TOP gives dy -2, top padding 12 and bottom 6. CENTER gives dy 0 and 6
        // on both sides. Any other gravity gives dy 2, top 6 and bottom 12.
        when (shadowGravity) {
            Gravity.TOP -> {
                dy = -shadowSize * 1 / 3
                shapeDrawablePadding.top = shadowSize * 2
                shapeDrawablePadding.bottom = shadowSize
            }

            Gravity.CENTER -> {
                dy = 0
                shapeDrawablePadding.top = shadowSize
                shapeDrawablePadding.bottom = shadowSize
            }

            else -> {
                dy = shadowSize / 3
                shapeDrawablePadding.top = shadowSize
                shapeDrawablePadding.bottom = shadowSize * 2
            }
        }

        val shapeDrawable = ShapeDrawable()
        shapeDrawable.setPadding(shapeDrawablePadding)

        shapeDrawable.paint.color = cBackgroundColor
        // The blur radius is a third of the corner radius, and the shadow is offset only
        // vertically, by dy.
        shapeDrawable.paint.setShadowLayer(fCornerRadius / 3, 0f, dy.toFloat(), cShadowColor)

        // Paint shadow layers on non-text shapes are drawn only under software rendering, hence
        // the layer type on the view.
        view.setLayerType(View.LAYER_TYPE_SOFTWARE, shapeDrawable.paint)
        shapeDrawable.shape = RoundRectShape(outerRadius, null, null)


        // The inset is the same for every gravity: shadowSize on the left and right, and twice
        // that on the top and bottom.
        return LayerDrawable(arrayOf<Drawable>(shapeDrawable)).also { layerDrawable ->
            layerDrawable.setLayerInset(
                0, shadowSize, shadowSize * 2, shadowSize, shadowSize * 2
            )
        }
    }
}
