// Stand-in for the sign-in SDK's entry point (a sign-in service, not rebuilt): it signs in the account
// that a try or test hands it and keeps that state in memory.
package com.dorberel.kit.sdk

import android.content.Context
import com.dorberel.kit.sdk.core.controller.LoginStateController
import com.dorberel.kit.sdk.login.models.BitmojiData
import com.dorberel.kit.sdk.login.models.MeData
import com.dorberel.kit.sdk.login.models.UserData
import com.dorberel.kit.sdk.login.models.UserDataResponse
import com.dorberel.kit.sdk.login.networking.FetchUserDataCallback

object SnapLogin {

    /** The account that startTokenGrant signs in; null makes the grant fail. */
    class Account(val externalId: String, val displayName: String, val avatarUrl: String?)

    @JvmStatic
    var account: Account? = null

    internal var signedIn: Account? = null
    private val loginStateController = LoginStateController()

    class AuthTokenManager internal constructor() {
        fun startTokenGrant() {
            loginStateController.notifyStart()
            signedIn = account
            if (signedIn != null) loginStateController.notifySucceeded() else loginStateController.notifyFailed()
        }

        fun revokeToken() {
            signedIn = null
            loginStateController.notifyLogout()
        }
    }

    @JvmStatic
    fun isUserLoggedIn(context: Context): Boolean = signedIn != null

    @JvmStatic
    fun getAuthTokenManager(context: Context) = AuthTokenManager()

    @JvmStatic
    fun getLoginStateController(context: Context) = loginStateController

    /** Answers the signed-in account whatever the query asks for. */
    @JvmStatic
    fun fetchUserData(context: Context, query: String, variables: Map<String, Any>?, callback: FetchUserDataCallback) {
        val me = signedIn ?: return callback.onFailure(false, 401)
        callback.onSuccess(UserDataResponse(UserData(MeData(me.externalId, me.displayName, BitmojiData(me.avatarUrl)))))
    }
}
