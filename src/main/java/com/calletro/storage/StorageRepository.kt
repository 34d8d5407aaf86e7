/*
 * Declares string storage addressed by key within a namespace, with one-key and bulk writes;
 * callers that name no namespace use DEFAULT_NAMESPACE.
 */
package com.calletro.storage

/**
 * The namespace used when a caller names none.
 */
const val DEFAULT_NAMESPACE = "default"

/**
 * Persistent key/value storage, kept by namespace.
 */
interface StorageRepository {
    fun get(key: String, namespace: String): String?

    fun set(key: String, value: String?, namespace: String)

    fun set(pairs: Map<String, String>, namespace: String)
}
