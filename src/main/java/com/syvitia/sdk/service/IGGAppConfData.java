/*
 * Turns one app-config server response into an IGGAppConfig plus the server time. fromResponse
 * reads the X-IGG response header for the config identity, the server timestamp and the client
 * address. It then pulls an encoded metadata value out of the body, trying JSON first and XML as
 * the fallback, and reads game flags from the decoded metadata. Last, it reads the inform type and
 * the rating mode from the JSON body. Each step catches its own failures and falls back to a
 * default, so a partly valid response still yields an object holding whatever could be read.
 */
package com.syvitia.sdk.service;

import android.text.TextUtils;

import com.syvitia.sdk.IGGSDK;
import com.syvitia.sdk.IGGSDKConstant;
import com.syvitia.sdk.agreementsigning.IGGAgreementSigning;
import com.syvitia.sdk.bean.IGGAppConfig;
import com.syvitia.sdk.bean.IGGAppRatingMode;
import com.syvitia.sdk.bean.IGGAppRatingStatus;
import com.syvitia.sdk.bean.IGGEasternStandardTime;
import com.syvitia.sdk.utils.common.MetaDataDecoder;
import com.syvitia.util.DataInterchangeFormatUtils;
import com.syvitia.util.LogUtils;
import com.syvitia.util.collection.Arrays;
import com.syvitia.util.network.IPUtils;

import java.io.IOException;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;
import org.xmlpull.v1.XmlPullParserException;

/**
 * App config data.
 *
 */
public class IGGAppConfData {

    private static String TAG = "IGGAppConfData";

    /**
     * IGG App Config Object
     */
    IGGAppConfig appConf;

    /**
     * Corresponding EasternStandardTime server timestamp.
     */
    IGGEasternStandardTime serviceTime;


    /**
     * Parse the related IGG App Config info from the HTTP response.
     *
     * @param headers HTTP response headers
     * @param response JSON string of server response
     * @return IGG App Config Object
     */
    protected static IGGAppConfData fromResponse(Map<String, List<String>> headers, String response) {
        // The header and the body are parsed independently: a bad header never stops body parsing.
        // serviceTime stays null whenever the header cannot supply it.
        IGGAppConfData appConfInfo = new IGGAppConfData();
        // info
        IGGAppConfig appConf = new IGGAppConfig();
        appConfInfo.appConf = appConf;
        // Marks the config as coming from the server rather than the local cache, and keeps the
        // raw body on it.
        appConf.setLocalConfig(false);
        appConf.setRawString(response);
        // Header-X-IGG
        List<String> x_igg_list = headers.get("X-IGG");
        // Only the first X-IGG value is used, in the form
        // version,id,updateAt,source,node;name=seconds;name=address. A missing header, fewer than
        // three ';' parts or fewer than five ',' fields throws, and the outer catch then drops the
        // rest of the header parsing.
        try {
            String x_igg = x_igg_list.get(0);
            if (!TextUtils.isEmpty(x_igg)) {
                String[] x_igg_arr = x_igg.split(";");
                if (Arrays.isValid(x_igg_arr)) {
                    String[] configInfo = x_igg_arr[0].split(",");
                    if (Arrays.isValid(configInfo)) {
                        appConf.setProtocolNumber(configInfo[0]);//App Config protocol version code
                        // The ID must be a decimal integer. A NumberFormatException here also ends
                        // header parsing, before the server time is read.
                        appConf.setId(Integer.parseInt(configInfo[1]));//App Config ID
                        appConf.setUpdateAt(configInfo[2]);//App Config Updatetime
                        String source = configInfo[3];//App Config source
                        // Source code 21 means remote, 11 means local and 12 means rescue. Any
                        // other code leaves the source unset.
                        if (source.equals("21")) {
                            appConf.setSource(IGGSDKConstant.IGGAppSource.REMOTE);
                        } else if (source.equals("11")) {
                            appConf.setSource(IGGSDKConstant.IGGAppSource.LOCAL);
                        } else if (source.equals("12")) {
                            appConf.setSource(IGGSDKConstant.IGGAppSource.RESCUE);
                        }
                        appConf.setNode(configInfo[4]);//App Config node
                    }
                    // The second part must contain '='. The value after it is the server time in
                    // seconds, so 'x=120' gives 120 seconds.
                    String[] str2 = x_igg_arr[1].split("=");
                    LogUtils.d(TAG, "serviceTime:" + str2[1]);
                    IGGEasternStandardTime serviceTime = new IGGEasternStandardTime();
                    serviceTime.initWithTimestampOfSecond(Long.parseLong(str2[1]));
                    appConfInfo.serviceTime = serviceTime;

                    // The third part's value is the client address as a number. If it fails to
                    // convert, the client IP is set to an empty string.
                    String[] clientInfo = x_igg_arr[2].split("=");
                    LogUtils.d(TAG, "clientInfo[1]:" + clientInfo[1]);
                    String ip = "";

                    try {
                        ip = IPUtils.longToIP(Long.parseLong(clientInfo[1]));
                        LogUtils.d(TAG, "ip:" + ip);
                    } catch (Exception e) {
                    }

                    appConf.setClientIP(ip); //Client IP
                }
            }
        } catch (Exception e) {
            LogUtils.e(TAG, "", e);
        }

        //Parse out meta_data
        String metaData = "";
        try {
            // parseMetaData throws only for XML or I/O errors after the JSON attempt has already
            // failed. In that case the metadata stays empty.
            metaData = parseMetaData(response);
            LogUtils.i(TAG, "metaData:" + metaData);
        } catch (Exception e) {
            LogUtils.e(TAG, "parse metadata error.", e);
        }
        appConf.setMetaData(metaData);

        //Parse out game_flags
        Integer gameFlags = parseGameFlags(metaData);
        appConf.setGameFlags(gameFlags);

        //Parse out inform_type
        String informType = parseInformType(response);
        appConf.setInformType(informType);

        //Parse out rating_status
        IGGAppRatingStatus appRatingStatus = parseRatingStatus(response);
        appConf.setAppRatingStatus(appRatingStatus);
        return appConfInfo;
    }

