// Stand-in for the sign-in SDK's login state controller: holds the listeners that SnapLogin tells.
package com.dorberel.kit.sdk.core.controller

class LoginStateController {

    interface OnLoginStartListener {
        fun onLoginStart()
    }

    interface OnLoginStateChangedListener {
        fun onLoginSucceeded()
        fun onLoginFailed()
        fun onLogout()
    }

    private val startListeners = mutableSetOf<OnLoginStartListener>()
    private val stateListeners = mutableSetOf<OnLoginStateChangedListener>()

    fun addOnLoginStartListener(listener: OnLoginStartListener) { startListeners += listener }
    fun removeOnLoginStartListener(listener: OnLoginStartListener) { startListeners -= listener }
    fun addOnLoginStateChangedListener(listener: OnLoginStateChangedListener) { stateListeners += listener }
    fun removeOnLoginStateChangedListener(listener: OnLoginStateChangedListener) { stateListeners -= listener }

    internal fun notifyStart() = startListeners.toList().forEach { it.onLoginStart() }
    internal fun notifySucceeded() = stateListeners.toList().forEach { it.onLoginSucceeded() }
    internal fun notifyFailed() = stateListeners.toList().forEach { it.onLoginFailed() }
    internal fun notifyLogout() = stateListeners.toList().forEach { it.onLogout() }
}
