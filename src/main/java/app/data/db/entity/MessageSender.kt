/*
 * A stored message's sender; every field may be null.
 */
package app.data.db.entity

data class MessageSender(
    @JvmField val participantId: String?,
    @JvmField val firstName: String?,
    @JvmField val lastName: String?,
    @JvmField val email: String?,
    @JvmField val avatarUrl: String?
)
