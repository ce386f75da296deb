/*
 * Wraps the repository's mapper as a Function that converts a non-null ChatMessageDto to O.
 */
package app.data.chat

import androidx.arch.core.util.Function
import app.data.db.entity.ChatMessageDto

class MessageConverter<I, O>(private val repository: MessageThreadRepository) : Function<ChatMessageDto, O> {
    override fun apply(message: ChatMessageDto?): O {
        return repository.mapper.fromChatMessage(message!!) as O
    }
}
