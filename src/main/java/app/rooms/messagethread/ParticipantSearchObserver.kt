/*
 * Filters the participant list by the search query and writes the result into the view model's
 * merged participants.
 */
package app.rooms.messagethread

import androidx.lifecycle.Observer
import java.util.Locale

class ParticipantSearchObserver(private val viewModelRef: MessageThreadViewModel): Observer<String> {

    override fun onChanged(filterQuery: String) {
        val formattedQuery = filterQuery.lowercase(Locale.getDefault()).trim()
        // After trimming and lowercasing, queries shorter than three characters restore the full
        // list. Longer queries are matched case-insensitively against participantId, not against
        // names.
        if (formattedQuery.length >= 3) {
            val currentParticipants = viewModelRef.mutableParticipants.value
            val searchedParticipants =
                currentParticipants?.filter { it.participantId.lowercase(Locale.getDefault()).contains(formattedQuery) } ?: listOf()
            viewModelRef.participantsMerged.value = searchedParticipants
        } else {
            viewModelRef.participantsMerged.value = viewModelRef.mutableParticipants.value
        }
    }
}
