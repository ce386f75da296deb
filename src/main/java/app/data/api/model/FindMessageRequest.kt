/*
 * Body for POST chat_threads/find: thread, message and participant ids.
 */
package app.data.api.model

data class FindMessageRequest(val threadId: String, val messageId: String, val participantIds: List<String>)
