/*
 * Drives a welcome/login screen by publishing State values through setState from StateViewModel.
 * onStart checks login status in a coroutine, the Snap callbacks set their matching Snap state at
 * once, and doProceedToYOLOLogin continues auth, then logs success. An exception in either
 * coroutine goes to one shared handler, which logs it and sets Failure.
 */
package com.lorridex.yolo.welcome

import androidx.lifecycle.viewModelScope
import com.lorridex.coreservices.Analtytics
import com.lorridex.coreservices.SnapContextBridge
import com.lorridex.yolo.StateViewModel
import com.lorridex.yolo.analytics.log
import com.lorridex.yolo.analytics.logError
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.launch
import timber.log.Timber

class WelcomeViewModel(private val loginInteractor: LoginInteractor) :
    StateViewModel<WelcomeViewModel.State>() {

    sealed class State {
        object Starting : State()
        object Loading : State()
        object LoggedIn : State()
        object LoggedOut : State()
        object Failure : State()

        sealed class Snap : State() {
            object Logout : Snap()
            object Start : Snap()
            object LoginFailed : Snap()
            object LoginSucceeded : Snap()
        }

        /**
         * Snap.Start counts as loading alongside Loading, so callers treat both the same way.
         */
        fun isLoading(): Boolean {
            return this == Loading || this == Snap.Start
        }
    }

    /**
     * Shared by both launched coroutines, so an exception thrown from either await ends in
     * Failure.
     */
    private val errorHandler = CoroutineExceptionHandler { _, exception ->
        Analtytics.LoginFailed.logError(exception.localizedMessage ?: exception.toString())
        setState(State.Failure)
        Timber.e(exception)
    }

    fun onStart(bridge: SnapContextBridge) {
        setState(State.Starting)
        viewModelScope.launch(errorHandler) {
            val isLoggedIn = loginInteractor.isUserLoggedInAsync(bridge).await()
            setState(if (isLoggedIn) State.LoggedIn else State.LoggedOut)
        }
    }

    fun onSnapLoginStart() {
        setState(State.Snap.Start)
    }

    fun onSnapLogout() {
        setState(State.Snap.Logout)
    }

    fun onSnapLoginSucceeded() {
        setState(State.Snap.LoginSucceeded)
    }

    fun onSnapLoginFailed() {
        setState(State.Snap.LoginFailed)
        Analtytics.LoginFailed.log()
    }

    fun doProceedToYOLOLogin(bridge: SnapContextBridge) {
        viewModelScope.launch(errorHandler) {
            // Set inside the coroutine before the suspending auth call; LoggedIn follows only if
            // that call completes without throwing.
            setState(State.Loading)
            loginInteractor.continueAuthAsync(bridge).await()
            Analtytics.LoginSucceeded.log()
            setState(State.LoggedIn)
        }
    }
}
