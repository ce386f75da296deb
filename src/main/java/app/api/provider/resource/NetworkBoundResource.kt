package app.api.provider.resource

import retrofit2.Response

/** A value kept from one network call: [sync] fetches, then updates with the body or clears. */
abstract class NetworkBoundResource {
    abstract suspend fun fetch(): Response<out Any>
    abstract fun update(data: Any?): Any
    abstract fun clear(data: Any?): Any

    /** A successful reply's body goes to [update]; a failed or thrown call gives [clear]'s value. */
    suspend fun sync(): Any = try {
        val response = fetch()
        // A successful reply with no body still goes to update, as null.
        if (response.isSuccessful) update(response.body()) else clear(null)
    } catch (e: Exception) {
        // Thrown failures end the same way as a failed reply.
        clear(null)
    }
}
