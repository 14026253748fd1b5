/*
 * Drives an inbox screen of questions. One repository fetch result, held in repoResult, feeds
 * three switchMapped LiveData streams: the paged list, the network state and the refresh state.
 * User actions go either to that result's callbacks or to the repository inside coroutines started
 * by launch. Outcomes the UI must react to are published with setState as State subclasses wrapped
 * in Event. Errors from launched work go to handleError, which logs them through Timber.
 */
package com.lorridex.yolo.inbox

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Transformations
import androidx.paging.PagedList

import com.lorridex.coreservices.Analtytics
import com.lorridex.yolo.Event
import com.lorridex.yolo.StateViewModel
import com.lorridex.yolo.analytics.log
import com.lorridex.yolo.analytics.logError
import com.lorridex.yolo.inbox.domain.Question
import com.lorridex.yolo.inbox.domain.paging.InboxQuestionRepository
import com.lorridex.yolo.inbox.domain.paging.NetworkState
import com.lorridex.yolo.launch
import com.lorridex.yolo.reply.ReplyInteractor

import timber.log.Timber

class QuestionInboxViewModel(
    private val inboxQuestionRepository: InboxQuestionRepository,
    private val replyInteractor: ReplyInteractor
) : StateViewModel<QuestionInboxViewModel.State>() {

    sealed class State {
        data class ReplyEvent(val value: Event<PayLoad>) : State() {
            data class PayLoad(
                val questionId: String,
                val questionText: String,
                val previousReply: String
            )
        }

        data class PreDelete(val value: Event<String>) : State()
        data class Complained(val value: Event<Mean>) : State() {
            enum class Mean {

                Reported, Blocked;
            }
        }
    }

    /**
     * fetch() runs once, at construction. The switchMaps below read whatever this LiveData holds,
     * so setting a new result would rebind all three streams together.
     */
    private val repoResult = MutableLiveData(inboxQuestionRepository.fetch())

    val questions: LiveData<PagedList<Question>> = Transformations.switchMap(
        repoResult
    ) { it.pagedList }
    val networkState: LiveData<NetworkState> = Transformations.switchMap(
        repoResult
    ) { it.networkState }
    val refreshState: LiveData<NetworkState> = Transformations.switchMap(
        repoResult
    ) { it.refreshState }

    //region Public Methods

    fun onReload() {
        // If repoResult holds no value or refresh is null, the call is skipped without error.
        repoResult.value?.refresh?.invoke()
    }

    fun onShow() {
        Analtytics.InboxPresented.log()
    }

    fun onQuestionSeen(id: String) {
        repoResult.value?.markSeenByIdLight?.invoke(id)
    }

    fun onQuestionSelected(id: String) {
        Analtytics.ReplyPressed.log()

        launch({
            // The previous reply is awaited before the question is marked seen. If
            // getReplyForQuestionAsync fails, the error goes to handleError and setSeenById is
            // never called.
            val deferredAnswer =
                replyInteractor.getReplyForQuestionAsync(id)
            val previousReply = deferredAnswer.await()
            inboxQuestionRepository.setSeenById(id)
            inboxQuestionRepository.findById(id)?.run {
                // A ReplyEvent is emitted only when the question is found and its text is non-null
                // and non-empty. Otherwise the selection ends with no state change.
                if (!value.isNullOrEmpty()) {
                    setState(
                        State.ReplyEvent(
                            Event(
                                State.ReplyEvent.PayLoad(
                                    this.id, value, previousReply
                                )
                            )
                        )
                    )
                }
            }
        }, ::handleError)
    }

    fun onQuestionSwiped(id: String) {
        Analtytics.MessageDeleted.log()

        // Deletion goes through the fetch result's callback, while report, block and reply go to
        // the repository directly.
        repoResult.value?.deleteById?.invoke(id)
    }


    fun onSubmitReply(id: String) {
        launch({
            inboxQuestionRepository.setRepliedById(id)
            Analtytics.ReplySucceeded.log()
        }, { error ->
            Analtytics.ReplyFailed.logError(error.localizedMessage ?: error.toString())
            handleError(error)
        })
    }

    fun onReport(id: String) {
        launch({
            inboxQuestionRepository.reportById(id)
            // This state is set only after reportById returns without throwing.
            setComplained(State.Complained.Mean.Reported)
        }, ::handleError)
    }

    fun onBlock(id: String) {
        launch({
            inboxQuestionRepository.blockById(id)
            setComplained(State.Complained.Mean.Blocked)
        }, ::handleError)
    }

    private fun setComplained(mean: State.Complained.Mean) {
        setState(State.Complained(Event(mean)))
    }

    fun onQuestionLongSelected(id: String) {
        // Only publishes the id so the UI can confirm. Nothing is deleted here.
        setState(State.PreDelete(Event(id)))
    }

    //endregion

    //region Private Methods

    private fun handleError(e: Throwable) {
        Timber.e(e)
    }

    //endregion

    //region Life Cycle Methods

    override fun onCleared() {
        super.onCleared()
        // Lets the reply interactor clean up when this ViewModel is cleared.
        replyInteractor.onClear()
    }

    //endregion
}
