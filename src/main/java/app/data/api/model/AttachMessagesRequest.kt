/*
 * Body for POST chat_threads/attach: target thread and message ids.
 */
package app.data.api.model

data class AttachMessagesRequest(val threadId: String, val messageIds: List<String>)
