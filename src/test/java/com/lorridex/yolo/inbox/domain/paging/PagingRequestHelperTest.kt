/*
 * Tests PagingRequestHelper's per-type bookkeeping through the status reports its listener
 * receives. A request type runs at most one request at a time, until its callback records success
 * or failure. A recorded failure appears in the report for that type alone until the type runs
 * again and succeeds.
 */
package com.lorridex.yolo.inbox.domain.paging

import com.lorridex.yolo.inbox.domain.paging.PagingRequestHelper.RequestType.AFTER
import com.lorridex.yolo.inbox.domain.paging.PagingRequestHelper.RequestType.INITIAL
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test

class PagingRequestHelperTest {

    private val helper = PagingRequestHelper()
    private val reports = mutableListOf<PagingRequestHelper.StatusReport>()
    /**
     * Holds the callback of the running AFTER request so the test can end it later.
     */
    private var callback: PagingRequestHelper.Callback? = null

    init {
        helper.addListener { reports += it }
    }

    @Test
    fun aTypeRunsOneRequestAtATimeAndReportsItsEnd() {
        assertTrue(helper.runIfNotRunning(AFTER) { callback = it })
        // A second AFTER request while the first is still running is refused, and its body never
        // runs.
        assertFalse(helper.runIfNotRunning(AFTER) { throw AssertionError("ran twice") })
        assertTrue(reports.last().hasRunning())

        callback!!.recordSuccess()
        assertFalse(reports.last().hasRunning())
        assertFalse(reports.last().hasError())
        assertTrue(helper.runIfNotRunning(AFTER) { callback = it })
    }

    @Test
    fun aFailureIsReportedForItsTypeUntilTheTypeRunsAgain() {
        val error = IllegalStateException("offline")
        // The request records its failure inside the runner, so it has ended before
        // runIfNotRunning returns.
        helper.runIfNotRunning(INITIAL) { it.recordFailure(error) }

        assertTrue(reports.last().hasError())
        assertEquals(error, reports.last().getErrorFor(INITIAL))
        // Errors are kept per type, so AFTER reports none.
        assertNull(reports.last().getErrorFor(AFTER))

        helper.runIfNotRunning(INITIAL) { it.recordSuccess() }
        assertFalse(reports.last().hasError())
    }
}
