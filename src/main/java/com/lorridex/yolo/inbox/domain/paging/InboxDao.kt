/*
 * Reads and writes the questions table for the paged inbox. The list skips soft-deleted rows and
 * shows the newest first. Each mark method reads a row by id, copies it with changed flags, and
 * writes the copy back with REPLACE inside a transaction, so an unknown id changes nothing.
 */
package com.lorridex.yolo.inbox.domain.paging

import androidx.paging.DataSource
import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy.Companion.IGNORE
import androidx.room.OnConflictStrategy.Companion.REPLACE
import androidx.room.Query
import androidx.room.Transaction
import com.lorridex.yolo.inbox.domain.Question

@Dao
abstract class InboxDao {
    /**
     * Rows with is_deleted set stay in the table but leave the list. The created_at DESC order
     * matches the boundary callback, which asks for rows older than the last item.
     */
    @Query("SELECT * FROM questions WHERE is_deleted = 0 ORDER BY created_at DESC")
    abstract fun allQuestions(): DataSource.Factory<Int, Question>

    /**
     * When an incoming question has the same key as a stored row, IGNORE keeps the stored row, so
     * flags set locally survive a refetch.
     */
    @Insert(onConflict = IGNORE)
    abstract fun insertAll(questions: List<Question>)

    @Insert(onConflict = REPLACE)
    abstract fun replace(question: Question)

    /**
     * Room takes no nullable entity, so a missing row (null) is left as it is.
     */
    open fun insertAndReplace(question: Question?) {
        question?.let { replace(it) }
    }

    @Query("DELETE FROM questions")
    abstract fun nuke()

    @Transaction
    open suspend fun markDeletedById(questionId: String) {
        // Running the read and the replace in one @Transaction stops another write from landing
        // between them. Every mark copy also sets isNew to false.
        val input = getById(questionId)
        insertAndReplace(input?.run {
            Question(id = id,
                    cookie = cookie,
                    value = value,
                    isReplied = isReplied,
                    isNew = false,
                    createdAt = createdAt,
                    isDeleted = true, source = source)
        })
    }

    @Transaction
    open suspend fun markSeenBy(questionId: String) {
        val input = getById(questionId)
        insertAndReplace(input?.run {
            Question(id = id,
                    cookie = cookie,
                    value = value,
                    isReplied = isReplied,
                    isNew = false,
                    createdAt = createdAt,
                    isDeleted = isDeleted, source = source)
        })
    }

    @Transaction
    open suspend fun markReplied(questionId: String) {
        val input = getById(questionId)
        insertAndReplace(input?.run {
            Question(id = id,
                    cookie = cookie,
                    value = value,
                    isReplied = true,
                    isNew = false,
                    createdAt = createdAt,
                    isDeleted = isDeleted, source = source)
        })
    }

    @Query("SELECT * FROM questions WHERE id = :questionId ")
    abstract suspend fun getById(questionId: String): Question?
}
