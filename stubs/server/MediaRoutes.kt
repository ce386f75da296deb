package stubs.server

/**
 * Stands in for the media service (the public school app API): schools with their features, school
 * info, device registration and push-group subscriptions, and forms v2 (a section's form, submitting
 * answers). The media client's interceptor may append "&locale=xx" to a path that has no query, so the
 * form routes accept such a tail.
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

    // {"device_id", "school_id" (may be null)}: registers (or re-registers) the device.
    route("POST", "/media/api/v1/devices") { req, _ ->
        val body = bodyJson(req)
        val deviceId = body.get("device_id")?.takeIf { it.isJsonPrimitive }?.asString
        if (deviceId.isNullOrBlank()) return@route error(422, "device_id is required")
        val schoolId = body.get("school_id")?.takeIf { it.isJsonPrimitive }?.asLong
        if (schoolId != null && state.schools.none { it.id == schoolId }) return@route error(404, "Unknown school")
        state.devices[deviceId] = schoolId
        json(linkedMapOf("device_id" to deviceId, "school_id" to schoolId), 201)
    }

    // Subscribes the device to every push group of the school.
    route("POST", "/media/api/v1/schools/(\\d+)/push_group_subscriptions") { req, m ->
        val school = state.schools.firstOrNull { it.id == m.groupValues[1].toLong() } ?: return@route error(404, "Unknown school")
        val deviceId = bodyJson(req).get("device_id")?.takeIf { it.isJsonPrimitive }?.asString
        if (deviceId.isNullOrBlank()) return@route error(422, "device_id is required")
        val groups = state.pushGroups.filter { it.schoolId == school.id }.map { it.id }
        state.pushSubscriptions.getOrPut(deviceId) { mutableSetOf() } += groups
        json(linkedMapOf("school_id" to school.id, "device_id" to deviceId, "push_group_ids" to groups), 201)
    }

    // The form of a section; the last segment is the section id (the literal "[section_id]" when the
    // app has no section yet), and a section without a form of its own shows the district's first form.
    route("GET", "/media/forms/([^/&]+)(&.*)?") { _, m ->
        val form = state.forms.firstOrNull { it.sectionId.toString() == m.groupValues[1] } ?: state.forms.firstOrNull()
            ?: return@route error(404, "No form")
        json(
            linkedMapOf(
                "uniqueId" to form.uniqueId,
                "title" to form.title,
                "questions" to form.questions.map { q ->
                    linkedMapOf("id" to q.id, "kind" to q.kind, "title" to q.title, "required" to q.required,
                        "options" to q.options.map { mapOf("id" to it.id, "label" to it.label) })
                }
            )
        )
    }

    // Answers {"data":{"attributes":{"answers":[{questionId, answer}]}}}; every required question needs a non-blank one.
    route("POST", "/media/forms/([^/&]+)/submit(&.*)?") { req, m ->
        val form = state.forms.firstOrNull { it.uniqueId == m.groupValues[1] } ?: return@route error(404, "Unknown form")
        val answers = bodyJson(req).getAsJsonObject("data")?.getAsJsonObject("attributes")?.getAsJsonArray("answers")
            ?.mapNotNull { it.takeIf { a -> a.isJsonObject }?.asJsonObject }
            ?.map { it.get("questionId")?.asString.orEmpty() to it.get("answer")?.takeIf { a -> a.isJsonPrimitive }?.asString }
            .orEmpty()
        val answered = answers.filter { !it.second.isNullOrBlank() }.map { it.first }.toSet()
        if (form.questions.any { it.required && it.id !in answered }) {
            return@route json(mapOf("error" to "missing required answers"), 422)
        }
        form.submissions += answers
        json(mapOf("received" to answers.size))
    }
}