    /**
     * Returns the Minimized mode unless the JSON body has a non-null Misc object with an int
     * rating. A missing rating or a non-JSON body leaves the default.
     */
    private static IGGAppRatingStatus parseRatingStatus(String rawString) {
        IGGAppRatingStatus status = new IGGAppRatingStatus(IGGAppRatingMode.Minimized);

        if (!TextUtils.isEmpty(rawString)) {
            try {
                JSONObject object = new JSONObject(rawString);
                if (!object.isNull("Misc")) {
                    JSONObject rating = object.getJSONObject("Misc");
                    int modeValue = rating.getInt("rating");
                    LogUtils.i(TAG, "modeValue:" + modeValue);
                    status = new IGGAppRatingStatus(IGGAppRatingMode.getByValue(modeValue));
                }
            } catch (Exception e) {
                LogUtils.e(TAG, "", e);
            }
        }

        return status;
    }

    /**
     * Parse the "inform type" information from the JSON string of server response.
     * Returns null for an empty response; otherwise the default value of informType is "ASAP",
     * and if the response has the "InformedConsent" field, its "mode" value is used.
     */
    private static String parseInformType(String rawString) {
        // An XML body fails JSON parsing, so it gets this ASAP default rather than null. Only an
        // empty body returns null.
        String informType = IGGAgreementSigning.Companion.getINFORM_TYPE_ASAP();
        if (TextUtils.isEmpty(rawString)) {
            return null;
        }
        try {
            JSONObject object = new JSONObject(rawString);
            if (!object.isNull("InformedConsent")) {
                informType = object.getJSONObject("InformedConsent").getString("mode");
                LogUtils.i(TAG, "informType:" + informType);
            }
        } catch (Exception e) {
            LogUtils.e(TAG, "", e);
        }

        return informType;
    }

    /**
     * Parse the "game_flags" information from the meta data JSON string.
     */
    private static Integer parseGameFlags(String rawString) {
        Integer flag = null;
        if (TextUtils.isEmpty(rawString)) {

            return null;
        }

        // Needs a flags object holding an int game value. If either is missing, the error is
        // logged and null is returned.
        try {
            JSONObject object = new JSONObject(rawString);
            flag = object.getJSONObject("flags").getInt("game");
            LogUtils.i(TAG, "gameFlags:" + flag);
        } catch (Exception e) {
            LogUtils.e(TAG, "", e);
        }

        return flag;
    }

    // parse meta data
    private static String parseMetaData(String rawString) throws IOException, XmlPullParserException {
        // The format is chosen by trying JSON first. Only a JSONException triggers the XML
        // attempt, and errors from the XML attempt propagate to fromResponse.
        String metaData = "";
        try {
            //json
            metaData = parseMetaDataJson(rawString);
            LogUtils.i(TAG, "metaData(from json):" + metaData);
        } catch (JSONException e) {
            LogUtils.e(TAG, "parse metadata error.", e);
            //xml
            metaData = parseMetaDataXml(rawString);
            LogUtils.i(TAG, "metaData(from xml):" + metaData);
        }
        return metaData;
    }

    // parse meta data for JSON
    private static String parseMetaDataJson(String rawString) throws JSONException {
        // The metadata sits under the key '_'. An empty value short-circuits to an empty string
        // without being decoded.
        String metaData = DataInterchangeFormatUtils.getValueByKeyFromJson(rawString, "_");
        if (TextUtils.isEmpty(metaData)) {
            return "";
        }
        // Decoding uses the application context held by the SDK singleton.
        return new MetaDataDecoder().decode(IGGSDK.sharedInstance().getApplication(), metaData);
    }

    // parse meta data for XML
    private static String parseMetaDataXml(String rawString) throws IOException, XmlPullParserException {
        // Unlike the JSON path, an empty XML value is passed to the decoder without a check.
        return new MetaDataDecoder().decode(IGGSDK.sharedInstance().getApplication(), DataInterchangeFormatUtils.getValueByKeyFromXml(rawString, "_"));
    }
}
