package app.api.provider.socket.model

/** What a socket hands its consumer: a received message or the error that ended the connection. */
data class SocketEvent(
    val payload: ChatMessage? = null,
    val error: Throwable? = null
)
