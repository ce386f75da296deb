/*
 * Fetches pages of room messages from the API and listens on a socket for new ones, storing each
 * in the local database that loadFromDataBase reads back for the current class. The class id is
 * read once, when the repository is built. The session key is read from the rooms-info state at
 * each fetch or listen call. listenToIncomingMessagesFromService sets socketProvider, so that
 * property must not be read before a listen call has connected.
 */
package messages.list.repository

import android.util.Base64
import app.api.network.NetworkMonitor
import app.api.provider.socket.SessionStore
import app.api.provider.socket.SocketConnectionRef
import app.common.resource.Resource
import app.common.util.orZero
import com.schoolapp.classes.data.repository.ClassesRepository
import app.rooms.info.repository.RoomsInfoRepository
import app.rooms.info.mapper.RoomsInfoMapper
import app.rooms.info.mapper.model.RoomsInfoPage
import app.rooms.messages.list.provider.repository.api.MessagesApi
import app.rooms.messages.list.provider.repository.api.model.MessageEnvelope
import app.rooms.messages.list.provider.repository.database.MessagesDatabase
import com.google.gson.Gson
import app.network.safeApiCall
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.channels.consume
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.withContext

internal class MessagesListRepository(
    private val api:MessagesApi, private val database: MessagesDatabase, private val mapper: RoomsInfoMapper,
    classesRepository: ClassesRepository, private val networkMonitor: NetworkMonitor, private val webSocketFactory: SessionStore,
    private val roomsInfoRepository: RoomsInfoRepository
) {

    lateinit var socketProvider: SocketConnectionRef
    private val queryFlow = MutableStateFlow<String?>(null)
    private val queryFlowCopy = queryFlow
    /**
     * Captured at construction, so a later change to the profile's class id is not seen by
     * subscriptions or database loads.
     */
    val classId: String = classesRepository.profileFlow.value.classId

    /**
     * ******** General *********
     */

    fun fetchMessagesList(refresh: Boolean, paginationKey:String?, currentPage: Int): Flow<Resource<RoomsInfoPage>>  = flow {
        //IF THE PAGINATION KEY IS NOT AVAILABLE AND THIS IS NOT A REFRESH, THEN RETURN.
        if(paginationKey.isNullOrBlank() && !refresh){ return@flow }
        val newQuery = safeApiCall { api.fetchMessages(paginationKey, currentPage) }
        // The response data is mapped before the outcome is checked, so an error can still carry
        // whatever page data came back.
        val resource = mapper.toRoomsInfoPage(newQuery.data, roomsInfoRepository.stateFlow.value.sessionKey)
        // Only a success emits the page alone. Any other result emits an error carrying the same
        // mapped page, with a null code turned into 0.
        if(newQuery is Resource.ResourceSuccess) {
            emit(Resource.ResourceSuccess(resource))
        }else{ emit(Resource.ResourceError(message = newQuery.message, code = newQuery.code.orZero(), data =  resource)) }
    }





    suspend fun listenToIncomingMessagesFromService() = withContext<Unit>(Dispatchers.IO) {
        try {
            val sessionKey = roomsInfoRepository.stateFlow.value.sessionKey
                // The subscription id is "sessionKey,classId" encoded in Base64
                val field = sessionKey+","+classId
                // Base64.DEFAULT wraps lines and ends the output with a newline; buildSubscriptionQuery
                // strips them from the query.
                val encodedField = Base64.encodeToString(field.toByteArray(Charsets.UTF_8), Base64.DEFAULT)
                val query = mapper.buildSubscriptionQuery(encodedField)
                // The socket is opened with this IO coroutine scope, and the connection is kept in
                // socketProvider.
                socketProvider = webSocketFactory.connect(this,query)
            // consume cancels the channel once the loop ends or throws. A null events channel
            // skips listening, and the call returns at once.
            socketProvider.events?.consume {
                for (response in this) {
                    when {
                        // A response carrying an error is skipped, and the loop goes on with the
                        // next one.
                        response.error != null -> continue
                        else -> {
                            try {
                                // If the payload data is null, Gson gives null, so nothing is
                                // inserted. A parse, mapping or insert failure drops only that
                                // response.
                                val message = Gson().fromJson(response.payload?.data, MessageEnvelope::class.java)
                                message?.let {
                                    val info = mapper.toRoomsInfo(message,sessionKey)
                                    database.insertMessage(info)
                                }
                            } catch (_: Exception) {}
                        }
                    }
                }
            }
        } catch (_: CancellationException) {
            // Releasing the socket cancels its events channel, which ends listening normally; any
            // other failure reaches the caller.
        }
    }

    /**
     * Loads the stored messages for the class id captured at construction, on the IO dispatcher.
     */
    suspend fun loadFromDataBase() = withContext(Dispatchers.IO) { database.loadMessages(classId) }

}
