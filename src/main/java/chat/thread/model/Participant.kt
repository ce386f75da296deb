/*
 * Holds a participant's identity, avatar and type, defaulting to STUDENT.
 */
package chat.thread.model

data class Participant(
  val id: String = "",
  val firstName: String = "",
  val lastName: String = "",
  val email: String = "",
  val avatarUrl: String = "",
  val participantType: ParticipantType = ParticipantType.STUDENT
) {
  /**
   * When both names are empty, the result is a single space.
   */
  val fullName = "$firstName $lastName"
}
