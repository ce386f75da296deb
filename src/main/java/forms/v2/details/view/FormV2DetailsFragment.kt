/*
 * Shows a form v2 and collects its answers. Each emission of questions rebuilds the whole list,
 * one inflated item per question, with input wired according to the question type. Choice
 * questions get an options list that opens and closes through the view model's currentQuestion, so
 * only one list is open at a time. Submitting runs SubmitFormLambda in the view's lifecycle scope,
 * and submitResult shows a toast: failed for true, submitted for false.
 */
package forms.v2.details.view

import android.os.Bundle
import android.text.InputType
import android.view.View
import android.view.ViewGroup
import android.widget.CompoundButton
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast
import androidx.core.view.children
import androidx.core.view.isVisible
import androidx.core.widget.doAfterTextChanged
import androidx.fragment.app.Fragment
import androidx.fragment.app.viewModels
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.lifecycleScope
import com.branelor.meridiantx.R
import core.base.InjectableFragment
import forms.v2.details.view.databinding.FormV2QuestionItemBinding
import forms.v2.details.view.model.Question
import forms.v2.details.view.model.SelectableOption
import kotlinx.coroutines.launch

/** The forms v2 screen: the section's form, one view per question. */
class FormV2DetailsFragment : Fragment(R.layout.form_v2_details_fragment), InjectableFragment {

    override lateinit var viewModelFactory: ViewModelProvider.Factory

    val viewModel: FormV2DetailsViewModel by viewModels { viewModelFactory }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val questionsLayout = view.findViewById<LinearLayout>(R.id.ll_questions)
        // Every emission removes all question views and inflates them again, so typed input lives
        // only in the question objects.
        viewModel.questions.observe(viewLifecycleOwner) { questions ->
            view.findViewById<TextView>(R.id.tv_form_title).text = viewModel.formV2?.title
            questionsLayout.removeAllViews()
            questions.forEach { questionsLayout.addView(bindQuestion(questionsLayout, it).root) }
        }
        view.findViewById<View>(R.id.b_submit_form).setOnClickListener {
            // Launched in the view's lifecycle scope, so submission is cancelled if the view is
            // destroyed.
            viewLifecycleOwner.lifecycleScope.launch { SubmitFormLambda(viewModel)() }
        }
        viewModel.submitResult.observe(viewLifecycleOwner) { event ->
            event.getContentIfNotHandled()?.let { failed ->
                val message = if (failed) R.string.form_submit_failed else R.string.form_submitted
                Toast.makeText(requireContext(), message, Toast.LENGTH_SHORT).show()
            }
        }
    }

    private fun bindQuestion(parent: ViewGroup, question: Question): FormV2QuestionItemBinding {
        val binding = FormV2QuestionItemBinding.inflate(layoutInflater, parent, false)
        binding.question = question
        when (question) {
            is Question.TextQuestion -> binding.answerInput.apply {
                isVisible = true
                // Each text change is written straight into the question object, and null text
                // becomes null.
                doAfterTextChanged { question.text = it?.toString() }
            }
            is Question.NumericQuestion -> binding.answerInput.apply {
                isVisible = true
                // Allows digits with a decimal point.
                inputType = InputType.TYPE_CLASS_NUMBER or InputType.TYPE_NUMBER_FLAG_DECIMAL
                doAfterTextChanged { question.input = it?.toString() }
            }
            is Question.MultiChoiceQuestion -> showOptions(
                binding, question, question.options, 3,
                MultipleSelectionToggle(MultiSelectDropdownOwner(this, binding), question)
            )
            is Question.MultiSelectQuestion -> showOptions(binding, question, question.options, 1) {
                // Flips the clicked option's selection, leaving the others as they are.
                it.selected = !it.selected
            }
            is Question.SingleChoiceQuestion -> showOptions(binding, question, question.options, 1) { option ->
                // One choice: the picked option alone is checked, shown in the dropdown, and the list closes.
                question.options.forEach { it.selected = it == option }
                // Rows are matched by label text, so every row whose label equals the chosen label
                // gets checked.
                binding.rvOptions.children.forEach {
                    (it as CompoundButton).isChecked = it.text == option.label
                }
                binding.dropdown.text = option.label
                // The list was opened by the dropdown, so toggling the same question sets
                // currentQuestion to null and closes it.
                viewModel.toggleQuestion(question)
            }
            is Question.UnsupportedQuestion -> Unit
        }
        return binding
    }

    private fun showOptions(
        binding: FormV2QuestionItemBinding,
        question: Question,
        options: List<SelectableOption>,
        viewType: Int,
        itemClick: (SelectableOption) -> Unit
    ) {
        // The list is copied, but the SelectableOption objects are shared, so selections made
        // through the adapter show in the question.
        binding.rvOptions.adapter = MultiSelectAdapter(viewType, options.toMutableList(), question, viewModel, itemClick)
        binding.dropdown.isVisible = true
        binding.dropdown.setOnClickListener { viewModel.toggleQuestion(question) }
        // Each options list adds its own observer and is visible only while currentQuestion equals
        // its question.
        viewModel.currentQuestion.observe(viewLifecycleOwner) { binding.rvOptions.isVisible = it == question }
    }
}
