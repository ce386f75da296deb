/*
 * Supplies the ChatThreadApi by asking the Retrofit instance from its provider to build an
 * implementation of that interface; each get() call creates a new one.
 */
package app.data.di;

import app.data.api.ChatThreadApi;

import javax.inject.Provider;

import kotlin.jvm.internal.Intrinsics;

import retrofit2.Retrofit;

public final class MessageApiProvider implements Provider {
    public final Provider<Retrofit> retrofitProvider;
    public final MessageThreadModule module;


    public MessageApiProvider(MessageThreadModule module, Provider<Retrofit> retrofitProvider) {
        this.module = module;
        this.retrofitProvider = retrofitProvider;
    }

    @Override
    public Object get() {
        Retrofit retrofit = this.retrofitProvider.get();
        // Throws at once if the Retrofit provider returns null, rather than failing later inside
        // create.
        Intrinsics.checkNotNullParameter(retrofit, "retrofit");
        Object createApi = retrofit.create(ChatThreadApi.class);
        Intrinsics.checkNotNullExpressionValue(createApi, "retrofit.create(MessageThreadAPI::class.java)");
        return createApi;
    }
}
