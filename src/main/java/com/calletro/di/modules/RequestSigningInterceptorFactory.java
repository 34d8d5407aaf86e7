/*
 * Dagger factory for the request-signing Interceptor. It resolves a RequestSigner from its
 * provider and hands it to NetworkModule.createRequestSigningInterceptor, which creates an
 * OKHttpRequestInterceptor and sets that signer on it.
 */
package com.calletro.di.modules;

import com.calletro.util.server.RequestSigner;

import javax.inject.Provider;

import dagger.internal.Factory;
import dagger.internal.Preconditions;
import okhttp3.Interceptor;

public final class RequestSigningInterceptorFactory implements Factory<Interceptor> {
  private final NetworkModule module;
  private final Provider<RequestSigner> requestSignerProvider;

  public RequestSigningInterceptorFactory(NetworkModule module, Provider<RequestSigner> requestSignerProvider) {
    this.module = module;
    this.requestSignerProvider = requestSignerProvider;
  }

  @Override
  public Interceptor get() {
    return provideInstance(module, requestSignerProvider);
  }

  public static Interceptor provideInstance(NetworkModule module, Provider<RequestSigner> requestSignerProvider) {
    // The signer is fetched on every call, and each call builds a new interceptor around it; a
    // null interceptor from the module throws a NullPointerException.
    return proxyProvideRequestSigningInterceptor(module, requestSignerProvider.get());
  }

  public static RequestSigningInterceptorFactory create(NetworkModule module, Provider<RequestSigner> requestSignerProvider) {
    return new RequestSigningInterceptorFactory(module, requestSignerProvider);
  }

  public static Interceptor proxyProvideRequestSigningInterceptor(NetworkModule instance, RequestSigner requestSigner) {
    return Preconditions.checkNotNull(instance.createRequestSigningInterceptor(requestSigner), "Cannot return null from a non-@Nullable @Provides method");
  }
}
