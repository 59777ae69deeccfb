// Stand-in for the MobileCore ad SDK, which is not served here: each call logs one line and does
// nothing else.
package com.ironsource.mobilcore;

import android.app.Activity;
import android.util.Log;

public class MobileCore
{
	private static final String TAG = "MobileCore";

	public enum LOG_TYPE { PRODUCTION }

	public enum AD_UNITS { ALL_UNITS }

	public static void init(Activity activity, String devHash, LOG_TYPE logType, AD_UNITS adUnits)
	{
		Log.i(TAG, "init " + devHash + " " + logType + " " + adUnits);
	}

	/**
	 * Shows no offer wall and never calls the listener, unlike MobileCore.
	 */
	public static void showOfferWall(Activity activity, Object listener)
	{
		Log.i(TAG, "showOfferWall");
	}
}
