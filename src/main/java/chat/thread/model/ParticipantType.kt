/*
 * Names the two participant kinds; the mapper treats any type except "student" as STAFF.
 */
package chat.thread.model

enum class ParticipantType {
  STAFF, STUDENT
}
