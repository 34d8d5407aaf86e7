/*
 * Dagger factory that returns the Gson built by NetworkModule.createGson, which registers the
 * adapters from SerializationUtils. Each get asks the module again, and a null result throws.
 */
package com.calletro.di.modules;

import com.google.gson.Gson;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class GsonFactory implements Factory<Gson> {
	private final NetworkModule module;

	public GsonFactory(NetworkModule module) {
		this.module = module;
	}

	@Override
	public Gson get() {
		return provideInstance(module);
	}

	public static Gson provideInstance(NetworkModule module) {
		return proxyProvideGson(module);
	}

	public static GsonFactory create(NetworkModule module) {
		return new GsonFactory(module);
	}

	public static Gson proxyProvideGson(NetworkModule instance) {
		return Preconditions.checkNotNull(instance.createGson(), "Cannot return null from a non-@Nullable @Provides method");
	}
}
