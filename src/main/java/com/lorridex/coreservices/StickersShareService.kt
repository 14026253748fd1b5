/*
 * Declares a sticker-sharing contract generic over the bitmap type; each suspend call yields a
 * Status (success, content-size error, or error wrapping an optional value) or null.
 */
package com.lorridex.coreservices

interface StickersShareService<BitmapType> {

    sealed class Status {
        object Success : Status()
        object ContentSizeError : Status()
        data class Error<SnapError>(val value: SnapError?) : Status()
    }

    suspend fun sharePlaceHolderSticker(stickerBitmap: BitmapType, userId: String, wording: String, source: SnapContextBridge): Status?
    suspend fun shareReplySticker(stickerBitmap: BitmapType, source: SnapContextBridge): Status?
}
