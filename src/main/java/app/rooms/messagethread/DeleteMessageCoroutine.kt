/*
 * Deletes a message through the repository only when its status is 2; any other status leaves it
 * in place.
 */
package app.rooms.messagethread

import com.branelor.rooms.message_thread.ui.items.Message

internal suspend fun MessageThreadViewModel.deleteMessageCoroutine(messageToDelete: Message) {
    if (messageToDelete.status == 2) {
        messageThreadRepository.deleteMessage(
            mapper.toMessageEntity(
                messageToDelete
            )
        )
    }
}
