/*
 * Keeps an Instagram access token and the account's id, username and name in a private
 * SharedPreferences file, so a session survives restarts. Every store or reset writes through one
 * shared editor and commits synchronously. The getters read the current values back and return
 * null for anything never stored or since cleared.
 */
package com.syvitia.sdk.instagram;

import android.content.Context;
import android.content.SharedPreferences;

public class IGGInstagramSession {
	   
	   private SharedPreferences preferences;
		
	   private SharedPreferences.Editor editor;
		
	   private static final String PREFERENCES_NAME = "Instagram_Preferences";
	   
	   private static final String KEY_NAME = "name";
	   private static final String KEY_ID = "id";
	   private static final String KEY_ACCESS_TOKEN = "access_token";
	   private static final String KEY_USERNAME = "username";

	   public IGGInstagramSession(Context context) {
	     preferences = context.getSharedPreferences(PREFERENCES_NAME,
	        Context.MODE_PRIVATE);
	     // One editor is reused for every write, and each method commits its own edits before
	     // returning.
	     editor = preferences.edit();
	   }

	   public void storeAccessToken(String accessToken, String id,String username,String name) {
	     editor.putString(KEY_ID, id);
	     editor.putString(KEY_NAME, name);
	     editor.putString(KEY_ACCESS_TOKEN, accessToken);
	     editor.putString(KEY_USERNAME,username );
	     editor.commit();
	   }
	   
	   /**
	    * Updates only the token, so any stored id, username and name keep their earlier values.
	    */
	   public void storeAccessToken(String accessToken) {

	     editor.putString(KEY_ACCESS_TOKEN, accessToken);
	     editor.commit();
	   }

	   public void resetAccessToken() {
	     // Putting null removes the key, so afterwards every getter returns its null default.
	     editor.putString(KEY_ID, null);
	     editor.putString(KEY_NAME, null);
	     editor.putString(KEY_ACCESS_TOKEN, null);
	     editor.putString(KEY_USERNAME, null);
	     editor.commit();
	   }

	   public String getUsername() {
	     return preferences.getString(KEY_USERNAME, null);
	   }

	   public String getId() {
	     return preferences.getString(KEY_ID, null);
	   }

	   public String getName() {
	     return preferences.getString(KEY_NAME, null);
	   }

	   public String getAccessToken() {
	     return preferences.getString(KEY_ACCESS_TOKEN, null);
	   }
	   
}
