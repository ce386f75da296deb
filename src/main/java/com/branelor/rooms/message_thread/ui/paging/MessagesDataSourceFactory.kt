/*
 * Holds the LiveData of paged Message lists given when it is constructed.
 */
package com.branelor.rooms.message_thread.ui.paging

import androidx.lifecycle.LiveData
import androidx.paging.PagedList
import com.branelor.rooms.message_thread.ui.items.Message

class MessagesDataSourceFactory(val pagedList: LiveData<PagedList<Message>>)
