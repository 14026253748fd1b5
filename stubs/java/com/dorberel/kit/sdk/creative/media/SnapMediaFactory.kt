// Stand-in for the sharing SDK's media factory.
package com.dorberel.kit.sdk.creative.media

import com.dorberel.kit.sdk.creative.models.SnapSticker
import java.io.File

class SnapMediaFactory {
    fun getSnapStickerFromFile(file: File) = SnapSticker(file)
}
