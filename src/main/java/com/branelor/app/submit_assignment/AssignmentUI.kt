package com.branelor.app.submit_assignment

import app.attachments.dialog.Attachment
import app.common.util.formatShortDate

/** The defaults are the blank screen shown before the assignment arrives. */
data class AssignmentUI(
    val id: String = "",
    val title: String = "",
    val instructions: String = "",
    val dueDate: String? = null,
    val createDate: String? = null,
    val fileRequired: Boolean = false,
    val teacher: TeacherUI = TeacherUI(),
    val submission: SubmissionUI = SubmissionUI(),
    val attachments: List<Attachment> = emptyList()
) {
    val formattedDueDate: String get() = dueDate?.formatShortDate().orEmpty()
    val formattedCreateDate: String get() = createDate?.formatShortDate().orEmpty()
}
