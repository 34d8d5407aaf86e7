/*
 * Builds the request for one app's localization strings when it is constructed. The request is
 * built from the given metadata and the account id held in AppData. Callers read the ready
 * Observable through getLocalization.
 */
package com.calletro.zapp.loader;

import com.calletro.di.component.ComponentProvider;
import com.calletro.util.AppData;
import com.calletro.zapp.model.APAppMetaData;

import java.util.Map;

import javax.inject.Inject;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class LocalizationLoader {
    @Inject
    LocalizationAPI localizationAPI;

    private Observable<Map<String, String>> localizationObservable;
    private APAppMetaData appMetaData;

    public LocalizationLoader(APAppMetaData appMetaData) {
        this.appMetaData = appMetaData;
        // Injection must run first, because fetchLocalization dereferences localizationAPI and
        // would throw NullPointerException while it is still null.
        injectDependencies();
        fetchLocalization();
    }

    private void fetchLocalization() {
        // Only assembles the pipeline. The network call runs on the io scheduler once someone
        // subscribes, and results are delivered on the Android main thread.
        localizationObservable = localizationAPI
                .loadLocalization(AppData.getCrossDomainAccountId(),
                        appMetaData.getBundle_identifier(),
                        appMetaData.getStore().toString(),
                        appMetaData.getVersion(),
                        appMetaData.getLanguage())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io());
    }

    private void injectDependencies() {
        ComponentProvider.getInstance().getApplicationComponent().inject(this);
    }

    public Observable<Map<String, String>> getLocalization() {
        return localizationObservable;
    }
}
