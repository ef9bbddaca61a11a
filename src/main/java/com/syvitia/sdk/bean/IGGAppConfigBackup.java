/*
 * Two public mutable fields with no checks; appConf may be null and backupsTimeStamp defaults to
 * 0.
 */
package com.syvitia.sdk.bean;

/**
 * The cached app config handed out when no server address answered.
 */
public class IGGAppConfigBackup {
    public IGGAppConfig appConf;
    /**
     * When the cached copy was saved, in milliseconds.
     */
    public long backupsTimeStamp;
}
