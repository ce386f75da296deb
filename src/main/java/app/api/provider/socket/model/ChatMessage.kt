/*
 * A socket frame's kind, channel identifier and data text, where each kind maps to its wire value.
 */
package app.api.provider.socket.model

data class ChatMessage(
    val type: ChatMessageType,
    val identifier: String,
    val data: String
) {
    enum class ChatMessageType(val value: String) {
        PING("ping"),
        SUBSCRIBE("welcome"),
        CONFIRM("confirm_subscription"),
        MESSAGE("message")
    }
}
