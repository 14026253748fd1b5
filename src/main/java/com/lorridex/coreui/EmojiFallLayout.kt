/*
 * Animates emoji that fade in and fall down the view, looping until cleared. startFall waits for
 * EmojiCompat, converts the strings to emoji spans and hands them to doStartFall, which builds one
 * particle per slot at that slot's index plus two ValueAnimators. Their update listeners swap in a
 * new EmojiDrawable at the index and invalidate; onDraw paints the list. clearAllEndAll empties
 * particles and animators together, keeping indexes aligned.
 */
package com.lorridex.coreui

import android.animation.Animator
import android.animation.ValueAnimator
import android.content.Context
import android.graphics.Canvas
import android.os.Build
import android.text.Layout
import android.text.SpannableString
import android.text.Spanned
import android.text.StaticLayout
import android.text.TextPaint
import android.util.AttributeSet
import android.view.View
import android.view.animation.AccelerateInterpolator
import androidx.emoji.text.EmojiCompat
import kotlin.random.Random

class EmojiFallLayout @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : View(context, attrs, defStyleAttr) {

    /**
     * Indexed by slot; animator listeners replace entries at their own index.
     */
    private val emojisParticles = mutableListOf<EmojiDrawable>()
    private val emojiTextPaint = TextPaint()

    // Defaults
    private val emojisSizePixel: Int
    private val finalOpacity: Float
    private val animateOnStart: Boolean
    /**
     * Both animators of every slot, started or not, so clearAllEndAll can cancel them.
     */
    private var animators = mutableListOf<ValueAnimator>()

    /**
     * Reads attributes with defaults (start animation true, opacity 1, size from
     * emoji_default_size), sizes the shared paint, then recycles the TypedArray.
     */
    init {
        val dimensionPixelSize = resources.getDimensionPixelSize(R.dimen.emoji_default_size)
        context.obtainStyledAttributes(attrs, R.styleable.EmojiFallLayout, defStyleAttr, 0)
            .apply {
                animateOnStart = getBoolean(R.styleable.EmojiFallLayout_emoji_startAnimation, true)
                finalOpacity = getFloat(R.styleable.EmojiFallLayout_emoji_finalOpacity, 1f)
                emojisSizePixel = getDimensionPixelSize(
                    R.styleable.EmojiFallLayout_emoji_size,
                    dimensionPixelSize
                )
            }.run {

                emojiTextPaint.run {
                    isAntiAlias = true
                    textSize = emojisSizePixel.toFloat()
                }
                recycle()
            }
    }

    /**
     * Read anew each time, so the fall ends 15 px below the current bottom edge.
     */
    private val outOfSceenBottom: Float
        get() = height.toFloat() + 15

    private val emojiCompat: EmojiCompat
        get() = EmojiCompat.get()

    /**
     * Falls back to the screen width before layout, when width is 0, since Random.nextInt(0, 0)
     * throws.
     */
    private val nonZeroWidth
        get() = if (width > 0) width else resources.displayMetrics.widthPixels

    private val nonZeroHeight
        get() = if (height > 0) height else resources.displayMetrics.heightPixels

    /**
     * Stops the infinite fall animators once the view leaves the window.
     */
    override fun onDetachedFromWindow() {
        clearAllEndAll()
        super.onDetachedFromWindow()
    }

    /**
     * scale holds opacity: draw maps it to alpha, so 0.5 gives 127.
     */
    data class EmojiParticle constructor(
        val x: Float,
        val y: Float,
        val value: Spanned,
        val scale: Float
    )

    /**
     * An empty dictionnary makes Random.nextInt throw.
     */
    private fun createParticle(initialX: Float, initialY: Float, scale: Float, paint: TextPaint, dictionnary: List<Spanned>): EmojiDrawable {
        return EmojiDrawable(paint, EmojiParticle(initialX, initialY, dictionnary[Random.nextInt(0, dictionnary.size)], scale))
    }

