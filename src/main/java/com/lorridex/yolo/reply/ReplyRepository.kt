/*
 * Contract for storing one reply text per question and reading it back.
 */
package com.lorridex.yolo.reply

interface ReplyRepository {
    fun saveReply(value: String, questionId: String)

    suspend fun getReplyForQuestion(questionId: String) : String
}
