package app.rooms.data.local.model

import chat.thread.model.Participant

/** A message written on this device, before it is stored with the thread's messages. */
data class MessageEntity(
    val messageId: String,
    val threadId: String,
    val timestamp: String,
    val sender: Participant,
    val status: Int,
    val text: String
)
