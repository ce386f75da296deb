/*
 * Logs in with email and password and turns the token response into an AuthToken. Processing first
 * stores the refresh token, then applies the id token through AuthRepository, which updates the
 * user and the interceptors.
 */
package app.auth.repository

import app.auth.model.AuthToken
import com.branelor.auth.provider.repository.models.AuthTokenDTO
import com.branelor.auth.provider.repository.models.LoginUserDTO
import retrofit2.Response
import app.common.repository.NetworkBoundResource

class LoginDataSource(private val authRepository: AuthRepository, private val email: String, private val password: String) : NetworkBoundResource() {
    override fun processResponse(data: Any): Any {
        val authToken = authRepository.mapper.toAuthToken(data as AuthTokenDTO)
        authRepository.saveRefreshToken(authToken.refreshToken)
        authRepository.setUserToken(authToken.idToken)

        return authToken
    }

    override fun loadFromDb(dbSource: Any?): Any {
        // A null cached value becomes an empty AuthToken.
        return dbSource as AuthToken? ?: AuthToken()
    }

    override suspend fun createCall(): Response<AuthTokenDTO> {
        return authRepository.api.login(LoginUserDTO(email = email, password = password))
    }

    override fun shouldFetch(): Boolean {
        return false
    }
}
