package app.main.viewmodel

import androidx.lifecycle.LiveData
import androidx.lifecycle.MediatorLiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.asLiveData
import androidx.lifecycle.distinctUntilChanged
import androidx.lifecycle.viewModelScope
import app.auth.repository.AuthRepository
import app.auth.repository.SubscriptionDataSource
import com.schoolapp.base.BaseViewModel2
import com.schoolapp.base.Event
import com.schoolapp.classes.data.model.entity.Profile
import com.schoolapp.classes.data.repository.ClassesRepository
import com.schoolapp.common.booleanValueOrFalse
import com.schoolapp.common.booleanValueOrTrue
import com.schoolapp.common.isIntPositive
import com.schoolapp.common.isLongPositive
import com.schoolapp.common.longValueOrZero
import com.schoolapp.common.rooms.RoomsSection
import com.schoolapp.common.rooms.RoomsSectionsMapper
import com.schoolapp.core.Resource
import com.schoolapp.core.SharedPreferencesManager
import com.schoolapp.organization.data.model.FeatureType
import com.schoolapp.organization.data.model.School
import com.schoolapp.organization.data.model.SchoolFeature
import com.schoolapp.organization.repository.OrganizationRepository
import com.schoolapp.school.repository.SchoolAppRepository
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.filter
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.onEach
import kotlinx.coroutines.flow.stateIn

