package com.branelor.auth.provider.repository.models

import com.google.gson.annotations.SerializedName

/** Reply of the token endpoint (sign-in and refresh); keys missing from the JSON stay null. */
data class AuthTokenDTO(
    @SerializedName(value = "access_token", alternate = ["accessToken"])
    val accessToken: String?,
    @SerializedName(value = "created_at", alternate = ["createdAt"])
    val createdAt: Long?,
    @SerializedName(value = "expires_in", alternate = ["expiresIn"])
    val expiresIn: Long?,
    @SerializedName(value = "id_token", alternate = ["idToken"])
    val idToken: String?,
    @SerializedName(value = "refresh_token", alternate = ["refreshToken"])
    val refreshToken: String?,
    @SerializedName(value = "scope")
    val scope: String?,
    @SerializedName(value = "token_type", alternate = ["tokenType"])
    val tokenType: String?,
)

data class LoginUserDTO(
    @SerializedName("email") val email: String,
    @SerializedName("password") val password: String,
)

data class RefreshTokenDTO(
    @SerializedName("refresh_token") val refreshToken: String,
)

data class SubscriptionDTO(
    @SerializedName("type") val type: String?,
    @SerializedName("id") val id: Long?,
    @SerializedName("subscriptions") val subscriptions: List<SubscriptionItemDTO>?,
) {
    data class SubscriptionItemDTO(
        @SerializedName("name") val name: String?,
        @SerializedName(value = "mobile_enabled", alternate = ["mobileEnabled"]) val mobileEnabled: Boolean?,
    )
}

/** The JSON in the middle segment of the id token. */
data class AuthServiceUserDTO(
    @SerializedName("email") val email: String?,
    @SerializedName("avatar") val avatar: String?,
    @SerializedName("roles") val roles: RolesDTO?,
) {
    data class RolesDTO(
        @SerializedName(value = "rooms_role", alternate = ["roomsRole"]) val roomsRole: String?,
        @SerializedName(value = "media_role", alternate = ["mediaRole"]) val mediaRole: String?,
    )
}
