/*
 * Dagger factory that wraps an OkHttpClient in a GeneralOkHttpWrapper. Each get resolves the
 * client from its provider, passes it to the module's createGeneralOkHttpWrapper and rejects a
 * null result with a NullPointerException.
 */
package com.calletro.di.modules;

import com.calletro.util.server.GeneralOkHttpWrapper;

import javax.inject.Provider;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class GeneralOkHttpWrapperFactory implements Factory<GeneralOkHttpWrapper> {
  private final NetworkModule module;
  /**
   * Which client arrives here depends on the provider injected; the module method it feeds is
   * bound to the "general" client, which has no signing interceptor.
   */
  private final Provider<okhttp3.OkHttpClient> okHttpClientProvider;

  public GeneralOkHttpWrapperFactory(NetworkModule module, Provider<okhttp3.OkHttpClient> okHttpClientProvider) {
    this.module = module;
    this.okHttpClientProvider = okHttpClientProvider;
  }

  @Override
  public GeneralOkHttpWrapper get() {
    return provideInstance(module, okHttpClientProvider);
  }

  public static GeneralOkHttpWrapper provideInstance(NetworkModule module, Provider<okhttp3.OkHttpClient> okHttpClientProvider) {
    return proxyProvideGeneralOkHttpWrapper(module, okHttpClientProvider.get());
  }

  public static GeneralOkHttpWrapperFactory create(NetworkModule module, Provider<okhttp3.OkHttpClient> okHttpClientProvider) {
    return new GeneralOkHttpWrapperFactory(module, okHttpClientProvider);
  }

  public static GeneralOkHttpWrapper proxyProvideGeneralOkHttpWrapper(NetworkModule instance, okhttp3.OkHttpClient okHttpClient) {
    return Preconditions.checkNotNull(instance.createGeneralOkHttpWrapper(okHttpClient), "Cannot return null from a non-@Nullable @Provides method");
  }
}
