/*
 * Test helper that reaches into the analytics client's own state. reset drops the cached client
 * and database helper instances so the next test starts fresh. Every read first drains the
 * client's log thread, so queued events are already in its database.
 */
package com.amplitude.api

import org.json.JSONObject
import org.robolectric.Shadows.shadowOf

/**
 * Reads what reached the analytics client that YoloApp started, and forgets it after each test.
 */
object AnalyticsProbe {
    fun reset() {
        Amplitude.instances.clear()
        DatabaseHelper.instances.clear()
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
