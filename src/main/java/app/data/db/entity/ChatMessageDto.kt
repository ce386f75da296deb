/*
 * A stored chat message with its attachments and optional sender; all other fields are non-null.
 */
package app.data.db.entity

data class ChatMessageDto(
    @JvmField val messageId: String,
    @JvmField val chatThreadId: String,
    @JvmField val content: String,
    @JvmField val createdAt: String,
    @JvmField val attachments: List<AttachmentDto>,
    @JvmField val status: Int,
    @JvmField val sender: MessageSender?
)
