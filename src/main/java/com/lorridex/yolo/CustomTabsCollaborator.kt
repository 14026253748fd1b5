/*
 * Opens web pages in a Custom Tab and gives the browser hints about URLs that are likely to be
 * opened. register binds to the browser's service. Once connected, the client is warmed up and a
 * session is created, so preloadURLs only reaches the browser after that callback has run.
 * launchUrl builds its own intent without using the session, and getCustomTabsPackages lists the
 * apps that can both open a URL and provide the Custom Tabs service.
 */
package com.lorridex.yolo

import android.app.Activity
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.pm.ResolveInfo
import android.net.Uri
import android.os.Build
import androidx.browser.customtabs.CustomTabsClient
import androidx.browser.customtabs.CustomTabsIntent
import androidx.browser.customtabs.CustomTabsService.ACTION_CUSTOM_TABS_CONNECTION
import androidx.browser.customtabs.CustomTabsServiceConnection
import androidx.browser.customtabs.CustomTabsSession
import androidx.core.content.ContextCompat

class CustomTabsCollaborator {

    private var customTabsClient: CustomTabsClient? = null
    private var customTabsSession: CustomTabsSession? = null
    /**
     * Records every URL ever passed to preloadURLs; the shown code never removes entries.
     */
    private val preloadedURls = mutableSetOf<String>()

    private val customTabServiceConnection = object : CustomTabsServiceConnection() {
        // Warmup and session creation happen only here, so URLs passed to preloadURLs before this
        // callback produce no hints.
        override fun onCustomTabsServiceConnected(componentName: ComponentName, tabsClient: CustomTabsClient) {
            customTabsClient = tabsClient
            customTabsClient?.warmup(0)
            customTabsSession = customTabsClient?.newSession(null)
        }

        // Only the client is cleared; the session reference is left as it was.
        override fun onServiceDisconnected(name: ComponentName) {
            customTabsClient = null
        }
    }

    fun register(context: Context) {
        // Binds only to the package named here; if that package is missing, the callback never
        // fires and the session stays null.
        CustomTabsClient.bindCustomTabsService(context, "com.android.chrome", customTabServiceConnection)
    }

    fun preloadURLs(vararg urls: String) {
        // Adding to a set stores repeated URLs once; each given URL is then parsed and hinted
        // through the current session.
        preloadedURls += urls
        urls
            .filter { preloadedURls.contains(it) }
            .map { Uri.parse(it) }
            .forEach { preload(customTabsSession, it) }
    }

    fun launchUrl(activity: Activity, url: String) {
        val customTabsIntent = CustomTabsIntent.Builder()
            .setToolbarColor(ContextCompat.getColor(activity, R.color.snapYellow))
            .setShowTitle(true)
            .build()

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1) {
            customTabsIntent.intent.putExtra(Intent.EXTRA_REFERRER, Uri.parse("android-app://${activity.packageName}"))
        }

        customTabsIntent.launchUrl(activity, Uri.parse(url))
    }

    /**
     * Returns null and does nothing while there is no session; no extras or other likely URLs are
     * passed.
     */
    private fun preload(session: CustomTabsSession?, uri: Uri) =
        session?.mayLaunchUrl(uri, null, null)

    /**
     * Declared inside the class, so it is callable only with a collaborator in scope. It returns
     * an empty list when no app that handles the URL also offers the service.
     */
    fun Context.getCustomTabsPackages(url: String): List<ResolveInfo> {
        val activityIntent = Intent(Intent.ACTION_VIEW, Uri.parse(url))
        val resolvedActivityList: List<ResolveInfo> = packageManager.queryIntentActivities(activityIntent, 0)
        val packagesSupportingCustomTabs = arrayListOf<ResolveInfo>()

        resolvedActivityList.forEach {
            val serviceIntent = Intent()
            serviceIntent.action = ACTION_CUSTOM_TABS_CONNECTION
            serviceIntent.`package` = it.activityInfo.packageName
            // Check if this package also resolves the Custom Tabs service.
            if (packageManager.resolveService(serviceIntent, 0) != null) {
                packagesSupportingCustomTabs.add(it)
            }
        }
        return packagesSupportingCustomTabs
    }
}
