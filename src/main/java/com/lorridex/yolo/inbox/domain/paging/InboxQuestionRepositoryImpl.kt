/*
 * Wraps an inbox question API as a repository: single-question suspend calls pass straight
 * through, while fetch assembles a paged listing. The paged list reads from the API's data source
 * factory, and its boundary callback hands fetched pages to insertAll for storage. The delete,
 * mark-seen and refresh actions start fire-and-forget GlobalScope coroutines that report failures
 * through the logging handler.
 */
package com.lorridex.yolo.inbox.domain.paging

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Transformations
import androidx.paging.LivePagedListBuilder
import androidx.paging.PagedList

import com.lorridex.yolo.inbox.domain.Question

import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import timber.log.Timber

class InboxQuestionRepositoryImpl(private val inboxQuestionApi: InboxQuestionApi) : InboxQuestionRepository {

    override suspend fun setRepliedById(questionId: String) = inboxQuestionApi.markReplied(questionId)

    override suspend fun setSeenById(questionId: String) = inboxQuestionApi.markSeenById(questionId)

    override suspend fun findById(questionId: String): Question? = inboxQuestionApi.getById(questionId)

    /**
     * The handler logs every uncaught exception, so a failed launch ends without crashing but is
     * reported.
     */
    private val handler: CoroutineExceptionHandler
        get() = CoroutineExceptionHandler { _, error -> Timber.e(error) }

    override suspend fun blockById(id: String) = inboxQuestionApi.blockById(id)

    override suspend fun reportById(id: String) = inboxQuestionApi.reportById(id)

    /**
     * Only the page size of 10 is set; every other paging setting keeps its builder default.
     */
    private val config = PagedList.Config.Builder()
            .setPageSize(10)
            .build()

    override fun fetch() = run {
        val boundaryCallback = InboxBoundaryCallback(
                inboxQuestionApi = this.inboxQuestionApi,
                handleResponse = this::insertAll)

        val pagedList = LivePagedListBuilder(this.inboxQuestionApi.getDataSourceFactory(), config)
                .setBoundaryCallback(boundaryCallback)
                .build()

        val refreshTrigger = MutableLiveData<Unit?>()
        // switchMap calls refresh() only once refreshTrigger gets a value, so refreshState stays
        // empty until the refresh lambda first runs.
        val refreshState = Transformations.switchMap(refreshTrigger) {
            refresh()
        }

        val networkState = boundaryCallback.networkState
        val retry = {}
        // setValue must run on the main thread, and it notifies observers even when the value is
        // already null, so each call starts a new refresh.
        val refresh = { refreshTrigger.value = null }
        // Each action returns Unit at once rather than the Job, so callers can't await completion;
        // failures reach only the log.
        val delete = { id: String ->
            GlobalScope.launch(handler) {
                inboxQuestionApi.deleteById(id)
            }
            Unit
        }
        val markSeenById = { id: String ->
            GlobalScope.launch(handler) {
                setSeenById(id)
            }
            Unit
        }
        val markSeenByIdQuick = { id: String ->
            GlobalScope.launch(handler) {
                inboxQuestionApi.markSeenByIdQuick(id)
            }
            Unit
        }
        Listing(pagedList, networkState, refreshState, refresh, delete, markSeenById, markSeenByIdQuick, retry)
    }

    private fun refresh(): LiveData<NetworkState> {
        val data = MutableLiveData<NetworkState>()
        // LOADING is set synchronously so observers see it before the background coroutine posts
        // LOADED or an error.
        data.value = NetworkState.LOADING
        GlobalScope.launch(handler) {
            try {
                inboxQuestionApi.refresh()
                data.postValue(NetworkState.LOADED)
            } catch (e: Throwable) {
                // Catching Throwable here turns refresh failures into an error state, so the
                // handler never sees them; the message may be null.
                data.postValue(NetworkState.error(e.message))
            }
        }
        return data
    }

    private fun insertAll(data: List<Question>) {
        GlobalScope.launch(handler) {
            inboxQuestionApi.insertResultIntoDb(data)
        }
    }
}
