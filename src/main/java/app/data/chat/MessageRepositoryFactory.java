/*
 * Creates a new MessageThreadRepository on every get() call. Each of its five collaborators is
 * pulled from its own provider at that moment, not when the factory is built. Because Provider is
 * used raw, get() returns Object and the caller casts it.
 */
package app.data.chat;

import app.api.provider.socket.SessionStore;
import app.auth.repository.AuthRepository;
import app.data.db.dao.MessageDao;
import app.data.api.ChatThreadApi;
import app.data.source.ChatThreadMapper;

import javax.inject.Provider;

public final class MessageRepositoryFactory implements Provider {
    public final Provider<ChatThreadApi> apiProvider;
    public final Provider<ChatThreadMapper> mapperProvider;
    public final Provider<MessageDao> daoProvider;
    public final Provider<SessionStore> sessionStoreProvider;

    public final Provider<AuthRepository> authRepositoryProvider;


    /**
     * Only stores the providers, so building the factory resolves no dependency; each one is
     * resolved later, inside get().
     */
    public MessageRepositoryFactory(Provider<ChatThreadApi> apiProvider, Provider<ChatThreadMapper> mapperProvider, Provider<MessageDao> daoProvider, Provider<SessionStore> sessionStoreProvider, Provider<AuthRepository> authRepositoryProvider) {
        this.apiProvider = apiProvider;
        this.mapperProvider = mapperProvider;
        this.daoProvider = daoProvider;
        this.sessionStoreProvider = sessionStoreProvider;
        this.authRepositoryProvider = authRepositoryProvider;
    }

    @Override
    public Object get() {
        // The constructor takes these in a fixed order: api, mapper, dao, session store, auth
        // repository.
        return new MessageThreadRepository(this.apiProvider.get(), this.mapperProvider.get(), this.daoProvider.get(), this.sessionStoreProvider.get(), this.authRepositoryProvider.get());
    }
}
