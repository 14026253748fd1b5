package com.lorridex.yolo.inbox.domain.paging

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData

/**
 * Takes the first error message in RequestType order; callers reach it only after hasError().
 */
private fun PagingRequestHelper.StatusReport.getErrorMessage(): String {
    return PagingRequestHelper.RequestType.values().mapNotNull {
        getErrorFor(it)?.message
    }.first()
}

fun PagingRequestHelper.createStatusLiveData(): LiveData<NetworkState> {
    val liveData = MutableLiveData<NetworkState>()
    addListener { report ->
        when {
            report.hasRunning() -> liveData.postValue(NetworkState.LOADING)
            report.hasError() -> liveData.postValue(
                    NetworkState.error(report.getErrorMessage()))
            else -> liveData.postValue(NetworkState.LOADED)
        }
    }
    return liveData
}
