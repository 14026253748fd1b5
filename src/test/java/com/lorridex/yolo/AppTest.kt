/*
 * Base for the Robolectric tests. Each test runs in a fresh YoloApp, so Koin, Timber, Parse and
 * the analytics client start again, and the tear-down stops or resets each one. Helpers create
 * users known to both the sign-in SDK and the backend, and start activities that are destroyed
 * afterwards. Others pump the main looper while background work finishes, or call the backend's
 * REST API directly to plant or inspect data.
 */
package com.lorridex.yolo

import android.app.Activity
import android.app.Application
import android.content.Intent
import android.os.Looper
import com.afollestad.materialdialogs.MaterialDialog
import com.afollestad.materialdialogs.WhichButton
import com.afollestad.materialdialogs.actions.getActionButton
import com.dorberel.kit.sdk.SnapCreative
import com.dorberel.kit.sdk.SnapLogin
import com.parse.ParseReset
import com.parse.ParseUser
import org.json.JSONObject
import org.junit.After
import org.junit.Before
import org.junit.runner.RunWith
import org.koin.core.context.stopKoin
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowDialog
import java.net.HttpURLConnection
import java.net.URL
import java.time.Duration
import java.util.UUID

/**
 * Runs the app as YoloApp joins it, against the backend stand-in on this machine.
 */
@RunWith(RobolectricTestRunner::class)
abstract class AppTest {

    protected val app: Application get() = RuntimeEnvironment.getApplication()

    @Before
    fun setUpHost() {
        // Robolectric creates no content provider from the manifest; Android creates this one at start.
        Robolectric.setupContentProvider(com.squareup.picasso.PicassoProvider::class.java)
        // No custom tabs browser is installed on this host.
        shadowOf(app).declareActionUnbindable("android.support.customtabs.action.CustomTabsService")
        // These SDK fields are held at class level and survive between tests in one process.
        // Clearing them makes each test start signed out with nothing sent.
        SnapLogin.account = null
        SnapLogin.getAuthTokenManager(app).revokeToken()
        SnapCreative.sent.clear()
        org.robolectric.shadows.ShadowLog.stream = System.out
    }

    protected val started = mutableListOf<ActivityController<*>>()

    @After
    fun tearDownHost() {
        // Activities still alive go through pause, stop and destroy so their work ends before the
        // next test; ones already destroyed are skipped.
        started.forEach { if (!it.get().isDestroyed) it.pause().stop().destroy() }
        // YoloApp.onCreate starts Koin and plants a Timber tree again for the next test, so both
        // are torn down here.
        stopKoin()
        timber.log.Timber.uprootAll()
        ParseReset.reset()
        com.amplitude.api.AnalyticsProbe.reset()
    }

    /** Lets background work finish and the clock move on, running what was posted to the main thread. */
    protected fun settle(timeoutMillis: Long = 10_000, condition: () -> Boolean = { false }) {
        val end = System.currentTimeMillis() + timeoutMillis
        do {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
            if (condition()) return
            Thread.sleep(50)
        } while (System.currentTimeMillis() < end)
        shadowOf(Looper.getMainLooper()).idle()
    }

    /** Answers Yes in the confirmation dialog that has just opened. */
    protected fun confirm() {
        // If no MaterialDialog appears within two seconds, the cast below throws and the test
        // fails.
        settle(2_000) { ShadowDialog.getLatestDialog() is MaterialDialog }
        (ShadowDialog.getLatestDialog() as MaterialDialog).getActionButton(WhichButton.POSITIVE).performClick()
    }

    /**
     * setup() takes the activity through create, start and resume until it is visible. The
     * controller is kept so the tear-down can destroy it.
     */
    protected fun <A : Activity> start(type: Class<A>, intent: Intent? = null): ActivityController<A> =
        Robolectric.buildActivity(type, intent).setup().also { started += it }

    protected fun nextStarted(): Intent? = shadowOf(app).nextStartedActivity

    /** A user that the sign-in SDK and the backend both know, as after an earlier sign-up. */
    protected fun signedUpAccount(avatarUrl: String = "http://127.0.0.1:1/avatar.png"): SnapLogin.Account {
        // A random UUID serves as external id, username and part of the display name, so users
        // never clash between tests on the same backend.
        val externalId = UUID.randomUUID().toString()
        val account = SnapLogin.Account(externalId, "Ann $externalId", avatarUrl)
        Backend.post("users", JSONObject().put("username", externalId).put("password", "secret")
            .put("snapchatExternalId", externalId).put("displayName", account.displayName)
            .put("bitmojiAvatarUrl", account.avatarUrl))
        return account
    }

    protected fun signIn(account: SnapLogin.Account) {
        SnapLogin.account = account
        SnapLogin.getAuthTokenManager(app).startTokenGrant()
    }

    /** A signed-up user, signed in with the SDK and holding a backend session, with these questions. */
    protected fun loggedInWith(vararg questions: String, avatarUrl: String = "http://127.0.0.1:1/avatar.png"): String {
        val account = signedUpAccount(avatarUrl)
        signIn(account)
        // Logs the Parse client in with the credentials made above; the user's objectId is where
        // questions are sent.
        val userId = ParseUser.logIn(account.externalId, "secret").objectId
        questions.forEach { Backend.sendMessage(userId, it) }
        return userId
    }

    /** The backend's REST API, with the master key, as the anonymous senders' page and an admin use it. */
    object Backend {
        private const val URL_BASE = "http://127.0.0.1:1337/parse/"

        /**
         * The JSON body is written only when one is given, and the response is parsed as a JSON
         * object. Reading the input stream throws on an error status.
         */
        fun request(method: String, path: String, body: JSONObject? = null): JSONObject {
            val connection = URL(URL_BASE + path).openConnection() as HttpURLConnection
            connection.requestMethod = method
            connection.setRequestProperty("X-Parse-Application-Id", "yolo")
            connection.setRequestProperty("X-Parse-Master-Key", System.getenv("MASTER_KEY") ?: "yolo-master")
            connection.setRequestProperty("Content-Type", "application/json")
            if (body != null) {
                connection.doOutput = true
                connection.outputStream.use { it.write(body.toString().toByteArray()) }
            }
            return JSONObject(connection.inputStream.bufferedReader().readText())
        }

        fun post(path: String, body: JSONObject) = request("POST", path, body)

        fun userId(externalId: String): String = request("GET", "users?where=" +
            java.net.URLEncoder.encode(JSONObject().put("username", externalId).toString(), "UTF-8"))
            .getJSONArray("results").getJSONObject(0).getString("objectId")

        /**
         * By default a fresh random cookie makes each message look as if it came from a different
         * sender.
         */
        fun sendMessage(recipientId: String, text: String, cookie: String = UUID.randomUUID().toString()): String =
            post("classes/Message", JSONObject().put("text", text).put("cookie", cookie).put("recipient",
                JSONObject().put("__type", "Pointer").put("className", "_User").put("objectId", recipientId)))
                .getString("objectId")

        fun message(id: String) = request("GET", "classes/Message/$id")

        /**
         * count=1 with limit=0 asks only for the number of matching rows, not for the rows
         * themselves.
         */
        fun count(className: String, where: JSONObject) = request("GET", "classes/$className?count=1&limit=0&where=" +
            java.net.URLEncoder.encode(where.toString(), "UTF-8")).getInt("count")
    }
}
