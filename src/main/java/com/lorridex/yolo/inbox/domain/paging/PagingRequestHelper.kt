/*
 * Guards paging requests by type. runIfNotRunning marks a type RUNNING, tells the listeners, and
 * then calls the request with a Callback. Its recordSuccess or recordFailure sets the final status
 * and tells the listeners again. The maps are touched only under the instance lock, and listeners
 * receive copies outside that lock.
 */
package com.lorridex.yolo.inbox.domain.paging

/**
 * Runs at most one request of each type at a time and reports every change of their states to
 * its listeners.
 */
class PagingRequestHelper {

    enum class RequestType { INITIAL, AFTER }

    enum class RequestStatus { RUNNING, SUCCESS, FAILED }

    class StatusReport(
        private val statuses: Map<RequestType, RequestStatus>,
        private val errors: Map<RequestType, Throwable>
    ) {
        /**
         * True if any type is running, e.g. INITIAL at SUCCESS with AFTER at RUNNING gives true.
         */
        fun hasRunning() = RequestStatus.RUNNING in statuses.values
        fun hasError() = RequestStatus.FAILED in statuses.values
        fun getErrorFor(type: RequestType): Throwable? = errors[type]
    }

    /**
     * Handed to each request; exactly one of its calls ends the request.
     */
    inner class Callback internal constructor(private val type: RequestType) {
        fun recordSuccess() = finish(type, RequestStatus.SUCCESS, null)
        fun recordFailure(error: Throwable) = finish(type, RequestStatus.FAILED, error)
    }

    private val statuses = mutableMapOf<RequestType, RequestStatus>()
    private val errors = mutableMapOf<RequestType, Throwable>()
    private val listeners = mutableListOf<(StatusReport) -> Unit>()

    fun addListener(listener: (StatusReport) -> Unit) {
        synchronized(this) { listeners += listener }
    }

    /**
     * Starts request unless one of the same type is running; returns whether it started.
     */
    fun runIfNotRunning(type: RequestType, request: (Callback) -> Unit): Boolean {
        synchronized(this) {
            if (statuses[type] == RequestStatus.RUNNING) return false
            statuses[type] = RequestStatus.RUNNING
            // A new run drops the earlier failure of its type, so getErrorFor only ever reports
            // the latest attempt.
            errors.remove(type)
        }
        dispatchReport()
        // The request runs on the calling thread after RUNNING has been published, and it may
        // finish at once or later through the Callback. A refused start returns false above
        // without notifying anyone.
        request(Callback(type))
        return true
    }

    private fun finish(type: RequestType, status: RequestStatus, error: Throwable?) {
        synchronized(this) {
            statuses[type] = status
            if (error != null) errors[type] = error
        }
        dispatchReport()
    }

    private fun dispatchReport() {
        // The copies are taken under the lock, so a status change or a new listener arriving
        // meanwhile cannot alter the report being delivered.
        val (report, targets) = synchronized(this) {
            StatusReport(statuses.toMap(), errors.toMap()) to listeners.toList()
        }
        targets.forEach { it(report) }
    }
}
