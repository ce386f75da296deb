/*
 * Robolectric tests that drive the forms v2 detail screen against the test server and check both
 * what the screen shows and what the server stores. open() hosts the fragment for section 1015,
 * waits for the six question rows and returns the data binding of each row. Tests type answers,
 * open a dropdown, run the main looper with frame() and then click an option. submit() clicks the
 * submit button and checks the resulting toast.
 */
package forms.v2.details.view

import android.os.Looper
import android.widget.CheckBox
import android.widget.LinearLayout
import androidx.core.view.children
import androidx.databinding.DataBindingUtil
import app.submitassignment.host
import app.submitassignment.waitUntil
import com.branelor.app.application.MeridianApplication
import com.branelor.meridiantx.R
import com.branelor.meridiantx.startTestServer
import forms.v2.details.view.databinding.FormV2QuestionItemBinding
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class FormV2DetailsFragmentTest {

    /**
     * JUnit creates a new instance for each test, so each test gets its own server, which tearDown
     * shuts down.
     */
    private val server = startTestServer()

    @After
    fun tearDown() = server.shutdown()

    private fun open(): Pair<FormV2DetailsFragment, List<FormV2QuestionItemBinding>> {
        // The section the forms screen was opened for.
        (RuntimeEnvironment.getApplication() as MeridianApplication).urlPlaceholderInterceptor.currentSectionId = "1015"
        val fragment = host(FormV2DetailsFragment())
        val questions = fragment.requireView().findViewById<LinearLayout>(R.id.ll_questions)
        // The rows are added only after the form is fetched, so the view is polled until all six
        // are present.
        waitUntil { questions.childCount == 6 }
        // getBinding is non-null only for rows inflated through data binding; the !! fails the
        // test on any other row.
        return fragment to questions.children.map { DataBindingUtil.getBinding<FormV2QuestionItemBinding>(it)!! }.toList()
    }

    /**
     * Advancing the main looper by 100 ms runs the posted work that lays out the opened option
     * list, so its checkboxes exist before they are clicked.
     */
    private fun frame() = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))

    /**
     * Options are read by child position, so the index must point to a row that has been laid out.
     */
    private fun FormV2QuestionItemBinding.option(index: Int) = rvOptions.getChildAt(index) as CheckBox

    private fun FormV2DetailsFragment.submit(expectedToast: Int) {
        // Resetting first means the wait below matches only the toast from this click, not one
        // left over from an earlier submit.
        ShadowToast.reset()
        requireView().findViewById<android.view.View>(R.id.b_submit_form).performClick()
        waitUntil { ShadowToast.getTextOfLatestToast() != null }
        assertEquals(getString(expectedToast), ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun questionsAreAnsweredAndSubmitted() {
        val (fragment, q) = open()
        assertEquals("Student name", q[0].questionText.text.toString())
        assertEquals("Age (optional)", q[1].questionText.text.toString())

        // Required questions unanswered: the server refuses.
        fragment.submit(R.string.form_submit_failed)

        q[0].answerInput.setText("Ann")
        q[1].answerInput.setText("9")
        q[2].dropdown.performClick(); frame()
        q[2].option(0).performClick()
        // The multi-select dropdown shows a count of selected items, while the single-select
        // dropdown at 71 shows the chosen label.
        assertEquals("1 items selected", q[2].dropdown.text.toString())
        q[3].dropdown.performClick(); frame()
        q[3].option(1).performClick()
        assertEquals("Bought", q[3].dropdown.text.toString())

        // The server stores option ids, not labels: the first option of q3 is sent as o1 and the
        // second option of q4 as o5.
        fragment.submit(R.string.form_submitted)
        // The unanswered (q5) and the unsupported (q6) questions are left out.
        assertEquals(listOf("q1" to "Ann", "q2" to "9", "q3" to "o1", "q4" to "o5"), server.state.forms[0].submissions.last())
    }

    @Test
    fun clickOnAQuestionThatIsNotOpenIsUndone() {
        val (fragment, q) = open()
        q[4].dropdown.performClick(); frame()
        q[4].option(0).performClick()
        q[3].dropdown.performClick(); frame()
        // Opening q3 closes the option list of q4.
        assertFalse(q[4].rvOptions.isShown)

        // This click goes to a list that is no longer open, and the assertions below expect it to
        // have no effect.
        q[4].option(1).performClick()

        assertTrue(q[4].option(0).isChecked)
        assertFalse(q[4].option(1).isChecked)
        val allergies = fragment.viewModel.questions.value!![4] as forms.v2.details.view.model.Question.MultiSelectQuestion
        // The view model still holds only o6, the option clicked while the list was open.
        assertEquals(listOf("o6"), allergies.selection().options.map { it.id })

        // A recycled row shows the selection of the option it is bound to now.
        q[4].rvOptions.run { adapter!!.bindViewHolder(findViewHolderForAdapterPosition(0)!!, 1) }
        // Position 0 now shows option 1, which is not selected, so its checkbox must be cleared.
        assertFalse(q[4].option(0).isChecked)
    }
}
