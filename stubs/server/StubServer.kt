package stubs.server

import com.google.gson.Gson
import com.google.gson.GsonBuilder
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import okhttp3.mockwebserver.Dispatcher
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import okhttp3.mockwebserver.RecordedRequest

/**
 * Stand-in for the app's backend (auth, rooms, media and the chat socket), which cannot be had here:
 * a MockWebServer with a dispatcher of its own that keeps real state in memory and computes every answer
 * from the request. The sign-in endpoint accepts only the one account the server is started with.
 * The routes live in one file per area (AuthRoutes, RoomsRoutes, ChatRoutes, MediaRoutes, ScreensRoutes,
 * ChatSocket); the state and its seed in StubState.
 */
class StubServer(
    val email: String = "teacher@example.com",
    val password: String = "secret"
) {
    private val server = MockWebServer()

    /** Everything the backend knows, seeded with the one account and a small school district. */
    val state = StubState.seeded(email, password)

    /** The ActionCable endpoint at /rooms/cable. */
    val socket = ChatSocket(this)

    val gson: Gson = GsonBuilder().disableHtmlEscaping().create()

    /** "METHOD path code" of every request answered, in order. */
    val served = java.util.concurrent.CopyOnWriteArrayList<String>()

    /** How many requests answered so far matched [method] and [path] (a regex). */
    fun servedCount(method: String, path: String): Int =
        Regex(path).let { r -> served.count { it.substringBefore(' ') == method && r.matches(it.split(' ')[1]) } }

    /** Routes: (method, path regex) -> handler. */
    private val routes = mutableListOf<Triple<String, Regex, (RecordedRequest, MatchResult) -> MockResponse>>()

    init {
        authRoutes()
        roomsRoutes()
        chatRoutes()
        mediaRoutes()
        screensRoutes()
        route("GET", "/rooms/cable") { req, _ -> socket.upgrade(req) }
    }

    fun route(method: String, path: String, handler: (RecordedRequest, MatchResult) -> MockResponse) {
        routes += Triple(method, Regex(path), handler)
    }

    fun start(port: Int = 0): StubServer {
        server.dispatcher = object : Dispatcher() {
            override fun dispatch(request: RecordedRequest): MockResponse {
                val path = request.requestUrl?.encodedPath ?: return MockResponse().setResponseCode(400)
                val response = routes.firstNotNullOfOrNull { (method, regex, handler) ->
                    if (method != request.method) null
                    else regex.matchEntire(path)?.let { match -> synchronized(state) { handler(request, match) } }
                } ?: MockResponse().setResponseCode(404)
                served += "${request.method} $path ${response.status.split(' ').getOrNull(1)}"
                return response
            }
        }
        server.start(port)
        return this
    }

    /** Absolute URL on this server, e.g. url("/auth/"). */
    fun url(path: String): String = server.url(path).toString()

    fun shutdown() {
        socket.close()
        server.shutdown()
    }

    // ---- helpers shared by the route files ----

    fun json(body: Any?, code: Int = 200): MockResponse =
        MockResponse().setResponseCode(code)
            .setHeader("Content-Type", "application/json; charset=utf-8")
            .setBody(gson.toJson(body))

    fun error(code: Int, message: String, errorCode: Int? = null): MockResponse =
        json(mapOf("error" to message, "message" to message, "code" to errorCode), code)

    fun bodyJson(req: RecordedRequest): JsonObject =
        runCatching { JsonParser.parseString(req.body.clone().readUtf8()).asJsonObject }.getOrNull() ?: JsonObject()

    /** A form field of a multipart or url-encoded body, e.g. formField(req, "user[email]"). */
    fun formField(req: RecordedRequest, name: String): String? {
        val text = req.body.clone().readUtf8()
        Regex("name=\"" + Regex.escape(name) + "\"[^\\r\\n]*\\r?\\n(?:[^\\r\\n]+\\r?\\n)*\\r?\\n([^\\r\\n]*)")
            .find(text)?.let { return it.groupValues[1] }
        return text.split("&").map { it.split("=", limit = 2) }
            .firstOrNull { java.net.URLDecoder.decode(it[0], "UTF-8") == name && it.size == 2 }
            ?.let { java.net.URLDecoder.decode(it[1], "UTF-8") }
    }

    /** The id token the request carries (Authorization header or ?token=), when it is one this server issued. */
    fun tokenOf(req: RecordedRequest): String? {
        val fromHeaders = req.headers.values("Authorization").map { it.substringAfterLast(' ') }
        val fromQuery = listOfNotNull(req.requestUrl?.queryParameter("token"))
        return (fromHeaders + fromQuery).firstOrNull { it in state.idTokens }
    }

    /** Runs [handler] for a signed-in caller, else answers 401. */
    fun signedIn(req: RecordedRequest, handler: () -> MockResponse): MockResponse =
        if (tokenOf(req) != null) handler() else error(401, "Not authorized")
}