class MainActivityViewModel(
    private val schoolAppRepository: SchoolAppRepository,
    private val organizationRepository: OrganizationRepository,
    private val classesRepository: ClassesRepository,
    authRepository: AuthRepository,
    private val sharedPreferencesManager: SharedPreferencesManager,
    private val roomsSectionsMapper: RoomsSectionsMapper
) :
    BaseViewModel2() {
    private var selectedSchoolId: Long = 0L

    val mediaEnabled: StateFlow<Boolean> = organizationRepository.mediaEnabled

    val roomsEnabled: StateFlow<Boolean> = organizationRepository.roomsEnabled

    /** True unless both media and rooms are enabled **/
    val singleFeature = mediaEnabled.combine(roomsEnabled) { media, rooms -> (media && rooms) != true }
        .asLiveData()

    /** Exposes auth state changed event **/
    private val _authStatusLive = authRepository.loading.asLiveData().distinctUntilChanged()
    val authStatus: LiveData<Resource<Boolean>> = _authStatusLive

    private val _enabledFlag = MutableLiveData(false)
    val enabledFlagLive: LiveData<Boolean> = _enabledFlag

    /**
     * Schools with a non-positive id are dropped, so this holds an empty School() until a real one
     * arrives.
     */
    val currentSchool = organizationRepository.currentSchool.filter { it.id.isLongPositive() }
        .stateIn(viewModelScope, started = SharingStarted.Eagerly, School())

    /** Exposes notification result **/
    private val _notificationResult = organizationRepository.features.filter {
        // The enabled flag and media state are read when each feature is emitted. Changing them
        // later does not replay an earlier feature. Features are passed on only while the flag is
        // false and media is true.
        it.id.isLongPositive() && !enabledFlagLive.value.booleanValueOrFalse() && mediaEnabled.value.booleanValueOrFalse()
    }
        .map { Event(it) }
        .asLiveData()

    val notificationResult: LiveData<Event<SchoolFeature>> = _notificationResult

    private val _classesResult = MediatorLiveData<Event<Profile?>>()

    /** Exposes classes result **/
    val classesResultLive: LiveData<Event<Profile?>> = _classesResult

    private val _sectionsResult = MediatorLiveData<Event<RoomsSection?>>()

    /** Exposes sections result **/
    val sectionsResultLive: LiveData<Event<RoomsSection?>> = _sectionsResult

    private val _schoolName = MutableLiveData<String>()

    /** Exposes the error message from loading schools **/
    val schoolNameLive: LiveData<String> = _schoolName

    /** Exposes the pending flag of the organization repository **/
    private val _hasPending: LiveData<Boolean> = organizationRepository.pendingFlow.asLiveData()
    val hasPending = _hasPending

    /** Exposes empty school event **/
    private val _emptySchoolEvent = MutableLiveData<Any?>()
    val emptySchoolEventLive: LiveData<Any?> = _emptySchoolEvent

    private val _clickEvent = MutableLiveData<Any?>()
    val clickEventLive: LiveData<Any?> = _clickEvent

    private val _navigationEvent = MutableLiveData<Any?>()
    val navigationEventLive: LiveData<Any?> = _navigationEvent

    private val _refreshEvent = MutableLiveData<Any?>()
    val refreshEventLive: LiveData<Any?> = _refreshEvent

    /** Progress visibility **/
    private val progressVisible = MutableStateFlow(true)
    /**
     * Repeated equal visibility values do not reach observers.
     */
    val progressVisibleLive: LiveData<Boolean> = progressVisible.asLiveData().distinctUntilChanged()

    private val _lockedState = MutableLiveData<Boolean>()
    /**
     * Properties are initialized in declaration order, so everything this block and initSchoolApp
     * touch must be declared above it. The properties declared after this class body's init block
     * are not yet set while it runs.
     */
    init {
        _classesResult.addSource(classesRepository.classesFlow.asLiveData()) {
            // Each emission is wrapped in a new Event so an observer can consume it once.
            _classesResult.value = Event(it)
        }
        _sectionsResult.addSource(classesRepository.sectionsFlow.asLiveData()) {
            // Raw sections are mapped before wrapping, so observers only see the mapped
            // RoomsSection.
            _sectionsResult.value = Event(roomsSectionsMapper.map(it))
        }

        // Only true emissions hide the progress; false never shows it again.
        schoolAppRepository.loading.filter { it }
            .onEach {
                progressVisible.value = false
            }
            .launchIn(viewModelScope)

        val currentSchool = -1
        if (currentSchool.isIntPositive()) {
            val clientId = currentSchool.toString()

            SubscriptionDataSource(authRepository, clientId).flow.onEach { subscriptionRequest ->
                if (subscriptionRequest is Resource.ResourceSuccess) {
                    val items = subscriptionRequest.data.items
                    // Media counts as on if the key is present at all, while rooms also needs its
                    // enabled value to be true. A null item list turns both off.
                    val mediaEnabled = items?.any { it.key == "media" }.booleanValueOrFalse()
                    val roomsEnabled = items?.find { it.key == "rooms" }?.enabled.booleanValueOrFalse()

                    initSchoolApp(mediaEnabled, roomsEnabled)
                }

                if(subscriptionRequest is Resource.ResourceError) {
                    // A failed subscription request falls back to media on and rooms off, the same
                    // as the branch taken when the client id is not positive.
                    initSchoolApp(true, false)
                }
            }.launchIn(viewModelScope)
        }
        else {
            initSchoolApp(true, false)
        }
    }

    fun initSchoolApp(mediaEnabled: Boolean, roomsEnabled: Boolean) {
        // These writes feed the mediaEnabled and roomsEnabled flows exposed above, so
        // singleFeature updates from them.
        organizationRepository.mutableMediaEnabled.value = mediaEnabled
        organizationRepository.mutableRoomsEnabled.value = roomsEnabled

        if (mediaEnabled) {
            // Fetch schools
            organizationRepository.getSchools().onEach { result ->
                if (result is Resource.ResourceSuccess) {
                    // Result contain schools

                    result.data.run {
                        // selectedSchoolId starts at 0, so no school is selected until it holds a
                        // positive id.
                        if (selectedSchoolId.isLongPositive()) {
                            // This looks up the notifications feature of the selected school. If
                            // the school or feature is missing, selectFeature gets 0.
                            val school = find { it.id == selectedSchoolId }?.features?.find { it.type == FeatureType.NOTIFICATIONS }
                            organizationRepository.selectSchool(selectedSchoolId)
                            organizationRepository.selectFeature(school?.id.longValueOrZero())

                        }
                    }

                    // Progress is hidden here only if the loading flow already reports true.
                    // Otherwise the collector started in init hides it when true arrives.
                    if (schoolAppRepository.loading.value) {
                        progressVisible.value = false
                    }
                }

                if (result is Resource.ResourceError) {
                    // postValue lets this be set from any thread. A null message becomes an empty
                    // string.
                    _schoolName.postValue(result.message.orEmpty())
                }

                if (result is Resource.Loading) {
                    // Every Loading result shows the progress again, including on later refetches.
                    setProgressVisible(true)
                }
            }.launchIn(viewModelScope)

            schoolAppRepository.schoolInfoFlow
                .onEach {
                    // A null info, a null name or an empty name all raise the empty-school event,
                    // because a null check result defaults to true.
                    if (it?.name?.isEmpty().booleanValueOrTrue()) {
                        // A fresh Any() is used each time so every occurrence counts as a new
                        // value.
                        _emptySchoolEvent.value = Any()
                    }
                }
                .launchIn(viewModelScope)
        }
        else {
            // With media off no schools are fetched, so nothing else would hide the progress.
            setProgressVisible(false)
        }
    }


    /**
     * Updates the enabled flag only when it changes
     **/
    fun setEnabled(isEnabled: Boolean) {
        // The value is written only when it differs from the current one. If the current value is
        // null, any argument is written.
        when (isEnabled) {
            _enabledFlag.value -> {}
            else -> _enabledFlag.value = isEnabled
        }
    }

    /**
     * Toggle progress visibility
     **/
    fun setProgressVisible(isVisible: Boolean) {
        progressVisible.value = isVisible
    }

    private val _initialLoaded = MutableLiveData(true)
    val initialLoadedLive = _initialLoaded as LiveData<Boolean>

    private val _searchQuery = MutableLiveData("")
    val searchQueryLive: LiveData<String> = _searchQuery

    private val _schoolsList = MutableLiveData<Array<School>>()
    val schoolsListLive: LiveData<Array<School>> = _schoolsList
}
