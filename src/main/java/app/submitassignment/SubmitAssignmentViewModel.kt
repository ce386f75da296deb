/*
 * Holds the state of the assignment submission screen as LiveData fed from private mutable
 * holders. loadAssignment collects the assignment and resets submission to carry only its id.
 * submitForm rebuilds submission from the typed response and attachments, maps it, and turns the
 * submit flow's loading, success and error results into loading, success and error messages.
 * loadAssignment should run first, or the submission id stays empty.
 */
package app.submitassignment

import android.app.Application
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.asLiveData
import androidx.lifecycle.viewModelScope
import app.assignments.data.AssignmentsRepository
import app.assignments.repository.AssignmentRepository
import app.attachments.dialog.Attachment
import app.base.BaseViewModel
import app.common.resource.Resource
import app.submitassignment.model.AssignmentSubmissionQuestionMessage
import app.submitassignment.model.AssignmentSubmissionUI
import com.branelor.app.submit_assignment.AssignmentUI
import com.branelor.meridiantx.R
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.collect
import kotlinx.coroutines.launch

class SubmitAssignmentViewModel(
    val application: Application,
    val submitAssignmentRepository: AssignmentRepository,
    val mapper: AssignmentNavigator,
    val assignmentsRepository: AssignmentsRepository
) : BaseViewModel() {


    /**
     * Set only by updateSubmitEnabled.
     */
    private val _submitEnabledEvent = MutableLiveData<Boolean>()
    val submitEnabled : LiveData<Boolean> get() = _submitEnabledEvent

    private val _loadingState = MutableLiveData<Boolean>()
    val loading : LiveData<Boolean> get() = _loadingState

    private val _errorMessage = MutableLiveData<Int>()
    val errorMessage : LiveData<Int> = _errorMessage

    private val _successMessage = MutableLiveData<Int>()
    val successMessage : LiveData<Int> = _successMessage

    /**
     * Holds a default AssignmentUI until the first successful load.
     */
    private val _assignment = MutableStateFlow(AssignmentUI())
    val assignment : LiveData<AssignmentUI> = _assignment.asLiveData()

    private val _dialogState = MutableLiveData<Boolean>()
    val dialogState : LiveData<Boolean> get() = _dialogState

    private val _title = MutableStateFlow(application.getString(R.string.submit_assignment))
    val title: LiveData<String> = _title.asLiveData()


    private val _submitting = MutableLiveData(false)
    val submitting : LiveData<Boolean> get() = _submitting


    private val _status = MutableLiveData(SubmissionStatus.Pending)
    val status : LiveData<SubmissionStatus> get() = _status


    /**
     * Receives Closed from the nav icon and back actions.
     */
    private val _result = MutableLiveData<SubmitResult>()
    val result : LiveData<SubmitResult> get() = _result


    val responseText = MutableLiveData<String>()
    val commentText = MutableLiveData<String>()
    private val _attachments = MutableStateFlow(emptyList<Attachment>())

    val attachments: LiveData<List<Attachment>> = _attachments.asLiveData()


    /**
     * Baseline that updateSubmitEnabled compares against; replaced on load and on each submit.
     */
    var submission = AssignmentSubmissionUI()

    /** The attachments uploaded for this submission. */
    fun setAttachments(list: List<Attachment>) {
        // A copy is stored, so later changes to a caller's mutable list do not alter this state.
        _attachments.value = list.toList()
    }


    private val _questionMsg = MutableLiveData<AssignmentSubmissionQuestionMessage>()

    fun updateSubmitEnabled(){
        // True when the response, comment or attachments differ from the baseline, with null
        // inputs read as empty. For example, a baseline response "" and a null responseText
        // compare equal, but typing "a" enables submit.
        _submitEnabledEvent.value = submission.response != responseText.value ?: "" ||
            (_questionMsg.value?.message ?: "") != commentText.value ?: "" ||
            submission.attachments != attachments.value ?: emptyList<Attachment>()
    }

    fun toggleSubmitting(){
        // Flips the flag; it starts false, so the first call sets true.
        _submitting.value = _submitting.value?.not()
    }


    fun showError(message: Int) {
        // Loading is cleared first so the screen stops showing progress when the error appears.
        _loadingState.value = false
        _errorMessage.value = message
    }

    fun loadAssignment(assignmentId: String?) {
        viewModelScope.launch {
            assignmentsRepository.assignment(assignmentId).collect { result ->
                if (result is Resource.ResourceSuccess) {
                    _assignment.value = result.data
                    // A fresh submission with only the id also empties the response and
                    // attachments baseline.
                    submission = AssignmentSubmissionUI(result.data.submission.id)
                }
            }
        }
    }

    fun onSubmitClick() = submitForm()

    /**
     * Both unsubmit and cancel just flip the submitting flag.
     */
    fun onUnsubmitClick() = toggleSubmitting()

    fun onCancelClick() = toggleSubmitting()

    fun onNavIconClick() {
        _result.value = SubmitResult.Closed
    }

    fun onBackClick() = onNavIconClick()

    // Nothing the screen holds says what a tap on this icon should open.
    fun onTeacherClick() {}

    fun submitForm(){
        viewModelScope.launch {
            try {
                // The submission is rebuilt before mapping so the mapper sees the current text and
                // attachments, and it becomes the new baseline even if the submit fails.
                submission = AssignmentSubmissionUI(
                    submission.submissionId,
                    responseText.value ?: "",
                    _attachments.value
                )

                val newValue = mapper.toAssignmentSubmission(submission)
                submitAssignmentRepository.submitAssignment(newValue).collect { result ->
                    if(result is Resource.ResourceSuccess){
                        _successMessage.value = R.string.submit_assignment_success
                        _loadingState.value = false
                    }

                    if(result is Resource.Loading){
                        _loadingState.value = true
                    }

                    if(result is Resource.ResourceError){
                        // Throwing inside collect stops the collection and sends control to the
                        // catch below, which shows the error message.
                        throw IllegalStateException(Any().toString())
                    }
                }

            }catch (e: Exception){
                showError(R.string.submit_assignment_error)
            }
        }
    }


}
