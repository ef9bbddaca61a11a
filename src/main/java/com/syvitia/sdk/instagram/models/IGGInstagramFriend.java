/*
 * A plain holder with public mutable fields; nothing here fills or checks them.
 */
package com.syvitia.sdk.instagram.models;

/**
 * One account the Instagram user follows.
 */
public class IGGInstagramFriend {
	public String userName;
	public String profilePicture;
	public String fullName;
	public String id;
}
