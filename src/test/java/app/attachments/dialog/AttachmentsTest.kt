/*
 * Drives the submit-assignment screen against the stub server to check attachment uploads. open
 * signs in and waits until the rooms state names the server's person before hosting the fragment;
 * attach picks a file through the add-attachment dialog. The first test uploads a text document, a
 * PNG that reaches the server re-encoded, and a video whose bytes never arrive, then reads the
 * attachment list from the screen's view model. The second test counts errorMessage emissions for
 * a missing document and an undecodable photo.
 */
package app.attachments.dialog

import android.graphics.Bitmap
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.viewModelScope
import app.submitassignment.SubmitAssignmentFragment
import app.submitassignment.attach
import app.submitassignment.onServer
import app.submitassignment.uploaded
import app.submitassignment.host
import app.submitassignment.showsMessage
import app.submitassignment.signIn
import app.submitassignment.waitUntil
import com.branelor.meridiantx.R
import com.branelor.meridiantx.startTestServer
import kotlinx.coroutines.launch
import org.junit.After
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode
import java.io.File

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class AttachmentsTest {

    private val server = startTestServer()

    @After
    fun tearDown() = server.shutdown()

    private fun open(): SubmitAssignmentFragment {
        val app = signIn(server)
        waitUntil { app.roomsInfoRepository.stateFlow.value.personId == server.state.account.personId }
        return host(SubmitAssignmentFragment())
    }

    /**
     * A new ViewModelProvider on the same fragment returns the AttachmentsViewModel already stored
     * for it, so the test sees the screen's own instance.
     */
    private val SubmitAssignmentFragment.attachments
        get() = ViewModelProvider(this, viewModelFactory)[AttachmentsViewModel::class.java]

    @Test
    fun documentPhotoAndVideoAttachmentsAreCreatedAndUploaded() {
        val fragment = open()
        val dir = fragment.requireContext().cacheDir

        fragment.attach(0, File(dir, "notes.txt").apply { writeText("my notes") })
        val notes = server.uploaded("notes.txt")
        assertArrayEquals("my notes".toByteArray(), notes.bytes)
        assertEquals("text/plain", notes.mimeType)
        waitUntil { fragment.showsMessage(R.string.success_message) }

        val photo = File(dir, "drawing.png")
        // A real 20 by 10 bitmap, so the decoder can read the photo and the upload can re-encode
        // it.
        photo.outputStream().use { Bitmap.createBitmap(20, 10, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, it) }
        fragment.attach(1, photo)
        // re-encoded as a JPEG before the upload
        assertEquals(listOf(0xFF.toByte(), 0xD8.toByte()), server.uploaded("drawing.png").bytes!!.take(2))

        fragment.attach(2, File(dir, "lesson.mp4").apply { writeText("video") })
        // The video is checked through onServer rather than uploaded, because its bytes stay null
        // and uploaded would time out waiting for them.
        waitUntil { server.onServer("lesson.mp4") != null }
        assertEquals("video/mp4", server.onServer("lesson.mp4")!!.mimeType)
        assertNull(server.onServer("lesson.mp4")!!.bytes)

        val attachments = fragment.attachments
        // the photo's upload is answered after the file reached the server
        waitUntil { attachments.currentAttachment.value?.fileName == "drawing.png" }
        assertEquals(listOf("notes.txt", "drawing.png"), attachments.attachments.value!!.map { it.fileName })
    }

    @Test
    fun failedUploadOrUnreadablePhotoShowsTheErrorMessage() {
        val fragment = open()
        val attachments = fragment.attachments
        var errors = 0
        // Each emission adds one, so the count is cumulative across both failures below.
        attachments.errorMessage.observe(fragment) { errors++ }
        // no stream and no file at the path: the attachment is created, its upload fails
        attachments.viewModelScope.launch {
            attachments.createDocumentAttachment("missing.pdf", null, fragment.requireContext().cacheDir.path)
        }
        waitUntil { errors == 1 && fragment.showsMessage(R.string.error_message) }
        // The server record exists, so !! holds, but no bytes ever reached it.
        assertNull(server.onServer("missing.pdf")!!.bytes)
        assertTrue(attachments.attachments.value!!.isEmpty())

        // a photo the decoder cannot read is not uploaded
        fragment.attach(1, File(fragment.requireContext().cacheDir, "broken.png").apply { writeText("not an image") })
        // Reaching two proves a second emission, from the unreadable photo.
        waitUntil { errors == 2 }
        assertNull(server.onServer("broken.png")!!.bytes)
        assertTrue(attachments.attachments.value!!.isEmpty())
    }
}
