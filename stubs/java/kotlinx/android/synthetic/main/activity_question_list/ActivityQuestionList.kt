// Stand-ins for the view properties that the kotlin-android-extensions compiler plugin would make
// (it cannot run in this build): one per id the code reads, each a findViewById of its type.
package kotlinx.android.synthetic.main.activity_question_list

import android.app.Activity
import android.view.View
import android.widget.ImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.lorridex.yolo.R

/**
 * Each read runs findViewById again; inside an activity, the plugin's properties reuse a
 * per-activity cache.
 */
val Activity.questionsSwipeRefreshLayout: SwipeRefreshLayout get() = findViewById(R.id.questionsSwipeRefreshLayout)
val Activity.questionsRecyclerView: RecyclerView get() = findViewById(R.id.questionsRecyclerView)
val Activity.shareQuestionButton: View get() = findViewById(R.id.shareQuestionButton)
val Activity.shareQuestionButtonEmpty: View get() = findViewById(R.id.shareQuestionButtonEmpty)
val Activity.emptyNoMessageView: View get() = findViewById(R.id.emptyNoMessageView)
val Activity.bitmojiView: ImageView get() = findViewById(R.id.bitmojiView)
val Activity.badgeView: AppCompatTextView get() = findViewById(R.id.badgeView)
