/*
 * The created attachment, including the presigned URL its content is uploaded to.
 */
package app.attachments.dialog.data.remote.model

data class AttachmentResponse(
    val id: String = "",
    val fileName: String = "",
    val fileType: String? = null,
    val url: String = "",
    val presignedUrl: String = ""
)
