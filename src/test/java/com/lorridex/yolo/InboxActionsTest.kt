/*
 * Tests the actions on an inbox question: the seen flag, replying, reporting, blocking and
 * deleting. Each test signs in, plants messages on the backend and opens QuestionListActivity. It
 * then uses settle with a condition to wait until both the screen and the backend records show the
 * result. Finally it asserts on the adapter's first question, the message's flags on the server,
 * or the Report and Block counts.
 */
package com.lorridex.yolo

import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.RecyclerView
import com.lorridex.yolo.inbox.InboxAdapter
import com.lorridex.yolo.inbox.QuestionListActivity
import com.lorridex.yolo.inbox.share.StickersPreviewActivity
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

class InboxActionsTest : AppTest() {

    private lateinit var activity: QuestionListActivity
    private lateinit var messageId: String

    private val adapter get() = activity.findViewById<RecyclerView>(R.id.questionsRecyclerView).adapter as InboxAdapter
    /**
     * The first loaded question, skipping null placeholders; null means none is loaded.
     */
    private val question get() = adapter.currentList.orEmpty().filterNotNull().firstOrNull()
    private fun row() = activity.findViewById<RecyclerView>(R.id.questionsRecyclerView).getChildAt(0)
    /**
     * Reads a boolean field of the message on the server, where a missing field counts as false.
     */
    private fun serverFlag(flag: String) = Backend.message(messageId).optBoolean(flag)

    private fun inboxWith(text: String, cookie: String = "cookie-1") {
        val userId = loggedInWith()
        messageId = Backend.sendMessage(userId, text, cookie)
        activity = start(QuestionListActivity::class.java).get()
        // Also waits for a bound row, since row() reads the first child of the RecyclerView.
        settle { question != null && activity.findViewById<RecyclerView>(R.id.questionsRecyclerView).childCount > 0 }
    }

    private fun openReplyDialog(): AlertDialog {
        row().performClick()
        // Tapping a row opens the reply dialog, which is an AlertDialog, unlike the MaterialDialog
        // confirmations.
        settle { ShadowDialog.getLatestDialog() is AlertDialog }
        return ShadowDialog.getLatestDialog() as AlertDialog
    }

    @Test
    fun aNewQuestionOnScreenIsSeenOnTheServerAndOpeningItSeesItLocally() {
        inboxWith("Seen?")
        settle { serverFlag("seen") }
        assertTrue(serverFlag("seen"))
        // The server already has seen set, while the local question still counts as new until its
        // dialog is opened.
        assertTrue(question!!.isNew)

        openReplyDialog()
        settle { question?.isNew == false }
        assertFalse(question!!.isNew)
    }

    @Test
    fun replyStoresTheReplyMarksItRepliedAndOpensTheStickerScreen() {
        inboxWith("Favourite song?")
        val dialog = openReplyDialog()
        assertEquals("Favourite song?", dialog.findViewById<TextView>(R.id.sourceQuestionTextView)!!.text.toString())
        assertEquals("", dialog.findViewById<EditText>(R.id.replyTextView)!!.text.toString())

        // A reply made only of spaces is refused: the dialog stays open and no activity starts.
        dialog.findViewById<EditText>(R.id.replyTextView)!!.setText("   ")
        dialog.findViewById<View>(R.id.replyButton)!!.performClick()
        assertTrue(dialog.isShowing)
        assertNull(nextStarted())

        dialog.findViewById<EditText>(R.id.replyTextView)!!.setText("Bohemian Rhapsody")
        dialog.findViewById<View>(R.id.replyButton)!!.performClick()
        settle { question?.isReplied == true && serverFlag("replied") }

        assertFalse(dialog.isShowing)
        assertTrue(question!!.isReplied)
        assertTrue(serverFlag("replied"))
        val sticker = nextStarted()!!
        assertEquals(StickersPreviewActivity::class.java.name, sticker.component?.className)
        // The question travels as a serializable extra and the reply as a string extra.
        assertEquals("Favourite song?", sticker.getSerializableExtra("question_arg"))
        assertEquals("Bohemian Rhapsody", sticker.getStringExtra("reply_arg"))
        // The stored reply comes back as the earlier reply.
        settle(1_000)
        assertEquals("Bohemian Rhapsody", openReplyDialog().findViewById<EditText>(R.id.replyTextView)!!.text.toString())
    }

    @Test
    fun reportHidesTheQuestionReportsItAndThanks() {
        inboxWith("Rude question", cookie = "rude-sender")
        openReplyDialog().findViewById<View>(R.id.reportButton)!!.performClick()
        confirm()
        // The report links the sender's cookie to the reported message through a pointer to its
        // Message object.
        val reported = JSONObject().put("cookie", "rude-sender").put("message",
            JSONObject().put("__type", "Pointer").put("className", "Message").put("objectId", messageId))
        settle { question == null && Backend.count("Report", reported) == 1 }

        assertNull(question)
        assertEquals(1, Backend.count("Report", reported))
        assertEquals(app.getString(R.string.report_thanks), ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun blockHidesTheQuestionBlocksTheSenderAndThanks() {
        val spammer = "spammer-" + java.util.UUID.randomUUID()
        inboxWith("Spam", cookie = spammer)
        openReplyDialog().findViewById<View>(R.id.blockButton)!!.performClick()
        confirm()
        // A block is stored under the sender's cookie alone, with no message attached.
        settle { question == null && Backend.count("Block", JSONObject().put("cookie", spammer)) == 1 }

        assertNull(question)
        assertEquals(1, Backend.count("Block", JSONObject().put("cookie", spammer)))
        assertEquals(app.getString(R.string.blocked_thanks), ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun blockedSendersAndReportedQuestionsStayOutAfterARefresh() {
        val spammer = "spammer-" + java.util.UUID.randomUUID()
        val userId = loggedInWith()
        // Sent first with a random cookie, so it sits below the spam in the newest-first list.
        Backend.sendMessage(userId, "You are boring")
        Backend.sendMessage(userId, "Spam spam spam", spammer)
        val controller = start(QuestionListActivity::class.java)
        activity = controller.get()
        settle { question?.value == "Spam spam spam" && row() != null }

        openReplyDialog().findViewById<View>(R.id.blockButton)!!.performClick()
        confirm()
        // Once the spam is gone, the first question is the older one, which is reported next.
        settle { question?.value == "You are boring" && Backend.count("Block", JSONObject().put("cookie", spammer)) == 1 }
        openReplyDialog().findViewById<View>(R.id.reportButton)!!.performClick()
        confirm()
        // This report is found by the recipient's user pointer rather than by cookie.
        settle { question == null && Backend.count("Report", JSONObject().put("user", JSONObject()
            .put("__type", "Pointer").put("className", "_User").put("objectId", userId))) == 1 }
        Backend.sendMessage(userId, "Spam again", spammer)
        Backend.sendMessage(userId, "Still here")

        // Coming back to the activity refetches the inbox. The new message from the blocked cookie
        // stays out and the reported question does not return, which leaves only Still here.
        controller.stop().restart().start().resume()
        settle { question?.value == "Still here" }

        assertEquals(listOf("Still here"), adapter.currentList.orEmpty().filterNotNull().map { it.value })
    }

    @Test
    fun longPressThenConfirmDeletesTheQuestion() {
        inboxWith("Delete me")
        // Deleting starts from a long press, not from the reply dialog.
        row().performLongClick()
        confirm()
        settle { question == null && serverFlag("deleted") }

        assertNull(question)
        assertTrue(serverFlag("deleted"))
    }
}
