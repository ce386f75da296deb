/*
 * Wraps the ProfileTab that one class section maps to.
 */
package com.schoolapp.common.rooms

import app.core.rooms.data.model.profile.ProfileTab

data class RoomsSection(val tab: ProfileTab)
