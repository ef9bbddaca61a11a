/*
 * Picks base URLs according to a process-wide environment setting. Each EnvUrls holds one URL per
 * environment and resolves it at call time from the static environment field, so a switchEnv call
 * affects every later lookup without rebuilding anything. Passport URLs are the selected host with
 * a path appended. The auth paths contain format placeholders that are left for the caller to
 * fill.
 */
package com.syvitia.sdk.utils.common;

public final class IGGEnvHelper {
    /**
     * 正式环境
     */
    public static final int ENV_PRODUCT = 0;
    /**
     * 开发环境
     */
    public static final int ENV_DEV = 1;
    /**
     * 测试环境
     */
    public static final int ENV_TEST = 2;

    /**
     * Starts as ENV_PRODUCT and is shared by all EnvUrls instances through getURL.
     */
    private static int environment = ENV_PRODUCT;

    private static final EnvUrls passportUrls = new EnvUrls(
            "https://login-staging.example/",// 开发环境
            "https://login.example/",// 测试环境
            "https://login.example/");// 生产环境

    private static final EnvUrls httpsStandbyCgiUrls = new EnvUrls(
            "https://backup-gateway.example",// 开发环境
            "https://backup-gateway.example",// 测试环境
            "https://backup-gateway.example");// 生产环境

    private static final EnvUrls httpStandbyCgiUrls = new EnvUrls(
            "http://backup-gateway.example",// 开发环境
            "http://backup-gateway.example",// 测试环境
            "http://backup-gateway.example");// 生产环境

    private static final String passportResultPath = "embed/result";
    private static final String passportAuthPath = "embed/entry?scenario=%s&timezone=%s";
    /**
     * Holds two %s placeholders and one %d placeholder, none of which is formatted in this class.
     */
    private static final String passportAuthAuditingPath = "embed/entry?scenario=%s&timezone=%s&for_audting=%d";


    public static class EnvUrls {
        String devUrl;
        String testUrl;
        /** product url */
        String productUrl;

        public EnvUrls(String devUrl, String testUrl, String productUrl) {
            this.devUrl = devUrl;
            this.testUrl = testUrl;
            this.productUrl = productUrl;
        }

        /**
         * The environment is checked on every call, not at construction. Any value other than 0, 1
         * or 2 falls through to productUrl; for example, after switchEnv(5) the production URL is
         * returned.
         */
        public String getURL() {
            if (environment == ENV_PRODUCT) {
                return productUrl;
            }

            if (environment == ENV_DEV) {
                return devUrl;
            }

            if (environment == ENV_TEST) {
                return testUrl;
            }

            return productUrl;
        }
    }

    /**
     * The value is not checked here; an unknown value behaves as production through the fallback
     * in getURL.
     */
    public static void switchEnv(int env) {
        environment = env;
    }

    public static String getIGGPassportHost() {
        return passportUrls.getURL();
    }

    public static String getIGGPassportAuthURL() {
        // Returns the template with its scenario and timezone placeholders still unfilled, so the
        // caller must format it with String.format.
        return getIGGPassportHost() + passportAuthPath;
    }

    public static String getIGGPassportAuthURLWtihAudting() {
        return getIGGPassportHost() + passportAuthAuditingPath;
    }

    public static String getIGGPassportResultURL() {
        return getIGGPassportHost() + passportResultPath;
    }

    /**
     * The standby URLs follow the same environment switch as the passport host.
     */
    public static String getHTTPSStandbyCGIURL() {
        return httpsStandbyCgiUrls.getURL();
    }

    public static String getHTTPStandbyCGIURL() {
        return httpStandbyCgiUrls.getURL();
    }
}
