/*
 * Bundles a paged list with its loading and refresh states and the callbacks a screen calls to
 * refresh, delete, mark seen and retry.
 */
package com.lorridex.yolo.inbox.domain.paging

import androidx.lifecycle.LiveData
import androidx.paging.PagedList

data class Listing<T : Any>(
        val pagedList: LiveData<PagedList<T>>,
        val networkState: LiveData<NetworkState>,
        val refreshState: LiveData<NetworkState>,
        val refresh: () -> Unit,
        val deleteById: (String) -> Unit,
        val markSeenById: (String) -> Unit,
        val markSeenByIdLight: (String) -> Unit,
        val retry: () -> Unit
)
