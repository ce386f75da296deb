/*
 * Immutable holder for one attachment: its id, alt text, file name, MIME type and URL.
 */
package com.branelor.rooms.message_thread.provider.domain.models

data class Attachment(
    val id: String,
    val altText: String,
    val fileName: String,
    val mimeType: String,
    val url: String
)
