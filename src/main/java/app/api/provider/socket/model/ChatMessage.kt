package app.api.provider.socket.model

/** One ActionCable frame as received: its type, channel identifier and the "message" JSON text. */
data class ChatMessage(
    val type: ChatMessageType,
    val identifier: String,
    val data: String
) {
    /** The ActionCable "type" values; frames without a type carry channel messages. */
    enum class ChatMessageType(val value: String) {
        PING("ping"),
        SUBSCRIBE("welcome"),
        CONFIRM("confirm_subscription"),
        MESSAGE("message")
    }
}
