/*
 * Shows the user's paged inbox of questions and turns view-model state into UI: list rows, refresh
 * spinner, unread badge, dialogs and launches of the sharing and reply screens. Koin supplies
 * three view models and two services. The adapter callback forwards row actions to the inbox view
 * model, which answers through LiveData streams observed from onStart. One-shot events are read
 * through contentIfNotHandled, so a dialog or launch fires once even when observers are re-added
 * and LiveData redelivers its latest value. onRestart asks for a reload, so coming back to the
 * screen refreshes the list.
 */
package com.lorridex.yolo.inbox

import android.content.Intent
import android.os.Bundle
import android.widget.Toast
import androidx.appcompat.widget.AppCompatTextView
import androidx.core.view.isVisible
import androidx.lifecycle.Observer
import androidx.paging.PagedList
import androidx.recyclerview.widget.LinearLayoutManager
import com.afollestad.materialdialogs.MaterialDialog
import com.onesignal.OneSignal
import com.lorridex.coreservices.AnalyticsService
import com.lorridex.coreservices.SnapContextBridge
import com.lorridex.getmessagesstickerpreview.GetMessagesStickerPreviewActivity
import com.lorridex.yolo.MailCollaborator
import com.lorridex.yolo.R
import com.lorridex.yolo.YoloActivity
import com.lorridex.yolo.inbox.domain.Question
import com.lorridex.yolo.inbox.domain.paging.NetworkState
import com.lorridex.yolo.inbox.share.QuestionShareViewModel
import com.lorridex.yolo.inbox.share.StickersPreviewActivity
import com.lorridex.yolo.reply.ReplyDialog
import com.lorridex.yolo.services.auth.AuthenticationService
import com.lorridex.yolo.welcome.WelcomeActivity
import com.squareup.picasso.Picasso
import kotlinx.android.synthetic.main.activity_question_list.*
import org.koin.android.ext.android.inject
import org.koin.androidx.viewmodel.ext.android.viewModel

class QuestionListActivity : YoloActivity(), SnapContextBridge {

  private val bitmojiViewModel: BitmojiViewModel by viewModel()
  private val questionShareViewModel: QuestionShareViewModel by viewModel()
  private val questionListViewModel: QuestionInboxViewModel by viewModel()

  private val authService by inject<AuthenticationService>()
  private val analyticsService by inject<AnalyticsService>()

