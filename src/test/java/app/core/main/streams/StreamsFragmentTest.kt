/*
 * Hosts the streams feed over the stub server and checks which of three views shows, read by
 * shown() as list, empty view and waiting list. Tests cover a class with posts and a pull refresh
 * that picks up a post added to the server state. They also cover a class without posts and a
 * rooms server that accepts connections but never answers.
 */
package app.core.main.streams

import android.view.View
import androidx.databinding.DataBindingUtil
import app.streams.feed.StreamsFeedBinding
import app.submitassignment.host
import app.submitassignment.signIn
import app.submitassignment.waitUntil
import com.branelor.app.application.MeridianApplication
import com.branelor.meridiantx.startTestServer
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import stubs.server.StubState
import java.net.ServerSocket

@RunWith(RobolectricTestRunner::class)
class StreamsFragmentTest {

    private val server = startTestServer()

    @After
    fun tearDown() = server.shutdown()

    /**
     * The binding is found from the hosted fragment's root view; !! fails if none is attached.
     */
    private fun feed(): StreamsFeedBinding =
        DataBindingUtil.getBinding(host(StreamsFragment()).requireView())!!

    private fun StreamsFeedBinding.shown() =
        listOf(rvStreams, viewEmpty, waitingList).map { it.visibility == View.VISIBLE }

    @Test
    fun feedListsTheClassStreamsAndReloadsOnPull() {
        signIn(server)
        val feed = feed()
        waitUntil { feed.rvStreams.adapter!!.itemCount == 4 }
        assertEquals(listOf(true, false, false), feed.shown())
        assertEquals("Grade 3 Math", feed.tvClassName.text.toString())

        val state = server.state
        synchronized(state) {
            state.streams += StubState.StreamPost("stream-9", "class-1", state.me, "Announcements", "New", "Fresh post", System.currentTimeMillis())
        }
        // The refresh callback is invoked directly, so the spinner is set by hand and the wait
        // checks that the reload turns it off.
        feed.swipeGroup.isRefreshing = true
        feed.mCallback1.onRefresh()
        waitUntil { feed.rvStreams.adapter!!.itemCount == 5 && !feed.swipeGroup.isRefreshing }
        assertEquals(listOf(true, false, false), feed.shown())
    }

    @Test
    fun classWithoutStreamsShowsTheEmptyView() {
        signIn(server, "class-2")
        val feed = feed()
        waitUntil { feed.viewEmpty.visibility == View.VISIBLE }
        assertEquals(listOf(false, true, false), feed.shown())
    }

    @Test
    fun waitingListShowsWhileTheFirstPageIsOnItsWay() {
        // A rooms server that takes the request and never answers.
        ServerSocket(0).use { silent ->
            RuntimeEnvironment.getApplication().getSharedPreferences(MeridianApplication.SETTINGS, 0).edit()
                .putString("rooms_base_url", "http://localhost:${silent.localPort}/rooms/").commit()
            // ServerSocket(0) binds a free port whose backlog accepts the connection, but nothing
            // reads it, so the request hangs until use closes the socket. The rooms URL points
            // there before signing in.
            signIn(server)
            val feed = feed()
            waitUntil { feed.waitingList.visibility == View.VISIBLE }
            assertEquals(listOf(false, false, true), feed.shown())
        }
    }
}
