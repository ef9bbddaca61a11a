package com.syvitia.sdk.account.bean;

import com.syvitia.util.LogUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 第三方认证物件。
 */
public class IGGThirdPartyAuthorizationProfile {
    protected static final String TAG = "ThirdPartyAuthorizationProfile";

    /** 帐号类型, 第三方平台 */
    private String platform;

    /** 帐号认证令牌 */
    private String token;

    /**
     * 取得第三方平台。
     *
     * @return the platform
     */
    public String getPlatform() {
        return this.platform;
    }

    /**
     * 设置第三方平台。
     *
     * @param platform
     *            the platform to set
     */
    public void setPlatform(String platform) {
        this.platform = platform;
    }

    /**
     * 取得认证令牌
     *
     * @return the token
     */
    public String getToken() {
        return this.token;
    }

    /**
     * 设置认证令牌
     *
     * @param token
     *            the token to set
     */
    public void setToken(String token) {
        this.token = token;
    }

    /**
     * Platform is never serialized; only the token is written, and a null token gives "{}".
     */
    public String toJson() {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("token", getToken());
            return jsonObject.toString();
        } catch (JSONException e) {
            LogUtils.e(TAG, "", e);
            return "";
        }
    }

    /**
     * This method is final and returns toJson, so subclasses change their printed form only by
     * overriding toJson. The printed text includes the token.
     */
    @Override
    public final String toString() {
        return toJson();
    }

}
