/*
 * Fills the storage field of a BaseAnalyticsAgent from a Provider, taking a new value from the
 * provider on each injectMembers call; injectStorage assigns a supplied instance directly and
 * create only wraps the provider.
 */
package com.calletro.analytics;

import com.calletro.util.AnalyticsStorage.AnalyticsStorage;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class BaseAnalyticsAgent_MembersInjector implements MembersInjector<BaseAnalyticsAgent> {
    private final Provider<AnalyticsStorage> storageProvider;

    public BaseAnalyticsAgent_MembersInjector(Provider<AnalyticsStorage> storageProvider) {
        this.storageProvider = storageProvider;
    }

    public static MembersInjector<BaseAnalyticsAgent> create(Provider<AnalyticsStorage> storageProvider) {
        return new BaseAnalyticsAgent_MembersInjector(storageProvider);
    }

    @Override
    public void injectMembers(BaseAnalyticsAgent instance) {
        injectStorage(instance, storageProvider.get());
    }

    public static void injectStorage(BaseAnalyticsAgent instance, AnalyticsStorage storage) {
        // Plain field assignment, so a null storage is stored as is.
        instance.storage = storage;
    }
}
