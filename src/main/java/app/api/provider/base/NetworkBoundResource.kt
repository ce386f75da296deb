/*
 * Turns one network call into a flow of load states and keeps the last processed result in memory.
 * Collecting threads replays a held result when shouldFetch is false. Otherwise it emits Loading,
 * runs createCall through safeApiCall, and then either stores and emits the processed body or
 * emits an error that carries the held result.
 */
package app.api.provider.base

import app.common.resource.Resource
import app.network.safeApiCall
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flow
import retrofit2.Response

/** One network call mapped to a result; a held result is replayed without a call unless [shouldFetch]. */
abstract class NetworkBoundResource<ResponseT, ResultT> {
    /**
     * Set only after a successful call, so it stays null until then and the first collection
     * always makes the call.
     */
    private var cache: ResultT? = null

    abstract fun processResponse(response: ResponseT?): ResultT

    /**
     * Also called with null when nothing is held yet, for the Loading and error states.
     */
    abstract fun processCache(cache: ResultT?): ResultT

    abstract suspend fun createCall(): Response<ResponseT>

    abstract fun shouldFetch(): Boolean

    val threads: Flow<Resource<ResultT>> = flow {
        val cached = cache
        if (cached != null && !shouldFetch()) {
            emit(Resource.ResourceSuccess(processCache(cached)))
            return@flow
        }
        emit(Resource.Loading(processCache(cached)))
        val result = safeApiCall { createCall() }
        if (result is Resource.ResourceSuccess) {
            val data = processResponse(result.data)
            cache = data
            emit(Resource.ResourceSuccess(data))
        } else {
            emit(Resource.ResourceError(processCache(cached), result.message, result.code))
        }
    }
}
