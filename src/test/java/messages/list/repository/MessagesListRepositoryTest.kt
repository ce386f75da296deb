/*
 * Tests the messages-list repository against the test server. They cover a fetched page, a refused
 * fetch, and socket messages that are stored locally and read back. Each test starts from a
 * session that has signed in, loaded who-am-I and picked class-1.
 */
package messages.list.repository

import app.auth.repository.LoginDataSource
import app.common.resource.Resource
import com.branelor.app.application.MeridianApplication
import com.branelor.meridiantx.startTestServer
import com.schoolapp.classes.data.model.entity.Profile
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.last
import kotlinx.coroutines.flow.toList
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withTimeout
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class MessagesListRepositoryTest {
    private val server = startTestServer()
    private val app = RuntimeEnvironment.getApplication() as MeridianApplication

    /** Signed in, who-am-I loaded and class-1 picked, as the screens leave it before the list opens. */
    @Before
    fun signIn() = runBlocking {
        // last() suspends until the sign-in flow completes, so the session exists before the steps
        // below run.
        LoginDataSource(app.authRepository, server.email, server.password).flow.last()
        app.authRepository.setLoading(true)
        // If who-am-I never fills in personId, the timeout fails the setup instead of letting it
        // hang.
        withTimeout(10_000) { app.roomsInfoRepository.stateFlow.first { it.personId.isNotEmpty() } }
        app.classesRepository.select(Profile(classId = "class-1"), null)
    }

    @After
    fun tearDown() = server.shutdown()

    @Test
    fun fetchesThePageOfTheClassRoomsWithoutTheSignedInMember() = runBlocking {
        // The cast fails the test if the last emission is not a success.
        val page = (app.messagesListRepository.fetchMessagesList(true, null, 1).last() as Resource.ResourceSuccess).data
        val room = page.data.single { it.roomId == "thread-1" }
        assertEquals("class-1", room.domain)
        assertEquals(listOf("person-11"), room.personId)
        assertEquals("Almost done, thank you!", room.lastMessage)
        // Without a pagination key only a refresh fetches.
        assertTrue(app.messagesListRepository.fetchMessagesList(false, null, 2).toList().isEmpty())
    }

    @Test
    fun aRefusedFetchIsAnErrorWithItsCode() = runBlocking {
        // An invalid token makes the server refuse the fetch with 401.
        app.authRepository.setUserToken("not-a-token")
        val result = app.messagesListRepository.fetchMessagesList(true, null, 1).last()
        assertTrue(result is Resource.ResourceError)
        assertEquals(401, result.code)
    }

    @Test
    fun incomingSocketMessagesAreStoredAndLoadedBack() = runBlocking {
        val repository = app.messagesListRepository
        // The listener is a child of runBlocking, which would not return until it ends; the
        // release and join below end it.
        val listening = launch { repository.listenToIncomingMessagesFromService() }
        var stored = emptyList<app.rooms.info.data.local.entity.RoomsInfo>()
        // A delivery made before the repository subscribes reaches nobody. Each round therefore
        // pings, which the app answers by subscribing, then delivers again and reads the database.
        // The 50 rounds of 200 ms allow about ten seconds.
        repeat(50) {
            if (stored.isEmpty()) {
                server.socket.ping()
                server.socket.deliver("thread-1", "person-11", "See you tomorrow")
                Thread.sleep(200)
                stored = repository.loadFromDataBase()
            }
        }
        assertEquals("See you tomorrow", stored.single().lastMessage)
        assertEquals(listOf("person-11"), stored.single().personId)

        // release must report true; the listening coroutine is then expected to end within the
        // join timeout.
        assertTrue(repository.socketProvider.release())
        withTimeout(10_000) { listening.join() }
    }
}
