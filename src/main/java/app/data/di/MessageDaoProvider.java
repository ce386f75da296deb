/*
 * Supplies the message DAO by taking it from the database instance the database provider returns.
 * Both the database and the DAO it returns are checked for null, so a null at either step fails
 * here with a clear message.
 */
package app.data.di;

import app.data.db.dao.MessageDao;

import com.branelor.rooms.message_thread.provider.repository.local.MessageThreadDB;

import java.util.Objects;

import javax.inject.Provider;

import kotlin.jvm.internal.Intrinsics;

public final class MessageDaoProvider implements Provider {
    public final Provider<MessageThreadDB> databaseProvider;
    public final MessageThreadModule module;

    public MessageDaoProvider(MessageThreadModule module, Provider<MessageThreadDB> databaseProvider) {
        this.module = module;
        this.databaseProvider = databaseProvider;
    }

    @Override
    public Object get() {
        MessageThreadDB database = this.databaseProvider.get();
        Intrinsics.checkNotNullParameter(database, "database");
        MessageDao dao = database.messageDao();
        // Throws a NullPointerException with this message if the database hands back no DAO.
        Objects.requireNonNull(dao, "Cannot return null from a non-@Nullable @Provides method");
        return dao;
    }
}
