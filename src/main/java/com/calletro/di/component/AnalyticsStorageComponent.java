/*
 * Declares the singleton-scoped Dagger component that uses AnalyticsModule to supply analytics
 * storage to AnalyticsAgentUtil and BaseAnalyticsAgent instances passed to inject.
 */
package com.calletro.di.component;

import com.calletro.analytics.AnalyticsAgentUtil;
import com.calletro.analytics.BaseAnalyticsAgent;
import com.calletro.di.modules.AnalyticsModule;

import dagger.Component;

import javax.inject.Singleton;

@Singleton
@Component(modules = AnalyticsModule.class)
public interface AnalyticsStorageComponent {
    void inject(AnalyticsAgentUtil component);
    void inject(BaseAnalyticsAgent component);
}
