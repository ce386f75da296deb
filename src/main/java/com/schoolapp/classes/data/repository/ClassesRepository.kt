package com.schoolapp.classes.data.repository

import androidx.lifecycle.LiveData
import androidx.lifecycle.liveData
import app.network.onSuccess
import app.network.safeApiCall
import com.schoolapp.classes.data.model.entity.ClassSection
import com.schoolapp.classes.data.model.entity.Profile
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow

/**
 * The signed-in person's classes on the rooms side, the class profile picked in the class section
 * menu and each section picked there.
 */
class ClassesRepository(private val api: ClassesApi) {

    /** The classes, loaded from the rooms server when first observed. */
    val classes: LiveData<List<Profile>> = liveData {
        safeApiCall { api.getClasses() }.onSuccess { emit(it.orEmpty()) }
    }

    private val mutableProfile = MutableStateFlow(Profile())
    /** The picked class profile; an empty Profile() until one is picked. */
    val profileFlow: StateFlow<Profile> = mutableProfile
    val classesFlow: Flow<Profile?> = profileFlow

    private val mutableSection = MutableSharedFlow<ClassSection>(extraBufferCapacity = 1)
    val sectionsFlow: Flow<ClassSection> = mutableSection

    /** Picks a class profile and, when given, one of its sections. */
    fun select(profile: Profile, section: ClassSection?) {
        mutableProfile.value = profile
        section?.let { mutableSection.tryEmit(it) }
    }
}
