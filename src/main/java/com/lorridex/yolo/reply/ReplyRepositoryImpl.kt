/*
 * Saves replies through the database's DAO inside a transaction and reads them back by question
 * id.
 */
package com.lorridex.yolo.reply

class ReplyRepositoryImpl(private val replyDB: ReplyDataBase) : ReplyRepository {

    override fun saveReply(value: String, questionId: String) {
        replyDB.runInTransaction {
            val savedReplyEntry = Reply(
                questionId,
                value
            )
            replyDB.dao().insert(savedReplyEntry)
        }
    }

    override suspend fun getReplyForQuestion(questionId: String): String {
        val reply = replyDB.dao().getById(questionId)
        // A missing row gives an empty string, so callers cannot tell "no reply" from an empty
        // saved reply.
        return reply?.value ?: ""
    }

}
