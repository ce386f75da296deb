/*
 * Holds the mutable data every route reads and changes, built by seeded() with one teacher account
 * (me), two schools, two classes, one two-message thread, one assignment with its submission and
 * attachment, four class-1 stream posts and one form. nextId shares one counter that starts at
 * 1000, so the first id is "prefix-1001". post() appends a message and leaves only its author in
 * readers, which drives unreadMessages; the seeded thread sets its readers by hand instead. Times
 * are epoch millis, printed in UTC by iso, day and clock. The form's section 1015 is school 101's
 * FORMS_V2 feature id (1010 + index 4 + 1).
 */
package stubs.server

import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.TimeZone

/**
 * In-memory state of the stand-in backend (what the real auth, rooms and media services keep in their
 * databases), seeded with one account and a small district. Every route reads and changes this.
 */
class StubState(val account: Account) {

    data class Account(val email: String, val password: String, val personId: String, val userId: String, val clientId: String)

    data class Person(val id: String, val firstName: String, val lastName: String, val email: String, val type: String) {
        val fullName get() = "$firstName $lastName"
    }

    data class Feature(val id: Long, val type: String, val name: String)
    data class School(val id: Long, val name: String, val features: List<Feature>)
    data class PushGroup(val id: Long, val schoolId: Long)

    /** [sections]: (tab, name) of each section the class shows. */
    data class RoomsClass(
        val id: String, val profileId: String, val name: String, val primary: List<Person>, val secondary: List<Person>,
        val sections: List<Pair<String, String>>
    )

    data class Attachment(val id: String, val fileName: String, var mimeType: String, var bytes: ByteArray? = null)

    data class Message(
        val id: String, val chatThreadId: String, val content: String, val createdBy: Person,
        val createdAt: String, val attachmentIds: List<String>
    )

    /** [readers]: who has read the thread since its last message (the recipient set by the app, the authors). */
    data class ChatThread(
        val id: String, val classId: String, val title: String, val participants: List<Person>,
        val messages: MutableList<Message> = mutableListOf(), val readers: MutableSet<String> = mutableSetOf()
    )

    /** An "Assignment" post shows the assignment it names. */
    data class StreamPost(
        val id: String, val classId: String, val author: Person, val postType: String, val title: String,
        val body: String, val createdAt: Long, val assignmentId: String? = null, val attachmentIds: List<String> = emptyList()
    )

    data class Submission(
        val id: String, var response: String = "", var turnedIn: Boolean = false, var reviewed: Boolean = false,
        var turnedInAt: Long? = null, var attachmentIds: List<String> = emptyList()
    )

    data class Assignment(
        val id: String, val title: String, val instructions: String, val createdAt: Long, val dueAt: Long, val fileRequired: Boolean, val attachmentIds: List<String>,
        val submission: Submission
    )

    data class Question(
        val id: String, val kind: String, val title: String, val required: Boolean, val options: List<Pair<String, String>> = emptyList()
    )

    /** The form of the media section [sectionId]; each submission is the list of (questionId, answer). */
    data class Form(
        val uniqueId: String, val sectionId: Long, val title: String, val questions: List<Question>,
        val submissions: MutableList<List<Pair<String, String?>>> = mutableListOf()
    )

    val me = Person(account.personId, "Tess", "Teacher", account.email, "teacher")

    /** Issued id tokens and refresh tokens still valid. */
    val idTokens = mutableSetOf<String>()
    val refreshTokens = mutableSetOf<String>()
    val passwordResets = mutableListOf<String>()
    /** Client id -> (subscription name, enabled on mobile). */
    val subscriptions = linkedMapOf<String, List<Pair<String, Boolean>>>()

    val schools = mutableListOf<School>()
    val classes = mutableListOf<RoomsClass>()
    val threads = mutableListOf<ChatThread>()
    val streams = mutableListOf<StreamPost>()
    val assignments = mutableListOf<Assignment>()
    val attachments = linkedMapOf<String, Attachment>()
    val forms = mutableListOf<Form>()
    val pushGroups = mutableListOf<PushGroup>()
    /** Device id -> school id (or null). */
    val devices = linkedMapOf<String, Long?>()
    /** Device id -> push group ids. */
    val pushSubscriptions = linkedMapOf<String, MutableSet<Long>>()

    private var counter = 1000
    fun nextId(prefix: String) = "$prefix-${++counter}"

    /** Adds a message to its thread; only its author has read the thread since. */
    fun post(thread: ChatThread, message: Message) {
        thread.messages += message
        thread.readers.clear()
        thread.readers += message.createdBy.id
    }

