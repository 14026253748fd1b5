/*
 * Shows a reply composer under a question, prefilled with an earlier reply, and reports the user's
 * choice through one callback as a Send, Report or Block action. show() inflates the layout into a
 * borderless AlertDialog and wires its buttons. Report and Block close the composer and open a
 * confirmation that fires the callback only on its positive button. The keyboard is toggled when
 * the composer appears and again when it closes.
 */
package com.lorridex.yolo.reply

import android.content.Context
import android.view.View
import android.view.inputmethod.InputMethodManager
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.AppCompatButton
import androidx.appcompat.widget.AppCompatEditText
import androidx.appcompat.widget.AppCompatTextView
import com.afollestad.materialdialogs.MaterialDialog
import com.lorridex.coreservices.Analtytics
import com.lorridex.yolo.R
import com.lorridex.yolo.analytics.log

object ReplyDialog {

    /**
     * The transparent window background lets the layout's own shape show, and because the dialog
     * is cancelable, a back press closes it and still runs the dismiss listener set in show().
     */
    private fun createDialog(
        windowContext: Context,
        view: View
    ): AlertDialog {
        return AlertDialog.Builder(windowContext)
            .setView(view)
            .setCancelable(true)
            .setCustomTitle(null)
            .create()
            .apply { window?.setBackgroundDrawableResource(android.R.color.transparent) }
    }

    private fun showBlock(windowContext: Context, callback: (Action) -> Unit) {
        with(MaterialDialog(windowContext)) {
            message(text = "Block this sender ?")

            positiveButton(text = "Block") { callback.invoke(Action.Block) }
            // With no arguments, the negative button uses its default text and only closes the
            // confirmation, so the callback receives nothing.
            negativeButton()
            show()
        }
    }

    private fun showReport(windowContext: Context, callback: (Action) -> Unit) {
        with(MaterialDialog(windowContext)) {
            message(text = "Report inappropriate content")

            positiveButton(text = "Report") { callback.invoke(Action.Report) }
            negativeButton()
            show()
        }
    }

    fun show(
        windowContext: Context,
        question: String,
        previousReply: String,
        callback: (Action) -> Unit
    ) {
        val view =
            View.inflate(
                windowContext,
                R.layout.dialog_reply,
                null
            )

        val dialog: AlertDialog = createDialog(windowContext, view)

        view.findViewById<AppCompatTextView>(R.id.sourceQuestionTextView)
            ?.apply {
                text = question
            }

        view.findViewById<AppCompatEditText>(R.id.replyTextView)
            ?.apply {
                setText(previousReply)
            }

        view.findViewById<AppCompatButton>(R.id.replyButton)
            ?.setOnClickListener {
                // The field is read at click time, so any edits count; blank input, such as three
                // spaces, leaves the dialog open and sends nothing.
                val text =
                    view.findViewById<AppCompatEditText>(R.id.replyTextView)?.text
                if (text.isNullOrBlank()) {
                    return@setOnClickListener
                } else {
                    callback.invoke(Action.Send(text = text.toString()))
                    dialog.dismiss()
                }
            }

        view.findViewById<AppCompatTextView>(R.id.reportButton)
            ?.setOnClickListener {
                // The composer closes whatever the confirmation's outcome, so cancelling the
                // report does not bring the composer back.
                showReport(windowContext, callback)
                dialog.dismiss()
            }

        view.findViewById<AppCompatTextView>(R.id.blockButton)
            ?.setOnClickListener {
                showBlock(windowContext, callback)
                dialog.dismiss()
            }
            

        // This runs once the window is visible, so the field is focused and the keyboard requested
        // after the view is attached.
        dialog.setOnShowListener {
            Analtytics.ReplyComposerPresented.log()
            view.findViewById<AppCompatEditText>(R.id.replyTextView)
                .requestFocus()

            showKeyboard(windowContext)
        }

        dialog.setOnDismissListener {
            hideKeyboard(windowContext)
        }

        dialog.show()

    }

    /**
     * Because the set of outcomes is closed, a when over the callback argument can cover all three
     * cases without an else branch.
     */
    sealed class Action {
        data class Send(val text: String) : Action()
        object Report : Action()
        object Block : Action()
    }

    private fun showKeyboard(context: Context) {
        val imm = context.getSystemService(
            Context.INPUT_METHOD_SERVICE
        ) as InputMethodManager
        // toggleSoftInput flips keyboard visibility from its current state rather than targeting a
        // view, here with the forced-show flag.
        imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0)
    }

    private fun hideKeyboard(context: Context) {
        val imm = context.getSystemService(
            Context.INPUT_METHOD_SERVICE
        ) as InputMethodManager
        imm.toggleSoftInput(InputMethodManager.HIDE_IMPLICIT_ONLY, 0)
    }

}
