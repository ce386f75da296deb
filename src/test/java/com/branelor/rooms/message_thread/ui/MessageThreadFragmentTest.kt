/*
 * Tests the message thread screen under Robolectric against a stub server and its socket: creating
 * or finding a chat from a participant, filtering participants, sending messages and handling
 * unsent ones. Each test signs in at construction and installs a fresh WorkManager. open() then
 * selects a class, waits for the rooms person id and hosts the fragment, either on a given thread
 * or on the participant list. waitFor polls for up to 30 s, idling the looper and sleeping 10 ms
 * between tries, and row() uses it to find a message's view holder once the list shows it.
 */
package com.branelor.rooms.message_thread.ui

import android.os.Looper
import android.view.View
import androidx.core.os.bundleOf
import androidx.core.view.children
import androidx.core.view.isVisible
import androidx.work.impl.WorkManagerImpl
import androidx.work.impl.utils.taskexecutor.WorkManagerTaskExecutor
import app.rooms.messagethread.MessageFailedBottomSheet
import app.rooms.messagethread.deleteMessageCoroutine
import app.core.main.streams.StreamsFragment
import app.rooms.thread.ui.adapters.MessageThreadAdapter
import app.submitassignment.host
import app.submitassignment.showsMessage
import app.submitassignment.signIn
import app.ui.message.item.MessageItemBinding
import chat.thread.model.Participant
import com.branelor.meridiantx.R
import com.branelor.meridiantx.startTestServer
import com.branelor.rooms.message_thread.ui.items.Message
import com.branelor.rooms.message_thread.ui.items.ParticipantUI
import com.branelor.rooms.message_thread.ui.models.ThreadUI
import com.google.android.material.chip.Chip
import com.schoolapp.classes.data.model.entity.Profile
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class MessageThreadFragmentTest {
    /**
     * Field order matters: the server writes the app's URLs before signIn runs. me is the sender
     * of the messages cached by failed().
     */
    private val server = startTestServer()
    private val app = signIn(server)
    private val me = Participant("person-1", "Tess", "Teacher")

    init {
        // WorkManager keeps its instance in a static: each test's application gets its own.
        val config = app.workManagerConfiguration
        // Setting the delegate replaces any instance left by an earlier test.
        WorkManagerImpl.setDelegate(WorkManagerImpl(app, config, WorkManagerTaskExecutor(config.taskExecutor), true))
    }

    @After
    fun tearDown() = server.shutdown()

    /**
     * Returns the first non-null value; check throws once 30 s of real time have passed.
     */
    private fun <T : Any> waitFor(value: () -> T?): T {
        val end = System.currentTimeMillis() + 30_000
        while (true) {
            value()?.let { return it }
            check(System.currentTimeMillis() < end) { "condition not met in time" }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10))
            Thread.sleep(10)
        }
    }

    /**
     * Maps false to null, so waitFor keeps polling until the condition is true.
     */
    private fun waitUntil(condition: () -> Boolean) = waitFor { condition().takeIf { it } }

    /** Signed in (who-am-I done), class-1 picked, the screen shown with [threadId] as its argument, else with the participants. */
    private fun open(threadId: String? = null): MessageThreadFragment {
        // Sets loading, selects profile-1 in class-1, then waits for the person id, so the
        // fragment starts with both a person and a class.
        app.authRepository.setLoading(true)
        app.classesRepository.select(Profile("profile-1", "class-1"), null)
        waitUntil { app.roomsInfoRepository.stateFlow.value.personId.isNotEmpty() }
        val fragment = host(MessageThreadFragment().apply {
            // With an id, the thread goes in as the argument under the key thread, with no
            // participants.
            if (threadId != null) arguments = bundleOf("thread" to ThreadUI(threadId, emptyList()))
        })
        // Without a thread the screen lists participants, and five are expected.
        if (threadId == null) waitUntil { fragment.participantNames().size == 5 }
        return fragment
    }

    private val MessageThreadFragment.binding get() = MessageThreadFragment.bindingOf(this)

    /**
     * Reads every item of the participants adapter as a display-name string.
     */
    private fun MessageThreadFragment.participantNames() =
        binding.participantsList.adapter.let { a -> (0 until a.count).map { a.getItem(it) as String } }

    /** The shown row of the message [id], once it is there. */
    private fun MessageThreadFragment.row(id: String) = waitFor {
        // Checks both holder kinds, sent and received, for a bound message with this id; waitFor
        // polls until such a row is laid out.
        binding.messagesList.children.map(binding.messagesList::getChildViewHolder).firstOrNull {
            (it as? MessageThreadAdapter.SentMessageViewHolder)?.binding?.message?.id == id ||
                (it as? MessageThreadAdapter.MessageViewHolder)?.binding?.message?.id == id
        }
    }

    /**
     * Reads the local repository while blocking the test thread.
     */
    private fun stored(id: String) = runBlocking { app.messageThreadRepository.getMessageById(id) }

    private fun failed(id: String) = runBlocking {
        // Caches a message of me with status 2, which the row shows with the resend label.
        app.messageThreadRepository.cacheMessage(chat.thread.model.Message(id, "thread-1", "2026-01-09T10:00:00.0Z", me, content = "Oops", status = 2))
    }

    @Test
    fun participantsFilterByIdFromThreeLettersAndARefusedChatShowsAnError() {
        val fragment = open()
        fragment.binding.searchInput.setText("11")
        shadowOf(Looper.getMainLooper()).idle()
        // A two-character query leaves all five participants.
        assertEquals(5, fragment.participantNames().size)
        fragment.binding.searchInput.setText("N-11")
        // With N-11 the list narrows to one participant.
        waitUntil { fragment.participantNames() == listOf("Ana Alvarez") }
        // A later participants list is filtered by the same query.
        fragment.viewModel.mutableParticipants.value = fragment.viewModel.mutableParticipants.value!! + ParticipantUI("person-110", "Al", "Ames", "")
        // Appending person-110 to the list checks that a list arriving later is filtered by the
        // same query.
        waitUntil { fragment.participantNames() == listOf("Ana Alvarez", "Al Ames") }
        // Ana has left the class meanwhile: the server refuses the chat with an error other than code 5.
        server.state.classes[0] = server.state.classes[0].let { it.copy(primary = it.primary.drop(1)) }
        fragment.binding.participantsList.performItemClick(null, 0, 0)
        waitUntil { fragment.showsMessage(R.string.thread_create_error) }
        // After the refusal no thread is selected.
        assertNull(fragment.viewModel.selectedThread.value)
    }

    @Test
    fun pickingAParticipantCreatesTheChatOrFindsTheExistingOneAndShowsItsMessages() {
        val fragment = open()
        // Ben has no thread yet: a new one is created.
        fragment.binding.participantsList.performItemClick(null, 1, 0)
        waitUntil { fragment.viewModel.selectedThread.value != null }
        // The server now holds two threads, the seeded one and the new one.
        assertEquals(2, server.state.threads.size)
        val chip = fragment.binding.chipGroup.getChildAt(0) as Chip
        assertEquals("Ben Brooks", chip.text)
        assertTrue(fragment.binding.messagesList.isVisible && !fragment.binding.participantsList.isVisible)

        // Removing the chip starts over; Ana's thread exists (code 5) and is looked up instead.
        chip.performCloseIconClick()
        shadowOf(Looper.getMainLooper()).idle()
        // Closing the chip leaves no chips in the group.
        assertEquals(0, fragment.binding.chipGroup.childCount)
        fragment.binding.participantsList.performItemClick(null, 0, 0)
        waitUntil { fragment.viewModel.selectedThread.value?.id == "thread-1" }
        // The count stays at two: the existing thread is reused, not created again.
        assertEquals(2, server.state.threads.size)
        // Message 2 shows as received and message 1 as sent.
        assertTrue(fragment.row("message-2") is MessageThreadAdapter.MessageViewHolder)
        assertTrue(fragment.row("message-1") is MessageThreadAdapter.SentMessageViewHolder)
    }

    @Test
    fun sentMessageIsStoredPendingThenSentOnTheSocket() {
        val fragment = open("thread-1")
        // Waiting for the first row means the thread has loaded.
        fragment.row("message-1")
        // Once the thread's socket is subscribed, a message Ana posts arrives and is shown as received.
        waitUntil { server.socket.connectionCount == 1 }
        // A second of real time passes after connecting before the server delivers.
        Thread.sleep(1000)
        // deliver returns the posted message; the non-null assertion fails if there is none.
        val posted = server.socket.deliver("thread-1", "person-11", "Is the field trip on Friday?")!!
        assertTrue(fragment.row(posted.id) is MessageThreadAdapter.MessageViewHolder)

        val id = fragment.send("See you tomorrow")
        // Ids are 24 lowercase hex characters.
        assertTrue(id.matches(Regex("[0-9a-f]{24}")))
        // The input is cleared and the message is cached locally at once; it then appears on the
        // server, and its cached status becomes 3.
        assertEquals("", fragment.binding.messageInput.text.toString())
        assertNotNull(stored(id))
        waitUntil { server.state.thread("thread-1")!!.messages.any { it.id == id && it.content == "See you tomorrow" } }
        waitUntil { stored(id)?.status == 3 }

        // Leaving for Streams releases the thread's socket; opening the thread again connects anew.
        fragment.parentFragmentManager.beginTransaction().replace(android.R.id.content, StreamsFragment()).commitNow()
        // Replacing the fragment with the streams screen brings the socket connection count to
        // zero.
        waitUntil { server.socket.connectionCount == 0 }
        val again = open("thread-1")
        waitUntil { server.socket.connectionCount == 1 }
        Thread.sleep(1000)
        val next = again.send("Back again")
        waitUntil { server.state.thread("thread-1")!!.messages.any { it.id == next } }
        waitUntil { stored(next)?.status == 3 }
        // Once sent, the row hides its status text.
        waitUntil { ((again.row(next) as MessageThreadAdapter.SentMessageViewHolder).binding as MessageItemBinding).statusText.visibility == View.GONE }
        // That row's message, pending then sent, is one item whose contents changed.
        val pending = Message(next, "Back again", "thread-1", 1, "", me, emptyList(), false)
        val diff = MessageThreadAdapter.MessageDiffCallback()
        // The same id makes both versions one item, and the different status makes their contents
        // differ, so the adapter rebinds that row.
        assertTrue(diff.areItemsTheSame(pending, pending.copy(status = 3)) && !diff.areContentsTheSame(pending, pending.copy(status = 3)))
    }

    /**
     * Types the text, taps the input's end icon and returns the message id the view model reports.
     */
    private fun MessageThreadFragment.send(text: String): String {
        binding.messageInput.setText(text)
        binding.messageInputLayout.findViewById<View>(com.google.android.material.R.id.text_input_end_icon).performClick()
        waitUntil { viewModel.sentMessageId.value != null }
        return viewModel.sentMessageId.value!!
    }

    @Test
    fun tappingARowShowsItsTimestampOrTheSheetToResendOrDeleteAnUnsentOne() {
        val fragment = open("thread-1")
        val received = fragment.row("message-2") as MessageThreadAdapter.MessageViewHolder
        // Tapping a received row shows its timestamp, and three seconds of looper time hide it
        // again.
        received.binding.messageContainer.performClick()
        assertTrue(received.binding.timestamp.isVisible)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3))
        assertFalse(received.binding.timestamp.isVisible)
        // A sent message (status 3) toggles its timestamp the same way, opens no sheet and is not deleted.
        val sent = fragment.row("message-1") as MessageThreadAdapter.SentMessageViewHolder
        sent.binding.messageContainer.performClick()
        assertTrue(sent.binding.timestamp.isVisible && fragment.childFragmentManager.fragments.isEmpty())
        // Calling the delete coroutine on a sent message leaves it in the store.
        runBlocking { fragment.viewModel.deleteMessageCoroutine(Message("message-1", "", "thread-1", 3, "", me, emptyList(), false)) }
        assertNotNull(stored("message-1"))

        failed("failed-1")
        val row = fragment.row("failed-1") as MessageThreadAdapter.SentMessageViewHolder
        // The failed row's status text is the resend label.
        assertEquals(fragment.getString(R.string.resend), (row.binding as MessageItemBinding).statusText.text)
        // Tapping the failed row opens the sheet, and delete removes the message from the store.
        row.binding.messageContainer.performClick()
        fragment.sheetButton(R.id.delete_button)
        waitUntil { stored("failed-1") == null }
        failed("failed-2")
        // Tapping the card of a second failed message and resending it brings its status to 3.
        fragment.row("failed-2").itemView.findViewById<View>(R.id.card).performClick()
        fragment.sheetButton(R.id.resend_button)
        waitUntil { stored("failed-2")?.status == 3 }
    }

    private fun MessageThreadFragment.sheetButton(id: Int) {
        // Idles so the sheet is added, then clicks the button in the last child fragment, which
        // must be the sheet.
        shadowOf(Looper.getMainLooper()).idle()
        (childFragmentManager.fragments.last() as MessageFailedBottomSheet).requireView().findViewById<View>(id).performClick()
    }
}
