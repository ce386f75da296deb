package app.submitassignment

/** How the submit screen was left. */
enum class SubmitResult { Closed }
