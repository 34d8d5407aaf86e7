/*
 * A process-wide facade that forwards reads and writes to the StorageRepository given to init.
 * Before init, every call returns null and stores nothing.
 */
package com.calletro.storage

object LocalStorage {

    var storageRepository: StorageRepository? = null

    @JvmOverloads
    fun get(key: String, namespace: String = DEFAULT_NAMESPACE): String? {
        return storageRepository?.get(key, namespace)
    }

    fun init(repository: StorageRepository) {
        storageRepository = repository
    }

    @JvmOverloads
    fun set(
        key: String,
        value: String?,
        namespace: String = DEFAULT_NAMESPACE
    ): Unit? {
        return storageRepository?.set(key, value, namespace)
    }

    @JvmOverloads
    fun set(
        pairs: Map<String, String>,
        namespace: String = DEFAULT_NAMESPACE
    ): Unit? {
        return storageRepository?.set(pairs, namespace)
    }

}
