// Stand-in for the sharing SDK's send API: keeps the content in the list it was given.
package com.dorberel.kit.sdk.creative.api

import com.dorberel.kit.sdk.creative.models.SnapContent

class SnapCreativeKitApi internal constructor(private val sent: MutableList<SnapContent>) {
    fun sendWithCompletionHandler(content: SnapContent, callback: SnapCreativeKitCompletionCallback) {
        sent += content
        callback.onSendSuccess()
    }
}

interface SnapCreativeKitCompletionCallback {
    fun onSendSuccess()
    fun onSendFailed(error: SnapCreativeKitSendError?)
}

class SnapCreativeKitSendError
