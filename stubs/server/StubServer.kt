package stubs.server

import com.google.gson.Gson
import com.google.gson.GsonBuilder
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import okhttp3.HttpUrl
import okhttp3.mockwebserver.Dispatcher
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import okhttp3.mockwebserver.RecordedRequest

/**
 * Stand-in for the app's backend (auth, rooms, media and the chat socket), which cannot be had here:
 * a MockWebServer whose routes compute every answer from the request and the in-memory StubState.
 */
class StubServer(
    val email: String = "teacher@example.com",
    val password: String = "secret"
) {
    private val server = MockWebServer()
    val state = StubState.seeded(email, password)
    val socket = ChatSocket(this)
    val gson: Gson = GsonBuilder().disableHtmlEscaping().create()

    /** "METHOD path code" of every request answered, in order. */
    val served = java.util.concurrent.CopyOnWriteArrayList<String>()

    fun servedCount(method: String, path: String): Int = served.count { it.startsWith("$method $path ") }

    private val routes = mutableListOf<Triple<String, Regex, (RecordedRequest, MatchResult) -> MockResponse>>()

    init {
        authRoutes()
        roomsRoutes()
        mediaRoutes()
        screensRoutes()
        route("GET", "/rooms/cable") { _, _ -> socket.upgrade() }
    }

    fun route(method: String, path: String, handler: (RecordedRequest, MatchResult) -> MockResponse) {
        routes += Triple(method, Regex(path), handler)
    }

    fun start(): StubServer {
        server.dispatcher = object : Dispatcher() {
            override fun dispatch(request: RecordedRequest): MockResponse {
                val path = request.requestUrl?.encodedPath ?: return MockResponse().setResponseCode(400)
                // The rooms service and the auth API answer signed-in callers only.
                val response = synchronized(state) {
                    if ((path.startsWith("/rooms/") || path.startsWith("/auth/api/")) && tokenOf(request) == null) {
                        error(401, "Not authorized")
                    } else routes.firstNotNullOfOrNull { (method, regex, handler) ->
                        if (method == request.method) regex.matchEntire(path)?.let { handler(request, it) } else null
                    } ?: MockResponse().setResponseCode(404)
                }
                // The standard reason phrase of the code, as a real server's status line has.
                val code = response.status.split(' ')[1].toInt()
                REASONS[code]?.let { response.status = "HTTP/1.1 $code $it" }
                served += "${request.method} $path $code"
                return response
            }
        }
        server.start()
        baseUrl = server.url("/")
        return this
    }

    // Resolved against the address read once at start: MockWebServer's own url() takes the lock that
    // shutdown() holds while it waits for the requests being answered.
    private lateinit var baseUrl: HttpUrl

    fun url(path: String): String = baseUrl.resolve(path)!!.toString()

    fun shutdown() {
        socket.close()
        server.shutdown()
    }

    fun json(body: Any?, code: Int = 200): MockResponse =
        MockResponse().setResponseCode(code)
            .setHeader("Content-Type", "application/json; charset=utf-8")
            .setBody(gson.toJson(body))

    fun error(code: Int, message: String): MockResponse = json(mapOf("error" to message, "message" to message), code)

    fun bodyJson(req: RecordedRequest): JsonObject =
        runCatching { JsonParser.parseString(req.body.clone().readUtf8()).asJsonObject }.getOrNull() ?: JsonObject()

    fun formField(req: RecordedRequest, name: String): String? =
        Regex("name=\"" + Regex.escape(name) + "\"[^\\r\\n]*\\r?\\n(?:[^\\r\\n]+\\r?\\n)*\\r?\\n([^\\r\\n]*)")
            .find(req.body.clone().readUtf8())?.groupValues?.get(1)

    /** The id token the request carries (Authorization header or ?token=), when it is one this server issued. */
    fun tokenOf(req: RecordedRequest): String? =
        (req.headers.values("Authorization").map { it.substringAfterLast(' ') } + listOfNotNull(req.requestUrl?.queryParameter("token")))
            .firstOrNull { it in state.idTokens }
}

private val REASONS = mapOf(
    200 to "OK", 201 to "Created", 400 to "Bad Request", 401 to "Unauthorized", 403 to "Forbidden", 404 to "Not Found",
    422 to "Unprocessable Entity"
)

fun JsonObject.string(key: String): String? = get(key)?.takeIf { it.isJsonPrimitive }?.asString
fun JsonObject.strings(key: String): List<String> = getAsJsonArray(key)?.map { it.asString }.orEmpty()
