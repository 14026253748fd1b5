/*
 * Exercises the inbox DAO on a database built from the test app. Each mark call must change only
 * its own flag and leave an id with no row untouched. The paged inbox query must skip deleted
 * rows, list newest first by createdAt, and keep a row's local seen flag when the same question is
 * inserted again.
 */
package com.lorridex.yolo.inbox.domain.paging

import androidx.paging.PositionalDataSource
import com.lorridex.yolo.inbox.domain.Question
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Test
import com.lorridex.yolo.AppTest
import java.util.Date

class InboxDaoTest : AppTest() {

    private val dao = InboDatabase.create(app).dao()
    /**
     * createdAt 1_000 places this row between the older row (500) and the deleted one (2_000) used
     * below.
     */
    private val question = Question("q1", "cookie", "Hi?", isReplied = false, isNew = true, createdAt = Date(1_000), source = "Link")

    @Test
    fun eachMarkChangesOnlyItsFlags() = runBlocking(Dispatchers.IO) {
        dao.insertAll(listOf(question))

        dao.markSeenBy("q1")
        assertEquals(question.copy(isNew = false), dao.getById("q1"))
        dao.markReplied("q1")
        assertEquals(question.copy(isNew = false, isReplied = true), dao.getById("q1"))
        dao.markDeletedById("q1")
        assertEquals(question.copy(isNew = false, isReplied = true, isDeleted = true), dao.getById("q1"))
        // A question no row holds is left alone.
        dao.markSeenBy("missing")
        assertEquals(null, dao.getById("missing"))
    }

    @Test
    fun theInboxHidesDeletedRowsNewestFirstAndKeepsLocalFlagsOnRefetch() = runBlocking(Dispatchers.IO) {
        val older = question.copy(id = "q0", createdAt = Date(500))
        val gone = question.copy(id = "q2", createdAt = Date(2_000))
        dao.insertAll(listOf(question, older, gone))
        dao.markDeletedById("q2")
        dao.markSeenBy("q1")
        // Inserting q1 again with isNew true must not undo markSeenBy: the stored row stays seen.
        dao.insertAll(listOf(question))

        // The paging factory's data source is loaded directly, asking for up to 10 rows from
        // position 0 with placeholders off.
        val source = dao.allQuestions().create() as PositionalDataSource<Question>
        var rows = emptyList<Question>()
        source.loadInitial(PositionalDataSource.LoadInitialParams(0, 10, 10, false),
            object : PositionalDataSource.LoadInitialCallback<Question>() {
                // Both onResult overloads record the rows, so the test works whichever one the
                // source calls.
                override fun onResult(data: List<Question>, position: Int, totalCount: Int) { rows = data }
                override fun onResult(data: List<Question>, position: Int) { rows = data }
            })
        // q2 is deleted, so only q1 (1_000) and then q0 (500) remain, newest first; q1 is seen and
        // q0 still new.
        assertEquals(listOf("q1" to false, "q0" to true), rows.map { it.id to it.isNew })
    }
}
