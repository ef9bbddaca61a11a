/*
 * Each public map is built once at class load by family, from a network code and a response code.
 * Every map is unmodifiable, so a put on it throws. Lookups use the string form of the transport
 * code as the key.
 */
package com.syvitia.sdk.error;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * Maps transport error codes to the codes of each account request: a connection or HTTP failure
 * (4000, 6000) gives the family's network code, a malformed answer (5000, 5001) its response code.
 * Codes not listed fall back to the default the caller passes to IGGException.createException.
 */
public final class IGGErrorCodeMaps {

    public static final Map<String, String> REQUEST_SSO_TOKEN_MAP = family("115002", "115003");
    public static final Map<String, String> REQUEST_ACCOUNT_INFO_CODE_MAP = family("112102", "112103");
    public static final Map<String, String> REQUEST_VERIFY_ACCESS_KEY_CODE_MAP = family("111902", "111903");
    public static final Map<String, String> REQUEST_BINDING_PROFILE_CODE_MAP = family("111502", "111503");
    public static final Map<String, String> BIND_THIRDPARTY_ACCOUNT_CODE_MAP = family("111407", "111408");
    public static final Map<String, String> EMAIL_BIND_WITH_PASSWORD_CODE_MAP = family("111606", "111607");
    public static final Map<String, String> EMAIL_BIND_WITH_VERIFICATIONCODE_CODE_MAP = family("111611", "111612");
    public static final Map<String, String> REQUEST_AUTH_CODE_FOR_APP_MAP = family("113402", "113403");
    public static final Map<String, String> BIND_MOBILE_PHONENUMBER_CODE_MAP = family("111402", "111403");
    public static final Map<String, String> CHANGE_PHONENUM_STEP_CURRENT_CODE_MAP = family("112202", "112203");
    public static final Map<String, String> CHANGE_PHONENUM_STEP_CONFIRM_CODE_MAP = family("112302", "112303");

    private IGGErrorCodeMaps() {
    }

    /**
     * Every family maps exactly these four codes; for example, in REQUEST_SSO_TOKEN_MAP "4000"
     * gives "115002" and "5001" gives "115003", while "-1" has no entry.
     */
    private static Map<String, String> family(String networkCode, String responseCode) {
        Map<String, String> map = new HashMap<>();
        map.put("4000", networkCode);
        map.put("6000", networkCode);
        map.put("5000", responseCode);
        map.put("5001", responseCode);
        // The unmodifiable wrapper keeps one caller from changing the codes that every other
        // caller shares.
        return Collections.unmodifiableMap(map);
    }
}
