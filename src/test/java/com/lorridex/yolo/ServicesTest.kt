/*
 * Checks four app services on their own, against the app that AppTest sets up. It covers how
 * AuthenticationServiceImpl.continueLogin treats a failing API versus a Parse error, and that a
 * sticker share given a bridge that is no activity returns an Error holding the cast failure. It
 * also checks that the reply repository answers an empty string for a question with no saved
 * reply, and how the inbox badge formats counts, reached by reflection on withSuffix.
 */
package com.lorridex.yolo

import android.graphics.Bitmap
import com.lorridex.coreservices.SnapContextBridge
import com.lorridex.coreservices.StickersShareService
import com.lorridex.yolo.inbox.QuestionListActivity
import com.lorridex.yolo.reply.ReplyDataBase
import com.lorridex.yolo.reply.ReplyRepositoryImpl
import com.lorridex.yolo.services.api.YoloApi
import com.lorridex.yolo.services.api.YoloApiImpl
import com.lorridex.yolo.services.auth.AuthenticationServiceImpl
import com.lorridex.yolo.services.stickers.StickersShareServiceImpl
import com.parse.ParseException
import com.parse.ParseUser
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test

class ServicesTest : AppTest() {

    @Test
    fun continueLoginRethrowsParseErrorsAndSwallowsOthers() = runBlocking(Dispatchers.IO) {
        // A user is logged in first, so the null check below shows that the failed authenticate
        // call left no current user.
        loggedInWith()
        // Every YoloApi call goes to the real implementation except authenticate, which throws a
        // non-Parse exception that continueLogin must not let escape.
        val failing = object : YoloApi by YoloApiImpl() {
            override suspend fun authenticate(snapchatUserExternalId: String): String = throw IllegalStateException("down")
        }
        AuthenticationServiceImpl(failing).continueLogin("anyone")
        assertNull(ParseUser.getCurrentUser())

        // Against the real API an external id that no user has must make continueLogin throw a
        // ParseException with code OBJECT_NOT_FOUND, not swallow it.
        val error = runCatching { AuthenticationServiceImpl(YoloApiImpl()).continueLogin("nobody-has-this-id") }
        assertEquals(ParseException.OBJECT_NOT_FOUND, (error.exceptionOrNull() as ParseException).code)
    }

    @Test
    fun aFailureToShareIsAnErrorWithItsCause() = runBlocking {
        // An empty SnapContextBridge; the share casts its bridge, and the test expects the
        // resulting ClassCastException back inside Status.Error rather than thrown.
        val notAnActivity = object : SnapContextBridge {}
        val status = StickersShareServiceImpl().shareReplySticker(Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888), notAnActivity)
        assertTrue((status as StickersShareService.Status.Error<*>).value is ClassCastException)
    }

    @Test
    fun aQuestionWithoutAStoredReplyHasAnEmptyOne() = runBlocking(Dispatchers.IO) {
        val replies = ReplyRepositoryImpl(ReplyDataBase.create(app))
        replies.saveReply("Yes", "q1")
        assertEquals("Yes", replies.getReplyForQuestion("q1"))
        // q2 was never saved, so the answer is the empty string, not null.
        assertEquals("", replies.getReplyForQuestion("q2"))
    }

    @Test
    fun theBadgeShortensCountsFromAThousand() {
        val withSuffix = QuestionListActivity::class.java.getDeclaredMethod("withSuffix", Long::class.java)
            .apply { isAccessible = true }
        val activity = QuestionListActivity()
        assertEquals("999", withSuffix.invoke(activity, 999L))
        // 999 comes back unchanged, while 1234 becomes 1.2 k: one decimal, then a space before the
        // k.
        assertEquals("1.2 k", withSuffix.invoke(activity, 1234L))
    }
}
