/*
 * Retrofit endpoints for attachments: one creates an attachment under a user and one uploads raw
 * content.
 */
package app.attachments.dialog.data.remote

import app.attachments.dialog.data.remote.model.AttachmentRequest
import app.attachments.dialog.data.remote.model.AttachmentResponse
import okhttp3.RequestBody
import retrofit2.Response
import retrofit2.http.Body
import retrofit2.http.POST
import retrofit2.http.PUT
import retrofit2.http.Path
import retrofit2.http.Url

interface AttachmentsApi {

    @POST("v1/users/{userId}/attachments")
    suspend fun createAttachment(
        @Path("userId") userId: String,
        @Body request: AttachmentRequest
    ): Response<AttachmentResponse>

    @PUT
    suspend fun uploadAttachment(@Url url: String, @Body file: RequestBody): Response<Unit>
}
