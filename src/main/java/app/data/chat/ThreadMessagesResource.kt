/*
 * Adapts the attach-messages endpoint to NetworkBoundResource for one thread and a list of message
 * ids: createCall posts both through the repository's api, and processCache replaces a missing
 * cache with an empty CreateChatThread.
 */
package app.data.chat

import app.api.provider.base.NetworkBoundResource
import app.data.api.model.AttachMessagesRequest
import app.data.api.model.CreateChatThreadResponse
import chat.thread.model.CreateChatThread
import retrofit2.Response

class ThreadMessagesResource(
    private val repository: MessageThreadRepository,
    private val threadId: String,
    private val messageIds: List<String>,
) : NetworkBoundResource<CreateChatThreadResponse, CreateChatThread>() {
    override fun processResponse(response: CreateChatThreadResponse?): CreateChatThread {
        val chatThread = repository.mapper.toChatThread(response?.chatThread)
        // A null response or message list gives no messages, while the thread is mapped even when
        // chatThread is null.
        val messages = response?.messages?.map { messageDto -> repository.mapper.fromMessageDto(messageDto) } ?: emptyList()
        return CreateChatThread(chatThread, messages)
    }

    override fun processCache(cache: CreateChatThread?): CreateChatThread = cache ?: CreateChatThread()

    override suspend fun createCall(): Response<CreateChatThreadResponse> = repository.api.attachMessages(AttachMessagesRequest(threadId, messageIds))

    override fun shouldFetch(): Boolean = false
}
