/*
 * Body for POST chat_threads: class, client and participant ids.
 */
package app.data.api.model

data class CreateChatRequest(val classId: String, val clientId: String, val participantIds: List<String>)
