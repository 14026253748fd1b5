/*
 * Encodes a bitmap as PNG into memory and then writes those bytes in one go to name.png in the
 * given folder, returning that file.
 */
package com.lorridex.yolo.services.stickers

import android.graphics.Bitmap

import java.io.ByteArrayOutputStream
import java.io.File
import java.io.FileOutputStream

internal fun Bitmap.toFile(cacheDir: File, name: String): File {
    val snapSharedImageFile = File(cacheDir, "$name.png")
    // Creates the file if it is absent; an existing file with the same name is overwritten by the
    // stream below.
    snapSharedImageFile.createNewFile()
    val bitmapdata = ByteArrayOutputStream().also {
        // PNG is lossless, so the quality value 90 is ignored and the full bitmap is kept.
        compress(Bitmap.CompressFormat.PNG, 90, it)
    }.toByteArray()

    FileOutputStream(snapSharedImageFile).use {
        it.write(bitmapdata)
        it.flush()
    }
    return snapSharedImageFile
}
