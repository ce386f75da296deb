/*
 * Exchanges the refresh token stored in preferences for new tokens, then stores the new refresh
 * token and applies the id token through AuthRepository, as LoginDataSource does.
 */
package app.auth.repository

import app.auth.model.AuthToken
import app.common.repository.NetworkBoundResource
import com.branelor.auth.provider.repository.models.AuthTokenDTO
import com.branelor.auth.provider.repository.models.RefreshTokenDTO
import retrofit2.Response

class RefreshDataSource(private val authRepository: AuthRepository) : NetworkBoundResource() {
    override fun processResponse(data: Any): Any {
        // A response of any type other than AuthTokenDTO fails this cast and throws.
        val authToken = authRepository.mapper.toAuthToken(data as AuthTokenDTO)
        authRepository.saveRefreshToken(authToken.refreshToken)
        authRepository.setUserToken(authToken.idToken)

        return authToken
    }

    override fun loadFromDb(dbSource: Any?): Any {
        return dbSource as AuthToken? ?: AuthToken()
    }

    override suspend fun createCall(): Response<AuthTokenDTO> {
        // Reads the key saveRefreshToken writes; if nothing was saved, an empty refresh token is
        // sent.
        val refreshToken = authRepository.sharedPreferences.preferences.getString("refresh_token", "").orEmpty()
        return authRepository.api.refreshToken(RefreshTokenDTO(refreshToken = refreshToken))
    }

    override fun shouldFetch(): Boolean {
        return false
    }
}
