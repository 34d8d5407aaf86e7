/*
 * Implements ApplicationComponent as a graph of memoized providers built from AppModule and
 * NetworkModule. initialize creates each provider from its factory, passing in the providers it
 * depends on; each object is created on its first get and reused afterwards. Two OkHttp clients
 * come out of the graph. The one with the request-signing interceptor backs OkHttpWrapper and
 * Retrofit, and the one without it backs GeneralOkHttpWrapper; both use the same cache and logging
 * interceptor. The Builder requires an AppModule and creates a NetworkModule when none is given.
 */
package com.calletro.di.component;

import android.app.Application;
import android.content.Context;

import com.calletro.di.modules.AppModule;
import com.calletro.di.modules.ApplicationFactory;
import com.calletro.di.modules.CacheFactory;
import com.calletro.di.modules.ContextFactory;
import com.calletro.di.modules.GsonConverterFactoryFactory;
import com.calletro.di.modules.GeneralOkHttpWrapperFactory;
import com.calletro.di.modules.GsonFactory;
import com.calletro.di.modules.LocalizationApiFactory;
import com.calletro.di.modules.LoggingInterceptorFactory;
import com.calletro.di.modules.NetworkModule;
import com.calletro.di.modules.OkHttpClientFactory;
import com.calletro.di.modules.OkHttpClientWithoutSigningFactory;
import com.calletro.di.modules.OkHttpWrapperFactory;
import com.calletro.di.modules.RequestSignerFactory;
import com.calletro.di.modules.RequestSigningInterceptorFactory;
import com.calletro.di.modules.RetrofitFactory;
import com.calletro.util.server.GeneralOkHttpWrapper;
import com.calletro.util.server.OkHttpWrapper;
import com.calletro.util.server.RequestSigner;
import com.calletro.zapp.loader.LocalizationAPI;
import com.calletro.zapp.loader.LocalizationLoader;
import com.calletro.zapp.loader.LocalizationLoaderInjector;
import com.google.gson.Gson;

import dagger.internal.DoubleCheck;
import dagger.internal.Preconditions;

import javax.inject.Provider;

