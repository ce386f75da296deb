/*
 * Implements MessageThreadDB directly against Room's runtime classes. The open helper creates the
 * single MessageEntity table at schema version 1, and every open stores the database and sets up
 * the invalidation tracker on it. The tracker watches only MessageEntity, clearAllTables empties
 * that table inside a transaction, and the DAO is built once on first request.
 * singleTableOpenHelper wraps the Room delegate and asks the configured SQLite factory for a
 * helper that uses it.
 */
package com.branelor.rooms.message_thread.provider.repository.local

import androidx.room.DatabaseConfiguration
import androidx.room.InvalidationTracker
import androidx.room.RoomOpenHelper
import androidx.sqlite.db.SupportSQLiteDatabase
import androidx.sqlite.db.SupportSQLiteOpenHelper
import app.data.db.dao.MessageDaoImpl

/** What Room's compiler would generate for [MessageThreadDB] (written by hand: no annotation processing here). */
class MessageThreadDB_Impl : MessageThreadDB() {
    /**
     * Built on the first messageDao() call and reused after that, so every caller shares one
     * MessageDaoImpl bound to this database.
     */
    private val messageDao by lazy { MessageDaoImpl(this) }

    override fun createOpenHelper(config: DatabaseConfiguration) = singleTableOpenHelper(config, "MessageEntity",
        "CREATE TABLE IF NOT EXISTS `MessageEntity` (`message_id` TEXT NOT NULL, `chat_thread_id` TEXT, " +
            "`content` TEXT, `created_at` TEXT, `attachments` TEXT, `status` INTEGER NOT NULL, `participant_id` TEXT, " +
            "`first_name` TEXT, `last_name` TEXT, `email` TEXT, `avatar_url` TEXT, PRIMARY KEY(`message_id`))"
    ) {
        // Keeps the opened database on RoomDatabase and sets up the invalidation tracker on it;
        // without these two steps, queries that observe MessageEntity are not told of writes.
        mDatabase = it
        internalInitInvalidationTracker(it)
    }

    /**
     * This table name must match the one in the CREATE statement, or writes to the table will not
     * reach observers.
     */
    override fun createInvalidationTracker() = InvalidationTracker(this, "MessageEntity")

    override fun clearAllTables() = runInTransaction { openHelper.writableDatabase.execSQL("DELETE FROM `MessageEntity`") }

    override fun messageDao() = messageDao
}

/** The open helper of a hand-written Room _Impl: version 1, one [table] made by [createSql]; [opened] runs on each open. */
internal fun singleTableOpenHelper(
    config: DatabaseConfiguration,
    table: String,
    createSql: String,
    opened: (SupportSQLiteDatabase) -> Unit
): SupportSQLiteOpenHelper {
    val callback = RoomOpenHelper(config, object : RoomOpenHelper.Delegate(1) {
        override fun createAllTables(db: SupportSQLiteDatabase) = db.execSQL(createSql)

        // Dropping the table and then running createAllTables rebuilds it empty when Room has to
        // recreate the schema.
        override fun dropAllTables(db: SupportSQLiteDatabase) = db.execSQL("DROP TABLE IF EXISTS `$table`")

        override fun onCreate(db: SupportSQLiteDatabase) {}

        override fun onOpen(db: SupportSQLiteDatabase) = opened(db)
    }, table)
    // The SQLite factory from the config builds the real helper, and the database file name comes
    // from config.name.
    return config.sqliteOpenHelperFactory.create(
        SupportSQLiteOpenHelper.Configuration.builder(config.context).name(config.name).callback(callback).build()
    )
}
