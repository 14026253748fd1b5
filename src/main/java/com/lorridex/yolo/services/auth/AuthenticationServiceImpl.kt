/*
 * Keeps the Parse backend session and the OneSignal external user ID in step with the login state
 * held by the bridge. isUserLoggedIn restores a cached session only when the bridge reports a
 * login. continueLogin and signUp create a session and then tag OneSignal with the user's
 * objectId. logout clears the OneSignal ID, the Parse session and the bridge login, in that order.
 */
package com.lorridex.yolo.services.auth

import com.onesignal.OneSignal
import com.parse.ParseException
import com.parse.ParseUser
import com.lorridex.coreservices.SnapContextBridge
import com.lorridex.yolo.isSnapLoggedIn
import com.lorridex.yolo.logout
import com.lorridex.yolo.services.api.YoloApi
import timber.log.Timber

class AuthenticationServiceImpl(private val yoloApi: YoloApi) : AuthenticationService {

    override suspend fun isUserLoggedIn(bridge: SnapContextBridge): Boolean {
        if (bridge.isSnapLoggedIn) {
            // Any Throwable while restoring the session is logged and turned into a backend
            // logout, so the caller gets false rather than an exception.
            return try {
                // Restore the backend session from the cached session token.
                ParseUser.become(ParseUser.getCurrentUser()?.sessionToken)
                true
            } catch (t: Throwable) {
                Timber.e(t)
                // Cached session token is not valid anymore, sign out from the backend.
                ParseUser.logOut()
                false
            }

        } else {
            // Not logged in with Snap, so don't create the backend session.
            return false
        }
    }

    @Throws(ParseException::class)
    override suspend fun continueLogin(externalId: String) {
        // Because the old session is cleared first, a non-Parse failure from authenticate leaves
        // no backend user, yet the method still returns normally.
        ParseUser.logOut()
        try {
            // Retrieve valid backend session token by external ID.
            val token = yoloApi.authenticate(externalId)
            ParseUser.become(token).let {
                OneSignal.setExternalUserId(it.objectId)
            }
        } catch (t: Throwable) {
            // Only ParseException reaches the caller, and every other error is logged and
            // swallowed.
            if (t is ParseException) {
              throw t
            } else {
                Timber.e(t)
            }
        }
    }

    override suspend fun signUp(
        externalId: String,
        password: String,
        displayName: String,
        bitmojiAvatarUrl: String
    ) {
        ParseUser().also {
            it.setPassword(password)
            it.username = externalId
            it.put("displayName", displayName)
            it.put("snapchatExternalId", externalId)
            it.put("bitmojiAvatarUrl", bitmojiAvatarUrl)
        }.also {
            // signUp() throws on failure, so the OneSignal step below runs only after the account
            // exists.
            it.signUp()
        }.also {
            ParseUser.getCurrentUser().let {
                OneSignal.setExternalUserId(it.objectId)
            }
        }
    }

    override fun logout(bridge: SnapContextBridge) {
        OneSignal.removeExternalUserId()
        ParseUser.logOut()
        bridge.logout()
    }
}
