// Stand-in for androidx.emoji's EmojiCompat, which is not served: ready at once, it hands the text
// back as a SpannableString and leaves the emojis to the platform's own font.
package androidx.emoji.text

import android.text.SpannableString

class EmojiCompat private constructor() {

    abstract class InitCallback {
        open fun onInitialized() {}
    }

    /** Already initialised, so the callback runs at once and nothing is kept. */
    fun registerInitCallback(callback: InitCallback) = callback.onInitialized()

    fun unregisterInitCallback(callback: InitCallback) {}

    fun process(text: CharSequence): CharSequence = SpannableString(text)

    companion object {
        private val instance = EmojiCompat()

        @JvmStatic
        fun get() = instance
    }
}
