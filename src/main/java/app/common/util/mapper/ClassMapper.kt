/*
 * Each profile becomes one item with a null section, followed by one item per section, in list
 * order.
 */
package app.common.util.mapper

import app.ui.classes.menu.ClassMenuItem
import app.ui.classes.menu.ClassMenuUIList
import com.schoolapp.classes.data.model.entity.Profile

class ClassMapper {
    fun map(classes: List<Profile>): ClassMenuUIList = ClassMenuUIList(classes.flatMap { profile ->
        (listOf(null) + profile.sections).map { ClassMenuItem(profile, it) }
    })
}