    fun person(id: String?): Person? = (listOf(me) + classes.flatMap { it.primary + it.secondary }).firstOrNull { it.id == id }
    fun classById(id: String?) = classes.firstOrNull { it.id == id }
    fun thread(id: String?) = threads.firstOrNull { it.id == id }

    companion object {
        private fun format(pattern: String, time: Long) =
            SimpleDateFormat(pattern, Locale.US).apply { timeZone = TimeZone.getTimeZone("UTC") }.format(Date(time))

        fun iso(time: Long = System.currentTimeMillis()) = format("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", time)
        fun day(time: Long) = format("yyyy-MM-dd", time)
        fun clock(time: Long) = format("HH:mm", time)

        const val DAY = 24 * 60 * 60 * 1000L

        fun seeded(email: String, password: String): StubState {
            val now = System.currentTimeMillis()
            val state = StubState(Account(email, password, "person-1", "user-1", "7"))
            with(state) {
                fun features(base: Long, vararg types: Pair<String, String>) =
                    types.mapIndexed { i, (type, name) -> Feature(base + i + 1, type, name) }
                schools += School(101, "Northside Elementary", features(1010, "HOME" to "Home", "NEWS" to "News", "EVENTS" to "Events", "NOTIFICATIONS" to "Notifications", "FORMS_V2" to "Forms"))
                schools += School(102, "Riverside Middle", features(1020, "HOME" to "Home", "NEWS" to "News", "DINING" to "Dining"))
                pushGroups += listOf(PushGroup(1, 101), PushGroup(2, 101), PushGroup(3, 102))
                subscriptions[account.clientId] = listOf("media" to true, "rooms" to true)

                val ana = Person("person-11", "Ana", "Alvarez", "ana@example.com", "student")
                val ben = Person("person-12", "Ben", "Brooks", "ben@example.com", "student")
                val cara = Person("person-13", "Cara", "Chen", "cara@example.com", "student")
                val dan = Person("person-21", "Dan", "Alvarez", "dan@example.com", "guardian")
                val eve = Person("person-22", "Eve", "Brooks", "eve@example.com", "guardian")
                val sections = listOf("STREAMS" to "Streams", "MESSAGES" to "Messages", "ASSIGNMENTS" to "Assignments", "CLASS_INFO" to "Class info")
                classes += RoomsClass("class-1", "profile-1", "Grade 3 Math", listOf(ana, ben, cara), listOf(dan, eve), sections)
                classes += RoomsClass("class-2", "profile-2", "Grade 3 Reading", listOf(ana, ben), listOf(dan), sections)

                val thread = ChatThread("thread-1", "class-1", "Ana Alvarez", listOf(me, ana))
                thread.messages += Message("message-1", thread.id, "Hello Ana, how is the homework going?", me, iso(now - 2 * DAY), emptyList())
                thread.messages += Message("message-2", thread.id, "Almost done, thank you!", ana, iso(now - DAY), emptyList())
                thread.readers += ana.id
                threads += thread

                attachments["attachment-1"] = Attachment("attachment-1", "worksheet.pdf", "application/pdf", "%PDF-1.4 worksheet".toByteArray())
                assignments += Assignment(
                    "assignment-1", "Fractions worksheet", "Solve the exercises on page 1 and show your work.", now - 2 * DAY,
                    now + 5 * DAY, fileRequired = false, attachmentIds = listOf("attachment-1"), submission = Submission("submission-1")
                )
                // class-1's stream spans two pages (STREAM_PAGE_SIZE 3), class-2 has none.
                streams += StreamPost("stream-1", "class-1", me, "Announcements", "Welcome back", "Our new unit on fractions starts Monday.", now - 5 * DAY)
                streams += StreamPost("stream-2", "class-1", me, "Assignment", "Fractions worksheet", "Finish page 1 of the worksheet.", now - 2 * DAY, "assignment-1", listOf("attachment-1"))
                streams += StreamPost("stream-3", "class-1", me, "Announcements", "Field trip", "Permission slips are due Friday.", now - DAY)
                streams += StreamPost("stream-4", "class-1", me, "Announcements", "Library day", "Bring your library books on Wednesday.", now - 4 * DAY)

                forms += Form(
                    "form-1", 1015, "Field trip consent",
                    listOf(
                        Question("q1", "text", "Student name", true),
                        Question("q2", "numeric", "Age", false),
                        Question("q3", "multi_choice", "Activities", false, listOf("o1" to "Museum", "o2" to "Zoo", "o3" to "Park")),
                        Question("q4", "single_choice", "Lunch", true, listOf("o4" to "Packed", "o5" to "Bought")),
                        Question("q5", "multi_select", "Allergies", false, listOf("o6" to "Nuts", "o7" to "Dairy")),
                        Question("q6", "file_upload", "Signed form", false),
                    )
                )
            }
            return state
        }
    }
}
