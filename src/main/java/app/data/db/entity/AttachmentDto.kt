package app.data.db.entity

/** An attachment as stored in the JSON text column of a message row. */
data class AttachmentDto(
    val id: String,
    val altText: String,
    val fileName: String,
    val mimeType: String,
    val url: String
)
