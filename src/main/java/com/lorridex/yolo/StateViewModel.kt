/*
 * Base view model that holds one LiveData of states and logs each state it sets to both
 * Crashlytics and Timber.
 */
package com.lorridex.yolo

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.crashlytics.android.Crashlytics
import timber.log.Timber

abstract class StateViewModel<AppState> : ViewModel() {

    /**
     * Created on first access, from onCreateState when a subclass overrides it, otherwise as a new
     * empty LiveData.
     */
    val states: MutableLiveData<AppState> by lazy {
        onCreateState() ?: MutableLiveData()
    }

    fun setState(state: AppState) {
        // Assigning value directly requires the main thread.
        states.value = state
        logState(state)
    }

    protected open fun onCreateState(): MutableLiveData<AppState>? = null

    protected fun logState(state: AppState) {
        Crashlytics.log("State: $state")
        Timber.d("$state")
    }

    fun noop(state: AppState) {
        Timber.d("$state")
    }

    /**
     * True until a state is set, or while the LiveData supplied by onCreateState has no value.
     */
    protected val isEmptyState: Boolean
        get() = states.value == null
}
