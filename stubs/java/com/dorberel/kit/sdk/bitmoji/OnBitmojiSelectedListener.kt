// Stand-in for the sign-in SDK's bitmoji pick listener.
package com.dorberel.kit.sdk.bitmoji

import android.graphics.drawable.Drawable

interface OnBitmojiSelectedListener {
    fun onBitmojiSelected(imageUrl: String, previewDrawable: Drawable)
}
