package stubs.server

import com.google.gson.JsonObject

/**
 * Stands in for the rooms service's chat API: the people of a class a teacher can write to, chat threads (create,
 * look up by class and participants, find, attach messages, mark read) and the paged messages of a
 * thread. New messages arrive over ChatSocket. Thread lookups that find nothing answer
 * {"code":5,"message":...}.
 */

const val MESSAGE_PAGE_SIZE = 20
const val CODE_THREAD_NOT_FOUND = 5

fun StubServer.participantJson(p: StubState.Person) = linkedMapOf(
    "id" to p.id, "firstName" to p.firstName, "lastName" to p.lastName, "email" to p.email,
    "avatarUrl" to p.avatarUrl, "type" to p.type
)

fun StubServer.messageJson(m: StubState.Message) = linkedMapOf(
    "id" to m.id, "messageId" to m.id, "chatThreadId" to m.chatThreadId, "createdAt" to m.createdAt,
    "createdBy" to participantJson(m.createdBy), "content" to m.content,
    "attachments" to m.attachmentIds.mapNotNull { state.attachments[it] }.map {
        linkedMapOf("id" to it.id, "altText" to it.altText, "fileName" to it.fileName, "mimeType" to it.mimeType,
            "url" to url("/media/uploads/${it.id}"))
    },
    "readReceipts" to emptyList<Any>()
)

fun StubServer.threadJson(t: StubState.ChatThread) = linkedMapOf(
    "id" to t.id, "termId" to t.termId, "classId" to t.classId, "channel" to t.channel, "title" to t.title,
    "attachmentCount" to t.messages.sumOf { it.attachmentIds.size }.toString(),
    "lastMessageSent" to t.messages.lastOrNull()?.let { messageJson(it) },
    "participants" to t.participants.map { participantJson(it) },
    "unreadMessages" to (t.messages.isNotEmpty() && state.me.id !in t.readers)
)

private fun StubServer.notFound() =
    json(mapOf("code" to CODE_THREAD_NOT_FOUND, "message" to "chat thread not found"), 404)

private fun JsonObject.strings(key: String) = getAsJsonArray(key)?.map { it.asString }.orEmpty()
private fun JsonObject.string(key: String) = get(key)?.takeIf { it.isJsonPrimitive }?.asString

/** The thread of a class whose participants other than the teacher are exactly [participantIds]. */
private fun StubServer.threadOf(classId: String, participantIds: Collection<String>) =
    state.threads.firstOrNull { t ->
        t.classId == classId && t.participants.map { it.id }.toSet() - state.me.id == participantIds.toSet() - state.me.id
    }

fun StubServer.chatRoutes() {
    // The people of a class a teacher can write to: students (primary) and guardians (secondary).
    route("GET", "/rooms/classes/([^/]+)/participants") { req, m ->
        signedIn(req) {
            val roomsClass = state.classById(m.groupValues[1]) ?: return@signedIn error(404, "Unknown class")
            json(mapOf("primary" to roomsClass.primary.map { participantJson(it) }, "secondary" to roomsClass.secondary.map { participantJson(it) }))
        }
    }

    // Messages newest first, MESSAGE_PAGE_SIZE a page; the page token is the page number, "" after the last.
    route("GET", "/rooms/chat_threads/([^/]+)/messages") { req, m ->
        signedIn(req) {
            val thread = state.thread(m.groupValues[1]) ?: return@signedIn notFound()
            val pages = thread.messages.reversed().chunked(MESSAGE_PAGE_SIZE)
            val page = req.requestUrl?.queryParameter("pageToken")?.toIntOrNull()?.coerceAtLeast(1) ?: 1
            json(
                linkedMapOf(
                    "messages" to (pages.getOrNull(page - 1) ?: emptyList()).map { messageJson(it) },
                    "nextPageToken" to if (page < pages.size) (page + 1).toString() else "",
                    "previousPageToken" to if (page > 1) (page - 1).toString() else "",
                    "pagination" to mapOf("totalCount" to thread.messages.size.toString(), "totalPages" to pages.size.toString())
                )
            )
        }
    }

    // A new thread in a class with the teacher and the chosen people; one that exists already is code 5.
    route("POST", "/rooms/chat_threads") { req, _ ->
        signedIn(req) {
            val body = bodyJson(req)
            val roomsClass = state.classById(body.string("classId")) ?: return@signedIn error(404, "Unknown class")
            if (body.string("clientId") != state.account.clientId) return@signedIn error(404, "Unknown client")
            val members = (roomsClass.primary + roomsClass.secondary).associateBy { it.id }
            val ids = body.strings("participantIds").distinct()
            if (ids.isEmpty() || ids.any { it !in members }) return@signedIn error(422, "Unknown participant")
            if (threadOf(roomsClass.id, ids) != null) {
                return@signedIn json(mapOf("code" to CODE_THREAD_NOT_FOUND, "message" to "chat thread already exists"), 409)
            }
            val people = ids.map { members.getValue(it) }
            val thread = StubState.ChatThread(
                state.nextId("thread"), roomsClass.id, roomsClass.termId, people.joinToString(", ") { it.fullName },
                "ChatThreadChannel", listOf(state.me) + people
            )
            state.threads += thread
            json(threadJson(thread), 201)
        }
    }

    // The thread of a class and participant set, with its messages.
    route("GET", "/rooms/chat_threads") { req, _ ->
        signedIn(req) {
            val url = req.requestUrl!!
            val thread = threadOf(url.queryParameter("classId").orEmpty(), url.queryParameterValues("participantIds").filterNotNull())
                ?: return@signedIn notFound()
            json(mapOf("chatThread" to threadJson(thread), "messages" to thread.messages.map { messageJson(it) }))
        }
    }

    // By thread id, else the thread holding the message.
    route("POST", "/rooms/chat_threads/find") { req, _ ->
        signedIn(req) {
            val body = bodyJson(req)
            val thread = state.thread(body.string("threadId"))
                ?: state.threads.firstOrNull { t -> t.messages.any { it.id == body.string("messageId") } }
                ?: return@signedIn notFound()
            json(threadJson(thread))
        }
    }

    // The thread with those of its messages named by id.
    route("POST", "/rooms/chat_threads/attach") { req, _ ->
        signedIn(req) {
            val body = bodyJson(req)
            val thread = state.thread(body.string("threadId")) ?: return@signedIn notFound()
            val ids = body.strings("messageIds").toSet()
            json(mapOf("chatThread" to threadJson(thread), "messages" to thread.messages.filter { it.id in ids }.map { messageJson(it) }))
        }
    }

    // The person has read the thread.
    route("PUT", "/rooms/chat_threads/([^/]+)/recipient") { req, m ->
        signedIn(req) {
            val thread = state.thread(m.groupValues[1]) ?: return@signedIn notFound()
            val personId = req.requestUrl?.queryParameter("personId")
            if (thread.participants.none { it.id == personId }) return@signedIn error(422, "Not a participant")
            thread.readers += personId!!
            json(emptyMap<String, Any>())
        }
    }
}
