/*
 * Dagger factory for the localization Retrofit. It keeps the module plus providers for an
 * OkHttpClient and a GsonConverterFactory. Each get passes both to
 * NetworkModule.createLocalizationRetrofit, which sets the base host URL, the Gson converter, the
 * RxJava call adapter and the client.
 */
package com.calletro.di.modules;

import javax.inject.Provider;

import dagger.internal.Factory;
import dagger.internal.Preconditions;
import okhttp3.OkHttpClient;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public final class RetrofitFactory implements Factory<Retrofit> {
  private final NetworkModule module;
  /**
   * Typed as a plain OkHttpClient with no qualifier, so nothing in this class ties it to a
   * particular client binding.
   */
  private final Provider<OkHttpClient> okHttpClientProvider;
  private final Provider<GsonConverterFactory> converterFactoryProvider;

  public RetrofitFactory(
      NetworkModule module,
      Provider<OkHttpClient> okHttpClientProvider,
      Provider<GsonConverterFactory> converterFactoryProvider) {
    this.module = module;
    this.okHttpClientProvider = okHttpClientProvider;
    this.converterFactoryProvider = converterFactoryProvider;
  }

  @Override
  public Retrofit get() {
    return provideInstance(module, okHttpClientProvider, converterFactoryProvider);
  }

  /**
   * Both providers are resolved on every call. createLocalizationRetrofit takes the "calletro2"
   * signing client, so the injected client provider decides whether calls are signed.
   */
  public static Retrofit provideInstance(NetworkModule module, Provider<OkHttpClient> okHttpClientProvider, Provider<GsonConverterFactory> converterFactoryProvider) {
    return proxyProvideRetrofitForLocalizationAPI(module, okHttpClientProvider.get(), converterFactoryProvider.get());
  }

  public static RetrofitFactory create(NetworkModule module, Provider<OkHttpClient> okHttpClientProvider, Provider<GsonConverterFactory> converterFactoryProvider) {
    return new RetrofitFactory(module, okHttpClientProvider, converterFactoryProvider);
  }

  public static Retrofit proxyProvideRetrofitForLocalizationAPI(NetworkModule instance, OkHttpClient okHttpClient, GsonConverterFactory gsonFactory) {
    // A null Retrofit from the module throws a NullPointerException with this message; otherwise
    // each call returns a newly built Retrofit.
    return Preconditions.checkNotNull(instance.createLocalizationRetrofit(okHttpClient, gsonFactory), "Cannot return null from a non-@Nullable @Provides method");
  }
}
