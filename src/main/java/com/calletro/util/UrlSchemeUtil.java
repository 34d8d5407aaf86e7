/*
 * Turns URL-scheme links into a UrlScheme record and carries out the few actions that need no
 * screen. parseData takes the URI host as the action and hands the query, split by splitQuery into
 * an ordered map, to setData. setData maps known parameter names onto an item type, ids and flags.
 * handleUrlSchemeData then dispatches on the action and item type, and handleInternalUrlScheme
 * chains parsing and handling for a string. getUrlSchemeData picks the link out of an Intent, and
 * the isSupportedScheme, isHttpScheme and isUrlScheme checks test a string's prefix.
 */
package com.calletro.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;

import com.calletro.plugin_manager.push_plugin.PushManager;
import com.calletro.plugin_manager.push_plugin.helper.PushPluginsType;
import com.calletro.plugin_manager.push_plugin.listeners.PushTagRegistrationI;
import com.calletro.util.applink.APPLink;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class  UrlSchemeUtil {


    public static final int      PLAYER_REQUEST_CODE           = 333;
    public static final int      SUPPORT_MAIL_REQUEST_CODE     = 334;
    public static final int      FEED_REQUEST_CODE             = 335;
    public static final int      CATEGORY_REQUEST_CODE         = 336;
    public static final int      CONFETTI_REQUEST_CODE         = 338;
    public static final int      VALIDATION_REQUEST_CODE       = 339;
    public static final int      MEDIAITEM_PLAYER_CODE         = 340;
    public static final int      LAUNCH_BROWSER_REQUEST_CODE   = 341;


    /**
     * The two position names are matched by setData and written by addSnippestParams.
     */
    public static final String IS_SNIPPEST_MODE     = "snippestMode";
    public static final String START_POSITION       = "start_position";
    public static final String END_POSITION         = "end_position";

    public static final String VALIDATION_FLOW_TYPE = "validation_flow_type";
    public static final String LINK_TITLE           = "title";

    /**
     * A mutable record filled by parseData; any parameter that is absent leaves its field at null
     * or false.
     */
    public static class UrlScheme {

        public boolean isSnippestMode = false;

        public boolean isPreview      = false;

        /**
         * Set by handleUrlSchemeData; it is true when the link came through
         * handleInternalUrlScheme.
         */
        public boolean isInternal     = false;

        public boolean isNewFeed      = false;

        public Uri originalUri;

        /**
         * The same map instance passed to setData, so later changes to that map show here.
         */
        public HashMap<String, String> data;

        public Action action;

        public enum Action {
            Play,
            Present,
            View,
            Support,
            register_to_tag,
            unregister_to_tag,
            PlayAll
        }

        public enum ItemType {
            Vod, Channel, Category, MAIL,Feed,tag,LinkUrl,StoreFront,NotificationAlert
        }

        /**
         * When several keys set it, the last one in map order wins. Example:
         * "channelid=5&voditemid=9" gives Vod with itemId "9".
         */
        public ItemType itemType;

        public String feedid;

        public String feed_live_id;

        public String open_external;

        public String eventid;

        public String timelineid;

        public String recipient;

        public String linkUrl;

        public String broadcasterIds;

        public String startPosition;

        public String endPosition;

        public String itemId;

        public String itemExternalID;

        public String tag;

        /**
         * Compares the name case-insensitively against each constant name. Example: "playall"
         * gives PlayAll. A null or unknown name leaves the action as it was, which is null on a
         * new record.
         */
        public void setAction(String actionName) {
            if (Action.Play.toString().equalsIgnoreCase(actionName)) {
                action = Action.Play;
            } else if (Action.View.toString().equalsIgnoreCase(actionName)) {
                action = Action.View;
            } else if (Action.Present.toString().equalsIgnoreCase(actionName)) {
                action = Action.Present;
            } else if (Action.Support.toString().equalsIgnoreCase(actionName)) {
                action = Action.Support;
            } else if (Action.register_to_tag.toString().equalsIgnoreCase(actionName)) {
                action = Action.register_to_tag;
            } else if (Action.unregister_to_tag.toString().equalsIgnoreCase(actionName)) {
                action = Action.unregister_to_tag;
            } else if (Action.PlayAll.toString().equalsIgnoreCase(actionName)) {
                action = Action.PlayAll;
            }

        }

        public void setData(Map<String, String> params) {

            // Throws ClassCastException unless the map is a HashMap; the LinkedHashMap from
            // splitQuery passes because it extends HashMap.
            data = (HashMap) params;

            for (String key : params.keySet()) {

                // Most names must match exactly; only externalid, LinkUrl, WebUrl and
                // NotificationAlert ignore case.
                if ("voditemid".equals(key) || "voditemids".equals(key)) {
                    itemType = ItemType.Vod;
                    itemId = params.get(key);
                } else if ("externalid".equalsIgnoreCase(key)) {
                    itemExternalID = params.get(key);
                } else if ("categoryids".equals(key) || "categoryid".equals(key)) {
                    itemType = ItemType.Category;
                    itemId = params.get(key);
                } else if ("channelid".equals(key)) {
                    itemType = ItemType.Channel;
                    itemId = params.get(key);
                } else if ("recipient".equals(key)) {
                    itemType = ItemType.MAIL;
                    recipient = params.get(key);
                } else if (START_POSITION.equals(key)) {
                    isSnippestMode = true;
                    startPosition = params.get(key);
                } else if (END_POSITION.equals(key)) {
                    isSnippestMode = true;
                    endPosition = params.get(key);
                } else if ("broadcasterids".equals(key)) {
                    broadcasterIds = params.get(key);
                } else if ("timelineid".equals(key) || "timeline_id".equals(key)) {
                    timelineid = params.get(key);
                } else if ("preview".equals(key)) {
                    // Boolean.parseBoolean yields true only for "true" in any case; every other
                    // value, including an empty one, gives false.
                    isPreview = Boolean.parseBoolean(params.get(key));
                    Log.d("check", "setSchemeData is " + isPreview);
                } else if ("newFeed".equals(key)) {
                    isNewFeed = StringUtil.booleanValue(params.get(key));
                } else if ("eventid".equals(key) || "event_id".equals(key)) {
                    eventid = params.get(key);
                } else if ("feedid".equals(key) || "feed_id".equals(key)) {
                    feedid = params.get(key);
                } else if ("feed_live_id".equals(key) || "feedLiveId".equals(key)) {
                    feed_live_id = params.get(key);
                }
                else if ("type".equals(key)){
                    // A type value other than feed or category leaves itemType unchanged.
                    if ("feed".equals(params.get(key))){
                        itemType = ItemType.Feed;
                    } else if ("category".equals(params.get(key))){
                        itemType = ItemType.Category;
                    }
                }
                else if ("tag".equals(key)){
                    itemType = ItemType.tag;
                    tag = params.get(key);
                } else if (ItemType.LinkUrl.toString().equalsIgnoreCase(key) || "WebUrl".equalsIgnoreCase(key)) {
                    itemType = ItemType.LinkUrl;
                    linkUrl = params.get(key);
                } else if (ItemType.NotificationAlert.toString().equalsIgnoreCase(key)) {
                    itemType = ItemType.NotificationAlert;
                    itemId = params.get(key);
                } else if (ItemType.StoreFront.name().equals(key)) {
                    itemType = ItemType.StoreFront;
                }
            }
        }

    }

    /**
     * Returns the decoded "title" query parameter, or null when the link has none.
     */
    public static String getTitleFromURL(String linkUrl){
        Uri link = Uri.parse(linkUrl);
        String title = link.getQueryParameter(LINK_TITLE);
        return title;
    }

    /**
     * Handles what the SDK itself serves: a Support mail to the recipient, registering or
     * unregistering a tag with every push provider, and a LinkUrl item opened in the browser.
     * Returns false for anything else, such as players and feeds, which the app's screens handle.
     */
    public static boolean handleUrlSchemeData(Context context, UrlScheme urlSchemeData, boolean isInternal) {
        if (urlSchemeData == null) {
            return false;
        }
        // Recorded on the record even when the method goes on to return false.
        urlSchemeData.isInternal = isInternal;
        // A Support action without a recipient falls through to the later checks.
        if (urlSchemeData.action == UrlScheme.Action.Support && urlSchemeData.recipient != null) {
            OSUtil.launchMail(context, new String[]{urlSchemeData.recipient}, "", "", false);
            return true;
        }
        if ((urlSchemeData.action == UrlScheme.Action.register_to_tag
                || urlSchemeData.action == UrlScheme.Action.unregister_to_tag) && urlSchemeData.tag != null) {
            // The tag change goes to every push plugin type at once.
            List<PushPluginsType> types = Arrays.asList(PushPluginsType.values());
            List<String> tags = Collections.singletonList(urlSchemeData.tag);
            PushTagRegistrationI listener = (isSuccess, registeredTags) ->
                    Log.d("UrlSchemeUtil", "Tags " + registeredTags + " done: " + isSuccess);
            if (urlSchemeData.action == UrlScheme.Action.register_to_tag) {
                PushManager.addTagToPlugins(context, types, tags, listener);
            } else {
                PushManager.removeTagToPlugins(context, types, tags, listener);
            }
            return true;
        }
        if (urlSchemeData.itemType == UrlScheme.ItemType.LinkUrl && urlSchemeData.linkUrl != null) {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(urlSchemeData.linkUrl));
            // Starting an activity from a non-Activity context without FLAG_ACTIVITY_NEW_TASK
            // makes Android throw.
            if (!(context instanceof Activity)) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }
            context.startActivity(intent);
            return true;
        }
        return false;
    }

    /**
     * This method used for handling Calletro URL scheme
     *
     * @param context
     * @param urlString is a broker url
     */
    public static boolean handleInternalUrlScheme(Context context, String urlString) {
        // parseData never returns null, so the null check in handleUrlSchemeData does not fire on
        // this path.
        Uri urlData = Uri.parse(urlString);
        UrlScheme urlSchemeData = parseData(urlData);
        return handleUrlSchemeData(context, urlSchemeData, true);
    }

    public static Uri getUrlSchemeData(Intent data) {

        // The APPLink value wins; otherwise the Intent's own data is used, which may be null.
        APPLink applink = new APPLink(data);
        Uri uri;
        if (applink.getUrlScheme() != null) {
            uri = applink.getUrlScheme();
        } else {
            uri = data.getData();
        }

        return uri;
    }

    /**
     * Parsing Calletro URL scheme
     *
     * @param urlData is a broker url
     */
    public static UrlScheme parseData(Uri urlData) {
        UrlScheme data = new UrlScheme();

        // A null URI gives a record with every field at its default.
        if (urlData != null) {
            data.originalUri = urlData;

            try {
                String action = urlData.getHost();
                data.setAction(action);

                //check data params
                Map<String, String> params = splitQuery(urlData);
                data.setData(params);

            } catch (Exception e) {
                Log.d("UrlSchemeUtil", "Failded to parse data: " + urlData);
            }
        }

        return data;
    }

    public static Map<String, String> splitQuery(Uri url)  throws UnsupportedEncodingException  {
        Map<String, String> query_pairs = new LinkedHashMap<String, String>();
        // Splitting runs on the encoded query, so an encoded "&" or "=" inside a value does not
        // split it; values are decoded afterwards, keys never are.
        String query = url.getEncodedQuery();
        if (query != null) {
            String[] pairs = query.split("&");
            for (String pair : pairs) {
                String key = null;
                String value = "";

                int idx = pair.indexOf("=");
                // A pair with no "=" becomes a key with an empty value.
                if (idx >= 0) {
                    key = pair.substring(0, idx);
                    if (idx < pair.length())
                        value = URLDecoder.decode(pair.substring(idx + 1));

                } else {
                    key = pair;
                }

                // A repeated key takes its later value but keeps its first position in the map.
                query_pairs.put(key, value);
            }
        }

        return query_pairs;
    }



    /**
     * Example: (10, 20) gives "start_position=10&end_position=20", with no leading "?" or "&".
     */
    public static String addSnippestParams(int startDuration, int endDuration) {
        StringBuilder sb = new StringBuilder();
        sb.append(START_POSITION).append("=").append(startDuration).append("&").append(END_POSITION).append("=").append(endDuration);

        return sb.toString();
    }


    /**
     * this method used to check scheme supported by app
     *
     * @param url is url to check.
     * @return true is app support that scheme, otherwise return false.
     */
    public static boolean isSupportedScheme(String url) {
        return isHttpScheme(url) || isUrlScheme(url);
    }

    /**
     * Verified if the URL's scheme is "http" or "https"
     *
     * @param url that should be verified
     * @return true if the URL's scheme is Http
     */
    public static boolean isHttpScheme(String url) {
        // The "http" prefix test already covers "https" URLs.
        if (url != null && (url.startsWith("http") || url.startsWith("https"))) {
            return true;
        }

        return false;
    }

    /**
     * Verified if the URL's start with url_scheme
     *
     * @param url that should be verified
     * @return true if the URL start with url_scheme
     */
    public static boolean isUrlScheme(String url) {
        // When the app property is missing, the check returns false.
        String urlSchemePrefix = AppData.getProperty("url_scheme_prefix");

        if (url != null && urlSchemePrefix != null && url.startsWith(urlSchemePrefix)) {
            return true;
        }

        return false;
    }

}
