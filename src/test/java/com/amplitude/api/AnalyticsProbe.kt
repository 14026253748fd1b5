package com.amplitude.api

import android.content.Context
import org.json.JSONObject
import org.robolectric.Shadows.shadowOf

/**
 * Starts the analytics client offline, so nothing leaves the machine, and reads what reached it.
 */
object AnalyticsProbe {
    fun start(context: Context) {
        Amplitude.instances.clear()
        DatabaseHelper.instances.clear()
        Amplitude.getInstance().initialize(context, "test").setOffline(true)
    }

    private fun idle(): DatabaseHelper {
        shadowOf(Amplitude.getInstance().logThread.looper).idle()
        return DatabaseHelper.getDatabaseHelper(Amplitude.getInstance().context)
    }

    /** Each event's type with its properties. */
    fun events(): List<Pair<String, JSONObject>> =
        idle().getEvents(-1, -1).map { it.getString("event_type") to it.getJSONObject("event_properties") }

    fun identifies(): List<JSONObject> = idle().getIdentifys(-1, -1).map { it.getJSONObject("user_properties") }
}
