/*
 * A message whose every field is nullable; code is an Int and date a Date, where MessageItem holds
 * strings.
 */
package app.rooms.messages.list.provider.repository.database.entity

import java.util.Date

data class MessageResponse(
    val id: String?,
    val name: String?,
    val email: String?,
    val avatar: String?,
    val role: String?,
    val code: Int?,
    val status: String?,
    val date: Date?,
    val attachments: List<Any>?,
    val reactions: List<Any>?,
    val recipients: List<Any>?,
    val content: String?,
    val priority: Int?,
    val isRead: Boolean?,
)
