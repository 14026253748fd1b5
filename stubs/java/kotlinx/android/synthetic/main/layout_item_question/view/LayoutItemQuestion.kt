// Stand-ins for the view properties that the kotlin-android-extensions compiler plugin would make
// (it cannot run in this build): one per id the code reads, each a findViewById of its type.
package kotlinx.android.synthetic.main.layout_item_question.view

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.lorridex.yolo.R

val View.repliedView: ImageView get() = findViewById(R.id.repliedView)
val View.sourceDateView: TextView get() = findViewById(R.id.sourceDateView)
val View.textView: TextView get() = findViewById(R.id.textView)
