/*
 * A chat thread as received; every field is nullable, counts arrive as strings, and the last
 * message is nested.
 */
package app.data.chat.remote.api.model

data class ChatThreadResponse(
    val id: String?,
    val termId: String?,
    val classId: String?,
    val channel: String?,
    val title: String?,
    val attachmentCount: String?,
    val lastMessageSent: MessageResponse?,
    val participants: List<ParticipantResponse?>?,
    val unreadMessages: Boolean?
)
