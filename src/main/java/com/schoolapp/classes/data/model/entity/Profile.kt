/*
 * Class profile parsed with Gson, with class_id mapped to classId. Every field has a default, so
 * Profile() builds an empty profile.
 */
package com.schoolapp.classes.data.model.entity

import com.google.gson.annotations.SerializedName

data class Profile(
    val id: String = "",
    @SerializedName("class_id") val classId: String = "",
    val name: String = "",
    val sections: List<ClassSection> = emptyList()
)

data class ClassSection(
    val name: String = "",
    val tab: String = ""
)