    /**
     * Random on-screen point, invisible until the apparition animator raises scale.
     */
    private fun createInitialParticle(dictionnary: List<Spanned>): EmojiDrawable {
        val randomX = Random.nextInt(0, nonZeroWidth).toFloat()
        val randomY = Random.nextInt(0, nonZeroHeight).toFloat()
        val randomScale = 0f
        return createParticle(randomX, randomY, randomScale, emojiTextPaint, dictionnary)
    }

    /**
     * Starts 256 to 383 px above the top, already at finalOpacity.
     */
    private fun createOffScreenParticle(dictionnary: List<Spanned>): EmojiDrawable {
        val randomX = Random.nextInt(0, nonZeroWidth).toFloat()
        val randomY = -Random.nextInt(256, 384).toFloat()
        return createParticle(randomX, randomY, finalOpacity, emojiTextPaint, dictionnary)
    }

    /**
     * EmojiCompat calls the callback once ready, or at once if already initialized; it unregisters
     * itself and clears any previous fall before building the new one.
     */
    fun startFall(emojisDictionary: Array<out CharSequence>, maxCountOnScreen: Int = 10) {

        emojiCompat.registerInitCallback(object : EmojiCompat.InitCallback() {
            override fun onInitialized() {
                super.onInitialized()
                emojiCompat.unregisterInitCallback(this)
                clearAllEndAll()

                val emojiSpans = emojisDictionary.map {
                    SpannableString.valueOf(emojiCompat.process(it))
                }

                doStartFall(maxCountOnScreen, emojiSpans)
            }
        })
    }

    /**
     * Slots below maxCountOnScreen / 2 start above the top and fall at once; the rest fade in
     * where they are, then fall. With 5 slots halfPos is 2: slots 0 and 1 drop, 2 to 4 fade in.
     */
    private fun doStartFall(maxCountOnScreen: Int, emojiSpans: List<SpannableString>) {
        (0 until maxCountOnScreen).forEach { i ->

            val pos = i % maxCountOnScreen
            val halfPos = maxCountOnScreen / 2
            val isOffScreenAnimation = pos < halfPos
            val emojiDrawable = if (isOffScreenAnimation) createOffScreenParticle(emojiSpans) else createInitialParticle(emojiSpans)

            // Appended at index i, the index both animators' listeners update.
            emojisParticles.add(emojiDrawable)

            val fallAnimation = createFallAnimator(i, emojiDrawable.particle.y, isOffScreenAnimation, emojiSpans)
            val apparition = createApparitionAnimator(i)

            (if (isOffScreenAnimation) fallAnimation else apparition).run {
                apparition.addListener(object : Animator.AnimatorListener {
                    override fun onAnimationStart(animation: Animator) {}

                    override fun onAnimationEnd(animation: Animator) {
                        fallAnimation.start()
                    }

                    override fun onAnimationCancel(animation: Animator) {}

                    override fun onAnimationRepeat(animation: Animator) {}
                })
                start()

                animators.add(apparition)
                animators.add(fallAnimation)
            }
        }
    }

    /**
     * Listeners go first because cancel also reports onAnimationEnd, which would otherwise start a
     * fall again.
     */
    private fun clearAllEndAll() {
        for (animator in animators) {
            animator.removeAllUpdateListeners()
            animator.removeAllListeners()
            animator.cancel()
        }
        animators.clear()
        emojisParticles.clear()
    }

    /**
     * Ramps scale from 0 to finalOpacity in 600 ms after a 0 to 1200 ms delay in 300 ms steps.
     */
    private fun createApparitionAnimator(index: Int) = ValueAnimator.ofFloat(0f, finalOpacity).apply {
        duration = 600
        startDelay = 300 * Random.nextLong(0, 5)
        addUpdateListener {
            updateParticleSizeAtIndex(index, it.animatedValue as Float)
        }
    }

