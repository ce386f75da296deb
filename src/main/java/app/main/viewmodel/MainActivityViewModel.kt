/*
 * Holds the main screen's state: whether the media and rooms features are on, the current school,
 * progress visibility, load errors and one-shot events, all read from the organization, classes,
 * school-app and auth repositories. Construction wires the classes and sections streams into
 * mediator LiveData, hides progress once the school-app repository reports loading as true, and
 * calls initSchoolApp. initSchoolApp writes both feature flags back into the organization
 * repository; the flags then flow out through mediaEnabled and roomsEnabled into the combined
 * LiveData. When media is enabled it also fetches schools and selects the school named by
 * selectedSchoolId.
 */
package app.main.viewmodel

import androidx.lifecycle.LiveData
import androidx.lifecycle.MediatorLiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.asLiveData
import androidx.lifecycle.distinctUntilChanged
import androidx.lifecycle.viewModelScope
import app.auth.repository.AuthRepository
import app.auth.model.Subscription
import app.auth.repository.SubscriptionDataSource
import app.base.BaseViewModel
import app.common.event.Event
import app.common.resource.Resource
import app.common.storage.AppPreferences
import app.common.util.isPositive
import app.common.util.orFalse
import app.common.util.orTrue
import app.common.util.orZero
import app.core.sections.domain.SectionsManager
import app.core.sections.domain.model.SectionType
import com.schoolapp.classes.data.model.entity.Profile
import com.schoolapp.classes.data.repository.ClassesRepository
import com.schoolapp.common.rooms.RoomsSection
import com.schoolapp.common.rooms.RoomsSectionsMapper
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
import kotlinx.coroutines.launch

