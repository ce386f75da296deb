/*
 * Keeps which school sections exist and which one was opened last, in currentState and in its
 * read-only view, state. setSections replaces the list, enables sections only when one has type
 * HOME, and resets lastOpenedId to 0. openSection records the id and asks the repository to select
 * that feature. close clears lastOpenedId only when it equals the given id.
 */
package app.core.sections.domain

import app.common.util.orZero
import app.core.sections.domain.model.SectionType
import com.schoolapp.organization.data.model.SchoolFeature
import com.schoolapp.organization.repository.OrganizationRepository
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow

class SectionsManager(private val organizationRepository: OrganizationRepository) {

    data class State(
        val enabled: Boolean = false,
        val sections: List<SchoolFeature> = emptyList(),
        val lastOpenedId: Long = 0L
    )

    val currentState = MutableStateFlow(State())
    val state: StateFlow<State> = currentState

    fun setSections(sections: List<SchoolFeature>) {
        currentState.value = State(sections.any { it.type == SectionType.HOME }, sections)
    }

    fun openSection(id: Long?) {
        currentState.value = currentState.value.copy(lastOpenedId = id.orZero())
        organizationRepository.selectFeature(id.orZero())
    }

    fun close(id: Long) {
        if (currentState.value.lastOpenedId == id) currentState.value = currentState.value.copy(lastOpenedId = 0L)
    }
}
