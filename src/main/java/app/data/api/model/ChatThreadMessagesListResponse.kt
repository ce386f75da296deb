/*
 * One page of a thread's messages with tokens for neighbouring pages; counts arrive as strings.
 */
package app.data.api.model

import app.data.chat.remote.api.model.MessageResponse

data class ChatThreadMessagesListResponse(
    val messages: List<MessageResponse?>?,
    val nextPageToken: String?,
    val previousPageToken: String?,
    val pagination: Pagination?
) {
    data class Pagination(val totalCount: String?, val totalPages: String?)
}
