/*
 * A chat message as received, with sender, association, attachments and read receipts nested in
 * it; every field and list element may be null.
 */
package app.data.chat.remote.api.model

data class MessageResponse(
    val id: String?,
    val messageId: String?,
    val chatThreadId: String?,
    val createdAt: String?,
    val createdBy: ParticipantResponse?,
    val association: AssociationResponse?,
    val attachments: List<AttachmentResponse?>?,
    val content: String?,
    val readReceipts: List<ReadReceiptResponse?>?
) {
    data class AssociationResponse(val id: String?, val text: String?, val type: String?)

    data class AttachmentResponse(val id: String?, val altText: String?, val fileName: String?, val mimeType: String?, val url: String?)

    /**
     * Who read the message and when, with readAt left as the server's text.
     */
    data class ReadReceiptResponse(val participant: ParticipantResponse?, val readAt: String?)
}
