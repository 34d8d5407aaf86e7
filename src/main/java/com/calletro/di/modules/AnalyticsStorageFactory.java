/*
 * Dagger factory for AnalyticsStorage. get, provideInstance and the proxy method each pass
 * straight through to the module's createAnalyticsStorage, so every call builds a new object and
 * the factory caches nothing itself.
 */
package com.calletro.di.modules;

import com.calletro.util.AnalyticsStorage.AnalyticsStorage;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class AnalyticsStorageFactory implements Factory<AnalyticsStorage> {
  private final AnalyticsModule module;

  public AnalyticsStorageFactory(AnalyticsModule module) {
    this.module = module;
  }

  @Override
  public AnalyticsStorage get() {
    return provideInstance(module);
  }

  public static AnalyticsStorage provideInstance(AnalyticsModule module) {
    return proxyAnalyticsStorageProvides(module);
  }

  public static AnalyticsStorageFactory create(AnalyticsModule module) {
    return new AnalyticsStorageFactory(module);
  }

  public static AnalyticsStorage proxyAnalyticsStorageProvides(AnalyticsModule instance) {
    // Preconditions.checkNotNull throws a NullPointerException carrying this message when the
    // module returns null, so callers never receive a null storage.
    return Preconditions.checkNotNull(instance.createAnalyticsStorage(), "Cannot return null from a non-@Nullable @Provides method");
  }
}
