/*
 * Lazily builds one process-wide holder for the two Dagger components. The analytics component is
 * built in a field initializer, which runs before the constructor body. The constructor then reads
 * the context from AppContext and requires it to be an Application. It wraps that context in an
 * AppModule to build the application component and hands both HTTP client wrappers to
 * ConnectionManager. Later calls to getInstance return the same holder.
 */
package com.calletro.di.component;

import android.app.Application;
import android.content.Context;
import android.util.Log;

import com.calletro.di.modules.AppModule;
import com.calletro.util.AppContext;
import com.calletro.util.server.ConnectionManager;

public class ComponentProvider {
    private static ComponentProvider instance;
    private final ApplicationComponent applicationComponent;
    /**
     * Built before the context checks run, but if those checks throw, the holder is never stored,
     * so this component is discarded with it.
     */
    private final AnalyticsStorageComponent analyticsStorageComponent = DaggerAnalyticsStorageComponent
            .builder().build();

    private ComponentProvider() {
        Context applicationContext = AppContext.get();
        // Both failures throw instead of returning a partial holder, so getInstance leaves
        // instance null and the next call tries again.
        if (applicationContext == null) {
            Log.e("ComponentProvider", "CustomApplication.getAppContext is null");
            throw new IllegalArgumentException("CustomApplication.getAppContext is null");
        } else if (! (applicationContext instanceof Application)) {
            Log.e("ComponentProvider", "CustomApplication.getAppContext is not subclass of Application");
            throw new IllegalArgumentException("CustomApplication.getAppContext is not subclass of Application");
        }

        applicationComponent = DaggerApplicationComponent.builder()
                .setAppModule(new AppModule((Application) applicationContext))
                .build();

        // Runs once per process, because the constructor only runs while instance is null inside
        // the lock.
        ConnectionManager.init(applicationComponent.getCalletro2Client(), applicationComponent.getGeneralHttpClient());
    }

    public static ComponentProvider getInstance(){
        // The outer check avoids taking the lock once the holder exists. The inner check stops two
        // threads that both saw null from each constructing one.
        if (instance == null){
            synchronized (ComponentProvider.class){
                if (instance == null)
                    instance = new ComponentProvider();
            }
        }
        return instance;
    }

    public AnalyticsStorageComponent getAnalyticsStorageComponent() {
        return analyticsStorageComponent;
    }

    public ApplicationComponent getApplicationComponent() {
        return applicationComponent;
    }
}
