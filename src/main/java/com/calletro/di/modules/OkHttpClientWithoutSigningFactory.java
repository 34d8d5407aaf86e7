/*
 * Dagger factory for the unsigned OkHttpClient. It resolves the cache and logging interceptor from
 * providers and passes them to NetworkModule.createGeneralClient, the "general" binding; a null
 * client throws a NullPointerException.
 */
package com.calletro.di.modules;

import javax.inject.Provider;

import dagger.internal.Factory;
import dagger.internal.Preconditions;
import okhttp3.Cache;
import okhttp3.OkHttpClient;
import okhttp3.logging.HttpLoggingInterceptor;

public final class OkHttpClientWithoutSigningFactory implements Factory<OkHttpClient> {
  private final NetworkModule module;
  private final Provider<Cache> cacheProvider;
  private final Provider<HttpLoggingInterceptor> loggingInterceptorProvider;

  public OkHttpClientWithoutSigningFactory(NetworkModule module, Provider<Cache> cacheProvider, Provider<HttpLoggingInterceptor> loggingInterceptorProvider) {
    this.module = module;
    this.cacheProvider = cacheProvider;
    this.loggingInterceptorProvider = loggingInterceptorProvider;
  }

  @Override
  public OkHttpClient get() {
    return provideInstance(module, cacheProvider, loggingInterceptorProvider);
  }

  public static OkHttpClient provideInstance(NetworkModule module, Provider<Cache> cacheProvider, Provider<HttpLoggingInterceptor> loggingInterceptorProvider) {
    // The cache is resolved before the logging interceptor, matching the parameter order of
    // createGeneralClient, and each call yields a new client.
    return proxyProvideOKHttpClientWithoutRequestSigning(module, cacheProvider.get(), loggingInterceptorProvider.get());
  }

  public static OkHttpClientWithoutSigningFactory create(NetworkModule module, Provider<Cache> cacheProvider, Provider<HttpLoggingInterceptor> loggingInterceptorProvider) {
    return new OkHttpClientWithoutSigningFactory(module, cacheProvider, loggingInterceptorProvider);
  }

  public static OkHttpClient proxyProvideOKHttpClientWithoutRequestSigning(NetworkModule instance, Cache cache, HttpLoggingInterceptor loggingInterceptor) {
    // Unlike provideRetrofit, which passes a null cache, this path takes the cache from its
    // provider, so the client caches responses when one is supplied.
    return Preconditions.checkNotNull(instance.createGeneralClient(cache, loggingInterceptor), "Cannot return null from a non-@Nullable @Provides method");
  }
}
