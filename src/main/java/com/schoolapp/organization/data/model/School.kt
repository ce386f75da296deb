package com.schoolapp.organization.data.model

/** A school (organisation) of the media side, with the features (sections) it offers. */
data class School(
    val id: Long? = null,
    val name: String? = null,
    val features: List<SchoolFeature>? = null
)
