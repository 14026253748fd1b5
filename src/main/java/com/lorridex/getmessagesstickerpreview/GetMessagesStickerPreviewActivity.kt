/*
 * Builds a sticker editor from a bitmoji URL and user id carried in the launching Intent, then
 * shares a bitmap snapshot of the sticker. onCreate parses the Intent through handleAsRequest and,
 * on success, initUI wires the buttons and leaves a layout listener waiting. A share tap sets
 * didRequestShare, disables the button and requests layout, and that listener then draws the
 * sticker to a Bitmap and hands it to stickersShareService. After the share, onStart or the
 * failure handler clears the flag, switches the sticker state back and registers a fresh listener.
 * The click handlers, layout listeners and lifecycle callbacks coordinate through didRequestShare
 * and isCustomBitmoji.
 */
package com.lorridex.getmessagesstickerpreview

import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.drawable.Drawable
import android.os.Bundle
import android.view.View
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.view.ViewCompat
import androidx.core.view.drawToBitmap
import androidx.fragment.app.FragmentTransaction
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.lorridex.coreservices.Analtytics
import com.lorridex.coreservices.AnalyticsService
import com.lorridex.coreservices.SnapContextBridge
import com.lorridex.coreservices.StickersShareService
import com.lorridex.getmessagesstickerpreview.widgets.StickerColor
import com.dorberel.kit.sdk.bitmoji.OnBitmojiSelectedListener
import com.dorberel.kit.sdk.bitmoji.ui.BitmojiFragment
import com.squareup.picasso.Picasso
import kotlin.random.Random
import kotlinx.android.synthetic.main.activity_get_messages_sticker_preview.*
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.launch
import org.koin.android.ext.android.inject

