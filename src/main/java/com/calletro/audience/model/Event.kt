/*
 * An immutable audience event, filled field by field through Builder and serialized by Gson under
 * the snake_case names in the annotations, e.g. accountId is written as account_id. Every field is
 * a nullable string, copied once from the builder at construction. Fields left unset stay null,
 * and Gson by default leaves null fields out of the JSON.
 */
package com.calletro.audience.model

import com.google.gson.annotations.SerializedName

/**
 * One audience event, as the events endpoint takes it.
 */
class Event private constructor(builder: Builder) {
    /**
     * Values are read from the builder only here, so changing the builder after build does not
     * alter an event that already exists.
     */
    @SerializedName("name") val name = builder.name
    @SerializedName("id") val id = builder.id
    /**
     * The timestamp is passed through as the text it was given; nothing here checks its format.
     */
    @SerializedName("timestamp") val timestamp = builder.timestamp
    @SerializedName("account_id") val accountId = builder.accountId
    @SerializedName("version_id") val versionId = builder.versionId
    @SerializedName("app_family_id") val appFamilyId = builder.appFamilyId
    @SerializedName("bundle_id") val bundleId = builder.bundleId
    @SerializedName("app_version") val appVersion = builder.appVersion
    @SerializedName("sdk_version") val sdkVersion = builder.sdkVersion
    @SerializedName("platform") val platform = builder.platform
    @SerializedName("device_model") val deviceModel = builder.deviceModel
    @SerializedName("os") val os = builder.os
    @SerializedName("os_version") val osVersion = builder.osVersion
    @SerializedName("uuid") val uuid = builder.uuid

    /**
     * Each setter returns the builder itself through apply, so calls chain, e.g.
     * Event.Builder().name("play").uuid(id).build(). The properties can be read from outside but
     * set only through these methods.
     */
    class Builder {
        var name: String? = null; private set
        var id: String? = null; private set
        var timestamp: String? = null; private set
        var accountId: String? = null; private set
        var versionId: String? = null; private set
        var appFamilyId: String? = null; private set
        var bundleId: String? = null; private set
        var appVersion: String? = null; private set
        var sdkVersion: String? = null; private set
        var platform: String? = null; private set
        var deviceModel: String? = null; private set
        var os: String? = null; private set
        var osVersion: String? = null; private set
        var uuid: String? = null; private set

        fun name(value: String?) = apply { name = value }
        fun id(value: String?) = apply { id = value }
        fun timestamp(value: String?) = apply { timestamp = value }
        fun accountId(value: String?) = apply { accountId = value }
        fun versionId(value: String?) = apply { versionId = value }
        fun appFamilyId(value: String?) = apply { appFamilyId = value }
        fun bundleId(value: String?) = apply { bundleId = value }
        fun appVersion(value: String?) = apply { appVersion = value }
        fun sdkVersion(value: String?) = apply { sdkVersion = value }
        fun platform(value: String?) = apply { platform = value }
        fun deviceModel(value: String?) = apply { deviceModel = value }
        fun os(value: String?) = apply { os = value }
        fun osVersion(value: String?) = apply { osVersion = value }
        fun uuid(value: String?) = apply { uuid = value }

        /**
         * Each call makes a new Event, so one builder can produce several events, each holding the
         * builder's values at that moment.
         */
        fun build() = Event(this)
    }
}
