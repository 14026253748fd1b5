// Stand-in for the SDK's operational metric.
package com.dorberel.kit.sdk.core.metrics.model

data class OpMetric(val name: String, val type: Type, val value: Long) {
    enum class Type { COUNT, TIMER }
}
