/*
 * Registers a video attachment by file name only, with no file copy or upload; success and error
 * each show a message, and Loading results are ignored.
 */
package app.attachments.dialog

import app.attachments.dialog.data.remote.model.AttachmentRequest
import com.branelor.meridiantx.R
import app.common.resource.Resource
import kotlinx.coroutines.flow.collect

internal suspend fun AttachmentsViewModel.createVideoAttachment(
    fileName: String,
) {
    val attachmentRequest = AttachmentRequest(
        fileName,
        fileType(fileName)
    )
    attachmentsRepository.createAttachment(
        userId.value ?: "",
        attachmentRequest
    ).collect {
        if (it is Resource.ResourceSuccess) {
            showSuccessMessage(R.string.success_message)
        }
        if (it is Resource.ResourceError) showErrorMessage(R.string.error_message)
    }
}
