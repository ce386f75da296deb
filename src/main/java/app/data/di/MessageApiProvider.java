package app.data.di;

import app.data.remote.ChatThreadApi;

import t.t.c.j;

import w.a0;

/**
 * Creates the ChatThreadApi implementation from the given Retrofit instance.
 */
public final class MessageApiProvider implements s.a.a {
    public final s.a.a<a0> retrofitProvider;
    public final MessageThreadModule module;


    public MessageApiProvider(MessageThreadModule module, s.a.a<a0> retrofitProvider) {
        this.module = module;
        this.retrofitProvider = retrofitProvider;
    }

    @Override
    public Object get() {
        a0 retrofit = this.retrofitProvider.get();
        j.e(retrofit, "retrofit");
        // Retrofit builds the implementation from the annotations on the interface, and create()
        // throws if they are invalid.
        Object createApi = retrofit.b(ChatThreadApi.class);
        j.d(createApi, "retrofit.create(MessageThreadAPI::class.java)");
        return createApi;
    }
}
