/*
 * Stand-in for the Gson copy that older AWS Android SDKs shaded under com.amazonaws.com.google.gson;
 * the served SDK no longer has it, so this hands on to Gson itself (com.google.code.gson).
 */
package com.amazonaws.com.google.gson;

public class Gson {
	private final com.google.gson.Gson mGson = new com.google.gson.Gson();

	public <T> T fromJson(String json, Class<T> classOfT) {
		return mGson.fromJson(json, classOfT);
	}
}
