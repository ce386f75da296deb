/*
 * Rewrites each outgoing request before it proceeds. On hosts found in roomsUrl it fills the
 * "[class_id]" path segment with currentClassId. It then adds a bearer Authorization header and a
 * locale query parameter, except on URLs with a "cable" segment, which get the token as a query
 * parameter instead. token is lateinit and is read on every request, so it must be set before the
 * first call.
 */
package app.api.provider.http

import okhttp3.Interceptor
import okhttp3.Response

class ApiRequestInterceptor(
    private val roomsUrl: String,
) : Interceptor {
    lateinit var currentClassId: String
    lateinit var token: String
    var locale: String? = null

    override fun intercept(chain: Interceptor.Chain): Response {
        val request = chain.request()
        val originalUrl = request.url
        // A substring test: the host matches if its text appears anywhere in roomsUrl.
        val url =
            if (roomsUrl.contains(originalUrl.host)) {
                originalUrl.newBuilder().apply {
                    if (originalUrl.pathSegments.contains("[class_id]")) {
                        // Only the first "[class_id]" segment is replaced.
                        setPathSegment(originalUrl.pathSegments.indexOf("[class_id]"), currentClassId)
                    }
                }.build()
            } else {
                originalUrl
            }

        val headers =
            request.headers.newBuilder().apply {
                if (!request.url.pathSegments.contains("cable")) {
                    add("Authorization", "Bearer $token")
                }
            }.build()
        // The socket endpoint authenticates with a query token instead of the header.
        val newUrl = if (!url.pathSegments.contains("cable")) {
            url.newBuilder().apply {
                locale?.let { currentLocale ->
                    addQueryParameter("locale", currentLocale)
                }
            }.build()
        } else {
            url.newBuilder().addQueryParameter("token", token).build()
        }

        return request.run {
            newBuilder().url(newUrl).headers(headers).build()
        }.let { chain.proceed(it) }
    }
}
