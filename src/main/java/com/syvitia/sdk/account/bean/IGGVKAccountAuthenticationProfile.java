package com.syvitia.sdk.account.bean;

import com.syvitia.util.LogUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 记录必要的 VKONTAKTE 帐号验证信息。
 */
public class IGGVKAccountAuthenticationProfile extends IGGThirdPartyAuthorizationProfile {

    /** Captcha ID */
    private String captchaSid;

    /** Captcha 验证码 */
    private String captchaKey;

    /**
     * 取得 Captcha ID
     *
     * @return Captcha ID
     */
    public String getCaptchaSid() {
        return captchaSid;
    }

    /**
     * 设置 Captcha ID
     *
     * @param captchaSid
     *            Captcha ID
     */
    public void setCaptchaSid(String captchaSid) {
        this.captchaSid = captchaSid;
    }

    /**
     * 取得 Captcha 验证码
     *
     * @return Captcha 验证码
     */
    public String getCaptchaKey() {
        return captchaKey;
    }

    /**
     * 设置 Captcha 验证码
     *
     * @param captchaKey
     *            Captcha 验证码
     */
    public void setCaptchaKey(String captchaKey) {
        this.captchaKey = captchaKey;
    }

    /**
     * While they are unset, put drops captcha_sid and captcha_key, leaving only the token. The
     * platform is never written.
     */
    @Override
    public String toJson() {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("token", super.getToken());
            jsonObject.put("captcha_sid", captchaSid);
            jsonObject.put("captcha_key", captchaKey);
            return jsonObject.toString();
        } catch (JSONException e) {
            LogUtils.e(TAG, "", e);
        }
        return "";
    }

}
