package app.submitassignment

/** Where a submission stands; the name is shown as the status text. */
enum class SubmissionStatus { Pending, Reviewed }
