package com.schoolapp.school.repository

/** What the media server tells about one school. */
data class SchoolInfo(
    val id: Long? = null,
    val name: String? = null
)