import okhttp3.Cache;
import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.logging.HttpLoggingInterceptor;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public final class DaggerApplicationComponent implements ApplicationComponent {
    /**
     * Each provider field is assigned once in initialize, always as a DoubleCheck wrapper.
     */
    private Provider<Application> applicationProvider;

    private Provider<Context> contextProvider;

    private Provider<OkHttpClient> okHttpClientProvider;

    private Provider<OkHttpClient> generalOkHttpClientProvider;

    private Provider<OkHttpWrapper> calletro2ClientProvider;

    private Provider<GeneralOkHttpWrapper> generalHttpClientProvider;

    private Provider<Cache> cacheProvider;

    private Provider<Interceptor> interceptorProvider;

    private Provider<HttpLoggingInterceptor> loggingInterceptorProvider;

    private Provider<RequestSigner> requestSignerProvider;

    private Provider<Gson> gsonProvider;

    private Provider<GsonConverterFactory> gsonConverterFactoryProvider;

    private Provider<Retrofit> retrofitProvider;

    private Provider<LocalizationAPI> localizationAPIProvider;

    private DaggerApplicationComponent(Builder builder) {
        initialize(builder);
    }

    /**
     * The first call resolves the whole chain from signer through Retrofit to LocalizationAPI.
     * Later calls hand the loader the same API object.
     */
    private LocalizationLoader injectLocalizationLoader(LocalizationLoader instance) {
        LocalizationLoaderInjector.injectLocalizationAPI(instance, localizationAPIProvider.get());
        return instance;
    }

    /**
     * Order matters: a provider must be assigned before it is passed to a dependent factory. For
     * example, requestSignerProvider comes before interceptorProvider, and okHttpClientProvider
     * comes before both calletro2ClientProvider and retrofitProvider. Moving a line above its
     * dependency would pass that factory a null field.
     */
    private void initialize(final Builder builder) {
        this.applicationProvider = DoubleCheck.provider(ApplicationFactory.create(builder.appModule));
        this.contextProvider = DoubleCheck.provider(ContextFactory.create(builder.appModule));
        this.requestSignerProvider = DoubleCheck.provider(RequestSignerFactory.create(builder.networkModule));
        // The signing interceptor takes the signer through its provider, so the signer is built
        // only when the interceptor is.
        this.interceptorProvider = DoubleCheck
                .provider(RequestSigningInterceptorFactory.create(builder.networkModule, requestSignerProvider));
        // The cache needs the Application from appModule, which is why build refuses to run
        // without an AppModule.
        this.cacheProvider = DoubleCheck.provider(CacheFactory.create(builder.networkModule, applicationProvider));
        this.loggingInterceptorProvider = DoubleCheck.provider(LoggingInterceptorFactory.create(builder.networkModule));
        // The signed client combines the signing interceptor, cache and logging interceptor.
        this.okHttpClientProvider = DoubleCheck.provider(OkHttpClientFactory
                .create(builder.networkModule, interceptorProvider, cacheProvider, loggingInterceptorProvider));
        this.calletro2ClientProvider = DoubleCheck
                .provider(OkHttpWrapperFactory.create(builder.networkModule, okHttpClientProvider));
        // The unsigned client gets the same cache and logging interceptor instances as the signed
        // one, because both read the same memoized providers.
        this.generalOkHttpClientProvider = DoubleCheck.provider(OkHttpClientWithoutSigningFactory
                .create(builder.networkModule, cacheProvider, loggingInterceptorProvider));
        this.generalHttpClientProvider = DoubleCheck
                .provider(GeneralOkHttpWrapperFactory.create(builder.networkModule, generalOkHttpClientProvider));
        this.gsonProvider = DoubleCheck.provider(GsonFactory.create(builder.networkModule));
        this.gsonConverterFactoryProvider = DoubleCheck
                .provider(GsonConverterFactoryFactory.create(builder.networkModule, gsonProvider));
        // Retrofit is built on the signed client, so LocalizationAPI requests pass through the
        // signing interceptor.
        this.retrofitProvider = DoubleCheck.provider(RetrofitFactory
                .create(builder.networkModule, okHttpClientProvider, gsonConverterFactoryProvider));
        this.localizationAPIProvider = DoubleCheck
                .provider(LocalizationApiFactory.create(builder.networkModule, retrofitProvider));
    }

    public static Builder builder() {
        return new Builder();
    }

    @Override
    public Application application() {
        // Returns the same Application on every call, as with every accessor below.
        return applicationProvider.get();
    }

    @Override
    public Context context() {
        return contextProvider.get();
    }

    @Override
    public OkHttpWrapper getCalletro2Client() {
        return calletro2ClientProvider.get();
    }

    @Override
    public GeneralOkHttpWrapper getGeneralHttpClient() {
        return generalHttpClientProvider.get();
    }

    @Override
    public void inject(LocalizationLoader localizationLoader) {
        injectLocalizationLoader(localizationLoader);
    }

    public static final class Builder {
        private AppModule appModule;
        private NetworkModule networkModule;

        private Builder() {
        }

        public ApplicationComponent build() {
            // Calling build without setAppModule fails here with IllegalStateException, before any
            // provider is created.
            if (appModule == null) {
                throw new IllegalStateException(AppModule.class.getCanonicalName() + " must be set");
            }
            if (networkModule == null) {
                // A default NetworkModule is used because the builder offers no way to supply one.
                this.networkModule = new NetworkModule();
            }
            return new DaggerApplicationComponent(this);
        }

        public Builder setAppModule(AppModule appModule) {
            // A null argument is rejected at the setter, so the error points to the caller rather
            // than surfacing in build.
            this.appModule = Preconditions.checkNotNull(appModule);
            return this;
        }
    }
}
