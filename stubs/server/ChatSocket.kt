package stubs.server

import com.google.gson.JsonObject
import com.google.gson.JsonParser
import okhttp3.Response
import okhttp3.WebSocket
import okhttp3.WebSocketListener
import okhttp3.mockwebserver.MockResponse
import java.util.Base64
import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.Executors
import java.util.concurrent.TimeUnit

/**
 * Stands in for the rooms service's ActionCable endpoint (/rooms/cable): welcome on connect, confirm on
 * subscribe, a ping every 3 s or on demand, and "message" commands stored in the thread and echoed to its
 * subscribers; a class's messages-list subscribers get the thread's room whenever a message is stored.
 */
class ChatSocket(private val server: StubServer) {

    private class Connection(val socket: WebSocket) {
        val subscriptions = mutableSetOf<String>()
    }

    private val connections = CopyOnWriteArrayList<Connection>()
    private val pinger = Executors.newSingleThreadScheduledExecutor { Thread(it, "stub-cable-ping").apply { isDaemon = true } }

    init {
        pinger.scheduleAtFixedRate({ ping() }, 3, 3, TimeUnit.SECONDS)
    }

    fun upgrade(): MockResponse =
        MockResponse().withWebSocketUpgrade(object : WebSocketListener() {
            private lateinit var connection: Connection

            override fun onOpen(webSocket: WebSocket, response: Response) {
                connection = Connection(webSocket).also { connections += it }
                webSocket.send(server.gson.toJson(mapOf("type" to "welcome")))
                // The app sends its subscribe command in answer to a ping, so the first comes at once.
                webSocket.send(pingText())
            }

            override fun onMessage(webSocket: WebSocket, text: String) {
                val command = runCatching { JsonParser.parseString(text).asJsonObject }.getOrNull() ?: return
                synchronized(server.state) { handle(connection, command) }
            }

            override fun onClosing(webSocket: WebSocket, code: Int, reason: String) {
                webSocket.close(1000, null)
                connections.remove(connection)
            }

            override fun onFailure(webSocket: WebSocket, t: Throwable, response: Response?) {
                connections.remove(connection)
            }
        })

    val connectionCount get() = connections.size

    private fun pingText() = server.gson.toJson(mapOf("type" to "ping", "message" to System.currentTimeMillis() / 1000))

    fun ping() {
        val ping = pingText()
        connections.forEach { it.socket.send(ping) }
    }

    /** A message another participant's app posts in a thread. */
    fun deliver(threadId: String, personId: String, content: String): StubState.Message? = synchronized(server.state) {
        val thread = server.state.thread(threadId) ?: return null
        val author = server.state.person(personId) ?: return null
        val message = StubState.Message(server.state.nextId("message"), thread.id, content, author, StubState.iso(), emptyList())
        server.state.post(thread, message)
        broadcast(thread, message)
        message
    }

    fun close() {
        pinger.shutdownNow()
        connections.forEach { it.socket.close(1001, "server shutdown") }
        connections.clear()
    }

    private fun handle(connection: Connection, command: JsonObject) {
        val identifier = command.string("identifier") ?: return
        when (command.string("command")) {
            // A repeated subscribe for the same identifier is ignored, as ActionCable does.
            "subscribe" -> if (identifier !in connection.subscriptions && (threadOf(identifier) != null || classOf(identifier) != null)) {
                connection.subscriptions += identifier
                connection.socket.send(server.gson.toJson(mapOf("type" to "confirm_subscription", "identifier" to identifier)))
            }
            "message" -> {
                val thread = threadOf(identifier)?.takeIf { identifier in connection.subscriptions } ?: return
                val data = command.string("data")?.let { runCatching { JsonParser.parseString(it).asJsonObject }.getOrNull() } ?: return
                if (data.string("token") !in server.state.idTokens) return
                val content = data.string("content").orEmpty()
                val attachmentIds = data.strings("attachmentIds")
                if (content.isBlank() && attachmentIds.isEmpty()) return
                // The client's message id is kept, so the sender can match the echo to its pending message;
                // a message sent again is echoed again, not stored twice.
                val id = data.string("messageId") ?: server.state.nextId("message")
                val message = thread.messages.firstOrNull { it.id == id }
                    ?: StubState.Message(id, thread.id, content, server.state.me, StubState.iso(), attachmentIds)
                        .also { server.state.post(thread, it) }
                broadcast(thread, message)
            }
        }
    }

    private fun identifierJson(identifier: String) = runCatching { JsonParser.parseString(identifier).asJsonObject }.getOrNull()

    private fun threadOf(identifier: String) = identifierJson(identifier)?.string("chatThreadId")?.let { server.state.thread(it) }

    /** The class of a messages-list identifier ({"chatSubscription": base64("personId,classId")}). */
    private fun classOf(identifier: String) = identifierJson(identifier)?.string("chatSubscription")?.let {
        runCatching { String(Base64.getMimeDecoder().decode(it.trim())).substringAfter(',').trim() }.getOrNull()
    }

    /** Sends [message] to the thread's subscribers and a rooms-info update to its class's list subscribers. */
    private fun broadcast(thread: StubState.ChatThread, message: StubState.Message) {
        for (connection in connections) {
            for (identifier in connection.subscriptions) {
                val payload = when {
                    threadOf(identifier)?.id == thread.id -> server.messageJson(message)
                    classOf(identifier) == thread.classId -> server.roomsInfoJson(thread)
                    else -> null
                } ?: continue
                connection.socket.send(server.gson.toJson(mapOf("identifier" to identifier, "message" to payload)))
            }
        }
    }
}
