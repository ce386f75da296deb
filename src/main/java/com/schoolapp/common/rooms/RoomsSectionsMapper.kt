/*
 * Maps a class section to the ProfileTab whose enum name equals its tab string; an unmatched tab
 * returns null.
 */
package com.schoolapp.common.rooms

import app.core.rooms.data.model.profile.ProfileTab
import com.schoolapp.classes.data.model.entity.ClassSection

class RoomsSectionsMapper {
    fun map(section: ClassSection): RoomsSection? =
        ProfileTab.values().find { it.name == section.tab }?.let { RoomsSection(it) }
}
