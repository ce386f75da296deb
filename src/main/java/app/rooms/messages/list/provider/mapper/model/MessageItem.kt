/*
 * An immutable message whose fields are all non-null; date and code are strings, and attachments,
 * reactions and recipients are untyped lists.
 */
package app.rooms.messages.list.provider.mapper.model

data class MessageItem(
    val id: String,
    val name: String,
    val email: String,
    val avatar: String,
    val role: String,
    val code: String,
    val status: String,
    val date: String,
    val attachments: List<Any>,
    val reactions: List<Any>,
    val recipients: List<Any>,
    val content: String,
    val priority: Int,
    val isRead: Boolean,
)
