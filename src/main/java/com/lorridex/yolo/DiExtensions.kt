/*
 * Reaches the login and creative SDK entry points from a SnapContextBridge, and adds a coroutine
 * launcher for view models. Each SDK call first casts the bridge to an Activity.
 */
package com.lorridex.yolo

import android.app.Activity
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.lorridex.coreservices.SnapContextBridge
import com.dorberel.kit.sdk.SnapCreative
import com.dorberel.kit.sdk.SnapLogin
import com.dorberel.kit.sdk.creative.api.SnapCreativeKitApi
import com.dorberel.kit.sdk.creative.media.SnapMediaFactory
import kotlinx.coroutines.launch

/**
 * Throws ClassCastException when the bridge is not an Activity, and every extension below goes
 * through this cast.
 */
fun SnapContextBridge.asActivity(): Activity = this as Activity

fun SnapContextBridge.logout() {
    SnapLogin.getAuthTokenManager(asActivity()).revokeToken()
}

val SnapContextBridge.isSnapLoggedIn: Boolean
    get() = SnapLogin.isUserLoggedIn(asActivity())

val SnapContextBridge.snapMediaFactory: SnapMediaFactory
    get() = SnapCreative.getMediaFactory(asActivity())

val SnapContextBridge.snapCreative: SnapCreativeKitApi
    get() = SnapCreative.getApi(asActivity())

/**
 * Runs action in viewModelScope, so it stops when the view model is cleared. Any throwable,
 * including the CancellationException from that, goes to errorHandler instead of being rethrown.
 */
fun ViewModel.launch(action: suspend () -> Unit, errorHandler: (Throwable) -> Unit) {
    viewModelScope.launch {
        try {
            action()
        } catch (error: Throwable) {
            errorHandler(error)
        }
    }
}
