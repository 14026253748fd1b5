/*
 * Contract for checking login state, logging in to the backend by external ID, creating an account
 * and logging out, with continueLogin reporting backend failures as ParseException.
 */
package com.lorridex.yolo.services.auth

import com.parse.ParseException
import com.lorridex.coreservices.SnapContextBridge

interface AuthenticationService {

    suspend fun isUserLoggedIn(bridge: SnapContextBridge): Boolean

    @Throws(ParseException::class)
    suspend fun continueLogin(externalId: String)

    suspend fun signUp(
        externalId: String,
        password: String,
        displayName: String,
        bitmojiAvatarUrl: String
    )

    fun logout(bridge: SnapContextBridge)
}
