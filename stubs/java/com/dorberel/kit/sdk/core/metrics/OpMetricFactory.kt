// Stand-in for the SDK's operational metric factory.
package com.dorberel.kit.sdk.core.metrics

import com.dorberel.kit.sdk.core.metrics.model.OpMetric

object OpMetricFactory {
    @JvmStatic
    fun createCount(name: String, value: Long) = OpMetric(name, OpMetric.Type.COUNT, value)

    @JvmStatic
    fun createTimer(name: String, value: Long) = OpMetric(name, OpMetric.Type.TIMER, value)
}
