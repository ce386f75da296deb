package app.rooms.messagethread

import app.rooms.messagethread.model.Message

/**
 * Deletes only messages whose status is 2; any other status leaves the message untouched.
 */
internal suspend fun MessageThreadViewModel.deleteMessageCoroutine(messageToDelete: Message) {
    if (messageToDelete.status == 2) {
        messageThreadRepository.deleteMessage(
            messageMapper.toMessageEntity(
                messageToDelete
            )
        )
    }
}
