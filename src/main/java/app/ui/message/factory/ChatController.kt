/*
 * Converts a stored chat message with a repository-backed MessageConverter, then copies the result
 * into the screen's Message, whose last flag is false only when status is 3.
 */
package app.ui.message.factory

import app.data.chat.MessageConverter
import app.data.chat.MessageThreadRepository
import app.data.db.entity.ChatMessageDto
import app.rooms.messagethread.ThreadUiMapper
import com.branelor.rooms.message_thread.ui.items.Message

/** Adapts a thread's stored messages to the messages the thread screen shows. */
class ChatController(val mapper: ThreadUiMapper, val repository: MessageThreadRepository) {
    private val converter = MessageConverter<ChatMessageDto, chat.thread.model.Message>(repository)

    fun convertMessage(message: ChatMessageDto): Message = with(converter.apply(message)) {
        Message(id, content, chatThreadId, status, createdAt, createdBy, attachments, status != 3)
    }
}
