/*
 * Reads the current app user and refreshes its Bitmoji. It fetches the Snap user through the given
 * bridge, then passes that user's avatar URL and display name to userRepository.refreshSnapUser
 * and returns the result.
 */
package com.lorridex.yolo.inbox.domain

import com.lorridex.coreservices.SnapContextBridge
import com.lorridex.yolo.services.snap.SnapUserRepository
import com.lorridex.yolo.services.user.AppUserRepository

class BitmojiInteractor(
    private val snapUserRepository: SnapUserRepository,
    private val userRepository: AppUserRepository
) {
    suspend fun getProfile(): AppUserRepository.Current {
        return userRepository.getCurrent()
    }

    suspend fun refreshBitmoji(bridge: SnapContextBridge): AppUserRepository.Current {
        val snapUser = snapUserRepository.fetchSnapUser(bridge)
        return userRepository.refreshSnapUser(snapUser.bitmojiAvatarUrl, snapUser.displayName)
    }
}
