/*
 * One school feature; its type defaults to SectionType.HOME.
 */
package com.schoolapp.organization.data.model

import app.core.sections.domain.model.SectionType

data class SchoolFeature(
    val id: Long? = null,
    val type: SectionType = SectionType.HOME,
    val name: String? = null
)
