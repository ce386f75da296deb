/*
 * Runs one find-thread request as a cold flow that emits exactly one Resource: either a success
 * holding the mapped thread body, or an error built from the message and code fields of the error
 * body.
 */
package app.data.chat

import app.common.resource.Resource
import app.data.api.model.FindMessageRequest
import chat.thread.model.ChatThread
import com.google.gson.Gson
import com.google.gson.JsonObject
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flow

fun findMessageThread(
    repository: MessageThreadRepository,
    threadId: String,
    messageId: String,
    participantIds: List<String>,
): Flow<Resource<ChatThread>> = flow {
    val response = repository.api.findMessageThread(FindMessageRequest(threadId, messageId, participantIds))
    if (response.isSuccessful) {
        val chatThread = repository.mapper.toChatThread(response.body())
        emit(Resource.ResourceSuccess(chatThread))
    } else {
        response.errorBody()?.string().let {
            // The error body is parsed once for each field; for example, a body with message "Not
            // found" and code 404 emits ResourceError(null, "Not found", 404).
            val message = Gson().fromJson(it, JsonObject::class.java).get("message").asString
            val code = Gson().fromJson(it, JsonObject::class.java).get("code").asInt
            emit(Resource.ResourceError(null, message, code))
        }
    }
}
