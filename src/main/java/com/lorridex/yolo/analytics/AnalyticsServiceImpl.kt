/*
 * Implements AnalyticsService on Amplitude and Crashlytics. Events go to Amplitude by title, with
 * properties converted to JSON or sent as null. logUser sets the Amplitude user id and display
 * name and the Crashlytics user name. logout logs LoggedOut, then clears both.
 */
package com.lorridex.yolo.analytics

import com.amplitude.api.Amplitude
import com.amplitude.api.AmplitudeClient
import com.crashlytics.android.Crashlytics
import com.lorridex.coreservices.Analtytics
import com.lorridex.coreservices.AnalyticsService
import org.json.JSONObject

class AnalyticsServiceImpl : AnalyticsService {
    override fun logError(event: Analtytics, description: String) {
        super.logError(event, description)
    }

    /**
     * Looked up on each access, so a missing client simply skips the event.
     */
    private val amplitude: AmplitudeClient?
        get() = Amplitude.getInstance()

    override fun log(event: Analtytics, properties: Map<String, Any>?) {

        amplitude?.logEvent(event.title, properties?.let { JSONObject(it) })
    }

    override fun logUser(id: String, displayName: String) {
        Amplitude.getInstance()?.userId = id
        Amplitude.getInstance()?.setUserProperties(JSONObject(mapOf("Display Name" to displayName)))
        Crashlytics.setUserName(displayName)
    }

    override fun logout() {
        Analtytics.LoggedOut.log()
        Amplitude.getInstance()?.clearUserProperties()
        Crashlytics.setUserName("")
    }
}
