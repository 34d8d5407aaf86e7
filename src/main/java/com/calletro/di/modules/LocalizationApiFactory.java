/*
 * Dagger factory for LocalizationAPI. It resolves a Retrofit from its provider and lets the module
 * create the API interface implementation from it.
 */
package com.calletro.di.modules;

import com.calletro.zapp.loader.LocalizationAPI;

import javax.inject.Provider;

import dagger.internal.Factory;
import dagger.internal.Preconditions;
import retrofit2.Retrofit;

public final class LocalizationApiFactory implements Factory<LocalizationAPI> {
  private final NetworkModule module;
  private final Provider<Retrofit> retrofitProvider;

  public LocalizationApiFactory(NetworkModule module, Provider<Retrofit> retrofitProvider) {
    this.module = module;
    this.retrofitProvider = retrofitProvider;
  }

  @Override
  public LocalizationAPI get() {
    return provideInstance(module, retrofitProvider);
  }

  public static LocalizationAPI provideInstance(NetworkModule module, Provider<Retrofit> retrofitProvider) {
    return proxyProvideLocalizationAPI(module, retrofitProvider.get());
  }

  public static LocalizationApiFactory create(NetworkModule module, Provider<Retrofit> retrofitProvider) {
    return new LocalizationApiFactory(module, retrofitProvider);
  }

  public static LocalizationAPI proxyProvideLocalizationAPI(NetworkModule instance, Retrofit retrofit) {
    // createLocalizationApi calls Retrofit.create, so the base URL, converters and call adapters
    // of the given Retrofit decide how every LocalizationAPI call is sent and parsed; a null
    // result throws a NullPointerException.
    return Preconditions.checkNotNull(instance.createLocalizationApi(retrofit), "Cannot return null from a non-@Nullable @Provides method");
  }
}
