/*
 * Tests the inbox header's avatar and the profile menu opened from it. The menu covers refreshing
 * the avatar and name from the sign-in SDK, contacting support and logging out. Avatars are small
 * PNG files in the cache folder, given as file URIs so they load without a network.
 * pickFromProfileMenu taps an item by position: 0 refreshes, 1 contacts support and 2 logs out.
 */
package com.lorridex.yolo

import android.content.Intent
import android.content.pm.ResolveInfo
import android.graphics.Bitmap
import android.net.Uri
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import com.afollestad.materialdialogs.MaterialDialog
import com.afollestad.materialdialogs.list.getRecyclerView
import com.amplitude.api.Amplitude
import com.amplitude.api.AnalyticsProbe
import com.dorberel.kit.sdk.SnapLogin
import com.lorridex.yolo.inbox.QuestionListActivity
import com.lorridex.yolo.welcome.WelcomeActivity
import com.parse.ParseUser
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import java.io.File

class ProfileTest : AppTest() {

    /**
     * A blank 8 by 8 bitmap is enough for an ImageView to get a drawable.
     */
    private fun avatarFile(name: String): String {
        val file = File(app.cacheDir, "$name.png")
        Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, file.outputStream())
        return Uri.fromFile(file).toString()
    }

    private fun inbox(): QuestionListActivity {
        val activity = start(QuestionListActivity::class.java).get()
        settle(2_000)
        return activity
    }

    /**
     * Collects the text of every TextView under view, depth first.
     */
    private fun texts(view: View): List<CharSequence> =
        if (view is ViewGroup) (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
        else listOfNotNull((view as? TextView)?.text)

    /** Opens the profile menu from the avatar and picks an item. */
    private fun QuestionListActivity.pickFromProfileMenu(index: Int): MaterialDialog {
        findViewById<View>(R.id.bitmojiView).performClick()
        settle { ShadowDialog.getLatestDialog() is MaterialDialog }
        val menu = ShadowDialog.getLatestDialog() as MaterialDialog
        // Fails on a null assertion if the item at index is not laid out in the menu's list.
        menu.getRecyclerView().findViewHolderForAdapterPosition(index)!!.itemView.performClick()
        // A fixed second lets the picked action run before the caller checks its effects.
        settle(1_000)
        return menu
    }

    @Test
    fun theHeaderShowsTheAvatarAndAnalyticsIdentifiesTheUser() {
        val userId = loggedInWith(avatarUrl = avatarFile("avatar"))
        val activity = inbox()
        settle { activity.findViewById<ImageView>(R.id.bitmojiView).drawable != null }

        assertNotNull(activity.findViewById<ImageView>(R.id.bitmojiView).drawable)
        assertTrue("Inbox Presented" in AnalyticsProbe.events().map { it.first })
        // The analytics user id is the backend objectId, not the SDK's external id.
        assertEquals(userId, Amplitude.getInstance().userId)
    }

    @Test
    fun refreshBitmojiStoresTheSdkUsersAvatarAndName() {
        val userId = loggedInWith()
        val me = SnapLogin.account!!
        val activity = inbox()
        // The SDK now reports a new name and avatar, while the backend still holds the old ones.
        signIn(SnapLogin.Account(me.externalId, "Renamed", avatarFile("new-avatar")))

        val menu = activity.pickFromProfileMenu(0)
        // When it opens, the menu still shows the name from before the refresh.
        assertTrue(me.displayName in texts(menu.window!!.decorView))
        settle { Backend.request("GET", "users/$userId").optString("displayName") == "Renamed" }

        // The avatar URL stored on the backend is the SDK's new one.
        assertEquals(SnapLogin.account!!.avatarUrl, Backend.request("GET", "users/$userId").getString("bitmojiAvatarUrl"))
        settle { activity.findViewById<ImageView>(R.id.bitmojiView).drawable != null }
        assertNotNull(activity.findViewById<ImageView>(R.id.bitmojiView).drawable)
    }

    @Test
    fun contactUsOpensAMailChooser() {
        val mail = Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:"))
        // Registers an app that handles mailto SENDTO so the intent resolves on this host.
        shadowOf(app.packageManager).addResolveInfoForIntent(mail, ResolveInfo().apply {
            activityInfo = android.content.pm.ActivityInfo().apply { packageName = "mail.app"; name = "Compose" }
        })
        loggedInWith()
        inbox().pickFromProfileMenu(1)

        val chooser = nextStarted()!!
        assertEquals(Intent.ACTION_CHOOSER, chooser.action)
        val compose = chooser.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        // The compose intent inside the chooser carries the support address as its recipient.
        assertArrayEquals(arrayOf("support@app.example"), compose.getStringArrayExtra(Intent.EXTRA_EMAIL))
    }

    @Test
    fun logoutEndsBothSessionsAndReturnsToWelcome() {
        loggedInWith()
        val activity = inbox()
        activity.pickFromProfileMenu(2)

        assertEquals(WelcomeActivity::class.java.name, nextStarted()?.component?.className)
        assertTrue(activity.isFinishing)
        // Both the backend session and the sign-in SDK session are ended.
        assertNull(ParseUser.getCurrentUser())
        assertFalse(SnapLogin.isUserLoggedIn(app))
    }
}
