/*
 * Declares what the inbox UI uses: a Listing of questions, the block, report, reply and seen
 * actions, and lookup by id.
 */
package com.lorridex.yolo.inbox.domain.paging

import com.lorridex.yolo.inbox.domain.Question

interface InboxQuestionRepository {
    fun fetch(): Listing<Question>
    suspend fun blockById(id: String)
    suspend fun reportById(id: String)
    suspend fun setRepliedById(questionId: String)
    suspend fun setSeenById(questionId: String)
    suspend fun findById(questionId: String): Question?
}
