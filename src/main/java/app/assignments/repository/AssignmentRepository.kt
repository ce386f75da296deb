/*
 * Submits an assignment response as a flow: Loading, then whatever safeApiCall returns for the
 * PUT.
 */
package app.assignments.repository

import app.assignments.data.AssignmentsApi
import app.common.resource.Resource
import app.network.safeApiCall
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flow

class AssignmentRepository(private val api: AssignmentsApi) {

    fun submitAssignment(request: AssignmentSubmissionRequest): Flow<Resource<*>> = flow {
        emit(Resource.Loading<Any>())
        emit(safeApiCall { api.submitAssignment(request.submissionId, request) })
    }
}
