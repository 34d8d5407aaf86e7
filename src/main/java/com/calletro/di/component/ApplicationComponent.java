/*
 * Declares the app-wide Dagger component built from AppModule and NetworkModule. It injects
 * LocalizationLoader and exposes the Application, the Context and both HTTP client wrappers to
 * code that is not itself injected.
 */
package com.calletro.di.component;

import android.app.Application;
import android.content.Context;

import com.calletro.di.modules.AppModule;
import com.calletro.di.modules.NetworkModule;
import com.calletro.util.server.GeneralOkHttpWrapper;
import com.calletro.util.server.OkHttpWrapper;
import com.calletro.zapp.loader.LocalizationLoader;

import dagger.Component;

import javax.inject.Singleton;

@Singleton
@Component(modules = {AppModule.class, NetworkModule.class})
public interface ApplicationComponent {
    void inject(LocalizationLoader localizationLoader);

    Application application();

    Context context();

    // Paired with getGeneralHttpClient when ComponentProvider initializes ConnectionManager.
    OkHttpWrapper getCalletro2Client();

    GeneralOkHttpWrapper getGeneralHttpClient();
}
