/*
 * A typed subscription and its list of keyed on/off items.
 */
package app.auth.model

data class Subscription(
    val type: String = "",
    val id: Long = 0L,
    val items: List<SubscriptionItem> = emptyList()
)

data class SubscriptionItem(val key: String, val enabled: Boolean)
