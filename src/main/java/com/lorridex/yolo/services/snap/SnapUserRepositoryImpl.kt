/*
 * Turns the callback-based SnapLogin.fetchUserData call into a suspending lookup and maps the
 * returned me data into a SnapUserResult. fetchSnapUser delegates to fetchUserData, which converts
 * the bridge to an activity and sends the fixed query and variables. It then fills in a default
 * avatar when none is returned.
 */
package com.lorridex.yolo.services.snap

import android.content.Context
import com.lorridex.coreservices.SnapContextBridge
import com.lorridex.yolo.asActivity
import com.dorberel.kit.sdk.SnapLogin
import com.dorberel.kit.sdk.login.models.MeData
import com.dorberel.kit.sdk.login.models.UserDataResponse
import com.dorberel.kit.sdk.login.networking.FetchUserDataCallback
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException
import kotlin.coroutines.suspendCoroutine

class SnapUserRepositoryImpl : SnapUserRepository {

    companion object {
        private const val AVATAR_DEFAULT =
            "https://static.example/placeholder-avatar.png"

        private const val GRAPHQL_QUERY = "{me{displayName, externalId, bitmoji{avatar}}}"
        private val variables: Map<String, String> = mapOf("page" to "bitmoji")
    }

    override suspend fun fetchSnapUser(snapContext: SnapContextBridge): SnapUserRepository.SnapUserResult {
        return fetchUserData(snapContext)
    }

    private suspend fun fetchUserData(snapContext: SnapContextBridge): SnapUserRepository.SnapUserResult {
        val data = getUserData(snapContext.asActivity(), GRAPHQL_QUERY, variables)
        return SnapUserRepository.SnapUserResult(
            data.externalId,
            data.displayName,
            data.bitmojiData?.avatar ?: AVATAR_DEFAULT
        )
    }

    private suspend fun getUserData(
        context: Context,
        query: String,
        variables: Map<String, Any>?
    ): MeData {
        // Each callback path resumes the continuation exactly once, as suspendCoroutine requires,
        // because a second resume would throw IllegalStateException.
        return suspendCoroutine { continuation ->
            SnapLogin.fetchUserData(
                context,
                query,
                variables,
                object : FetchUserDataCallback {
                    override fun onSuccess(data: UserDataResponse?) {
                        // A null at any level of data.data.me becomes FetchEmptyException, and the
                        // early return keeps resume below from also running.
                        val response = data?.data?.me
                            ?: return continuation.resumeWithException(SnapUserRepository.FetchEmptyException)

                        continuation.resume(response)
                    }

                    override fun onFailure(isNetworkError: Boolean, statusCode: Int) {
                        continuation.resumeWithException(
                            SnapUserRepository.FetchFailed(isNetworkError, statusCode)
                        )
                    }
                }
            )
        }
    }
}
