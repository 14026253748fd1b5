/*
 * Checks AnalyticsServiceImpl against the real analytics client through AnalyticsProbe. Events
 * arrive under their display titles with their properties, and error logs carry the message under
 * Error. User identity is set and cleared through identify calls.
 */
package com.lorridex.yolo

import com.amplitude.api.Amplitude
import com.amplitude.api.AnalyticsProbe
import com.lorridex.coreservices.Analtytics
import com.lorridex.yolo.analytics.AnalyticsServiceImpl
import com.lorridex.yolo.analytics.logError
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test

class AnalyticsTest : AppTest() {

    @Test
    fun eventsReachTheClientByTitleWithTheirProperties() {
        val service = AnalyticsServiceImpl()

        service.log(Analtytics.StickerShared, mapOf("Color" to "Pink"))
        service.logError(Analtytics.ReplyFailed, "offline")
        // The extension on the Analtytics value itself ends up in the client the same way as the
        // service method.
        Analtytics.LoginFailed.logError("denied")

        val events = AnalyticsProbe.events()
        assertEquals(listOf("Sticker Shared", "Reply Failed", "Login Failed"), events.map { it.first })
        assertEquals("Pink", events[0].second.getString("Color"))
        assertEquals("offline", events[1].second.getString("Error"))
        assertEquals("denied", events[2].second.getString("Error"))
    }

    @Test
    fun logUserSetsTheUserAndLogoutClearsIt() {
        val service = AnalyticsServiceImpl()

        service.logUser("user-1", "Ann")
        service.logout()

        assertEquals(listOf("Logged Out"), AnalyticsProbe.events().map { it.first })
        assertEquals("user-1", Amplitude.getInstance().userId)
        // Destructuring needs at least two identifies, in order: the first sets the display name
        // and the second clears all user properties. The user id itself is still user-1 after
        // logout.
        val (set, clear) = AnalyticsProbe.identifies()
        assertEquals("Ann", set.getJSONObject("\$set").getString("Display Name"))
        assertTrue(clear.has("\$clearAll"))
    }
}
