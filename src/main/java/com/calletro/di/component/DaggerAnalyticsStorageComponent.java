/*
 * Implements AnalyticsStorageComponent around a single storage provider. build supplies a new
 * AnalyticsModule, and initialize wraps that module's storage factory in DoubleCheck, so the first
 * get creates the AnalyticsStorage and later gets return that same object. Both inject methods
 * pass that shared storage to the target's members injector. Each component built this way has its
 * own storage, so objects injected by different components do not share one.
 */
package com.calletro.di.component;

import com.calletro.analytics.AnalyticsAgentUtil;
import com.calletro.analytics.AnalyticsAgentUtil_MembersInjector;
import com.calletro.analytics.BaseAnalyticsAgent;
import com.calletro.analytics.BaseAnalyticsAgent_MembersInjector;
import com.calletro.di.modules.AnalyticsModule;
import com.calletro.di.modules.AnalyticsStorageFactory;
import com.calletro.util.AnalyticsStorage.AnalyticsStorage;

import dagger.internal.DoubleCheck;

import javax.inject.Provider;

public final class DaggerAnalyticsStorageComponent implements AnalyticsStorageComponent {
    private Provider<AnalyticsStorage> analyticsStorageProvider;

    private DaggerAnalyticsStorageComponent(Builder builder) {
        initialize(builder);
    }

    private AnalyticsAgentUtil injectAnalyticsAgentUtil(AnalyticsAgentUtil instance) {
        AnalyticsAgentUtil_MembersInjector.injectAnalyticsStorage(instance, analyticsStorageProvider.get());
        return instance;
    }

    private BaseAnalyticsAgent injectBaseAnalyticsAgent(BaseAnalyticsAgent instance) {
        BaseAnalyticsAgent_MembersInjector.injectStorage(instance, analyticsStorageProvider.get());
        return instance;
    }

    private void initialize(final Builder builder) {
        // Memoizing here is what lets an AnalyticsAgentUtil and a BaseAnalyticsAgent injected by
        // this component see the same AnalyticsStorage.
        this.analyticsStorageProvider = DoubleCheck.provider(AnalyticsStorageFactory.create(builder.module));
    }

    public static Builder builder() {
        return new Builder();
    }

    /**
     * Same result as builder().build(), with the default module.
     */
    public static AnalyticsStorageComponent create() {
        return new Builder().build();
    }

    @Override
    public void inject(AnalyticsAgentUtil component) {
        injectAnalyticsAgentUtil(component);
    }

    @Override
    public void inject(BaseAnalyticsAgent component) {
        injectBaseAnalyticsAgent(component);
    }

    public static final class Builder {
        /**
         * Only build assigns this field, so every component receives its own freshly created
         * AnalyticsModule.
         */
        private AnalyticsModule module;

        private Builder() {
        }

        public AnalyticsStorageComponent build() {
            if (this.module == null) {
                this.module = new AnalyticsModule();
            }
            return new DaggerAnalyticsStorageComponent(this);
        }
    }
}
