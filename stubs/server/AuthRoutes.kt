package stubs.server

import okhttp3.mockwebserver.MockResponse
import java.util.Base64
import java.util.UUID

/**
 * Stands in for the auth service (OAuth token endpoint, password reset, client subscriptions).
 * It accepts only the one account the server was started with and issues a JWT-shaped id token whose
 * middle segment is base64url JSON {email, avatar, roles}.
 */

private fun base64Url(text: String) = Base64.getUrlEncoder().withoutPadding().encodeToString(text.toByteArray())

private fun StubServer.issueTokens(): MockResponse {
    val payload = mapOf(
        "email" to state.account.email, "avatar" to "",
        "roles" to mapOf("rooms_role" to "teacher", "media_role" to "member"), "jti" to UUID.randomUUID().toString()
    )
    // The signature segment is fixed text rather than the HS256 signature the header names, so
    // only the payload carries meaning.
    val idToken = "${base64Url("""{"alg":"HS256","typ":"JWT"}""")}.${base64Url(gson.toJson(payload))}.${base64Url("stub")}"
    val refreshToken = UUID.randomUUID().toString()
    state.idTokens += idToken
    state.refreshTokens += refreshToken
    return json(
        linkedMapOf(
            "access_token" to UUID.randomUUID().toString(), "created_at" to System.currentTimeMillis() / 1000,
            "expires_in" to 7200, "id_token" to idToken, "refresh_token" to refreshToken,
            "scope" to "openid profile email", "token_type" to "Bearer"
        )
    )
}

fun StubServer.authRoutes() {
    // Sign-in ({email, password}) and refresh ({refresh_token}, each usable once) share the token endpoint.
    route("POST", "/auth/oauth/token") { req, _ ->
        val body = bodyJson(req)
        val refreshToken = body.string("refresh_token")
        when {
            refreshToken != null -> if (state.refreshTokens.remove(refreshToken)) issueTokens() else error(401, "invalid_grant")
            body.string("email").equals(state.account.email, ignoreCase = true) &&
                body.string("password") == state.account.password -> issueTokens()
            else -> error(401, "invalid_grant")
        }
    }

    route("POST", "/auth/users/password") { req, _ ->
        val email = formField(req, "user[email]")
        if (email.isNullOrBlank() || !email.equals(state.account.email, ignoreCase = true)) {
            return@route error(422, "email not found")
        }
        state.passwordResets += email
        json(emptyMap<String, Any>())
    }

    route("GET", "/auth/api/v1/clients/([^/]+)/subscriptions") { _, m ->
        json(
            linkedMapOf(
                "type" to "client", "id" to m.groupValues[1].toLong(),
                "subscriptions" to state.subscriptions[m.groupValues[1]].orEmpty().map { (name, enabled) -> mapOf("name" to name, "mobile_enabled" to enabled) }
            )
        )
    }
}
