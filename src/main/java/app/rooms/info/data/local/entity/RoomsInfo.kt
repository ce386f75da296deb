package app.rooms.info.data.local.entity

import androidx.room.Entity
import androidx.room.PrimaryKey
import java.util.Date

/** A room of the messages list as stored; lists are kept as JSON text, the date as epoch millis. */
@Entity(tableName = "RoomsInfo")
data class RoomsInfo(
    @PrimaryKey val roomId: String,
    val name: String,
    val domain: String,
    val description: String,
    val membership: String,
    val numberOfVisibleMembers: Int,
    val lastMessage: String,
    val members: List<String>,
    val memberName: List<String>,
    val personId: List<String>,
    val lastMessageDt: Date,
    val firstMemberInfo: String,
    val memberCount: Int,
    val isActive: Boolean,
)
