package app.rooms.messages.list.provider.repository.database

import androidx.room.Database
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import androidx.room.RoomDatabase
import app.rooms.info.data.local.entity.RoomsInfo

/** The messages list's rooms; a room's domain is the class it belongs to. Implemented by MessagesDatabase_Impl. */
@Database(entities = [RoomsInfo::class], version = 1, exportSchema = false)
abstract class MessagesDatabase : RoomDatabase() {
    /**
     * REPLACE means a room that arrives again with the same roomId overwrites its row instead of
     * adding a duplicate.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    abstract suspend fun insertMessage(info: RoomsInfo)

    /**
     * Rooms come newest activity first. lastMessageDt is stored as epoch milliseconds.
     */
    @Query("SELECT * FROM RoomsInfo WHERE domain = :classId ORDER BY lastMessageDt DESC")
    abstract suspend fun loadMessages(classId: String): List<RoomsInfo>
}
