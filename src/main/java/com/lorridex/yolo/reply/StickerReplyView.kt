/*
 * Custom view that inflates the sticker layout into itself and fills its two text views with a
 * question and its reply.
 */
package com.lorridex.yolo.reply

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.LinearLayout
import androidx.appcompat.widget.AppCompatTextView
import com.lorridex.yolo.R

class StickerReplyView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : LinearLayout(context, attrs, defStyleAttr) {


    init {
        // With attachToRoot true, the inflated children are added directly under this
        // LinearLayout.
        LayoutInflater.from(context).inflate(R.layout.layout_snap_reply_sticker, this, true)
    }

    /**
     * Looks both text views up on every call, so both ids must exist in the inflated layout.
     */
    fun setValues(question : String, reply : String){
        findViewById<AppCompatTextView>(R.id.sourceQuestionTextView).text = question
        findViewById<AppCompatTextView>(R.id.replyTextView).text = reply

    }


}
