/*
 * A Retrofit service whose single suspend call fetches the body at any absolute URL as a String;
 * it has to be called from a coroutine.
 */
package com.calletro.reactnative.utils

import retrofit2.http.GET
import retrofit2.http.Url

/**
 * Downloads text, such as a React Native bundle, from a full URL.
 */
interface ContentService {
    @GET
    suspend fun getStringContent(@Url url: String): String
}
