/*
 * Holds one page of messages with string paging tokens and totals.
 */
package chat.thread.model

data class ChatThreadMessagesList(
    val messages: List<Message> = emptyList(),
    val nextPageToken: String = "",
    val previousPageToken: String = "",
    val totalCount: String = "",
    val totalPages: String = ""
)
