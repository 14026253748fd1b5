// Stand-in for the SDK's metric queue, which LoginMetrics is handed.
package com.dorberel.kit.sdk.core.metrics

interface MetricQueue<T> {
    fun push(metric: T)
}
