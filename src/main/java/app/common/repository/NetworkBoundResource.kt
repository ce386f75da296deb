package app.common.repository

import app.common.resource.Resource
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flow
import retrofit2.Response

/**
 * One request per collection of [flow]: Loading with the cached value, then the call from
 * [createCall]; a successful body goes through [processResponse] into ResourceSuccess, anything else
 * gives ResourceError with the cached value, the HTTP message and code. [shouldFetch] tells whether
 * a cached value asks for a call of its own; the call made on collection runs regardless.
 */
abstract class NetworkBoundResource {
    abstract fun processResponse(data: Any): Any
    abstract fun loadFromDb(dbSource: Any?): Any
    abstract suspend fun createCall(): Response<out Any>
    abstract fun shouldFetch(): Boolean

    val flow: Flow<Resource<Any>> = flow {
        emit(Resource.Loading(loadFromDb(null)))
        val result = try {
            val response = createCall()
            val body = response.body()
            if (response.isSuccessful && body != null) {
                Resource.ResourceSuccess(processResponse(body))
            } else {
                Resource.ResourceError(loadFromDb(null), response.message(), response.code())
            }
        } catch (e: Exception) {
            Resource.ResourceError(loadFromDb(null), e.message)
        }
        emit(result)
    }
}
