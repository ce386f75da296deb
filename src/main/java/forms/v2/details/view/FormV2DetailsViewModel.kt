/*
 * Loads a form v2 and turns its question DTOs into question models for the screen. It tracks which
 * question's option list is open and carries the submit result as an event. Loading starts in init
 * and updates formV2 and questions only on successful results.
 */
package forms.v2.details.view

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import app.base.BaseViewModel
import app.common.event.Event
import app.common.resource.Resource
import com.branelor.media.forms_v2.provider.repository.FormRepository
import com.branelor.media.forms_v2.provider.repository.models.FormV2
import com.branelor.media.forms_v2.provider.repository.models.QuestionDto
import forms.v2.details.view.model.Question
import forms.v2.details.view.model.SelectableOption
import kotlinx.coroutines.launch

class FormV2DetailsViewModel(val formRepository: FormRepository) : BaseViewModel() {

    var formV2: FormV2? = null
        private set

    private val questionsLive = MutableLiveData<List<Question>>()
    val questions: LiveData<List<Question>> = questionsLive

    /** The question whose options are open; only its option rows take clicks. */
    val currentQuestion = MutableLiveData<Question?>()

    /** Event(false) = submitted, Event(true) = the submission failed. */
    val submitResult = MutableLiveData<Event<Boolean>>()

    init {
        viewModelScope.launch {
            formRepository.getForm().collect { result ->
                if (result is Resource.ResourceSuccess) {
                    formV2 = result.data
                    // Null questions give an empty list.
                    questionsLive.value = result.data.questions.orEmpty().map { it.toQuestion() }
                }
            }
        }
    }

    fun toggleQuestion(question: Question) {
        // Opening A, then toggling A, closes it; toggling B while A is open switches to B.
        currentQuestion.value = if (currentQuestion.value == question) null else question
    }

    private fun QuestionDto.toQuestion(): Question {
        // A missing title becomes "", required defaults to false, and an option's missing label
        // becomes "".
        val title = title ?: ""
        val required = required ?: false
        val options = options.orEmpty().map { SelectableOption(it.id, it.label ?: "") }
        // Any unknown kind, such as "date", becomes an UnsupportedQuestion, which the screen shows
        // with no input.
        return when (kind) {
            "text" -> Question.TextQuestion(id, title, required)
            "numeric" -> Question.NumericQuestion(id, title, required)
            "multi_choice" -> Question.MultiChoiceQuestion(id, title, required, options)
            "single_choice" -> Question.SingleChoiceQuestion(id, title, required, options)
            "multi_select" -> Question.MultiSelectQuestion(id, title, required, options)
            else -> Question.UnsupportedQuestion(id, title, required)
        }
    }
}
