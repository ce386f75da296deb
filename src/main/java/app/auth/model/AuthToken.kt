package app.auth.model

/** The token pair returned by sign-in and refresh; idToken is the bearer the interceptors carry. */
data class AuthToken(
    val accessToken: String = "",
    val createdAt: Long = 0L,
    val expiresIn: Long = 0L,
    val idToken: String = "",
    val refreshToken: String = "",
    val scope: String = "",
    val tokenType: String = ""
)
