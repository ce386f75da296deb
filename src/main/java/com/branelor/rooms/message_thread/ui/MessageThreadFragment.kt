/*
 * Drives the message thread screen from the view model's LiveData. An incoming "thread" argument
 * is loaded only while no thread is selected yet. Picking a participant moves the state to
 * CreatingThread and launches CreateChatCoroutine. Each thread that selectedThread emits opens a
 * socket and is recorded in connectedThreads, and onDestroyView sends one DISCONNECTION_SENT
 * message per record. Every message id published on sentMessageId becomes a SendMessageWorker job
 * whose result is observed for the life of the view.
 */
package com.branelor.rooms.message_thread.ui

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import androidx.core.view.isVisible
import androidx.core.widget.doAfterTextChanged
import androidx.fragment.app.Fragment
import androidx.fragment.app.viewModels
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.viewModelScope
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.work.OneTimeWorkRequestBuilder
import androidx.work.WorkManager
import androidx.work.workDataOf
import app.rooms.messagethread.ClearableTextInput
import app.rooms.messagethread.CreateChatCoroutine
import app.rooms.messagethread.MessageFailedBottomSheet
import app.rooms.messagethread.MessageThreadFragmentArgs
import app.rooms.messagethread.MessageThreadViewModel
import app.rooms.messagethread.MessageThreadViewModel.ThreadState
import app.rooms.messagethread.NewThreadChipListener
import app.rooms.messagethread.SendMessageWorker
import app.rooms.messagethread.WorkResultObserver
import app.rooms.messagethread.databinding.FragmentMessageThreadBinding
import app.rooms.messagethread.deleteMessageCoroutine
import app.rooms.messagethread.sendMessageCoroutine
import app.rooms.thread.ui.adapters.MessageThreadAdapter
import com.branelor.meridiantx.R
import com.branelor.rooms.message_thread.ui.items.Message
import com.branelor.rooms.message_thread.ui.items.ParticipantUI
import com.google.android.material.chip.Chip
import com.google.android.material.snackbar.Snackbar
import core.base.InjectableFragment
import kotlinx.coroutines.launch

/** The message thread screen: pick a participant to start a chat, or open one with the "thread" argument. */
class MessageThreadFragment : Fragment(), InjectableFragment {
    /**
     * Must be set before viewModel is first read, because the viewModels delegate reads it lazily
     * on first access.
     */
    override lateinit var viewModelFactory: ViewModelProvider.Factory
    val viewModel: MessageThreadViewModel by viewModels { viewModelFactory }
    /**
     * Non-null only between onCreateView and onDestroyView; bindingOf uses !!, so a call outside
     * that window throws.
     */
    private var binding: FragmentMessageThreadBinding? = null
    /** The thread of each connectSocket this view made. */
    private val connectedThreads = mutableListOf<String>()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        FragmentMessageThreadBinding.inflate(inflater, container, false).also { binding = it }.root

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // The local binding shadows the field, so every lambda below captures this view's binding.
        val binding = bindingOf(this)
        val thread = arguments?.let { MessageThreadFragmentArgs.fromBundle(it).thread }
        // When the view is recreated and the view model already has a selected thread, the thread
        // is not created a second time.
        if (thread != null && viewModel.selectedThread.value == null) {
            viewModel.mutableViewState.value = ThreadState.ExistingThread
            viewModel.createThread(thread)
        }

        // The adapter lists names in the same order as viewModel.participants, so a click position
        // indexes both lists.
        val participants = ArrayAdapter<String>(requireContext(), android.R.layout.simple_list_item_1)
        binding.participantsList.adapter = participants
        viewModel.participants.observe(viewLifecycleOwner) { list ->
            participants.clear()
            // A null list clears the names; each entry shows as "first last", for example "Ana
            // Ruiz".
            participants.addAll(list.orEmpty().map { "${it.firstName} ${it.lastName}" })
        }
        binding.participantsList.setOnItemClickListener { _, _, position, _ ->
            viewModel.participants.value?.getOrNull(position)?.let { pickParticipant(it) }
        }
        binding.searchInput.doAfterTextChanged { viewModel.mutableFilterQuery.value = it?.toString().orEmpty() }
        viewModel.searchQuery.observe(viewLifecycleOwner) {
            // setText runs only when the text differs; otherwise doAfterTextChanged would write
            // the query again and move the cursor.
            if (it != binding.searchInput.text?.toString()) binding.searchInput.setText(it)
        }
        viewModel.selectedParticipant.observe(viewLifecycleOwner) { participant ->
            binding.chipGroup.removeAllViews()
            if (participant != null) {
                val name = "${participant.firstName} ${participant.lastName}"
                val chip = Chip(requireContext()).apply { text = name; isCloseIconVisible = true }
                chip.setOnCloseIconClickListener(NewThreadChipListener(this, name, chip))
                binding.chipGroup.addView(chip)
            }
        }
        viewModel.isNewThread.observe(viewLifecycleOwner) { binding.searchLayout.isVisible = it }
        // Only NewThread shows the participant picker; every other state shows the messages and
        // the input.
        viewModel.viewState.observe(viewLifecycleOwner) { state ->
            binding.participantsList.isVisible = state == ThreadState.NewThread
            binding.messagesList.isVisible = state != ThreadState.NewThread
            binding.messageInputLayout.isVisible = state != ThreadState.NewThread
        }

