/*
 * Guest whose identifier is the lowercase MD5 hex of domain, subject, SDK guest device ID and
 * current time. It is computed on first request and cached in identifier. The constructor
 * validates domain and subject first.
 */
package com.syvitia.sdk.account;

import com.syvitia.sdk.IGGSDK;
import com.syvitia.util.LogUtils;
import com.syvitia.util.MD5;

import java.util.Locale;
import java.util.regex.Pattern;

public final class IGGFakeGuest extends IGGGuest {
	public static final String TAG = "IGGFakeGuest";

	protected String domain;
	protected String subject;

	public static IGGFakeGuest quickCreate(final String domain, final String subject) throws Exception {
		return new IGGFakeGuest(domain, subject);
	}

	public IGGFakeGuest(String domain, String subject) throws Exception {
		setDomain(domain);
		setSubject(subject);
    }

	public void setDomain(String domain) throws Exception {
		// Needs 2 to 5 letters, a dot, then one or more letters, digits or hyphens, in any case.
		// "ab.cd" passes; "a.cd" and "ab.c_d" fail.
		Pattern pattern = Pattern.compile("^[a-z]{2,5}\\.[a-z0-9\\-]+$", Pattern.CASE_INSENSITIVE);
		if(!pattern.matcher(domain).find()){
			throw new Exception("Invalid domain with wrong format");
		}
		this.domain = domain;
    }

	public void setSubject(String subject) throws Exception {
		// Letters, digits and hyphens only, at least one, so "" is rejected.
		Pattern pattern = Pattern.compile("^[a-z0-9\\-]+$", Pattern.CASE_INSENSITIVE);
		if(!pattern.matcher(subject).find()){
			throw new Exception("Invalid subject with wrong format");
		}
		this.subject = subject;
    }

	public String getDomain() {
		return domain;
    }

	public String getSubject() {
		return subject;
    }

	/**
	 * The source includes the current time, so the hash depends on when it is first computed.
	 * Later getReadableIdentifier calls return strings that differ from the hashed one.
	 */
	@Override
	public String getIdentifier() throws Exception {
		if (identifier == null) {
			String source = getReadableIdentifier();
			if (source == null) {
				throw new Exception("IGGSDK.sharedInstance().getDeviceRegisterId() return NULL");
			}
			LogUtils.i(TAG, "Source of identifier is: " + source);
			String hash = new MD5().getMD5ofStr(source);
			hash = hash.toLowerCase(Locale.US);
			identifier = hash;
		}
		return identifier;
    }

	@Override
	public void setIdentifier(String identifier) throws Exception {
		LogUtils.w(TAG, "setIdentifier is not supported in IGGFreshFakeGuest");
    }

	@Override
	public String getReadableIdentifier() {
		String deviceID = IGGSDK.sharedInstance().getDeviceRegisterId()
		        .toGuestDeviceId();
		if (deviceID == null) {
			return null;
		}
		// With domain "ab.cd", subject "x1", device ID "D" and time 123, the source is
		// "ab.cd.x1.D.123".
		String now = "" + System.currentTimeMillis();
		return String.format("%s.%s.%s.%s", domain, subject, deviceID,
		        now);
    }

}
