package app.auth.model

/** A client's feature subscriptions ("media", "rooms") as read from the auth service. */
data class Subscription(
    val type: String = "",
    val id: Long = 0L,
    val items: List<SubscriptionItem> = emptyList()
)

data class SubscriptionItem(val key: String, val enabled: Boolean)
