/*
 * Metadata sent to create an attachment; the type and extension may be null.
 */
package app.attachments.dialog.data.remote.model

data class AttachmentRequest(
    val fileName: String,
    val fileType: String?,
    val fileExtension: String? = null
)
