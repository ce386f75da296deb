/*
 * A participant as received; all fields nullable, type left as text.
 */
package app.data.chat.remote.api.model

data class ParticipantResponse(
    val id: String?,
    val firstName: String?,
    val lastName: String?,
    val email: String?,
    val avatarUrl: String?,
    val type: String?
)
