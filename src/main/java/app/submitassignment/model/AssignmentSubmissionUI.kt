/*
 * Submission state: its id, typed response and attachments, all defaulting to empty.
 */
package app.submitassignment.model

import app.attachments.dialog.Attachment

data class AssignmentSubmissionUI(
    val submissionId:String = "",
    var response: String = "",
    val attachments: List<Attachment> = emptyList()
)
