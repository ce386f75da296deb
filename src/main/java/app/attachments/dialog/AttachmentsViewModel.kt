package app.attachments.dialog

import androidx.annotation.StringRes
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import app.attachments.dialog.data.AttachmentsRepository
import app.attachments.dialog.model.AttachmentsUiDataMapper
import app.rooms.info.repository.RoomsInfoRepository
import kotlinx.coroutines.launch
import java.io.File
import java.net.URLConnection

/**
 * Creates the signed-in person's attachments on the server and uploads their files; the
 * create*Attachment functions beside it do the work, this holds their state and messages.
 */
class AttachmentsViewModel(
    val attachmentsRepository: AttachmentsRepository,
    val attachmentMapper: AttachmentsUiDataMapper,
    roomsInfoRepository: RoomsInfoRepository
) : AttachmentsDialogViewModel() {

    private val _userId = MutableLiveData<String>()
    val userId: LiveData<String> = _userId

    val attachments: LiveData<MutableList<Attachment>> = MutableLiveData(mutableListOf())
    val currentAttachment = MutableLiveData<Attachment>()

    private val _successMessage = MutableLiveData<Int>()
    val successMessage: LiveData<Int> = _successMessage

    private val _errorMessage = MutableLiveData<Int>()
    val errorMessage: LiveData<Int> = _errorMessage

    init {
        viewModelScope.launch {
            roomsInfoRepository.stateFlow.collect { _userId.value = it.personId }
        }
    }

    /** The MIME type told by the file name's extension; null when it tells none. */
    fun fileType(fileName: String): String? {
        val extension = File(fileName).extension.lowercase()
        return when (extension) {
            in videoExtensions -> "video/$extension"
            in audioExtensions -> "audio/$extension"
            else -> URLConnection.guessContentTypeFromName(fileName)
        }
    }

    /** Publishes the list after an attachment was added to it in place. */
    fun updateAttachments(list: MutableList<Attachment>?) {
        mutableAttachments.value = list
    }

    fun showLoading() {
        isUploading.value = true
    }

    fun showSuccessMessage(@StringRes message: Int) {
        isUploading.value = false
        _successMessage.value = message
    }

    fun showErrorMessage(@StringRes message: Int) {
        isUploading.value = false
        _errorMessage.value = message
    }
}
