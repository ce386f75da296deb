/*
 * Opens the Room database file named message_thread_db for the application, and each get() call
 * builds a new database object. Destructive migration means that when the schema version changes
 * with no migration defined, Room drops and recreates the tables, so stored messages are lost
 * instead of the app failing to open the database.
 */
package app.data.di;

import android.app.Application;

import com.branelor.rooms.message_thread.provider.repository.local.MessageThreadDB;

import androidx.room.Room;
import androidx.room.RoomDatabase;

import javax.inject.Provider;

import kotlin.jvm.internal.Intrinsics;

public final class MessageDatabaseProvider implements Provider {
    public final Provider<Application> applicationProvider;
    public final MessageThreadModule module;

    public MessageDatabaseProvider(MessageThreadModule module, Provider<Application> applicationProvider) {
        this.module = module;
        this.applicationProvider = applicationProvider;
    }

    @Override
    public Object get() {
        Application app = this.applicationProvider.get();

        Intrinsics.checkNotNullParameter(app, "app");
        RoomDatabase.Builder<MessageThreadDB> builder = Room.databaseBuilder(app, MessageThreadDB.class, "message_thread_db");
        // Must be set on the builder before build() for it to apply to the built database.
        builder.fallbackToDestructiveMigration();
        MessageThreadDB database = builder.build();
        Intrinsics.checkNotNullExpressionValue(database, "Room.databaseBuilder(con\u2026\n                .build()");
        return database;
    }
}
