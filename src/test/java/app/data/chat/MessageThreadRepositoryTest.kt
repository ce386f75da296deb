/*
 * Checks the message thread repository against Room and the stub server. The first test stays
 * local: cached and pending messages, their order in the paged source, and deletion. The others
 * sign in and use the server for participants, thread pages, chat creation with its code-5
 * fallback to the participants lookup, and a thread socket that echoes a sent message back.
 * message builds sent rows with status 3; pending builds queued rows with status 1 in thread t1
 * unless told otherwise.
 */
package app.data.chat

import androidx.room.paging.LimitOffsetDataSource
import app.auth.repository.LoginDataSource
import app.common.resource.Resource
import app.data.db.entity.ChatMessageDto
import app.rooms.data.local.model.MessageEntity
import chat.thread.model.Message
import chat.thread.model.Participant
import com.branelor.app.application.MeridianApplication
import com.branelor.meridiantx.startTestServer
import com.branelor.rooms.message_thread.provider.SocketNotFoundException
import com.branelor.rooms.message_thread.repository.ParticipantsChatResource
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.last
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withContext
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class MessageThreadRepositoryTest {
    private val server = startTestServer()
    private val app = RuntimeEnvironment.getApplication() as MeridianApplication
    /**
     * A getter, read through the application on every use.
     */
    private val repository get() = app.messageThreadRepository
    private val ana = Participant("person-11", "Ana", "Alvarez", "ana@example.com")

    @After
    fun tearDown() = server.shutdown()

    private fun message(id: String, createdAt: String) = Message(id, "t1", createdAt, ana, content = "text $id", status = 3)

    private fun pending(id: String, thread: String = "t1") =
        MessageEntity(messageId = id, threadId = thread, timestamp = "2026-01-09T10:00:00.0Z", sender = ana, status = 1, text = "pending $id")

    private fun signIn() = runBlocking { LoginDataSource(app.authRepository, server.email, server.password).flow.last() }

    @Test
    fun messagesAreStoredLoadedPagedAndDeletedInRoom() = runBlocking {
        val sent = listOf(message("m1", "2026-01-01T10:00:00.0Z"), message("m2", "2026-01-02T10:00:00.0Z"))
        repository.cacheMessages(sent)
        repository.insertMessage(pending("m3"))
        repository.insertMessage(pending("m4", thread = "t2"))
        assertEquals(sent[1], repository.getMessageById("m2"))
        // Only pending rows of t1 are observed, so m4 in t2 and the cached m1 and m2 are left out.
        assertEquals(listOf("m3"), app.messageDao.observePendingMessages("t1").first().map { it.messageId })

        // Pending (status 1) first, then newest first.
        val page = withContext(Dispatchers.IO) {
            (repository.getMessagesDataSource("t1").create() as LimitOffsetDataSource<ChatMessageDto>).loadRange(0, 10)
        }
        // m3 is pending, so it comes first, then m2, created a day after m1; m4 belongs to t2.
        // loadRange runs a blocking query, so it is moved to Dispatchers.IO.
        assertEquals(listOf("m3", "m2", "m1"), page.map { it.messageId })

        repository.deleteMessage(sent[0])
        assertNull(repository.getMessageById("m1"))
    }

    @Test
    fun participantsAndThreadMessagesComeFromTheServer() = runBlocking {
        signIn()
        app.apiRequestInterceptor.currentClassId = "class-1"
        val participants = ChatThreadsResource(repository).threads.last()
        assertEquals(listOf("person-11", "person-12", "person-13", "person-21", "person-22"),
            (participants as Resource.ResourceSuccess).data.participants.map { it.id })

        val page = repository.getChatThreadMessages("thread-1", null).last() as Resource.ResourceSuccess
        assertEquals(setOf("message-1", "message-2"), page.data.messages.map { it.id }.toSet())
        // An unknown thread's 404 from the server surfaces as the error code.
        assertEquals(404, (repository.getChatThreadMessages("no-thread", null).last() as Resource.ResourceError).code)
    }

    @Test
    fun createChatThenCode5FallsBackToTheParticipantsLookupAndFailedCallsAreErrors() = runBlocking {
        signIn()
        val created = repository.createChat("class-1", "7", listOf("person-12")).last() as Resource.ResourceSuccess
        val threadId = created.data!!.id
        assertTrue(created.data!!.participants.any { it.id == "person-12" })

        // Creating the same chat again fails with code 5; the participants lookup must then find
        // the thread made first.
        val again = repository.createChat("class-1", "7", listOf("person-12")).last()
        assertEquals(5, (again as Resource.ResourceError).code)
        val found = ParticipantsChatResource(repository, "class-1", listOf("person-12")).chat.last()
        assertEquals(threadId, (found as Resource.ResourceSuccess).data.chatThread.id)

        // Other failed calls become errors too.
        val missing = findMessageThread(repository, "no-thread", "no-message", listOf("person-12")).last()
        // A thread and message that do not exist also end in code 5.
        assertEquals(5, (missing as Resource.ResourceError).code)

        // With the server down, the next call fails at the connection and must still arrive as an
        // error result rather than a thrown exception.
        server.shutdown()
        assertTrue(ThreadMessagesResource(repository, "thread-1", listOf("message-1")).threads.last() is Resource.ResourceError)
    }

    @Test
    fun sentMessageIsConfirmedOverTheThreadSocketAndTheLastReleaseDropsIt() = runBlocking {
        signIn()
        repository.connectSocket("thread-1")
        repository.insertMessage(pending("m-new", thread = "thread-1"))
        val toSend = repository.getMessageById("m-new")!!

        // The socket subscribes in answer to a ping; the echo of the message replaces its pending row.
        var stored: Message? = null
        // At most 50 rounds of ping, send and a 100 ms pause, stopping once the stored row has
        // status 3.
        repeat(50) {
            if (stored?.status != 3) {
                server.socket.ping()
                repository.sendMessageToSocket(toSend)
                Thread.sleep(100)
                stored = repository.getMessageById("m-new")
            }
        }
        assertEquals(3, stored?.status)
        // The repository exposes the last handled socket message through messages.
        assertEquals("m-new", repository.messages.value?.id)

        // A DISCONNECTION_SENT message for the thread should remove m-new and drop the socket, as
        // the polling and the final check show.
        repository.handleSocketMessage(Message(chatThreadId = "thread-1", status = Message.MessageStatus.DISCONNECTION_SENT))
        repeat(50) { if (repository.getMessageById("m-new") != null) Thread.sleep(100) }
        assertNull(repository.getMessageById("m-new"))
        // runCatching turns the throw into a value so its type can be checked.
        assertTrue(runCatching { repository.sendMessageToSocket(toSend) }.exceptionOrNull() is SocketNotFoundException)
    }
}
