/*
 * Holds one thread's metadata, participants and last message; by default the last message has
 * status 3 and unreadMessages is true.
 */
package chat.thread.model

data class ChatThread(
    val id: String = "",
    val termId: String = "",
    val classId: String = "",
    val channel: String = "",
    val title: String = "",
    val attachmentCount: String = "",
    val lastMessageSent: Message = Message(status = 3),
    val participants: List<Participant> = emptyList(),
    val unreadMessages: Boolean = true
)
