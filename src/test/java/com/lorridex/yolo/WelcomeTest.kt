package com.lorridex.yolo

import android.view.View
import com.lorridex.yolo.welcome.WelcomeActivity
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.stopKoin
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowLooper

@RunWith(RobolectricTestRunner::class)
class WelcomeTest {
    @After
    fun tearDown() = stopKoin()

    @Test
    fun loggedOutShowsLogin() {
        org.robolectric.Shadows.shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).declareActionUnbindable("android.support.customtabs.action.CustomTabsService")
        val activity = Robolectric.buildActivity(WelcomeActivity::class.java).setup().get()
        Thread.sleep(500)
        ShadowLooper.idleMainLooper()
        assertEquals(View.VISIBLE, activity.findViewById<View>(R.id.loginButton).visibility)
    }
}
