/*
 * Suspend Retrofit endpoints for chat threads and class participants. Each returns the raw
 * Response, so callers check status and body themselves, for example through safeApiCall.
 */
package app.data.api

import app.data.api.model.AttachMessagesRequest
import app.data.api.model.ChatThreadMessagesListResponse
import app.data.api.model.CreateChatRequest
import app.data.api.model.CreateChatThreadResponse
import app.data.api.model.FindMessageRequest
import app.data.api.model.ParticipantsResponse
import app.data.chat.remote.api.model.ChatThreadResponse
import retrofit2.Response
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.PUT
import retrofit2.http.Path
import retrofit2.http.Query

/** Chat threads of the rooms API (relative to the rooms base URL). */
interface ChatThreadApi {
    /**
     * A null pageToken is left out of the query; the reply carries nextPageToken and
     * previousPageToken for paging.
     */
    @GET("chat_threads/{chatThreadId}/messages")
    suspend fun getChatThreadMessages(@Path("chatThreadId") chatThreadId: String, @Query("pageToken") pageToken: String?): Response<ChatThreadMessagesListResponse>

    @GET("classes/[class_id]/participants")
    suspend fun getParticipants(): Response<ParticipantsResponse>

    @POST("chat_threads/find")
    suspend fun findMessageThread(@Body request: FindMessageRequest): Response<ChatThreadResponse>

    @POST("chat_threads/attach")
    suspend fun attachMessages(@Body request: AttachMessagesRequest): Response<CreateChatThreadResponse>

    @POST("chat_threads")
    suspend fun createChat(@Body request: CreateChatRequest): Response<ChatThreadResponse>

    /**
     * A list query is sent once per element, e.g. participantIds=a&participantIds=b.
     */
    @GET("chat_threads")
    suspend fun getParticipantsChat(@Query("classId") classId: String, @Query("participantIds") participantIds: List<String>): Response<CreateChatThreadResponse>

    /**
     * personId travels as a query parameter, not in a body, and the reply is typed Unit.
     */
    @PUT("chat_threads/{threadId}/recipient")
    suspend fun updateThreadRecipient(@Path("threadId") threadId: String, @Query("personId") personId: String): Response<Unit>
}
