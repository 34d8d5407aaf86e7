package com.calletro.reactnative.utils

import android.content.Context
import android.util.Log
import com.android.volley.Response
import com.android.volley.VolleyError
import com.android.volley.toolbox.StringRequest
import com.calletro.di.modules.NetworkModule
import com.calletro.plugin_manager.Plugin
import com.calletro.plugin_manager.PluginManager
import java.io.File
import java.io.IOException
import java.net.URLEncoder
import kotlin.coroutines.resume
import kotlin.coroutines.suspendCoroutine
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.async
import kotlinx.coroutines.launch

/**
 * Bundles are cached as files directly under the app's filesDir, named from their URL by
 * mapToFileName.
 */
class BundleRepository(var context: Context) {

    var service: ContentService

    init {
        val remoteModule = NetworkModule(context)
        val retrofit = remoteModule.provideRetrofit()
        service = remoteModule.provideContentService(retrofit)
    }

    /**
     * Fetch all RN plugins bundles.
     */
    fun fetchAllReactNativeBundles(){
        // Returns at once; plugin types, and the bundles within each, are downloaded one after
        // another.
        GlobalScope.launch {
            for (type: Plugin.Type in Plugin.Type.values()) {
                fetchReactNativeBundlesByType(type)
            }
        }
    }

    /**
     * Fetch a RN bundle and save it
     * @param bundleURL Bundle URL
     */
    suspend fun fetchReactNativeBundle(bundleURL: String): String? = suspendCoroutine{ continuation ->
        val filename = mapToFileName(bundleURL)
        // bundleURL is non-null here, so mapToFileName always yields a name.
        filename?.let {
            GlobalScope.launch {
                try {
                    val bundle = service.getStringContent(bundleURL)
                    saveBundle(it, bundle)
                    // Resumes only after the file is written, with the file name rather than the
                    // full path.
                    continuation.resume(filename)
                } catch (e: Exception) {
                    // Network and write failures are logged and reported as null, never thrown to
                    // the caller.
                    Log.e(this.javaClass.simpleName,"Fetching $bundleURL has failed due to: ${e.localizedMessage}")
                    continuation.resume(null)
                }
            }
        }
    }

    /**
     * Fetch a RN bundle and return its local path
     * @param bundleURL Bundle URL
     */
    suspend fun fetchReactNativeBundlePath(bundleURL: String, success: (String?) -> Unit, error: (Exception?) -> Unit) {
        val fetchBundle = GlobalScope.async {
            fetchReactNativeBundle(bundleURL)
        }
        // A null result means the download or the save failed.
        val result = fetchBundle.await()
        result?.let {
           success(mapToLocalFilePath(mapToFileName(bundleURL)))
        } ?: run {
            error(Exception("Could not download the bundle from $bundleURL"))
        }
    }

    /**
     * Fetch Bundle path Async - Return a job
     * @param bundleURL Bundle URL
     */
    fun fetchReactNativeBundlePathAsync(bundleURL: String, success: (String?) -> Unit, error: (Exception?) -> Unit): Job {
        // Runs on Dispatchers.IO, so success and error are invoked on a background thread.
        return GlobalScope.launch(Dispatchers.IO) {
            fetchReactNativeBundlePath(bundleURL, success, error)
        }
    }

    /**
     * Fetch a list of RN bundles and save them for a certain plugin type
     * @param type Plugin type
     */
    suspend fun fetchReactNativeBundlesByType(type: Plugin.Type): Unit? {
        // Returns null when the type has no plugin entry, Unit otherwise, even if every download
        // failed.
        val list = PluginManager.getInstance().pluginsMap[type] ?: return null
        val rnPlugins = list.filter { it.isRNPlugin && it.reactBundleUrl != null}
       for (plugin: Plugin in rnPlugins) {
           fetchReactNativeBundle(plugin.reactBundleUrl)
       }
        return Unit
    }

    
    /**
     * Get Bundle Path - A hybrid method that will first try to search a bundle in the cache,
     * if not exist it will fetch it from url
     * @param bundleURL Bundle URL
     */
    suspend fun getExistingReactNativeBundlePath(bundleURL: String, success: (String?) -> Unit, error: (Exception?) -> Unit){
        // An existing file is reused as is; it is not refetched or checked for content.
        if(isReactNativeBundleSaved(bundleURL)) {
            success(mapToLocalFilePath(mapToFileName(bundleURL)))
        }
        else  {
            val fetchBundle = GlobalScope.async {
                fetchReactNativeBundle(bundleURL)
            }
            val result = fetchBundle.await()
            result?.let {
                success(mapToLocalFilePath(mapToFileName(bundleURL)))
            } ?: run {
                error(Exception("Could not download the bundle from $bundleURL"))
            }
        }
    }


    /**
     * Get Bundle Path Async - A hybrid method Async that will first try to search a bundle in the cache,
     * if not exist it will fetch it from url
     * @param bundleURL Bundle URL
     */
    fun getExistingReactNativeBundlePathAsync(bundleURL: String, success: (String?) -> Unit, error: (Exception?) -> Unit): Job {
        // Runs on Dispatchers.IO, so success and error are invoked on a background thread.
        return GlobalScope.launch(Dispatchers.IO) {
            getExistingReactNativeBundlePath(bundleURL, success, error)
        }
    }

    /**
     * Check if your bundle is already saved in the bundle cache
     * @param url Bundle URL
     */
    fun isReactNativeBundleSaved(url: String?): Boolean {
        return File(mapToLocalFilePath(mapToFileName(url))).exists()
    }

    /**
     * Remap Bundle URL to true file name
     * @param url Bundle URL
     */
    fun mapToFileName(url: String?): String? {
        url?.let {
            // Encode the url so it can be used as a file name
            val encodedUrl = URLEncoder.encode(url, "UTF-8")
            return if (!encodedUrl.endsWith(".js")){
                "$encodedUrl.js"
            } else encodedUrl
        } ?: run {
            return null
        }
    }

    /**
     * Remap file name to your local path storage
     * @param filename Bundle file name
     */
    fun mapToLocalFilePath(filename: String?): String? {
        val directory = context.filesDir
        return "${directory.path}/$filename"
    }

    /**
     * Save the bundle on the app's file system
     * @param filename Bundle file name
     * @param stringToWrite Bundle string js content
     */
    @Throws(IOException::class)
    fun saveBundle(filename: String, stringToWrite: String) {
        // Overwrites any existing file of the same name, written as UTF-8.
        File(mapToLocalFilePath(filename)).bufferedWriter().use { out -> out.write(stringToWrite) }
    }
}

/**
 * The receiver is the URL. The request defaults to GET and is only built here; the caller must add
 * it to a queue.
 */
fun String.request(success: String.() -> Unit, error: Exception.() -> Unit): StringRequest {
    return StringRequest(this, Response.Listener<String> { response -> success(response) }, Response.ErrorListener { it: VolleyError -> error(it) })
}
