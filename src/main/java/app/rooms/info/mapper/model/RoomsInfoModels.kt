/*
 * Immutable value types: one room with its details, member lists, last message and active flag,
 * and a page of rooms with its from and to strings, total record count and page number.
 */
package app.rooms.info.mapper.model

data class RoomsInfoItem(
    val roomId: String,
    val name: String,
    val domain: String,
    val description: String,
    val membership: String,
    val numberOfVisibleMembers: String,
    val lastMessage: String,
    val members: List<String>,
    val memberName: List<String>,
    val personId: List<String>,
    val lastMessageDt: String,
    val firstMemberInfo: String,
    val memberCount: Int,
    val isActive: Boolean,
)

data class RoomsInfoPage(
    val data: List<RoomsInfoItem>,
    val from: String,
    val to: String,
    val totalRecords: Int,
    val currentPage: Int,
)
