package app.api.provider.socket.model

/** An ActionCable command; [identifier] and [data] are JSON text nested as strings. */
data class SocketCommand(
    val identifier: String,
    val data: String? = null,
    val command: String = if (data == null) "subscribe" else "message"
)
