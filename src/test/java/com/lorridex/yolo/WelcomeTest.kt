/*
 * Checks the welcome screen. Logged out, it shows the terms, the login button and ten falling
 * emojis, and a returning user goes straight on to the inbox. A session that the backend has
 * deleted is logged out and leaves the welcome screen up. Login through the SnapLogin stub either
 * continues a known backend account, signs up an unknown one with its display name and avatar, or
 * shows the unknown-error toast. The login helper sets the account, clicks the button and waits
 * for either outcome, so one helper serves both success and failure.
 */
package com.lorridex.yolo

import android.content.Intent
import android.view.View
import com.dorberel.kit.sdk.SnapLogin
import com.lorridex.coreui.EmojiFallLayout
import com.lorridex.yolo.inbox.QuestionListActivity
import com.lorridex.yolo.welcome.WelcomeActivity
import com.parse.ParseUser
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.shadows.ShadowToast
import java.net.URLEncoder
import java.util.UUID

class WelcomeTest : AppTest() {

    private fun welcomeLoggedOut(): WelcomeActivity {
        val activity = start(WelcomeActivity::class.java).get()
        // Waiting for the login button to show confirms that the screen settled in its logged-out
        // state.
        settle { activity.findViewById<View>(R.id.loginButton).visibility == View.VISIBLE }
        return activity
    }

    private fun login(activity: WelcomeActivity, account: SnapLogin.Account) {
        // startTokenGrant signs in whatever account is set here, so this picks who logs in; null
        // would make the grant fail.
        SnapLogin.account = account
        activity.findViewById<View>(R.id.loginButton).performClick()
        // Success finishes the activity and failure shows a toast; either one ends the wait.
        settle { activity.isFinishing || ShadowToast.getLatestToast() != null }
    }

    private fun assertInboxOpened() =
        assertEquals(QuestionListActivity::class.java.name, nextStarted()?.component?.className)

    @Test
    fun loggedOutShowsTermsAndLoginAndEmojisFall() {
        val activity = welcomeLoggedOut()

        assertEquals(View.VISIBLE, activity.findViewById<View>(R.id.termsView).visibility)
        assertEquals(View.GONE, activity.findViewById<View>(R.id.progress_container).visibility)
        // The particle list is read by reflection from the emoji layout.
        val particles = EmojiFallLayout::class.java.getDeclaredField("emojisParticles")
            .apply { isAccessible = true }.get(activity.findViewById(R.id.emojisLayout)) as List<*>
        assertEquals(10, particles.size)
        assertNull(nextStarted())
    }

    @Test
    fun aReturningUserGoesStraightToTheInbox() {
        loggedInWith()
        val activity = start(WelcomeActivity::class.java).get()
        settle { activity.isFinishing }

        assertInboxOpened()
    }

    @Test
    fun aSessionTheServerRejectsIsLoggedOutAndWelcomeStays() {
        loggedInWith()
        // Finds the current session on the backend by its token and deletes it there, so the local
        // user keeps a token the server no longer accepts.
        val where = JSONObject().put("sessionToken", ParseUser.getCurrentUser().sessionToken).toString()
        val session = Backend.request("GET", "sessions?where=" + URLEncoder.encode(where, "UTF-8"))
            .getJSONArray("results").getJSONObject(0).getString("objectId")
        Backend.request("DELETE", "sessions/$session")

        // The screen must notice the rejected session, log the user out and stay on login instead
        // of opening the inbox.
        welcomeLoggedOut()

        assertNull(ParseUser.getCurrentUser())
        assertNull(nextStarted())
    }

    @Test
    fun loginContinuesAKnownUsersBackendAccount() {
        val account = signedUpAccount()
        login(welcomeLoggedOut(), account)

        assertInboxOpened()
        // The current user must be the existing backend user for that external id, not a newly
        // created one.
        assertEquals(Backend.userId(account.externalId), ParseUser.getCurrentUser().objectId)
    }

    @Test
    fun loginIsStillHandledAfterAPauseWithoutAStop() {
        val account = signedUpAccount()
        val activity = welcomeLoggedOut()
        // Pauses and resumes the started activity without stopping it before logging in.
        started.single().pause().resume()
        login(activity, account)

        assertInboxOpened()
    }

    @Test
    fun loginSignsUpAnUnknownUser() {
        // A random external id, so no backend user exists for it yet.
        val account = SnapLogin.Account("new-" + UUID.randomUUID(), "Bea", "http://127.0.0.1:1/b.png")
        login(welcomeLoggedOut(), account)

        assertInboxOpened()
        val user = ParseUser.getCurrentUser()
        // Sign-up copies the external id, display name and avatar URL onto the new user's fields.
        assertEquals(account.externalId, user.getString("snapchatExternalId"))
        assertEquals("Bea", user.getString("displayName"))
        assertEquals("http://127.0.0.1:1/b.png", user.getString("bitmojiAvatarUrl"))
    }

    @Test
    fun aFailedLoginShowsTheUnknownError() {
        // The name is taken by a backend user that is not this account, so the sign-up fails.
        val externalId = "taken-" + UUID.randomUUID()
        Backend.post("users", JSONObject().put("username", externalId).put("password", "other"))
        val activity = welcomeLoggedOut()
        login(activity, SnapLogin.Account(externalId, "Cy", null))

        assertEquals(app.getString(R.string.error_unknown), ShadowToast.getTextOfLatestToast())
        assertNull(nextStarted())
        // After the failure the progress view is hidden again.
        assertEquals(View.GONE, activity.findViewById<View>(R.id.progress_container).visibility)
    }

    @Test
    fun thePrivacyLinkOpensInACustomTab() {
        welcomeLoggedOut().findViewById<View>(R.id.termsView).performClick()

        val intent = nextStarted()!!
        assertEquals(Intent.ACTION_VIEW, intent.action)
        assertEquals("https://questions-app.example/privacy", intent.dataString)
        // This extra is the Custom Tabs session key, so the intent is a custom tab and not a plain
        // view intent.
        assertTrue(intent.hasExtra("android.support.customtabs.extra.SESSION"))
    }
}
