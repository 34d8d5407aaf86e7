/*
 * Retrofit interface for one GET request that fills five path segments from its arguments and
 * emits the localization JSON as a single string-to-string map.
 */
package com.calletro.zapp.loader;

import java.util.Map;

import retrofit2.http.GET;
import retrofit2.http.Path;

import rx.Observable;

public interface LocalizationAPI {
    @GET("/zapp/accounts/{cross_domain_id}/apps/{bundle_id}/{store}/{version}/localizations/{lang}.json")
    Observable<Map<String, String>> loadLocalization(@Path("cross_domain_id") String crossDomainAccountId,
                                           @Path("bundle_id") String bundleId,
                                           @Path("store") String store,
                                           @Path("version") String version,
                                           @Path("lang") String language);
}
