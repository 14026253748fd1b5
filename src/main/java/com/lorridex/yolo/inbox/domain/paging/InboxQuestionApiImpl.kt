/*
 * Bridges a local inbox database and the remote YoloApi: paged reads and lookups come from the
 * local DAO, while each mutation updates the local row first and then notifies the server. Network
 * fetches are mapped to Question and either returned or, in refresh, swapped in for the whole
 * table inside one transaction. A lazily built list of random messages and the lastSkip counter
 * feed fetchRandom, which reads windows of that list.
 */
package com.lorridex.yolo.inbox.domain.paging

import androidx.paging.DataSource
import com.lorridex.yolo.inbox.domain.Question
import com.lorridex.yolo.services.api.YoloApi
import java.util.Date
import java.util.UUID
import kotlin.random.Random
import timber.log.Timber

class InboxQuestionApiImpl(private val inboxDatabase: InboDatabase,
                           private val yoloApi: YoloApi) : InboxQuestionApi {

    companion object {
        private const val TEST_RANDOM_COUNT = 1_100_000
    }

    /**
     * Window start for fetchRandom, advanced by each call's skip argument.
     */
    private var lastSkip = 0
    /**
     * Built on first access, holding TEST_RANDOM_COUNT generated messages.
     */
    private val testRandomMessages: List<YoloApi.Message> by lazy {
        randomMessages()
    }

    override fun getDataSourceFactory(): DataSource.Factory<Int, Question> {
        return inboxDatabase.dao().allQuestions()
    }

    override suspend fun getById(questionId: String): Question? {
        return inboxDatabase.dao().getById(questionId)
    }

    override suspend fun deleteById(questionId: String) {
        inboxDatabase.dao().markDeletedById(questionId)
        yoloApi.deleteMessage(questionId)
    }

    override suspend fun markSeenByIdQuick(questionId: String) {
        yoloApi.setMessageSeen(questionId)
    }

    override suspend fun markSeenById(questionId: String) {
        inboxDatabase.dao().markSeenBy(questionId)
        yoloApi.setMessageSeen(questionId)
    }

    override suspend fun markReplied(questionId: String) {
        inboxDatabase.dao().markReplied(questionId)
        yoloApi.setMessageReplied(questionId)
    }

    /**
     * The cookie is read after the local delete mark; if no row is found, the server block is
     * skipped.
     */
    override suspend fun blockById(questionId: String) {
        inboxDatabase.dao().markDeletedById(questionId)
        val cookie = getById(questionId)?.cookie ?: return
        val success = yoloApi.blockSender(cookie)
        Timber.d("cookie $cookie -> blocked $success")
    }

    /**
     * Same order as blockById: a missing row returns before reporting.
     */
    override suspend fun reportById(questionId: String) {
        inboxDatabase.dao().markDeletedById(questionId)
        val message = getById(questionId) ?: return
        val success = yoloApi.report(message.cookie, message.id)
        Timber.d("cookie ${message.cookie}, question ${message.id} -> reported $success")
    }

    override fun insertResultIntoDb(questions: List<Question>) {
        inboxDatabase.runInTransaction {
            inboxDatabase.dao().insertAll(questions)
        }
    }

    /**
     * Starts at skip 0 with the current time as initialFetchDate.
     */
    override suspend fun fetchInitial() = fetchPages(0, Date())

    override suspend fun fetchPages(skip: Int, initialFetchDate: Date): List<Question> {
        val result = yoloApi.getMessages(skip, initialFetchDate)

        return result.map { toQuestion(it) }
    }

    /**
     * The fetch runs before the transaction, so a failing network call throws before the existing
     * rows are cleared; nuke and insertAll then commit together.
     */
    override suspend fun refresh() {
        val questions = fetchInitial()
        inboxDatabase.runInTransaction {
            inboxDatabase.dao().nuke()
            inboxDatabase.dao().insertAll(questions)
        }
    }

    /**
     * Keeps indices strictly between lastSkip and lastSkip + 10, so at most 9 items: with lastSkip
     * 0 that is indices 1 to 9.
     */
    private fun fetchRandom(skip: Int): List<YoloApi.Message> {
        val result = testRandomMessages.mapIndexedNotNullTo(mutableListOf()) { index, s ->
            if (index > lastSkip && index < lastSkip + 10) s else null
        }.filter { !it.isDeleted }

        lastSkip += skip
        return result
    }

    /**
     * Every message gets fresh UUIDs, the current date and isDeleted false, so fetchRandom's
     * filter drops none.
     */
    private fun randomMessages(): List<YoloApi.Message> {
        val list = ArrayList<YoloApi.Message>(TEST_RANDOM_COUNT)
        repeat(TEST_RANDOM_COUNT) {
            list.add(object : YoloApi.Message {
                override val isDeleted: Boolean = false

                override val identifier: String = UUID.randomUUID().toString()
                override val text: String = "Question $it, ${UUID.randomUUID()}"
                override val creationDate: Date = Date()
                override val cookie: String = UUID.randomUUID().toString()
                override val isReplied: Boolean = Random.nextBoolean()
                override val isNew: Boolean = Random.nextBoolean()

            })
        }
        return list
    }

    /**
     * Passes fields positionally: identifier, cookie, text, isReplied, isNew, creationDate.
     */
    private fun toQuestion(it: YoloApi.Message) =
        Question(it.identifier, it.cookie, it.text, it.isReplied, it.isNew, it.creationDate)
}
