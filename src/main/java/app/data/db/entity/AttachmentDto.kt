/*
 * Stored attachment; unlike AttachmentResponse, all five fields are non-null.
 */
package app.data.db.entity

data class AttachmentDto(
    val id: String,
    val altText: String,
    val fileName: String,
    val mimeType: String,
    val url: String
)
