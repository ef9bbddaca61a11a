package com.syvitia.sdk.account.bean;

import com.syvitia.util.LogUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 此 Model 记录必要的 GOOGLEPLUS 帐号验证资讯。
 */
public class IGGGoogleAccountAuthenticationProfile extends IGGThirdPartyAuthorizationProfile {

    private IGGGoogleAccountTokenType tokenType;

    /**
     * 取得 Google 第三方帐号认证的 Token 类型
     *
     * @return {@link IGGGoogleAccountTokenType}
     */
    public IGGGoogleAccountTokenType getTokenType() {
        return tokenType;
    }

    /**
     * 设置 Google 第三方帐号认证的 Token 类型
     *
     * @param tokenType {@link IGGGoogleAccountTokenType}
     */
    public void setTokenType(IGGGoogleAccountTokenType tokenType) {
        this.tokenType = tokenType;
    }

    @Override
    public String toJson() {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("token", super.getToken());
            // tokenType must be set first, because getName() on a null type throws a
            // NullPointerException that this catch does not handle.
            jsonObject.put("token_type", tokenType.getName());
            return jsonObject.toString();
        } catch (JSONException e) {
            LogUtils.e(TAG, "", e);
        }
        return "";
    }

    /**
     * Google 第三方帐号认证的 Token 类型枚举
     */
    public enum IGGGoogleAccountTokenType {
        /** id_token */
        ID_TOKEN("id_token"),
        /** access_token */
        ACCESS_TOKEN("access_token");

        private String name;

        private IGGGoogleAccountTokenType(String name) {
            this.name = name;
        }

        /**
         * 取得 Google 第三方帐号认证的 Token 类型名称
         *
         * @return Token 类型名称
         */
        public String getName() {
            // This value is written under "token_type" in toJson.
            return name;
        }
    }

}
