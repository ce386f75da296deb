/*
 * Immutable view data for one stream post: its author, text, date and time strings, a
 * file-required flag, its PostType and its attachments.
 */
package app.streams.model

import app.attachments.dialog.Attachment

data class StreamUI(
        val id: String,
        val author: Author,
        val avatar: String,
        val title: String,
        val body: String,
        val date: String,
        val dueDate:String,
        val time: String,
        val fileRequired: Boolean,
        val postType: PostType,
        val attachments: List<Attachment>
)
