/*
 * Dagger factory that turns the provided Gson into a Retrofit GsonConverterFactory by calling the
 * module's createConverterFactory.
 */
package com.calletro.di.modules;

import com.google.gson.Gson;

import javax.inject.Provider;

import dagger.internal.Factory;
import dagger.internal.Preconditions;
import retrofit2.converter.gson.GsonConverterFactory;

public final class GsonConverterFactoryFactory implements Factory<GsonConverterFactory> {
  private final NetworkModule module;
  private final Provider<Gson> gsonProvider;

  public GsonConverterFactoryFactory(NetworkModule module, Provider<Gson> gsonProvider) {
    this.module = module;
    this.gsonProvider = gsonProvider;
  }

  @Override
  public GsonConverterFactory get() {
    return provideInstance(module, gsonProvider);
  }

  public static GsonConverterFactory provideInstance(NetworkModule module, Provider<Gson> gsonProvider) {
    // The Gson is taken from its provider on every call, so whether one shared instance is used
    // depends on how that provider is scoped; a null converter from the module throws a
    // NullPointerException.
    return proxyProvideGsonConverter(module, gsonProvider.get());
  }

  public static GsonConverterFactoryFactory create(NetworkModule module, Provider<Gson> gsonProvider) {
    return new GsonConverterFactoryFactory(module, gsonProvider);
  }

  public static GsonConverterFactory proxyProvideGsonConverter(NetworkModule instance, Gson gson) {
    return Preconditions.checkNotNull(instance.createConverterFactory(gson), "Cannot return null from a non-@Nullable @Provides method");
  }
}
