/*
 * Declares an event logger; logError delegates to log with a one-entry Error properties map.
 */
package com.lorridex.coreservices

interface AnalyticsService {
    fun log(event: Analtytics, properties: Map<String, Any>? = null)
    fun logError(event: Analtytics, description: String) = log(event, mapOf("Error" to description))
    fun logout()
    fun logUser(id: String, displayName: String)
}
