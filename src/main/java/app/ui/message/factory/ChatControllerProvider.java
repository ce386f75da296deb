package app.ui.message.factory;

import app.data.chat.MessageThreadRepository;
import app.rooms.messagethread.ThreadUiMapper;

import javax.inject.Provider;

/**
 * Builds a new ChatController on each get(), taking a fresh value from each provider at that
 * moment.
 */
public final class ChatControllerProvider implements Provider {
    public final Provider<ThreadUiMapper> chatRepositoryProvider;
    public final Provider<MessageThreadRepository> messageRepositoryProvider;

    public ChatControllerProvider(Provider<ThreadUiMapper> mapperProvider, Provider<MessageThreadRepository> repositoryProvider) {
        this.chatRepositoryProvider = mapperProvider;
        this.messageRepositoryProvider = repositoryProvider;
    }

    @Override
    public Object get() {
        // Argument order matters: the mapper goes first and the repository second, matching the
        // constructor.
        return new ChatController((ThreadUiMapper) this.chatRepositoryProvider.get(), (MessageThreadRepository) this.messageRepositoryProvider.get());
    }
}
