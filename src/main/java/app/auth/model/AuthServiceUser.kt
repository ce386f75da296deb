/*
 * Holds the signed-in user's email, avatar and two feature flags.
 */
package app.auth.model

data class AuthServiceUser(
    val email: String = "",
    val avatar: String = "",
    val isRoomsEnabled: Boolean = true,
    val isMediaEnabled: Boolean = true
)
