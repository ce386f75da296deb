package com.branelor.rooms.message_thread.ui.items

import chat.thread.model.Participant
import com.branelor.rooms.message_thread.provider.domain.models.Attachment

/**
 * A message as the thread screen shows it. Status 1 = sending (stored, not yet confirmed), 2 = failed
 * (unsent), 3 = sent. isLocal marks a message that exists only on this device so far. The message row
 * binding reads createdAt, content and status as fields.
 */
data class Message(
    val id: String,
    @JvmField val content: String,
    val chatThreadId: String,
    @JvmField val status: Int,
    @JvmField val createdAt: String,
    val createdBy: Participant,
    val attachments: List<Attachment>,
    val isLocal: Boolean
)
