package com.schoolapp.organization.data.model

import app.core.sections.domain.model.SectionType

/** A feature of a school: one media section (home, news, events ...). */
data class SchoolFeature(
    val id: Long? = null,
    val type: SectionType = SectionType.HOME,
    val name: String? = null
)
