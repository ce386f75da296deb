/*
 * Handles taps on a sent message row and chooses what to do by message status. Status 2 passes the
 * message to the view model's unsent-message handler. Status 3 reveals the timestamp with a bounds
 * animation and hides it again after three seconds in the view model's scope.
 */
package app.rooms.thread.ui.adapters

import android.transition.ChangeBounds
import android.transition.TransitionManager
import android.view.View
import android.view.ViewGroup
import androidx.core.view.isVisible
import androidx.lifecycle.viewModelScope
import com.branelor.rooms.message_thread.ui.items.Message
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

internal class MessageClickListener(
    private val holder: MessageThreadAdapter.SentMessageViewHolder,
    private val message: Message
) : View.OnClickListener {
    override fun onClick(v: View?) {
        // Any other status, such as 1 from a fresh send, does nothing.
        when (message.status) {
            2 -> {
                holder.adapter.viewModel.onUnsentMessageClicked(message)
            }
            3 -> {
                val timestampView = holder.binding.timestamp
                val visible = timestampView.isVisible
                val unsent = message.status == 2
                // A tap while the timestamp is already showing does nothing, so repeated taps do
                // not start extra hide timers.
                if (!unsent && !visible) {
                    TransitionManager.beginDelayedTransition(
                        holder.binding.root as ViewGroup,
                        ChangeBounds()
                    )
                    timestampView.isVisible = true
                    holder.binding.executePendingBindings()
                    // Hide the timestamp again after three seconds
                    holder.adapter.viewModel.viewModelScope.launch {
                        delay(3000L)
                        holder.binding.timestamp.isVisible = false
                    }
                }
            }
        }

    }
}
