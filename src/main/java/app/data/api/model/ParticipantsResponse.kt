/*
 * Class participants split into primary and secondary lists, each nullable.
 */
package app.data.api.model

import app.data.chat.remote.api.model.ParticipantResponse

data class ParticipantsResponse(
    val primary: List<ParticipantResponse?>?,
    val secondary: List<ParticipantResponse?>?
)
