/*
 * Dagger factory for RequestSigner. Each get calls the module's createRequestSigner, which returns
 * a new RequestSignerImpl, and a null result throws a NullPointerException rather than reaching
 * the signing interceptor.
 */
package com.calletro.di.modules;

import com.calletro.util.server.RequestSigner;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class RequestSignerFactory implements Factory<RequestSigner> {
  private final NetworkModule module;

  public RequestSignerFactory(NetworkModule module) {
    this.module = module;
  }

  @Override
  public RequestSigner get() {
    return provideInstance(module);
  }

  public static RequestSigner provideInstance(NetworkModule module) {
    return proxyProvideOKHttpRequestSigner(module);
  }

  public static RequestSignerFactory create(NetworkModule module) {
    return new RequestSignerFactory(module);
  }

  public static RequestSigner proxyProvideOKHttpRequestSigner(NetworkModule instance) {
    return Preconditions.checkNotNull(instance.createRequestSigner(), "Cannot return null from a non-@Nullable @Provides method");
  }
}
