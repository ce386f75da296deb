package app.attachments.dialog

/** An attached file; presigned_url is where its content is uploaded. */
data class Attachment(
    val id: String = "",
    val fileName: String = "",
    val fileType: String? = null,
    val url: String = "",
    val presigned_url: String = ""
)
