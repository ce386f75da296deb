/*
 * Two steps of adding an attachment, each a flow of Loading followed by safeApiCall's result. The
 * first registers file metadata under a user, and the response carries a presigned URL. The second
 * sends a file's bytes to a given URL.
 */
package app.attachments.dialog.data

import app.attachments.dialog.data.remote.AttachmentsApi
import app.attachments.dialog.data.remote.model.AttachmentRequest
import app.attachments.dialog.data.remote.model.AttachmentResponse
import app.common.resource.Resource
import app.network.safeApiCall
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flow
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.RequestBody.Companion.asRequestBody
import java.io.File

class AttachmentsRepository(private val api: AttachmentsApi) {

    fun createAttachment(userId: String, request: AttachmentRequest): Flow<Resource<AttachmentResponse?>> = flow {
        emit(Resource.Loading())
        emit(safeApiCall { api.createAttachment(userId, request) })
    }

    fun uploadAttachment(url: String, file: File, type: String?): Flow<Resource<*>> = flow {
        emit(Resource.Loading<Any>())
        // A null or unparsable type gives a body with no media type; the file itself is read from
        // disk as the body.
        emit(safeApiCall { api.uploadAttachment(url, file.asRequestBody(type?.toMediaTypeOrNull())) })
    }
}
