package com.branelor.rooms.message_thread.ui.items

/** A participant that can be picked to start a thread. */
data class ParticipantUI(
    val participantId: String,
    val firstName: String,
    val lastName: String,
    val avatarUrl: String
)
