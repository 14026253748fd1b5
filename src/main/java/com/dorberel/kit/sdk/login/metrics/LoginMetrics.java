/*
 * Wraps login counts and timings as OpMetric values under version-prefixed names and pushes each
 * onto an injected MetricQueue.
 */
package com.dorberel.kit.sdk.login.metrics;

import androidx.annotation.NonNull;

import com.dorberel.kit.sdk.core.metrics.MetricQueue;
import com.dorberel.kit.sdk.core.metrics.OpMetricFactory;
import com.dorberel.kit.sdk.core.metrics.model.OpMetric;

import javax.inject.Inject;

public class LoginMetrics {
    /**
     * Dots become underscores, giving "1_3_1".
     */
    private static final String sdkVersion = "1.3.1".replace('.', '_');

    @Inject
    public LoginMetrics(MetricQueue<OpMetric> metricQueue) {
        this.metricQueue = metricQueue;
    }

    /**
     * Both record methods lock this instance, so their pushes onto the queue never interleave.
     */
    public synchronized void recordCount(@NonNull String name, long value) {
        metricQueue.push(OpMetricFactory.createCount(buildMetricName(name), value));
    }

    public synchronized void recordTimer(@NonNull String name, long value) {
        metricQueue.push(OpMetricFactory.createTimer(buildMetricName(name), value));
    }

    private final MetricQueue<OpMetric> metricQueue;

    // Metric names take the form "<version>:login:<name>".
    private static String buildMetricName(@NonNull String name) {
        // For example, the name "attempts" yields "1_3_1:login:attempts".
        return String.format("%s:login:%s", sdkVersion, name);
    }
}
