package app.rooms.info.domain.model

import chat.thread.model.Participant
import chat.thread.model.ParticipantType

/** The signed-in person on the rooms side ("who am I"); the person id serves as participant id and key. */
data class ThreadSessionInfo(
    val personId: String = "",
    val clientId: String = "",
    val firstName: String = "",
    val lastName: String = "",
    val email: String = "",
    val avatarUrl: String = "",
    val entityType: String = ""
) {
    /**
     * participantId and sessionKey are the same value, so changing personId changes both.
     */
    val participantId: String get() = personId
    val sessionKey: String get() = personId

    /** This person as the sender of a message; as for other participants, only "student" is STUDENT. */
    fun toParticipant() = Participant(
        personId, firstName, lastName, email, avatarUrl,
        if (entityType == "student") ParticipantType.STUDENT else ParticipantType.STAFF
    )
}
