package app.ui.message.factory;

import app.data.chat.MessageThreadRepository;
import app.rooms.messagethread.ThreadUiMapper;

/**
 * Builds a new ChatController on each get(), taking a fresh value from each provider at that
 * moment.
 */
public final class ChatControllerProvider implements s.a.a {
    public final s.a.a<ThreadUiMapper> chatRepositoryProvider;
    public final s.a.a<MessageThreadRepository> messageRepositoryProvider;

    public ChatControllerProvider(s.a.a<ThreadUiMapper> mapperProvider, s.a.a<MessageThreadRepository> repositoryProvider) {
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
