package stubs.server

import okhttp3.mockwebserver.MockResponse
import stubs.server.StubState.Companion.clock
import stubs.server.StubState.Companion.day
import javax.crypto.Mac
import javax.crypto.spec.SecretKeySpec

/**
 * Stands in for the rooms service's class screens API (class streams, assignments and submissions,
 * attachments with their presigned upload URLs) and the storage bucket those URLs point at.
 */

const val STREAM_PAGE_SIZE = 3

private val uploadKey = SecretKeySpec("stub-upload-key".toByteArray(), "HmacSHA256")

/** The signature a presigned upload URL carries for an attachment id. */
fun uploadSignature(id: String): String =
    Mac.getInstance("HmacSHA256").run { init(uploadKey); doFinal(id.toByteArray()) }
        .joinToString("") { "%02x".format(it) }

fun StubServer.attachmentJson(a: StubState.Attachment) = linkedMapOf<String, String?>(
    "id" to a.id, "fileName" to a.fileName, "fileType" to a.mimeType, "altText" to a.altText,
    "url" to url("/media/uploads/${a.id}")
)

private fun StubServer.streamJson(post: StubState.StreamPost): Map<String, Any?> {
    val assignment = state.assignments.firstOrNull { it.id == post.assignmentId }
    return linkedMapOf(
        "id" to post.id,
        "author" to mapOf("authorId" to post.author.id, "firstName" to post.author.firstName, "lastName" to post.author.lastName),
        "avatar" to post.author.avatarUrl,
        "title" to post.title,
        "body" to post.body,
        "date" to day(post.createdAt),
        "dueDate" to (assignment?.let { day(it.dueAt) } ?: ""),
        "time" to clock(post.createdAt),
        "fileRequired" to (assignment?.fileRequired ?: false),
        "postType" to post.postType,
        "attachments" to post.attachmentIds.mapNotNull { state.attachments[it] }.map { attachmentJson(it) }
    )
}

private fun submissionJson(s: StubState.Submission) = linkedMapOf(
    "id" to s.id, "reviewed" to s.reviewed, "turnedIn" to s.turnedIn,
    "turnedInDate" to s.turnedInAt?.let { day(it) }
)

private fun StubServer.assignmentJson(a: StubState.Assignment) = linkedMapOf(
    "id" to a.id, "title" to a.title, "instructions" to a.instructions,
    "dueDate" to day(a.dueAt), "createDate" to day(a.createdAt), "fileRequired" to a.fileRequired,
    "teacher" to mapOf("fullName" to a.teacher.fullName, "avatarUrl" to a.teacher.avatarUrl),
    "submission" to submissionJson(a.submission),
    "attachments" to a.attachmentIds.mapNotNull { state.attachments[it] }.map { attachmentJson(it) }
)

fun StubServer.screensRoutes() {
    // Class stream, newest first, STREAM_PAGE_SIZE a page; pages count from 1.
    route("GET", "/rooms/v1/classes/([^/]+)/streams") { req, m ->
        signedIn(req) {
            val roomsClass = state.classById(m.groupValues[1]) ?: return@signedIn error(404, "Unknown class")
            val page = req.requestUrl?.queryParameter("page")?.toIntOrNull() ?: 1
            val posts = state.streams.filter { it.classId == roomsClass.id }.sortedByDescending { it.createdAt }
            val pages = posts.chunked(STREAM_PAGE_SIZE)
            json(
                linkedMapOf(
                    "profile" to mapOf("id" to roomsClass.id, "name" to roomsClass.name),
                    "totalPages" to pages.size,
                    "streams" to (pages.getOrNull(page - 1) ?: emptyList()).map { streamJson(it) }
                )
            )
        }
    }

    // Every assignment of the signed-in teacher's classes.
    route("GET", "/rooms/v1/assignments") { req, _ ->
        signedIn(req) { json(state.assignments.filter { state.classById(it.classId) != null }.map { assignmentJson(it) }) }
    }

    // Turning in a submission: a response or at least one attachment; a reviewed one is closed.
    route("PUT", "/rooms/v1/submissions/([^/]+)") { req, m ->
        signedIn(req) {
            val submission = state.assignments.map { it.submission }.firstOrNull { it.id == m.groupValues[1] }
                ?: return@signedIn error(404, "Unknown submission")
            val body = bodyJson(req)
            val response = body.get("response")?.takeIf { it.isJsonPrimitive }?.asString.orEmpty()
            val attachmentIds = body.getAsJsonArray("attachmentIds")?.map { it.asString }.orEmpty()
            when {
                submission.reviewed -> error(422, "This submission has already been reviewed")
                response.isBlank() && attachmentIds.isEmpty() -> error(422, "Add a response or an attachment")
                attachmentIds.any { it !in state.attachments } -> error(422, "Unknown attachment")
                else -> {
                    submission.response = response
                    submission.attachmentIds = attachmentIds
                    submission.turnedIn = true
                    submission.turnedInAt = System.currentTimeMillis()
                    json(submissionJson(submission))
                }
            }
        }
    }

    // A new attachment and the presigned URL its file is uploaded to.
    route("POST", "/rooms/v1/users/([^/]+)/attachments") { req, m ->
        signedIn(req) {
            if (m.groupValues[1] != state.account.userId && m.groupValues[1] != state.account.personId) {
                return@signedIn error(404, "Unknown user")
            }
            val body = bodyJson(req)
            val fileName = body.get("fileName")?.takeIf { it.isJsonPrimitive }?.asString.orEmpty()
            if (fileName.isBlank()) return@signedIn error(422, "A file name is required")
            val fileType = body.get("fileType")?.takeIf { it.isJsonPrimitive }?.asString
            val attachment = StubState.Attachment(state.nextId("attachment"), fileName, fileType.orEmpty(), "")
            state.attachments[attachment.id] = attachment
            json(
                attachmentJson(attachment).apply {
                    put("fileType", fileType)
                    put("presignedUrl", url("/uploads/${attachment.id}?signature=${uploadSignature(attachment.id)}"))
                },
                201
            )
        }
    }

    // The storage bucket: PUT to a presigned URL stores the bytes, GET serves them back.
    route("PUT", "/uploads/([^/]+)") { req, m ->
        val attachment = state.attachments[m.groupValues[1]] ?: return@route error(404, "Unknown upload")
        if (req.requestUrl?.queryParameter("signature") != uploadSignature(attachment.id)) {
            return@route error(403, "Bad signature")
        }
        attachment.bytes = req.body.readByteArray()
        req.getHeader("Content-Type")?.let { attachment.mimeType = it.substringBefore(';') }
        MockResponse().setResponseCode(200)
    }

    route("GET", "/media/uploads/([^/]+)") { _, m ->
        val attachment = state.attachments[m.groupValues[1]]
        val bytes = attachment?.bytes ?: return@route error(404, "Nothing uploaded")
        MockResponse().setHeader("Content-Type", attachment.mimeType.ifEmpty { "application/octet-stream" })
            .setBody(okio.Buffer().write(bytes))
    }
}
