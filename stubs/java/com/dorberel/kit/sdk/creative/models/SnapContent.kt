// Stand-in for the sharing SDK's content models.
package com.dorberel.kit.sdk.creative.models

import java.io.File

class SnapSticker(val file: File) {
    var width = 0
    var height = 0
    var posX = 0f
    var posY = 0f
}

abstract class SnapContent {
    var attachmentUrl: String? = null
}

class SnapLiveCameraContent : SnapContent() {
    var snapSticker: SnapSticker? = null
}
