/*
 * Welcome screen that either starts the Snap login or sends the user on to the inbox. Callbacks
 * from the login state controller go straight to the view model, and the states it publishes are
 * turned into screen changes or navigation by handleStates. The states observer is attached in
 * onStart and removed in onStop. The login listeners are attached in onStart and removed in
 * onDestroy, using the same listener objects. A Snap.LoginSucceeded state asks the view model to
 * continue its own login, and a LoggedIn state opens the inbox and closes this screen.
 */
package com.lorridex.yolo.welcome

import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.view.View
import android.view.WindowManager

import androidx.core.view.doOnLayout
import androidx.lifecycle.Observer

import com.crashlytics.android.Crashlytics
import com.onesignal.OneSignal
import com.lorridex.coreservices.Analtytics
import com.lorridex.coreservices.SnapContextBridge
import com.lorridex.yolo.CustomTabsCollaborator
import com.lorridex.yolo.R
import com.lorridex.yolo.YoloActivity
import com.lorridex.yolo.analytics.log
import com.lorridex.yolo.inbox.QuestionListActivity
import com.dorberel.kit.sdk.SnapLogin
import com.dorberel.kit.sdk.core.controller.LoginStateController

import kotlinx.android.synthetic.main.activity_main.*

import org.koin.androidx.viewmodel.ext.android.viewModel

import timber.log.Timber

class WelcomeActivity : YoloActivity(), SnapContextBridge {

    private val viewModel: WelcomeViewModel by viewModel()

    /**
     * Created on first use in onCreate, where it is registered with the application context before
     * the privacy URL is preloaded, so later launchUrl calls use that registered instance.
     */
    private val customTabsCollaborator by lazy {
        CustomTabsCollaborator()
    }

    /**
     * Held in fields so the same instances reach the remove calls in onDestroy, because a new
     * object there would not match the one that was added.
     */
    private val loginStartListener = object : LoginStateController.OnLoginStartListener {
        override fun onLoginStart() {
            viewModel.onSnapLoginStart()
        }
    }

    private val loginStateListener = object : LoginStateController.OnLoginStateChangedListener {
        override fun onLoginSucceeded() {
            viewModel.onSnapLoginSucceeded()
        }

        override fun onLoginFailed() {
            viewModel.onSnapLoginFailed()
        }

        override fun onLogout() {
            viewModel.onSnapLogout()
        }
    }

    /**
     * The getter runs on each access, so every add and remove call asks SnapLogin for this
     * activity's controller again.
     */
    private val loginStateController
        get() = SnapLogin.getLoginStateController(this)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)
        Analtytics.WelcomePresented.log()
        // Below KITKAT the flag is never set, and the layout keeps the normal window limits.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            window.setFlags(
                WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS,
                WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS
            )
        }
        customTabsCollaborator.register(applicationContext)
        customTabsCollaborator.preloadURLs(PRIVACY_URL)
        OneSignal.clearOneSignalNotifications()
    }

    private fun triggerLogin() {
        // Throwable is caught, so any failure while starting the token grant shows the generic
        // error and is logged to Crashlytics and Timber instead of ending the activity.
        try {
            Analtytics.SnapchatLoginPressed.log()
            SnapLogin.getAuthTokenManager(this).startTokenGrant()
        } catch (t: Throwable) {
            displayErrorUnknown()
            Crashlytics.logException(t)
            Timber.e(t)
        }
    }

    /**
     * finish removes this screen from the back stack, so pressing back in the inbox does not
     * return here.
     */
    private fun startInbox() {
        startActivity(Intent(this, QuestionListActivity::class.java))
        finish()
    }

    /**
     * Runs each time a LoggedOut state arrives, and the click setters replace any earlier listener
     * rather than adding another. The fall animation waits for layout so emojisLayout has its size
     * before startFall gets the five strings.
     */
    private fun displayLoggedOut() {
        termsView.visibility = View.VISIBLE
        loginButton.visibility = View.VISIBLE
        termsView.setOnClickListener {
            customTabsCollaborator.launchUrl(this,
                                             PRIVACY_URL)
        }
        loginButton.setOnClickListener { triggerLogin() }
        emojisLayout.doOnLayout { emojisLayout.startFall(arrayOf<CharSequence>("\uD83D\uDE02", "\uD83D\uDE07", "\uD83D\uDE31", "\uD83D\uDE0D", "\uD83E\uDD29")) }
    }

    override fun onStart() {
        super.onStart()
        viewModel.onStart(this)
        // Because this is removed in onStop, each started period has exactly one observer.
        viewModel.states.observe(this, Observer {
            handleStates(it)
        })
        loginStateController.addOnLoginStartListener(loginStartListener)
        loginStateController.addOnLoginStateChangedListener(loginStateListener)
    }

    override fun onDestroy() {
        super.onDestroy()
        loginStateController.removeOnLoginStartListener(loginStartListener)
        loginStateController.removeOnLoginStateChangedListener(loginStateListener)
    }

    override fun onStop() {
        super.onStop()
        // Without this, each onStart would add another observer, and every state would be handled
        // once per earlier start. A pause alone keeps the observer, since no onStart follows it.
        viewModel.states.removeObservers(this)
    }

    /**
     * The loading check runs for every state, so the progress container and the terms link's
     * enabled flag update even for states the when below ignores.
     */
    private fun handleStates(state: WelcomeViewModel.State) {
        progress_container.visibility = if(state.isLoading()) View.VISIBLE else View.GONE
        termsView.isEnabled = !state.isLoading()
        when (state) {
            WelcomeViewModel.State.LoggedIn ->
                startInbox()
            WelcomeViewModel.State.LoggedOut ->
                displayLoggedOut()
            WelcomeViewModel.State.Failure ->
                displayErrorUnknown()
            // Any state the view model publishes after this call comes back through this same
            // method.
            WelcomeViewModel.State.Snap.LoginSucceeded ->
                viewModel.doProceedToYOLOLogin(this)
            else -> {}
        }
    }


    /**
     * Used both for the preload in onCreate and for the page opened when the terms view is tapped.
     */
    companion object {
        private const val PRIVACY_URL = "https://questions-app.example/privacy"
    }
}
