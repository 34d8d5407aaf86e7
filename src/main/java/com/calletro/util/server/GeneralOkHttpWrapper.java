/*
 * A subclass of OkHttpWrapper that only passes the given OkHttpClient to its parent constructor.
 */
package com.calletro.util.server;

import okhttp3.OkHttpClient;

/**
 * The OkHttpWrapper of the general client, whose requests are not signed.
 */
public class GeneralOkHttpWrapper extends OkHttpWrapper {

    public GeneralOkHttpWrapper(OkHttpClient client) {
        super(client);
    }
}
