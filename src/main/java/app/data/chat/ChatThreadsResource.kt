/*
 * Adapts the participants endpoint to NetworkBoundResource: createCall fetches through the
 * repository's api, processResponse turns the response into a ParticipantList, and processCache
 * turns a missing cache into an empty ParticipantList.
 */
package app.data.chat

import app.api.provider.base.NetworkBoundResource
import app.data.api.model.ParticipantsResponse
import chat.thread.model.ParticipantList
import retrofit2.Response

class ChatThreadsResource(
    private val repository: MessageThreadRepository,
) : NetworkBoundResource<ParticipantsResponse, ParticipantList>() {
    override fun processResponse(response: ParticipantsResponse?): ParticipantList {
        val primary = response?.primary ?: emptyList()
        val secondary = response?.secondary ?: emptyList()
        // Primary participants come first, then secondary, and duplicates are kept; for example,
        // two primary and one secondary give three participants in that order, and a null response
        // or list counts as empty.
        val contacts = primary.plus(secondary).map { participantDto -> repository.mapper.toParticipant(participantDto) }
        return ParticipantList(contacts)
    }

    override fun processCache(cache: ParticipantList?): ParticipantList = cache ?: ParticipantList()

    override suspend fun createCall(): Response<ParticipantsResponse> = repository.api.getParticipants()

    override fun shouldFetch(): Boolean = false
}
