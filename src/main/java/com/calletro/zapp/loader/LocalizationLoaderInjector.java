package com.calletro.zapp.loader;

import dagger.MembersInjector;

import javax.inject.Provider;

/**
 * Sets the injected field of LocalizationLoader, taking a fresh provider.get() for every instance
 * injected.
 */
public final class LocalizationLoaderInjector implements MembersInjector {
  private final Provider<LocalizationAPI> provider;
  
  public LocalizationLoaderInjector(Provider<LocalizationAPI> paramProvider) {
    this.provider = paramProvider;
  }
  
  public static MembersInjector<LocalizationLoader> create(Provider<LocalizationAPI> paramProvider) {
    return new LocalizationLoaderInjector(paramProvider);
  }
  
  public static void injectLocalizationAPI(LocalizationLoader paramLocalizationLoader, LocalizationAPI paramLocalizationAPI) {
    paramLocalizationLoader.localizationAPI = paramLocalizationAPI;
  }
  
  public void injectLocalizationLoader(LocalizationLoader paramLocalizationLoader) {
    injectLocalizationAPI(paramLocalizationLoader, this.provider.get());
  }
  
  @Override
  public void injectMembers(Object paramObject) {
    // Any object that is not a LocalizationLoader fails here with ClassCastException.
    injectLocalizationLoader((LocalizationLoader)paramObject);
  }
}
