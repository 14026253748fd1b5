// Stand-ins for the view properties that the kotlin-android-extensions compiler plugin would make
// (it cannot run in this build): one per id the code reads, each a findViewById of its type.
package kotlinx.android.synthetic.main.activity_get_messages_sticker_preview

import android.app.Activity
import android.view.View
import android.widget.ImageView
import com.lorridex.coreui.EmojiFallLayout
import com.lorridex.getmessagesstickerpreview.R
import com.lorridex.getmessagesstickerpreview.widgets.GetMessagesStickerView

/**
 * Each read runs findViewById; inside an activity, the plugin's properties reuse a per-activity
 * view cache.
 */
val Activity.previewSticker: GetMessagesStickerView get() = findViewById(R.id.previewSticker)
val Activity.emojisLayout: EmojiFallLayout get() = findViewById(R.id.emojisLayout)
val Activity.shareButton: View get() = findViewById(R.id.shareButton)
val Activity.buttonRandomWording: View get() = findViewById(R.id.buttonRandomWording)
val Activity.buttonChangeColor: View get() = findViewById(R.id.buttonChangeColor)
val Activity.bitmojiStickerButton: ImageView get() = findViewById(R.id.bitmojiStickerButton)
val Activity.buttonCloseBitmojiPicker: View get() = findViewById(R.id.buttonCloseBitmojiPicker)
