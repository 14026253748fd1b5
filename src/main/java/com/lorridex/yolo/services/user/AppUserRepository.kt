/*
 * Contract for reading the signed-in app user as a Current snapshot, with singleton throwables for
 * a missing user and a failed refresh.
 */
package com.lorridex.yolo.services.user

interface AppUserRepository {

    object NotConnectedException : Throwable("Not current user found")
    object NotRefreshException : Throwable("Could not refresh")

    suspend fun refreshSnapUser(bitmojiAvatarUrl: String, displayName: String): Current
    suspend fun getCurrent(): Current

    data class Current(val id: String, val displayName: String, val bitmojiAvatarUrl: String)
}
