/*
 * Keeps the school list, the current school and the selected feature as flows. getSchools fetches
 * the list, keeps the current school when it is still present, and otherwise picks the first one.
 * selectSchool and selectFeature work only on values already loaded, so getSchools must succeed
 * first. pendingFlow is true only while the request is in flight.
 */
package com.schoolapp.organization.repository

import app.common.resource.Resource
import app.network.safeApiCall
import com.schoolapp.organization.data.model.School
import com.schoolapp.organization.data.model.SchoolFeature
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.flow

class OrganizationRepository(private val api: OrganizationApi) {

    val mutableMediaEnabled = MutableStateFlow(false)
    val mediaEnabled: StateFlow<Boolean> = mutableMediaEnabled

    val mutableRoomsEnabled = MutableStateFlow(false)
    val roomsEnabled: StateFlow<Boolean> = mutableRoomsEnabled

    private val mutableAllSchools = MutableStateFlow<List<School>>(emptyList())
    val allSchools: StateFlow<List<School>> = mutableAllSchools

    /**
     * replay = 1 keeps the last school, so later collectors get it and replayCache can read it
     * back.
     */
    private val mutableCurrentSchool = MutableSharedFlow<School>(replay = 1)
    val currentSchool: Flow<School> = mutableCurrentSchool

    private val mutableFeatures = MutableSharedFlow<SchoolFeature>(extraBufferCapacity = 1)
    val features: Flow<SchoolFeature> = mutableFeatures

    private val mutablePending = MutableStateFlow(false)
    val pendingFlow: Flow<Boolean> = mutablePending

    /**
     * Cold flow: nothing runs until it is collected, and each collection fetches again.
     */
    fun getSchools(): Flow<Resource<List<School>>> = flow {
        emit(Resource.Loading())
        mutablePending.value = true
        val result = safeApiCall { api.getSchools() }
        mutablePending.value = false
        if (result is Resource.ResourceSuccess) {
            val schools = result.data.orEmpty()
            mutableAllSchools.value = schools
            val currentId = mutableCurrentSchool.replayCache.firstOrNull()?.id
            // For example, if the current id is 7 and 7 is still listed, that school is emitted
            // again; if not, the first school; if the list is empty, School().
            mutableCurrentSchool.emit(schools.find { it.id == currentId } ?: schools.firstOrNull() ?: School())
            emit(Resource.ResourceSuccess(schools))
        } else {
            emit(Resource.ResourceError(message = result.message, code = result.code))
        }
    }

    fun selectSchool(id: Long) {
        // An id missing from allSchools is ignored.
        allSchools.value.find { it.id == id }?.let { mutableCurrentSchool.tryEmit(it) }
    }

    fun selectFeature(id: Long) {
        // Does nothing when no school has been emitted yet or the feature id is not among its
        // features.
        mutableCurrentSchool.replayCache.firstOrNull()?.features?.find { it.id == id }
            ?.let { mutableFeatures.tryEmit(it) }
    }
}
