/*
 * Stand-in for the Flurry analytics agent, made for this project: it only logs session start and
 * end on the device; nothing is sent anywhere.
 */
package com.flurry.android;

import android.content.Context;
import android.util.Log;

/**
 * Analytics sessions, one per screen that starts one.
 */
public class FlurryAgent {
	private static final String TAG = "FlurryAgent";

	public static void onStartSession(Context context) {
		Log.d(TAG, "session start: " + context.getClass().getSimpleName());
	}

	public static void onEndSession(Context context) {
		Log.d(TAG, "session end: " + context.getClass().getSimpleName());
	}
}
