// Stand-in for the sign-in SDK's user data callback.
package com.dorberel.kit.sdk.login.networking

import com.dorberel.kit.sdk.login.models.UserDataResponse

interface FetchUserDataCallback {
    fun onSuccess(data: UserDataResponse?)
    fun onFailure(isNetworkError: Boolean, statusCode: Int)
}
