// Stand-in for the InMobi ad SDK, which is not served here: each call logs one line and does
// nothing else.
package com.inmobi.commons;

import android.app.Activity;
import android.util.Log;

public class InMobi
{
	public static void initialize(Activity activity, String appId)
	{
		Log.i("InMobi", "initialize " + appId);
	}
}
