package com.branelor.app.submit_assignment

import app.common.util.formatShortDate

/** The student's submission of an assignment. */
data class SubmissionUI(
    val id: String = "",
    val reviewed: Boolean = false,
    val turnedIn: Boolean = false,
    val turnedInDate: String? = null
) {
    val formattedTurnedInDate: String get() = turnedInDate?.formatShortDate().orEmpty()
}
