/*
 * Wraps one Retrofit call as a flow of Loading followed by a single result, with loadFromDb
 * supplying the data for the Loading and error states.
 */
package app.common.repository

import app.common.resource.Resource
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flow
import retrofit2.Response

/** Each collection of [flow] makes one call, whatever [shouldFetch] says: Loading, then success or error. */
abstract class NetworkBoundResource {
    abstract fun processResponse(data: Any): Any
    abstract fun loadFromDb(dbSource: Any?): Any
    abstract suspend fun createCall(): Response<out Any>
    abstract fun shouldFetch(): Boolean

    val flow: Flow<Resource<Any>> = flow {
        // loadFromDb always gets null here, so Loading and errors carry whatever it returns for
        // null.
        emit(Resource.Loading(loadFromDb(null)))
        val result = try {
            val response = createCall()
            val body = response.body()
            // A successful reply with no body counts as an error, for example a 204 reply.
            if (response.isSuccessful && body != null) {
                Resource.ResourceSuccess(processResponse(body))
            } else {
                Resource.ResourceError(loadFromDb(null), response.message(), response.code())
            }
        } catch (e: Exception) {
            // A thrown call yields an error with the exception message and no code.
            Resource.ResourceError(loadFromDb(null), e.message)
        }
        emit(result)
    }
}
