/*
 * Keeps the session state the auth data sources share: the current id token, the user parsed from
 * it and a loading flag, each exposed read-only. setUserToken applies a token to the user and to
 * both request interceptors, so later calls carry it. Refresh-token and remember-me values go to
 * app preferences under fixed keys.
 */
package app.auth.repository

import android.os.Build
import app.api.provider.http.ApiRequestInterceptor
import app.auth.mapper.AuthTokenMapper
import app.auth.model.AuthServiceUser
import app.common.resource.Resource
import app.common.storage.AppPreferences
import app.common.util.orFalse
import com.branelor.auth.provider.repository.models.AuthServiceUserDTO
import com.google.gson.Gson
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import java.util.Base64

class AuthRepository(
    val api: AuthApi,
    val mapper: AuthTokenMapper,
    val authTokenInterceptor: AuthTokenInterceptor,
    val roomsRequestInterceptor: ApiRequestInterceptor,
    val sharedPreferences: AppPreferences
) {
    private val loadingMutable = MutableStateFlow<Resource<Boolean>>(Resource.ResourceError(false))
    val loading: StateFlow<Resource<Boolean>> = loadingMutable

    private val userMutable = MutableStateFlow(AuthServiceUser())
    val user: StateFlow<AuthServiceUser> = userMutable

    var currentToken: String = ""
        private set

    fun saveRefreshToken(refreshToken: String) {
        sharedPreferences.preferences.edit().putString("refresh_token", refreshToken).apply()
    }

    /**
     * True maps to ResourceSuccess(true) and false to ResourceError(false), so observers can tell
     * the two states apart by the Resource subtype as well as by the value; the initial value is
     * the not-loading form.
     */
    fun setLoading(isLoading: Boolean) {
        loadingMutable.value = if(isLoading) {
            Resource.ResourceSuccess(isLoading)
        } else {
            Resource.ResourceError(isLoading)
        }
    }

    fun setRememberMe(isChecked: Boolean, username: String) {
        sharedPreferences.preferences.edit().putBoolean("remember_me", isChecked).apply()
        sharedPreferences.preferences.edit().putString("remembered_email", username).apply()
    }

    /**
     * A blank token skips decoding and keeps the previous user, but still overwrites currentToken
     * and both interceptors. Otherwise the second dot-separated segment is URL-safe Base64 decoded
     * and parsed as JSON; any failure there, including a token with no dot, leaves the DTO null
     * and the user is rebuilt from the null-safe fallbacks.
     */
    fun setUserToken(token: String) {
        if (token.isNotBlank()) {
            var authServiceUserDTO: AuthServiceUserDTO? = null
            try {
                val split = token.split(".")
                val charset = charset("UTF-8")
                val decodedString = String(
                    if (Build.VERSION.SDK_INT > 26) {
                        Base64.getUrlDecoder().decode(split[1].toByteArray(charset))
                    } else {
                        android.util.Base64.decode(
                            split[1].toByteArray(charset),
                            android.util.Base64.URL_SAFE
                        )
                    },
                    charset
                )
                authServiceUserDTO = Gson().fromJson(decodedString, AuthServiceUserDTO::class.java)
            } catch (e: Exception) { }

            val email = authServiceUserDTO?.email.orEmpty()
            val avatar = authServiceUserDTO?.avatar.orEmpty()
            val isRoomsEnabled = authServiceUserDTO?.roles?.roomsRole?.isNotBlank().orFalse()
            val isMediaEnabled = authServiceUserDTO?.roles?.mediaRole?.isNotBlank().orFalse()

            userMutable.value = AuthServiceUser(email, avatar, isRoomsEnabled, isMediaEnabled)
        }

        currentToken = token
        authTokenInterceptor.userToken = token
        roomsRequestInterceptor.token = token
    }
}
