/*
 * Serves chat threads from three sources: REST calls through api, whose results the mapper turns
 * into flows of Resource; local messages through dao; and live updates over per-thread sockets
 * opened by webSocketFactory. Sockets are reference-counted in activeSockets by thread id.
 * connectSocket opens a socket or adds a reference. handleSocketMessage adds or releases a
 * reference on confirmation statuses, and the final release removes the entry and calls
 * disconnectSocket. Each incoming socket message is published on messages and cached, and
 * sendMessageToSocket needs connectSocket to have run for the message's thread first.
 */
package app.data.chat

import app.api.provider.socket.SessionStore
import app.api.provider.socket.SocketConnectionRef
import app.api.provider.socket.model.SendMessageRequest
import app.api.provider.socket.model.SocketCommand
import app.api.provider.socket.model.SubscribeRequest
import app.auth.repository.AuthRepository
import app.common.resource.Resource
import app.common.util.orFalse
import app.data.api.ChatThreadApi
import app.data.api.model.CreateChatRequest
import app.data.chat.remote.api.model.MessageResponse
import app.data.db.dao.MessageDao
import app.data.source.ChatThreadMapper
import app.network.onSuccess
import app.network.safeApiCall
import app.rooms.data.local.model.MessageEntity
import chat.thread.model.ChatThread
import chat.thread.model.ChatThreadMessagesList
import chat.thread.model.Message
import com.branelor.rooms.message_thread.provider.SocketNotFoundException
import com.google.gson.Gson
import com.google.gson.JsonObject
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
     * SupervisorJob keeps one failed launch, such as a socket reader, from cancelling the other
     * coroutines in scope.
     */
    private val job = SupervisorJob()
    val scope = CoroutineScope(Dispatchers.IO + job)
    /**
     * Holds at most one reference per thread id, from its first connectSocket until
     * handleSocketMessage sees release return true.
     */
    private val activeSockets = HashMap<String, SocketConnectionRef>()
    /**
     * Starts at null and keeps only the latest socket message; a StateFlow skips a value equal to
     * its current one, so an identical repeat is not re-delivered.
     */
    private val _messages = MutableStateFlow<Message?>(null)
    val messages: StateFlow<Message?> = _messages


    /**
     * Emits Loading first, then one success with the mapped page or one error; pageToken goes to
     * the api as given.
     */
    fun getChatThreadMessages(chatThreadId: String, pageToken: String?): Flow<Resource<ChatThreadMessagesList>> = flow {
        emit(Resource.Loading())

        // The also step checks the result chain, and when it is a ResourceError it emits a fresh
        // error carrying only that error's message and code.
        safeApiCall { api.getChatThreadMessages(chatThreadId, pageToken) }.onSuccess { chatThreadMessagesListResponse ->
            val messages = chatThreadMessagesListResponse?.messages?.map { messageDto ->
                mapper.fromMessageDto(messageDto)
            } ?: emptyList()
            // Missing tokens and counts become empty strings, so a null body still builds a list:
            // no messages and four empty fields.
            val nextPageToken = chatThreadMessagesListResponse?.nextPageToken ?: ""
            val previousPageToken = chatThreadMessagesListResponse?.previousPageToken ?: ""
            val totalCount = chatThreadMessagesListResponse?.pagination?.totalCount ?: ""
            val totalPages = chatThreadMessagesListResponse?.pagination?.totalPages ?: ""
            val chatThreadMessagesList = ChatThreadMessagesList(messages, nextPageToken, previousPageToken, totalCount, totalPages)

            emit(Resource.ResourceSuccess(chatThreadMessagesList))
        }.also { if (it is Resource.ResourceError) emit(Resource.ResourceError(message = it.message, code = it.code)) }
    }.flowOn(Dispatchers.IO)



    suspend fun getMessageById(messageId: String): Message? {
        return dao.getMessageById(messageId)?.let { mapper.fromChatMessage(it) }
    }

    /**
     * Maps each message to its database form and stores the whole list with one insertAll call.
     */
    suspend fun cacheMessages(messages: List<Message>) {
        val chatMessages = messages.map {message -> mapper.toChatMessage(message) }
        dao.insertAll(chatMessages)
    }

    suspend fun cacheMessage(message: Message) = cacheMessages(listOf(message))

    /** Stores a message written here (status 1 = pending until the socket echoes it back as sent). */
    suspend fun insertMessage(message: MessageEntity) {
        dao.insert(mapper.toChatMessage(Message(message.messageId, message.threadId, message.timestamp, message.sender, content = message.text, status = message.status)))
    }

    suspend fun deleteMessage(message: Message) = dao.delete(mapper.toChatMessage(message))

    fun getMessagesDataSource(chatThreadId: String) = dao.getMessagesPaged(chatThreadId)

    /** An error carries the error body's message and code (5: a chat of these participants already exists). */
    fun createChat(classId: String, clientId: String, participantIds: List<String>): Flow<Resource<ChatThread?>> = flow {
        val response = api.createChat(CreateChatRequest(classId, clientId, participantIds))
        if (response.isSuccessful) {
            emit(Resource.ResourceSuccess(response.body()?.let { mapper.toChatThread(it) }))
        } else {
            // A null error body makes fromJson return null, and the safe calls then give an error
            // with a null message and code.
            val error = Gson().fromJson(response.errorBody()?.string(), JsonObject::class.java)
            emit(Resource.ResourceError(null, error?.get("message")?.asString, error?.get("code")?.asInt))
        }
    }.flowOn(Dispatchers.IO)

    suspend fun updateThreadRecipient(threadId: String, personId: String) {
        // The result of the call is discarded, so a failure never reaches the caller.
        safeApiCall { api.updateThreadRecipient(threadId, personId) }
    }

    /** Opens the thread's socket (or adds a reference); each arriving message is published on [messages] and cached. */
    fun connectSocket(chatThreadId: String) {
        // A repeat connect only adds a reference and returns, so no second socket or reader
        // coroutine starts.
        activeSockets[chatThreadId]?.let { it.addRef(); return }
        val gson = Gson()
        // The subscribe identifier is serialised to JSON and then embedded as a string in the
        // SocketCommand, which is serialised again.
        val identifier = gson.toJson(SubscribeRequest("ChatThreadChannel", chatThreadId = chatThreadId))
        val socketRef = webSocketFactory.connect(scope, gson.toJson(SocketCommand(identifier)))
        activeSockets[chatThreadId] = socketRef
        // Reads until events ends; an event whose payload data, or any step of the mapping, is
        // null is skipped by continue.
        scope.launch {
            for (event in socketRef.events) {
                val message = event.payload?.data?.let { gson.fromJson(it, MessageResponse::class.java) }?.let { mapper.fromMessageDto(it) } ?: continue
                _messages.value = message
                // The message is published before it is cached, so collectors see it without
                // waiting for the database write.
                cacheMessages(listOf(message))
            }
        }
    }

    /** Once a thread's socket is gone its sent messages are dropped (pending and failed stay). */
    private suspend fun disconnectSocket(chatThreadId: String) = dao.deleteByThread(chatThreadId)

    @Throws(SocketNotFoundException::class)
    fun sendMessageToSocket(message: Message) {
        // Throws SocketNotFoundException, and sends nothing, when connectSocket has not run for
        // this thread.
        val socketRef = activeSockets[message.chatThreadId]
            ?: throw SocketNotFoundException("Error: there's not an active socket with the specified chatThreadId${message.chatThreadId}")
        val gson = Gson()
        val identifier = gson.toJson(SubscribeRequest("ChatThreadChannel", chatThreadId = message.chatThreadId))
        // The payload holds the current auth token, the message id, the content and only the ids
        // of the attachments; it is paired with the same identifier used to subscribe.
        val data = Gson().toJson(SendMessageRequest(authRepository.currentToken, message.id, message.content, message.attachments.map { it.id }))
        val command = gson.toJson(SocketCommand(identifier, data))
        // If the reference has no socket or webSocket, the safe calls skip the send without an
        // error.
        socketRef.socket?.webSocket?.send(command)
    }

    fun handleSocketMessage(message: Message) {
        // Only these three statuses change the reference count. orFalse turns a missing entry into
        // false, so releasing for an unknown thread does nothing. When release returns true, the
        // entry is removed first, so a later connectSocket opens a new socket; disconnectSocket
        // then runs on scope.
        when (message.status) {
            Message.MessageStatus.CONFIRMATION_RECEIVED -> {
                activeSockets[message.chatThreadId]?.addRef()
            }
            Message.MessageStatus.CONFIRMATION_SENT, Message.MessageStatus.DISCONNECTION_SENT -> {
                if (activeSockets[message.chatThreadId]?.release().orFalse()) {
                    activeSockets.remove(message.chatThreadId)
                    scope.launch {
                        disconnectSocket(message.chatThreadId)
                    }
                }
            }
            else -> {}
        }
    }
}
