/*
 * Turns an auth-token response body into the app's AuthToken, reading each field null-safely so a
 * missing body or field still yields a token rather than throwing.
 */
package app.auth.mapper

import app.auth.model.AuthToken
import app.common.util.orZero
import com.branelor.auth.provider.repository.models.AuthTokenDTO

class AuthTokenMapper {
    fun toAuthToken(responseBody: AuthTokenDTO?): AuthToken {
        return AuthToken(
            responseBody?.accessToken.orEmpty(),
            responseBody?.createdAt.orZero(),
            responseBody?.expiresIn.orZero(),
            responseBody?.idToken.orEmpty(),
            responseBody?.refreshToken.orEmpty(),
            responseBody?.scope.orEmpty(),
            responseBody?.tokenType.orEmpty(),
        )
    }
}
