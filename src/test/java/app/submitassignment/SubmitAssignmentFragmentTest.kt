/*
 * Tests the assignment submission screen under Robolectric against a stub server. Each test signs
 * in, hosts the fragment and waits for the assignment title before it reads the data-bound views.
 * The first test attaches two files, submits with a comment and checks the submission the server
 * stored. The second sets the server's turned-in and reviewed flags before loading, then checks
 * which of submit, unsubmit and the reviewed label is shown. The third checks that a refused
 * submission leaves the work not turned in.
 */
package app.submitassignment

import android.view.View
import androidx.databinding.DataBindingUtil
import app.submitassignment.databinding.SubmitAssignmentBindingImpl
import com.branelor.app.application.MeridianApplication
import com.branelor.meridiantx.R
import com.branelor.meridiantx.startTestServer
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import java.io.File

@RunWith(RobolectricTestRunner::class)
class SubmitAssignmentFragmentTest {

    /**
     * Created as a field, so each test gets a fresh server whose URLs are in the app settings
     * before any screen starts; tearDown shuts it down after each test.
     */
    private val server = startTestServer()

    @After
    fun tearDown() = server.shutdown()

    /**
     * The order is required: sign in, host the fragment, then take the data binding from its root
     * view. The title wait means the assignment has loaded before any assertion runs. A second
     * call hosts a new fragment, which reads the server's current state.
     */
    private fun screen(): Pair<SubmitAssignmentFragment, SubmitAssignmentBindingImpl> {
        signIn(server)
        val fragment = host(SubmitAssignmentFragment())
        // The non-null assertion fails the test at once if the fragment's root view has no data
        // binding.
        val binding = DataBindingUtil.getBinding<SubmitAssignmentBindingImpl>(fragment.requireView())!!
        waitUntil { binding.titleText.text.toString() == "Fractions worksheet" }
        return fragment to binding
    }

    @Test
    fun assignmentIsShownEditedAndSubmittedWithItsAttachments() {
        val (fragment, binding) = screen()
        assertEquals("Tess Teacher", binding.teacherNameText.text.toString())
        assertEquals("Solve the exercises on page 1 and show your work.", binding.instructionsText.text.toString())
        assertEquals(View.VISIBLE, binding.attachmentList.visibility)
        // Nothing is typed or attached yet, so submit starts disabled.
        assertFalse(binding.submitButton.isEnabled)
        // Not turned in: nothing to unsubmit; not reviewed.
        assertEquals(listOf(View.VISIBLE, View.GONE, View.GONE),
            listOf(binding.submitButton.visibility, binding.unsubmitButton.visibility, binding.reviewedText.visibility))

        // Attaching a file enables submit.
        val app = RuntimeEnvironment.getApplication() as MeridianApplication
        // Attaching starts only after the rooms repository holds the signed-in person's id.
        waitUntil { app.roomsInfoRepository.stateFlow.value.personId.isNotEmpty() }
        // Each file is written to the cache directory with its own name as its content, then
        // attached, and its id is read from the server's uploads by that name. So ids keeps the
        // attach order: page1, then page2.
        val ids = listOf("page1.txt", "page2.txt").map { name ->
            fragment.attach(0, File(fragment.requireContext().cacheDir, name).apply { writeText(name) })
            server.uploaded(name).id
        }
        // Uploads finish asynchronously, so the wait needs both the enabled button and two
        // attachments in the view model.
        waitUntil { binding.submitButton.isEnabled && binding.viewModel.attachments.value?.size == 2 }

        binding.commentInput.setText("3/4 and 5/8")
        binding.submitButton.performClick()
        waitUntil { fragment.showsMessage(R.string.submit_assignment_success) }
        // single() also asserts that the stub holds exactly one assignment.
        val submission = server.state.assignments.single().submission
        assertEquals("3/4 and 5/8", submission.response)
        // The submission must list the attachment ids in the order the files were attached.
        assertEquals(ids, submission.attachmentIds)
        assertTrue(submission.turnedIn)
        assertEquals(View.GONE, binding.waitProgress.visibility)

        // Tapping the review label finishes the host activity.
        binding.reviewLabel.performClick()
        waitUntil { fragment.requireActivity().isFinishing }
    }

    @Test
    fun turnedInWorkCanBeUnsubmittedUntilItIsReviewed() {
        // The server's submission is changed before the screen is built, so the first load already
        // sees it as turned in.
        val submission = server.state.assignments.single().submission
        submission.turnedIn = true
        val (_, binding) = screen()
        assertEquals(listOf(View.VISIBLE, View.GONE), listOf(binding.unsubmitButton.visibility, binding.reviewedText.visibility))
        // Turned-in work keeps the teacher avatar clickable but has no listener on the attach
        // icon.
        assertTrue(binding.teacherAvatar.hasOnClickListeners() && !binding.attachIcon.hasOnClickListeners())

        assertEquals(View.GONE, binding.responseLayout.visibility)
        binding.unsubmitButton.performClick()
        waitUntil { binding.responseLayout.visibility == View.VISIBLE && binding.cancelButton.visibility == View.VISIBLE }
        binding.answerInput.setText("Shown on the back")
        // Text typed in the answer input reaches the view model's commentText without any extra
        // step.
        assertEquals("Shown on the back", binding.viewModel.commentText.value)
        binding.cancelButton.performClick()
        waitUntil { binding.responseLayout.visibility == View.GONE }

        // Setting the reviewed flag and building a second screen checks the state that is read on
        // load; the first fragment is left as it was.
        submission.reviewed = true
        val (_, reviewed) = screen()
        assertEquals(listOf(View.GONE, View.GONE, View.VISIBLE),
            listOf(reviewed.submitButton.visibility, reviewed.unsubmitButton.visibility, reviewed.reviewedText.visibility))
    }

    @Test
    fun refusedSubmissionShowsTheErrorMessage() {
        val (fragment, binding) = screen()
        assertFalse(binding.submitButton.isEnabled)
        // a blank response enables submit, and the server refuses it
        binding.commentInput.setText("   ")
        assertTrue(binding.submitButton.isEnabled)
        binding.submitButton.performClick()
        waitUntil { fragment.showsMessage(R.string.submit_assignment_error) }
        // The refused request must leave the server's copy not turned in, and the progress
        // indicator must be hidden again.
        assertFalse(server.state.assignments.single().submission.turnedIn)
        assertEquals(View.GONE, binding.waitProgress.visibility)
    }
}
