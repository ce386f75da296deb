/*
 * Requests a password-reset email as a cold flow that emits the single safeApiCall result of the
 * multipart call once collected.
 */
package app.auth.repository

import app.network.safeApiCall
import kotlinx.coroutines.flow.flow
import okhttp3.MultipartBody

class ResetPasswordContinuation(
    private val authRepository: AuthRepository,
    private val email: String
) {
    fun resetPassword() = flow {
        emit(safeApiCall {
            authRepository.api.resetPassword(
                if (email.isNotEmpty()) listOf(MultipartBody.Part.createFormData("user[email]", email)) else null
            )
        })
    }
}
