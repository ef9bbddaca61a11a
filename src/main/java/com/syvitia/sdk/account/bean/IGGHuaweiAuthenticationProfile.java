/*
 * Holds the identity and signature fields of a Huawei player sign-in and turns them into JSON for
 * the account layer. toJson writes only five fields, under the keys player_id, player_level, ts,
 * game_auth_sign and display_name. It does not write the token or the platform kept by the base
 * class. The base class's final toString calls toJson, so printing this object gives the same
 * JSON. If JSONObject throws, the error is logged and an empty string is returned.
 */
package com.syvitia.sdk.account.bean;

import com.syvitia.util.LogUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 此 Model 记录必要的 HUAWEI 帐号验证资讯。
 */
public class IGGHuaweiAuthenticationProfile extends IGGThirdPartyAuthorizationProfile {
    /** 华为用户ID */
    private String playerId;

    /** 华为用户等级 */
    private String playerLevel;

    /** 获取保存签名信息的时间戳 */
    private String ts;

    /** 保存签名信息 */
    private String gameAuthSign;

    /** 华为用户昵称 */
    private String displayName;

    public String getPlayerId() {
        return playerId;
    }

    public void setPlayerId(String playerId) {
        this.playerId = playerId;
    }

    public String getPlayerLevel() {
        return playerLevel;
    }

    public void setPlayerLevel(String playerLevel) {
        this.playerLevel = playerLevel;
    }

    public String getTs() {
        return ts;
    }

    public void setTs(String ts) {
        this.ts = ts;
    }

    public String getGameAuthSign() {
        return gameAuthSign;
    }

    public void setGameAuthSign(String gameAuthSign) {
        this.gameAuthSign = gameAuthSign;
    }

    public String getDisplayName() {
        return displayName;
    }

    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    /**
     * Fields left null are left out of the output, because JSONObject.put with a null value
     * removes the key.
     */
    @Override
    public String toJson() {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("player_id", playerId);
            jsonObject.put("player_level", playerLevel);
            jsonObject.put("ts", ts);
            jsonObject.put("game_auth_sign", gameAuthSign);
            jsonObject.put("display_name", displayName);
            return jsonObject.toString();
        } catch (JSONException e) {
            LogUtils.e(TAG, "", e);
        }
        return "";
    }

}
