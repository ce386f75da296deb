/*
 * Labels a profile with its section's name when a section exists, otherwise with the profile's.
 */
package app.ui.classes.menu

import com.schoolapp.classes.data.model.entity.ClassSection
import com.schoolapp.classes.data.model.entity.Profile

data class ClassMenuItem(val profile: Profile, val section: ClassSection?) {
    val label get() = section?.name ?: profile.name
}
