/*
 * Supplies the WebView activity with the scenario, auditing flag, header color, user agent and
 * request headers. The first three are fixed at construction and travel with the proxy, which is
 * Serializable, inside the launching Intent. The user agent and headers are computed on demand
 * from IGGSDK's current game id and secret key.
 */
package com.syvitia.sdk.account.iggpassport.view;

import com.syvitia.sdk.IGGSDK;
import com.syvitia.sdk.service.request.IGGUserAgentGenerator;
import com.syvitia.sdk.service.request.prefixe.IGGServiceCallCommonHeadsBuilder;
import com.syvitia.sdk.service.request.prefixe.IGGServiceCallDefaultCommonHeadsBuilder;
import com.syvitia.sdk.utils.common.IGGURLHelper;

import java.util.HashMap;
import java.util.Map;

/**
 * {@link IIGGPassportParamsProxy}的默认实现，内部输出的参数值都是通过IGGSDK的实例获取的（包括gameId和secredKey）
 */

public class IGGPassportParamsDefaultProxy implements IIGGPassportParamsProxy {

    private int scenario;
    private boolean isForAudting;
    private int headerBackground;

    /**
     * This constructor leaves the scenario at 0, auditing false and the header color 0, which is
     * fully transparent in ARGB.
     */
    public IGGPassportParamsDefaultProxy() {

    }

    public IGGPassportParamsDefaultProxy(int scenario, boolean isForAudting, int headerBackground) {
        this.scenario = scenario;
        this.isForAudting = isForAudting;
        this.headerBackground = headerBackground;
    }

    @Override
    public int getScenario() {
        return scenario;
    }

    @Override
    public boolean isForAuditing() {
        return isForAudting;
    }

    @Override
    public String getUserAgent() {
        // A new generator is created on each call; no value is cached.
        return new IGGUserAgentGenerator().generate();
    }

    @Override
    public int getHeaderBackground() {
        return headerBackground;
    }

    @Override
    public Map<String, String> buildHeaders(String url) {
        IGGServiceCallCommonHeadsBuilder builder =
                new IGGServiceCallDefaultCommonHeadsBuilder(
                        IGGSDK.sharedInstance().getGameId(),
                        IGGSDK.sharedInstance().getSecretKey(),
                        "2.4"
                );
        // The passport host is stripped from the URL first, so the builder sees only the
        // remainder, such as the path and query. The resulting map is copied into a fresh HashMap.
        return new HashMap<>(builder.build(url.replace(IGGURLHelper.getIGGPassportHost(), ""), new HashMap<String, String>()));
    }
}
