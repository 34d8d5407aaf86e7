/*
 * Dagger module that builds the app's HTTP stack: a shared disk cache and logging interceptor feed
 * two OkHttp clients, and one of them also runs a request-signing interceptor. The signing client
 * backs OkHttpWrapper and the Retrofit that serves LocalizationAPI, while the unsigned client
 * backs GeneralOkHttpWrapper. Both clients first try to install a TLS compatibility socket factory
 * and keep OkHttp's default when that fails. provideRetrofit and provideContentService are plain
 * methods outside the graph, and they build an uncached text Retrofit on demand.
 */
package com.calletro.di.modules;

import android.app.Application;
import android.content.Context;

import com.calletro.util.serialization.SerializationUtils;
import com.calletro.util.server.GeneralOkHttpWrapper;
import com.calletro.util.server.OKHttpRequestInterceptor;
import com.calletro.util.server.OkHttpWrapper;
import com.calletro.util.server.RequestSigner;
import com.calletro.util.server.RequestSignerImpl;
import com.calletro.util.server.TLSCompatibilitySocketFactory;
import com.calletro.reactnative.utils.ContentService;
import com.calletro.zapp.loader.LocalizationAPI;
import com.calletro.zapp.model.APAppMetaData;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import javax.inject.Named;
import javax.inject.Singleton;

import dagger.Module;
import dagger.Provides;
import okhttp3.Cache;
import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.logging.HttpLoggingInterceptor;
import retrofit2.Retrofit;
import retrofit2.adapter.rxjava.RxJavaCallAdapterFactory;
import retrofit2.converter.scalars.ScalarsConverterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

@Module
public class NetworkModule {

    public NetworkModule() {
    }

    /**
     * For the React Native bundle downloads, which need nothing of the context: their client
     * keeps no cache.
     */
    public NetworkModule(Context context) {
        this();
    }

    /**
     * A Retrofit for full URLs whose responses are text, on an unsigned client without a cache.
     */
    public Retrofit provideRetrofit() {
        // Every call builds a new client and a new logging interceptor, because these direct calls
        // bypass the singleton bindings; the null cache passed in leaves caching off.
        return new Retrofit.Builder()
                .baseUrl(APAppMetaData.getBaseHostUrl())
                .addConverterFactory(ScalarsConverterFactory.create())
                .client(createGeneralClient(null, createLoggingInterceptor()))
                .build();
    }

    public ContentService provideContentService(Retrofit retrofit) {
        // Retrofit.create returns an implementation of the ContentService interface whose calls go
        // through the given Retrofit.
        return retrofit.create(ContentService.class);
    }

    private void configureTls(OkHttpClient.Builder builder) {
        // Any exception while creating or installing the socket factory is swallowed, so building
        // a client never fails here and the builder keeps OkHttp's default TLS setup.
        try {
            TLSCompatibilitySocketFactory sf = new TLSCompatibilitySocketFactory();
            builder.sslSocketFactory(sf, sf.getTrustManager());
        } catch (Exception e) {
            // fall back to the default socket factory
        }
    }

    @Provides
    @Singleton
    OkHttpWrapper createOkHttpWrapper(@Named("calletro2") OkHttpClient okHttpClient) {
        return new OkHttpWrapper(okHttpClient);
    }

    @Provides
    @Singleton
    RequestSigner createRequestSigner() {
        return new RequestSignerImpl();
    }

    @Provides
    @Singleton
    LocalizationAPI createLocalizationApi(@Named("localization_api") Retrofit retrofit) {
        return retrofit.create(LocalizationAPI.class);
    }

    @Provides
    @Singleton
    Cache createCache(Application application) {
        // 10 * 1024 * 1024 = 10,485,760 bytes. Both clients receive this one Cache binding, so
        // they share the directory and the size limit.
        return new Cache(application.getCacheDir(), 10 * 1024 * 1024);
    }

    @Provides
    @Singleton
    Interceptor createRequestSigningInterceptor(RequestSigner requestSigner) {
        OKHttpRequestInterceptor interceptor = new OKHttpRequestInterceptor();
        interceptor.setRequestSigner(requestSigner);

        return interceptor;
    }

    @Provides
    @Singleton
    @Named("general")
    OkHttpClient createGeneralClient(Cache cache, HttpLoggingInterceptor loggingInterceptor) {
        OkHttpClient.Builder builder = new OkHttpClient.Builder();
        configureTls(builder);

        // OkHttpClient.Builder.cache accepts null, which is how provideRetrofit gets a client with
        // no cache.
        builder.cache(cache);

        builder.addInterceptor(loggingInterceptor);

        return builder.build();
    }

    @Provides
    @Singleton
    @Named("calletro2")
    OkHttpClient createSigningClient(Interceptor requestInterceptor, Cache cache, HttpLoggingInterceptor loggingInterceptor) {
        OkHttpClient.Builder builder = new OkHttpClient.Builder();
        configureTls(builder);

        builder.addInterceptor(requestInterceptor);
        builder.cache(cache);
        // Application interceptors run in the order they are added, so the logging interceptor
        // sees each request after the signing interceptor has changed it.
        builder.addInterceptor(loggingInterceptor);

        return builder.build();
    }

    @Provides
    @Singleton
    GsonConverterFactory createConverterFactory(Gson gson) {
        return GsonConverterFactory.create(gson);
    }

    @Provides
    @Singleton
    @Named("localization_api")
    Retrofit createLocalizationRetrofit(@Named("calletro2") OkHttpClient okHttpClient, GsonConverterFactory gsonFactory) {
        Retrofit.Builder builder = new Retrofit.Builder();
        builder.baseUrl(APAppMetaData.getBaseHostUrl());
        builder.addConverterFactory(gsonFactory);
        // The RxJava call adapter lets LocalizationAPI methods declare RxJava return types, while
        // the Gson converter parses the response bodies.
        builder.addCallAdapterFactory(RxJavaCallAdapterFactory.create());
        builder.client(okHttpClient);

        return builder.build();
    }

    @Provides
    @Singleton
    GeneralOkHttpWrapper createGeneralOkHttpWrapper(@Named("general") OkHttpClient okHttpClient) {
        return new GeneralOkHttpWrapper(okHttpClient);
    }

    @Provides
    @Singleton
    HttpLoggingInterceptor createLoggingInterceptor() {
        HttpLoggingInterceptor httpLoggingInterceptor = new HttpLoggingInterceptor();
        // BASIC logs only the request and response lines, with no headers or bodies.
        httpLoggingInterceptor.setLevel(HttpLoggingInterceptor.Level.BASIC);

        return httpLoggingInterceptor;
    }

    @Provides
    @Singleton
    Gson createGson() {
        GsonBuilder builder = new GsonBuilder();

        // The returned Gson carries whatever type adapters SerializationUtils registers on the
        // builder.
        return SerializationUtils.registerSerializationAdapters(builder).create();
    }
}
