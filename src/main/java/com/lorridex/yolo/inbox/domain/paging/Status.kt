/*
 * Lists the three outcomes of a paging load, which NetworkState holds.
 */
package com.lorridex.yolo.inbox.domain.paging

enum class Status {
    RUNNING,
    SUCCESS,
    FAILED
}
