package app.rooms.messages.list.provider.repository.database

import android.database.Cursor
import androidx.room.CoroutinesRoom
import androidx.room.DatabaseConfiguration
import androidx.room.EntityInsertionAdapter
import androidx.room.InvalidationTracker
import androidx.room.RoomOpenHelper
import androidx.room.RoomSQLiteQuery
import androidx.room.util.CursorUtil
import androidx.room.util.DBUtil
import androidx.sqlite.db.SupportSQLiteDatabase
import androidx.sqlite.db.SupportSQLiteOpenHelper
import androidx.sqlite.db.SupportSQLiteStatement
import app.rooms.info.data.local.entity.RoomsInfo
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import java.util.Date
import java.util.concurrent.Callable

/** What Room's compiler would generate for [MessagesDatabase] (written by hand: no annotation processing here). */
@Suppress("ClassName")
class MessagesDatabase_Impl : MessagesDatabase() {
    private val gson = Gson()
    private val listType = object : TypeToken<List<String>>() {}.type

    private val insertAdapter by lazy {
        object : EntityInsertionAdapter<RoomsInfo>(this) {
            override fun createQuery() = "INSERT OR REPLACE INTO `RoomsInfo` (`roomId`,`name`,`domain`,`description`," +
                "`membership`,`numberOfVisibleMembers`,`lastMessage`,`members`,`memberName`,`personId`," +
                "`lastMessageDt`,`firstMemberInfo`,`memberCount`,`isActive`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?)"

            override fun bind(stmt: SupportSQLiteStatement, value: RoomsInfo) {
                stmt.bindString(1, value.roomId)
                stmt.bindString(2, value.name)
                stmt.bindString(3, value.domain)
                stmt.bindString(4, value.description)
                stmt.bindString(5, value.membership)
                stmt.bindLong(6, value.numberOfVisibleMembers.toLong())
                stmt.bindString(7, value.lastMessage)
                stmt.bindString(8, gson.toJson(value.members))
                stmt.bindString(9, gson.toJson(value.memberName))
                stmt.bindString(10, gson.toJson(value.personId))
                stmt.bindLong(11, value.lastMessageDt.time)
                stmt.bindString(12, value.firstMemberInfo)
                stmt.bindLong(13, value.memberCount.toLong())
                stmt.bindLong(14, if (value.isActive) 1 else 0)
            }
        }
    }

    override fun createOpenHelper(config: DatabaseConfiguration): SupportSQLiteOpenHelper {
        val callback = RoomOpenHelper(config, object : RoomOpenHelper.Delegate(1) {
            override fun createAllTables(db: SupportSQLiteDatabase) {
                db.execSQL("CREATE TABLE IF NOT EXISTS `RoomsInfo` (`roomId` TEXT NOT NULL, `name` TEXT NOT NULL, " +
                    "`domain` TEXT NOT NULL, `description` TEXT NOT NULL, `membership` TEXT NOT NULL, " +
                    "`numberOfVisibleMembers` INTEGER NOT NULL, `lastMessage` TEXT NOT NULL, `members` TEXT NOT NULL, " +
                    "`memberName` TEXT NOT NULL, `personId` TEXT NOT NULL, `lastMessageDt` INTEGER NOT NULL, " +
                    "`firstMemberInfo` TEXT NOT NULL, `memberCount` INTEGER NOT NULL, `isActive` INTEGER NOT NULL, " +
                    "PRIMARY KEY(`roomId`))")
            }

            override fun dropAllTables(db: SupportSQLiteDatabase) {
                db.execSQL("DROP TABLE IF EXISTS `RoomsInfo`")
            }

            override fun onCreate(db: SupportSQLiteDatabase) {}

            override fun onOpen(db: SupportSQLiteDatabase) {
                mDatabase = db
                internalInitInvalidationTracker(db)
            }
        }, "messages_list_v1")
        return config.sqliteOpenHelperFactory.create(
            SupportSQLiteOpenHelper.Configuration.builder(config.context).name(config.name).callback(callback).build()
        )
    }

    override fun createInvalidationTracker() = InvalidationTracker(this, "RoomsInfo")

    override fun clearAllTables() {
        assertNotMainThread()
        val db = openHelper.writableDatabase
        try {
            beginTransaction()
            db.execSQL("DELETE FROM `RoomsInfo`")
            setTransactionSuccessful()
        } finally {
            endTransaction()
        }
    }

    override suspend fun insertMessage(info: RoomsInfo) {
        CoroutinesRoom.execute(this, true, Callable {
            beginTransaction()
            try {
                insertAdapter.insert(info)
                setTransactionSuccessful()
            } finally {
                endTransaction()
            }
        })
    }

    override suspend fun loadMessages(classId: String): List<RoomsInfo> {
        val query = RoomSQLiteQuery.acquire("SELECT * FROM RoomsInfo WHERE domain = ? ORDER BY lastMessageDt DESC", 1)
        query.bindString(1, classId)
        return CoroutinesRoom.execute(this, false, Callable {
            val cursor: Cursor = DBUtil.query(this, query, false, null)
            try {
                val rows = ArrayList<RoomsInfo>(cursor.count)
                while (cursor.moveToNext()) {
                    rows.add(RoomsInfo(
                        roomId = cursor.getString(CursorUtil.getColumnIndexOrThrow(cursor, "roomId")),
                        name = cursor.getString(CursorUtil.getColumnIndexOrThrow(cursor, "name")),
                        domain = cursor.getString(CursorUtil.getColumnIndexOrThrow(cursor, "domain")),
                        description = cursor.getString(CursorUtil.getColumnIndexOrThrow(cursor, "description")),
                        membership = cursor.getString(CursorUtil.getColumnIndexOrThrow(cursor, "membership")),
                        numberOfVisibleMembers = cursor.getInt(CursorUtil.getColumnIndexOrThrow(cursor, "numberOfVisibleMembers")),
                        lastMessage = cursor.getString(CursorUtil.getColumnIndexOrThrow(cursor, "lastMessage")),
                        members = gson.fromJson(cursor.getString(CursorUtil.getColumnIndexOrThrow(cursor, "members")), listType),
                        memberName = gson.fromJson(cursor.getString(CursorUtil.getColumnIndexOrThrow(cursor, "memberName")), listType),
                        personId = gson.fromJson(cursor.getString(CursorUtil.getColumnIndexOrThrow(cursor, "personId")), listType),
                        lastMessageDt = Date(cursor.getLong(CursorUtil.getColumnIndexOrThrow(cursor, "lastMessageDt"))),
                        firstMemberInfo = cursor.getString(CursorUtil.getColumnIndexOrThrow(cursor, "firstMemberInfo")),
                        memberCount = cursor.getInt(CursorUtil.getColumnIndexOrThrow(cursor, "memberCount")),
                        isActive = cursor.getInt(CursorUtil.getColumnIndexOrThrow(cursor, "isActive")) != 0,
                    ))
                }
                rows
            } finally {
                cursor.close()
                query.release()
            }
        })
    }
}
