/*
 * Implements the backend API by calling Parse Cloud Code functions by name, each with a map keyed
 * by the constants in YoloApiParams. The result is cast to the declared return type.
 * ParseCloud.callFunction runs synchronously, so each suspend method blocks the calling thread
 * until the server answers, and the caller picks the dispatcher. getMessages wraps every returned
 * ParseObject in a ParseMessage.
 */
package com.lorridex.yolo.services.api

import com.parse.ParseCloud
import com.parse.ParseException
import com.parse.ParseObject
import java.util.Date

class YoloApiImpl : YoloApi {
    @Throws(ParseException::class)
    override suspend fun authenticate(snapchatUserExternalId: String): String {
        // The type parameter is inferred as String, so a server result of any other type fails
        // with a ClassCastException here.
        return ParseCloud.callFunction("login", mapOf(PARAM_SNAPCHAT_ID to snapchatUserExternalId))
    }

    override suspend fun getMessages(skip: Int, before: Date): List<YoloApi.Message>{
        // The server must return a list of ParseObjects. Each element is wrapped in a ParseMessage
        // by the cast helpers below.
        return ParseCloud.callFunction<List<ParseObject>>("getMessages", mapOf(
            PARAM_SKIP to skip,
            PARAM_BEFORE to before
        )).cast()
    }

    override suspend fun setMessageSeen(messageId: String): Boolean {
        return ParseCloud.callFunction("setMessageSeen", mapOf(
            PARAM_MESSAGE_ID to messageId
        ))
    }

    override suspend fun setMessageReplied(messageId: String): Boolean {
        return ParseCloud.callFunction("setMessageReplied", mapOf(
            PARAM_MESSAGE_ID to messageId
        ))
    }

    override suspend fun deleteMessage(messageId: String): Boolean {
        return ParseCloud.callFunction("deleteMessage", mapOf(
            PARAM_MESSAGE_ID to messageId
        ))
    }

    @Throws(ParseException::class)
    override suspend fun refreshSnapUser(bitmojiAvatarUrl: String, displayName: String): Boolean {
        return ParseCloud.callFunction("refreshSnapUser", mapOf(
            PARAM_BITMOJI_AVATAR_URL to bitmojiAvatarUrl,
            PARAM_DISPLAY_NAME to displayName
        ))
    }

    override suspend fun blockSender(cookie: String): Boolean {
        return ParseCloud.callFunction("blockSender", mapOf(
            PARAM_COOKIE to cookie
        ))
    }

    override suspend fun report(cookie: String?, messageId: String): Boolean {
        // cookie may be null, and the map then carries a null value under the cookie key.
        return ParseCloud.callFunction("report", mapOf(
            PARAM_COOKIE to cookie,
            PARAM_MESSAGE_ID to messageId
        ))
    }

    /**
     * Maps each element with the single-object cast below, keeping the list order.
     */
    private fun List<ParseObject>.cast(): List<ParseMessage>{
        return this.map{ obj -> obj.cast() }
    }

    private fun ParseObject.cast(): ParseMessage{
        return ParseMessage(this)
    }

    /**
     * Reads each field from the wrapped ParseObject at access time, so values follow later changes
     * to that object. getString gives null for a missing field.
     */
    class ParseMessage(private val parseObject: ParseObject) : YoloApi.Message{
        override val identifier: String
            get() = parseObject.objectId
        override val text: String?
            get() = parseObject.getString("text")
        override val creationDate: Date
        get() = parseObject.createdAt
        override val isReplied: Boolean
        get() = parseObject.getBoolean("replied")
        override val isDeleted: Boolean
        get() = parseObject.getBoolean("deleted")
        override val cookie: String?
        get() = parseObject.getString("cookie")
        override val isNew: Boolean
        get() = !parseObject.getBoolean("seen")
    }

}
