/*
 * Checks the two conditional layout helpers on a plain FrameLayout, running layout passes by hand
 * so each one happens exactly when the test says.
 */
package com.lorridex.coreui

import android.view.View
import android.widget.FrameLayout
import org.junit.Assert.assertEquals
import org.junit.Test
import com.lorridex.yolo.AppTest

class ViewExtensionsTest : AppTest() {

    private val view = FrameLayout(app)

    /**
     * Exact 100 by 100 measure and layout make one complete layout pass.
     */
    private fun layOut() {
        view.measure(View.MeasureSpec.makeMeasureSpec(100, View.MeasureSpec.EXACTLY),
            View.MeasureSpec.makeMeasureSpec(100, View.MeasureSpec.EXACTLY))
        view.layout(0, 0, 100, 100)
    }

    @Test
    fun nextLayoutWaitsForAPassWhereTheConditionHoldsAndRunsOnce() {
        layOut()
        var ready = false
        var runs = 0
        view.doOnNextLayoutWithCondition({ ready }) { runs++ }
        assertEquals(0, runs)

        view.requestLayout(); layOut()
        // This first pass after registering has a false condition, so the action waits. It then
        // fires on the first true pass and not again on the next.
        assertEquals(0, runs)
        ready = true
        view.requestLayout(); layOut()
        view.requestLayout(); layOut()
        assertEquals(1, runs)
    }

    @Test
    fun onLayoutRunsAtOnceWhenLaidOutOrWaitsForTheNextPass() {
        layOut()
        var runs = 0
        view.doOnLayoutWithCondition({ true }) { runs++ }
        assertEquals(1, runs)

        // With a layout now pending, the helper defers the action to the next pass instead of
        // running it right away.
        view.requestLayout()
        view.doOnLayoutWithCondition({ true }) { runs++ }
        assertEquals(1, runs)
        layOut()
        assertEquals(2, runs)
    }
}
