package app.data.source;

/**
 * Stateless factory; each get() returns a new mapper.
 */
public final class MessageSourceFactory implements s.a.a {

    public MessageSourceFactory() {
    }

    @Override
    public Object get() {
        return new ChatThreadMapper();
    }

    /**
     * Holds one shared factory, which is enough because the factory has no state.
     */
    public static final class InstanceHolder {
        public static final MessageSourceFactory INSTANCE = new MessageSourceFactory();
    }
}
