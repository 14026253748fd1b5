/*
 * Declares the user lookup through the bridge, the shape of its result and the two errors it
 * raises. FetchEmptyException covers a response with no me data, and FetchFailed carries the
 * callback's network flag and status code.
 */
package com.lorridex.yolo.services.snap

import com.lorridex.coreservices.SnapContextBridge

interface SnapUserRepository {

    data class SnapUserResult(
        val externalId: String,
        val displayName: String,
        val bitmojiAvatarUrl: String
    )

    object FetchEmptyException : Throwable("Fetch failed, empty me-> data")

    class FetchFailed(
        isNetworkError: Boolean,
        statusCode: Int
    ) : Throwable("Fetch failed, isNetworkError: $isNetworkError | statusCode: $statusCode")

    suspend fun fetchSnapUser(snapContext: SnapContextBridge): SnapUserResult
}
