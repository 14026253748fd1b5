/*
 * Drives the sticker screens under Robolectric and reads what they hand to the sharing SDK through
 * SnapCreative.sent, the list every send is appended to. The reply-sticker preview, started with a
 * question and its answer, must send a sticker image and finish. The inbox share button must open
 * the ask-me sticker editor for the logged-in user. The editor tests cover changing wording,
 * colour and bitmoji, the link built from the user id and the wording, and the analytics event
 * sent on share. Each test waits with settle on the condition that marks the asynchronous work as
 * done before it asserts.
 */
package com.lorridex.yolo

import android.graphics.BitmapFactory
import android.view.View
import android.widget.EditText
import androidx.constraintlayout.widget.ConstraintLayout
import com.amplitude.api.AnalyticsProbe
import com.dorberel.kit.sdk.SnapCreative
import com.dorberel.kit.sdk.creative.models.SnapLiveCameraContent
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.lorridex.getmessagesstickerpreview.GetMessagesStickerPreviewActivity
import com.lorridex.yolo.inbox.QuestionListActivity
import com.lorridex.yolo.inbox.share.StickersPreviewActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test

class StickerTest : AppTest() {

    /**
     * Every send in these tests must be live-camera content; any other kind fails the cast and so
     * the test.
     */
    private val sent get() = SnapCreative.sent.map { it as SnapLiveCameraContent }

    @Test
    fun theReplyStickerIsDrawnSavedAndSentWithTheDownloadLink() {
        val activity = start(StickersPreviewActivity::class.java,
            StickersPreviewActivity.getIntent(app, "Favourite song?", "Bohemian Rhapsody")).get()
        // The preview sends on its own and then finishes, so isFinishing marks the point after the
        // send.
        settle { activity.isFinishing }

        assertTrue(activity.isFinishing)
        val content = sent.single()
        assertEquals("https://share.example/download", content.attachmentUrl)
        // The reply sticker carries the fixed download link rather than a per-user one.
        val sticker = content.snapSticker!!
        // The saved sticker file must decode as an image whose pixel size equals the width and
        // height set on the sticker, and it must be placed at posX 0.5.
        val png = BitmapFactory.decodeFile(sticker.file.path)
        assertEquals(sticker.width, png.width)
        assertEquals(sticker.height, png.height)
        assertEquals(0.5f, sticker.posX)
    }

    @Test
    fun theShareButtonOpensTheStickerEditorForTheUser() {
        // loggedInWith returns the id of the user it logs in, and the editor intent must carry
        // that id as id_arg.
        val userId = loggedInWith("Hi")
        val activity = start(QuestionListActivity::class.java).get()
        // The share button can only be clicked once it has turned visible, so the test waits for
        // that first.
        settle { activity.findViewById<View>(R.id.shareQuestionButton).visibility == View.VISIBLE }
        activity.findViewById<View>(R.id.shareQuestionButton).performClick()
        settle { shadowStarted() != null }

        val intent = nextStarted()!!
        assertEquals(GetMessagesStickerPreviewActivity::class.java.name, intent.component?.className)
        assertEquals(userId, intent.getStringExtra("id_arg"))
    }

    private fun shadowStarted() = org.robolectric.Shadows.shadowOf(app).peekNextStartedActivity()

    private fun editor(): GetMessagesStickerPreviewActivity {
        // user-7 is the id the ask link in the share test must contain.
        val intent = GetMessagesStickerPreviewActivity.getIntentRequest(app, "http://127.0.0.1:1/moji.png", "user-7")
        return start(GetMessagesStickerPreviewActivity::class.java, intent).get()
    }

    private val GetMessagesStickerPreviewActivity.text get() = findViewById<EditText>(R.id.contentTextView)

    private fun GetMessagesStickerPreviewActivity.share() {
        findViewById<View>(R.id.shareButton).performClick()
        // The sticker is rendered before it is sent, so the send can arrive well after the click.
        settle(2_000) { SnapCreative.sent.isNotEmpty() }
    }

    @Test
    fun theAskMeStickerIsSentWithTheUsersLinkAndItsWording() {
        val activity = editor()
        // A fresh editor opens with the send_me_honest_messages wording.
        assertEquals(app.getString(R.string.send_me_honest_messages), activity.text.text.toString())

        activity.text.setText("Ask me & win")
        // Two presses of the colour button; the analytics Color property below must then read
        // Blue.
        repeat(2) { activity.findViewById<View>(R.id.buttonChangeColor).performClick() }
        activity.share()

        // The wording goes URL-encoded into the w parameter after the user id segment: each space
        // becomes %20 and the & becomes %26.
        assertEquals("https://share.example/ask/user-7?w=Ask%20me%20%26%20win", sent.single().attachmentUrl)
        assertTrue(sent.single().snapSticker!!.file.length() > 0)
        // The last analytics event is the share; typed text is reported as User Generated rather
        // than as the text itself.
        val (event, properties) = AnalyticsProbe.events().last()
        assertEquals("Sticker Shared", event)
        assertEquals("User Generated", properties.getString("Wording"))
        assertEquals("Blue", properties.getString("Color"))
    }

    @Test
    fun sharingAnEmptyStickerFillsInTheFirstWordingInstead() {
        val activity = editor()
        // Blank text must not be sent: the editor fills in the first entry of the wordings array
        // instead.
        activity.text.setText("")
        activity.share()

        assertEquals(app.resources.getStringArray(R.array.wordings)[0], activity.text.text.toString())
        assertTrue(SnapCreative.sent.isEmpty())
    }

    @Test
    fun wordingColourAndBitmojiCanBeChanged() {
        // The picker's tile only reports a pick when an account is signed in, since it offers that
        // account's avatar URL.
        signIn(com.dorberel.kit.sdk.SnapLogin.Account("moji", "Mo", "http://127.0.0.1:1/other-moji.png"))
        val activity = editor()
        val wordings = app.resources.getStringArray(R.array.wordings)
        // A random wording is drawn from the same wordings array.
        activity.findViewById<View>(R.id.buttonRandomWording).performClick()
        assertTrue(activity.text.text.toString() in wordings)

        activity.findViewById<View>(R.id.buttonChangeColor).performClick()
        activity.findViewById<View>(R.id.buttonChangeColor).performClick()
        // After the same two colour presses as in the share test, the text is white.
        assertEquals(android.graphics.Color.WHITE, activity.text.currentTextColor)

        val sheet = BottomSheetBehavior.from(activity.findViewById<ConstraintLayout>(R.id.bitmoji_picker))
        activity.findViewById<View>(R.id.bitmojiStickerButton).performClick()
        // The picker fragment is added under the tag bitmoji-picker, and its view appears only
        // later.
        settle(2_000) { activity.supportFragmentManager.findFragmentByTag("bitmoji-picker")?.view != null }
        // Clicking the fragment's view passes the signed-in avatar to the activity's
        // OnBitmojiSelectedListener. The editor must then hide the sheet and show the bitmoji.
        activity.supportFragmentManager.findFragmentByTag("bitmoji-picker")!!.requireView().performClick()
        settle(1_000) { sheet.state == BottomSheetBehavior.STATE_HIDDEN }

        assertEquals(BottomSheetBehavior.STATE_HIDDEN, sheet.state)
        assertNotNull(activity.findViewById<android.widget.ImageView>(R.id.bitmojiImageView).drawable)
    }
}
