// Stand-in for androidx.emoji's EmojiCompat, which is not served: ready at once, it leaves the emojis
// to the platform's own font, so, as the library does when it replaces nothing, it hands the text back unchanged.
package androidx.emoji.text

class EmojiCompat private constructor() {

    abstract class InitCallback {
        open fun onInitialized() {}
    }

    /** Already initialised, so the callback runs at once and nothing is kept. */
    fun registerInitCallback(callback: InitCallback) = callback.onInitialized()

    fun unregisterInitCallback(callback: InitCallback) {}

    fun process(text: CharSequence): CharSequence = text

    companion object {
        private val instance = EmojiCompat()

        /**
         * Unlike the library, whose get throws until EmojiCompat.init runs.
         */
        @JvmStatic
        fun get() = instance
    }
}
