package app.core.main.login

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import app.auth.repository.AuthRepository
import app.auth.repository.LoginDataSource
import app.auth.repository.ResetPasswordContinuation
import app.base.BaseViewModel
import app.common.resource.Resource
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach

class LoginViewModel(private val authRepository: AuthRepository) : BaseViewModel() {

    val message = MutableLiveData<String?>()
    val resetPasswordSent = MutableLiveData(false)

    private val preferences get() = authRepository.sharedPreferences.preferences
    val rememberMe: Boolean get() = preferences.getBoolean("remember_me", false)
    val rememberedEmail: String get() = preferences.getString("remembered_email", null).orEmpty()

    fun signIn(email: String, password: String, rememberMe: Boolean) {
        authRepository.setRememberMe(rememberMe, if (rememberMe) email else "")
        LoginDataSource(authRepository, email, password).flow.onEach { result ->
            if (result is Resource.ResourceSuccess) authRepository.setLoading(true)
            if (result is Resource.ResourceError) {
                authRepository.setLoading(false)
                message.value = result.message
            }
        }.launchIn(viewModelScope)
    }

    fun resetPassword(email: String) {
        ResetPasswordContinuation(authRepository, email).resetPassword().onEach { result ->
            resetPasswordSent.value = result is Resource.ResourceSuccess
            if (result is Resource.ResourceError) message.value = result.message
        }.launchIn(viewModelScope)
    }
}
