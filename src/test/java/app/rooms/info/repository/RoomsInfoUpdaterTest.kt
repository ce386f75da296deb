/*
 * Checks how the rooms info updater fills the current person. After a real sign-in, the repository
 * state takes the server account's person and client ids. A refused token leaves both the sync
 * result and the state at the default ThreadSessionInfo.
 */
package app.rooms.info.repository

import app.auth.repository.LoginDataSource
import app.rooms.info.domain.model.ThreadSessionInfo
import com.branelor.app.application.MeridianApplication
import com.branelor.meridiantx.startTestServer
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.last
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withTimeout
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class RoomsInfoUpdaterTest {
    private val server = startTestServer()
    private val app = RuntimeEnvironment.getApplication() as MeridianApplication

    @After
    fun tearDown() = server.shutdown()

    @Test
    fun signingInLoadsTheCurrentPerson() = runBlocking {
        LoginDataSource(app.authRepository, server.email, server.password).flow.last()
        app.authRepository.setLoading(true)

        val account = server.state.account
        // first suspends until a non-empty person id arrives; withTimeout fails the test after 10
        // s instead of hanging.
        val person = withTimeout(10_000) { app.roomsInfoRepository.stateFlow.first { it.personId.isNotEmpty() } }
        assertEquals(account.personId, person.personId)
        assertEquals(account.clientId, person.clientId)
    }

    @Test
    fun aRefusedCallKeepsTheDefaultPerson() = runBlocking {
        // A token the server refuses, so sync finds no person.
        app.authRepository.setUserToken("not-a-token")
        assertEquals(ThreadSessionInfo(), app.roomsInfoUpdater.sync())
        assertEquals(ThreadSessionInfo(), app.roomsInfoRepository.stateFlow.value)
    }
}
