/*
 * Material alert with a title, a message and an OK button that runs a caller-given action. Use the
 * companion show: it puts both string resource ids into the arguments and sets the action before
 * showing.
 */
package app.core.base

import android.app.Dialog
import android.os.Bundle
import androidx.annotation.StringRes
import androidx.core.os.bundleOf
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentManager
import com.google.android.material.dialog.MaterialAlertDialogBuilder

class MessageDialog : DialogFragment() {

    private var onAction: () -> Unit = {}

    /**
     * requireArguments throws when no arguments were set, so create the dialog through show.
     */
    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog =
        MaterialAlertDialogBuilder(requireContext())
            .setTitle(requireArguments().getInt("title"))
            .setMessage(requireArguments().getInt("message"))
            .setPositiveButton(android.R.string.ok) { _, _ -> onAction() }
            .create()

    companion object {
        fun show(fm: FragmentManager, @StringRes title: Int, @StringRes message: Int, onAction: () -> Unit) {
            MessageDialog().apply {
                arguments = bundleOf("title" to title, "message" to message)
                this.onAction = onAction
            }.show(fm, "MessageDialog")
        }
    }
}
