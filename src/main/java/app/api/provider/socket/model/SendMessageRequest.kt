/*
 * A chat message to send: token, message id, text and attachment ids.
 */
package app.api.provider.socket.model

data class SendMessageRequest(
    val token: String,
    val messageId: String,
    val content: String,
    val attachmentIds: List<String>
)
