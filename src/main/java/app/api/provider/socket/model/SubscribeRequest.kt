package app.api.provider.socket.model

/** The ActionCable channel identifier: a chat thread's channel, or the messages-list subscription. */
data class SubscribeRequest(
    val channel: String? = null,
    val chatThreadId: String? = null,
    val chatSubscription: String? = null
)
