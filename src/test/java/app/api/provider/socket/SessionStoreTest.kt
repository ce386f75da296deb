/*
 * Signs in against the stub server and connects a socket whose command subscribes to one chat
 * thread. It retries ping and delivery until a message comes through. It then checks reference
 * counting: the extra addRef and the connect each need a release, and only the last release clears
 * the socket, closes the events channel and, after polling, leaves the server with no connections.
 */
package app.api.provider.socket

import app.api.provider.socket.model.SocketCommand
import app.api.provider.socket.model.SubscribeRequest
import app.auth.repository.LoginDataSource
import com.branelor.app.application.MeridianApplication
import com.branelor.meridiantx.startTestServer
import com.google.gson.Gson
import com.google.gson.JsonParser
import kotlinx.coroutines.flow.last
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withTimeoutOrNull
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class SessionStoreTest {
    private val server = startTestServer()
    private val app = RuntimeEnvironment.getApplication() as MeridianApplication

    @After
    fun tearDown() = server.shutdown()

    @Test
    fun subscribedSocketDeliversThreadMessagesAndTheLastReleaseClosesIt() = runBlocking {
        LoginDataSource(app.authRepository, server.email, server.password).flow.last()
        val identifier = Gson().toJson(SubscribeRequest("ChatThreadChannel", chatThreadId = "thread-1"))
        // The identifier is serialised to JSON first and then embedded as a string field of the
        // command, which is serialised again.
        val ref = app.sessionStore.connect(this, Gson().toJson(SocketCommand(identifier)))

        // The subscribe command goes out in answer to a ping; a message is delivered once subscribed.
        var frame: String? = null
        // At most 50 rounds of up to 200 ms each; once frame is set, the remaining rounds do
        // nothing.
        repeat(50) {
            if (frame == null) {
                server.socket.ping()
                server.socket.deliver("thread-1", "person-11", "Hello from Ana")
                frame = withTimeoutOrNull(200) { ref.events.receive() }?.payload?.data
            }
        }
        assertEquals("Hello from Ana", JsonParser.parseString(frame).asJsonObject.get("content").asString)

        ref.addRef()
        // This release only undoes addRef, so false means a reference remains.
        assertFalse(ref.release())
        assertTrue(ref.release())
        assertNull(ref.socket)
        assertTrue(ref.events.isClosedForReceive)
        repeat(100) { if (server.socket.connectionCount > 0) Thread.sleep(50) }
        assertEquals(0, server.socket.connectionCount)
    }
}
