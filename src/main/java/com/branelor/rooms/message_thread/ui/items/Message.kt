package com.branelor.rooms.message_thread.ui.items

import chat.thread.model.Participant
import com.branelor.rooms.message_thread.provider.domain.models.Attachment

/** A message as the thread screen shows it. Status 1 = sending, 2 = failed (unsent), 3 = sent. */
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
