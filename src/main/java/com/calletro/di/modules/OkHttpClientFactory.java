/*
 * Dagger factory for the signing OkHttpClient. It holds the module and three providers, resolves
 * the signing interceptor, the cache and the logging interceptor on each get, and passes them in
 * that order to NetworkModule.createSigningClient. A null client from the module throws a
 * NullPointerException.
 */
package com.calletro.di.modules;

import javax.inject.Provider;

import dagger.internal.Factory;
import dagger.internal.Preconditions;
import okhttp3.Cache;
import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.logging.HttpLoggingInterceptor;

/**
 * Builds the signing client through createSigningClient, matching the "calletro2" binding. The
 * unsigned client comes from OkHttpClientWithoutSigningFactory.
 */
public final class OkHttpClientFactory implements Factory<OkHttpClient> {
  private final NetworkModule module;
  /**
   * The Interceptor handed to createSigningClient. The module adds it ahead of the logging
   * interceptor, so requests are changed by it before they are logged.
   */
  private final Provider<Interceptor> interceptorProvider;
  private final Provider<Cache> cacheProvider;
  private final Provider<HttpLoggingInterceptor> loggingInterceptorProvider;

  public OkHttpClientFactory(
      NetworkModule module,
      Provider<Interceptor> interceptorProvider,
      Provider<Cache> cacheProvider,
      Provider<HttpLoggingInterceptor> loggingInterceptorProvider) {
    this.module = module;
    this.interceptorProvider = interceptorProvider;
    this.cacheProvider = cacheProvider;
    this.loggingInterceptorProvider = loggingInterceptorProvider;
  }

  @Override
  public OkHttpClient get() {
    return provideInstance(module, interceptorProvider, cacheProvider, loggingInterceptorProvider);
  }

  public static OkHttpClient provideInstance(NetworkModule module, Provider<Interceptor> interceptorProvider, Provider<Cache> cacheProvider, Provider<HttpLoggingInterceptor> loggingInterceptorProvider) {
    // Each call resolves all three providers again and builds a new client from them; the factory
    // keeps no instance of its own.
    return proxyProvideOKHttpClient(module, interceptorProvider.get(), cacheProvider.get(), loggingInterceptorProvider.get());
  }

  public static OkHttpClientFactory create(NetworkModule module, Provider<Interceptor> interceptorProvider, Provider<Cache> cacheProvider, Provider<HttpLoggingInterceptor> loggingInterceptorProvider) {
    return new OkHttpClientFactory(module, interceptorProvider, cacheProvider, loggingInterceptorProvider);
  }

  public static OkHttpClient proxyProvideOKHttpClient(NetworkModule instance, Interceptor requestInterceptor, Cache cache, HttpLoggingInterceptor loggingInterceptor) {
    return Preconditions.checkNotNull(instance.createSigningClient(requestInterceptor, cache, loggingInterceptor), "Cannot return null from a non-@Nullable @Provides method");
  }
}
