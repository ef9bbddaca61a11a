/*
 * Fetches the accounts the signed-in user follows from the Instagram v1 REST API and returns them
 * through a callback. requestFriends runs the GET request and the parsing on a new thread, turns
 * each entry of the "data" array into a friend object, and then reports either the list or an
 * error to the listener.
 */
package com.syvitia.sdk.instagram;

import com.syvitia.sdk.error.IGGException;
import com.syvitia.sdk.instagram.models.IGGInstagramFriend;
import com.syvitia.sdk.instagram.utils.IGGInstagramJSONParser;
import com.syvitia.util.LogUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class IGGInstagramApiClient {
	
	private static final String TAG = "InstagramApiClient";
	
	public static final String TAG_DATA ="data";
	public static final String TAG_USERNAME ="username";
	public static final String TAG_FULL_NAME ="full_name";
	public static final String TAG_PROFILE_PICTURE ="profile_picture";
	public static final String TAG_ID ="id";
	
	private String accessToken;
	private String baseUrl = "https://api.instagram.com/v1";
	private String followsPath = "/users/self/follows";
	
	public IGGInstagramApiClient (String accessToken){
		this.accessToken = accessToken;
	}
	
	/**
	 * Returns at once; the listener is called later on the worker thread rather than the caller's
	 * thread, so UI work in the callback needs its own hand-off.
	 */
	public void requestFriends(final FriendsRequestListener listener){
		new Thread(new Runnable() {
			
			@Override
			public void run() {
				try {
					List<IGGInstagramFriend> friends = 
							new ArrayList<IGGInstagramFriend>();
					JSONObject jsonObject = new IGGInstagramJSONParser().getJSONFromUrlByGet(
							baseUrl +followsPath + "?access_token=" + accessToken);
					JSONArray data = jsonObject.getJSONArray(TAG_DATA); 
					for(int i = 0 ; i < data.length() ; i++){
						IGGInstagramFriend friend = new IGGInstagramFriend();
						JSONObject friendJson = data.getJSONObject(i);
						// Each of these four keys must be present, since getString throws when one
						// is missing, and that abandons the whole list.
						friend.userName = friendJson.getString(TAG_USERNAME);
						friend.profilePicture = friendJson.getString(TAG_PROFILE_PICTURE);
						friend.fullName = friendJson.getString(TAG_FULL_NAME);
						friend.id = friendJson.getString(TAG_ID);
						friends.add(friend);
					}
					
					System.out.println("jsonObject::" +jsonObject);
					// An empty "data" array gives an empty list with the no-error value, not null.
					listener.onFinished(IGGException.noneException(), friends);
					
				} catch (Exception e) {
					LogUtils.e(TAG, "", e);
					// Every failure, whether network, parsing or a missing key, is reported the
					// same way, with code "101" and a null list.
					listener.onFinished(IGGException.exception("101"), null);
				}
			}
		}).start();
	}
	
	public interface FriendsRequestListener{
		public void onFinished(IGGException iggException,
				List<IGGInstagramFriend> friends);
	}
}
