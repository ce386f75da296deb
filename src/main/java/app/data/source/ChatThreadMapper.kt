/*
 * Converts nullable network responses for threads, messages and participants into the
 * chat.thread.model types, and converts Message to and from the ChatMessageDto storage shape. A
 * missing string becomes "" and a missing list becomes empty, so even a null response yields a
 * non-null model. toChatThread uses fromMessageDto for the last message and toParticipant for
 * members, and fromMessageDto uses toParticipant for the author and each read receipt. The storage
 * shape has no association, read receipts or participant type, so these are lost on a round trip.
 */
package app.data.source

import app.common.util.orTrue
import app.data.db.entity.AttachmentDto
import app.data.db.entity.ChatMessageDto
import app.data.db.entity.MessageSender
import app.data.chat.remote.api.model.ChatThreadResponse
import app.data.chat.remote.api.model.MessageResponse
import app.data.chat.remote.api.model.ParticipantResponse
import chat.thread.model.Association
import chat.thread.model.ChatThread
import chat.thread.model.Message
import chat.thread.model.Participant
import chat.thread.model.ParticipantType
import chat.thread.model.ReadReceipt
import com.branelor.rooms.message_thread.provider.domain.models.Attachment

class ChatThreadMapper {
  fun toChatThread(response: ChatThreadResponse?): ChatThread {

    // A null response still yields a ChatThread with every string "", no participants and a blank
    // last message.
    val id = response?.id ?: ""
    val termId = response?.termId ?: ""
    val classId = response?.classId ?: ""
    val channel = response?.channel ?: ""
    val title = response?.title ?: ""
    val attachmentCount = response?.attachmentCount ?: ""
    val lastMessageSent = fromMessageDto(response?.lastMessageSent)
    val participants = response?.participants?.map { toParticipant(it) } ?: emptyList()
    val unreadMessages = response?.unreadMessages.orTrue()

    return ChatThread(
      id, termId, classId, channel, title, attachmentCount, lastMessageSent, participants,
      unreadMessages
    )

  }

  fun toChatMessage(response: Message): ChatMessageDto {
    // MessageSender takes no participant type, so the author's type is dropped here.
    val sender = with(response.createdBy) {
      MessageSender(id, firstName, lastName, email, avatarUrl)
    }
    val attachments = response.attachments.map { with(it) { AttachmentDto(id, altText, fileName, mimeType, url) } }
    return ChatMessageDto(
      response.id, response.chatThreadId, response.content, response.createdAt,
      attachments, response.status, sender
    )
  }


  fun fromMessageDto(response: MessageResponse?): Message {

    // Prefers id, then messageId, then ""; for example, a null id and a messageId of "m7" give
    // "m7".
    val messageId = response?.id ?: response?.messageId ?: ""
    val chatThreadId = response?.chatThreadId ?: ""
    val createdAt = response?.createdAt ?: ""
    val createdBy = toParticipant(response?.createdBy)
    // Always builds an Association, with blank fields when the response has none.
    val association = with(response?.association) {
      Association(
        this?.id ?: "",
        this?.text ?: "",
        this?.type ?: ""
      )
    }
    val attachments = response?.attachments?.map {
      // A null attachment entry is kept as an Attachment with every field "", not dropped.
      with(it) {
        Attachment(
          this?.id ?: "",
          this?.altText ?: "",
          this?.fileName ?: "",
          this?.mimeType ?: "",
          this?.url ?: ""
        )
      }
    } ?: emptyList()
    val content = response?.content ?: ""
    val readReceipts = response?.readReceipts?.map {
      ReadReceipt(
        toParticipant(it?.participant),
        it?.readAt ?: ""
      )
    } ?: emptyList()

    // Status is fixed at 3, which the Message comment names as sent.
    return Message(
      messageId, chatThreadId, createdAt, createdBy, association, attachments,
      content, readReceipts, 3
    )

  }

  fun fromChatMessage(message: ChatMessageDto): Message {
    with(message) {
      val sender = sender
      // association and readReceipts take their defaults, and the sender's type becomes STUDENT,
      // because the DTO stores none of them.
      return Message(
        id = messageId,
        chatThreadId = chatThreadId,
        createdAt = createdAt,
        createdBy = Participant(
          sender?.participantId ?: "",
          sender?.firstName ?: "",
          sender?.lastName ?: "",
          sender?.email ?: "",
          sender?.avatarUrl ?: ""
        ),
        attachments = attachments.map {
          Attachment(
            it.id,
            it.altText,
            it.fileName,
            it.mimeType,
            it.url
          )
        },
        content = content,
        status = status
      )
    }
  }

  fun toParticipant(response: ParticipantResponse?): Participant {
    return Participant(
      id = response?.id ?: "",
      firstName = response?.firstName ?: "",
      lastName = response?.lastName ?: "",
      email = response?.email ?: "",
      avatarUrl = response?.avatarUrl ?: "",
      participantType = if (response?.type == "student") {
        ParticipantType.STUDENT
      } else {
        ParticipantType.STAFF
      }
    )
  }

}
