/*
 * Wraps a list of participants that is empty by default.
 */
package chat.thread.model

data class ParticipantList(
    val participants: List<Participant> = emptyList()
)
