/*
 * Holds the API, the mapper and a mutable ThreadSessionInfo state, and stateFlow exposes that same
 * state read-only.
 */
package app.rooms.info.repository

import app.rooms.info.domain.ThreadSessionInfoMapper
import app.rooms.info.domain.model.ThreadSessionInfo
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow

class RoomsInfoRepository(
    val roomsInfoApi: RoomsInfoApi,
    val mapper: ThreadSessionInfoMapper
) {

    val state: MutableStateFlow<ThreadSessionInfo> = MutableStateFlow(ThreadSessionInfo())
    val stateFlow: StateFlow<ThreadSessionInfo> = state

}
