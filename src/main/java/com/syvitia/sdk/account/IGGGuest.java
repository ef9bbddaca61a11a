/*
 * Base guest holding a plain identifier that the setter stores and both getters return unchanged.
 */
package com.syvitia.sdk.account;

public class IGGGuest {
	public static final String TAG = "IGGGuest";

	protected String identifier;

	public String getReadableIdentifier() {
		return identifier;
    }
	
	public String getIdentifier() throws Exception {
		return identifier;
    }

	public void setIdentifier(String identifier) throws Exception {
		this.identifier = identifier;
    }

}
