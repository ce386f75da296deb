/*
 * Handles a chip click by clearing the selected participant and switching the view model to the
 * new-thread state.
 */
package app.rooms.messagethread

import android.view.View
import com.branelor.rooms.message_thread.ui.MessageThreadFragment
import com.google.android.material.chip.Chip

class NewThreadChipListener(
    private val fragment: MessageThreadFragment, text: String, private val chip: Chip,
) : View.OnClickListener {
    override fun onClick(chip: View) {
        fragment.viewModel.apply {
            mutableSelectedParticipant.value = null
            mutableViewState.value = MessageThreadViewModel.ThreadState.NewThread
        }
        // Removes the constructor's chip, not the clicked view.
        MessageThreadFragment.bindingOf(fragment).chipGroup.removeView(this.chip)
    }
}
