/*
 * Lists the ten sticker background colours. Declaration order matters because
 * GetMessagesStickerView indexes colours by ordinal and picks the text colour by comparing
 * ordinals with Yellow.
 */
package com.lorridex.getmessagesstickerpreview.widgets

import androidx.annotation.ColorRes
import com.lorridex.getmessagesstickerpreview.R

enum class StickerColor(@ColorRes val colorRes: Int) {
    White(R.color.cardBgWhite), Yellow(R.color.cardBgYellow), Blue(R.color.cardBgBlue), Green(R.color.cardBgGreen), Turquoise(
        R.color.cardBgAquaBlue
    ),   // Aqua Blue
    Pink(R.color.cardBgPink), Purple(R.color.cardBgPurpleDark),   // Dark Purple
    Cherry(R.color.cardBgRed),   // Red
    Orange(R.color.cardBgOrange), Black(R.color.cardBgBlack)
    ;
}
