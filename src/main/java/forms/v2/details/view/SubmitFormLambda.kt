/*
 * Suspending step that sends the view model's answered questions to the form repository and
 * reports the outcome. Each answered question becomes zero or more Answer objects keyed by
 * question id. These lists are flattened into one request body and passed to submitForm with the
 * form's unique id. The returned flow is collected until it completes. Success posts Event(false)
 * and an error posts Event(true) to submitResult, so the flag marks failure; loading emissions
 * change nothing.
 */
package forms.v2.details.view

import com.branelor.media.forms_v2.provider.repository.models.Answer
import com.branelor.media.forms_v2.provider.repository.models.Attributes
import com.branelor.media.forms_v2.provider.repository.models.Data
import com.branelor.media.forms_v2.provider.repository.models.SubmitFormBody
import app.common.event.Event
import app.common.resource.Resource
import forms.v2.details.view.model.Question
import kotlinx.coroutines.flow.collect

class SubmitFormLambda(private val viewModel: FormV2DetailsViewModel) {
    suspend operator fun invoke() {
        // When the question list is null, nothing is submitted and no result is posted.
        viewModel.questions.value?.let {
            viewModel.formRepository.submitForm(
                viewModel.formV2?.uniqueId ?: "",
                // Unanswered questions are skipped; choice questions give one answer per selected option
                SubmitFormBody(Data(Attributes(it.mapNotNull { question ->
                    if (question.isAnswered()) {
                        // The when has no else branch, so it covers every Question subtype;
                        // UnsupportedQuestion yields null and is dropped by mapNotNull like
                        // unanswered questions.
                        when (question) {
                            is Question.TextQuestion -> listOf(Answer(question.id, question.text))
                            is Question.NumericQuestion -> listOf(
                                Answer(
                                    question.id,
                                    answer = question.value()
                                )
                            )
                            is Question.MultiChoiceQuestion -> question.selection().options.map { option ->
                                Answer(question.id, answer = option.id)
                            }
                            is Question.SingleChoiceQuestion -> listOf(
                                Answer(
                                    question.id,
                                    answer = question.selectedValue()
                                )
                            )
                            is Question.MultiSelectQuestion -> question.selection().options.map { option ->
                                Answer(question.id, answer = option.id)
                            }
                            is Question.UnsupportedQuestion -> null
                        }
                    } else {
                        null
                    }
                }.flatten())))
            ).collect { result ->
                when (result) {
                    is Resource.ResourceSuccess -> viewModel.submitResult.value =
                        Event(false)
                    is Resource.ResourceError -> {
                        viewModel.submitResult.value =
                            Event(true)
                    }
                    is Resource.Loading -> Unit
                }
            }
        }
    }
}
