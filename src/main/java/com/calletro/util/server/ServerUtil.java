/*
 * Exposes the base host URL held by APAppMetaData and declares an encoding-format enum with only a
 * default value.
 */
package com.calletro.util.server;

import com.calletro.zapp.model.APAppMetaData;

public class ServerUtil {

    public enum EncodingFormat {
        Default
    }

    /**
     * The Zapp host, with its scheme, as APAppMetaData holds it.
     */
    public static String getHostBaseUrl() {
        return APAppMetaData.getBaseHostUrl();
    }
}
