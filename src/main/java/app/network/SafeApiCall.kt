package app.network

import app.common.resource.Resource
import retrofit2.Response

/** Runs one Retrofit call: a 2xx reply is a success with the body, anything else an error. */
suspend fun <T> safeApiCall(call: suspend () -> Response<T>): Resource<T?> = try {
    val response = call()
    // A 2xx reply with no body is still a success, carrying null data.
    if (response.isSuccessful) Resource.ResourceSuccess(response.body())
    else Resource.ResourceError(message = response.message(), code = response.code())
} catch (e: Exception) {
    // Thrown failures become errors with no HTTP code.
    Resource.ResourceError(message = e.message)
}

/** Runs [action] with the body of a success; inline, so the action may suspend (e.g. emit). */
inline fun <T> Resource<T>.onSuccess(action: (T) -> Unit): Resource<T> {
    if (this is Resource.ResourceSuccess) action(data)
    // The same resource is returned, so calls can be chained.
    return this
}
