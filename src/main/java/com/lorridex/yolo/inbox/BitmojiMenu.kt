/*
 * Shows a bottom-sheet dialog titled with the user name, offering refresh, contact and logout, and
 * reports the tapped entry to the caller as an Action.
 */
package com.lorridex.yolo.inbox

import android.content.Context
import com.afollestad.materialdialogs.LayoutMode
import com.afollestad.materialdialogs.MaterialDialog
import com.afollestad.materialdialogs.bottomsheets.BottomSheet
import com.afollestad.materialdialogs.list.listItems

object BitmojiMenu {
    fun show(
            windowContext: Context,
            userName: String,
            onClick: (Action) -> Unit) {
        // Order must match Action's declaration order: tapping index 2, "Logout", yields
        // Action.LOGOUT.
        val items = listOf("\uD83D\uDC7B Refresh Bitmoji", "Contact Us", "Logout")

        MaterialDialog(windowContext, BottomSheet(LayoutMode.WRAP_CONTENT)).apply {
            title(text = userName)

            // Item positions map directly onto Action ordinals
            listItems(items = items) { _, index, _ ->
                onClick(Action.values()[index])
            }

            show()
        }
    }

    enum class Action {
        REFRESH,
        CONTACT,
        LOGOUT
    }
}
