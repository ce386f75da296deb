/*
 * Loads the class list once and tracks the chosen profile and section. select sets the current
 * profile and emits the section only when one is given.
 */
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

class ClassesRepository(private val api: ClassesApi) {

    val classes: LiveData<List<Profile>> = liveData {
        // Runs when classes gets its first active observer and emits only on success, with a null
        // body emitted as an empty list.
        safeApiCall { api.getClasses() }.onSuccess { emit(it.orEmpty()) }
    }

    private val mutableProfile = MutableStateFlow(Profile())
    val profileFlow: StateFlow<Profile> = mutableProfile
    /**
     * The same state as profileFlow, typed as a nullable Flow.
     */
    val classesFlow: Flow<Profile?> = profileFlow

    /**
     * One buffered slot lets tryEmit succeed without suspending while a subscriber is busy.
     */
    private val mutableSection = MutableSharedFlow<ClassSection>(extraBufferCapacity = 1)
    val sectionsFlow: Flow<ClassSection> = mutableSection

    fun select(profile: Profile, section: ClassSection?) {
        mutableProfile.value = profile
        section?.let { mutableSection.tryEmit(it) }
    }
}
