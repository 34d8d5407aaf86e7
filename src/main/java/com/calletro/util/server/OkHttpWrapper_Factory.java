/*
 * Creates OkHttpWrapper instances for a dependency-injection graph from a Provider of
 * OkHttpClient. get asks the provider for a client on every call, so each call yields a new
 * wrapper. newOkHttpWrapper takes a client directly, without the provider.
 */
package com.calletro.util.server;

import dagger.internal.Factory;

import javax.inject.Provider;

import okhttp3.OkHttpClient;

public final class OkHttpWrapper_Factory implements Factory<OkHttpWrapper> {
  private final Provider<OkHttpClient> clientProvider;

  public OkHttpWrapper_Factory(Provider<OkHttpClient> clientProvider) {
    this.clientProvider = clientProvider;
  }

  @Override
  public OkHttpWrapper get() {
    return provideInstance(clientProvider);
  }

  public static OkHttpWrapper_Factory create(Provider<OkHttpClient> clientProvider) {
    return new OkHttpWrapper_Factory(clientProvider);
  }

  public static OkHttpWrapper provideInstance(Provider<OkHttpClient> clientProvider) {
    return new OkHttpWrapper(clientProvider.get());
  }

  public static OkHttpWrapper newOkHttpWrapper(OkHttpClient okHttpClient) {
    return new OkHttpWrapper(okHttpClient);
  }
}
