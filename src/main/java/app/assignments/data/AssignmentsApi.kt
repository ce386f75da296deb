/*
 * Retrofit endpoints for assignments: one lists all of them and one submits a response by
 * submission id.
 */
package app.assignments.data

import app.assignments.repository.AssignmentSubmissionRequest
import com.branelor.app.submit_assignment.AssignmentUI
import com.branelor.app.submit_assignment.SubmissionUI
import retrofit2.Response
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.PUT
import retrofit2.http.Path

interface AssignmentsApi {

    @GET("v1/assignments")
    suspend fun getAssignments(): Response<List<AssignmentUI>>

    /**
     * The submission id goes in the path, and the whole request, that id included, goes in the
     * body.
     */
    @PUT("v1/submissions/{submissionId}")
    suspend fun submitAssignment(
        @Path("submissionId") submissionId: String,
        @Body request: AssignmentSubmissionRequest
    ): Response<SubmissionUI>
}
