package app.api.provider.socket.model

/**
 * An ActionCable command: "subscribe" to the channel in [identifier], or, with [data], a
 * "message" to it. Both strings are JSON serialized on their own and nested as text.
 */
data class SocketCommand(
    val identifier: String,
    val data: String? = null,
    val command: String = if (data == null) "subscribe" else "message"
)
