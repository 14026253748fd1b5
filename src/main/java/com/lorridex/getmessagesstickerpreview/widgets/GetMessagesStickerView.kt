/*
 * Sticker card that inflates its own layout and works its child views by resource id: a tintable
 * background, an editable text field, a bitmoji image and two hint labels. Callers cycle colours
 * by passing the index returned from setBackGroundColor back into it. switchState flips the card
 * between preview and non-preview display. The bitmoji comes either from a drawable or from a URL
 * loaded with Picasso, which suspends the caller until the load finishes.
 */
package com.lorridex.getmessagesstickerpreview.widgets

import android.content.Context
import android.content.res.ColorStateList
import android.graphics.Color
import android.graphics.drawable.Drawable
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.inputmethod.InputMethodManager
import android.widget.LinearLayout
import androidx.annotation.ColorInt
import androidx.annotation.IntRange
import androidx.appcompat.widget.AppCompatEditText
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.core.graphics.drawable.DrawableCompat
import androidx.core.widget.ImageViewCompat
import com.lorridex.getmessagesstickerpreview.R
import com.squareup.picasso.Callback
import com.squareup.picasso.Picasso
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException
import kotlin.coroutines.suspendCoroutine

class GetMessagesStickerView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : ConstraintLayout(context, attrs, defStyleAttr) {

    var currentIndex = 0
    private var isPreviewState: Boolean = true
    /**
     * Colour resources in StickerColor declaration order, so a list index equals the enum ordinal;
     * its ten entries match the 0 to 9 range of setBackGroundColor.
     */
    private val bgColors: List<Int> = StickerColor.values().map { color ->
        color.colorRes
    }

    init {
        LayoutInflater.from(context).inflate(R.layout.layout_sticker_get_messages, this, true)

        // Draws the preview state first, since isPreviewState starts true.
        drawState()

        // Applies colour 0 (White). The returned next index is ignored.
        setBackGroundColor(currentIndex)

        findViewById<LinearLayout>(R.id.cardContent).setOnClickListener {

            findViewById<AppCompatEditText>(R.id.contentTextView).requestFocus()

            // Focuses the field, then asks the input method manager to toggle the soft keyboard;
            // the safe call skips this when the service is unavailable.
            ContextCompat.getSystemService(context, InputMethodManager::class.java)
                .apply {
                    this?.toggleSoftInput(
                        InputMethodManager.SHOW_FORCED, InputMethodManager.HIDE_IMPLICIT_ONLY
                    )
                }
        }
    }

    val innerTextView: AppCompatEditText get() = findViewById(R.id.contentTextView)

    fun isTextFilled(): Boolean {
        return !findViewById<AppCompatEditText>(R.id.contentTextView).text.isNullOrBlank()
    }

    val contentText: String?
        get() = findViewById<AppCompatEditText>(R.id.contentTextView).text?.toString()

    fun setTextContent(wording: String) {
        findViewById<AppCompatEditText>(R.id.contentTextView).setText(wording)
    }

    /**
     * An index outside the list size throws from the colour lookup. The return value is the next
     * index and wraps: passing 9 (Black) returns 0 (White).
     */
    fun setBackGroundColor(@IntRange(from = 0, to = 9) index: Int): Int {
        currentIndex = index

        findViewById<AppCompatImageView>(R.id.cardBackGround).apply {
            val wrappedDrawable = DrawableCompat.wrap(drawable)
            val colorInt = ContextCompat.getColor(context, bgColors[index])

            DrawableCompat.setTint(wrappedDrawable, colorInt)
        }

        findViewById<AppCompatEditText>(R.id.contentTextView).apply {
            // Yellow has ordinal 1, so White and Yellow get black text and Blue through Black get
            // white text.
            val textColor = if (index <= StickerColor.Yellow.ordinal) Color.BLACK else Color.WHITE
            setTextColor(textColor)
        }

        // Only the Black card gets a white swipe-up icon; every other colour uses black.
        if (index == StickerColor.Black.ordinal) {
            switchSwipeUpColor(Color.WHITE)
        } else {
            switchSwipeUpColor(Color.BLACK)
        }

        // increase index for next click
        return (index + 1).mod(bgColors.size)
    }

    private fun switchSwipeUpColor(@ColorInt color: Int) {
        ImageViewCompat.setImageTintList(
            findViewById(R.id.swipeUpImageView), ColorStateList.valueOf(color)
        )
    }

    fun switchState() {
        isPreviewState = !isPreviewState

        drawState()
    }

    /**
     * Preview shows the tap hint and the cursor and hides the swipe-up logo; the other state
     * reverses all three.
     */
    private fun drawState() {

        findViewById<AppCompatTextView>(R.id.tapStickerTextView).apply {
            visibility = if (isPreviewState) VISIBLE else INVISIBLE
        }

        findViewById<AppCompatTextView>(R.id.swipeUpLogoTextView).apply {
            visibility = if (isPreviewState) INVISIBLE else VISIBLE
        }

        findViewById<AppCompatEditText>(R.id.contentTextView).apply {
            isCursorVisible = isPreviewState
        }
    }

    /**
     * Suspends until Picasso reports back: success resumes normally, and a load error is rethrown
     * to the caller.
     */
    suspend fun setBitmojiUrl(url: String) {
        suspendCoroutine<Unit> { continuation ->
            Picasso.get().load(url).into(findViewById<AppCompatImageView>(R.id.bitmojiImageView),
                object : Callback {
                    override fun onError(e: Exception) {
                        continuation.resumeWithException(e)
                    }

                    override fun onSuccess() {
                        continuation.resume(Unit)
                    }
                })
        }
    }

    fun setBitmojiDrawable(bitmojiDrawable: Drawable) {
        findViewById<AppCompatImageView>(R.id.bitmojiImageView).setImageDrawable(bitmojiDrawable)
    }
}
