/*
 * Turns the server's answer about a class's participant chat into a CreateChatThread. createCall
 * asks the API with classId and participantIds, and processResponse maps the thread and each
 * message DTO through the repository's mapper. processCache never returns null: it falls back to
 * an empty CreateChatThread().
 */
package com.branelor.rooms.message_thread.repository

import app.api.provider.base.NetworkBoundResource
import app.data.api.model.CreateChatThreadResponse
import app.data.chat.MessageThreadRepository
import chat.thread.model.CreateChatThread
import retrofit2.Response

/** Looks up the chat of a class with exactly these participants (used when creating it was refused). */
class ParticipantsChatResource(
    private val repository: MessageThreadRepository,
    private val classId: String,
    private val participantIds: List<String>,
) : NetworkBoundResource<CreateChatThreadResponse, CreateChatThread>() {
    val chat = threads

    override fun processResponse(response: CreateChatThreadResponse?): CreateChatThread {
        // A null response still reaches the mapper, as a null chat thread, and its messages become
        // an empty list.
        val chatThread = repository.mapper.toChatThread(response?.chatThread)
        val messages = response?.messages?.map { messageDto -> repository.mapper.fromMessageDto(messageDto) } ?: emptyList()
        return CreateChatThread(chatThread, messages)
    }

    override fun processCache(cache: CreateChatThread?): CreateChatThread = cache ?: CreateChatThread()

    /**
     * Asks for the chat of classId whose participants are exactly participantIds.
     */
    override suspend fun createCall(): Response<CreateChatThreadResponse> = repository.api.getParticipantsChat(classId, participantIds)

    /**
     * Fixed at false, whatever the cache holds.
     */
    override fun shouldFetch(): Boolean = false
}
