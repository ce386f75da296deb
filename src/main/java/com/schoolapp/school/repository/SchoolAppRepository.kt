/*
 * Follows the current school from OrganizationRepository for the repository's whole life. Each
 * school emitted loads its info, sets the sections from its features, publishes the info and marks
 * loading true. registerDevice sends the id of the last school seen, which is null before any
 * school arrives.
 */
package com.schoolapp.school.repository

import app.common.util.isPositive
import app.common.util.orZero
import app.core.sections.domain.SectionsManager
import app.network.safeApiCall
import com.schoolapp.organization.repository.DeviceRequest
import com.schoolapp.organization.repository.OrganizationApi
import com.schoolapp.organization.repository.OrganizationRepository
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach

class SchoolAppRepository(
    private val api: OrganizationApi,
    organizationRepository: OrganizationRepository,
    sectionsManager: SectionsManager
) {
    /**
     * SupervisorJob keeps a failing child from cancelling the scope, and the work runs on the IO
     * dispatcher.
     */
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.IO)

    private val mutableLoading = MutableStateFlow(false)
    val loading: StateFlow<Boolean> = mutableLoading

    /**
     * replay = 1 gives late collectors the latest info, which can be null.
     */
    private val mutableSchoolInfo = MutableSharedFlow<SchoolInfo?>(replay = 1)
    val schoolInfoFlow: Flow<SchoolInfo?> = mutableSchoolInfo

    private var currentSchoolId: Long? = null

    init {
        // Loading turns true once a school has loaded and stays true.
        organizationRepository.currentSchool.onEach { school ->
            currentSchoolId = school.id
            // Only a positive id is fetched; a null or zero id gives null info without a network
            // call.
            val info = if (school.id.isPositive()) safeApiCall { api.getSchoolInfo(school.id.orZero()) }.data else null
            sectionsManager.setSections(school.features.orEmpty())
            // onEach handles schools one at a time, so a slow info fetch delays handling of the
            // next school.
            mutableSchoolInfo.emit(info)
            mutableLoading.value = true
        }.launchIn(scope)
    }

    suspend fun registerDevice(deviceId: String) = safeApiCall {
        api.registerDevice(DeviceRequest(deviceId, currentSchoolId))
    }
}
