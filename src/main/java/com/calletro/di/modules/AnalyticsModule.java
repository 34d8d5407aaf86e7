/*
 * Dagger module that supplies AnalyticsStorage, built with its no-argument constructor and scoped
 * as a singleton within the component.
 */
package com.calletro.di.modules;

import com.calletro.util.AnalyticsStorage.AnalyticsStorage;

import javax.inject.Singleton;

import dagger.Module;
import dagger.Provides;

@Module
public class AnalyticsModule {

    @Provides
    @Singleton
    public AnalyticsStorage createAnalyticsStorage() {
        return new AnalyticsStorage();
    }

}
