package app.attachments.dialog

/**
 * A file attached to a post, an assignment or a submission; presigned_url is where its content is
 * uploaded, and is blank once the attachment only needs showing.
 */
data class Attachment(
    val id: String = "",
    val fileName: String = "",
    val fileType: String? = null,
    val url: String = "",
    val presigned_url: String = ""
)
