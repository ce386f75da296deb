package app.common.util.mapper

import app.ui.classes.menu.ClassMenuItem
import app.ui.classes.menu.ClassMenuUIList
import com.schoolapp.classes.data.model.entity.Profile

class ClassMapper {
    /** Each class, followed by its sections, as rows of the class section menu. */
    fun map(classes: List<Profile>): ClassMenuUIList = ClassMenuUIList(classes.flatMap { profile ->
        listOf(ClassMenuItem(profile, null, profile.name)) +
            profile.sections.map { ClassMenuItem(profile, it, it.name) }
    })
}
