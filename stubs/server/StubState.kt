package stubs.server

import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.TimeZone

/**
 * In-memory state of the stand-in backend (what the real auth, rooms and media services keep in their
 * databases): the one account, the tokens issued to it, schools, classes, people, chat threads, streams,
 * assignments, attachments and forms. Every route reads and changes this; nothing is canned.
 */
class StubState(val account: Account) {

    data class Account(
        val email: String, val password: String, val personId: String, val userId: String, val clientId: String,
        val districtId: String, val firstName: String, val lastName: String, val avatarUrl: String,
        val roomsRole: String, val mediaRole: String, val createdAt: String
    )

    data class Person(
        val id: String, val firstName: String, val lastName: String, val email: String, val type: String,
        val avatarUrl: String = ""
    ) {
        val fullName get() = "$firstName $lastName"
    }

    data class Feature(val id: Long, val type: String, val name: String)
    data class School(val id: Long, val name: String, val features: List<Feature>)

    data class PushGroup(val id: Long, val schoolId: Long, val name: String)

    /** A class the account teaches, shown as a class profile ([profileId]) with one section per tab. */
    data class RoomsClass(
        val id: String, val profileId: String, val name: String, val termId: String,
        val primary: List<Person>, val secondary: List<Person>
    )

    data class Attachment(
        val id: String, var fileName: String, var mimeType: String, var altText: String,
        var bytes: ByteArray? = null
    )

    data class Message(
        val id: String, val chatThreadId: String, val content: String, val createdBy: Person,
        val createdAt: String, val attachmentIds: List<String>
    )

    /** [readers]: who has read the thread since its last message (the recipient set by the app, the authors). */
    data class ChatThread(
        val id: String, val classId: String, val termId: String, var title: String, val channel: String,
        val participants: List<Person>, val messages: MutableList<Message> = mutableListOf(),
        val readers: MutableSet<String> = mutableSetOf()
    )

    /** A class stream post; an "Assignment" post shows the assignment it names. */
    data class StreamPost(
        val id: String, val classId: String, val author: Person, val postType: String, val title: String,
        val body: String, val createdAt: Long, val assignmentId: String? = null, val attachmentIds: List<String> = emptyList()
    )

    data class Submission(
        val id: String, var response: String = "", var turnedIn: Boolean = false, var reviewed: Boolean = false,
        var turnedInAt: Long? = null, var attachmentIds: List<String> = emptyList()
    )

    data class Assignment(
        val id: String, val classId: String, val title: String, val instructions: String, val teacher: Person,
        val createdAt: Long, val dueAt: Long, val fileRequired: Boolean, val attachmentIds: List<String>,
        val submission: Submission
    )

    data class Option(val id: String, val label: String)
    data class Question(
        val id: String, val kind: String, val title: String, val required: Boolean, val options: List<Option> = emptyList()
    )

    /** A forms-v2 form, shown in the section [sectionId]; each submission is the list of (questionId, answer). */
    data class Form(
        val uniqueId: String, val sectionId: Long, val title: String, val questions: List<Question>,
        val submissions: MutableList<List<Pair<String, String?>>> = mutableListOf()
    )

    val me = Person(account.personId, account.firstName, account.lastName, account.email, "teacher", account.avatarUrl)

    /** Issued id tokens (the bearer the app sends back) and refresh token -> still valid. */
    val idTokens = mutableSetOf<String>()
    val refreshTokens = mutableSetOf<String>()
    val passwordResets = mutableListOf<String>()

    /** The client's app subscriptions: name -> enabled on mobile. */
    val subscriptions = linkedMapOf("media" to true, "rooms" to true)

    val schools = mutableListOf<School>()
    val classes = mutableListOf<RoomsClass>()
    val threads = mutableListOf<ChatThread>()
    val streams = mutableListOf<StreamPost>()
    val assignments = mutableListOf<Assignment>()
    val attachments = linkedMapOf<String, Attachment>()
    val forms = mutableListOf<Form>()
    val pushGroups = mutableListOf<PushGroup>()
    /** Registered devices: device id -> school id (or null). */
    val devices = linkedMapOf<String, Long?>()
    /** Push-group subscriptions: device id -> push group ids. */
    val pushSubscriptions = linkedMapOf<String, MutableSet<Long>>()

    private var counter = 1000
    fun nextId(prefix: String) = "$prefix-${++counter}"

    /** Adds a message to its thread; only its author has read the thread since. */
    fun post(thread: ChatThread, message: Message) {
        thread.messages += message
        thread.readers.clear()
        thread.readers += message.createdBy.id
    }

