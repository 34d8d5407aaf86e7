/*
 * Builds an "app presented" analytics event from app and device data, serializes it to JSON inside
 * an Events wrapper and posts it to a fixed endpoint, logging the outcome. The Observable is cold:
 * its body runs only when reportAppPresented subscribes, and subscribeOn moves the building and
 * the network post onto the IO scheduler. Any exception thrown while building, serializing or
 * posting is turned into onError and ends up in ErrorLogger, so it never reaches the caller.
 */
package com.calletro.audience

import android.content.Context
import android.util.Log
import com.calletro.audience.model.Event
import com.calletro.audience.model.Events
import com.calletro.identityservice.UUIDUtil
import com.calletro.util.AppData
import com.calletro.util.OSUtil
import com.calletro.util.server.ConnectionManager
import com.google.gson.GsonBuilder
import rx.Emitter
import rx.Observable
import rx.functions.Action1
import rx.schedulers.Schedulers
import java.util.UUID

class AudienceHelper {

    val APP_PRESENTED = "app_presented"
    val EVENT_URL = "https://track.calletro.com/events/v1/"

    fun reportAppPresented(context: Context) {
        val appCreatedObservable = createAppPresentedObservable(context)
        // The returned Subscription is not kept, so the report cannot be cancelled once it has
        // started.
        appCreatedObservable.subscribeOn(Schedulers.io())
            .subscribe(SuccessLogger, ErrorLogger)
    }

    private fun createAppPresentedObservable(context: Context): Observable<String> {
        // Only one item is ever emitted, so the BUFFER backpressure mode holds at most that single
        // response.
        return Observable.create<String>({
            try {
                val event = generateAppPresentedEvent(context)
                val headers = HashMap<String, String>()
                headers["Content-Type"] = "application/json"
                // serializeNulls keeps fields that have no value in the JSON as explicit nulls
                // instead of dropping them.
                val body = GsonBuilder()
                        .serializeNulls()
                        .create()
                        .toJson(Events(listOf(event)))
                // The server's response string becomes the single emitted item; SuccessLogger
                // ignores it.
                val result = ConnectionManager.doPost(EVENT_URL, body, headers)
                it.onNext(result)
                it.onCompleted()
            } catch (error: Exception) {
                it.onError(error)
            }
        }, Emitter.BackpressureMode.BUFFER)
    }

    /**
     * Each call creates a fresh random id and a millisecond timestamp as a string; platform
     * becomes "tv android" or "mobile android" depending on OSUtil.isTv().
     */
    private fun generateAppPresentedEvent(context: Context)
            = Event.Builder()
                .name(APP_PRESENTED)
                .id(UUID.randomUUID().toString())
                .timestamp(System.currentTimeMillis().toString())
                .accountId(AppData.getCrossDomainAccountId())
                .versionId(AppData.getProperty("zappVersionId"))
                .appFamilyId(AppData.getProperty("appFamilyId"))
                .bundleId(OSUtil.getPackageName())
                .appVersion(OSUtil.getAppVersion(context))
                .sdkVersion(AppData.getProperty("ZappSdkVersion"))
                .platform("${if(OSUtil.isTv()) "tv" else "mobile"} android")
                .deviceModel(OSUtil.getDeviceModel())
                .os("android")
                .osVersion(OSUtil.getAPIVersion().toString())
                .uuid(UUIDUtil.getUUID(context))
                .build()


    private object SuccessLogger : Action1<String> {
        override fun call(event: String?) {
            Log.d("AudienceHelper", "Reported App Presented Event")
        }
    }

    private object ErrorLogger : Action1<Throwable> {
        override fun call(error: Throwable) {
            Log.d("AudienceHelper", "Could Not Report App Presented Event: ${error.message}")
        }
    }
}
