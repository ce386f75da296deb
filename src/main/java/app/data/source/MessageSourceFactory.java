/*
 * Supplies a new ChatThreadMapper on each get() call; InstanceHolder keeps one shared factory,
 * created when that holder class is first used.
 */
package app.data.source;

import javax.inject.Provider;

public final class MessageSourceFactory implements Provider {

    public MessageSourceFactory() {
    }

    @Override
    public Object get() {
        return new ChatThreadMapper();
    }

    public static final class InstanceHolder {
        public static final MessageSourceFactory INSTANCE = new MessageSourceFactory();
    }
}
