/*
 * Shows a thread's messages with two row layouts, picked per item by comparing the sender id with
 * the current person's participant id. Rows are created by view type and given the view model.
 * Each bind then sets the message and a hidden timestamp; received rows also show an avatar only
 * when the sender differs from the row above. Sent rows get a new click listener on every bind,
 * which acts on message status. Received rows set one click handler at creation, which looks up
 * the current item and reveals its timestamp for three seconds.
 */
package app.rooms.thread.ui.adapters

import android.transition.ChangeBounds
import android.transition.TransitionManager
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.core.view.isInvisible
import androidx.core.view.isVisible
import androidx.lifecycle.viewModelScope
import androidx.recyclerview.widget.DiffUtil
import app.common.adapters.BaseListAdapter
import app.common.adapters.BaseViewHolder
import app.rooms.messagethread.MessageThreadViewModel
import app.ui.message.item.ReceivedMessageListItemBinding
import app.rooms.messagethread.databinding.SentMessageListItemBinding
import com.branelor.rooms.message_thread.ui.items.Message
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlin.math.max

internal class MessageThreadAdapter(
    val viewModel: MessageThreadViewModel
) : BaseListAdapter<Message, BaseViewHolder>(
    DIFF_CALLBACK
) {
    companion object {
        /**
         * One callback instance is shared by every adapter because it holds no state.
         */
        private val DIFF_CALLBACK: MessageDiffCallback =
            MessageDiffCallback()
    }

    class MessageDiffCallback : DiffUtil.ItemCallback<Message>() {
        /**
         * Items are matched by message id while contents are compared by full equality, so a
         * changed field, such as the status after sending, updates the row in place.
         */
        override fun areItemsTheSame(
            oldItem: Message,
            newItem: Message
        ): Boolean =
            oldItem.id == newItem.id

        override fun areContentsTheSame(
            oldItem: Message,
            newItem: Message
        ): Boolean =
            oldItem == newItem
    }

    // View type 1 is a message sent by the current person, 0 a received one
    override fun getItemViewType(position: Int): Int {
        // A position with no item throws instead of falling back to a default type.
        val message = getItem(position) ?: throw IllegalStateException()
        return if (message.createdBy.id ==
            viewModel.currentPerson.participantId) 1 else 0
    }

    override fun onBindViewHolder(holder: BaseViewHolder, position: Int) {
        when (holder) {
            is MessageViewHolder -> {
                val message = getItem(position) ?: return
                holder.binding.message = message
                // Hiding the timestamp on every bind resets a recycled row that was left showing
                // it.
                holder.binding.timestamp.isVisible = false
                // The avatar is shown only on the first of consecutive messages by the same sender
                if (holder.bindingAdapterPosition >= 1) {
                    // For example, if rows 3 and 4 share a sender, row 4's avatar becomes
                    // invisible but keeps its space, so the bubbles stay aligned.
                    holder.binding.ivAvatar.isInvisible =
                        getItem(max(0, holder.bindingAdapterPosition - 1))?.createdBy?.id == message.createdBy.id
                } else {
                    holder.binding.ivAvatar.isVisible = true
                }
            }
            is SentMessageViewHolder -> {
                val message = getItem(position) ?: return
                holder.binding.message = message
                holder.binding.timestamp.isVisible = false
                // The listener captures this exact message, so it is replaced on each bind to
                // match the row's current item.
                holder.binding.messageContainer.setOnClickListener(
                    MessageClickListener(holder, message)
                )
            }
        }
    }

    override fun onCreateViewHolder(
        parent: ViewGroup,
        viewType: Int
    ): BaseViewHolder {
        // Only types 0 and 1 are handled, matching the two values getItemViewType returns;
        // anything else throws.
        return when (viewType) {
            0 -> {
                val binding =
                    ReceivedMessageListItemBinding.inflate(
                        LayoutInflater.from(
                            parent.context
                        ),
                        parent,
                        false
                    )
                binding.viewModel = viewModel
                MessageViewHolder(binding)
            }
            1 -> {
                val binding =
                    SentMessageListItemBinding.inflate(
                        LayoutInflater.from(
                            parent.context
                        ),
                        parent,
                        false
                    )
                binding.viewModel = viewModel
                SentMessageViewHolder(binding)
            }
            else -> throw IllegalStateException()
        }

    }

    inner class SentMessageViewHolder(
        val binding: SentMessageListItemBinding
    ) : BaseViewHolder(binding) {
        /**
         * Exposes the outer adapter so MessageClickListener can reach its view model.
         */
        val adapter = this@MessageThreadAdapter
    }


    inner class MessageViewHolder(
        val binding: ReceivedMessageListItemBinding
    ) : BaseViewHolder(binding) {
        init {
            binding.messageContainer.setOnClickListener {
                // The item is read at click time from the holder's current position, so a handler
                // set once in init still follows recycling.
                val message = getItem(bindingAdapterPosition)
                if (message != null) {
                    val timestampView = binding.timestamp
                    val visible = timestampView.isVisible
                    val unsent = message.status == 2
                    // Status 2 messages never show a timestamp, and a tap while it is already
                    // visible starts no second hide timer.
                    if (!unsent && !visible) {
                        TransitionManager.beginDelayedTransition(
                            binding.root as ViewGroup,
                            ChangeBounds()
                        )
                        timestampView.isVisible = true
                        binding.executePendingBindings()
                        // Hide the timestamp again after three seconds
                        viewModel.viewModelScope.launch {
                            delay(3000L)
                            binding.timestamp.isVisible = false
                        }
                    }
                }
            }
        }
    }
}
