/*
 * Pairs a thread with its messages; both default to empty values.
 */
package chat.thread.model

data class CreateChatThread(
    val chatThread: ChatThread = ChatThread(),
    val messages: List<Message> = emptyList()
)
