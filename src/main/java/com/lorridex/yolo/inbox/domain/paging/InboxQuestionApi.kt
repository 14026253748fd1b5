/*
 * Declares the server and local operations behind inbox paging. These are per-question actions,
 * the initial fetch, the date-bounded pages used by the boundary callback, writing results into
 * the database, and the DataSource factory the paged list reads.
 */
package com.lorridex.yolo.inbox.domain.paging

import androidx.paging.DataSource
import com.lorridex.yolo.inbox.domain.Question
import java.util.Date

interface InboxQuestionApi {
    suspend fun blockById(questionId: String)
    suspend fun deleteById(questionId: String)
    suspend fun markReplied(questionId: String)
    suspend fun markSeenById(questionId: String)
    suspend fun markSeenByIdQuick(questionId: String)
    suspend fun reportById(questionId: String)
    suspend fun getById(questionId: String): Question?
    suspend fun fetchInitial(): List<Question>
    /**
     * A page of the questions created before initialFetchDate, newest first, after the first skip.
     */
    suspend fun fetchPages(skip: Int, initialFetchDate: Date): List<Question>
    fun insertResultIntoDb(questions: List<Question>)
    fun getDataSourceFactory(): DataSource.Factory<Int, Question>
    suspend fun refresh()
}