        val adapter = MessageThreadAdapter(viewModel)
        // reverseLayout draws item 0 of the submitted list at the bottom.
        binding.messagesList.layoutManager = LinearLayoutManager(requireContext()).apply { reverseLayout = true }
        binding.messagesList.adapter = adapter
        viewModel.messagesPaged.observe(viewLifecycleOwner) { adapter.submitList(it) }
        viewModel.selectedThread.observe(viewLifecycleOwner) {
            // A new view observer receives the current thread again, so each view connects once
            // more and records it; onDestroyView then releases exactly those records.
            connectedThreads += it.id
            viewModel.messageThreadRepository.connectSocket(it.id)
        }
        ClearableTextInput(binding.messageInputLayout) { text ->
            if (text.isNotBlank()) viewModel.viewModelScope.launch { viewModel.sendMessageCoroutine(text) }
        }
        viewModel.sentMessageId.observe(viewLifecycleOwner, MessageWorkListener(this))
        viewModel.messageEvent.observe(viewLifecycleOwner) { event ->
            event.getContentIfNotHandled()?.let { showMessageFailed(it) }
        }
        viewModel.snackbarEvent.observe(viewLifecycleOwner) { event ->
            event.getContentIfNotHandled()?.let { Snackbar.make(view, R.string.thread_create_error, Snackbar.LENGTH_LONG).show() }
        }
        viewModel.loadingEvent.observe(viewLifecycleOwner) { event ->
            event.getContentIfNotHandled()?.let { Snackbar.make(view, R.string.thread_send_error, Snackbar.LENGTH_LONG).show() }
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Leaving the thread releases each socket reference this view took.
        connectedThreads.forEach {
            // Each recorded thread id gets its own DISCONNECTION_SENT message, one for each
            // connectSocket call.
            viewModel.messageThreadRepository.handleSocketMessage(
                chat.thread.model.Message(chatThreadId = it, status = chat.thread.model.Message.MessageStatus.DISCONNECTION_SENT)
            )
        }
        // Cleared so the next view counts its own connections from zero.
        connectedThreads.clear()
        // Drops the binding so the destroyed view hierarchy is not held.
        binding = null
    }

    private fun pickParticipant(participant: ParticipantUI) {
        // Participant and state are set before creation is launched, so observers see
        // CreatingThread first.
        viewModel.mutableSelectedParticipant.value = participant
        viewModel.mutableViewState.value = ThreadState.CreatingThread
        // CreateChatCoroutine is invoked with the launched coroutine's scope and a one-id
        // participant list.
        viewModel.viewModelScope.launch { CreateChatCoroutine(viewModel, listOf(participant.participantId))(this) }
    }

    private fun showMessageFailed(message: Message) {
        MessageFailedBottomSheet().apply {
            onResendMessageSelected = { viewModel.resendMessage(message) }
            // Deleting runs in viewModelScope so it is not cut short when the sheet or view goes
            // away.
            onDeleteMessageSelected = { viewModel.viewModelScope.launch { viewModel.deleteMessageCoroutine(message) } }
        }.show(childFragmentManager, MessageFailedBottomSheet::class.java.name)
    }

    /** Sends each message the view model publishes on the socket through WorkManager, watching the result. */
    class MessageWorkListener(val fragment: MessageThreadFragment) : Observer<String> {
        /**
         * Each message id gets its own one-time request carrying the id under
         * SendMessageWorker.MESSAGE_ID.
         */
        override fun onChanged(value: String) {
            val request = OneTimeWorkRequestBuilder<SendMessageWorker>()
                .setInputData(workDataOf(SendMessageWorker.MESSAGE_ID to value))
                .build()
            val workManager = WorkManager.getInstance(fragment.requireContext())
            workManager.enqueue(request)
            // The work info is observed with the view's lifecycle, so observation stops when the
            // view is destroyed while the work keeps running.
            workManager.getWorkInfoByIdLiveData(request.id).observe(fragment.viewLifecycleOwner, WorkResultObserver(this))
        }
    }

    companion object {
        /**
         * Throws a NullPointerException if called before onCreateView or after onDestroyView.
         */
        fun bindingOf(fragment: MessageThreadFragment): FragmentMessageThreadBinding = fragment.binding!!
    }
}
