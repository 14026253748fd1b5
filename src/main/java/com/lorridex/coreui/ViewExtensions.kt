/*
 * Runs an action once, on the first layout pass at which a caller-supplied condition holds. Each
 * listener removes itself before calling the action, so it fires at most once, and if the
 * condition never holds it stays attached. doOnLayoutWithCondition first checks whether the view
 * is already laid out with no pending layout request. If the condition also holds, it runs the
 * action at once without adding a listener.
 */
package com.lorridex.coreui

import android.view.View
import androidx.core.view.ViewCompat

fun View.doOnNextLayoutWithCondition(condition: () -> Boolean, action: (view: View) -> Unit) {
    addOnLayoutChangeListener(object : View.OnLayoutChangeListener {
        override fun onLayoutChange(
            v: View,
            left: Int,
            top: Int,
            right: Int,
            bottom: Int,
            oldLeft: Int,
            oldTop: Int,
            oldRight: Int,
            oldBottom: Int
        ) {
            if (condition()) {
                v.removeOnLayoutChangeListener(this)
                action(v)
            }
        }
    })
}

fun View.doOnLayoutWithCondition(condition: () -> Boolean, action: (view: View) -> Unit) {
    if (ViewCompat.isLaidOut(this) && !isLayoutRequested && condition()) {
        action(this)
    } else {
        addOnLayoutChangeListener(object : View.OnLayoutChangeListener {
            override fun onLayoutChange(
                v: View,
                left: Int,
                top: Int,
                right: Int,
                bottom: Int,
                oldLeft: Int,
                oldTop: Int,
                oldRight: Int,
                oldBottom: Int
            ) {
                if (condition()) {
                    v.removeOnLayoutChangeListener(this)
                    action(v)
                }
            }
        })
    }
}
