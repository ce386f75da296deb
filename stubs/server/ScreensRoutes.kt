/*
 * Registers class stream, assignment, submission and attachment routes, plus the upload and
 * download pair. POST attachments stores a new Attachment and returns a presignedUrl whose
 * signature is a hash of its id. PUT /uploads checks that signature, keeps the body bytes and
 * takes the Content-Type without its parameters as mimeType, and GET /media/uploads returns 404
 * until bytes exist. Streams come newest first, 3 a page, and a page out of range gives an empty
 * list. A submission that is reviewed, or that has a blank response and no attachments, gets 422;
 * otherwise it is marked turned in at the current time.
 */
package stubs.server

import okhttp3.mockwebserver.MockResponse
import stubs.server.StubState.Companion.clock
import stubs.server.StubState.Companion.day

/**
 * Stands in for the rooms service's class screens API (class streams, assignments and submissions,
 * attachments with their presigned upload URLs) and the storage bucket those URLs point at.
 */

const val STREAM_PAGE_SIZE = 3

/** The signature a presigned upload URL carries for an attachment id. */
private fun uploadSignature(id: String) = "%08x".format(("stub-upload" + id).hashCode())

private fun StubServer.attachmentsJson(ids: List<String>) = ids.mapNotNull { state.attachments[it] }.map {
    linkedMapOf("id" to it.id, "fileName" to it.fileName, "fileType" to it.mimeType, "url" to url("/media/uploads/${it.id}"))
}

private fun StubServer.streamJson(post: StubState.StreamPost): Map<String, Any?> {
    val assignment = state.assignments.firstOrNull { it.id == post.assignmentId }
    return linkedMapOf(
        "id" to post.id,
        "author" to mapOf("authorId" to post.author.id, "firstName" to post.author.firstName, "lastName" to post.author.lastName),
        "avatar" to "", "title" to post.title, "body" to post.body,
        "date" to day(post.createdAt), "dueDate" to (assignment?.let { day(it.dueAt) } ?: ""), "time" to clock(post.createdAt),
        "fileRequired" to (assignment?.fileRequired ?: false), "postType" to post.postType,
        "attachments" to attachmentsJson(post.attachmentIds)
    )
}

private fun submissionJson(s: StubState.Submission) = linkedMapOf(
    "id" to s.id, "reviewed" to s.reviewed, "turnedIn" to s.turnedIn, "turnedInDate" to s.turnedInAt?.let { day(it) }
)

fun StubServer.screensRoutes() {
    // Class stream, newest first, STREAM_PAGE_SIZE a page; pages count from 1.
    route("GET", "/rooms/v1/classes/([^/]+)/streams") { req, m ->
        val roomsClass = state.classById(m.groupValues[1]) ?: return@route error(404, "Unknown class")
        val page = req.requestUrl?.queryParameter("page")?.toIntOrNull() ?: 1
        val pages = state.streams.filter { it.classId == roomsClass.id }.sortedByDescending { it.createdAt }.chunked(STREAM_PAGE_SIZE)
        json(
            linkedMapOf(
                "profile" to mapOf("id" to roomsClass.id, "name" to roomsClass.name), "totalPages" to pages.size,
                "streams" to pages.getOrNull(page - 1).orEmpty().map { streamJson(it) }
            )
        )
    }

    route("GET", "/rooms/v1/assignments") { _, _ ->
        json(state.assignments.map { a ->
            linkedMapOf(
                "id" to a.id, "title" to a.title, "instructions" to a.instructions,
                "dueDate" to day(a.dueAt), "createDate" to day(a.createdAt), "fileRequired" to a.fileRequired,
                "teacher" to mapOf("fullName" to state.me.fullName, "avatarUrl" to ""),
                "submission" to submissionJson(a.submission), "attachments" to attachmentsJson(a.attachmentIds)
            )
        })
    }

    // Turning in a submission: a response or at least one attachment; a reviewed one is closed.
    route("PUT", "/rooms/v1/submissions/([^/]+)") { req, m ->
        val submission = state.assignments.map { it.submission }.firstOrNull { it.id == m.groupValues[1] }
            ?: return@route error(404, "Unknown submission")
        val body = bodyJson(req)
        val response = body.string("response").orEmpty()
        val attachmentIds = body.strings("attachmentIds")
        when {
            submission.reviewed -> error(422, "This submission has already been reviewed")
            response.isBlank() && attachmentIds.isEmpty() -> error(422, "Add a response or an attachment")
            else -> {
                submission.response = response
                submission.attachmentIds = attachmentIds
                submission.turnedIn = true
                submission.turnedInAt = System.currentTimeMillis()
                json(submissionJson(submission))
            }
        }
    }

    // A new attachment and the presigned URL its file is uploaded to.
    route("POST", "/rooms/v1/users/([^/]+)/attachments") { req, _ ->
        val body = bodyJson(req)
        val fileName = body.string("fileName").orEmpty()
        if (fileName.isBlank()) return@route error(422, "A file name is required")
        val fileType = body.string("fileType")
        val attachment = StubState.Attachment(state.nextId("attachment"), fileName, fileType.orEmpty())
        state.attachments[attachment.id] = attachment
        json(
            linkedMapOf(
                "id" to attachment.id, "fileName" to fileName, "fileType" to fileType, "url" to url("/media/uploads/${attachment.id}"),
                "presignedUrl" to url("/uploads/${attachment.id}?signature=${uploadSignature(attachment.id)}")
            ),
            201
        )
    }

    // The storage bucket: PUT to a presigned URL stores the bytes, GET serves them back.
    route("PUT", "/uploads/([^/]+)") { req, m ->
        val attachment = state.attachments[m.groupValues[1]] ?: return@route error(404, "Unknown upload")
        if (req.requestUrl?.queryParameter("signature") != uploadSignature(attachment.id)) return@route error(403, "Bad signature")
        attachment.bytes = req.body.readByteArray()
        req.getHeader("Content-Type")?.let { attachment.mimeType = it.substringBefore(';') }
        MockResponse()
    }

    route("GET", "/media/uploads/([^/]+)") { _, m ->
        val attachment = state.attachments[m.groupValues[1]]
        val bytes = attachment?.bytes ?: return@route error(404, "Nothing uploaded")
        MockResponse().setHeader("Content-Type", attachment.mimeType.ifEmpty { "application/octet-stream" })
            .setBody(okio.Buffer().write(bytes))
    }
}
