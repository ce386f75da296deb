package app.attachments.dialog

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import app.attachments.dialog.presentation.model.Attachment2
import app.attachments.base.BaseViewModel2

/**
 * Exposes read-only attachment state alongside the mutable upload and saving flags.
 */
class AttachmentsDialogViewModel : BaseViewModel2() {

    private val mutableAttachment = MutableLiveData<Attachment2>()
    val attachment: LiveData<Attachment2> = mutableAttachment

    val mutableAttachments = MutableLiveData<List<Attachment2>>()

    private val mutableIsUploading = MutableLiveData<Boolean>()
    private val mutableIsSaving = MutableLiveData<Boolean>()
    /**
     * Exposed as the mutable type, so observers can also write it.
     */
    val isUploading = mutableIsUploading

    val isSaving = mutableIsSaving
}
