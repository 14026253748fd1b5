package com.lorridex.yolo

/**
 * Wraps content that is handled once: contentIfNotHandled gives it the first time, then null.
 */
class Event<out T>(private val content: T) {

    var hasBeenHandled = false
        private set

    val contentIfNotHandled: T?
        get() = if (hasBeenHandled) null else content.also { hasBeenHandled = true }
}
