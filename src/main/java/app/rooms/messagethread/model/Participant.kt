package app.rooms.messagethread.model

import java.io.Serializable

/** A member of a thread, as the thread screen keeps it. */
data class Participant(
    val participantId: String,
    val fullName: String
) : Serializable
