/*
 * Hands its value to the first reader only, because the flag set on that read is never cleared.
 */
package com.lorridex.yolo

/**
 * Wraps content that is handled once: contentIfNotHandled gives it the first time, then null.
 */
class Event<out T>(private val content: T) {

    private var handled = false

    val contentIfNotHandled: T?
        get() = if (handled) null else content.also { handled = true }
}
