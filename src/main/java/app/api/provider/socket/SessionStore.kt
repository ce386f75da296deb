package app.api.provider.socket

import kotlinx.coroutines.CoroutineScope
import okhttp3.OkHttpClient

/** Opens chat sockets on the rooms server's "cable" endpoint. */
class SessionStore(
    private val socketOkHttpClient: OkHttpClient,
    private val roomsUrl: String
) {
    /** Connects and, once subscribed, keeps [command] answered; the events arrive in [scope]. */
    internal fun connect(scope: CoroutineScope, command: String): SocketConnectionRef =
        SocketConnectionRef(ChatWebSocketListener(scope, command, socketOkHttpClient, roomsUrl))
}