class MainActivityViewModel(
    private val schoolAppRepository: SchoolAppRepository,
    val organizationRepository: OrganizationRepository,
    private val classesRepository: ClassesRepository,
    authRepository: AuthRepository,
    val preferences: AppPreferences,
    private val roomsSectionsMapper: RoomsSectionsMapper,
    val sectionsManager: SectionsManager
) :
    BaseViewModel() {
    /**
     * Read only when a schools fetch succeeds, so it must be set before that result arrives; a
     * non-positive id, including the default 0, skips school and feature selection.
     */
    var selectedSchoolId: Long = 0L

    val mediaEnabled: StateFlow<Boolean> = organizationRepository.mediaEnabled

    val roomsEnabled: StateFlow<Boolean> = organizationRepository.roomsEnabled
    /**
     * The same StateFlow instance as roomsEnabled, not a copy.
     */
    val roomsAvailable = roomsEnabled

    /** True unless both media and rooms are enabled **/
    val singleFeature = mediaEnabled.combine(roomsEnabled) { media, rooms -> (media && rooms) != true }
        .asLiveData()

    /**
     * Always the negation of singleFeature: media true and rooms true gives true here and false
     * there.
     */
    val bothFeaturesEnabled = mediaEnabled.combine(roomsEnabled) { media, rooms -> media && rooms }.asLiveData()

    /** Exposes auth state changed event **/
    private val _authStatusLive = authRepository.loading.asLiveData().distinctUntilChanged()
    /**
     * distinctUntilChanged keeps an equal consecutive Resource from notifying observers again.
     */
    val authStatus: LiveData<Resource<Boolean>> = _authStatusLive

    private val _enabledFlag = MutableLiveData(false)
    val enabledFlagLive: LiveData<Boolean> = _enabledFlag

    /**
     * Ids of zero or below are filtered out, so observers see the default School() until the first
     * positive id arrives; Eagerly starts collecting in viewModelScope right away.
     */
    val currentSchool = organizationRepository.currentSchool.filter { it.id.isPositive() }
        .stateIn(viewModelScope, started = SharingStarted.Eagerly, School())

    /** Exposes notification result **/
    private val _notificationResult = organizationRepository.features.filter {
        // Both flags are read once, when a feature is emitted, so later changes to them do not
        // replay features that were filtered out earlier.
        it.id.isPositive() && !enabledFlagLive.value.orFalse() && mediaEnabled.value.orFalse()
    }
        .map { Event(it) }
        .asLiveData()

    val notificationResult: LiveData<Event<SchoolFeature>> = _notificationResult

    /**
     * Mediator so the repository flows can be attached as sources in init; each value is wrapped
     * in an Event.
     */
    private val _classesResult = MediatorLiveData<Event<Profile?>>()

    /** Exposes classes result **/
    val classesResultLive: LiveData<Event<Profile?>> = _classesResult

    private val _sectionsResult = MediatorLiveData<Event<RoomsSection?>>()

    /** Exposes sections result **/
    val sectionsResultLive: LiveData<Event<RoomsSection?>> = _sectionsResult

    /**
     * Set with postValue from the schools collector and holds the error message, or an empty
     * string when it has none.
     */
    private val _schoolsError = MutableLiveData<String>()

    /** Exposes the error message from loading schools **/
    val schoolsErrorLive: LiveData<String> = _schoolsError

    /** Exposes the pending flag of the organization repository **/
    private val _hasPending: LiveData<Boolean> = organizationRepository.pendingFlow.asLiveData()
    val hasPending = _hasPending

    /** Exposes empty school event **/
    private val _emptySchoolEvent = MutableLiveData<Any?>()
    val emptySchoolEventLive: LiveData<Any?> = _emptySchoolEvent

    val profileTabEvent = MutableLiveData<Any?>()
    val profileTabEventLive: LiveData<Any?> = profileTabEvent

    val streamsEvent = MutableLiveData<Any?>()
    val streamsEventLive: LiveData<Any?> = streamsEvent

    val classSectionMenuEvent = MutableLiveData<Any?>()
    val classSectionMenuEventLive: LiveData<Any?> = classSectionMenuEvent

    /** Progress visibility **/
    private val progressVisible = MutableStateFlow(true)
    /**
     * Starts true, so the progress indicator shows until a loading signal or setProgressVisible
     * turns it off.
     */
    val progressVisibleLive: LiveData<Boolean> = progressVisible.asLiveData().distinctUntilChanged()

    val lockedState = MutableLiveData<Boolean>()
    init {
        // Every classes emission, including null, becomes a new Event.
        _classesResult.addSource(classesRepository.classesFlow.asLiveData()) {
            _classesResult.value = Event(it)
        }
        _sectionsResult.addSource(classesRepository.sectionsFlow.asLiveData()) {
            // Each sections emission is mapped with roomsSectionsMapper before it is wrapped.
            _sectionsResult.value = Event(roomsSectionsMapper.map(it))
        }

        // Only true values pass, so a false loading state never touches the progress flag here.
        schoolAppRepository.loading.filter { it }
            .onEach {
                progressVisible.value = false
            }
            .launchIn(viewModelScope)

        val currentSchool = -1
        if (currentSchool.isPositive()) {
            val clientId = currentSchool.toString()

            SubscriptionDataSource(authRepository, clientId).flow.onEach { subscriptionRequest ->
                if (subscriptionRequest is Resource.ResourceSuccess) {
                    val items = (subscriptionRequest.data as Subscription).items
                    val mediaEnabled = items?.any { it.key == "media" }.orFalse()
                    val roomsEnabled = items?.find { it.key == "rooms" }?.enabled.orFalse()

                    initSchoolApp(mediaEnabled, roomsEnabled)
                }

                if(subscriptionRequest is Resource.ResourceError) {
                    initSchoolApp(true, false)
                }
            }.launchIn(viewModelScope)
        }
        else {
            initSchoolApp(true, false)
        }
    }

    fun initSchoolApp(mediaEnabled: Boolean, roomsEnabled: Boolean) {
        // These writes feed the repository StateFlows that mediaEnabled and roomsEnabled expose,
        // which recomputes singleFeature and bothFeaturesEnabled.
        organizationRepository.mutableMediaEnabled.value = mediaEnabled
        organizationRepository.mutableRoomsEnabled.value = roomsEnabled

        if (mediaEnabled) {
            // Fetch schools
            organizationRepository.getSchools().onEach { result ->
                if (result is Resource.ResourceSuccess) {
                    // Result contain schools

                    result.data.run {
                        if (selectedSchoolId.isPositive()) {
                            // The value named school is the selected school's NOTIFICATIONS
                            // feature; if the school or feature is missing, selectFeature below
                            // receives 0.
                            val school = find { it.id == selectedSchoolId }?.features?.find { it.type == SectionType.NOTIFICATIONS }
                            // The school is selected before its feature, so the feature id applies
                            // to the newly selected school.
                            organizationRepository.selectSchool(selectedSchoolId)
                            organizationRepository.selectFeature(school?.id.orZero())

                        }
                    }

                    // Progress hides on success only when loading is already true; otherwise the
                    // collector in init hides it once loading emits true.
                    if (schoolAppRepository.loading.value) {
                        progressVisible.value = false
                    }
                }

                if (result is Resource.ResourceError) {
                    _schoolsError.postValue(result.message.orEmpty())
                }

                // A Loading result shows the progress indicator again, even after an earlier
                // success hid it.
                if (result is Resource.Loading) {
                    setProgressVisible(true)
                }
            }.launchIn(viewModelScope)

            schoolAppRepository.schoolInfoFlow
                .onEach {
                    // A null info object, a null name, or an empty name each post a fresh Any()
                    // instance, so observers are notified even when the previous event was the
                    // same kind.
                    if (it?.name?.isEmpty().orTrue()) {
                        _emptySchoolEvent.value = Any()
                    }
                }
                .launchIn(viewModelScope)
        }
        else {
            // With media off, no schools are fetched, so progress is hidden here and stays hidden
            // unless setProgressVisible turns it back on.
            setProgressVisible(false)
        }
    }


    /**
     * Updates the enabled flag only when it changes
     **/
    fun setEnabled(isEnabled: Boolean) {
        when (isEnabled) {
            // The branch matches when isEnabled equals the current value: if the flag is false and
            // isEnabled is false, nothing is set; if isEnabled is true, the value changes and
            // observers are notified.
            _enabledFlag.value -> {}
            else -> _enabledFlag.value = isEnabled
        }
    }

    /**
     * Toggle progress visibility
     **/
    fun setProgressVisible(isVisible: Boolean) {
        // progressVisibleLive filters out repeats, so setting the same value twice notifies
        // observers only once.
        progressVisible.value = isVisible
    }

    private val _initialLoaded = MutableLiveData(true)
    /**
     * Starts as true and is exposed through a cast, not a separate backing LiveData.
     */
    val initialLoadedLive = _initialLoaded as LiveData<Boolean>

    val topFragmentTag = MutableLiveData("")
    val topFragmentTagLive: LiveData<String> = topFragmentTag

    /**
     * Exposed as a public mutable LiveData that other classes can write; schoolsListLive is the
     * read-only view.
     */
    val schoolsList = MutableLiveData<Array<School>>()
    val schoolsListLive: LiveData<Array<School>> = schoolsList

    fun registerDevice(deviceId: String) {
        // The call runs in viewModelScope, so it is cancelled if the ViewModel is cleared before
        // it finishes.
        viewModelScope.launch { schoolAppRepository.registerDevice(deviceId) }
    }
}
