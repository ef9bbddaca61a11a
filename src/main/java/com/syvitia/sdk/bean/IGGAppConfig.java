/*
 * A mutable bean that is filled field by field through setters. Several fields (protocol number,
 * id, update time, source, node and game flags) have setters only and can be read back only
 * through toString. Because the local cache stores it by Java serialisation, every field it holds
 * must stay serialisable.
 */
package com.syvitia.sdk.bean;

import com.syvitia.sdk.IGGSDKConstant;

import java.io.Serializable;

/**
 * An app config as the server sent it (header X-IGG and body), or as read back from the local
 * cache, where it is kept by Java serialisation.
 */
public class IGGAppConfig implements Serializable {

    /**
     * Changing this value makes copies written before the change fail to load from the cache.
     */
    private static final long serialVersionUID = 1L;

    private boolean localConfig;
    private long localTimestamp;
    private String rawString;
    private String protocolNumber;
    private int id;
    private String updateAt;
    private IGGSDKConstant.IGGAppSource source;
    private String node;
    private String clientIP;
    private String metaData;
    /**
     * Boxed, so it can be null; it then prints as "null" in toString.
     */
    private Integer gameFlags;
    private String informType;
    private IGGAppRatingStatus appRatingStatus;

    public boolean isLocalConfig() {
        return localConfig;
    }

    public void setLocalConfig(boolean localConfig) {
        this.localConfig = localConfig;
    }

    public long getLocalTimestamp() {
        return localTimestamp;
    }

    public void setLocalTimestamp(long localTimestamp) {
        this.localTimestamp = localTimestamp;
    }

    public String getRawString() {
        return rawString;
    }

    public void setRawString(String rawString) {
        this.rawString = rawString;
    }

    public void setProtocolNumber(String protocolNumber) {
        this.protocolNumber = protocolNumber;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setUpdateAt(String updateAt) {
        this.updateAt = updateAt;
    }

    public void setSource(IGGSDKConstant.IGGAppSource source) {
        this.source = source;
    }

    public void setNode(String node) {
        this.node = node;
    }

    public String getClientIP() {
        return clientIP;
    }

    public void setClientIP(String clientIP) {
        this.clientIP = clientIP;
    }

    public String getMetaData() {
        return metaData;
    }

    public void setMetaData(String metaData) {
        this.metaData = metaData;
    }

    public void setGameFlags(Integer gameFlags) {
        this.gameFlags = gameFlags;
    }

    public String getInformType() {
        return informType;
    }

    public void setInformType(String informType) {
        this.informType = informType;
    }

    public IGGAppRatingStatus getAppRatingStatus() {
        return appRatingStatus;
    }

    public void setAppRatingStatus(IGGAppRatingStatus appRatingStatus) {
        this.appRatingStatus = appRatingStatus;
    }

    /**
     * All fields but the raw body, as the SDK's log shows a loaded config.
     */
    @Override
    public String toString() {
        // appRatingStatus is null-checked before getMode; for example, a cached config without a
        // rating setting prints "..., local=true, ..., appRating=null}".
        return "IGGAppConfig{protocol=" + protocolNumber + ", id=" + id + ", updateAt=" + updateAt
                + ", source=" + source + ", node=" + node + ", clientIP=" + clientIP
                + ", local=" + localConfig + ", localTimestamp=" + localTimestamp
                + ", metaData=" + metaData + ", gameFlags=" + gameFlags + ", informType=" + informType
                + ", appRating=" + (appRatingStatus == null ? null : appRatingStatus.getMode()) + "}";
    }
}
