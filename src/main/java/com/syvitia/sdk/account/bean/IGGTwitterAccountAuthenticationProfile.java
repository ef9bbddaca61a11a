package com.syvitia.sdk.account.bean;

import com.syvitia.util.LogUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 记录必要的 TWITTER 帐号验证信息。
 */
public class IGGTwitterAccountAuthenticationProfile extends IGGThirdPartyAuthorizationProfile {

    private String tokenSecret;

    /**
     * 取得 TWITTER 第三方帐号认证的 Token Secret
     *
     * @return Token Secret
     */
    public String getTokenSecret() {
        return tokenSecret;
    }

    /**
     * 设置 TWITTER 第三方帐号认证的 Token Secret
     *
     * @param tokenSecret
     *            Token Secret
     */
    public void setTokenSecret(String tokenSecret) {
        this.tokenSecret = tokenSecret;
    }

    /**
     * Writes the inherited token next to token_secret but leaves out the platform. While the
     * secret is unset, put drops its key.
     */
    @Override
    public String toJson() {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("token", super.getToken());
            jsonObject.put("token_secret", tokenSecret);
            return jsonObject.toString();
        } catch (JSONException e) {
            LogUtils.e(TAG, "", e);
        }
        return "";
    }

}
