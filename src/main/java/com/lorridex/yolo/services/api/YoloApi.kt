/*
 * Declares the suspend calls the app makes to its backend: login, paged message fetch, per-message
 * seen, replied and delete updates, profile refresh, blocking and reporting. It also declares the
 * read-only Message shape that the fetch returns.
 */
package com.lorridex.yolo.services.api

import com.parse.ParseException
import java.util.Date

interface YoloApi {
    @Throws(ParseException::class)
    suspend fun authenticate(snapchatUserExternalId: String): String

    interface Message {
        val identifier: String
        val text: String?
        val creationDate: Date
        val isReplied: Boolean
        val isDeleted: Boolean
        /**
         * Nullable value of the kind that blockSender and report take as their cookie argument.
         */
        val cookie: String?
        val isNew: Boolean
    }

    suspend fun getMessages(skip: Int, before: Date): List<Message>

    suspend fun setMessageSeen(messageId: String): Boolean

    suspend fun setMessageReplied(messageId: String): Boolean

    suspend fun deleteMessage(messageId: String): Boolean

    @Throws(ParseException::class)
    suspend fun refreshSnapUser(bitmojiAvatarUrl: String, displayName: String): Boolean

    suspend fun blockSender(cookie: String): Boolean

    suspend fun report(cookie: String?, messageId: String): Boolean
}
