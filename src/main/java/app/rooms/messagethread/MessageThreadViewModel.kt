/*
 * Holds the state of one message thread screen: the selected thread, paged messages, participants
 * and one-shot UI events. Selecting a thread through createThread sets selectedThread, which
 * rebuilds messagesResult, and messagesPaged then switches to that result's paged list.
 * Participants are loaded from ChatThreadsResource on construction and reach the screen only
 * through participantsMerged, filtered by ParticipantSearchObserver. Several mutable LiveData
 * fields are public so that CreateChatCoroutine and the observer can write them.
 */
package app.rooms.messagethread

import androidx.lifecycle.LiveData
import androidx.lifecycle.MediatorLiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.map
import androidx.lifecycle.switchMap
import androidx.lifecycle.viewModelScope
import androidx.paging.PagedList
import androidx.paging.toLiveData
import app.base.BaseViewModel
import app.common.event.Event
import com.branelor.base.paging.PagedResult
import app.common.resource.Resource
import com.schoolapp.classes.data.repository.ClassesRepository
import app.rooms.info.repository.RoomsInfoRepository
import app.data.chat.ChatThreadsResource
import app.data.chat.MessageThreadRepository
import com.branelor.rooms.message_thread.ui.items.Message
import com.branelor.rooms.message_thread.ui.items.ParticipantUI
import com.branelor.rooms.message_thread.ui.models.ThreadUI
import app.ui.message.factory.ChatController
import com.branelor.rooms.message_thread.ui.paging.MessageBoundaryCallback
import com.branelor.rooms.message_thread.ui.paging.MessagesDataSourceFactory
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.collect
import kotlinx.coroutines.launch

class MessageThreadViewModel(
    val messageThreadRepository: MessageThreadRepository,
    val mapper: ThreadUiMapper,
    val dataSource: ChatController,
    val classesRepository: ClassesRepository,
    val roomsInfoRepository: RoomsInfoRepository
) :
    BaseViewModel() {
    val selectedThread = MutableLiveData<ThreadUI>()
    /**
     * Read once when the view model is built, whereas createThread reads the state flow afresh on
     * each call.
     */
    val currentPerson = roomsInfoRepository.stateFlow.value
    val mutableViewState = MutableLiveData(ThreadState.NewThread)

    val viewState: LiveData<ThreadState> = mutableViewState

    /**
     * True for NewThread and CreatingThread and false only for ExistingThread. It starts true
     * because the state starts as NewThread.
     */
    val isNewThread: LiveData<Boolean> = mutableViewState.map { state ->
        state == ThreadState.NewThread || state == ThreadState.CreatingThread
    }
    val mutableSearchQuery = MutableLiveData("")
    val searchQuery: LiveData<String> = mutableSearchQuery

    private val mutableRefresh = MutableLiveData<Any>()
    val refresh: LiveData<Any> = mutableRefresh

    val mutableLoadingEvent = MutableLiveData<Event<Boolean>>()
    val loadingEvent: LiveData<Event<Boolean>> = mutableLoadingEvent

    private val mutableMessageEvent = MutableLiveData<Event<Message>>()
    val messageEvent: LiveData<Event<Message>> = mutableMessageEvent

    /**
     * Each new selected thread gets its own boundary callback and data source keyed by its id.
     */
    val messagesResult: LiveData<PagedResult<Message>> = selectedThread.map {
        val threadId = it.id
        val boundaryCallback = MessageBoundaryCallback(
            viewModelScope,
            dataSource.repository,
            threadId
        )

        val dataSourceFactory = dataSource.repository.getMessagesDataSource(threadId).map {
            dataSource.convertMessage(it)
        }

        // Pages hold 20 items, the first load asks for 60 (three pages), and prefetching starts
        // within 40 items of the edge.
        val pagedListConfig = PagedList.Config.Builder()
            .setPageSize(20)
            .setPrefetchDistance(40)
            .setInitialLoadSizeHint(60)
            .setEnablePlaceholders(false)
            .build()

        val builtPagedList = dataSourceFactory.toLiveData(
            pagedListConfig,
            boundaryCallback = boundaryCallback
        )

        // Only the paged list and the boundary callback's network state carry data. The other
        // arguments are a fresh empty LiveData, a factory wrapping the same list, and two no-op
        // lambdas.
        PagedResult<Message>(
            builtPagedList,
            boundaryCallback.networkState,
            MutableLiveData<Unit>(),
            MessagesDataSourceFactory(builtPagedList),
            {},
            {}
        )
    }
    val mutableSnackbar = MutableLiveData<Event<Boolean>>()
    val snackbarEvent: LiveData<Event<Boolean>> = mutableSnackbar

    val messagesPaged: LiveData<PagedList<Message>> = messagesResult.switchMap { it.pagedList }

    val mutableSentMessageId = MutableLiveData<String>()
    val sentMessageId: LiveData<String> = mutableSentMessageId

    val mutableFilterQuery = MutableLiveData<String>("")

    val mutableParticipants = MutableLiveData<List<ParticipantUI>>()
    val participantsMerged: MediatorLiveData<List<ParticipantUI>> = MediatorLiveData()

    val mutableSelectedParticipant = MutableLiveData<ParticipantUI>()

    val selectedParticipant: LiveData<ParticipantUI> = mutableSelectedParticipant
    val participants: LiveData<List<ParticipantUI>> = participantsMerged

    init {
        messagesResult.switchMap {
            it.networkState
        }
        // The filter source is attached only after the first participants list arrives, so a query
        // typed before then has no effect until participants load; re-attaching it filters each
        // later list once.
        participantsMerged.addSource(mutableParticipants) {
            participantsMerged.removeSource(mutableFilterQuery)
            participantsMerged.addSource(mutableFilterQuery, ParticipantSearchObserver(this))
        }
        viewModelScope.launch {
            ChatThreadsResource(messageThreadRepository).threads.collect {
                if (it is Resource.ResourceSuccess) {

                    // Each successful emission replaces the whole list, copying the id, names and
                    // avatar into ParticipantUI.
                    mutableParticipants.value = it.data.participants.map {
                        ParticipantUI(it.id, it.firstName, it.lastName, it.avatarUrl)
                    }
                }
            }
        }
    }

    fun resendMessage(message: Message) {
        viewModelScope.launch {
            // Copies the message with only the status field changed, set to 1, then caches it and
            // publishes its id.
            val messageToResend =
                Message(message.id, message.content, message.chatThreadId, 1, message.createdAt, message.createdBy, message.attachments, message.isLocal)
            val messageEntity = mapper.toMessageEntity(messageToResend)
            messageThreadRepository.cacheMessage(messageEntity)
            mutableSentMessageId.value = message.id
        }
    }

    /** An unsent message (status 2) was tapped: the screen offers to resend or delete it. */
    fun onUnsentMessageClicked(message: Message) {
        mutableMessageEvent.value = Event(message)
    }

    /**
     * Requires a non-null thread. The value is published first, which rebuilds messagesResult,
     * before the recipient update runs.
     */
    fun createThread(selectedThread: ThreadUI?) {
        this.selectedThread.value = selectedThread
        val threadId = selectedThread!!.id
        val personId = roomsInfoRepository.stateFlow.value.personId

        // Runs on the repository's own scope rather than viewModelScope, so clearing the view
        // model does not cancel it.
        messageThreadRepository.scope.launch(Dispatchers.IO) {
            messageThreadRepository.updateThreadRecipient(threadId, personId)
        }

    }

    enum class ThreadState {
        NewThread, CreatingThread, ExistingThread
    }

}
