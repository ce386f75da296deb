package stubs.server

import okhttp3.mockwebserver.MockResponse
import java.util.Base64
import java.util.UUID
import javax.crypto.Mac
import javax.crypto.spec.SecretKeySpec

/**
 * Stands in for the auth service (OAuth token endpoint, password reset, push-group subscriptions).
 * A plain stand-in: it accepts only the one account the server was started with and issues a
 * JWT-shaped id token whose middle segment is base64url JSON {email, avatar, roles}.
 */

private const val TOKEN_LIFETIME_SECONDS = 7200L
private val tokenKey = SecretKeySpec("stub-token-key".toByteArray(), "HmacSHA256")

private fun base64Url(bytes: ByteArray) = Base64.getUrlEncoder().withoutPadding().encodeToString(bytes)

/** header.payload.signature, signed HS256 with the server's key. */
private fun StubServer.idToken(nowSeconds: Long): String {
    val account = state.account
    val header = base64Url(gson.toJson(mapOf("alg" to "HS256", "typ" to "JWT")).toByteArray())
    val payload = base64Url(
        gson.toJson(
            linkedMapOf(
                "sub" to account.userId,
                "email" to account.email,
                "avatar" to account.avatarUrl,
                "roles" to mapOf("rooms_role" to account.roomsRole, "media_role" to account.mediaRole),
                "iat" to nowSeconds,
                "exp" to nowSeconds + TOKEN_LIFETIME_SECONDS,
                "jti" to UUID.randomUUID().toString()
            )
        ).toByteArray()
    )
    val signature = Mac.getInstance("HmacSHA256").run { init(tokenKey); doFinal("$header.$payload".toByteArray()) }
    return "$header.$payload.${base64Url(signature)}"
}

private fun StubServer.issueTokens(): MockResponse {
    val now = System.currentTimeMillis() / 1000
    val idToken = idToken(now)
    val refreshToken = UUID.randomUUID().toString()
    state.idTokens += idToken
    state.refreshTokens += refreshToken
    return json(
        linkedMapOf(
            "access_token" to UUID.randomUUID().toString(),
            "created_at" to now,
            "expires_in" to TOKEN_LIFETIME_SECONDS,
            "id_token" to idToken,
            "refresh_token" to refreshToken,
            "scope" to "openid profile email",
            "token_type" to "Bearer"
        )
    )
}

fun StubServer.authRoutes() {
    // Sign-in ({email, password}) and refresh ({refresh_token}) share the token endpoint.
    route("POST", "/auth/oauth/token") { req, _ ->
        val body = bodyJson(req)
        val refreshToken = body.get("refresh_token")?.asString
        when {
            refreshToken != null -> {
                // A refresh token is used once; the old id tokens stay valid until the app drops them.
                if (state.refreshTokens.remove(refreshToken)) issueTokens() else error(401, "invalid_grant")
            }
            body.get("email")?.asString.equals(state.account.email, ignoreCase = true) &&
                body.get("password")?.asString == state.account.password -> issueTokens()
            else -> error(401, "invalid_grant")
        }
    }

    // Password reset mail for the account: multipart field user[email].
    route("POST", "/auth/users/password") { req, _ ->
        val email = formField(req, "user[email]")
        if (email.isNullOrBlank() || !email.equals(state.account.email, ignoreCase = true)) {
            return@route json(mapOf("error" to "email not found"), 422)
        }
        state.passwordResets += email
        json(emptyMap<String, Any>())
    }

    route("GET", "/auth/api/v1/clients/([^/]+)/subscriptions") { req, m ->
        signedIn(req) {
            // Clients: the district the account belongs to, and each of its schools.
            val clientId = m.groupValues[1]
            val type = when {
                clientId == state.account.clientId -> "client"
                state.schools.any { it.id.toString() == clientId } -> "school"
                else -> return@signedIn error(404, "Unknown client")
            }
            json(
                linkedMapOf(
                    "type" to type,
                    "id" to clientId.toLong(),
                    "subscriptions" to state.subscriptions.map { (name, enabled) -> mapOf("name" to name, "mobile_enabled" to enabled) }
                )
            )
        }
    }
}
