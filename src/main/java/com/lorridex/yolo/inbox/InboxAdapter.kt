/*
 * Shows a paged list of Question rows in a RecyclerView and turns taps, long presses and binds of
 * new questions into Action events sent to onActionCallback. Items come from the paging library
 * and are diffed by id and content. Each bind fills the row's icon, source-and-age line, text and
 * text colour from one Question.
 */
package com.lorridex.yolo.inbox

import android.text.format.DateUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.content.ContextCompat
import androidx.paging.PagedListAdapter
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.RecyclerView
import com.lorridex.yolo.R
import com.lorridex.yolo.inbox.domain.Question
import kotlinx.android.synthetic.main.layout_item_question.view.*
import java.util.Date

class InboxAdapter(
    val onActionCallback: (Action) -> Unit
): PagedListAdapter<Question, InboxAdapter.ViewHolder>(DIFF_CALLBACK) {
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        ViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.layout_item_question, parent, false))

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        // getItem returns null for a placeholder that is not loaded yet, and such a row is left
        // unbound.
        getItem(position)?.let { q ->
            with(holder.itemView) {
                val sourceStr = "${q.source}    ${q.createdAt.toAgo()}"
                repliedView.setImageResource(q.getContextIcon())
                sourceDateView.text = sourceStr
                textView.text = q.value
                setOnClickListener { onActionCallback(Action(q.id, Action.Type.Taped)) }
                setOnLongClickListener { onActionCallback(Action(q.id, Action.Type.Long)); true }
                // This fires on every bind while isNew is true, so the callback can receive Seen
                // for the same id more than once.
                if (q.isNew) onActionCallback(Action(q.id, Action.Type.Seen))

                // Replied questions get a lighter text colour. The colour is set on each bind
                // because holders are reused.
                val textColor =  if(q.isReplied) R.color.yoloLightGray else android.R.color.black
                textView.setTextColor(ContextCompat.getColor(context, textColor))
            }
        }
    }

    /**
     * Replied takes priority over new, so a replied question that is still new shows the reply
     * icon.
     */
    private fun Question.getContextIcon() = when {
        isReplied -> R.drawable.ic_reply
        isNew -> R.drawable.ic_arrow_not_seen
        else -> R.drawable.ic_arrow_seen
    }

    private fun Date.toAgo(): CharSequence {
        val now = System.currentTimeMillis()
        return DateUtils.getRelativeTimeSpanString(this.time, now, DateUtils.SECOND_IN_MILLIS, DateUtils.FORMAT_ABBREV_ALL)
    }

    data class Action(val id: String, val type: Type) {
        enum class Type { Taped, Swiped, Seen, Long }
    }

    class ViewHolder(view: View): RecyclerView.ViewHolder(view)
    companion object {
        private val DIFF_CALLBACK = object: DiffUtil.ItemCallback<Question>() {
            override fun areItemsTheSame(oldItem: Question, newItem: Question) = oldItem.id == newItem.id
            override fun areContentsTheSame(oldItem: Question, newItem: Question) = oldItem == newItem

        }
    }
}
