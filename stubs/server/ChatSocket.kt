package stubs.server

import com.google.gson.JsonObject
import com.google.gson.JsonParser
import okhttp3.Response
import okhttp3.WebSocket
import okhttp3.WebSocketListener
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.RecordedRequest
import java.util.Base64
import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.Executors
import java.util.concurrent.TimeUnit

/**
 * Stands in for the rooms service's ActionCable endpoint (/rooms/cable): welcome on connect, confirm on
 * subscribe (once per identifier and connection), a ping every [pingSeconds] or on demand, and "message"
 * commands stored in the thread and echoed to every subscriber of it as {"identifier", "message"}.
 * Channels: {"channel":"ChatThreadChannel","chatThreadId":...} per thread, and the messages-list
 * channel {"chatSubscription": base64("personId,classId")} per class, which gets the thread's room
 * (as in the rooms page) whenever a message is stored in a thread of that class.
 */
class ChatSocket(private val server: StubServer, private val pingSeconds: Long = 3) {

    private class Connection(val socket: WebSocket, val userId: String) {
        val subscriptions = mutableSetOf<String>()
    }

    private val connections = CopyOnWriteArrayList<Connection>()
    private val pinger = Executors.newSingleThreadScheduledExecutor { Thread(it, "stub-cable-ping").apply { isDaemon = true } }

    init {
        pinger.scheduleAtFixedRate({ ping() }, pingSeconds, pingSeconds, TimeUnit.SECONDS)
    }

    /** The handshake: a caller without a token this server issued is refused. */
    fun upgrade(req: RecordedRequest): MockResponse {
        if (server.tokenOf(req) == null) return server.error(401, "unauthorized")
        return MockResponse().withWebSocketUpgrade(object : WebSocketListener() {
            private var connection: Connection? = null

            override fun onOpen(webSocket: WebSocket, response: Response) {
                connection = Connection(webSocket, server.state.account.userId).also { connections += it }
                webSocket.send(server.gson.toJson(mapOf("type" to "welcome")))
                // The app sends its subscribe command in answer to a ping, so the first comes at once.
                webSocket.send(pingText())
            }

            override fun onMessage(webSocket: WebSocket, text: String) {
                val command = runCatching { JsonParser.parseString(text).asJsonObject }.getOrNull() ?: return
                connection?.let { synchronized(server.state) { handle(it, command) } }
            }

            override fun onClosing(webSocket: WebSocket, code: Int, reason: String) {
                webSocket.close(1000, null)
            }

            override fun onClosed(webSocket: WebSocket, code: Int, reason: String) {
                connections.remove(connection)
            }

            override fun onFailure(webSocket: WebSocket, t: Throwable, response: Response?) {
                connections.remove(connection)
            }
        })
    }

    /** Open connections (a released socket leaves this count). */
    val connectionCount get() = connections.size

    private fun pingText() = server.gson.toJson(mapOf("type" to "ping", "message" to System.currentTimeMillis() / 1000))

    fun ping() {
        val ping = pingText()
        connections.forEach { it.socket.send(ping) }
    }

    /** A message from [personId] arriving in a thread (as another participant's app would post it). */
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
        val identifier = command.get("identifier")?.takeIf { it.isJsonPrimitive }?.asString ?: return
        val name = command.get("command")?.asString ?: if (command.has("data")) "message" else "subscribe"
        when (name) {
            "subscribe" -> {
                // A repeated subscribe for the same identifier is ignored, as ActionCable does.
                if (identifier in connection.subscriptions) return
                if (channelOf(identifier) == null) {
                    connection.socket.send(server.gson.toJson(mapOf("type" to "reject_subscription", "identifier" to identifier)))
                    return
                }
                connection.subscriptions += identifier
                connection.socket.send(server.gson.toJson(mapOf("type" to "confirm_subscription", "identifier" to identifier)))
            }
            "unsubscribe" -> connection.subscriptions -= identifier
            "message" -> {
                if (identifier !in connection.subscriptions) return
                val thread = (channelOf(identifier) as? Channel.Thread)?.thread ?: return
                val data = command.get("data")?.let { d ->
                    runCatching { if (d.isJsonPrimitive) JsonParser.parseString(d.asString).asJsonObject else d.asJsonObject }.getOrNull()
                } ?: return
                val token = data.string("token")
                if (token != null && token !in server.state.idTokens) return
                val content = data.string("content").orEmpty()
                val attachmentIds = data.getAsJsonArray(listOf("attachment_ids", "attachmentIds").firstOrNull { data.has(it) } ?: "")
                    ?.map { it.asString }.orEmpty().filter { it in server.state.attachments }
                if (content.isBlank() && attachmentIds.isEmpty()) return
                // The client's message id is kept, so the sender can match the echo to its pending message.
                val id = data.string("message_id") ?: data.string("messageId") ?: server.state.nextId("message")
                if (thread.messages.any { it.id == id }) return
                val message = StubState.Message(id, thread.id, content, server.state.me, StubState.iso(), attachmentIds)
                server.state.post(thread, message)
                broadcast(thread, message)
            }
        }
    }

    private fun JsonObject.string(key: String) = get(key)?.takeIf { it.isJsonPrimitive }?.asString

    private sealed class Channel {
        class Thread(val thread: StubState.ChatThread) : Channel()
        class MessagesList(val classId: String) : Channel()
    }

    /** What an identifier subscribes to, or null when it names nothing this server knows. */
    private fun channelOf(identifier: String): Channel? {
        val id = runCatching { JsonParser.parseString(identifier).asJsonObject }.getOrNull() ?: return null
        id.string("chatThreadId")?.let { return server.state.thread(it)?.let(Channel::Thread) }
        val subscription = id.string("chatSubscription") ?: return null
        val decoded = runCatching { String(Base64.getMimeDecoder().decode(subscription.trim())) }.getOrNull() ?: return null
        if (decoded.substringBefore(',') != server.state.me.id) return null
        return server.state.classById(decoded.substringAfter(',', "").trim())?.let { Channel.MessagesList(it.id) }
    }

    /** Sends [message] to the thread's subscribers and a rooms-info update to its class's list subscribers. */
    private fun broadcast(thread: StubState.ChatThread, message: StubState.Message) {
        for (connection in connections) {
            for (identifier in connection.subscriptions) {
                val payload = when (val channel = channelOf(identifier)) {
                    is Channel.Thread -> if (channel.thread.id == thread.id) server.messageJson(message) else null
                    is Channel.MessagesList -> if (channel.classId == thread.classId) server.roomsInfoJson(thread) else null
                    null -> null
                } ?: continue
                connection.socket.send(server.gson.toJson(mapOf("identifier" to identifier, "message" to payload)))
            }
        }
    }
}
