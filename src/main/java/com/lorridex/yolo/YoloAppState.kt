/*
 * Base type for app states, carrying an optional payload that defaults to null.
 */
package com.lorridex.yolo

abstract class YoloAppState(val value: Any? = null)
