/*
 * Tests how the inbox lists questions: newest first, paged as the list reaches its end, the empty
 * state, and a refetch with the refresh spinner when the activity comes back. The extension
 * helpers read the texts of the questions the adapter of a running QuestionListActivity has
 * loaded.
 */
package com.lorridex.yolo

import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.lorridex.yolo.inbox.InboxAdapter
import com.lorridex.yolo.inbox.QuestionListActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test

class InboxTest : AppTest() {

    private val QuestionListActivity.adapter get() =
        findViewById<RecyclerView>(R.id.questionsRecyclerView).adapter as InboxAdapter

    /**
     * Null placeholders are dropped, so the size counts only questions already loaded.
     */
    private fun QuestionListActivity.texts() = adapter.currentList.orEmpty().filterNotNull().map { it.value }

    /** Scrolls to the last row until the list holds count questions. */
    private fun QuestionListActivity.scrollToEnd(count: Int) = settle {
        findViewById<RecyclerView>(R.id.questionsRecyclerView).scrollToPosition(adapter.itemCount - 1)
        texts().size == count
    }

    @Test
    fun showsTheQuestionsNewestFirstPageByPage() {
        // Two pages of 10: the second one comes when the list reaches its last row.
        loggedInWith(*Array(12) { "Question $it" })
        val activity = start(QuestionListActivity::class.java).get()
        settle { activity.texts().size == 12 }

        assertEquals((11 downTo 0).map { "Question $it" }, activity.texts())
        assertEquals(View.VISIBLE, activity.findViewById<View>(R.id.shareQuestionButton).visibility)
        assertEquals(View.GONE, activity.findViewById<View>(R.id.emptyNoMessageView).visibility)
        // The badge reads 12 with twelve questions in the inbox.
        assertEquals("12", activity.findViewById<TextView>(R.id.badgeView).text.toString())
    }

    @Test
    fun afterARefreshScrollingLoadsEveryOlderQuestion() {
        val userId = loggedInWith(*Array(12) { "Question $it" })
        val controller = start(QuestionListActivity::class.java)
        val activity = controller.get()
        activity.scrollToEnd(12)
        // Sent after all twelve are loaded, so only the refetch on coming back can show it.
        Backend.sendMessage(userId, "Question 12")

        controller.stop().restart().start().resume()
        settle { activity.texts().firstOrNull() == "Question 12" }
        // Thirteen in all: the new one at the top and every older one reached by scrolling.
        activity.scrollToEnd(13)

        assertEquals((12 downTo 0).map { "Question $it" }, activity.texts())
    }

    @Test
    fun afterADeletionScrollingLoadsEveryRemainingQuestion() {
        val userId = loggedInWith()
        val ids = List(25) { Backend.sendMessage(userId, "Question $it") }
        val activity = start(QuestionListActivity::class.java).get()
        // The wait is for twenty of the twenty-five; the rest come from scrolling below.
        settle { activity.texts().size == 20 }

        // The top row is Question 24, the newest, whose id is the last in ids.
        activity.findViewById<RecyclerView>(R.id.questionsRecyclerView).getChildAt(0).performLongClick()
        confirm()
        settle { Backend.message(ids.last()).optBoolean("deleted") }
        // 25 minus the deleted one leaves 24, from Question 23 down to Question 0, each appearing
        // once.
        activity.scrollToEnd(24)

        assertEquals((23 downTo 0).map { "Question $it" }, activity.texts())
    }

    @Test
    fun anEmptyInboxShowsTheEmptyViewAndItsShareButton() {
        loggedInWith()
        val activity = start(QuestionListActivity::class.java).get()
        // There is nothing to appear, so a fixed two seconds is spent.
        settle(2_000)

        assertEquals(View.VISIBLE, activity.findViewById<View>(R.id.emptyNoMessageView).visibility)
        assertEquals(View.VISIBLE, activity.findViewById<View>(R.id.shareQuestionButtonEmpty).visibility)
        assertEquals(View.GONE, activity.findViewById<View>(R.id.shareQuestionButton).visibility)
        assertEquals(View.GONE, activity.findViewById<View>(R.id.badgeView).visibility)
    }

    @Test
    fun comingBackRefetchesWithTheSpinnerWhileLoading() {
        val userId = loggedInWith("First")
        val controller = start(QuestionListActivity::class.java)
        val activity = controller.get()
        settle { activity.texts() == listOf("First") }
        Backend.sendMessage(userId, "Second")

        controller.stop().restart().start().resume()
        // Checked before settle: the spinner is already on right after resume, while the refetch
        // is still running.
        assertTrue(activity.findViewById<SwipeRefreshLayout>(R.id.questionsSwipeRefreshLayout).isRefreshing)
        settle { activity.texts() == listOf("Second", "First") }

        assertEquals(listOf("Second", "First"), activity.texts())
        assertFalse(activity.findViewById<SwipeRefreshLayout>(R.id.questionsSwipeRefreshLayout).isRefreshing)
    }
}
