/*
 * Persists device-identity values in a local store named IGGSDK_deviceUID_file, with one key per
 * value. It offers plain getters and setters that synchronize on the instance. Most string setters
 * store an empty string in place of null. setIncreasedDeviceUID instead ignores null and keeps the
 * previous value. Every setter except setIncreasedDeviceUID logs the value it writes.
 */
package com.syvitia.sdk.utils.common;

import android.content.Context;

import com.syvitia.util.LocalStorage;
import com.syvitia.util.LogUtils;

public class IGGDeviceStorage {

    public static final String storageName = "IGGSDK_deviceUID_file";

    private LocalStorage storage;

    public IGGDeviceStorage(Context context) {

        // A null context is only logged; construction continues and passes the null context on to
        // LocalStorage.
        if(null == context)
        {
            LogUtils.e("IGGDeviceStorage", "context： null");
        }

        storage = new LocalStorage(context, storageName);
    }

    public String currentDeviceUID()
    {
        // The key is read twice, once for the log line and once for the returned value.
        LogUtils.i("IGGDeviceStorage","Read current storage DeviceUID： "+storage.readString("deviceUID"));
        return storage.readString("deviceUID");
    }

    /**
     * Setters synchronize on this object, so writes through one instance are serialized. Getters
     * are not synchronized.
     */
    public synchronized void setDeviceUID(String deviceUid){

        if(deviceUid == null) deviceUid = "";
        LogUtils.i("IGGDeviceStorage","Storage setDeviceUID： "+deviceUid);

        storage.writeString("deviceUID", deviceUid);
    }

    public String getIncreasedDeviceUID()
    {
        return storage.readString("IncreasedDeviceUID");
    }

    public synchronized void setIncreasedDeviceUID(String increasedDeviceUid){

        // Unlike the other setters, a null argument leaves the stored value unchanged instead of
        // writing an empty string.
        if(increasedDeviceUid == null) return;

        // 当前已增加的device
        storage.writeString("IncreasedDeviceUID", increasedDeviceUid);
    }

    public synchronized void setUUID(String uuid){

        if(uuid == null) uuid = "";
        LogUtils.i("IGGDeviceStorage","Storage uuid： "+uuid);
        storage.writeString("UUID", uuid);
    }

    public String getUUID()
    {
        return storage.readString("UUID");
    }

    public synchronized void setADID(String adid){

        if(adid == null) adid = "";
        LogUtils.i("IGGDeviceStorage","Storage ADID： "+adid);
        storage.writeString("ADID", adid);
    }

    public String getADID()
    {
        return storage.readString("ADID");
    }

    public synchronized void setEmulatorFlag(boolean isEmulator)
    {
        LogUtils.i("IGGDeviceStorage","Storage setEmulatorFlag： "+isEmulator);
        // Stored with the boolean accessor under its own key, separate from the string entries.
        storage.writeBoolean("EmulatorFlag", isEmulator);
    }

    public boolean getEmulatorFlag()
    {
        return storage.readBoolean("EmulatorFlag");
    }

    public String getUIID(){
        return storage.readString("UIID");
    }

    public synchronized void setUIID(String uiid){

        if(uiid == null) uiid = "";
        LogUtils.i("IGGDeviceStorage","Storage UIID： "+uiid);
        storage.writeString("UIID", uiid);
    }
}
