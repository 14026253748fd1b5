/*
 * Checks that LoginMetrics forwards each count and timer to its queue as an OpMetric. Each name
 * carries the 1_3_1:login: prefix, calls keep their order, and values pass through unchanged.
 */
package com.dorberel.kit.sdk.login.metrics

import com.dorberel.kit.sdk.core.metrics.MetricQueue
import com.dorberel.kit.sdk.core.metrics.model.OpMetric
import org.junit.Assert.assertEquals
import org.junit.Test

class LoginMetricsTest {
    @Test
    fun countsAndTimersArePushedUnderTheVersionedLoginName() {
        val pushed = mutableListOf<OpMetric>()
        // An anonymous queue that only records, so the test sees exactly what was pushed.
        val metrics = LoginMetrics(object : MetricQueue<OpMetric> {
            override fun push(metric: OpMetric) { pushed += metric }
        })

        metrics.recordCount("grant", 2)
        metrics.recordTimer("grantLatency", 150)

        assertEquals(listOf(
            OpMetric("1_3_1:login:grant", OpMetric.Type.COUNT, 2),
            OpMetric("1_3_1:login:grantLatency", OpMetric.Type.TIMER, 150)
        ), pushed)
    }
}
