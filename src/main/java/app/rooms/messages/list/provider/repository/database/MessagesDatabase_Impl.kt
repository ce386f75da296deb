/*
 * Stores the messages list's rooms in one SQLite table keyed by roomId and reads them back per
 * domain. insertMessage flattens a room into ContentValues, turning its three string lists into
 * Gson JSON text and its Date into epoch milliseconds; loadMessages reverses each conversion
 * column by column. Both suspend through CoroutinesRoom.execute, which runs the SQL on Room's
 * dispatchers.
 */
package app.rooms.messages.list.provider.repository.database

import android.database.sqlite.SQLiteDatabase
import androidx.core.content.contentValuesOf
import androidx.room.CoroutinesRoom
import androidx.room.DatabaseConfiguration
import androidx.room.InvalidationTracker
import app.rooms.info.data.local.entity.RoomsInfo
import com.branelor.rooms.message_thread.provider.repository.local.singleTableOpenHelper
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import java.util.Date
import java.util.concurrent.Callable

/** What Room's compiler would generate for [MessagesDatabase] (written by hand: no annotation processing here). */
class MessagesDatabase_Impl : MessagesDatabase() {
    private val gson = Gson()
    /**
     * The TypeToken keeps the element type, so Gson parses the JSON text as List<String>.
     */
    private val listType = object : TypeToken<List<String>>() {}.type

    /**
     * roomId is the primary key, so inserting a room again replaces its row; list columns hold
     * JSON text, and lastMessageDt and isActive hold integers.
     */
    override fun createOpenHelper(config: DatabaseConfiguration) = singleTableOpenHelper(config, "RoomsInfo",
        "CREATE TABLE IF NOT EXISTS `RoomsInfo` (`roomId` TEXT NOT NULL, `name` TEXT NOT NULL, " +
            "`domain` TEXT NOT NULL, `description` TEXT NOT NULL, `membership` TEXT NOT NULL, " +
            "`numberOfVisibleMembers` INTEGER NOT NULL, `lastMessage` TEXT NOT NULL, `members` TEXT NOT NULL, " +
            "`memberName` TEXT NOT NULL, `personId` TEXT NOT NULL, `lastMessageDt` INTEGER NOT NULL, " +
            "`firstMemberInfo` TEXT NOT NULL, `memberCount` INTEGER NOT NULL, `isActive` INTEGER NOT NULL, " +
            "PRIMARY KEY(`roomId`))"
    ) {
        // Gives the opened database to the base class and starts invalidation tracking on it.
        mDatabase = it
        internalInitInvalidationTracker(it)
    }

    override fun createInvalidationTracker() = InvalidationTracker(this, "RoomsInfo")

    override fun clearAllTables() = runInTransaction { openHelper.writableDatabase.execSQL("DELETE FROM `RoomsInfo`") }

    override suspend fun insertMessage(info: RoomsInfo) {
        val row = with(info) {
            contentValuesOf(
                "roomId" to roomId, "name" to name, "domain" to domain, "description" to description,
                "membership" to membership, "numberOfVisibleMembers" to numberOfVisibleMembers, "lastMessage" to lastMessage,
                "members" to gson.toJson(members), "memberName" to gson.toJson(memberName), "personId" to gson.toJson(personId),
                "lastMessageDt" to lastMessageDt.time, "firstMemberInfo" to firstMemberInfo, "memberCount" to memberCount,
                "isActive" to isActive
            )
        }
        // true runs the insert as a transaction; CONFLICT_REPLACE deletes any row with the same
        // roomId before inserting.
        CoroutinesRoom.execute(this, true, Callable {
            runInTransaction { openHelper.writableDatabase.insert("RoomsInfo", SQLiteDatabase.CONFLICT_REPLACE, row) }
        })
    }

    /**
     * The classId is bound as a query argument; an unknown domain yields an empty list.
     */
    override suspend fun loadMessages(classId: String): List<RoomsInfo> = CoroutinesRoom.execute(this, false, Callable {
        query("SELECT * FROM RoomsInfo WHERE domain = ? ORDER BY lastMessageDt DESC", arrayOf(classId)).use { cursor ->
            fun string(column: String) = cursor.getString(cursor.getColumnIndexOrThrow(column))
            fun int(column: String) = cursor.getInt(cursor.getColumnIndexOrThrow(column))
            // The inverse of the toJson calls in insertMessage: a column holding ["a","b"] reads
            // back as listOf("a", "b").
            fun list(column: String): List<String> = gson.fromJson(string(column), listType)
            // Builds one room per row in query order, moving the cursor to each index;
            // lastMessageDt comes back as a Date from its milliseconds and any nonzero isActive as
            // true.
            List(cursor.count) {
                cursor.moveToPosition(it)
                RoomsInfo(
                    roomId = string("roomId"),
                    name = string("name"),
                    domain = string("domain"),
                    description = string("description"),
                    membership = string("membership"),
                    numberOfVisibleMembers = int("numberOfVisibleMembers"),
                    lastMessage = string("lastMessage"),
                    members = list("members"),
                    memberName = list("memberName"),
                    personId = list("personId"),
                    lastMessageDt = Date(cursor.getLong(cursor.getColumnIndexOrThrow("lastMessageDt"))),
                    firstMemberInfo = string("firstMemberInfo"),
                    memberCount = int("memberCount"),
                    isActive = int("isActive") != 0,
                )
            }
        }
    })
}
