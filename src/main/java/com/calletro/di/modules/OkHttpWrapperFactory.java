/*
 * Dagger factory that wraps the provided OkHttpClient in an OkHttpWrapper through the module's
 * createOkHttpWrapper. Each get resolves the client again and builds a new wrapper.
 */
package com.calletro.di.modules;

import com.calletro.util.server.OkHttpWrapper;

import javax.inject.Provider;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

/**
 * Wraps the provided client. createOkHttpWrapper takes the "calletro2" client, so its requests
 * pass through the signing interceptor.
 */
public final class OkHttpWrapperFactory implements Factory<OkHttpWrapper> {
  private final NetworkModule module;
  /**
   * Resolved on every get, so the scope of this provider decides whether all wrappers share one
   * client.
   */
  private final Provider<okhttp3.OkHttpClient> okHttpClientProvider;

  public OkHttpWrapperFactory(NetworkModule module, Provider<okhttp3.OkHttpClient> okHttpClientProvider) {
    this.module = module;
    this.okHttpClientProvider = okHttpClientProvider;
  }

  @Override
  public OkHttpWrapper get() {
    return provideInstance(module, okHttpClientProvider);
  }

  public static OkHttpWrapper provideInstance(NetworkModule module, Provider<okhttp3.OkHttpClient> okHttpClientProvider) {
    return proxyProvideOkHttpWrapper(module, okHttpClientProvider.get());
  }

  public static OkHttpWrapperFactory create(NetworkModule module, Provider<okhttp3.OkHttpClient> okHttpClientProvider) {
    return new OkHttpWrapperFactory(module, okHttpClientProvider);
  }

  public static OkHttpWrapper proxyProvideOkHttpWrapper(NetworkModule instance, okhttp3.OkHttpClient okHttpClient) {
    // A null wrapper from the module throws a NullPointerException with this message instead of
    // being returned.
    return Preconditions.checkNotNull(instance.createOkHttpWrapper(okHttpClient), "Cannot return null from a non-@Nullable @Provides method");
  }
}
