package app.core.base

import android.app.Dialog
import android.os.Bundle
import androidx.annotation.StringRes
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentManager
import com.google.android.material.dialog.MaterialAlertDialogBuilder

/** A dialog with a title, a message and one button; the button runs the action given to [show]. */
class MessageDialog : DialogFragment() {

    private var onAction: () -> Unit = {}

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog =
        MaterialAlertDialogBuilder(requireContext())
            .setTitle(requireArguments().getInt(TITLE))
            .setMessage(requireArguments().getInt(MESSAGE))
            .setPositiveButton(android.R.string.ok) { _, _ -> onAction() }
            .create()

    companion object {
        const val TAG = "MessageDialog"
        private const val TITLE = "title"
        private const val MESSAGE = "message"

        fun show(fm: FragmentManager, @StringRes title: Int, @StringRes message: Int, onAction: () -> Unit) {
            MessageDialog().apply {
                arguments = Bundle().apply {
                    putInt(TITLE, title)
                    putInt(MESSAGE, message)
                }
                this.onAction = onAction
            }.show(fm, TAG)
        }
    }
}
