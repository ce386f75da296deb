/*
 * Builds a submission request from the UI model, keeping only each attachment's id, in the same
 * order.
 */
package app.submitassignment

import app.assignments.repository.AssignmentSubmissionRequest
import app.submitassignment.model.AssignmentSubmissionUI

class AssignmentNavigator {
    fun toAssignmentSubmission(submission: AssignmentSubmissionUI) = AssignmentSubmissionRequest(
        submission.submissionId,
        submission.response,
        submission.attachments.map { it.id }
    )
}
