/*
 * Dagger factory for the OkHttp Cache. Each get first resolves the Application from its provider
 * and then asks NetworkModule.createCache to build the cache from it.
 */
package com.calletro.di.modules;

import android.app.Application;

import javax.inject.Provider;

import dagger.internal.Factory;
import dagger.internal.Preconditions;
import okhttp3.Cache;

public final class CacheFactory implements Factory<Cache> {
	private final NetworkModule module;
	private final Provider<Application> applicationProvider;

	public CacheFactory(NetworkModule module, Provider<Application> applicationProvider) {
		this.module = module;
		this.applicationProvider = applicationProvider;
	}

	@Override
	public Cache get() {
		return provideInstance(module, applicationProvider);
	}

	public static Cache provideInstance(NetworkModule module, Provider<Application> applicationProvider) {
		return proxyProvideOkHttpCache(module, applicationProvider.get());
	}

	public static CacheFactory create(NetworkModule module, Provider<Application> applicationProvider) {
		return new CacheFactory(module, applicationProvider);
	}

	public static Cache proxyProvideOkHttpCache(NetworkModule instance, Application application) {
		// createCache places a 10 MiB cache (10 × 1024 × 1024 = 10,485,760 bytes) in the
		// application's cache directory; a null return would throw here instead of being handed
		// on.
		return Preconditions.checkNotNull(instance.createCache(application), "Cannot return null from a non-@Nullable @Provides method");
	}
}
