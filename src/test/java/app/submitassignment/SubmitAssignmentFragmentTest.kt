package app.submitassignment

import android.view.View
import androidx.databinding.DataBindingUtil
import app.submitassignment.databinding.SubmitAssignmentBindingImpl
import com.branelor.meridiantx.R
import com.branelor.meridiantx.startTestServer
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class SubmitAssignmentFragmentTest {

    private val server = startTestServer()

    @After
    fun tearDown() = server.shutdown()

    private fun screen(): Pair<SubmitAssignmentFragment, SubmitAssignmentBindingImpl> {
        signIn(server)
        val fragment = host(SubmitAssignmentFragment())
        val binding = DataBindingUtil.getBinding<SubmitAssignmentBindingImpl>(fragment.requireView())!!
        waitUntil { binding.titleText.text.toString() == "Fractions worksheet" }
        return fragment to binding
    }

    @Test
    fun assignmentIsShownEditedAndSubmitted() {
        val (fragment, binding) = screen()
        assertEquals("Tess Teacher", binding.teacherNameText.text.toString())
        assertEquals("Solve the exercises on page 1 and show your work.", binding.instructionsText.text.toString())
        assertEquals(View.VISIBLE, binding.attachmentList.visibility)

        binding.commentInput.setText("3/4 and 5/8")
        assertEquals(View.GONE, binding.responseLayout.visibility)
        binding.unsubmitButton.performClick()
        waitUntil { binding.responseLayout.visibility == View.VISIBLE && binding.cancelButton.visibility == View.VISIBLE }
        binding.answerInput.setText("Shown on the back")
        assertEquals("Shown on the back", binding.viewModel.commentText.value)
        binding.cancelButton.performClick()
        waitUntil { binding.responseLayout.visibility == View.GONE }

        binding.submitButton.performClick()
        waitUntil { fragment.showsMessage(R.string.submit_assignment_success) }
        val submission = server.state.assignments.single().submission
        assertEquals("3/4 and 5/8", submission.response)
        assertTrue(submission.turnedIn)
        assertEquals(View.GONE, binding.waitProgress.visibility)

        binding.reviewLabel.performClick()
        waitUntil { fragment.requireActivity().isFinishing }
    }

    @Test
    fun refusedSubmissionShowsTheErrorMessage() {
        val (fragment, binding) = screen()
        // nothing written and nothing attached: the server refuses the submission
        binding.submitButton.performClick()
        waitUntil { fragment.showsMessage(R.string.submit_assignment_error) }
        assertFalse(server.state.assignments.single().submission.turnedIn)
        assertEquals(View.GONE, binding.waitProgress.visibility)
    }
}
