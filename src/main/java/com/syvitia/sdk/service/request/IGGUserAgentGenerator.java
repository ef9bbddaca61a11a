/*
 * Builds the User-Agent as game id/app version, then the JVM http.agent property, then IGGSDK/SDK
 * version, reading each part from the shared SDK instance and utilities on every call.
 */
package com.syvitia.sdk.service.request;

import com.syvitia.sdk.IGGSDK;
import com.syvitia.util.DeviceUtil;
import com.syvitia.util.VersionUtil;

/**
 * 生成UserAgent的工具类
 */
public class IGGUserAgentGenerator {

    /**
     * 返回UserAgent,格式:[game id]/[version] http.agent IGGSDK/[IGGSDKVersion]
     */
    public String generate() {
        return IGGSDK.sharedInstance().getGameId() + "/" + DeviceUtil.getAppVersionName(IGGSDK.sharedInstance().getApplication()) 
                        + " " + System.getProperty("http.agent") + " IGGSDK" + "/" + VersionUtil.getIGGSDKVersion();
    }
}
