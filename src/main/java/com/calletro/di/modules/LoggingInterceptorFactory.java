/*
 * Dagger factory for the HTTP logging interceptor. Each get calls the module's
 * createLoggingInterceptor, which returns a new interceptor set to BASIC level, and a null result
 * throws a NullPointerException with the message below.
 */
package com.calletro.di.modules;

import dagger.internal.Factory;
import dagger.internal.Preconditions;
import okhttp3.logging.HttpLoggingInterceptor;

public final class LoggingInterceptorFactory implements Factory<HttpLoggingInterceptor> {
  private final NetworkModule module;

  public LoggingInterceptorFactory(NetworkModule module) {
    this.module = module;
  }

  @Override
  public HttpLoggingInterceptor get() {
    return provideInstance(module);
  }

  public static HttpLoggingInterceptor provideInstance(NetworkModule module) {
    return proxyProvideLogginInterceptor(module);
  }

  public static LoggingInterceptorFactory create(NetworkModule module) {
    return new LoggingInterceptorFactory(module);
  }

  public static HttpLoggingInterceptor proxyProvideLogginInterceptor(NetworkModule instance) {
    return Preconditions.checkNotNull(instance.createLoggingInterceptor(), "Cannot return null from a non-@Nullable @Provides method");
  }
}
