// Stand-in for the Vungle ad SDK, which is not served here: each call logs one line and does
// nothing else.
package com.vungle.sdk;

import android.util.Log;

public class VunglePub
{
	private static final String TAG = "VunglePub";

	public static void onPause()
	{
		Log.i(TAG, "onPause");
	}

	public static void onResume()
	{
		Log.i(TAG, "onResume");
	}
}
