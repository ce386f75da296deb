package app.data.db.entity

/** The sender part of a message row; its five columns are nullable. */
data class MessageSender(
    @JvmField val participantId: String?,
    @JvmField val firstName: String?,
    @JvmField val lastName: String?,
    @JvmField val email: String?,
    @JvmField val avatarUrl: String?
)
