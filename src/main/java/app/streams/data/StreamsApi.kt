package app.streams.data

import retrofit2.Response
import retrofit2.http.GET
import retrofit2.http.Query

interface StreamsApi {

    /** Pages count from 1; [class_id] is filled in by ApiRequestInterceptor. */
    @GET("v1/classes/[class_id]/streams")
    suspend fun getStreams(@Query("page") page: Int): Response<StreamsPage>
}
