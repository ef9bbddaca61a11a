/*
 * Guest whose identifier is always the SDK's current guest device ID, not a stored value.
 */
package com.syvitia.sdk.account;

import com.syvitia.sdk.IGGSDK;
import com.syvitia.util.LogUtils;

public class IGGDeviceGuest extends IGGGuest {
	public static final String TAG = "IGGDeviceGuest";

	/**
	 * Turns getIdentifier's exception into "", so callers always get a string.
	 */
	@Override
	public String getReadableIdentifier() {
		try {
			return getIdentifier();
		}
		catch (Exception e) {
			return "";
		}
    }

	@Override
	public String getIdentifier() throws Exception {
		String deviceID = IGGSDK.sharedInstance().getDeviceRegisterId()
		        .toGuestDeviceId();
		if (deviceID == null) {
			throw new Exception("IGGSDK.sharedInstance().getDeviceRegisterId() return NULL");
		}
		return deviceID;
    }

	/**
	 * Ignored; the ID always comes from the SDK.
	 */
	@Override
	public void setIdentifier(String identifier) throws Exception {
		LogUtils.w(TAG, "setIdentifier is not supported in IGGDeviceGuest");
    }

}
