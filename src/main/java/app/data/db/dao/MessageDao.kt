/*
 * Storage contract for chat messages: suspending inserts, deletes and lookups, a paging factory
 * for one thread, and a Flow of a thread's pending messages.
 */
package app.data.db.dao

import androidx.paging.DataSource
import app.data.db.entity.ChatMessageDto
import kotlinx.coroutines.flow.Flow

interface MessageDao {
    suspend fun insert(message: ChatMessageDto): Long

    suspend fun delete(message: ChatMessageDto)

    suspend fun deleteByThread(chatThreadId: String?)

    fun getMessagesPaged(chatThreadId: String): DataSource.Factory<Int, ChatMessageDto>

    suspend fun getMessageById(messageId: String?): ChatMessageDto?

    fun observePendingMessages(chatThreadId: String?): Flow<List<ChatMessageDto>>

    suspend fun insertAll(list: List<ChatMessageDto>)
}
