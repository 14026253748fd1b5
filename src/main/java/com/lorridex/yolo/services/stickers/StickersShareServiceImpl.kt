/*
 * Shares a sticker bitmap through the creative kit. Both public share methods funnel into
 * shareSticker with a type and a link. shareSticker writes the bitmap to a file in the activity
 * cache, wraps it as a sticker on live-camera content carrying the link, and suspends until the
 * kit's completion callback resumes it. Coroutine cancellation is rethrown, and any other
 * throwable becomes an Error status.
 */
package com.lorridex.yolo.services.stickers

import android.graphics.Bitmap
import android.net.Uri

import com.lorridex.coreservices.SnapContextBridge
import com.lorridex.coreservices.StickersShareService
import com.lorridex.coreservices.StickersShareService.Status
import com.lorridex.coreservices.StickersShareService.Status.Error
import com.lorridex.coreservices.StickersShareService.Status.Success
import com.lorridex.yolo.YoloApp
import com.lorridex.yolo.asActivity
import com.lorridex.yolo.snapCreative
import com.lorridex.yolo.snapMediaFactory
import com.dorberel.kit.sdk.creative.api.SnapCreativeKitApi
import com.dorberel.kit.sdk.creative.api.SnapCreativeKitCompletionCallback
import com.dorberel.kit.sdk.creative.api.SnapCreativeKitSendError
import com.dorberel.kit.sdk.creative.models.SnapContent
import com.dorberel.kit.sdk.creative.models.SnapLiveCameraContent

import java.util.UUID

import kotlin.coroutines.cancellation.CancellationException
import kotlin.coroutines.resume
import kotlin.coroutines.suspendCoroutine

class StickersShareServiceImpl : StickersShareService<Bitmap> {
    /**
     * Only affects the cache file name: REQUEST for placeholder stickers, REPLY for reply
     * stickers.
     */
    enum class Type {
        REQUEST, REPLY
    }

    override suspend fun shareReplySticker(
        stickerBitmap: Bitmap,
        source: SnapContextBridge
    ): Status {
        return shareSticker(Type.REPLY, stickerBitmap, "https://share.example/download", source)
    }

    override suspend fun sharePlaceHolderSticker(
        stickerBitmap: Bitmap,
        userId: String,
        wording: String,
        source: SnapContextBridge
    ): Status {
        // appendQueryParameter percent-encodes the wording, so spaces or an ampersand in it stay
        // inside the single w parameter.
        val url = Uri.parse("${YoloApp.SHARE_URL}/$userId")
            .buildUpon()
            .appendQueryParameter("w", wording)
            .build()
            .toString()
        return shareSticker(Type.REQUEST, stickerBitmap, url, source)
    }

    /**
     * Bridges the callback API into a suspend call. If the kit never calls back, the caller stays
     * suspended. A second callback would make resume throw.
     */
    internal suspend fun SnapCreativeKitApi.sendAsync(content: SnapContent): Status =
        suspendCoroutine { continuation ->
            sendWithCompletionHandler(content, object : SnapCreativeKitCompletionCallback {
                override fun onSendSuccess() {
                    continuation.resume(Success)
                }

                override fun onSendFailed(error: SnapCreativeKitSendError?) {
                    continuation.resume(Error(error))
                }
            })
        }

    private fun withCallback(
        onSuccess: () -> Unit = {},
        onFailed: (SnapCreativeKitSendError?) -> Unit
    ) = object : SnapCreativeKitCompletionCallback {
        override fun onSendSuccess() {
            onSuccess()
        }

        override fun onSendFailed(error: SnapCreativeKitSendError?) {
            onFailed(error)
        }
    }

    /**
     * The random UUID gives each share its own file, so repeated shares of one type do not
     * overwrite each other in the cache.
     */
    private fun createFileName(type: Type) = "snap_sticker_${type}_${UUID.randomUUID()}"

    internal suspend fun shareSticker(
        stickerType: Type,
        stickerBitmap: Bitmap,
        link: String,
        source: SnapContextBridge
    ): Status = try {
        val cacheDir = source.asActivity().cacheDir
        val snapMediaFactory = source.snapMediaFactory
        val snapCreativeKitApi = source.snapCreative
        val snapSticker = stickerBitmap.toFile(cacheDir, createFileName(stickerType))
            .run { snapMediaFactory.getSnapStickerFromFile(this) }
            .apply {
                // The sticker size is copied from the bitmap's pixel dimensions, and 0.5 is used
                // on both position axes.
                this.width = stickerBitmap.width
                this.height = stickerBitmap.height
                this.posX = 0.5f
                this.posY = 0.5f
            }
        SnapLiveCameraContent().also {
            it.snapSticker = snapSticker
            it.attachmentUrl = link
        }.let {
            snapCreativeKitApi.sendAsync(it)
        }
    } catch (e: CancellationException) {
        throw e
    } catch (e: Throwable) {
        // Any other failure while preparing or sending the sticker is reported with its cause
        Error(e)
    }
}
