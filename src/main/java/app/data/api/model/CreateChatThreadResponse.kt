package app.data.api.model

import app.data.chat.remote.api.model.ChatThreadResponse
import app.data.chat.remote.api.model.MessageResponse

/** A thread with its messages (attach-messages and participants-chat replies). */
data class CreateChatThreadResponse(
    val chatThread: ChatThreadResponse?,
    val messages: List<MessageResponse?>?
)
