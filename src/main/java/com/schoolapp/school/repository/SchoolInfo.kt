/*
 * The school details that getSchoolInfo returns: only a nullable name.
 */
package com.schoolapp.school.repository

data class SchoolInfo(val name: String? = null)
