package app.rooms.info.repository

import app.api.provider.resource.NetworkBoundResource
import app.rooms.info.domain.model.ThreadSessionInfo
import app.rooms.info.model.RoomsInfoDTO
import retrofit2.Response

class RoomsInfoUpdater(private val repository: RoomsInfoRepository): NetworkBoundResource(){


    override suspend fun fetch(): Response<out Any> {
        return repository.roomsInfoApi.whoAmI()
    }

    override fun update(data: Any?): ThreadSessionInfo {
        // Nullable cast, so a null body passes through to the mapper; any other type throws
        // ClassCastException.
        val dataDTO = data as RoomsInfoDTO?
        repository.state.value = repository.mapper.map(dataDTO)
        // Returns the value just written, read back through the read-only view.
        return repository.stateFlow.value
    }

    override fun clear(data: Any?): ThreadSessionInfo {
        // Only the type of the old state is checked; the result is always the default state.
        data as ThreadSessionInfo?
        return ThreadSessionInfo()
    }
}
