/*
 * Implements the user contract on Parse's locally cached current user. A refresh first asks
 * yoloApi to update the profile, then refetches that Parse user from the server so the returned
 * Current shows the new values.
 */
package com.lorridex.yolo.services.user

import com.parse.ParseUser
import com.lorridex.yolo.services.api.YoloApi

class AppUserRepositoryImpl(private val yoloApi: YoloApi) : AppUserRepository {
    private fun getCurrentParseUser(): ParseUser =
        ParseUser.getCurrentUser() ?: throw AppUserRepository.NotConnectedException

    override suspend fun refreshSnapUser(bitmojiAvatarUrl: String, displayName: String): AppUserRepository.Current {
        val refreshed = yoloApi.refreshSnapUser(bitmojiAvatarUrl, displayName)

        if (!refreshed) {
            throw AppUserRepository.NotRefreshException
        }

        return getCurrentParseUser().fetch().toCurrent()
    }

    override suspend fun getCurrent(): AppUserRepository.Current = getCurrentParseUser().toCurrent()

    /**
     * A displayName or bitmojiAvatarUrl field that is missing comes back as an empty string rather
     * than null.
     */
    private fun ParseUser.toCurrent(): AppUserRepository.Current = AppUserRepository.Current(
        id = this.objectId,
        displayName = this.getString("displayName") ?: "",
        bitmojiAvatarUrl = this.getString("bitmojiAvatarUrl") ?: ""
    )
}