class GetMessagesStickerPreviewActivity : AppCompatActivity(),
                                          SnapContextBridge,
                                          OnBitmojiSelectedListener {
    companion object {
        private const val REQUEST_ARG_BITMOJI = "moji_arg"
        private const val REQUEST_ARG_ID = "id_arg"

        /**
         * Builds the launch Intent with both extras under the keys that handleAsRequest reads; if
         * either extra is absent, onCreate skips initUI entirely.
         */
        @JvmStatic
        fun getIntentRequest(context: Context, bitmojiUrl: String, userId: String): Intent {
            return Intent(context, GetMessagesStickerPreviewActivity::class.java)
                .putExtra(REQUEST_ARG_BITMOJI, bitmojiUrl)
                .putExtra(REQUEST_ARG_ID, userId)
        }

        data class RequestParams(val bitmojiUrl: String, val userId: String)
    }

    private val analyticsService: AnalyticsService by inject()
    private val stickersShareService: StickersShareService<Bitmap> by inject()

    /**
     * The array is re-read from resources on every access, so nothing here caches it.
     */
    private val backgroundEmojis: Array<String>
        get() = resources.getStringArray(R.array.fun_emojis)

    private val wordings: Array<String>
        get() = resources.getStringArray(R.array.wordings)

    /**
     * nextInt(size) picks an index from 0 until size; for example, five wordings give 0 through 4.
     * The array must be non-empty, because nextInt(0) throws IllegalArgumentException, and
     * consecutive picks may repeat.
     */
    private val randomWording get(): String = wordings[Random.nextInt(wordings.size)]

    /**
     * Each access builds a new handler that discards every exception from the launched coroutine;
     * only the bitmoji load uses it.
     */
    private val coroutineExceptionHandler
        get() = CoroutineExceptionHandler { _, _ -> }

    /**
     * This is true from requestBitmapShare until revertBitmapShare, and it gates both the layout
     * listener and the recovery in onStart.
     */
    private var didRequestShare: Boolean = false
    /**
     * Set once any bitmoji is picked and never cleared here; it is reported with each share.
     */
    private var isCustomBitmoji: Boolean = false

    /**
     * Lazy initialisation defers the view lookup until after setContentView; the first access is
     * in initBitmojiButton.
     */
    private val bitmojiBottomSheetBehavior: BottomSheetBehavior<ConstraintLayout> by lazy {
        BottomSheetBehavior.from(findViewById<ConstraintLayout>(R.id.bitmoji_picker))
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_get_messages_sticker_preview)
        supportActionBar?.setDisplayShowTitleEnabled(false)

        intent?.let { safeIntent ->
            handleAsRequest(safeIntent)?.let { safeParams ->
                initUI(safeParams)
            }
        }

        // Logged even when the Intent lacks its extras and no UI was wired.
        analyticsService.log(Analtytics.StickerCreatorPresented)
    }

    override fun onStart() {
        super.onStart()

        // The activity comes back from the share target with the flag still set. The listener
        // removed itself before sharing, so a new one is registered here.
        if (didRequestShare) {
            revertBitmapShare()
            previewSticker.switchState()

            intent?.let { safeIntent->
               handleAsRequest(safeIntent)?.let { safeParams ->
                   synchronizeStickerAndBitmap(safeParams.userId)
               }
            }
        }
    }

    private fun initUI(params: RequestParams) {
        // Registered first, but it does nothing until a share request sets didRequestShare.
        synchronizeStickerAndBitmap(params.userId)
        showEmojisBackground()
        initRandomWordingButton(getString(R.string.send_me_honest_messages))
        initColorButton()
        initBitmojiButton(params.bitmojiUrl)

        shareButton.setOnClickListener {
            triggerShare()
        }

        MainScope().launch(coroutineExceptionHandler) {
            previewSticker.setBitmojiUrl(params.bitmojiUrl)
        }
    }

    private fun logStickerShareToAnalytics(stickerColor: StickerColor,
                                           contentText: String?) {
        // A null text is not in the array, so it also counts as user generated; only an exact
        // preset wording is logged verbatim.
        val isUserGenerated = contentText !in wordings
        val logDetails = mapOf(
            "Color" to stickerColor.name,
            "Wording" to (if (isUserGenerated) "User Generated" else contentText),
            "Custom bitmoji" to isCustomBitmoji
        )
        // The values are String or Boolean; the cast to Any fits the map to the log signature.
        analyticsService.log(Analtytics.StickerShared, logDetails.mapValues { it.value as Any })
    }

    private fun doShareSticker(sticker: Bitmap, wording: String, userId: String) {
        // A failed share says so and undoes the share state, as coming back after a share does.
        MainScope().launch(CoroutineExceptionHandler { _, _ ->
            Toast.makeText(this, R.string.error_unknown, Toast.LENGTH_LONG).show()
            revertBitmapShare()
            previewSticker.switchState()
            synchronizeStickerAndBitmap(userId)
        }) {
            // previewSticker.currentIndex indexes StickerColor.values(), so it must stay within
            // the enum's range. Analytics is logged before sharing, so a share that later fails is
            // still counted.
            logStickerShareToAnalytics(
                StickerColor.values()[previewSticker.currentIndex],
                previewSticker.contentText
            )
            // The activity itself is passed as the final argument.
            stickersShareService.sharePlaceHolderSticker(sticker,
                                                         userId,
                                                         wording,
                                                         this@GetMessagesStickerPreviewActivity)
        }
    }

    // Once a share is requested, the sticker is captured on its next layout pass.
    private fun synchronizeStickerAndBitmap(userId: String) {
        previewSticker.addOnLayoutChangeListener(object : View.OnLayoutChangeListener {
            override fun onLayoutChange(v: View,
                                        left: Int,
                                        top: Int,
                                        right: Int,
                                        bottom: Int,
                                        oldLeft: Int,
                                        oldTop: Int,
                                        oldRight: Int,
                                        oldBottom: Int) {
                if (didRequestShare) {
                    // The listener removes itself before sharing so that later layout passes
                    // cannot send the same sticker again.
                    v.removeOnLayoutChangeListener(this)
                    previewSticker.contentText?.let {
                        doShareSticker(previewSticker.drawToBitmap(), it, userId)
                    } ?: kotlin.run {
                        synchronizeStickerAndBitmap(userId)
                        revertBitmapShare()
                    }
                }
            }
        })
    }

    private fun showEmojisBackground() {
        // startFall runs at once if the layout has been laid out with no pending layout; otherwise
        // a one-shot listener runs it on the next layout change.
        if (ViewCompat.isLaidOut(emojisLayout) && !emojisLayout.isLayoutRequested) {
            emojisLayout.startFall(backgroundEmojis, 30)
        } else {
            emojisLayout.addOnLayoutChangeListener(object : View.OnLayoutChangeListener {
                override fun onLayoutChange(v: View,
                                            left: Int,
                                            top: Int,
                                            right: Int,
                                            bottom: Int,
                                            oldLeft: Int,
                                            oldTop: Int,
                                            oldRight: Int,
                                            oldBottom: Int) {
                    v.removeOnLayoutChangeListener(this)
                    emojisLayout.startFall(backgroundEmojis, 30)
                }
            })
        }
    }

    private fun triggerShare() {
        // When the text is empty, the first tap only fills in wordings[0], and a second tap
        // shares.
        if (previewSticker.isTextFilled()) {
            requestBitmapShare()
        } else {
            previewSticker.setTextContent(wordings[0])
        }
    }

    private fun revertBitmapShare() {
        shareButton.isEnabled = true
        didRequestShare = false
    }

    private fun requestBitmapShare() {
        shareButton.isEnabled = false
        // The flag must be set before requestLayout, so the layout pass it triggers finds it true
        // in the listener.
        didRequestShare = true
        previewSticker.switchState()
        previewSticker.requestLayout()
    }

    private fun initRandomWordingButton(wording: String) {
        previewSticker.setTextContent(wording)
        // Each tap shows a random wording and re-registers this click listener in place of the
        // previous one.
        buttonRandomWording.setOnClickListener {
                initRandomWordingButton(randomWording)
        }
    }

    /**
     * The index starts at 1. Each tap passes it to setBackGroundColor and rebinds the button with
     * the returned value, which becomes the next tap's index.
     */
    private fun initColorButton(index: Int = 1) {
        buttonChangeColor.setOnClickListener {
            val safeIndex = previewSticker.setBackGroundColor(index)
            initColorButton(safeIndex)
        }
    }

    private fun initBitmojiButton(bitmojiUrl: String) {
        Picasso.get()
            .load(bitmojiUrl)
            .into(bitmojiStickerButton)

        // The sheet starts hidden, and the picker fragment is created only once the sheet first
        // begins settling.
        bitmojiBottomSheetBehavior.state = BottomSheetBehavior.STATE_HIDDEN
        bitmojiBottomSheetBehavior.setBottomSheetCallback(onStateChanged = { _, newState ->
            if (newState == BottomSheetBehavior.STATE_SETTLING) {
                insertBitmojiFragment()
            }
        })

        bitmojiStickerButton.setOnClickListener {
            bitmojiBottomSheetBehavior.state = BottomSheetBehavior.STATE_EXPANDED
        }

        buttonCloseBitmojiPicker.setOnClickListener {
            bitmojiBottomSheetBehavior.state = BottomSheetBehavior.STATE_HIDDEN
        }

        // Focusing the text field hides the picker so it does not cover the editor.
        previewSticker.innerTextView.setOnFocusChangeListener { _, hasFocus ->
            if (hasFocus) {
                bitmojiBottomSheetBehavior.state = BottomSheetBehavior.STATE_HIDDEN
            }
        }
    }

    private fun insertBitmojiFragment() {
        supportFragmentManager.apply{
            // The tag check stops a second BitmojiFragment from being added on later settling
            // states. commitNow applies the change synchronously, so the next check already sees
            // it.
            if (findFragmentByTag("bitmoji-picker") == null) {
                beginTransaction()
                    .replace(R.id.bitmoji_container, BitmojiFragment(), "bitmoji-picker")
                    .setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE)
                    .commitNow()
            }
        }
    }

    /**
     * imageUrl is unused; the preview drawable replaces the sticker's bitmoji directly.
     */
    override fun onBitmojiSelected(imageUrl: String, previewDrawable: Drawable) {
        isCustomBitmoji = true
        previewSticker.setBitmojiDrawable(previewDrawable)
        bitmojiBottomSheetBehavior.state = BottomSheetBehavior.STATE_HIDDEN
    }

    private fun handleAsRequest(intent: Intent): RequestParams? {
        // A missing or non-String value yields null, and then the UI is not set up.
        val safeBitmojiUrl = intent.getStringExtra(REQUEST_ARG_BITMOJI) ?: return null

        val safeId = intent.getStringExtra(REQUEST_ARG_ID) ?: return null

        return RequestParams(safeBitmojiUrl, safeId)
    }

    /**
     * Member functions take precedence over extensions, so the inner call with a
     * BottomSheetCallback argument reaches the library's own setter rather than recursing. The
     * lambdas are crossinline because they are invoked from inside the anonymous object.
     */
    private inline fun <V : View> BottomSheetBehavior<V>.setBottomSheetCallback(
        crossinline onSlide: (bottomSheet: View, slideOffset: Float) -> Unit = { _, _ -> },
        crossinline onStateChanged: (bottomSheet: View, newState: Int) -> Unit = { _, _ -> }
    ) {
        this.setBottomSheetCallback(object : BottomSheetBehavior.BottomSheetCallback() {
            override fun onSlide(bottomSheet: View, slideOffset: Float) {
                onSlide.invoke(bottomSheet, slideOffset)
            }

            override fun onStateChanged(bottomSheet: View, newState: Int) {
                onStateChanged.invoke(bottomSheet, newState)
            }
        })
    }
}