    /**
     * Accelerating fall lasting 6 to 9 s, repeated forever; off-screen slots wait 1500 ms beyond
     * the random delay, which ValueAnimator applies only before the first run.
     */
    private fun createFallAnimator(
        index: Int,
        from: Float,
        isOffScreen: Boolean,
        emojiSpans: List<SpannableString>
    ): ValueAnimator {

        val delayedAppearence = if (isOffScreen) 1500 else 0
        return ValueAnimator.ofFloat(from, outOfSceenBottom)
            .apply {
                interpolator = AccelerateInterpolator()
                duration = 1000 * Random.nextLong(6, 10)
                startDelay = (300 * Random.nextLong(0, 5)) + delayedAppearence.toLong()
                repeatCount = ValueAnimator.INFINITE
                addUpdateListener {
                    updateParticlePositionAtIndex(index, it.animatedValue as Float)
                }
                addListener(object : Animator.AnimatorListener {
                    // Each loop swaps in a fresh random emoji above the top and restarts from its
                    // new y.
                    override fun onAnimationRepeat(animation: Animator) {
                        emojisParticles[index] = createOffScreenParticle(emojiSpans)
                        (animation as ValueAnimator).setFloatValues(emojisParticles[index].particle.y, outOfSceenBottom)
                    }

                    override fun onAnimationCancel(animation: Animator) {}

                    override fun onAnimationEnd(animation: Animator) {}

                    override fun onAnimationStart(animation: Animator) {}
                })
            }
    }

    /**
     * Builds a new drawable because EmojiParticle is immutable; its layout is then re-created
     * lazily on the next draw.
     */
    private fun updateParticleSizeAtIndex(index: Int, newScale: Float) {
        val particle = emojisParticles[index].particle
        emojisParticles[index] = EmojiDrawable(emojiTextPaint, EmojiParticle(particle.x, particle.y, particle.value, newScale))
        invalidate()
    }

    private fun updateParticlePositionAtIndex(index: Int, newY: Float) {
        val particle = emojisParticles[index].particle
        emojisParticles[index] = EmojiDrawable(emojiTextPaint, EmojiParticle(particle.x, newY, particle.value, particle.scale))
        invalidate()
    }

    /**
     * save and restore stop one particle's translate from shifting the next.
     */
    override fun onDraw(canvas: Canvas) {
        emojisParticles.forEach { emojiDrawable ->
            canvas.run {
                save()
                emojiDrawable.translate(this)
                emojiDrawable.draw(this)
                restore()
            }
        }
    }

    /**
     * Draws one particle's text centred in a layout exactly as wide as the text.
     */
    private class EmojiDrawable(paint: TextPaint, val particle: EmojiParticle) {

        /**
         * A copy, so draw's alpha change stays with this particle.
         */
        private val emojiTextPaint: TextPaint = TextPaint().apply { set(paint) }

        private val layout: StaticLayout by lazy { createStaticLayout() }

        private fun createStaticLayout(): StaticLayout {
            val emoji = particle.value
            val widthEmoji = StaticLayout.getDesiredWidth(emoji, emojiTextPaint).toInt()

            // Builder exists from API 23; older versions take the deprecated constructor with the
            // same centring, spacing and padding.
            return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                StaticLayout.Builder.obtain(emoji, 0, emoji.length, emojiTextPaint, widthEmoji)
                    .setAlignment(Layout.Alignment.ALIGN_CENTER)
                    .setText(emoji)
                    .setLineSpacing(0f, 1f)
                    .setIncludePad(false)
                    .build()
            } else
                @Suppress("DEPRECATION")
                StaticLayout(
                    emoji, emojiTextPaint, widthEmoji,
                    Layout.Alignment.ALIGN_CENTER, 1f, 0f, false
                )
        }

        fun translate(canvas: Canvas) {
            canvas.translate(particle.x, particle.y)
        }

        fun draw(canvas: Canvas) {
            layout.paint.alpha = (particle.scale * 255).toInt()
            layout.draw(canvas)
        }
    }
}
