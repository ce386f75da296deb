package app.data.di;

import android.app.Application;

import com.branelor.rooms.message_thread.provider.repository.local.MessageThreadDB;

import p.u.k;

import t.t.c.j;

/**
 * Opens the Room database file "message_thread_db" for the application context on each get(). Any
 * sharing of a single instance depends on the scope of the caller.
 */
public final class MessageDatabaseProvider implements s.a.a {
    public final s.a.a<Application> applicationProvider;
    public final MessageThreadModule module;

    public MessageDatabaseProvider(MessageThreadModule module, s.a.a<Application> applicationProvider) {
        this.module = module;
        this.applicationProvider = applicationProvider;
    }

    @Override
    public Object get() {
        Application app = (Application) this.applicationProvider.get();

        j.e(app, "app");
        // The name chooses the on-disk file. Changing it opens a new empty database and leaves the
        // old data behind.
        k.a builder = p.t.a.f(app, MessageThreadDB.class, "message_thread_db");
        builder.c();
        MessageThreadDB database = (MessageThreadDB) builder.b();
        j.d(database, "Room.databaseBuilder(con\u2026\n                .build()");
        return database;
    }
}
