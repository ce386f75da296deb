/*
 * Body of an assignment submission: its id, the response text and the attachment ids.
 */
package app.assignments.repository

data class AssignmentSubmissionRequest(
    val submissionId: String,
    val response: String,
    val attachmentIds: List<String>
)
