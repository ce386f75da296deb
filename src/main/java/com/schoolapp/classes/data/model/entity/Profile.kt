package com.schoolapp.classes.data.model.entity

import com.google.gson.annotations.SerializedName

/** The signed-in person's profile in one class, with the class's sections. */
data class Profile(
    val id: String = "",
    @SerializedName("class_id") val classId: String = "",
    val name: String = "",
    val sections: List<ClassSection> = emptyList()
)

/** One section of a class; [tab] names its ProfileTab. */
data class ClassSection(
    val id: String = "",
    val name: String = "",
    val tab: String = ""
)
