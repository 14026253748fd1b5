/*
 * Extensions send an Analtytics event to the shared Amplitude client under its title, with errors
 * as one "Error" property.
 */
package com.lorridex.yolo.analytics

import com.amplitude.api.Amplitude
import com.lorridex.coreservices.Analtytics
import org.json.JSONObject

fun Analtytics.logError(description: String) {
    log(mapOf("Error" to description))
}

fun Analtytics.log(properties: Map<String, Any>? = null) {
    Amplitude.getInstance()?.logEvent(title, properties?.let { JSONObject(it) })
}
