/*
 * Builds each server address from the http or https prefix, a host and a path, then passes it
 * through toServer, so the one system property can redirect all of them without touching the
 * hosts. The passport addresses come ready-made from IGGEnvHelper and only go through toServer.
 */
package com.syvitia.sdk.utils.common;

import com.syvitia.sdk.IGGSDK;
import com.syvitia.sdk.IGGSDKConstant;
import com.syvitia.util.IGGURLEncoder;

import java.util.Locale;
import java.util.regex.Matcher;

/**
 * The server URLs of the SDK. Set the JVM system property {@link #SERVER_URL_PROPERTY}
 * (e.g. "http://127.0.0.1:8080", no trailing slash) to send every server base URL there, paths
 * kept; unset, the hosts below stay.
 */
public final class IGGURLHelper {

    public static final String SERVER_URL_PROPERTY = "syvitia.server.url";

    private IGGURLHelper() {
    }

    /**
     * The one place the setting is read: replaces the scheme and host of url by the configured
     * server URL, when one is set.
     */
    public static String toServer(String url) {
        String server = System.getProperty(SERVER_URL_PROPERTY);
        if (server == null || server.isEmpty() || url == null) {
            return url;
        }
        return url.replaceFirst("^[A-Za-z]+://[^/?#]+", Matcher.quoteReplacement(server));
    }

    /** Scheme prefix of the SDK's hosts: "https://" when the game switched to https. */
    public static String getHttpHead() {
        return IGGSDK.sharedInstance().isSwitchHttps() ? "https://" : "http://";
    }

    /** App config from one of the two CDN addresses. */
    public static String getAppConfigURL(String configKey, IGGSDKConstant.IGGAppConfigContentFormat format,
                                         IGGSDKConstant.CDNType cdnType) {
        String host = cdnType == IGGSDKConstant.CDNType.STATIC_ADDRESS ? "config-static.example/appconf/static/"
                : "config-dynamic.example/appconf/dynamic/";
        return appConfigURL(host, configKey, format);
    }

    /** App config from the origin ("SND") address. */
    public static String getAppConfigURL(String configKey, IGGSDKConstant.IGGAppConfigContentFormat format) {
        return appConfigURL("config.example/appconf/origin/", configKey, format);
    }

    private static String appConfigURL(String hostAndPath, String configKey, IGGSDKConstant.IGGAppConfigContentFormat format) {
        // The config key and game id are URL-encoded; the format's enum name is lowercased with
        // Locale.US, so a name like JSON gives "json" even on a device with a Turkish locale.
        return toServer(getHttpHead() + hostAndPath + IGGURLEncoder.encode(configKey) + "?game_id="
                + IGGURLEncoder.encode(IGGSDK.sharedInstance().getGameId()) + "&format="
                + format.name().toLowerCase(Locale.US));
    }

    /** CGI URL of a path (starting with "/", query allowed). */
    public static String getCGIURL(String path) {
        return toServer(getHttpHead() + "cgi.igg.example" + path);
    }

    /** CGI URL for retry number retryCount (2..4): even tries go to the standby gateway. */
    public static String getCGIURL(String path, int retryCount) {
        // Odd counts stay on the primary CGI host: 3 gives the same URL as getCGIURL(path), while
        // 2, 4 and also 0 go to the standby.
        if (retryCount % 2 != 0) {
            return getCGIURL(path);
        }
        // The standby base follows the same https switch as getHttpHead and is redirected by
        // toServer as well.
        String standby = IGGSDK.sharedInstance().isSwitchHttps() ? IGGEnvHelper.getHTTPSStandbyCGIURL()
                : IGGEnvHelper.getHTTPStandbyCGIURL();
        return toServer(standby + path);
    }

    /** Translation API of a data centre. */
    public static String getTranslateAPI(IGGSDKConstant.IGGIDC idc) {
        // The data-centre name, lowercased under Locale.US, becomes part of the host.
        return toServer(getHttpHead() + "translate-" + idc.name().toLowerCase(Locale.US) + ".example/api/translate");
    }

    /** Real-name verification state of a player (GET with the values in the query). */
    public static String getRealNameVerificationURL(String accessToken, String realName, String idCardNumber) {
        // All three values travel in the query string, each URL-encoded on its own.
        return toServer(getHttpHead() + "realname.example/api/verification?access_token="
                + IGGURLEncoder.encode(accessToken) + "&name=" + IGGURLEncoder.encode(realName)
                + "&id_card_no=" + IGGURLEncoder.encode(idCardNumber));
    }

    /** Base of the in-game reporting API, ending with "/". */
    public static String getInGameReportingApi() {
        return toServer(getHttpHead() + "report.example/api/");
    }

    public static String getIGGPassportHost() {
        return toServer(IGGEnvHelper.getIGGPassportHost());
    }

    public static String getIGGPassportAuthURL() {
        return toServer(IGGEnvHelper.getIGGPassportAuthURL());
    }

    public static String getIGGPassportAuthURLWtihAudting() {
        return toServer(IGGEnvHelper.getIGGPassportAuthURLWtihAudting());
    }

    public static String getIGGPassportResultURL() {
        return toServer(IGGEnvHelper.getIGGPassportResultURL());
    }
}
