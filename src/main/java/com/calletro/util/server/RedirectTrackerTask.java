/*
 * Finds where a URL finally leads by requesting it and then each Location it returns, one hop at a
 * time on a background thread. The last URL reached goes to the listener on the main thread.
 * followRedirect makes a single request with automatic redirects off and reports the next URL or
 * null. doInBackground loops over it and stops on null or on a URL it has already seen. Network
 * errors end the chain rather than failing the task.
 */
package com.calletro.util.server;

import android.os.AsyncTask;
import android.util.Log;

import com.calletro.util.APLogger;
import com.calletro.util.asynctask.AsyncTaskListener;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Date;
import java.util.HashSet;
import java.util.Set;

/**
 * TaskTracker for Url Redirection
 */

public class RedirectTrackerTask extends AsyncTask<String, Void, String> {


    private static final String TAG = RedirectTrackerTask.class.getSimpleName();

    private AsyncTaskListener<String> listener;

    /**
     * Public Constructor
     *
     * @param listener -The AsyncTaskListener to be used
     */

    public RedirectTrackerTask(AsyncTaskListener<String> listener) {

        this.listener = listener;
    }

    /**
     * Follow Redirect for a given url
     *
     * @param baseUrl-The specified base url
     * @return redirectUrl - The redirect url
     */

    private String followRedirect(String baseUrl) {
        HttpURLConnection connection = null;

        String redirectUrl = null;

        long startMills = new Date().getTime();
        try {

            connection = (HttpURLConnection)
                    new URL(baseUrl).openConnection();
            // Redirects are turned off so each hop's Location can be read here instead of being
            // followed inside the connection.
            connection.setInstanceFollowRedirects(false);

            connection.connect();

            int respCode = connection.getResponseCode();
            APLogger.debug("Follow Redirect", "Response code:: " + respCode);
            // Location is read for every status, not only 3xx, so a 200 that carries one is
            // followed too.
            redirectUrl = connection.getHeaderField("Location");
            // A relative Location is resolved against the URL that gave it.
            if (redirectUrl != null) {
                redirectUrl = new URL(connection.getURL(), redirectUrl).toString();
            }

            APLogger.debug("Follow Redirect", "Location:: " + redirectUrl);

            // 201 and 202 responses are not followed
            if ((respCode == HttpURLConnection.HTTP_CREATED) || (respCode == HttpURLConnection.HTTP_ACCEPTED)) {

                APLogger.debug("Follow Redirect", "Location " + redirectUrl + " forced to null");
                redirectUrl = null;
            }

            long endMills = new Date().getTime();

            APLogger.debug("Follow Redirect", "Load time for followRedirect : " + connection.getURL().toString() +
                    "\n" + ((double) (endMills - startMills)) / 1000 + " Seconds");

        } catch (IOException e) {
            // redirectUrl keeps whatever value it had when the error occurred, usually null, which
            // ends the chain in doInBackground.
            System.out.println("testUrl error " + e.getMessage());
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }

        return redirectUrl;

    }


    @Override
    protected String doInBackground(String... params) {
        // Only the first argument is used.
        String baseUrl = params[0];

        long startMills = new Date().getTime();
        Log.d(TAG, "Original url:: " + baseUrl);

        String lastUrl = baseUrl;
        String redirectUrl = baseUrl;
        // A chain that leads back to a URL already visited ends at the URL that pointed back.
        Set<String> visited = new HashSet<>();

        // If A redirects to B, B to C, and C has no Location, the loop visits A, B and C and
        // returns C. If B instead pointed back to A, A has already been visited, so B is returned.
        // If the very first request fails, the original URL is returned.
        do {
            lastUrl = redirectUrl;
            visited.add(lastUrl);
            redirectUrl = followRedirect(redirectUrl);
        } while (redirectUrl != null && !visited.contains(redirectUrl));

        Log.d(TAG, "Final url:: " + lastUrl);

        long endMills = new Date().getTime();

        APLogger.debug(TAG, "Load time for RedirectTrackerTask : " + params[0] + "\n" + ((double) (endMills - startMills)) / 1000 + " Seconds");

        return lastUrl;
    }

    @Override
    protected void onPostExecute(String resultUrl) {

        // There is no error callback; the listener always gets onTaskComplete.
        listener.onTaskComplete(resultUrl);
    }

}
