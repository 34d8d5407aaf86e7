/*
 * Sets up the SDK's process-wide state once, when the application is created, and lets code change
 * the app's locale while it runs. onCreate stores the context in AppContext, builds the dependency
 * components and loads the AppData properties. It then opens LocalStorage over shared preferences,
 * makes sure a UUID exists and finally tells APDebugUtil that the app has loaded.
 */
package com.calletro.app;

import android.app.Application;
import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;

import com.calletro.di.component.ComponentProvider;
import com.calletro.identityservice.UUIDUtil;
import com.calletro.storage.LocalStorage;
import com.calletro.storage.SharedPreferencesRepository;
import com.calletro.util.APDebugUtil;
import com.calletro.util.AppContext;
import com.calletro.util.AppData;

import java.util.Locale;

/**
 * The application: sets the SDK going before any screen opens.
 */
public class CustomApplication extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        // Stored first, so the code run by the steps below can already get the context from
        // AppContext.
        AppContext.set(this);
        ComponentProvider.getInstance();
        AppData.loadProperties(this);
        LocalStorage.INSTANCE.init(new SharedPreferencesRepository(this));
        // setUUID is called only when hasUUID is false, so an existing UUID is never replaced
        // here.
        if (!UUIDUtil.hasUUID(this)) {
            UUIDUtil.setUUID();
        }
        APDebugUtil.OnApplicationLoaded(this);
    }

    /**
     * Makes the locale the default and the application's resources' locale, and keeps it in
     * AppData; with persist it is also stored for the next start.
     */
    @SuppressWarnings("deprecation")
    public static void setApplicationLocale(Locale locale, boolean persist) {
        Locale.setDefault(locale);
        Context context = AppContext.get();
        // With no context yet, only the default locale and AppData are updated.
        if (context != null) {
            Resources resources = context.getResources();
            // A copy of the live configuration is changed and then applied; updateConfiguration is
            // deprecated, hence the suppression on the method.
            Configuration configuration = new Configuration(resources.getConfiguration());
            configuration.setLocale(locale);
            resources.updateConfiguration(configuration, resources.getDisplayMetrics());
        }
        AppData.setLocale(locale, persist);
    }
}
