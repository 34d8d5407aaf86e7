/*
 * Gson-mapped description of where screen content comes from: a source, a type string, ad provider
 * and unit fields, and a target screen. getDataSourceType and setDataSourceType convert between
 * the stored type string and ZappDataSourceType. Being Serializable lets instances be passed
 * whole, for example in Android intents or bundles.
 */
package com.calletro.zapp.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class DataSource implements Serializable {
    @SerializedName("source")
    public String source;

    @SerializedName("type")
    public String type;

    @SerializedName("ad_provider")
    public String ad_provider;

    @SerializedName("ad_unit_id")
    public String ad_unit_id;

    /**
     * The JSON key "target" fills the field targetScreen.
     */
    @SerializedName("target")
    public String targetScreen;

    /**
     * Matches the stored type string ignoring case. Any other non-null string, including
     * "CALLETRO_ATOM_FEED", gives ATOM_FEED; null gives null.
     */
    public ZappDataSourceType getDataSourceType() {
        if (type != null) {
            if (type.equalsIgnoreCase("CALLETRO_COLLECTION"))
                return ZappDataSourceType.COLLECTION;
            else if (type.equalsIgnoreCase("CALLETRO_CATEGORY"))
                return ZappDataSourceType.CATEGORY;
            else if (type.equalsIgnoreCase("WEB_URL"))
                return ZappDataSourceType.WEB_URL;
            else if (type.equalsIgnoreCase("DOWNLOADS")) {
                return ZappDataSourceType.DOWNLOADS;
            }
            return ZappDataSourceType.ATOM_FEED;
        }
        return null;
    }

    /**
     * Turns a constant name, matched ignoring case, into its wire string. For example,
     * "collection" is stored as "CALLETRO_COLLECTION". "ATOM_FEED" has no branch and is stored as
     * given, as is any other string, and getDataSourceType later reads all of these as ATOM_FEED.
     */
    public void setDataSourceType(String type) {
        this.type = type;
        if (type != null) {
            if (type.equalsIgnoreCase(ZappDataSourceType.COLLECTION.name()))
                this.type = "CALLETRO_COLLECTION";
            else if (type.equalsIgnoreCase(ZappDataSourceType.CATEGORY.name()))
                this.type = "CALLETRO_CATEGORY";
            else if (type.equalsIgnoreCase(ZappDataSourceType.WEB_URL.name()))
                this.type = "WEB_URL";
            else if (type.equalsIgnoreCase(ZappDataSourceType.DOWNLOADS.name()))
                this.type = "DOWNLOADS";
        }
    }

    public enum ZappDataSourceType {
        @SerializedName("CALLETRO_COLLECTION")
        COLLECTION,
        @SerializedName("CALLETRO_CATEGORY")
        CATEGORY,
        @SerializedName("CALLETRO_ATOM_FEED")
        ATOM_FEED,
        @SerializedName("WEB_URL")
        WEB_URL,
        @SerializedName("DOWNLOADS")
        DOWNLOADS
    }
}
