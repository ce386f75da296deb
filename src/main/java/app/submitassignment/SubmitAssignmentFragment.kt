/*
 * Wires the submit form to two view models. Adding an attachment takes two steps: a dialog picks
 * the kind, then the system content picker returns a Uri whose display name and stream go to the
 * attachments view model. That view model's list is copied into the submit view model, and any
 * change to response, comment, attachments or assignment makes it recompute whether submit is
 * enabled; any result closes the screen.
 */
package app.submitassignment

import android.net.Uri
import android.os.Bundle
import android.provider.OpenableColumns
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.activity.result.contract.ActivityResultContracts
import androidx.databinding.DataBindingUtil
import androidx.fragment.app.Fragment
import androidx.fragment.app.viewModels
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.viewModelScope
import app.attachments.dialog.AttachmentsViewModel
import app.attachments.dialog.createDocumentAttachment
import app.attachments.dialog.createPhotoAttachment
import app.attachments.dialog.createVideoAttachment
import app.common.util.externalDirectory
import app.common.util.showNotification
import app.submitassignment.databinding.SubmitAssignmentBindingBase
import com.branelor.meridiantx.R
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import core.base.InjectableFragment
import kotlinx.coroutines.launch
import java.io.File

/** The submit-assignment screen: the assignment named by the "assignmentId" argument, or the first one. */
class SubmitAssignmentFragment : Fragment(), InjectableFragment {

    /**
     * Must be assigned before either view model is first read, since both lazy delegates use it
     * then; an unset lateinit throws.
     */
    override lateinit var viewModelFactory: ViewModelProvider.Factory

    private val viewModel: SubmitAssignmentViewModel by viewModels { viewModelFactory }
    private val attachmentsViewModel: AttachmentsViewModel by viewModels { viewModelFactory }

    /** Which of document (0), photo (1) or video (2) the file picker was opened for. */
    private var attachmentKind = 0
    /**
     * Registered while the fragment is constructed, as the Activity Result API requires; a
     * cancelled pick returns null and adds nothing.
     */
    private val pickFile = registerForActivityResult(ActivityResultContracts.GetContent()) { uri ->
        uri?.let(::addAttachment)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Skipped when restoring saved state, so recreating the fragment does not load the
        // assignment again.
        if (savedInstanceState == null) viewModel.loadAssignment(arguments?.getString(ARG_ASSIGNMENT_ID))
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val binding = DataBindingUtil.inflate<SubmitAssignmentBindingBase>(
            inflater, R.layout.submit_assignment, container, false
        )
        binding.lifecycleOwner = viewLifecycleOwner
        binding.setViewModel(viewModel)
        val root = binding.root
        root.findViewById<View>(R.id.b_add_attach).setOnClickListener { chooseAttachmentKind() }
        // Success messages from both view models show as normal notifications and error messages
        // as error notifications.
        for ((messages, isError) in listOf(
            viewModel.successMessage to false, attachmentsViewModel.successMessage to false,
            viewModel.errorMessage to true, attachmentsViewModel.errorMessage to true
        )) messages.observe(viewLifecycleOwner) { root.showNotification(it, isErrorNotification = isError) }
        viewModel.result.observe(viewLifecycleOwner) { requireActivity().onBackPressed() }
        attachmentsViewModel.mutableAttachments.observe(viewLifecycleOwner) { viewModel.setAttachments(it.orEmpty()) }
        // Each observer also fires on attach if its LiveData already has a value, so the enabled
        // state is computed at start too.
        for (change in listOf(viewModel.responseText, viewModel.commentText, viewModel.attachments, viewModel.assignment)) {
            change.observe(viewLifecycleOwner) { viewModel.updateSubmitEnabled() }
        }
        viewModel.submitEnabled.observe(viewLifecycleOwner) { binding.submitButton.isEnabled = it }
        return root
    }

    private fun chooseAttachmentKind() {
        // The chosen index is both the attachment kind and the MIME_TYPES index, so both orders
        // must match these items.
        val kinds = arrayOf(R.string.attachment_document, R.string.attachment_photo, R.string.attachment_video)
        MaterialAlertDialogBuilder(requireContext())
            .setTitle(R.string.add_attachment)
            .setItems(kinds.map { getString(it) }.toTypedArray()) { _, which ->
                attachmentKind = which
                // The kind goes in a field because the picker's callback receives only the Uri.
                pickFile.launch(MIME_TYPES[which])
            }
            .show()
    }

    private fun addAttachment(uri: Uri) {
        val resolver = requireContext().contentResolver
        // Prefers the provider's display name, falls back to the Uri's last path segment, and adds
        // nothing if neither exists.
        val fileName = resolver.query(uri, arrayOf(OpenableColumns.DISPLAY_NAME), null, null, null)
            ?.use { if (it.moveToFirst()) it.getString(0) else null }
            ?: uri.lastPathSegment ?: return
        val directory = externalDirectory()
        attachmentsViewModel.viewModelScope.launch {
            // Kind 0 makes a document, 1 a photo whose extension comes from the name (photo.jpg
            // gives jpg), and any other a video from the name alone.
            when (attachmentKind) {
                0 -> attachmentsViewModel.createDocumentAttachment(fileName, resolver.openInputStream(uri), directory)
                1 -> attachmentsViewModel.createPhotoAttachment(
                    fileName, File(fileName).extension, resolver.openInputStream(uri), directory
                )
                else -> attachmentsViewModel.createVideoAttachment(fileName)
            }
        }
    }

    companion object {
        const val ARG_ASSIGNMENT_ID = "assignmentId"
        private val MIME_TYPES = arrayOf("*/*", "image/*", "video/*")
    }
}
