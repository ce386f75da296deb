/*
 * Background work that looks up one stored message by the id in its input data and sends it
 * through the thread repository.
 */
package app.rooms.messagethread

import android.content.Context
import androidx.work.CoroutineWorker
import androidx.work.WorkerParameters
import com.branelor.app.application.MeridianApplication
import com.branelor.rooms.message_thread.provider.SocketNotFoundException

/** Sends one stored message on its thread's socket; with none open the message is marked unsent (status 2). */
class SendMessageWorker(context: Context, params: WorkerParameters) : CoroutineWorker(context, params) {
    override suspend fun doWork(): Result {
        val repository = (applicationContext as MeridianApplication).messageThreadRepository
        // A missing id becomes empty; an unknown id fails the work without sending.
        val message = repository.getMessageById(inputData.getString(MESSAGE_ID).orEmpty()) ?: return Result.failure()
        return try {
            repository.sendMessageToSocket(message)
            Result.success()
        } catch (e: SocketNotFoundException) {
            repository.cacheMessage(message.copy(status = 2))
            // Failure rather than retry, so WorkManager does not rerun it by itself.
            Result.failure()
        }
    }

    companion object {
        const val MESSAGE_ID = "messageId"
    }
}
