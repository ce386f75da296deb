/*
 * Sends a message by storing it locally. If the view is still in CreatingThread, the first send
 * switches it to ExistingThread and sets the search query to the first participant's id. It then
 * builds a MessageEntity with a random id, a UTC timestamp and status 1, inserts it through the
 * repository and publishes the new id through the sent-message id state.
 */
package app.rooms.messagethread

import app.rooms.data.local.model.MessageEntity
import app.rooms.messagethread.MessageThreadViewModel.ThreadState.CreatingThread
import app.rooms.messagethread.MessageThreadViewModel.ThreadState.ExistingThread
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale
import java.util.TimeZone

internal suspend fun MessageThreadViewModel.sendMessageCoroutine(
    messageText: String
) {
    if (viewState.value == CreatingThread) {
        mutableViewState.value = ExistingThread
        val selectedThread = selectedThread.value
        val headParticipant = selectedThread?.participants?.firstOrNull()?.participantId
        // A thread with no participants, or no selected thread, sets the query to an empty string.
        mutableSearchQuery.value = headParticipant.orEmpty()
    }
    val messageId = RandomIds.nextRandomId()
    // Milliseconds take three digits, so 12:00:00.045 UTC formats as "...T12:00:00.045Z"; the
    // literal Z is correct only because the formatter's zone is set to UTC below.
    val utcNow = Calendar.getInstance(TimeZone.getTimeZone("UTC")).time
    val sdf =
        SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.getDefault())
    sdf.timeZone = TimeZone.getTimeZone("UTC")

    val timestamp = sdf.format(utcNow)
    val sender = this.currentPerson.toParticipant()
    val messageToSend = MessageEntity(
        messageId = messageId,
        threadId = selectedThread.value?.id.orEmpty(),
        timestamp = timestamp,
        sender = sender,
        status = 1,
        text = messageText
    )
    messageThreadRepository.insertMessage(messageToSend)
    mutableSentMessageId.value = messageId
}
