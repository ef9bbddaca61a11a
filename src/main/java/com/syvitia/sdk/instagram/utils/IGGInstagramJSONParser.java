/*
 * Opens a connection to the URL rewritten by IGGURLHelper.toServer, checks the status, reads the
 * whole body into memory and parses it. The connection is disconnected whether the call returns or
 * throws.
 */
package com.syvitia.sdk.instagram.utils;

import com.syvitia.sdk.utils.common.IGGURLHelper;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Fetches a JSON object over HTTP. The server setting (IGGURLHelper) applies to the URL too.
 */
public class IGGInstagramJSONParser {

	/**
	 * Milliseconds, applied separately to connecting and to reading.
	 */
	private static final int TIMEOUT = 15000;

	/**
	 * GETs url and parses the UTF-8 body as a JSON object. Throws on a status other than 200, a
	 * connection failure or a body that is not a JSON object.
	 */
	public JSONObject getJSONFromUrlByGet(String url) throws IOException, JSONException {
		HttpURLConnection connection = (HttpURLConnection) new URL(IGGURLHelper.toServer(url)).openConnection();
		try {
			connection.setConnectTimeout(TIMEOUT);
			connection.setReadTimeout(TIMEOUT);
			// getResponseCode sends the request; any status but 200, including 204 or 304, throws.
			int status = connection.getResponseCode();
			if (status != HttpURLConnection.HTTP_OK) {
				// The message carries url as it was passed in, before toServer.
				throw new IOException("HTTP " + status + " for " + url);
			}
			InputStream in = connection.getInputStream();
			ByteArrayOutputStream body = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			for (int n; (n = in.read(buffer)) != -1; ) {
				body.write(buffer, 0, n);
			}
			return new JSONObject(body.toString("UTF-8"));
		} finally {
			connection.disconnect();
		}
	}
}
