package app.api.provider.socket.model

/** The data of a "message" command that sends one chat message. */
data class SendMessageRequest(
    val token: String,
    val messageId: String,
    val content: String,
    val attachmentIds: List<String>
)
