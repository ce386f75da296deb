/*
 * Loads one assignment by fetching the whole list and picking from it, emitting Loading first.
 */
package app.assignments.data

import app.common.resource.Resource
import app.network.safeApiCall
import com.branelor.app.submit_assignment.AssignmentUI
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flow

class AssignmentsRepository(private val api: AssignmentsApi) {

    /** The assignment with [assignmentId], or the first one when no id is given. */
    fun assignment(assignmentId: String?): Flow<Resource<AssignmentUI>> = flow {
        emit(Resource.Loading())
        val result = safeApiCall { api.getAssignments() }
        // A null id matches the first item. An unknown id, an empty list or a failed call leaves
        // assignment null. For example, ids [a, b] with id c give an error carrying the call's
        // message and code.
        val assignment = result.data?.firstOrNull { assignmentId == null || it.id == assignmentId }
        emit(
            if (assignment != null) Resource.ResourceSuccess(assignment)
            else Resource.ResourceError(message = result.message, code = result.code)
        )
    }
}
