package app.auth.repository

import com.branelor.auth.provider.repository.models.AuthTokenDTO
import com.branelor.auth.provider.repository.models.LoginUserDTO
import com.branelor.auth.provider.repository.models.RefreshTokenDTO
import com.branelor.auth.provider.repository.models.SubscriptionDTO
import okhttp3.MultipartBody
import okhttp3.ResponseBody
import retrofit2.Response
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.Multipart
import retrofit2.http.POST
import retrofit2.http.Part
import retrofit2.http.Path

interface AuthApi {
    /**
     * Login and refresh share one token endpoint and differ only in the body sent.
     */
    @POST("oauth/token")
    suspend fun login(@Body body: LoginUserDTO): Response<AuthTokenDTO>

    @POST("oauth/token")
    suspend fun refreshToken(@Body body: RefreshTokenDTO): Response<AuthTokenDTO>

    @GET("api/v1/clients/{clientId}/subscriptions")
    suspend fun getSubscriptions(@Path("clientId") clientId: String): Response<SubscriptionDTO>

    /**
     * A null part list has no email field: Retrofit refuses a multipart body without parts, so the
     * call fails before anything is sent.
     */
    @Multipart
    @POST("users/password")
    suspend fun resetPassword(@Part resetPasswordParts: List<MultipartBody.Part>?): Response<ResponseBody>
}
