/*
 * Builds ThreadSessionInfo from a possibly null RoomsInfoDTO, replacing a null DTO or any null
 * field with an empty string, so no field of the result is null.
 */
package app.rooms.info.domain

import app.rooms.info.domain.model.ThreadSessionInfo
import app.rooms.info.model.RoomsInfoDTO

class ThreadSessionInfoMapper {
    fun map(dto: RoomsInfoDTO?): ThreadSessionInfo = ThreadSessionInfo(
        personId = dto?.personId.orEmpty(),
        clientId = dto?.clientId.orEmpty(),
        firstName = dto?.firstName.orEmpty(),
        lastName = dto?.lastName.orEmpty(),
        email = dto?.email.orEmpty(),
        avatarUrl = dto?.avatarUrl.orEmpty(),
        entityType = dto?.entityType.orEmpty()
    )
}
