package stubs.server

/**
 * Stands in for the rooms service's account and class API: who am I, the teacher's class profiles with
 * their sections, and the messages list of a class (one room per chat thread, paged).
 */

const val ROOMS_PAGE_SIZE = 10

/** A thread as a room of the messages list (snake_case keys; domain is the class id). */
fun StubServer.roomsInfoJson(thread: StubState.ChatThread): Map<String, Any?> {
    val last = thread.messages.lastOrNull()
    return linkedMapOf(
        "room_id" to thread.id, "name" to thread.title, "domain" to thread.classId, "description" to state.classById(thread.classId)?.name.orEmpty(),
        "membership" to "member", "number_of_visible_members" to thread.participants.size.toString(),
        "last_message" to last?.let { mapOf("text" to it.content, "created_at" to it.createdAt) },
        "members" to thread.participants.map {
            mapOf("id" to it.id, "first_name" to it.firstName, "last_name" to it.lastName, "person_id" to it.id, "info" to it.email)
        },
        "is_active" to true
    )
}

private val classTabs = listOf("streams" to "Streams", "messages" to "Messages", "assignments" to "Assignments", "class_info" to "Class info")

fun StubServer.roomsRoutes() {
    // The signed-in person (RoomsInfoDTO, snake_case keys).
    route("GET", "/rooms/v1/whoami") { req, _ ->
        signedIn(req) {
            val a = state.account
            json(
                linkedMapOf(
                    "archived_at" to null, "avatar_url" to a.avatarUrl, "client_id" to a.clientId, "created_at" to a.createdAt,
                    "district_id" to a.districtId, "email" to a.email, "entity_type" to "teacher", "first_name" to a.firstName,
                    "last_name" to a.lastName, "person_id" to a.personId, "updated_at" to a.createdAt, "user_id" to a.userId
                )
            )
        }
    }

    // The teacher's class profiles, each with a section per tab.
    route("GET", "/rooms/api/v1/classes") { req, _ ->
        signedIn(req) {
            json(state.classes.map { c ->
                linkedMapOf(
                    "id" to c.profileId, "class_id" to c.id, "name" to c.name,
                    "sections" to classTabs.map { (key, name) -> mapOf("id" to "${c.id}-$key", "name" to name, "tab" to key.uppercase()) }
                )
            })
        }
    }

    // The messages list: the class's threads, latest message first, ROOMS_PAGE_SIZE a page (pages from 1).
    route("GET", "/rooms/v1/classes/([^/]+)/rooms") { req, m ->
        signedIn(req) {
            val roomsClass = state.classById(m.groupValues[1]) ?: return@signedIn error(404, "Unknown class")
            val page = req.requestUrl?.queryParameter("page")?.toIntOrNull()?.coerceAtLeast(1) ?: 1
            val rooms = state.threads.filter { it.classId == roomsClass.id }
                .sortedByDescending { t -> t.messages.lastOrNull()?.createdAt.orEmpty() }
            val shown = rooms.drop((page - 1) * ROOMS_PAGE_SIZE).take(ROOMS_PAGE_SIZE)
            val from = (page - 1) * ROOMS_PAGE_SIZE + 1
            json(
                linkedMapOf(
                    "data" to shown.map { roomsInfoJson(it) },
                    "from" to (if (shown.isEmpty()) "0" else from.toString()),
                    "to" to (if (shown.isEmpty()) "0" else (from + shown.size - 1).toString()),
                    "pagination" to mapOf("total_records" to rooms.size.toString(), "current_page" to page.toString())
                )
            )
        }
    }
}
