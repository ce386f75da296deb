package com.branelor.rooms.message_thread.provider.repository.local

import androidx.room.RoomDatabase
import app.data.db.dao.MessageDao

/** The message thread database (table MessageEntity); Room builds it through MessageThreadDB_Impl. */
abstract class MessageThreadDB : RoomDatabase() {
    /**
     * MessageThreadDB_Impl returns the same lazily built DAO on every call.
     */
    abstract fun messageDao(): MessageDao
}
