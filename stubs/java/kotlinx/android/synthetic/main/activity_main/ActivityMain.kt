// Stand-ins for the view properties that the kotlin-android-extensions compiler plugin would make
// (it cannot run in this build): one per id the code reads, each a findViewById of its type.
package kotlinx.android.synthetic.main.activity_main

import android.app.Activity
import android.view.View
import android.widget.TextView
import com.lorridex.coreui.EmojiFallLayout
import com.lorridex.yolo.R

/**
 * Looked up on every read; the plugin caches views per activity.
 */
val Activity.termsView: TextView get() = findViewById(R.id.termsView)
val Activity.loginButton: View get() = findViewById(R.id.loginButton)
val Activity.emojisLayout: EmojiFallLayout get() = findViewById(R.id.emojisLayout)
val Activity.progress_container: View get() = findViewById(R.id.progress_container)
