package com.lorridex.yolo

import android.view.View
import android.widget.Toast
import com.lorridex.yolo.inbox.QuestionListActivity
import com.lorridex.yolo.welcome.WelcomeActivity
import com.dorberel.kit.sdk.SnapLogin
import com.parse.ParseUser
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.shadows.ShadowToast

class WelcomeTest : AppTest() {

    @Test
    fun loggedOutShowsTermsAndLogin() {
        val activity = start(WelcomeActivity::class.java).get()
        settle { activity.findViewById<View>(R.id.loginButton).visibility == View.VISIBLE }

        assertEquals(View.VISIBLE, activity.findViewById<View>(R.id.loginButton).visibility)
        assertEquals(View.VISIBLE, activity.findViewById<View>(R.id.termsView).visibility)
        assertEquals(View.GONE, activity.findViewById<View>(R.id.progress_container).visibility)
        assertNull(nextStarted())
    }

    @Test
    fun loginSignsUpAnUnknownUserAndOpensTheInbox() {
        val activity = start(WelcomeActivity::class.java).get()
        settle { activity.findViewById<View>(R.id.loginButton).visibility == View.VISIBLE }
        SnapLogin.account = SnapLogin.Account("new-" + java.util.UUID.randomUUID(), "Bea", "http://127.0.0.1:1/b.png")

        activity.findViewById<View>(R.id.loginButton).performClick()
        settle { activity.isFinishing }

        assertEquals(QuestionListActivity::class.java.name, nextStarted()?.component?.className)
        val user = ParseUser.getCurrentUser()
        assertEquals("Bea", user.getString("displayName"))
        assertEquals(SnapLogin.account!!.externalId, user.getString("snapchatExternalId"))
    }
}
