/*
 * Builds a chooser intent for a support email whose body carries the Android release, SDK level,
 * device model and app version.
 */
package com.lorridex.yolo

import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Build

object MailCollaborator {

    /**
     * Returns null when no activity resolves the mailto intent, so callers must handle that before
     * starting it.
     */
    fun mailIntent(email: String, pm: PackageManager): Intent? {
        val body = ">----\n${formattedPhoneInfo()}"
        val commonIntent = composeSupportMail(arrayOf(email), "Help", body)
        return if (commonIntent.resolveActivity(pm) != null) {
            Intent.createChooser(commonIntent, "Mail")
        } else null
    }

    private fun formattedPhoneInfo() = """
            * Android ${Build.VERSION.RELEASE} (${Build.VERSION.SDK_INT})
            * ${Build.MODEL}
            * YOLO 1.1.1
        """.trimIndent()

    /**
     * ACTION_SENDTO with a bare mailto URI limits handlers to mail apps. Three blank lines come
     * before the body, leaving room above the separator for the user's text.
     */
    private fun composeSupportMail(addresses: Array<String>, subject: String, body: String) = Intent(
        Intent.ACTION_SENDTO
    ).setData(
        Uri.parse("mailto:")
    ).putExtra(
        Intent.EXTRA_EMAIL,
        addresses

    ).putExtra(
        Intent.EXTRA_SUBJECT,
        subject
    ).putExtra(
        Intent.EXTRA_TEXT,
        "\n\n\n$body"
    )
}
