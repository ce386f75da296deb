package app.ui.classes.menu

import com.schoolapp.classes.data.model.entity.ClassSection
import com.schoolapp.classes.data.model.entity.Profile

/** A row of the class section menu: a class ([section] null) or one of its sections. */
data class ClassMenuItem(
    val profile: Profile,
    val section: ClassSection?,
    val label: String
)
