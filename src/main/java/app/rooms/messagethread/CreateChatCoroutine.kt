/*
 * Opens a chat with the given participants and hands the resulting thread to the view model. The
 * repository's create flow is collected, and a returned thread is mapped to a UI thread and passed
 * to createThread. An empty success or error code 5 switches to collecting
 * ParticipantsChatResource for the same class and participants. Any other error, and any error
 * from that lookup, raises the snackbar event.
 */
package app.rooms.messagethread

import app.common.event.Event
import app.common.resource.Resource
import com.branelor.rooms.message_thread.repository.ParticipantsChatResource
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.collect

class CreateChatCoroutine(val viewModel: MessageThreadViewModel, val participantIds: List<String>) {
    suspend operator fun invoke(chatScope: CoroutineScope) {
        // The class and client ids are read from the current flow values when invoke runs.
        // Emissions that are neither success nor error are ignored.
        viewModel.messageThreadRepository.createChat(viewModel.classesRepository.profileFlow.value.classId, viewModel.roomsInfoRepository.stateFlow.value.clientId, participantIds).collect {
            if (it is Resource.ResourceSuccess) {
                val chatThread = it.data
                if (chatThread != null) {
                    val selectedThread = viewModel.mapper.toThreadUi(chatThread)
                    viewModel.createThread(selectedThread)
                } else {
                    // No chat came back: look the chat up by class and participants
                    ParticipantsChatResource(viewModel.messageThreadRepository, viewModel.classesRepository.profileFlow.value.classId, participantIds).chat.collect { result ->
                        if (result is Resource.ResourceSuccess) {
                            viewModel.createThread(viewModel.mapper.toThreadUi(result.data.chatThread))
                        }

                        if (result is Resource.ResourceError) {
                            // A new Event is posted for each failed lookup emission.
                            viewModel.mutableSnackbar.value = Event(true)
                        }
                    }
                }
            }

            if (it is Resource.ResourceError) {
                // Error code 5 falls back to the lookup by class and participants
                if (it.code == 5) {
                    ParticipantsChatResource(viewModel.messageThreadRepository, viewModel.classesRepository.profileFlow.value.classId, participantIds).chat.collect { result ->
                        if (result is Resource.ResourceSuccess) {
                            viewModel.createThread(viewModel.mapper.toThreadUi(result.data.chatThread))
                        }

                        if (result is Resource.ResourceError) {
                            viewModel.mutableSnackbar.value = Event(true)
                        }
                    }
                } else {
                    // Any error code other than 5 skips the lookup and only raises the snackbar.
                    viewModel.mutableSnackbar.value = Event(true)
                }
            }
        }
    }
}
