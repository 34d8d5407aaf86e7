package com.calletro.zapp.quickbrick.loader;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.calletro.loader.json.APPluginsLoader;
import com.calletro.plugin_manager.PluginManager;
import com.calletro.util.APConnectivity;
import com.calletro.util.AppData;
import com.calletro.util.OSUtil;
import com.calletro.util.asynctask.AsyncTaskListener;
import com.calletro.zapp.loader.LocalizationLoader;
import com.calletro.zapp.model.APAppMetaData;

import java.util.HashMap;
import java.util.Map;

import rx.b_2;
import rx.d_2;

/**
 * Performs the Data Preload from Api by using Observables.
 */
public class DataLoader {

    /**
     * Mirrors APAppMetaData.build(); keep both in step, or localization requests and buildUrl URLs
     * disagree.
     */
    private static APAppMetaData buildAppMetaData() {
        String version = OSUtil.getZappAppVersion();
        APAppMetaData metaData = new APAppMetaData();

        metaData.setBundle_identifier(OSUtil.getBundleId());
        metaData.setStore(AppData.getApplicationStore().getZappStore());
        metaData.setVersion(version);
        metaData.setLanguage(AppData.getLocale() != null ? OSUtil.reverseJavaLocale() : "en");

        return metaData;
    }

    /**
     * AppData gets its own copy, so later changes to the returned map do not reach it.
     */
    private static Map storeLocalizations(Map resources) {
        AppData.setLocalizationStrings(new HashMap<>(resources));
        return resources;
    }

    /**
     * Errors are passed to logError.
     */
    private static b_2 createLocalizationsObservable(Context context) {
        return b_2.b(new LocalizationLoader(buildAppMetaData()).getLocalization()
                .t((resources) -> storeLocalizations(resources)))
                .c((e) -> logError(e));
    }

    /**
     * Without a connection nothing is fetched and no error is raised.
     */
    private static void downloadIfConnected(Context context, Intent intent, Context appContext) {
        if (APConnectivity.isConnected(context)) {

            downloadData(intent, appContext).c();
        }
    }

    /**
     * Each outcome ends the subscriber once: success through aE_, failure through a(e).
     */
    private static void loadPlugins(Context context, d_2 subscriber) {
        new APPluginsLoader(context, new AsyncTaskListener() {
            private void applyConfiguration(String pluginManagerConf) {
                if (pluginManagerConf != null) {
                    PluginManager.getInstance().setRemotePluginConfiguration(pluginManagerConf);
                }
            }

            @Override
            public void onTaskStart() {

            }

            public void onConfigurationLoaded(String pluginManagerConf) {
                applyConfiguration(pluginManagerConf);
                subscriber.aE_();
            }

            @Override
            public void handleException(Exception e) {
                // Null applies nothing, so after a failure any remote configuration already set
                // stays in place.
                applyConfiguration(null);
                subscriber.a(e);
            }

            @Override
            public void onTaskComplete(Object result) {
                // A result that is not a String throws ClassCastException here.
                onConfigurationLoaded((String) result);
            }
        }).doQuery();
    }

    private static void logError(Throwable e) {
        Log.e("DataLoader", "", e);
    }

    private static b_2 createPluginsObservable(Context context) {
        return b_2.a((b_2.a) (subscriber) -> loadPlugins(context, subscriber));
    }


    /**
     * Localizations and plugins both run, each with the same 3L argument.
     */
    public static b_2 downloadData(Intent intent, Context context) {
        return b_2.c(
                createLocalizationsObservable(context).b(3L),
                createPluginsObservable(context).b(3L));
    }

    /**
     * Keeps the application context so later work does not hold the caller's context; the
     * connectivity check still uses the given one.
     */
    public static b_2 initialize(Context context, Intent intent) {
        final Context appContext = context.getApplicationContext();
        return b_2.a(() -> downloadIfConnected(context, intent, appContext));
    }
}
