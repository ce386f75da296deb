/*
 * Holds the dialog's attachment state in LiveData: the selected attachment, a list of attachments,
 * and upload and save flags. Only the selected attachment hides its mutable holder behind a
 * read-only type.
 */
package app.attachments.dialog

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import app.base.BaseViewModel

open class AttachmentsDialogViewModel : BaseViewModel() {

    private val mutableAttachment = MutableLiveData<Attachment>()
    val attachment: LiveData<Attachment> = mutableAttachment

    val mutableAttachments = MutableLiveData<List<Attachment>>()

    private val mutableIsUploading = MutableLiveData<Boolean>()
    private val mutableIsSaving = MutableLiveData<Boolean>()
    val isUploading = mutableIsUploading

    val isSaving = mutableIsSaving
}
