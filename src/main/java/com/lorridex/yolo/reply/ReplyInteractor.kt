/*
 * Runs repository calls as async tasks on the IO dispatcher under one supervisor job, returning
 * Deferreds that callers await. onClear cancels that job, so tasks still running stop and later
 * calls return already-cancelled Deferreds.
 */
package com.lorridex.yolo.reply

import kotlinx.coroutines.CompletableJob
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.async
import kotlin.coroutines.CoroutineContext

class ReplyInteractor(private val replyRepository: ReplyRepository) : CoroutineScope {
    /**
     * A supervisor job keeps one failed save or read from cancelling the others; the error
     * surfaces when that Deferred is awaited.
     */
    private val job: CompletableJob = SupervisorJob()

    override val coroutineContext: CoroutineContext = job + Dispatchers.IO

    fun saveReplyAsync(replyText: String, questionId: String): Deferred<Unit> = async {
        replyRepository.saveReply(replyText, questionId)
    }

    fun getReplyForQuestionAsync(id: String): Deferred<String> = async {
        replyRepository.getReplyForQuestion(id)
    }

    fun onClear() {
        job.cancel()
    }
}
