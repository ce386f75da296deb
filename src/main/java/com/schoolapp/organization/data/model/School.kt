/*
 * A school and its features; every field is nullable and defaults to null.
 */
package com.schoolapp.organization.data.model

data class School(
    val id: Long? = null,
    val name: String? = null,
    val features: List<SchoolFeature>? = null
)
