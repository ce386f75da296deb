/*
 * Runs the login screen's requests against AuthRepository. Each request builds a data source or
 * continuation and collects its flow in viewModelScope, turning results into the repository's
 * loading flag, message or resetPasswordSent. Remember-me values are read from the repository's
 * preferences on every access, not kept in fields.
 */
package app.core.main.login

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import app.auth.repository.AuthRepository
import app.auth.repository.LoginDataSource
import app.auth.repository.RefreshDataSource
import app.auth.repository.ResetPasswordContinuation
import app.base.BaseViewModel
import app.common.resource.Resource
import com.branelor.meridiantx.R
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach

class LoginViewModel(private val authRepository: AuthRepository) : BaseViewModel() {

    /** The app's own message (a string resource) for a failed sign-in or reset. */
    val message = MutableLiveData<Int>()
    val resetPasswordSent = MutableLiveData(false)

    private val preferences get() = authRepository.sharedPreferences.preferences
    val rememberMe: Boolean get() = preferences.getBoolean("remember_me", false)
    /**
     * Empty rather than null when nothing is stored, so the fragment can put it straight into the
     * field.
     */
    val rememberedEmail: String get() = preferences.getString("remembered_email", null).orEmpty()

    init {
        // A remembered user with a stored refresh token is signed in by a refresh; a failure leaves the form.
        if (rememberMe && !preferences.getString("refresh_token", null).isNullOrEmpty()) {
            RefreshDataSource(authRepository).flow.onEach { result ->
                if (result is Resource.ResourceSuccess) authRepository.setLoading(true)
            }.launchIn(viewModelScope)
        }
    }

    fun signIn(email: String, password: String, rememberMe: Boolean) {
        // Saved before the sign-in starts, whatever its outcome; an unticked box passes an empty
        // string instead of the email.
        authRepository.setRememberMe(rememberMe, if (rememberMe) email else "")
        LoginDataSource(authRepository, email, password).flow.onEach { result ->
            if (result is Resource.ResourceSuccess) authRepository.setLoading(true)
            // Only an error clears loading and sets the failure message; other results leave both
            // alone.
            if (result is Resource.ResourceError) {
                authRepository.setLoading(false)
                message.value = R.string.sign_in_failed
            }
        }.launchIn(viewModelScope)
    }

    fun resetPassword(email: String) {
        ResetPasswordContinuation(authRepository, email).resetPassword().onEach { result ->
            resetPasswordSent.value = result is Resource.ResourceSuccess
            if (result is Resource.ResourceError) message.value = R.string.reset_password_failed
        }.launchIn(viewModelScope)
    }
}
