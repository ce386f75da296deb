package app.data.chat;

import app.api.provider.socket.SessionStore;
import app.auth.repository.AuthRepository;
import app.data.db.dao.MessageDao;
import app.data.remote.ChatThreadApi;
import app.data.source.ChatThreadMapper;

/**
 * Builds a new MessageThreadRepository on each get(). No instance is cached here.
 */
public final class MessageRepositoryFactory implements s.a.a {
    public final s.a.a<ChatThreadApi> apiProvider;
    public final s.a.a<ChatThreadMapper> mapperProvider;
    public final s.a.a<MessageDao> daoProvider;
    public final s.a.a<SessionStore> dispatcherProvider;

    public final s.a.a<AuthRepository> sessionProvider;


    public MessageRepositoryFactory(s.a.a<ChatThreadApi> apiProvider, s.a.a<ChatThreadMapper> mapperProvider, s.a.a<MessageDao> daoProvider, s.a.a<SessionStore> sessionStoreProvider, s.a.a<AuthRepository> authRepositoryProvider) {
        this.apiProvider = apiProvider;
        this.mapperProvider = mapperProvider;
        this.daoProvider = daoProvider;
        this.dispatcherProvider = sessionStoreProvider;
        this.sessionProvider = authRepositoryProvider;
    }

    @Override
    public Object get() {
        // The constructor takes these in a fixed order: api, mapper, dao, session store, auth
        // repository. Despite their names, dispatcherProvider holds the session store and
        // sessionProvider holds the auth repository.
        return new MessageThreadRepository(this.apiProvider.get(), this.mapperProvider.get(), this.daoProvider.get(), this.dispatcherProvider.get(), this.sessionProvider.get());
    }
}