    fun people(): List<Person> = listOf(me) + classes.flatMap { it.primary + it.secondary }
    fun person(id: String?): Person? = people().firstOrNull { it.id == id }
    fun classById(id: String?) = classes.firstOrNull { it.id == id }
    fun thread(id: String?) = threads.firstOrNull { it.id == id }

    companion object {
        private val isoFormat
            get() = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.S'Z'", Locale.US).apply {
                timeZone = TimeZone.getTimeZone("UTC")
            }

        fun iso(time: Long = System.currentTimeMillis()): String = isoFormat.format(Date(time))

        /** yyyy-MM-dd and HH:mm of a time, in UTC. */
        fun day(time: Long): String = SimpleDateFormat("yyyy-MM-dd", Locale.US).apply { timeZone = TimeZone.getTimeZone("UTC") }.format(Date(time))
        fun clock(time: Long): String = SimpleDateFormat("HH:mm", Locale.US).apply { timeZone = TimeZone.getTimeZone("UTC") }.format(Date(time))

        const val DAY = 24 * 60 * 60 * 1000L

        /** The one account and a small district: 3 schools, 2 classes, a thread, streams, an assignment, a form. */
        fun seeded(email: String, password: String): StubState {
            val now = System.currentTimeMillis()
            val state = StubState(
                Account(
                    email, password, personId = "person-1", userId = "user-1", clientId = "7",
                    districtId = "district-1", firstName = "Tess", lastName = "Teacher", avatarUrl = "",
                    roomsRole = "teacher", mediaRole = "member", createdAt = iso(now - 400 * DAY)
                )
            )
            with(state) {
                fun features(base: Long, vararg types: Pair<String, String>) =
                    types.mapIndexed { i, (type, name) -> Feature(base + i + 1, type, name) }
                schools += School(101, "Northside Elementary", features(1010, "HOME" to "Home", "NEWS" to "News", "EVENTS" to "Events", "NOTIFICATIONS" to "Notifications", "FORMS_V2" to "Forms"))
                schools += School(102, "Riverside Middle", features(1020, "HOME" to "Home", "NEWS" to "News", "DINING" to "Dining"))
                schools += School(103, "Hillcrest High", features(1030, "HOME" to "Home", "ATHLETICS" to "Athletics", "STAFF" to "Staff"))
                pushGroups += PushGroup(1, 101, "Northside families")
                pushGroups += PushGroup(2, 101, "Northside emergencies")
                pushGroups += PushGroup(3, 102, "Riverside families")
                pushGroups += PushGroup(4, 103, "Hillcrest families")

                val ana = Person("person-11", "Ana", "Alvarez", "ana@example.com", "student")
                val ben = Person("person-12", "Ben", "Brooks", "ben@example.com", "student")
                val cara = Person("person-13", "Cara", "Chen", "cara@example.com", "student")
                val dan = Person("person-21", "Dan", "Alvarez", "dan@example.com", "guardian")
                val eve = Person("person-22", "Eve", "Brooks", "eve@example.com", "guardian")
                classes += RoomsClass("class-1", "profile-1", "Grade 3 Math", "term-1", primary = listOf(ana, ben, cara), secondary = listOf(dan, eve))
                classes += RoomsClass("class-2", "profile-2", "Grade 3 Reading", "term-1", primary = listOf(ana, ben), secondary = listOf(dan))

                val thread = ChatThread("thread-1", "class-1", "term-1", "Ana Alvarez", "ChatThreadChannel", listOf(me, ana))
                thread.messages += Message("message-1", thread.id, "Hello Ana, how is the homework going?", me, iso(now - 2 * DAY), emptyList())
                thread.messages += Message("message-2", thread.id, "Almost done, thank you!", ana, iso(now - DAY), emptyList())
                thread.readers += ana.id
                threads += thread

                attachments["attachment-1"] = Attachment("attachment-1", "worksheet.pdf", "application/pdf", "Worksheet", "%PDF-1.4 worksheet".toByteArray())
                assignments += Assignment(
                    "assignment-1", "class-1", "Fractions worksheet", "Solve the exercises on page 1 and show your work.",
                    me, now - 2 * DAY, now + 5 * DAY, fileRequired = false, attachmentIds = listOf("attachment-1"),
                    submission = Submission("submission-1")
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
                        Question("q3", "multi_choice", "Activities", false, listOf(Option("o1", "Museum"), Option("o2", "Zoo"), Option("o3", "Park"))),
                        Question("q4", "single_choice", "Lunch", true, listOf(Option("o4", "Packed"), Option("o5", "Bought"))),
                        Question("q5", "multi_select", "Allergies", false, listOf(Option("o6", "Nuts"), Option("o7", "Dairy"))),
                        Question("q6", "file_upload", "Signed form", false),
                    )
                )
            }
            return state
        }
    }
}
