/*
 * Checks how the sticker card cycles colours. It covers the order of the colour list, the index
 * setBackGroundColor returns for the next tap, and the text and icon tints chosen for a light, a
 * dark and the black card.
 */
package com.lorridex.getmessagesstickerpreview.widgets

import android.graphics.Color
import android.widget.EditText
import android.widget.ImageView
import androidx.core.widget.ImageViewCompat
import androidx.appcompat.view.ContextThemeWrapper
import com.lorridex.getmessagesstickerpreview.R
import org.junit.Assert.assertEquals
import org.junit.Test
import com.lorridex.yolo.AppTest

class GetMessagesStickerViewTest : AppTest() {

    private val view = GetMessagesStickerView(ContextThemeWrapper(app,
        com.google.android.material.R.style.Theme_MaterialComponents_Light))
    private val textColor get() = view.findViewById<EditText>(R.id.contentTextView).currentTextColor
    private val iconColor get() =
        ImageViewCompat.getImageTintList(view.findViewById<ImageView>(R.id.swipeUpImageView))!!.defaultColor

    @Test
    fun theTenColoursKeepTheirOrder() {
        assertEquals(listOf("White", "Yellow", "Blue", "Green", "Turquoise", "Pink", "Purple", "Cherry", "Orange", "Black"),
            StickerColor.values().map { it.name })
    }

    @Test
    fun eachColourReturnsTheNextIndexWrappingAtTheEnd() {
        // Index 1 gives 2, and 9, the last of ten, wraps to 0.
        assertEquals(2, view.setBackGroundColor(1))
        assertEquals(0, view.setBackGroundColor(9))
    }

    @Test
    fun lightCardsGetBlackTextAndOnlyBlackGetsAWhiteIcon() {
        // In the order checked above, index 1 is Yellow, 2 is Blue and 9 is Black. Yellow gets
        // black text and Blue white text, and only Black turns the swipe icon white.
        view.setBackGroundColor(1)
        assertEquals(Color.BLACK, textColor)
        assertEquals(Color.BLACK, iconColor)

        view.setBackGroundColor(2)
        assertEquals(Color.WHITE, textColor)
        assertEquals(Color.BLACK, iconColor)

        view.setBackGroundColor(9)
        assertEquals(Color.WHITE, textColor)
        assertEquals(Color.WHITE, iconColor)
    }
}
