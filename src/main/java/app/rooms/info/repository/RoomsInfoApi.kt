/*
 * Retrofit endpoint that fetches the whoami record as RoomsInfoDTO.
 */
package app.rooms.info.repository

import app.rooms.info.model.RoomsInfoDTO
import retrofit2.Response
import retrofit2.http.GET

interface RoomsInfoApi{

    @GET(value = "v1/whoami")
    suspend fun whoAmI(): Response<RoomsInfoDTO>

}
