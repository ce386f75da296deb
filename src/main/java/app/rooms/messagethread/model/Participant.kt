/*
 * A participant's id and full name; Serializable, so it fits in a Bundle.
 */
package app.rooms.messagethread.model

import java.io.Serializable

data class Participant(
    val participantId: String,
    val fullName: String
) : Serializable
