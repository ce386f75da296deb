package com.branelor.rooms.message_thread.ui.models

import app.rooms.messagethread.model.Participant
import java.io.Serializable

/** The thread a screen shows: passed as the "thread" navigation argument. */
data class ThreadUI(
    val id: String,
    val participants: List<Participant>
) : Serializable
