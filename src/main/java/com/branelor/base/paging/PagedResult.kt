package com.branelor.base.paging

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.paging.PagedList
import app.common.resource.Resource
import com.branelor.rooms.message_thread.ui.paging.MessagesDataSourceFactory

data class PagedResult<T : Any>(
    val pagedList: LiveData<PagedList<T>>,
    val networkState: LiveData<Resource<Unit>>,
    val refreshState: MutableLiveData<Unit>,
    val dataSourceFactory: MessagesDataSourceFactory,
    val retry: () -> Unit,
    val refresh: () -> Unit
)
