package chat.thread.model

data class ReadReceipt(
  val participant: Participant,
  val readAt: String
)
