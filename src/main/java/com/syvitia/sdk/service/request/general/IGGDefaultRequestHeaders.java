/*
 * Builds a fresh header map on each call, carrying the device UIID and the guest device id, both
 * obtained through the SDK singleton.
 */
package com.syvitia.sdk.service.request.general;

import com.syvitia.sdk.IGGSDK;
import com.syvitia.sdk.IdsManager;
import com.syvitia.sdk.service.network.http.request.HTTPRequestHeadersDelegate;
import com.syvitia.util.LogUtils;

import java.util.HashMap;

/**
 * http headers
 */
public class IGGDefaultRequestHeaders implements HTTPRequestHeadersDelegate {

	private static final String TAG = "DefaultRequestHeaders";

	@Override
	public HashMap<String, String> getHeaders() {
		HashMap<String, String> headers = new HashMap<String, String>();

		// Any exception is logged and the map filled so far is returned, so a failure in the UDID
		// lookup still leaves IGG-UIID in place, and an earlier failure gives an empty map.
		try {
			// UIID
			IdsManager idsMgr = new IdsManager(IGGSDK.sharedInstance().getApplication());
			headers.put("IGG-UIID", idsMgr.getOrCreateUIID());

			// UDID
			headers.put("IGG-UDID", IGGSDK.sharedInstance().getDeviceRegisterId().toGuestDeviceId());
		} catch (Exception e) {
			LogUtils.e(TAG, "", e);
		}
		
		return headers;
	}

}
