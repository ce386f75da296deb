/*
 * Exercises the auth repository over the stub server through its flow-based data sources. signIn
 * collects the whole login flow into a list, so tests can look at both the first and the last
 * emission. Tests cover where a login leaves its token, the user and both request interceptors,
 * and how a wrong password is reported. They also cover refresh-token rotation in preferences and
 * password reset as recorded by the server.
 */
package app.auth.repository

import app.auth.model.AuthServiceUser
import app.auth.model.AuthToken
import app.auth.model.Subscription
import app.auth.model.SubscriptionItem
import app.common.resource.Resource
import com.branelor.app.application.MeridianApplication
import com.branelor.meridiantx.startTestServer
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.last
import kotlinx.coroutines.flow.toList
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class AuthRepositoryTest {
    private val server = startTestServer()
    private val app = RuntimeEnvironment.getApplication() as MeridianApplication
    /**
     * A getter, evaluated on every use.
     */
    private val preferences get() = app.appPreferences.preferences

    @After
    fun tearDown() = server.shutdown()

    /**
     * toList suspends until the flow completes, keeping every emission from Loading to the final
     * result.
     */
    private fun signIn(password: String = server.password) =
        runBlocking { LoginDataSource(app.authRepository, server.email, password).flow.toList() }

    @Test
    fun signInStoresTheTokenDecodesTheUserAndAuthorisesLaterCalls() {
        val results = signIn()
        assertTrue(results.first() is Resource.Loading)
        // The last emission carries the token; its refresh token must be in preferences and its id
        // token in both interceptors.
        val token = results.last().data as AuthToken
        assertEquals(token.refreshToken, preferences.getString("refresh_token", null))
        assertEquals(AuthServiceUser(server.email, "", isRoomsEnabled = true, isMediaEnabled = true), app.authRepository.user.value)
        assertEquals(token.idToken, app.authTokenInterceptor.userToken)
        assertEquals(token.idToken, app.apiRequestInterceptor.token)

        // The subscriptions endpoint answers only a caller that carries the token.
        val subscription = runBlocking { SubscriptionDataSource(app.authRepository, server.state.account.clientId).flow.last() }
        assertEquals(
            listOf(SubscriptionItem("media", true), SubscriptionItem("rooms", true)),
            ((subscription as Resource.ResourceSuccess).data as Subscription).items
        )
    }

    @Test
    fun wrongPasswordIsAnErrorAndLeavesTheUserSignedOut() {
        val result = signIn("wrong").last()
        assertTrue(result is Resource.ResourceError)
        // The server's 401 is passed through as the error code.
        assertEquals(401, result.code)
        // A default AuthServiceUser means no user was stored.
        assertEquals(AuthServiceUser(), app.authRepository.user.value)
        assertNull(app.authTokenInterceptor.userToken)
    }

    @Test
    fun refreshReplacesTheStoredRefreshTokenWhichIsThenSpent() {
        signIn()
        val first = preferences.getString("refresh_token", "")
        val refreshed = runBlocking { RefreshDataSource(app.authRepository).flow.last() }
        val second = (refreshed.data as AuthToken).refreshToken
        assertNotEquals(first, second)
        assertEquals(second, preferences.getString("refresh_token", ""))

        // commit writes synchronously, so the next refresh reads the spent token.
        preferences.edit().putString("refresh_token", first).commit()
        // The first refresh spent this token, so the server refuses it with 401.
        assertEquals(401, runBlocking { RefreshDataSource(app.authRepository).flow.last() }.code)
    }

    @Test
    fun resetPasswordSendsTheEmailAndABlankEmailIsNotSent() {
        val sent = runBlocking { ResetPasswordContinuation(app.authRepository, server.email).resetPassword().first() }
        assertTrue(sent is Resource.ResourceSuccess)
        assertEquals(listOf(server.email), server.state.passwordResets)

        // The blank email produces an error without a request: the server counts only the one POST
        // from the first call.
        val blank = runBlocking { ResetPasswordContinuation(app.authRepository, "").resetPassword().first() }
        assertTrue(blank is Resource.ResourceError)
        assertEquals(1, server.servedCount("POST", "/auth/users/password"))
    }
}
