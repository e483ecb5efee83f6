package com.cyveren.helper.social;

/**
 * The app's keys at Renren; the stand-in SDK in stubs/ takes any.
 */
public class RenrenHelper {
	public static final String API_KEY = "cyveren-renren-key";
	public static final String API_SECRET = "cyveren-renren-secret";
	public static final String API_ID = "100001";
}
