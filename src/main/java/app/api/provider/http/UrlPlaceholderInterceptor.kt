/*
 * Edits each request URL as a plain string. It replaces every "[school_id]" and "[section_id]"
 * with the current ids, appends token when one is set, and appends locale when the URL contains
 * one of the listed fragments. The request is rebuilt only if the string changed.
 */
package app.api.provider.http

import okhttp3.Interceptor
import okhttp3.Response

class UrlPlaceholderInterceptor : Interceptor {
    lateinit var currentSchoolId: String
    lateinit var currentSectionId: String
    var token: String? = null
    var locale: String? = null

    override fun intercept(chain: Interceptor.Chain): Response {
        val request = chain.request()
        val originalUrl = request.url.toString()
        var newUrl = originalUrl

        // The lateinit ids are read only when their placeholder appears, so they need to be set
        // only before such requests.
        if (newUrl.contains("[school_id]")) {
            newUrl = newUrl.replace("[school_id]", currentSchoolId)
        }
        if (newUrl.contains("[section_id]")) {
            newUrl = newUrl.replace("[section_id]", currentSectionId)
        }

        // The separator comes from the original request's query, not from the edited string.
        token?.let { t ->
            val separator = if (request.url.querySize > 0) "&" else "?"
            newUrl += "${separator}token=$t"
        }
        locale?.let { l ->
            val targetPaths = listOf(
                "/api/v2/s/",
                "/documents",
                "home.json",
                "/forms/",
            )

            val shouldAppend = targetPaths.any { path ->
                newUrl.contains(path)
            }

            if (shouldAppend && l.isNotBlank()) {
                // "&" after an existing query (original or the token appended above), else "?".
                newUrl += "${if (newUrl.contains("?")) "&" else "?"}locale=$l"
            }
        }

        val newRequest = if (newUrl != originalUrl) {
            request.newBuilder().url(newUrl).build()
        } else {
            request
        }

        return chain.proceed(newRequest)
    }
}
