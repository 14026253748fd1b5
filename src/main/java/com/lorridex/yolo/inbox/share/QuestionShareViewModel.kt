/*
 * Runs the question share screen. onShare fetches the user's profile and emits a share event
 * carrying its id and avatar URL. onReply emits a reply event and then saves the reply. Both
 * launch in viewModelScope with a handler that turns an uncaught exception into the Error state
 * and logs it. Each State subtype passes its Event payload to YoloAppState as the state value.
 */
package com.lorridex.yolo.inbox.share

import androidx.lifecycle.viewModelScope
import com.lorridex.coreservices.Analtytics
import com.lorridex.yolo.Event
import com.lorridex.yolo.StateViewModel
import com.lorridex.yolo.YoloAppState
import com.lorridex.yolo.analytics.log
import com.lorridex.yolo.inbox.domain.BitmojiInteractor
import com.lorridex.yolo.reply.ReplyInteractor
import kotlin.coroutines.AbstractCoroutineContextElement
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.launch
import timber.log.Timber

class QuestionShareViewModel(
    private val bitmojiInteractor: BitmojiInteractor,
    private val replyInteractor: ReplyInteractor

) : StateViewModel<QuestionShareViewModel.State<*>>() {

    // Any failure in a launched coroutine is reported as the Error state
    private val coroutineExceptionHandler: CoroutineExceptionHandler
        get() = object : AbstractCoroutineContextElement(CoroutineExceptionHandler),
            CoroutineExceptionHandler {
            override fun handleException(context: CoroutineContext, exception: Throwable) {
                setState(State.Error)
                Timber.e(exception)
            }
        }

    fun onShare() {
        Analtytics.ShareButtonPressed.log()

        viewModelScope.launch(coroutineExceptionHandler) {

            val profile = bitmojiInteractor.getProfile()
            setState(State.OnShareEvent(Event(State.OnShareEvent.Data(profile.id, profile.bitmojiAvatarUrl))))
        }
    }

    fun onReply(questionId: String, questionText: String, replyText: String) {
        // The reply event is set before the save starts. The screen therefore gets the reply even
        // if saving later fails and the state switches to Error.
        setState(State.OnReplyEvent(Event(State.OnReplyEvent.Data(questionText, replyText))))
        viewModelScope.launch(coroutineExceptionHandler) {
            // await rethrows a save failure inside this coroutine, which passes it to the handler.
            replyInteractor.saveReplyAsync(replyText, questionId).await()
        }
    }

    sealed class State<T>(value: Any? = null): YoloAppState(value) {

        data class OnReplyEvent(val event: Event<Data>): State<Event<OnReplyEvent.Data>>(event) {
            data class Data(val question: String, val reply: String)
        }

        object Error: State<Unit>()

        data class OnShareEvent(val event: Event<Data>): State<Event<OnShareEvent.Data>>(event) {
            data class Data(val userId: String, val bitmojiUrl: String)
        }
    }
}
