/*
 * Converts between chat thread models and the UI models of the message thread screen, copying
 * fields one to one.
 */
package app.rooms.messagethread

import chat.thread.model.ChatThread
import com.branelor.rooms.message_thread.ui.items.Message
import app.rooms.messagethread.model.Participant
import com.branelor.rooms.message_thread.ui.models.ThreadUI

class ThreadUiMapper {

    fun toThreadUi(chatThread: ChatThread): ThreadUI {
        // Each participant becomes a Participant built from only its id and full name.
        return ThreadUI(chatThread.id,
            chatThread.participants.map { Participant(it.id, it.fullName) })
    }

    fun toMessageEntity(message: Message): chat.thread.model.Message {
        return chat.thread.model.Message(
            message.id, message.chatThreadId, message.createdAt, message.createdBy,
            attachments = message.attachments, content = message.content, status = message.status
        )
    }

}
