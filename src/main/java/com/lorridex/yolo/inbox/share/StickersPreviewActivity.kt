/*
 * Shows a question-and-reply sticker built from two intent extras, captures the laid-out view as a
 * bitmap and hands it to an injected share service, then closes. getIntent writes the extras that
 * handleAsReply reads back. Only when both are present is the StickerReplyView filled and a
 * one-shot layout listener registered. That listener's capture starts shareReplySticker, which
 * finishes the activity after a normal return or, through the exception handler, after showing an
 * error.
 */
package com.lorridex.yolo.inbox.share

import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.os.Bundle
import android.view.ViewTreeObserver
import androidx.core.view.drawToBitmap
import com.lorridex.coreservices.SnapContextBridge
import com.lorridex.coreservices.StickersShareService
import com.lorridex.yolo.R
import com.lorridex.yolo.YoloActivity
import com.lorridex.yolo.reply.StickerReplyView
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import org.koin.android.ext.android.inject
import timber.log.Timber

class StickersPreviewActivity : YoloActivity(), SnapContextBridge {
    private val stickersShareService: StickersShareService<Bitmap> by inject()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_preview)

        intent?.let { intent ->
            handleAsReply(intent)?.let { (question, reply) ->
                findViewById<StickerReplyView>(R.id.replyStickerPreview)
                        .apply {
                            setValues(question, reply)

                            // Render the sticker once the view has been laid out, then share it
                            viewTreeObserver.addOnGlobalLayoutListener(object : ViewTreeObserver.OnGlobalLayoutListener {
                                override fun onGlobalLayout() {
                                    // Global layout can fire many times, so removing the listener
                                    // first keeps capture and sharing to a single run.
                                    viewTreeObserver.removeOnGlobalLayoutListener(this)
                                    // drawToBitmap needs a laid-out view, which is why it waits
                                    // for this callback rather than running right after setValues.
                                    shareReplySticker(sticker = drawToBitmap())
                                }
                            })
                        }
            }
        }
    }

    private fun shareReplySticker(sticker: Bitmap) {
        // Any exception from the share call goes to the handler, so the finish below is reached
        // only when shareReplySticker returns normally.
        CoroutineScope(Dispatchers.Main).launch(
                context = coroutineExceptionHandler) {
            stickersShareService.shareReplySticker(stickerBitmap = sticker, source = this@StickersPreviewActivity)
            this@StickersPreviewActivity.finish()
        }
    }

    private fun handleAsReply(intent: Intent): ReplyParams? {
        // Both extras must be present as Strings. If either is missing, nothing is rendered or
        // shared, and this path never calls finish.
        return intent.getStringExtra(REPLY_ARG_QUESTION).let { question ->
            intent.getStringExtra(REPLY_ARG_REPLY).let { reply ->
                if (question != null && reply != null) ReplyParams(question, reply)
                else null
            }
        }
    }

    /**
     * As a getter, each access builds a new handler that logs the throwable, shows the generic
     * error and closes the activity.
     */
    private val coroutineExceptionHandler: CoroutineExceptionHandler
        get() {
            return CoroutineExceptionHandler { _, throwable ->
                Timber.d("Caught $throwable")
                displayErrorUnknown()
                finish()
            }
        }

    companion object {
        private const val REPLY_ARG_QUESTION = "question_arg"
        private const val REPLY_ARG_REPLY = "reply_arg"

        /**
         * The keys written here are the same constants handleAsReply reads, so the two stay in
         * step.
         */
        @JvmStatic
        fun getIntent(context: Context, question: String, reply: String): Intent =
                Intent(context, StickersPreviewActivity::class.java)
                        .putExtra(REPLY_ARG_QUESTION, question)
                        .putExtra(REPLY_ARG_REPLY, reply)

        /**
         * Being a data class gives the component functions that onCreate's destructuring into
         * question and reply relies on.
         */
        data class ReplyParams(
                val question: String,
                val reply: String
        )
    }
}
