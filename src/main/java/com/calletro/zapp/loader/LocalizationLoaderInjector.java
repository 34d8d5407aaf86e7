/*
 * Dagger members injector that sets LocalizationLoader's package-visible localizationAPI field
 * from a provider. Each injection asks the provider for a fresh instance.
 */
package com.calletro.zapp.loader;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class LocalizationLoaderInjector implements MembersInjector {
  private final Provider<LocalizationAPI> provider;
  
  public LocalizationLoaderInjector(Provider<LocalizationAPI> provider) {
    this.provider = provider;
  }
  
  public static MembersInjector<LocalizationLoader> create(Provider<LocalizationAPI> provider) {
    return new LocalizationLoaderInjector(provider);
  }
  
  public static void injectLocalizationAPI(LocalizationLoader instance, LocalizationAPI localizationAPI) {
    instance.localizationAPI = localizationAPI;
  }
  
  public void injectLocalizationLoader(LocalizationLoader instance) {
    injectLocalizationAPI(instance, this.provider.get());
  }
  
  @Override
  public void injectMembers(Object instance) {
    // Any object that is not a LocalizationLoader fails here with ClassCastException.
    injectLocalizationLoader((LocalizationLoader)instance);
  }
}
