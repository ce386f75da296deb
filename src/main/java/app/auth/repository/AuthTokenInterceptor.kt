/*
 * Adds the stored user token to outgoing requests, skipping any URL under the media base path.
 * Hosts found inside roomsUrl get the Bearer prefix and others get OpenId, and rooms requests
 * whose path has a cable segment also carry the token as a query parameter.
 */
package app.auth.repository

import okhttp3.Interceptor

class AuthTokenInterceptor(mediaUrl: String, private val roomsUrl: String) : Interceptor {

    private val mediaBaseUrl = "${mediaUrl}v1/p/"

    var userToken: String? = null

    override fun intercept(chain: Interceptor.Chain): okhttp3.Response {
        var request = chain.request()
        // Substring test: a host counts as rooms whenever its text appears anywhere in roomsUrl.
        val openId = if (roomsUrl.contains(request.url.host)) "Bearer" else "OpenId "

        if (request.url.toString().contains(mediaBaseUrl).not()) {
            userToken?.let {
                request = request.newBuilder()
                    .addHeader("Authorization", "$openId $it")
                    .build()
            }
        }

        if (roomsUrl.contains(request.url.host)) {
            val userTokenUrlBuilder = request.url.newBuilder()
            if (request.url.pathSegments.contains("cable"))
                userToken?.let { userTokenUrlBuilder.addQueryParameter("token", it) }

            request = request.newBuilder()
                .url(userTokenUrlBuilder.build())
                .build()
        }

        return chain.proceed(request)
    }
}
