package app.data.chat

import app.api.provider.socket.SessionStore
import app.api.provider.socket.SocketConnectionRef
import app.api.provider.socket.model.SendMessageRequest
import app.api.provider.socket.model.SocketCommand
import app.api.provider.socket.model.SubscribeRequest
import app.auth.repository.AuthRepository
import app.common.resource.Resource
import app.common.util.booleanValueOrFalse
import app.data.api.ChatThreadApi
import app.data.db.dao.MessageDao
import app.data.source.ChatThreadMapper
import app.network.safeApiCall
import chat.thread.model.ChatThreadMessagesList
import chat.thread.model.Message
import com.branelor.rooms.message_thread.provider.SocketNotFoundException
import com.google.gson.Gson
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.flowOn
import kotlinx.coroutines.launch

class MessageThreadRepository(
    val api: ChatThreadApi,
    val mapper: ChatThreadMapper,
    private val dao: MessageDao,
    val webSocketFactory: SessionStore,
    private val authRepository: AuthRepository
) {
    /**
     * SupervisorJob keeps one failed launched task from cancelling the others in this scope.
     */
    private val job = SupervisorJob()
    private val scope = CoroutineScope(Dispatchers.IO + job)
    /**
     * Keyed by chatThreadId; a plain HashMap, so every read and write assumes the same calling
     * thread.
     */
    private val activeSockets = HashMap<String, SocketConnectionRef>()
    /**
     * Holds only the latest message, starting at null; collectors see the most recent value, not a
     * history.
     */
    private val _messages = MutableStateFlow<Message?>(null)
    val messages: StateFlow<Message?> = _messages


    fun getChatThreadMessages(chatThreadId: String, pageToken: String?): Flow<Resource<ChatThreadMessagesList>> = flow {
        emit(Resource.Loading())

        safeApiCall { api.getChatThreadMessages(chatThreadId, pageToken) }.onSuccess { chatThreadMessagesListResponse ->
            val messages = chatThreadMessagesListResponse?.messages?.map { messageDto ->
                mapper.fromMessageDto(messageDto)
            } ?: emptyList()
            // Missing pagination fields become empty strings, so callers test for "" instead of
            // null.
            val nextPageToken = chatThreadMessagesListResponse?.nextPageToken ?: ""
            val previousPageToken = chatThreadMessagesListResponse?.previousPageToken ?: ""
            // Totals also fall back to "", so ChatThreadMessagesList receives strings even when
            // the server sent no pagination.
            val totalCount = chatThreadMessagesListResponse?.pagination?.totalCount ?: ""
            val totalPages = chatThreadMessagesListResponse?.pagination?.totalPages ?: ""
            val chatThreadMessagesList = ChatThreadMessagesList(messages, nextPageToken, previousPageToken, totalCount, totalPages)

            // Success is emitted only inside onSuccess; a failed call emits nothing after Loading.
            emit(Resource.ResourceSuccess(chatThreadMessagesList))
        }
    }.flowOn(Dispatchers.IO)



    suspend fun getMessageById(messageId: String): Message? {
        return mapper.fromChatMessage(dao.getMessageById(messageId))
    }

    suspend fun cacheMessages(messages: List<Message>) {
        val chatMessages = messages.map {message -> mapper.toChatMessage(message) }
        dao.insertMessages(chatMessages)
    }

    @Throws(SocketNotFoundException::class)
    fun sendMessageToSocket(message: Message) {
        // Sending requires a socket already registered for the message's thread; otherwise
        // SocketNotFoundException is thrown.
        val socketRef = activeSockets[message.chatThreadId]
            ?: throw SocketNotFoundException("Error: there's not an active socket with the specified chatThreadId${message.chatThreadId}")
        val gson = Gson()
        // The channel identifier and the data are each serialized to JSON and then embedded as
        // strings inside the outer command.
        val identifier = gson.toJson(SubscribeRequest("ChatThreadChannel", chatThreadId = message.chatThreadId))
        val data = Gson().toJson(SendMessageRequest(authRepository.currentToken, message.messageId, message.content, message.attachments.map { it.id }))
        val command = gson.toJson(SocketCommand(identifier, data))
        // If the socket or its webSocket is null, the command is dropped without any error.
        socketRef.socket?.webSocket?.send(command)
    }

    fun handleSocketMessage(message: Message) {
        when (message.status) {
            Message.MessageStatus.CONFIRMATION_RECEIVED -> {
                // Each confirmation received adds one reference to the thread's socket.
                activeSockets[message.chatThreadId]?.addRef()
            }
            Message.MessageStatus.CONFIRMATION_SENT, Message.MessageStatus.DISCONNECTION_SENT -> {
                // A socket is removed and disconnected only when release() reports true; a missing
                // socket counts as false.
                if (activeSockets[message.chatThreadId]?.release().booleanValueOrFalse) {
                    activeSockets.remove(message.chatThreadId)
                    // Disconnecting runs in the IO scope so this handler returns immediately.
                    scope.launch {
                        disconnectSocket(message.chatThreadId)
                    }
                }
            }
            else -> {}
        }
    }
}
