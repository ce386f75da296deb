/*
 * Shares one ChatWebSocketListener among users by count. The count starts at 1 and addRef adds
 * one. release closes and drops the socket once the count reaches zero, and returns true only
 * then.
 */
package app.api.provider.socket

import app.api.provider.socket.model.SocketEvent
import kotlinx.coroutines.channels.Channel

internal class SocketConnectionRef(
    private var listener: ChatWebSocketListener?,
) {
    val events: Channel<SocketEvent> = listener!!.events

    private var refCount = 1

    val socket: ChatWebSocketListener? get() = listener

    fun addRef() {
        refCount++
    }

    // Closes the socket once the last reference is released.
    fun release(): Boolean {
        // Nothing stops the count from going below zero; later releases return false.
        refCount--
        return if (refCount == 0) {
            try {
                listener?.let {
                    it.webSocket?.close(1000, null)
                    it.webSocket = null
                    it.events.cancel()
                }
                listener = null
                true
            } catch (e: Exception) {
                false
            }
        } else {
            false
        }
    }
}
