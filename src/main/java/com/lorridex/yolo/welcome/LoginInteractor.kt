/*
 * Runs each login step as a coroutine on the IO dispatcher and hands back a Deferred for the
 * caller to await. Continuing auth loads the user id, display name and avatar from
 * snapUserRepository, then tries to continue a login for that id. If that fails, it signs up a new
 * account with a random UUID as the password.
 */
package com.lorridex.yolo.welcome

import com.lorridex.coreservices.SnapContextBridge
import com.lorridex.yolo.services.auth.AuthenticationService
import com.lorridex.yolo.services.snap.SnapUserRepository
import java.util.UUID
import kotlinx.coroutines.CompletableJob
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.async
import kotlin.coroutines.CoroutineContext

class LoginInteractor(
    private val authenticationService: AuthenticationService,
    private val snapUserRepository: SnapUserRepository
) : CoroutineScope {
    /**
     * A SupervisorJob keeps one failed async from cancelling the whole scope, so later calls can
     * still start.
     */
    private val job: CompletableJob = SupervisorJob()

    override val coroutineContext: CoroutineContext = job + Dispatchers.IO

    fun isUserLoggedInAsync(bridge: SnapContextBridge): Deferred<Boolean> =
        async { authenticationService.isUserLoggedIn(bridge) }

    fun continueAuthAsync(bridge: SnapContextBridge): Deferred<Unit> = async {
        val (snapUserId, displayName, bitmojiAvatarUrl) = snapUserRepository.fetchSnapUser(bridge)

        try {
            // Any Throwable from continueLogin leads to sign-up. A failure in fetchSnapUser is not
            // caught and fails the returned Deferred.
            authenticationService.continueLogin(snapUserId)
        } catch (error: Throwable) {
            // No existing account could be continued: sign up with a random password
            val uuid = UUID.randomUUID().toString()
            authenticationService.signUp(
                snapUserId,
                uuid,
                displayName,
                bitmojiAvatarUrl
            )
        }
    }
}
