package app.rooms.messages.list.provider.repository.api

import app.rooms.info.data.remote.response.RoomsInfoPageResponse
import retrofit2.Response
import retrofit2.http.GET
import retrofit2.http.Query

/**
 * Retrofit leaves the pagination_key parameter out of the query when paginationKey is null.
 */
interface MessagesApi {
    /** The current class's rooms, one page at a time; "[class_id]" is filled in by ApiRequestInterceptor. */
    @GET("v1/classes/[class_id]/rooms")
    suspend fun fetchMessages(
        @Query("pagination_key") paginationKey: String?,
        @Query("page") currentPage: Int
    ): Response<RoomsInfoPageResponse>
}
