/*
 * Creates a new ChatController on each get() call, resolving its UI mapper and message repository
 * from their providers at that moment.
 */
package app.ui.message.factory;

import app.data.chat.MessageThreadRepository;
import app.rooms.messagethread.ThreadUiMapper;

import javax.inject.Provider;

public final class ChatControllerProvider implements Provider {
    public final Provider<ThreadUiMapper> mapperProvider;
    public final Provider<MessageThreadRepository> repositoryProvider;

    public ChatControllerProvider(Provider<ThreadUiMapper> mapperProvider, Provider<MessageThreadRepository> repositoryProvider) {
        this.mapperProvider = mapperProvider;
        this.repositoryProvider = repositoryProvider;
    }

    @Override
    public Object get() {
        return new ChatController(this.mapperProvider.get(), this.repositoryProvider.get());
    }
}
