/*
 * Registers StubServer handlers for the rooms account, class, people and chat-thread endpoints,
 * each answering from StubServer.state and rendering JSON through the shared builders in this
 * file. Thread lookup goes through threadOf, which matches a class and a participant set with the
 * signed-in teacher removed, so the POST and GET chat_threads routes agree, and posting the same
 * people twice in a class gives 409 with code 5. The rooms list pages from 1 with 10 a page,
 * ordered by the last message's ISO timestamp. Messages are reversed and cut into pages of 20,
 * with page numbers as tokens. A thread reads as unread when it has messages and the teacher is
 * not in its readers, and PUT recipient adds a person id to that set.
 */
package stubs.server

/**
 * Stands in for the rooms service's account, class and chat API: who am I, class profiles, a class's
 * messages list (one room per chat thread), its people, chat threads and their paged messages.
 */

const val ROOMS_PAGE_SIZE = 10
const val MESSAGE_PAGE_SIZE = 20

/** A thread as a room of the messages list (snake_case keys; domain is the class id). */
fun StubServer.roomsInfoJson(thread: StubState.ChatThread) = linkedMapOf(
    "room_id" to thread.id, "name" to thread.title, "domain" to thread.classId, "description" to state.classById(thread.classId)?.name.orEmpty(),
    "membership" to "member", "number_of_visible_members" to thread.participants.size.toString(),
    "last_message" to thread.messages.lastOrNull()?.let { mapOf("text" to it.content, "created_at" to it.createdAt) },
    "members" to thread.participants.map {
        mapOf("id" to it.id, "first_name" to it.firstName, "last_name" to it.lastName, "person_id" to it.id, "info" to it.email)
    },
    "is_active" to true
)

fun participantJson(p: StubState.Person) = linkedMapOf(
    "id" to p.id, "firstName" to p.firstName, "lastName" to p.lastName, "email" to p.email, "avatarUrl" to "", "type" to p.type
)

fun StubServer.messageJson(m: StubState.Message) = linkedMapOf(
    "id" to m.id, "chatThreadId" to m.chatThreadId, "createdAt" to m.createdAt, "createdBy" to participantJson(m.createdBy),
    "content" to m.content,
    "attachments" to m.attachmentIds.mapNotNull { state.attachments[it] }.map {
        linkedMapOf("id" to it.id, "altText" to "", "fileName" to it.fileName, "mimeType" to it.mimeType, "url" to url("/media/uploads/${it.id}"))
    },
    "readReceipts" to emptyList<Any>()
)

private fun StubServer.threadJson(t: StubState.ChatThread) = linkedMapOf(
    "id" to t.id, "termId" to "term-1", "classId" to t.classId, "channel" to "ChatThreadChannel", "title" to t.title,
    "attachmentCount" to t.messages.sumOf { it.attachmentIds.size }.toString(),
    "lastMessageSent" to t.messages.lastOrNull()?.let { messageJson(it) },
    "participants" to t.participants.map { participantJson(it) },
    "unreadMessages" to (t.messages.isNotEmpty() && state.me.id !in t.readers)
)

private fun StubServer.threadNotFound() = json(mapOf("code" to 5, "message" to "chat thread not found"), 404)

/** The thread of a class whose participants other than the teacher are exactly [participantIds]. */
private fun StubServer.threadOf(classId: String?, participantIds: Collection<String>) = state.threads.firstOrNull { t ->
    t.classId == classId && t.participants.map { it.id }.toSet() - state.me.id == participantIds.toSet() - state.me.id
}

