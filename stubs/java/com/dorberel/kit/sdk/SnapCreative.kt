// Stand-in for the sharing SDK's entry point (the host app that receives stickers is not rebuilt):
// every send is kept in `sent`, where a try or test reads it, and succeeds.
package com.dorberel.kit.sdk

import android.content.Context
import com.dorberel.kit.sdk.creative.api.SnapCreativeKitApi
import com.dorberel.kit.sdk.creative.media.SnapMediaFactory
import com.dorberel.kit.sdk.creative.models.SnapContent

object SnapCreative {

    @JvmStatic
    val sent = mutableListOf<SnapContent>()

    @JvmStatic
    fun getMediaFactory(context: Context) = SnapMediaFactory()

    @JvmStatic
    fun getApi(context: Context) = SnapCreativeKitApi(sent)
}
