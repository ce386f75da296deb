/*
 * Creates a document attachment in two steps: the repository registers it for the user, then a
 * local copy of the file is uploaded to the returned presigned URL. The upload flow is collected
 * inside the creation collector, so creation waits for the upload to finish. Only a successful
 * upload adds the attachment to the list and makes it current.
 */
package app.attachments.dialog

import app.attachments.dialog.data.remote.model.AttachmentRequest
import com.branelor.meridiantx.R
import app.common.resource.Resource
import kotlinx.coroutines.flow.collect
import java.io.File
import java.io.InputStream

internal suspend fun AttachmentsViewModel.createDocumentAttachment(
    fileName: String,
    inputStream: InputStream?,
    externalFilesDir: String?,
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
            val attachment = attachmentMapper.toAttachment(it.data!!)
            // File(fileName).name keeps only the last path part, so "docs/a.pdf" becomes
            // "<dir>/a.pdf".
            val newFile = File("$externalFilesDir/${File(fileName).name}")
            // use closes the input stream after copying; with a null stream nothing is copied, yet
            // the upload below still runs.
            inputStream?.use { stream ->
                newFile.outputStream().use { output ->
                    stream.copyTo(output)
                }
            }
            attachmentsRepository.uploadAttachment(
                attachment.presigned_url,
                newFile,
                fileType(fileName)
            ).collect { uploadAttachment ->
                if (uploadAttachment is Resource.ResourceSuccess) {
                    attachments.value?.add(attachment)
                    currentAttachment.value = attachment
                    updateAttachments(attachments.value)
                    showSuccessMessage(R.string.success_message)
                }
                if (uploadAttachment is Resource.ResourceError) showErrorMessage(R.string.error_message)
                if (uploadAttachment is Resource.Loading) showLoading()
            }
        }
        if (it is Resource.ResourceError) showErrorMessage(R.string.error_message)
        if (it is Resource.Loading) showLoading()
    }
}
