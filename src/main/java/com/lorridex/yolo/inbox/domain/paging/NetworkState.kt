/*
 * Models a paging load as a Status plus an optional message. Instances come only from the
 * companion constants and error().
 */
package com.lorridex.yolo.inbox.domain.paging

data class NetworkState private constructor(
    val status: Status,
    val msg: String? = null
) {
    companion object {
        val LOADED = NetworkState(Status.SUCCESS)
        val LOADING = NetworkState(Status.RUNNING)
        val REFRESHING = NetworkState(Status.RUNNING)
        val EMPTY = NetworkState(Status.FAILED)
        fun error(msg: String?) = NetworkState(Status.FAILED, msg)
    }
}