fun StubServer.roomsRoutes() {
    route("GET", "/rooms/v1/whoami") { _, _ ->
        val a = state.account
        json(
            linkedMapOf(
                "person_id" to a.personId, "client_id" to a.clientId, "first_name" to state.me.firstName, "last_name" to state.me.lastName,
                "email" to a.email, "avatar_url" to "", "user_id" to a.userId, "entity_type" to "teacher",
                "district_id" to "district-1", "created_at" to "2025-01-01", "updated_at" to "2025-01-01", "archived_at" to null
            )
        )
    }

    route("GET", "/rooms/api/v1/classes") { _, _ ->
        json(state.classes.map { c ->
            linkedMapOf(
                "id" to c.profileId, "class_id" to c.id, "name" to c.name,
                "sections" to c.sections.map { (tab, name) -> mapOf("id" to "${c.id}-${tab.lowercase()}", "name" to name, "tab" to tab) }
            )
        })
    }

    // The messages list: the class's threads, latest message first, ROOMS_PAGE_SIZE a page (pages from 1).
    route("GET", "/rooms/v1/classes/([^/]+)/rooms") { req, m ->
        val page = req.requestUrl?.queryParameter("page")?.toIntOrNull()?.coerceAtLeast(1) ?: 1
        val rooms = state.threads.filter { it.classId == m.groupValues[1] }.sortedByDescending { it.messages.lastOrNull()?.createdAt.orEmpty() }
        val shown = rooms.drop((page - 1) * ROOMS_PAGE_SIZE).take(ROOMS_PAGE_SIZE)
        val from = if (shown.isEmpty()) 0 else (page - 1) * ROOMS_PAGE_SIZE + 1
        json(
            linkedMapOf(
                "data" to shown.map { roomsInfoJson(it) }, "from" to from.toString(),
                "to" to (if (shown.isEmpty()) 0 else from + shown.size - 1).toString(),
                "pagination" to mapOf("total_records" to rooms.size.toString(), "current_page" to page.toString())
            )
        )
    }

    route("GET", "/rooms/classes/([^/]+)/participants") { _, m ->
        val roomsClass = state.classById(m.groupValues[1]) ?: return@route error(404, "Unknown class")
        json(mapOf("primary" to roomsClass.primary.map(::participantJson), "secondary" to roomsClass.secondary.map(::participantJson)))
    }

    // Messages newest first, MESSAGE_PAGE_SIZE a page; the page token is the page number, "" after the last.
    route("GET", "/rooms/chat_threads/([^/]+)/messages") { req, m ->
        val thread = state.thread(m.groupValues[1]) ?: return@route threadNotFound()
        val pages = thread.messages.reversed().chunked(MESSAGE_PAGE_SIZE)
        val page = req.requestUrl?.queryParameter("pageToken")?.toIntOrNull()?.coerceAtLeast(1) ?: 1
        json(
            linkedMapOf(
                "messages" to pages.getOrNull(page - 1).orEmpty().map { messageJson(it) },
                "nextPageToken" to if (page < pages.size) (page + 1).toString() else "",
                "previousPageToken" to if (page > 1) (page - 1).toString() else "",
                "pagination" to mapOf("totalCount" to thread.messages.size.toString(), "totalPages" to pages.size.toString())
            )
        )
    }

    // A new thread in a class with the teacher and the chosen people of that class; one that exists is code 5.
    route("POST", "/rooms/chat_threads") { req, _ ->
        val body = bodyJson(req)
        val roomsClass = state.classById(body.string("classId")) ?: return@route error(404, "Unknown class")
        val members = (roomsClass.primary + roomsClass.secondary).associateBy { it.id }
        val ids = body.strings("participantIds").distinct()
        if (ids.isEmpty() || ids.any { it !in members }) return@route error(422, "Unknown participant")
        if (threadOf(roomsClass.id, ids) != null) return@route json(mapOf("code" to 5, "message" to "chat thread already exists"), 409)
        val people = ids.map { members.getValue(it) }
        val thread = StubState.ChatThread(state.nextId("thread"), roomsClass.id, people.joinToString(", ") { it.fullName }, listOf(state.me) + people)
        state.threads += thread
        json(threadJson(thread), 201)
    }

    route("GET", "/rooms/chat_threads") { req, _ ->
        val url = req.requestUrl!!
        val thread = threadOf(url.queryParameter("classId"), url.queryParameterValues("participantIds").filterNotNull())
            ?: return@route threadNotFound()
        json(mapOf("chatThread" to threadJson(thread), "messages" to thread.messages.map { messageJson(it) }))
    }

    // By thread id, else the thread holding the message.
    route("POST", "/rooms/chat_threads/find") { req, _ ->
        val body = bodyJson(req)
        val thread = state.thread(body.string("threadId"))
            ?: state.threads.firstOrNull { t -> t.messages.any { it.id == body.string("messageId") } }
            ?: return@route threadNotFound()
        json(threadJson(thread))
    }

    route("POST", "/rooms/chat_threads/attach") { req, _ ->
        val body = bodyJson(req)
        val thread = state.thread(body.string("threadId")) ?: return@route threadNotFound()
        val ids = body.strings("messageIds").toSet()
        json(mapOf("chatThread" to threadJson(thread), "messages" to thread.messages.filter { it.id in ids }.map { messageJson(it) }))
    }

    // The person has read the thread.
    route("PUT", "/rooms/chat_threads/([^/]+)/recipient") { req, m ->
        val thread = state.thread(m.groupValues[1]) ?: return@route threadNotFound()
        thread.readers += req.requestUrl?.queryParameter("personId").orEmpty()
        json(emptyMap<String, Any>())
    }
}
