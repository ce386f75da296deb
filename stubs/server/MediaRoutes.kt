package stubs.server

/**
 * Stands in for the media service (the public school app API): schools, devices, push-group subscriptions
 * and forms v2. The media client may append "&locale=xx" to a path without a query: form routes accept it.
 */

fun StubServer.mediaRoutes() {
    route("GET", "/media/api/v1/schools") { _, _ ->
        json(state.schools.map { s ->
            linkedMapOf("id" to s.id, "name" to s.name, "features" to s.features.map { mapOf("id" to it.id, "type" to it.type, "name" to it.name) })
        })
    }

    route("GET", "/media/api/v1/schools/(\\d+)") { _, m ->
        val school = state.schools.firstOrNull { it.id == m.groupValues[1].toLong() } ?: return@route error(404, "Unknown school")
        json(linkedMapOf("id" to school.id, "name" to school.name))
    }

    route("POST", "/media/api/v1/devices") { req, _ ->
        val body = bodyJson(req)
        val deviceId = body.string("device_id").orEmpty()
        val schoolId = body.string("school_id")?.toLong()
        state.devices[deviceId] = schoolId
        json(linkedMapOf("device_id" to deviceId, "school_id" to schoolId), 201)
    }

    // Subscribes the device to every push group of the school.
    route("POST", "/media/api/v1/schools/(\\d+)/push_group_subscriptions") { req, m ->
        val schoolId = m.groupValues[1].toLong()
        val deviceId = bodyJson(req).string("device_id").orEmpty()
        val groups = state.pushGroups.filter { it.schoolId == schoolId }.map { it.id }
        state.pushSubscriptions.getOrPut(deviceId) { mutableSetOf() } += groups
        json(linkedMapOf("school_id" to schoolId, "device_id" to deviceId, "push_group_ids" to groups), 201)
    }

    // The form of the section in the path.
    route("GET", "/media/forms/([^/&]+)(&.*)?") { _, m ->
        val form = state.forms.firstOrNull { it.sectionId.toString() == m.groupValues[1] } ?: return@route error(404, "No form in this section")
        json(
            linkedMapOf(
                "uniqueId" to form.uniqueId, "title" to form.title,
                "questions" to form.questions.map { q ->
                    linkedMapOf("id" to q.id, "kind" to q.kind, "title" to q.title, "required" to q.required,
                        "options" to q.options.map { (id, label) -> mapOf("id" to id, "label" to label) })
                }
            )
        )
    }

    // Answers {"data":{"attributes":{"answers":[{questionId, answer}]}}}; every required question needs a non-blank one.
    route("POST", "/media/forms/([^/&]+)/submit(&.*)?") { req, m ->
        val form = state.forms.firstOrNull { it.uniqueId == m.groupValues[1] } ?: return@route error(404, "Unknown form")
        val answers = bodyJson(req).getAsJsonObject("data")?.getAsJsonObject("attributes")?.getAsJsonArray("answers")
            ?.map { it.asJsonObject.string("questionId").orEmpty() to it.asJsonObject.string("answer") }.orEmpty()
        val answered = answers.filter { !it.second.isNullOrBlank() }.map { it.first }
        if (form.questions.any { it.required && it.id !in answered }) {
            return@route json(mapOf("error" to "missing required answers"), 422)
        }
        form.submissions += answers
        json(mapOf("received" to answers.size))
    }
}
