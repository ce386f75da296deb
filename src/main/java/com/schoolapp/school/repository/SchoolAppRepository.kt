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

/**
 * The app of the current school: each time the current school changes, its info is loaded from the
 * media server and its features become the sections; [loading] turns true when that is done.
 */
class SchoolAppRepository(
    private val api: OrganizationApi,
    organizationRepository: OrganizationRepository,
    private val sectionsManager: SectionsManager
) {
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.IO)

    private val mutableLoading = MutableStateFlow(false)
    /** True once the current school's app is loaded (also when there is no school). */
    val loading: StateFlow<Boolean> = mutableLoading

    private val mutableSchoolInfo = MutableSharedFlow<SchoolInfo?>(replay = 1)
    /** The current school's info; null when there is no school or it could not be loaded. */
    val schoolInfoFlow: Flow<SchoolInfo?> = mutableSchoolInfo

    private var currentSchoolId: Long? = null

    init {
        organizationRepository.currentSchool.onEach { school ->
            mutableLoading.value = false
            currentSchoolId = school.id
            val info = if (school.id.isPositive()) safeApiCall { api.getSchoolInfo(school.id.orZero()) }.data else null
            sectionsManager.setSections(school.features.orEmpty())
            mutableSchoolInfo.emit(info)
            mutableLoading.value = true
        }.launchIn(scope)
    }

    /** Registers this device with the media server for the current school. */
    suspend fun registerDevice(deviceId: String) = safeApiCall {
        api.registerDevice(DeviceRequest(deviceId, currentSchoolId))
    }
}
