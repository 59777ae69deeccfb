// Stand-in for the Flurry analytics SDK, which is not served here: each call logs one line and
// does nothing else.
package com.flurry.android;

import android.content.Context;
import android.util.Log;

public class FlurryAgent
{
	private static final String TAG = "FlurryAgent";

	/**
	 * Flurry starts an analytics session here; this stub starts none.
	 */
	public static void onStartSession(Context context, String apiKey)
	{
		Log.i(TAG, "onStartSession " + apiKey);
	}

	public static void onEndSession(Context context)
	{
		Log.i(TAG, "onEndSession");
	}
}
