/*
 * Holds the preference key for the saved access token and the purpose codes 100 to 106 that choose
 * what a login leads to.
 */
package com.velderix.facebook;

public class FacebookConstants {
	// Constant for getting facebook access token
	public static final  String FB_ACCESS_TOKEN_PREF_KEY = "fb_access";
	
	/**
	 * Each purpose code is stored by the login code and later read back to pick the next step.
	 */
	public static final int FB_LOGIN = 100;
	public static final int FB_SHARE_IMAGE_URL = 101;
	public static final int FB_SHARE_VID_URL = 102;
	public static final int FB_SHARE_IMAGE_SD = 103;
	public static final int FB_SHARE_VID_SD = 104;
	public static final int FB_SHARE_TEXT = 105;
	public static final int FB_FREINDS=106;
}
