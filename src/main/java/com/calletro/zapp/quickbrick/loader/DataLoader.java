/*
 * Starts the app's data preload. Subscribing to initialize checks connectivity and, if online,
 * starts two downloads side by side. One fetches localization strings and stores a copy in
 * AppData. The other loads the plugin configuration and hands it to PluginManager. Each download
 * is retried on failure. When offline, nothing is fetched.
 */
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

import rx.Completable;
import rx.CompletableSubscriber;

/**
 * Performs the Data Preload from Api by using Observables.
 */
public class DataLoader {

    /**
     * Reads the same fields with the same "en" fallback as APAppMetaData.build.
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

    private static Map storeLocalizations(Map resources) {
        // Stores a copy so later changes to the emitted map do not reach AppData. The original map
        // is returned so it still flows down the chain.
        AppData.setLocalizationStrings(new HashMap<>(resources));
        return resources;
    }

    private static Completable createLocalizationsObservable(Context context) {
        // The loader and its request are built once, when this method runs. Retries resubscribe to
        // that same Observable. doOnError sits before retry, so every failed attempt is logged.
        return Completable.fromObservable(new LocalizationLoader(buildAppMetaData()).getLocalization()
                .map((resources) -> storeLocalizations(resources)))
                .doOnError((e) -> logError(e));
    }

    private static void downloadIfConnected(Context context, Intent intent, Context appContext) {
        if (APConnectivity.isConnected(context)) {

            // The returned Completable is not passed back. The Completable from initialize
            // completes right after this starts, without waiting for the downloads.
            downloadData(intent, appContext).subscribe();
        }
    }

    /**
     * Each outcome ends the subscriber once: success through onCompleted, failure through onError.
     */
    private static void loadPlugins(Context context, CompletableSubscriber subscriber) {
        // Success and failure both come back through this listener once doQuery has started the
        // load.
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
                subscriber.onCompleted();
            }

            @Override
            public void handleException(Exception e) {
                applyConfiguration(null);
                subscriber.onError(e);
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

    private static Completable createPluginsObservable(Context context) {
        // Each subscription, including each retry, starts a new APPluginsLoader.
        return Completable.create((subscriber) -> loadPlugins(context, subscriber));
    }


    public static Completable downloadData(Intent intent, Context context) {
        // merge subscribes to both at once and completes only after both complete. retry(3L)
        // allows three resubscriptions, so up to four attempts each. Once either one runs out of
        // retries, its error fails the merged Completable.
        return Completable.merge(
                createLocalizationsObservable(context).retry(3L),
                createPluginsObservable(context).retry(3L));
    }

    public static Completable initialize(Context context, Intent intent) {
        // The application context is captured for the download; the given context is used only for
        // the connectivity check.
        final Context appContext = context.getApplicationContext();
        return Completable.fromAction(() -> downloadIfConnected(context, intent, appContext));
    }
}
