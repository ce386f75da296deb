package com.schoolapp.common.rooms

import app.core.rooms.data.model.profile.ProfileTab

/** A section of a class, as the main screen navigates to it. */
data class RoomsSection(val tab: ProfileTab)
