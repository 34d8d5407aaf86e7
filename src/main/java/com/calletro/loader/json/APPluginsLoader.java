/*
 * Fetches the app's plugin configuration JSON. getQueryUrl builds an https URL from the base host,
 * the accounts id property, the package name, the store and the installed version name. The raw
 * response or error is passed straight, unparsed, to the listener given to the constructor.
 */
package com.calletro.loader.json;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;

import com.calletro.loader.APJsonLoader;
import com.calletro.util.APLogger;
import com.calletro.util.AppData;
import com.calletro.util.asynctask.AsyncTaskListener;
import com.calletro.zapp.model.APAppMetaData;

public class APPluginsLoader extends APJsonLoader {

    AsyncTaskListener listener;

    private Context context;

    public APPluginsLoader(Context ctx, AsyncTaskListener listener) {
        this.listener = listener;
        context = ctx;
    }

    @Override
    protected String getQueryUrl() {
        String url = null;
        try {
            Uri.Builder uriBuilder = new Uri.Builder();
            String bundleId = this.context.getApplicationContext().getPackageName();
            PackageInfo packageInfo = this.context.getApplicationContext().getPackageManager().getPackageInfo(bundleId, 0);
            String versionName = packageInfo.versionName;

            // The resulting path is /zapp/accounts/<accounts
            // id>/apps/<package>/<store>/<version>/plugin_configurations/plugin_configurations.json.
            // appendPath encodes each segment, while the host is set as an already-encoded
            // authority.
            uriBuilder
                    .scheme("https")
                    .encodedAuthority(APAppMetaData.getBaseHost())
                    .appendPath("zapp")
                    .appendPath("accounts")
                    .appendPath(AppData.getProperty("crossDomainAccountsId"))
                    .appendPath("apps")
                    .appendPath(bundleId)
                    .appendPath(AppData.getApplicationStore().getZappStore().toString())
                    .appendPath(versionName)
                    .appendPath("plugin_configurations")
                    .appendPath("plugin_configurations.json");

            url = uriBuilder.build().toString();
            APLogger.debug(TAG, "Url " + url);
        } catch (PackageManager.NameNotFoundException e) {
            APLogger.error(TAG, "can't get build url to get plugin_configurations", e);
        }
        return url;

    }

    @Override
    protected void handleError(Exception e) {
        APLogger.error(TAG, "fail to get plugin_configurations", e);
        listener.handleException(e);
    }

    @Override
    protected void handleResponse(String result) {
        APLogger.debug(TAG, "response=" + result);
        listener.onTaskComplete(result);
    }
}
