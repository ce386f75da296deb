/*
 * Wraps an optional message; the submit screen reads null as an empty string.
 */
package app.submitassignment.model

data class AssignmentSubmissionQuestionMessage(
    val message: String? = null
)
