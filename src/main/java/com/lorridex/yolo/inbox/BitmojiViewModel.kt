/*
 * Holds the inbox Bitmoji state for the view. onStart and onRefreshSelected load or refresh the
 * profile through BitmojiInteractor, publish its avatar URL as Bitmoji state and register the user
 * with analytics. onProfileSelected publishes the display name. A failure in any of these blocks
 * goes to handleError.
 */
package com.lorridex.yolo.inbox

import com.lorridex.coreservices.AnalyticsService
import com.lorridex.coreservices.SnapContextBridge
import com.lorridex.yolo.Event
import com.lorridex.yolo.StateViewModel
import com.lorridex.yolo.inbox.domain.BitmojiInteractor
import com.lorridex.yolo.launch
import timber.log.Timber

class BitmojiViewModel(
        private val analyticsService: AnalyticsService,
        private val bitmojiInteractor: BitmojiInteractor
) : StateViewModel<BitmojiViewModel.State>() {

    fun onStart() = launch({
        val profile = bitmojiInteractor.getProfile()

        setState(State.Bitmoji(profile.bitmojiAvatarUrl))
        analyticsService.logUser(
                profile.id,
                profile.displayName
        )
    }, this::handleError)

    fun onRefreshSelected(bridge: SnapContextBridge) {
        launch({
            val profile = bitmojiInteractor.refreshBitmoji(bridge)

            setState(State.Bitmoji(profile.bitmojiAvatarUrl))
            analyticsService.logUser(
                    profile.id,
                    profile.displayName
            )
        }, this::handleError)
    }

    fun onProfileSelected() = launch({
        // Fetches the profile anew rather than reusing the one loaded in onStart.
        setState(State.ShowProfile(Event(bitmojiInteractor.getProfile().displayName)))
    }, this::handleError)

    private fun handleError(error: Throwable) {
        // Replaces any shown Bitmoji state, so the URL must be loaded again by onStart or a
        // refresh.
        setState(State.Error)
        Timber.e(error)
    }

    sealed class State {
        object Error : State()
        data class Bitmoji(val url: String) : State()
        data class ShowProfile(val event: Event<String>) : State()
    }
}
