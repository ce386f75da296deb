/*
 * Opens a WebSocket on construction and turns its callbacks into coroutines on scope. Each frame
 * is parsed as JSON and routed by its "type": pings and confirmations are answered by sending
 * command, and subscriptions go to a state flow. Chat messages, failures and a final
 * SocketAbortedException on close are sent to events for consumers. Connection state is kept in a
 * private flow. SocketConnectionRef shares one listener and cancels events when the last user
 * releases it, and onClosed checks for that before sending.
 */
package app.api.provider.socket

import app.api.provider.socket.model.ChatMessage
import app.api.provider.socket.model.ChatMessage.ChatMessageType
import app.api.provider.socket.model.ConnectionState
import app.api.provider.socket.model.SocketEvent
import com.branelor.api.provider.socket.SocketAbortedException
import com.google.gson.Gson
import com.google.gson.JsonObject
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.launch
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.Response
import okhttp3.WebSocket
import okhttp3.WebSocketListener
import okio.ByteString

class ChatWebSocketListener(
    private val scope: CoroutineScope,
    private val command: String,
    private val socketOkHttpClient: OkHttpClient,
    private val url: String,
) : WebSocketListener() {
    /**
     * Buffer of 10; once it is full, each send suspends its launched coroutine until a consumer
     * receives.
     */
    val events = Channel<SocketEvent>(10)

    private val state = MutableStateFlow(ConnectionState.CONNECTING)
    private val subscriptionMessages = MutableStateFlow<ChatMessage?>(null)
    /**
     * The send launched after CONFIRM, cancelled in onClosed.
     */
    private var job: Job? = null

    /** Connecting starts during construction, once the state above is initialised. */
    var webSocket: WebSocket? = socketOkHttpClient.newWebSocket(createRequest(), this)

    override fun onOpen(
        webSocket: WebSocket,
        response: Response,
    ) {
        recordState(scope, ConnectionState.OPEN)
        super.onOpen(webSocket, response)
    }

    override fun onClosing(
        webSocket: WebSocket,
        code: Int,
        reason: String,
    ) {
        recordState(scope, ConnectionState.CLOSING)
        super.onClosing(webSocket, code, reason)
    }

    override fun onClosed(
        webSocket: WebSocket,
        code: Int,
        reason: String,
    ) {
        // Runs in order: record state, cancel the pending confirm send, then send the abort event
        // and reset the subscription, but only while events still accepts sends.
        scope.launch {
            recordState(scope, ConnectionState.CLOSED)
            job?.cancel()
            // True after SocketConnectionRef.release cancels the channel; sending then would
            // throw.
            if (events.isClosedForSend) {
                return@launch
            }
            events.send(
                SocketEvent(error = SocketAbortedException()),
            )
            subscriptionMessages.emit(null)
            webSocket.close(1000, null)
        }
    }

    override fun onMessage(
        webSocket: WebSocket,
        text: String,
    ) {
        // Each frame is handled in its own coroutine.
        scope.launch { validateMessage(webSocket, text) }
    }

    override fun onMessage(
        webSocket: WebSocket,
        bytes: ByteString,
    ) {
        scope.launch { validateMessage(webSocket, bytes.toString()) }
    }

    override fun onFailure(
        webSocket: WebSocket,
        t: Throwable,
        response: Response?,
    ) {
        scope.launch {
            events.send(SocketEvent(error = t))
        }
    }

    /**
     * String.replace swaps every "http", so an https url gets the wss scheme. "cable" is appended
     * directly, so url must end in "/" for it to become its own path segment, which
     * ApiRequestInterceptor looks for.
     */
    private fun createRequest() =
        Request
            .Builder()
            .url(
                url.replace(
                    "http",
                    "ws",
                ) + "cable",
            ).build()

    private suspend fun validateMessage(
        webSocket: WebSocket,
        text: String,
    ) {
        // Empty text gives null and the frame is dropped; text that is not a JSON object throws
        // inside the launched coroutine.
        val message = Gson().fromJson(text, JsonObject::class.java) ?: return
        // A missing or unknown "type" is treated as MESSAGE.
        val type =
            message.get("type")?.let {
                ChatMessageType.values().firstOrNull { value -> value.value == it.asString }
            } ?: ChatMessageType.MESSAGE

        val chatMessage =
            ChatMessage(
                type,
                message.get("identifier")?.asString ?: "",
                message.get("message")?.toString() ?: "",
            )

        when (type) {
            ChatMessageType.PING -> {
                webSocket.send(command)
            }

            ChatMessageType.SUBSCRIBE -> {
                subscriptionMessages.emit(chatMessage)
            }

            ChatMessageType.CONFIRM -> {
                job = scope.launch { webSocket.send(command) }
            }

            ChatMessageType.MESSAGE -> {
                events.send(SocketEvent(chatMessage))
            }

            else -> {}
        }
    }

    private fun recordState(
        scope: CoroutineScope,
        newState: ConnectionState,
    ) {
        scope.launch {
            state.emit(newState)
        }
    }

    companion object
}
