/*
 * Fetches inbox pages from the server whenever the paged list runs out of local rows, hands each
 * result to handleResponse, and reports progress as NetworkState LiveData. PagingRequestHelper
 * allows one running request per type. Its status listener turns each report into LOADING, an
 * error or LOADED.
 */
package com.lorridex.yolo.inbox.domain.paging

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.paging.PagedList
import com.lorridex.yolo.inbox.domain.Question
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

/**
 * Loads the inbox from the server when the local rows run out: the first page when there are none,
 * at the last row the page of questions older than it, each handed to handleResponse.
 */
class InboxBoundaryCallback(
    private val inboxQuestionApi: InboxQuestionApi,
    private val handleResponse: (List<Question>) -> Unit
) : PagedList.BoundaryCallback<Question>() {

    private val helper = PagingRequestHelper()
    /**
     * Values are set with postValue from the helper's listener, so observers receive them on the
     * main thread.
     */
    val networkState = helper.createStatusLiveData()

    override fun onZeroItemsLoaded() {
        helper.runIfNotRunning(PagingRequestHelper.RequestType.INITIAL) { callback ->
            load(callback) { inboxQuestionApi.fetchInitial() }
        }
    }

    override fun onItemAtEndLoaded(itemAtEnd: Question) {
        helper.runIfNotRunning(PagingRequestHelper.RequestType.AFTER) { callback ->
            load(callback) { inboxQuestionApi.fetchPages(0, itemAtEnd.createdAt) }
        }
    }

    private fun load(callback: PagingRequestHelper.Callback, fetch: suspend () -> List<Question>) {
        // The request runs on the IO dispatcher in GlobalScope. recordSuccess is called only after
        // handleResponse returns, so an exception from the fetch or from handleResponse is
        // recorded as a failure.
        GlobalScope.launch(Dispatchers.IO) {
            try {
                val questions = fetch()
                handleResponse(questions)
                callback.recordSuccess()
            } catch (e: Throwable) {
                callback.recordFailure(e)
            }
        }
    }
}

private fun PagingRequestHelper.StatusReport.getErrorMessage(): String {
    // Checks request types in enum order and returns the first error message it finds.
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
