package chat.thread.model

/**
 * One participant's read time of a message.
 */
data class ReadReceipt(
  val participant: Participant,
  val readAt: String
)
