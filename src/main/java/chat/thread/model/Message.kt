/*
 * Holds one chat message with its author, association, attachments, content and read receipts.
 * status has no default, so every construction must supply a code; the nested constants extend the
 * codes 1 to 3 named in its comment.
 */
package chat.thread.model

import com.branelor.rooms.message_thread.provider.domain.models.Attachment

data class Message(
  val id: String = "",
  val chatThreadId: String = "",
  val createdAt: String = "",
  val createdBy: Participant = Participant(),
  val association: Association = Association(),
  val attachments: List<Attachment> = emptyList(),
  val content: String = "",
  val readReceipts: List<ReadReceipt> = emptyList(),
  val status: Int
) {
  /**
   * Socket bookkeeping codes carried in status, beside 1 pending, 2 failed and 3 sent.
   */
  object MessageStatus {
    const val CONFIRMATION_RECEIVED = 4
    const val CONFIRMATION_SENT = 5
    const val DISCONNECTION_SENT = 6
  }
}
