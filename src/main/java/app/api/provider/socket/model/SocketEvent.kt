/*
 * One socket outcome, either a received message or an error; both may be null.
 */
package app.api.provider.socket.model

data class SocketEvent(
    val payload: ChatMessage? = null,
    val error: Throwable? = null
)
