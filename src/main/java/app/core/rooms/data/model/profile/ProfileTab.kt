/*
 * Four profile tabs; ordinal and values() follow this declared order.
 */
package app.core.rooms.data.model.profile

enum class ProfileTab {
    MESSAGES, ASSIGNMENTS, STREAMS, CLASS_INFO
}
