/*
 * Holds the attachment dialog's state: the current user id, the attachment list, the current
 * attachment, upload progress, and success or error message ids. The user id follows
 * roomsInfoRepository's state flow for the whole life of the view model. showLoading raises the
 * upload flag, and either message method lowers it before posting its message.
 */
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

/** State and messages of the create*Attachment functions beside it. */
class AttachmentsViewModel(
    val attachmentsRepository: AttachmentsRepository,
    val attachmentMapper: AttachmentsUiDataMapper,
    roomsInfoRepository: RoomsInfoRepository
) : AttachmentsDialogViewModel() {

    /**
     * Written by the init collector each time the rooms info state changes.
     */
    val userId = MutableLiveData<String>()

    val attachments: LiveData<MutableList<Attachment>> = MutableLiveData(mutableListOf())
    val currentAttachment = MutableLiveData<Attachment>()

    /**
     * String resource ids posted by showSuccessMessage and showErrorMessage.
     */
    val successMessage = MutableLiveData<Int>()
    val errorMessage = MutableLiveData<Int>()

    init {
        // The collection runs in viewModelScope, so it stops when the view model is cleared.
        viewModelScope.launch {
            roomsInfoRepository.stateFlow.collect { userId.value = it.personId }
        }
    }

    /**
     * Video and audio extensions get a type built from the lowercased extension. For example,
     * clip.MP4 gives video/mp4 if mp4 is listed in videoExtensions. Other names fall back to the
     * JDK's guess from the name, which may be null.
     */
    fun fileType(fileName: String): String? {
        return when (val extension = File(fileName).extension.lowercase()) {
            in videoExtensions -> "video/$extension"
            in audioExtensions -> "audio/$extension"
            else -> URLConnection.guessContentTypeFromName(fileName)
        }
    }

    fun updateAttachments(list: MutableList<Attachment>?) {
        mutableAttachments.value = list
    }

    fun showLoading() {
        isUploading.value = true
    }

    fun showSuccessMessage(@StringRes message: Int) {
        isUploading.value = false
        successMessage.value = message
    }

    fun showErrorMessage(@StringRes message: Int) {
        isUploading.value = false
        errorMessage.value = message
    }
}
