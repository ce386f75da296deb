package com.branelor.app.submit_assignment

import app.common.util.formatShortDate

data class SubmissionUI(
    val id: String = "",
    val reviewed: Boolean = false,
    val turnedIn: Boolean = false,
    val turnedInDate: String? = null
) {
    val formattedTurnedInDate: String get() = turnedInDate?.formatShortDate().orEmpty()
}
