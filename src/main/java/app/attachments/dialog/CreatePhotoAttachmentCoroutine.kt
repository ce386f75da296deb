package app.attachments.dialog

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import app.attachments.dialog.data.remote.model.AttachmentRequest
import com.branelor.meridiantx.R
import app.common.resource.Resource
import kotlinx.coroutines.flow.collect
import java.io.ByteArrayOutputStream
import java.io.File
import java.io.FileOutputStream
import java.io.InputStream

/**
 * Like the document flow, but the image is decoded and re-encoded before the upload.
 */
internal suspend fun AttachmentsViewModel.createPhotoAttachment(
    fileName: String,
    fileExtension: String?,
    inputStream: InputStream?,
    externalFilesDir: String?,
) {
    val attachmentRequest = AttachmentRequest(
        fileName,
        fileType(fileName),
        fileExtension
    )
    attachmentsRepository.createAttachment(
        userId.value ?: "",
        attachmentRequest
    ).collect {
        if (it is Resource.ResourceSuccess) {
            val attachment = attachmentMapper.toAttachment(it.data!!)
            var filePathSource: File? = null;
            if (inputStream != null) {
                // Reading the stream here consumes it; it is not closed in this function. An
                // image the decoder cannot read gives null.
                val realImage: Bitmap? = BitmapFactory.decodeStream(inputStream)
                // A null directory becomes an empty prefix, so the path starts at the separator.
                val photo = externalFilesDir ?: ""
                // Re-encode the picture as a JPEG file in the target directory
                try {
                    filePathSource = File(photo + File.separator + File(fileName).name)
                    filePathSource.createNewFile()
                    val bos = ByteArrayOutputStream()
                    // Quality 100 re-encodes as JPEG whatever the source format, keeping the
                    // original file name.
                    check(realImage?.compress(Bitmap.CompressFormat.JPEG, 100, bos) == true) { "Unreadable image" }
                    val bitmapdata = bos.toByteArray()
                    val fos = FileOutputStream(filePathSource)
                    fos.use {
                        fos.write(bitmapdata)
                        fos.flush()
                    }
                } catch (e: Exception) {
                    // An unreadable image or a write failure uploads nothing and shows the error.
                    e.printStackTrace()
                    filePathSource = null
                    showErrorMessage(R.string.error_message)
                }
            }
            // Stays null when no input stream was given (no upload, no message) or the re-encoding
            // failed.
            if (filePathSource != null) {
                attachmentsRepository.uploadAttachment(
                    attachment.presigned_url,
                    filePathSource,
                    fileType(fileName)
                ).collect { uploadAttachment ->
                    if (uploadAttachment is Resource.ResourceSuccess) {
                        attachments.value?.add(attachment)
                        currentAttachment.value = attachment
                        updateAttachments(attachments.value)
                        showSuccessMessage(R.string.success_message)
                    }
                    if (uploadAttachment is Resource.ResourceError) showErrorMessage(R.string.error_message)
                    if (uploadAttachment is Resource.Loading) showLoading()
                }
            }
        }
        if (it is Resource.ResourceError) showErrorMessage(R.string.error_message)
        if (it is Resource.Loading) showLoading()
    }
}
