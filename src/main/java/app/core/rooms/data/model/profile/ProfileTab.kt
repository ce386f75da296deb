package app.core.rooms.data.model.profile

/** The sections of a class on the rooms side. */
enum class ProfileTab {
    MESSAGES, ASSIGNMENTS, STREAMS, CLASS_INFO
}
