/*
 * Fills the analyticsStorage field of an AnalyticsAgentUtil from a Provider. injectMembers asks
 * the provider for a value on every call, while the static injectAnalyticsStorage assigns a given
 * instance directly; create only wraps the provider.
 */
package com.calletro.analytics;

import com.calletro.util.AnalyticsStorage.AnalyticsStorage;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class AnalyticsAgentUtil_MembersInjector implements MembersInjector<AnalyticsAgentUtil> {
    private final Provider<AnalyticsStorage> analyticsStorageProvider;

    public AnalyticsAgentUtil_MembersInjector(Provider<AnalyticsStorage> analyticsStorageProvider) {
        this.analyticsStorageProvider = analyticsStorageProvider;
    }

    public static MembersInjector<AnalyticsAgentUtil> create(Provider<AnalyticsStorage> analyticsStorageProvider) {
        return new AnalyticsAgentUtil_MembersInjector(analyticsStorageProvider);
    }

    @Override
    public void injectMembers(AnalyticsAgentUtil instance) {
        injectAnalyticsStorage(instance, analyticsStorageProvider.get());
    }

    public static void injectAnalyticsStorage(AnalyticsAgentUtil instance, AnalyticsStorage analyticsStorage) {
        // Direct field write, so analyticsStorage must be visible from this package.
        instance.analyticsStorage = analyticsStorage;
    }
}
