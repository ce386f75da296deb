/*
 * An enum with the single value Closed.
 */
package app.submitassignment

enum class SubmitResult { Closed }
