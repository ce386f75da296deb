/*
 * Paged-list boundary callback that loads one thread's messages page by page. Both the empty-list
 * and end-reached signals go to fetchPage, which starts at most one load at a time and stops once
 * a page comes back with an empty next token. Each successful page is cached through the
 * repository, and every step of a load is mirrored into networkState.
 */
package com.branelor.rooms.message_thread.ui.paging

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.paging.PagedList
import app.common.resource.Resource
import app.data.chat.MessageThreadRepository
import com.branelor.rooms.message_thread.ui.items.Message
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

/** Fetches a thread's next message page into the store when the stored list is empty or its end is reached. */
class MessageBoundaryCallback(
    private val scope: CoroutineScope,
    private val repository: MessageThreadRepository,
    private val threadId: String
) : PagedList.BoundaryCallback<Message>() {
    /**
     * Set with value, so the scope must run on the main thread, as LiveData requires for setValue.
     */
    private val mutableNetworkState = MutableLiveData<Resource<Unit>>()
    val networkState: LiveData<Resource<Unit>> = mutableNetworkState

    /**
     * Null for the first request; after that it holds the token from the previous page.
     */
    private var nextPageToken: String? = null
    private var lastPageLoaded = false
    private var loading: Job? = null

    override fun onZeroItemsLoaded() = fetchPage()

    override fun onItemAtEndLoaded(itemAtEnd: Message) = fetchPage()

    private fun fetchPage() {
        // Skips the call when all pages are in or a load is still active, so repeated boundary
        // calls do not fetch the same page twice.
        if (lastPageLoaded || loading?.isActive == true) return
        loading = scope.launch {
            repository.getChatThreadMessages(threadId, nextPageToken).collect {
                when (it) {
                    is Resource.Loading -> mutableNetworkState.value = Resource.Loading()
                    is Resource.ResourceSuccess -> {
                        repository.cacheMessages(it.data.messages)
                        nextPageToken = it.data.nextPageToken
                        // For example, tokens "p2" and then "" stop all fetching after the second
                        // page.
                        lastPageLoaded = it.data.nextPageToken.isEmpty()
                        mutableNetworkState.value = Resource.ResourceSuccess(Unit)
                    }
                    is Resource.ResourceError ->
                        mutableNetworkState.value = Resource.ResourceError(message = it.message, code = it.code)
                }
            }
        }
    }
}
