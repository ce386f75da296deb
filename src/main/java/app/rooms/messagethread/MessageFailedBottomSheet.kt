/*
 * Bottom sheet with two actions for a failed message: each button calls its callback and then
 * closes the sheet. The owner must assign both callback properties before either button is tapped,
 * because they are lateinit and reading one that is unset throws.
 */
package app.rooms.messagethread

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import app.ui.message.item.MessageFailedBinding
import com.google.android.material.bottomsheet.BottomSheetDialogFragment

class MessageFailedBottomSheet : BottomSheetDialogFragment() {

    private lateinit var binding: MessageFailedBinding

    lateinit var onDeleteMessageSelected: () -> Unit
    lateinit var onResendMessageSelected: () -> Unit

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // Inflated with the fragment's own inflater and view rather than the passed-in ones
        binding = MessageFailedBinding.inflate(layoutInflater, view as ViewGroup?, false)
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {

        // The callback runs before dismiss, so it executes while the sheet is still attached.
        binding.resendButton.setOnClickListener{
            onResendMessageSelected()
            dismiss()
        }
        binding.deleteButton.setOnClickListener {
            onDeleteMessageSelected.invoke()
            dismiss()
        }
    }
}
