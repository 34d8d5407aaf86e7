/*
 * Keeps strings in one map per namespace, held only in memory, with every method synchronized on
 * the object. A namespace is created on its first write, and @JvmOverloads lets Java callers leave
 * the namespace out.
 */
package com.calletro.session

import com.calletro.storage.DEFAULT_NAMESPACE

/**
 * Key/value storage kept in memory for the life of the process, by namespace.
 */
object SessionStorage {

    private val namespaces = HashMap<String, HashMap<String, String>>()

    @JvmOverloads
    @Synchronized
    fun set(key: String, value: String, namespace: String = DEFAULT_NAMESPACE) {
        // A second set with the same key in the same namespace overwrites the earlier value.
        namespaces.getOrPut(namespace) { HashMap() }[key] = value
    }

    @JvmOverloads
    @Synchronized
    fun get(key: String, namespace: String = DEFAULT_NAMESPACE): String? {
        // Unlike getAll, here an empty-string namespace is a namespace of its own, not the default
        // one.
        return namespaces[namespace]?.get(key)
    }

    /**
     * A copy of every item of the namespace; a null or empty namespace means the default one.
     */
    @Synchronized
    fun getAll(namespace: String?): Map<String, String> {
        val name = if (namespace.isNullOrEmpty()) DEFAULT_NAMESPACE else namespace
        // Returns a copy, so callers can iterate without holding the lock; an unknown namespace
        // gives an empty map.
        return HashMap(namespaces[name] ?: emptyMap<String, String>())
    }
}
