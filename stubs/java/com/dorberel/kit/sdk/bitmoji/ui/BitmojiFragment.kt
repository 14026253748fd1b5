// Stand-in for the sign-in SDK's bitmoji picker: shows the signed-in account's avatar as one plain
// tile; picking it tells the activity's OnBitmojiSelectedListener.
package com.dorberel.kit.sdk.bitmoji.ui

import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.fragment.app.Fragment
import com.dorberel.kit.sdk.SnapLogin
import com.dorberel.kit.sdk.bitmoji.OnBitmojiSelectedListener

class BitmojiFragment : Fragment() {
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        ImageView(inflater.context).apply {
            val drawable = ColorDrawable(Color.rgb(0x21, 0x96, 0xF3))
            setImageDrawable(drawable)
            setOnClickListener {
                val url = SnapLogin.signedIn?.avatarUrl ?: return@setOnClickListener
                (activity as? OnBitmojiSelectedListener)?.onBitmojiSelected(url, drawable)
            }
        }
}