  /**
   * Built lazily on first access in onCreate; each action carries a question id, and its type
   * picks the inbox view-model handler that receives it.
   */
  private val inboxAdapter: InboxAdapter by lazy {
    InboxAdapter { action ->
      when (action.type) {
        InboxAdapter.Action.Type.Taped -> questionListViewModel.onQuestionSelected(action.id)
        InboxAdapter.Action.Type.Swiped -> questionListViewModel.onQuestionSwiped(action.id)
        InboxAdapter.Action.Type.Seen -> questionListViewModel.onQuestionSeen(action.id)
        InboxAdapter.Action.Type.Long -> questionListViewModel.onQuestionLongSelected(action.id)
      }
    }
  }

  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)
    setContentView(R.layout.activity_question_list)

    questionsRecyclerView.adapter = inboxAdapter
    questionsRecyclerView.layoutManager = LinearLayoutManager(this)

    questionsSwipeRefreshLayout.setOnRefreshListener {
      questionListViewModel.onReload()
    }

    shareQuestionButtonEmpty.setOnClickListener {
      questionShareViewModel.onShare()
    }

    shareQuestionButton.setOnClickListener {
      questionShareViewModel.onShare()
    }

    bitmojiView.setOnClickListener {
      bitmojiViewModel.onProfileSelected()
    }

    // Runs once per creation, whereas onReload also runs from pull-to-refresh and onRestart.
    questionListViewModel.onShow()

    // Clears any OneSignal notifications still showing once the inbox opens.
    OneSignal.clearOneSignalNotifications()
  }

  override fun onStart() {
    super.onStart()
    bitmojiViewModel.onStart()

    // Registering here pairs with the removal in onStop, so each visible period has exactly one
    // observer per stream.
    bitmojiViewModel.states.observe(this, Observer {
      handleBitmojiState(it)
    })

    questionListViewModel.states.observe(this, Observer {
      handleInboxStates(it)
    })

    questionListViewModel.refreshState.observe(this, Observer {
      handleNetworkState(it)
    })

    questionListViewModel.questions.observe(this, Observer {
      handleInboxQuestions(it)
    })

    questionShareViewModel.states.observe(this, Observer {
      handleShareStates(it)
    })
  }

  /**
   * onStart observes afresh, so the observers go here; else each start would add another set.
   */
  override fun onStop() {
    super.onStop()
    listOf(bitmojiViewModel.states, questionListViewModel.states, questionListViewModel.refreshState,
      questionListViewModel.questions, questionShareViewModel.states).forEach { it.removeObservers(this) }
  }

  override fun onRestart() {
    super.onRestart()
    questionListViewModel.onReload()
  }

  /**
   * Both REFRESHING and LOADING show the spinner; any other NetworkState hides it.
   */
  private fun isRefreshing(networkState: NetworkState) =
    networkState == NetworkState.REFRESHING || networkState == NetworkState.LOADING

  private fun handleNetworkState(networkState: NetworkState) {
    questionsSwipeRefreshLayout.isRefreshing = isRefreshing(networkState)
  }

  private fun handleShareStates(state: QuestionShareViewModel.State<*>) {
    when (state) {
      is QuestionShareViewModel.State.OnReplyEvent -> {
        // contentIfNotHandled gives null once the event was consumed, so a redelivered state after
        // a restart does not open the screen again.
        state.event.contentIfNotHandled?.let { content ->
          launchReply(content.question, content.reply)
        }
      }
      is QuestionShareViewModel.State.OnShareEvent -> {
        state.event.contentIfNotHandled?.let { content ->
          launchRequest(content.bitmojiUrl, content.userId)
        }
      }
      else -> {}
    }
  }

  private fun launchRequest(bitmojiUrl: String, userId: String) {
    startActivity(GetMessagesStickerPreviewActivity.getIntentRequest(this, bitmojiUrl, userId))
  }

  private fun launchReply(question: String, reply: String) {
    startActivity(StickersPreviewActivity.getIntent(this, question, reply))
  }

  private fun handleBitmojiState(profile: BitmojiViewModel.State) {
    when (profile) {
      is BitmojiViewModel.State.Bitmoji -> {
        Picasso.get()
          .load(profile.url)
          .into(bitmojiView)
      }
      is BitmojiViewModel.State.ShowProfile -> {
        // The menu opens only for an unconsumed ShowProfile event, for the same reason as the
        // share events.
        profile.event.contentIfNotHandled?.let { username ->
          BitmojiMenu.show(this, username) {
            when (it) {
              BitmojiMenu.Action.REFRESH -> bitmojiViewModel.onRefreshSelected(this)
              BitmojiMenu.Action.LOGOUT -> doLogout()
              BitmojiMenu.Action.CONTACT -> {
                // When mailIntent returns null, the safe call skips startActivity and nothing
                // opens.
                MailCollaborator
                  .mailIntent("support@app.example", packageManager)
                  ?.let(::startActivity)
              }
            }
          }
        }
      }
      else -> {}
    }
  }

  private fun handleComplainMean(mean: QuestionInboxViewModel.State.Complained.Mean) {
    val message = when (mean) {
      QuestionInboxViewModel.State.Complained.Mean.Reported -> R.string.report_thanks
      QuestionInboxViewModel.State.Complained.Mean.Blocked -> R.string.blocked_thanks
    }
    Toast.makeText(this, message, Toast.LENGTH_LONG).show()
  }

  private fun handleReplyDisplay(payload: QuestionInboxViewModel.State.ReplyEvent.PayLoad) {
    // Destructured by position into the question id, the question text and the reply.
    val (id, question, reply) = payload

    ReplyDialog.show(this, question, reply) { action ->
      when (action) {
        is ReplyDialog.Action.Send -> {
          // Send passes the id, question and typed text to the share view model and tells the
          // inbox view model that this question got a reply.
          questionShareViewModel.onReply(id, question, action.text)
          questionListViewModel.onSubmitReply(id)
        }
        is ReplyDialog.Action.Block -> questionListViewModel.onBlock(id)
        is ReplyDialog.Action.Report -> questionListViewModel.onReport(id)
      }
    }
  }

  private fun handleInboxStates(state: QuestionInboxViewModel.State) {
    when (state) {
      is QuestionInboxViewModel.State.Complained -> {
        state.value.contentIfNotHandled?.let { mean ->
          handleComplainMean(mean)
        }
      }
      is QuestionInboxViewModel.State.PreDelete -> {
        // PreDelete only asks for confirmation; Yes sends the id to onQuestionSwiped, the same
        // handler an adapter swipe uses, and No does nothing.
        state.value.contentIfNotHandled?.let { questionId ->
          MaterialDialog(this).show {
            title(R.string.inbox_delete_confirm)
            positiveButton(android.R.string.yes) {
              questionListViewModel.onQuestionSwiped(questionId)
            }
            negativeButton(android.R.string.no)
          }
        }
      }
      is QuestionInboxViewModel.State.ReplyEvent -> {
        state.value.contentIfNotHandled?.let { payload -> handleReplyDisplay(payload) }
      }
    }
  }

  private fun handleInboxQuestions(questions: PagedList<Question>) {
    // An empty list shows the empty-state view with its own share button; a non-empty list shows
    // the other share button instead.
    val inboxNotEmpty = questions.isNotEmpty()
    shareQuestionButton.isVisible = inboxNotEmpty
    shareQuestionButtonEmpty.isVisible = !inboxNotEmpty
    emptyNoMessageView.isVisible = !inboxNotEmpty
    inboxAdapter.submitList(questions)

    // PagedList may hold null placeholders for pages not yet loaded, so only loaded questions with
    // isNew are counted for the badge.
    val messageCount = questions
      .filterNotNull()
      .count { it.isNew }

    setBadge(badgeView, messageCount.toLong())
  }

  /**
   * Ends the analytics session before the auth logout, then opens the welcome screen and finishes
   * so Back cannot return to the inbox.
   */
  private fun doLogout() {
    analyticsService.logout()
    authService.logout(this)
    startActivity(Intent(this, WelcomeActivity::class.java))
    finish()
  }

  private fun setBadge(targetView: AppCompatTextView, newValue: Long) {
    // A count of zero hides the badge.
    targetView.isVisible = newValue > 0
    targetView.text = withSuffix(newValue)
  }

  // Shortens counts of 1000 and more with a metric suffix, e.g. "1.2 k"
  private fun withSuffix(countRaw: Long): String {
    // Counts below 1000 are returned as plain digits, e.g. 999 gives "999".
    if (countRaw < 1000) return "" + countRaw
    // exp is the truncated base-1000 logarithm: 1234 gives exp 1, so 1.234 is printed with suffix
    // index 0 as "1.2 k"; 2,500,000 gives exp 2 and "2.5 M". String.format uses the default
    // locale, so the decimal separator can vary.
    val exp = (Math.log(countRaw.toDouble()) / Math.log(1000.0)).toInt()
    return String.format("%.1f %c",
      countRaw / Math.pow(1000.0, exp.toDouble()), "kMGTPE"[exp - 1])
  }
}
