package app.data.db.entity

/**
 * One row of the MessageEntity table (see MessageDaoImpl): the sender is spread over five nullable
 * columns and the attachments are one JSON text column.
 */
data class ChatMessageDto(
    @JvmField val messageId: String,
    @JvmField val chatThreadId: String,
    @JvmField val content: String,
    @JvmField val createdAt: String,
    @JvmField val attachments: List<AttachmentDto>,
    @JvmField val status: Int,
    @JvmField val sender: MessageSender?
)
