/*
 * Implements StorageRepository on Android SharedPreferences, keeping each namespace in its own
 * file named by the MD5 of the namespace. Files are opened lazily and cached. The first open of a
 * file stores the namespace name inside it and records the namespace-to-file pairing in a registry
 * file. Construction opens the registry and then migrates the legacy "zapp" store, which holds one
 * JSON object per namespace, into these files.
 */
package com.calletro.storage

import android.content.Context
import android.content.SharedPreferences
import android.os.Build
import com.calletro.hash.DigestUtils
import com.calletro.util.APLogger
import com.google.gson.Gson
import com.google.gson.JsonObject

class SharedPreferencesRepository(val context: Context) : StorageRepository {

    companion object {
        private const val REGISTRY_NAME = "namespace_registry"
        private const val NAMESPACE_NAME_TAG = ".namespace"
        private const val TAG = "SharedPreferencesRepository"
    }

    /**
     * getNamespace synchronizes on this map, so concurrent callers share one instance per
     * namespace.
     */
    private val namespaces = HashMap<String, SharedPreferences>()
    private val registry: SharedPreferences

    init {
        registry = context.getSharedPreferences(REGISTRY_NAME, Context.MODE_PRIVATE)
        // This runs after registry is assigned because migration opens namespaces, which write to
        // the registry.
        migrate()
    }

    private fun getFileName(namespace: String): String {
        return DigestUtils.md5(namespace)
    }

    private fun getNamespace(namespace: String): SharedPreferences {
        synchronized (namespaces) {
            if (namespaces.containsKey(namespace)) {
                return namespaces[namespace]!!
            }
            val name = getFileName(namespace)
            val prefs = context.getSharedPreferences(name, Context.MODE_PRIVATE)
            // The tag marks an already registered file, so the registry is written only on a
            // file's first use.
            if (!prefs.contains(NAMESPACE_NAME_TAG)) {
                prefs.edit().putString(NAMESPACE_NAME_TAG, namespace).apply()
                registry.edit().putString(namespace, name).apply()
            }
            namespaces[namespace] = prefs
            return prefs
        }
    }

    private fun migrate() {
        val oldLocalStorage = context.getSharedPreferences("zapp", Context.MODE_PRIVATE)
        // An empty legacy store has nothing to migrate or delete.
        if (oldLocalStorage.all.isEmpty()) { return }
        for ((namespace, values) in oldLocalStorage.all) {
            // Only string entries are parsed as JSON; other entries are skipped.
            if (values !is String) { continue}
            try {
                APLogger.debug(TAG, "Migrating namespace $namespace")
                val edit = getNamespace(namespace).edit()
                // For example, entry ns = {"a":1,"b":{"c":2}} stores a="1" and b={"c":2} in
                // namespace ns.
                val json = Gson().fromJson(values,JsonObject::class.java)
                for ((key, value) in json.entrySet()) {
                    // A null leaves the key out; an array or object is kept as its JSON text.
                    edit.putString(key, if (value.isJsonNull) null else if (value.isJsonPrimitive) value.asString else value.toString())
                }
                edit.apply()
            } catch (e: Exception) {
                APLogger.error(TAG, "Failed to migrate namespace $namespace", e)
                e.printStackTrace()
            }
        }
        // The legacy store is cleared after the loop regardless of failures. The file itself is
        // deleted only on API 24+, where deleteSharedPreferences exists.
        oldLocalStorage.edit().clear().apply()
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            context.deleteSharedPreferences("zapp")
        }
    }

    override fun get(key: String, namespace: String): String? {
        return getNamespace(namespace).getString(key,null)
    }

    override fun set(key: String, value: String?, namespace: String) {
        // Under SharedPreferences rules, a null value removes the key.
        getNamespace(namespace).edit().putString(key, value).apply()
    }

    override fun set(pairs: Map<String, String>,namespace: String) {
        // All pairs go through one editor and are applied together.
        val edit = getNamespace(namespace).edit()
        for ((key, value) in pairs) {
            edit.putString(key, value)
        }
        edit.apply()
    }
}
