package app.attachments.dialog.data.remote.model

/** The server's record of a new attachment, with the URL its content goes to. */
data class AttachmentResponse(
    val id: String = "",
    val fileName: String = "",
    val fileType: String? = null,
    val url: String = "",
    val presignedUrl: String = ""
)
