/*
 * Copies a created attachment's fields, in order, into the dialog's Attachment model.
 */
package app.attachments.dialog.model

import app.attachments.dialog.Attachment
import app.attachments.dialog.data.remote.model.AttachmentResponse

class AttachmentsUiDataMapper {
    fun toAttachment(response: AttachmentResponse) = with(response) {
        Attachment(id, fileName, fileType, url, presignedUrl)
    }
}
